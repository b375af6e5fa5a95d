/*
 * Vault states: only READY lets seal and open go ahead, and name() is what vaultState reports.
 */
package app.platform.channel;

public enum VaultState {
    READY,
    UNAVAILABLE;
}
