package com.evdalor.common.licensing;

/**
 * A key pair, each key hex encoded (public: X.509, private: PKCS#8).
 */
public class KeyInfo {

    private final String publicKey;
    private final String privateKey;

    public KeyInfo ( String publicKey, String privateKey ) {
        this.publicKey  = publicKey;
        this.privateKey = privateKey;
    }

    public String getPublicKey () {
        return publicKey;
    }

    public String getPrivateKey () {
        return privateKey;
    }
}
