package store

import preferences.PreferenceKey

/** The edit of a typed writer: sets its key to its value. */
open class SetValue(private val key: PreferenceKey, private val value: Any) : (MutableMap<String, Any>) -> Unit {
    override fun invoke(preferences: MutableMap<String, Any>) {
        preferences[key.name] = value
    }
}

class SetDouble(key: PreferenceKey, value: Double) : SetValue(key, value)

class SetFlag(key: PreferenceKey, value: Boolean) : SetValue(key, value)

class SetLong(key: PreferenceKey, value: Long) : SetValue(key, value)
