package com.evdalor.common.licensing;

import java.math.BigInteger;

/**
 * Reads the signature bytes as a big-endian two's-complement BigInteger and writes that number in
 * base 62. The digits are 0-9, then lowercase letters, then uppercase letters, so "10" stands for
 * 62.
 */
public class SignatureCodecNumberEncoder implements SignatureCodec {

    private static final String SIGNATURE_ALPHABET =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private NumberEncoder codec;


    public SignatureCodecNumberEncoder() {
        codec = new NumberEncoder(SIGNATURE_ALPHABET);
    }

    public byte[] decode(String signature) {
        BigInteger bigint = codec.decode(signature);
        // toByteArray returns the minimal two's-complement bytes of the decoded number.
        return bigint.toByteArray();
    }


    public String encode(byte[] signature) {
        return codec.encode(new BigInteger(signature));
    }
}
