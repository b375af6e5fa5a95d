/*
 * Saves one Boolean flag under key in the DataStore for store's context, through a single edit
 * that applies a SetFlag block.
 */
package store

import android.content.Context
import preferences.EditBlock
import preferences.PreferenceKey

class FlagWriter(private val key: String, private val store: SettingsStore, private val enabled: Boolean) {

    suspend fun write() {
        val prefKey = PreferenceKey(key)
        val context: Context = store.context
        val dataStore = DataStores.dataStore(context)
        val block = SetFlag(prefKey, enabled)
        dataStore.edit(EditBlock(block))
    }
}
