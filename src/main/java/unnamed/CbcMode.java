package unnamed;

import org.bouncycastle.crypto.macs.HMac;

/**
 * HMAC over a digest, with the call shapes StreamUtil uses.
 */
public class CbcMode extends HMac {

    public CbcMode(mf digest) {
        super(digest);
    }

    public void update(byte[] in, int length) {
        update(in, 0, length);
    }

    public void doFinal(byte[] out) {
        doFinal(out, 0);
    }

    public int getOutputSize() {
        return getMacSize();
    }
}
