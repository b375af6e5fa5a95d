/*
 * write passes store, key and value to SettingsStore.putPair.
 */
package store

class PairUpdater(private val store: SettingsStore, private val key: String, private val value: String) {

    suspend fun write() {
        SettingsStore.putPair(store, key, value)
    }
}
