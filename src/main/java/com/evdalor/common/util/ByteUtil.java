/*
 * Converts byte arrays to and from uppercase hex, two digits per byte, and writes or reads a long
 * as eight big-endian bytes at an offset.
 */
package com.evdalor.common.util;

/**
 * Hex encoding and big-endian number encoding of byte arrays.
 */
public class ByteUtil {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String toHexString(byte[] data) {
		return toHexString(data, 0, data.length);
	}

	public static String toHexString(byte[] data, int offset, int length) {
		StringBuilder b = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) {
			b.append(toHexString(data[i]));
		}
		return b.toString();
	}

	/**
	 * @return the two hex digits of the low byte of value
	 */
	public static String toHexString(int value) {
		// Only the low eight bits count: 0x1AB gives "AB", and byte -1 gives "FF".
		return new String(new char[] { HEX[(value >> 4) & 0x0F], HEX[value & 0x0F] });
	}

	public static byte[] fromHexString(String hex) {
		// An odd-length string drops its last digit, lowercase digits are accepted, and a non-hex
		// pair makes parseInt throw NumberFormatException.
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}

	/**
	 * The inverse of toHexString(byte[]).
	 */
	public static byte[] toBytes(String hex) {
		return fromHexString(hex);
	}

	public static void encodeLong(byte[] data, int offset, long value) {
		for (int i = 7; i >= 0; i--) {
			// The lowest byte goes last, so 0x0102 ends as 01 02 at offset+6 and offset+7.
			data[offset + i] = (byte) value;
			value >>>= 8;
		}
	}

	public static long decodeLong(byte[] data, int offset) {
		long ret = 0;
		for (int i = 0; i < 8; i++) {
			// The 0xFF mask stops sign extension, so byte 0x80 adds 128, not -128.
			ret = (ret << 8) | (data[offset + i] & 0xFF);
		}
		return ret;
	}
}
