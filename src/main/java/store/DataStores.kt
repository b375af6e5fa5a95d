package store

import android.content.Context
import preferences.EditBlock
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

object DataStores {

    /** The app's one preferences data store, kept in its files dir. */
    fun dataStore(context: Context): PreferencesFile = PreferencesFile(File(context.filesDir, "settings.preferences"))
}

/** Preferences kept on disk with each value's type: a count, then name, type tag and value for each. */
class PreferencesFile(val file: File) {

    fun read(): MutableMap<String, Any> {
        val preferences = LinkedHashMap<String, Any>()
        if (file.isFile) {
            DataInputStream(file.inputStream().buffered()).use { input ->
                repeat(input.readInt()) {
                    val name = input.readUTF()
                    preferences[name] = when (input.readChar()) {
                        'D' -> input.readDouble()
                        'B' -> input.readBoolean()
                        'L' -> input.readLong()
                        else -> input.readUTF()
                    }
                }
            }
        }
        return preferences
    }

    suspend fun edit(edit: EditBlock) {
        synchronized(DataStores) {
            val preferences = read()
            edit.block(preferences)
            val tmp = File(file.parentFile, "${file.name}.tmp")
            DataOutputStream(tmp.outputStream().buffered()).use { output ->
                output.writeInt(preferences.size)
                for ((name, value) in preferences) {
                    output.writeUTF(name)
                    when (value) {
                        is Double -> { output.writeChar('D'.code); output.writeDouble(value) }
                        is Boolean -> { output.writeChar('B'.code); output.writeBoolean(value) }
                        is Long -> { output.writeChar('L'.code); output.writeLong(value) }
                        else -> { output.writeChar('S'.code); output.writeUTF(value.toString()) }
                    }
                }
            }
            check(tmp.renameTo(file)) { "settings rename" }
        }
    }
}
