/*
 * Performs one vault seal or open as a task run off the calling thread. Both paths first refresh
 * the KeystoreVault held by the context's adapter and then read its state. Sealing encrypts with
 * AES-GCM under the vault's current key and returns an E1 string, or null when no key is ready.
 * Opening checks the state and the prefix, passes the string to the vault's decrypt, and turns
 * each failure into a VaultException whose message is locked or unavailable.
 */
package app.platform.channel;

import adapters.Adapter;

import runtime.Checks;

import channels.ChannelContext;

import functions.Task;

import collections.ByteUtils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class VaultCryptoTask implements Task {
    public final int kind; // 0 = seal, otherwise open
    public final ChannelContext context;
    public final String text;
    public final String aad;

    public VaultCryptoTask(ChannelContext ch, String text, String aad, int kind) {
        this.kind = kind;
        context = ch;
        this.text = text;
        this.aad = aad;
    }

    @Override
    public final Object call() {
        try {
            if (kind == 0) {
                Adapter adapter = context.adapter;
                ((KeystoreVault) adapter.holder).refresh(60000L);
                KeystoreVault vault = (KeystoreVault) adapter.holder;
                SecretKeySpec key = vault.aesKey;
                String sealed = null;
                // Without a key or a READY state, seal returns null instead of throwing, unlike
                // open.
                if (key != null && vault.state == VaultState.READY) {
                    String keyId = vault.keyId;
                    Charset charset = StandardCharsets.UTF_8;
                    byte[] bytes = text.getBytes(charset);
                    Checks.checkValue(bytes, "getBytes(...)");
                    // A fresh random 12-byte IV is drawn for every seal, since GCM must not reuse
                    // an IV under the same key.
                    byte[] iv = new byte[12];
                    KeystoreVault.random.nextBytes(iv);
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // The 128-bit tag is appended to the ciphertext, so 5 bytes of text give 21.
                    cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
                    byte[] aadBytes = aad.getBytes(charset);
                    Checks.checkValue(aadBytes, "getBytes(...)");
                    // The aad is authenticated but not stored in the output, so opening must be
                    // given the same aad.
                    cipher.updateAAD(aadBytes);
                    byte[] cipherText = cipher.doFinal(bytes);
                    Checks.checkValue(cipherText, "doFinal(...)");
                    // Format: "E1:" + key id + ":" + base64(iv || ciphertext)
                    sealed = "E1:" + keyId + ":" + Base64.encodeToString(ByteUtils.concat(iv, cipherText), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                }
                // For 5 bytes of text, the 12 IV bytes and 21 ciphertext bytes make 33, which
                // unpadded base64 turns into 44 characters after the prefix and key id.
                return sealed;
            }
            Adapter adapter = context.adapter;
            ((KeystoreVault) adapter.holder).refresh(60000L);
            VaultState state = ((KeystoreVault) adapter.holder).state;
            if (state != VaultState.READY) {
                throw new VaultException("unavailable");
            }
            // A string without the E1 prefix is reported as locked, not as unavailable.
            if (!text.startsWith("E1:")) {
                throw new VaultException("locked");
            }
            try {
                return ((KeystoreVault) adapter.holder).decrypt(text, aad);
            } catch (VaultCryptoException e) {
                // Only a VaultCryptoException whose message equals unavailable stays unavailable.
                // Any other message maps to locked.
                throw new VaultException(!Checks.equal(e.getMessage(), "unavailable") ? "locked" : "unavailable");
            } catch (IllegalArgumentException e) {
                throw new VaultException("locked");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged, without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased unchecked cast neither converts nor wraps the throwable. The RuntimeException
        // return type only lets callers write throw rethrow(...), so the compiler sees that path
        // end.
        throw (T) thrown;
    }
}
