package unnamed;

/**
 * A TLS cipher suite made by RecordStoreMap.createCipher.
 */
public interface CipherHandle {
}
