/*
 * A checked error whose reason string is also kept in a public field.
 */
package app.platform.channel;

public final class VaultException extends Exception {
    public final String message;

    public VaultException(final String str) {
        super(str);
        message = str;
    }
}
