package com.evdalor.common.licensing;

/**
 * Turns signature bytes into text that can be stored as a license attribute, and turns that text
 * back into bytes.
 */
public interface SignatureCodec {
    public byte[] decode(String signature);


    public String encode(byte[] signature);
}
