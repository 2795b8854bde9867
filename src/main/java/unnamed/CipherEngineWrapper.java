package unnamed;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

/**
 * A block cipher in CBC mode.
 */
public class CipherEngineWrapper extends CBCBlockCipher {

    public CipherEngineWrapper(BlockCipher engine) {
        super(engine);
    }
}
