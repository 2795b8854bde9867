package unnamed;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A secret key.
 */
public class CipherParams extends KeyParameter {

    public CipherParams(byte[] key) {
        super(key);
    }
}
