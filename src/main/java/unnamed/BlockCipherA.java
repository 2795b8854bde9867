package unnamed;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * MD5 digest.
 */
public class BlockCipherA extends MD5Digest implements mf {

    public int b() {
        return getDigestSize();
    }
}
