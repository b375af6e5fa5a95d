package lock;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public final class LockMap {

    public LockMap(int size) {
    }

    // Opens a sealed key record: the first 12 bytes of payload are the IV, the rest the AES-GCM
    // ciphertext under the keystore key of that alias.
    public static byte[] decryptRecord(String keystoreAlias, byte[] payload) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(keystoreAlias, null);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, entry.getSecretKey(), new GCMParameterSpec(128, payload, 0, 12));
        return cipher.doFinal(payload, 12, payload.length - 12);
    }
}
