package unnamed;

/**
 * Receives protocol alerts (level, description).
 */
public interface ProtocolErrorHandler {

    void reportError(short level, short description);
}
