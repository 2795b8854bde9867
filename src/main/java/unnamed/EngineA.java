package unnamed;

import org.bouncycastle.crypto.engines.AESFastEngine;

/**
 * AES block cipher.
 */
public class EngineA extends AESFastEngine {
}
