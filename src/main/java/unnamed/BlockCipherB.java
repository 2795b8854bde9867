package unnamed;

import org.bouncycastle.crypto.digests.SHA1Digest;

/**
 * SHA-1 digest.
 */
public class BlockCipherB extends SHA1Digest implements mf {

    public int b() {
        return getDigestSize();
    }
}
