package model;

public final class KeyRecord {
    public final String keyId;
    public final String keystoreAlias;
    public final byte[] payload;
    public final int version;

    public KeyRecord(String keyId, String keystoreAlias, byte[] payload, int version) {
        this.keyId = keyId;
        this.keystoreAlias = keystoreAlias;
        this.payload = payload;
        this.version = version;
    }
}
