package model;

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
