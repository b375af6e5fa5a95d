package store

import preferences.PreferenceKey

/** The edits of the typed writers: each sets its key to its value. */
class SetDouble(private val key: PreferenceKey, private val value: Double) : (MutableMap<String, Any>) -> Unit {
    override fun invoke(preferences: MutableMap<String, Any>) {
        preferences[key.name] = value
    }
}

class SetFlag(private val key: PreferenceKey, private val value: Boolean) : (MutableMap<String, Any>) -> Unit {
    override fun invoke(preferences: MutableMap<String, Any>) {
        preferences[key.name] = value
    }
}

class SetLong(private val key: PreferenceKey, private val value: Long) : (MutableMap<String, Any>) -> Unit {
    override fun invoke(preferences: MutableMap<String, Any>) {
        preferences[key.name] = value
    }
}
