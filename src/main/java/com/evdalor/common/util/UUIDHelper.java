/*
 * Converts a UUID to and from a 16-byte array, with the most significant half at offset 0 and the
 * least significant at offset 8, and renders any byte array as lowercase hex.
 */
package com.evdalor.common.util;

import java.util.UUID;

public final class UUIDHelper {

    public static void encodeUUID(UUID uuid, byte[] b) {
        // Only an exactly 16-byte buffer is accepted here; decodeUUID does no length check of its
        // own.
        if (b == null || b.length != 16) {
            throw new java.lang.IllegalArgumentException();
        } else {
            ByteUtil.encodeLong(b, 0, uuid.getMostSignificantBits());
            ByteUtil.encodeLong(b, 8, uuid.getLeastSignificantBits());
        }
    }

    public static UUID decodeUUID(byte[] b) {
        return new UUID(ByteUtil.decodeLong(b, 0), ByteUtil.decodeLong(b, 8));
    }

    public static String toString(byte[] uuid) {
        StringBuilder b = new StringBuilder(32);
        // A null array yields an empty string.
        for (int i = 0; uuid != null && i < uuid.length; i ++) {
            String hex = Integer.toHexString(uuid[i] & 0xff);
            // Masking with 0xff keeps negative bytes positive; a one-digit result such as "a" for
            // 0x0a is padded to "0a", so each byte gives two characters.
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            b.append(hex);
        }
        return b.toString();
    }

}
