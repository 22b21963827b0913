package com.evdalor.common.licensing;

public class SignatureCodecBytes implements SignatureCodec {
    public byte[] decode(String signature) {
        return ByteUtil.fromHexString(signature);
    }


    public String encode(byte[] signature) {
        return ByteUtil.toHexString(signature);
    }
}
