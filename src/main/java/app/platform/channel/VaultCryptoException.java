package app.platform.channel;

/**
 * Message is why the vault refused to open a text, such as "tag" or "unavailable".
 */
public final class VaultCryptoException extends RuntimeException {

    public VaultCryptoException(String message) {
        super(message);
    }
}
