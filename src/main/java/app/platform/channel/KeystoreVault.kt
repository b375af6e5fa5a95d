/*
 * Keeps one 64-byte key sealed on disk under an AES-GCM key held in the Android keystore, and uses
 * its first half to open AES-GCM messages. refresh is the entry point: it unseals the key file, or
 * makes a new one through createAndStore, and both paths end in installKey, which is what makes
 * decrypt work. A file that fails to parse or unseal is renamed with setAside before a new key is
 * made. The volatile fields carry this state between threads; refresh is synchronized, while
 * decrypt reads aesKey, state and keyId without locking.
 */
package app.platform.channel

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import lock.LockMap
import model.KeyRecord
import java.io.File
import java.io.FileOutputStream
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class KeystoreVault(val file: File, lockMap: LockMap) {

    /**
     * Simple class name of the last exception caught in refresh; installKey resets it to null.
     */
    @Volatile
    @JvmField
    var failure: String? = null

    @Volatile
    @JvmField
    var setAsideTime: Long = 0L

    @Volatile
    @JvmField
    var aesKey: SecretKeySpec? = null

    /**
     * Time of the last refresh attempt, successful or not; 0 means no attempt yet, so the first
     * call is never throttled.
     */
    @Volatile
    var lastAttempt: Long = 0L

    @Volatile
    @JvmField
    var state: VaultState = VaultState.UNAVAILABLE

    /**
     * Id of the installed key, the Base64 text of its 6 salt bytes; decrypt rejects messages that
     * name any other id.
     */
    @Volatile
    @JvmField
    var keyId: String = ""

    /**
     * Makes a fresh key, writes it to a temporary file, checks that the file reads back to the
     * same bytes, and only then renames it over file, so a failed write never replaces the
     * existing file.
     */
    fun createAndStore() {
        val keyBytes = ByteArray(64)
        random.nextBytes(keyBytes)
        val saltBytes = ByteArray(6)
        random.nextBytes(saltBytes)
        // 6 salt bytes encode to 8 URL-safe characters without padding; that text is both the key
        // id and the alias suffix.
        val salt = Base64.encodeToString(saltBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val keyAlias = "vita_vault_$salt"
        var keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        if (!keyStore.containsAlias(keyAlias)) {
            val keyGen = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            keyGen.init(KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).setRandomizedEncryptionRequired(true).build())
            keyGen.generateKey()
        }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val ks = KeyStore.getInstance("AndroidKeyStore")
        ks.load(null)
        val entry = ks.getEntry(keyAlias, null) as KeyStore.SecretKeyEntry
        val secretKey: SecretKey = entry.secretKey
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        val iv = cipher.iv
        require(iv.size == 12)
        // Sealing 64 bytes yields 80, with the 16-byte tag appended, so IV plus sealed data is 92
        // bytes, the minimum that parseRecord accepts.
        val sealed = cipher.doFinal(keyBytes)
        val ivAndSealed = iv + sealed
        val bytes = keyAlias.toByteArray(Charsets.UTF_8)
        // With the 19-byte alias the file is 4 + 6 + 1 + 19 + 92 = 122 bytes.
        val encoded = magicPrefix + saltBytes + byteArrayOf(bytes.size.toByte()) + bytes + ivAndSealed
        val parent = file.parentFile
        if (parent != null) {
            parent.mkdirs()
        }
        val tmp = File(file.parentFile, "${file.name}.tmp")
        val stream = FileOutputStream(tmp)
        stream.use {
            stream.write(encoded)
            // Forces the bytes to storage before the read-back check and the rename.
            stream.fd.sync()
        }
        val record = parseRecord(tmp.readBytes()) ?: throw IllegalStateException("key readback")
        val readBack = LockMap.decryptRecord(record.keystoreAlias, record.payload)
        if (!readBack.contentEquals(keyBytes) || record.keyId != salt) {
            throw IllegalStateException("key verify")
        }
        readBack.fill(0.toByte(), 0, readBack.size)
        if (!tmp.renameTo(file)) {
            throw IllegalStateException("key rename")
        }
        // installKey zeroes keyBytes, so this must be the last use of the array.
        installKey(salt, keyBytes)
    }

    fun installKey(keyId: String, keyBytes: ByteArray) {
        if (keyBytes.size != 64) {
            throw IllegalArgumentException("key size")
        }
        // Only bytes 0..31 become the key that decrypt uses; the caller's array is zeroed below
        // and cannot be reused.
        aesKey = SecretKeySpec(keyBytes.copyOfRange(0, 32), "AES")
        // The HMAC half is derived but not kept.
        SecretKeySpec(keyBytes.copyOfRange(32, 64), "HmacSHA256")
        keyBytes.fill(0.toByte(), 0, keyBytes.size)
        this.keyId = keyId
        state = VaultState.READY
        failure = null
    }

    // Accepts "P:<plain text>" or "E1:<key id>:<base64 of IV and ciphertext>".
    fun decrypt(wire: String, aad: String): String {
        if (wire.startsWith("P:")) {
            return wire.substring(2)
        }
        if (!wire.startsWith("E1:")) {
            throw VaultCryptoException("format")
        }
        // The search starts at index 3, past the colon after E1; for E1:abc:XYZ, colon is 6 and
        // the key id is abc.
        val colon = wire.indexOf(':', 3)

        if (colon < 0) {
            throw VaultCryptoException("format")
        }

        val msgKeyId = wire.substring(3, colon)

        val key = aesKey
        if (state != VaultState.READY || key == null) {
            throw VaultCryptoException("unavailable")
        }
        if (msgKeyId != keyId) {
            throw VaultCryptoException("other key")
        }
        val payload = try {
            Base64.decode(wire.substring(colon + 1), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        } catch (e: IllegalArgumentException) {
            throw VaultCryptoException("format")
        }
        // 12 IV bytes plus the 16-byte tag; exactly 28 means an empty message.
        if (payload.size < 28) {
            throw VaultCryptoException("short")
        }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, payload, 0, 12))
        // The AAD must equal the text bound at encryption, or doFinal fails the tag check.
        cipher.updateAAD(aad.toByteArray(Charsets.UTF_8))
        val plain = try {
            cipher.doFinal(payload, 12, payload.size - 12)
        } catch (e: AEADBadTagException) {
            throw VaultCryptoException("tag")
        }
        return String(plain, Charsets.UTF_8)
    }

    fun setAside(reason: String) {
        val now = System.currentTimeMillis()
        // The file becomes <name>.<reason>-<millis> in the same directory; if the rename fails
        // this throws, and refresh turns that into UNAVAILABLE.
        if (!file.renameTo(File(file.parentFile, "${file.name}.$reason-$now"))) {
            throw IllegalStateException("set aside")
        }
        setAsideTime = now
    }

    @Synchronized
    fun refresh(minInterval: Long): VaultState {
        if (state == VaultState.READY) {
            return state
        }
        val now = System.currentTimeMillis()
        // With minInterval 5000, a last attempt at 1000 and now 4000, 3000 < 5000, so the current
        // state is returned without a retry.
        if (lastAttempt != 0L && now - lastAttempt < minInterval) {
            return state
        }
        // Set before trying, so failed attempts are throttled too.
        lastAttempt = now
        try {
            if (file.isFile) {
                val record = parseRecord(file.readBytes())
                if (record == null) {
                    // If createAndStore then throws, the old file is already renamed, so the next
                    // refresh finds no file and creates one.
                    setAside("bad")
                    createAndStore()
                    return state
                }
                val keystoreAlias = record.keystoreAlias
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                // A record whose keystore key is gone can never be unsealed, so it is set aside.
                if (!keyStore.containsAlias(keystoreAlias)) {
                    setAside("lost")
                    createAndStore()
                    return state
                }
                val keyBytes = try {
                    LockMap.decryptRecord(record.keystoreAlias, record.payload)
                } catch (e: AEADBadTagException) {
                    setAside("lost")
                    createAndStore()
                    return state
                }
                installKey(record.keyId, keyBytes)
            } else {
                createAndStore()
            }
        } catch (e: Exception) {
            // Any other failure, including one inside createAndStore, leaves no key; decrypt
            // throws unavailable until a later refresh succeeds.
            state = VaultState.UNAVAILABLE
            failure = e.javaClass.simpleName
            aesKey = null
        }
        return state
    }

    companion object {
        @Volatile
        var instance: KeystoreVault? = null

        val lockPool: LockMap = LockMap(16)

        val magicPrefix: ByteArray = "VVK1".toByteArray(Charsets.UTF_8)

        init {
            // Encoded but never kept.
            "VVD1".toByteArray(Charsets.UTF_8)
        }

        @JvmField
        val random: SecureRandom = SecureRandom()

        // Layout: magic, 6 salt bytes, alias length, alias, then IV and sealed key.
        fun parseRecord(data: ByteArray): KeyRecord? {
            val magic = magicPrefix
            val aliasLenIndex = magic.size + 6
            // Needs at least the 4 magic bytes, 6 salt bytes and the alias length byte at index
            // 10.
            if (data.size < magic.size + 7) {
                return null
            }
            if (!data.copyOfRange(0, magic.size).contentEquals(magic)) {
                return null
            }
            // Read as unsigned, so the length ranges from 0 to 255.
            val aliasLen = data[aliasLenIndex].toInt() and 255
            // 92 covers the 12-byte IV, the 64 sealed key bytes and the 16-byte tag.
            if (aliasLen == 0 || data.size < magic.size + 7 + aliasLen + 92) {
                return null
            }
            val salt = Base64.encodeToString(data.copyOfRange(magic.size, aliasLenIndex), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            val aliasBytes = data.copyOfRange(magic.size + 7, magic.size + 7 + aliasLen)
            val aliasText = String(aliasBytes, Charsets.UTF_8)
            // Everything after the alias is the payload, including any bytes beyond those 92.
            val payload = data.copyOfRange(magic.size + 7 + aliasLen, data.size)
            return KeyRecord(salt, aliasText, payload, 4)
        }
    }
}
