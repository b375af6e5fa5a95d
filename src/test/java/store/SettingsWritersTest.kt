/*
 * Robolectric tests that each writer keeps its value in SettingsStore with its own type, read back
 * through DataStores.dataStore, and that a later write to a key replaces the earlier value.
 * runBlocking waits on the suspending writes.
 */
package store

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsWritersTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = SettingsStore(context)

    @Test
    fun eachWriterKeepsItsValueWithItsTypeOnDisk() = runBlocking {
        DoubleWriter("ratio", store, 2.5).write()
        FlagWriter("sound", store, true).write()
        LongWriter("best", store, 7L).write()
        PairWriter(store, "name", "Ann").write()

        // Values compare by type, so 7L must stay a Long and 2.5 a Double; a writer that stored
        // another type would fail here.
        assertEquals(mapOf("ratio" to 2.5, "sound" to true, "best" to 7L, "name" to "Ann"), DataStores.dataStore(context).read())
    }

    @Test
    fun writingAKeyAgainReplacesItsValue() = runBlocking {
        FlagWriter("sound", store, true).write()
        FlagWriter("sound", store, false).write()
        PairWriter(store, "name", "Ann").write()
        PairUpdater(store, "name", "Bob").write()
        PairRemover(store, "theme", "").write()

        assertEquals(mapOf("sound" to false, "name" to "Bob", "theme" to ""), DataStores.dataStore(context).read())
    }
}
