package com.evdalor.common.licensing;

import com.evdalor.common.util.ByteUtil;

/**
 * Writes signatures as hex text and reads them back, using ByteUtil for both directions.
 */
public class SignatureCodecBytes implements SignatureCodec {
    public byte[] decode(String signature) {
        return ByteUtil.fromHexString(signature);
    }


    public String encode(byte[] signature) {
        return ByteUtil.toHexString(signature);
    }
}
