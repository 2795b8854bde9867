package unnamed;

import org.bouncycastle.crypto.Digest;

/**
 * A message digest; b() is its output size in bytes.
 */
public interface mf extends Digest {

    int b();
}
