package preferences

/** One edit of a data store: the block changes the stored preferences, keyed by name. */
class EditBlock(val block: (MutableMap<String, Any>) -> Unit)
