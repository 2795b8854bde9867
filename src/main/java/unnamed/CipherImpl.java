package unnamed;

import org.bouncycastle.crypto.tls.TlsBlockCipherCipherSuite;

/**
 * A TLS block cipher suite: client and server ciphers, client and server
 * MAC digests, key size and key exchange algorithm.
 */
public class CipherImpl extends TlsBlockCipherCipherSuite implements CipherHandle {

    public CipherImpl(CipherEngineWrapper clientCipher, CipherEngineWrapper serverCipher,
            mf clientMac, mf serverMac, int keySize, short keyExchange) {
        super(clientCipher, serverCipher, clientMac, serverMac, keySize, keyExchange);
    }
}
