package preferences

/** The name a preference is kept under. */
class PreferenceKey(val name: String)
