package store

import android.content.Context
import preferences.EditBlock
import preferences.PreferenceKey

class SettingsStore(val context: Context) {

    companion object {
        suspend fun putPair(store: SettingsStore, key: String, value: String) {
            val prefKey = PreferenceKey(key)
            DataStores.dataStore(store.context).edit(EditBlock(SetValue(prefKey, value)))
        }
    }
}
