package unnamed;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * Triple DES block cipher.
 */
public class EngineB extends DESedeEngine {
}
