/*
 * Saves one Long under key in the DataStore for store's context, through a single edit that
 * applies a SetLong block.
 */
package store

import android.content.Context
import preferences.EditBlock
import preferences.PreferenceKey

class LongWriter(private val key: String, private val store: SettingsStore, private val value: Long) {

    suspend fun write() {
        val prefKey = PreferenceKey(key)
        val context: Context = store.context
        val dataStore = DataStores.dataStore(context)
        val block = SetLong(prefKey, value)
        dataStore.edit(EditBlock(block))
    }
}
