package model;

// KeystoreVault.parseRecord passes the salt text first: alias is the key id that sealed texts carry,
// salt the name of the keystore entry that seals the key.
public final class KeyRecord {
    public final String alias;
    public final String salt;
    public final byte[] payload;
    public final int version;

    public KeyRecord(String alias, String salt, byte[] payload, int version) {
        this.alias = alias;
        this.salt = salt;
        this.payload = payload;
        this.version = version;
    }
}
