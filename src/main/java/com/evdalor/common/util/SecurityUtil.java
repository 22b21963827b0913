package com.evdalor.common.util;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;

/**
 * Digest challenge helpers, a reversible digit scramble for numbers, and PIN generation.
 */
public class SecurityUtil {
    private static final Logger logger = LoggerFactory.getLogger(SecurityUtil.class);

    private static final int LIMIT = 2000000000;
    private static final String DELIM = ":";
    private static final String MD5 = "MD5";
    private static final String UTF8 = "UTF-8";
    private static final String AUTHENTICATE = "AUTHENTICATE";
    private static final int[] DIGITFACTORS =
        { 9, 1, 3, 2, 8, 5, 4, 6, 7, 4, 8, 1, 3, 8, 3, 4, 3, 9, 2, 1 };
    private static final char[] BASE19CHARS =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
          'i', 'j' };
    private static final DecimalFormat pinFormat = new DecimalFormat("0000");
    private static final int PINLIMIT = 9999;

    /**
     * This methods generates a nonce to challenge a user
     * @return Challenge nonce
     */
    public static String generateChallengeNonce() {
        SecureRandom generator = new SecureRandom();
        // Decimal text of a value in [0, 2000000000), from 1 to 10 digits with no padding.
        int randomInt = generator.nextInt(LIMIT);
        return String.valueOf(randomInt);
    }

    /**
     * This method generates a challenge response,
     *  based on username, password, realm, nonce, cnonce,
     *  iteration count, qop, and digestURI.
     * @param username
     * @param password
     * @param realm
     * @param nonce
     * @param cnonce
     * @param nc
     * @param qop
     * @param digestURI
     * @return
     */
    public static String generateChallengeResponse(String username, String password,
            String realm, String nonce, String cnonce, String nc, String qop, String digestURI) {
        // HA1 is MD5 of the raw MD5(user:realm:password) bytes plus ":nonce:cnonce", and HA2 is
        // MD5 of "AUTHENTICATE:digestURI". The response is MD5 of hex HA1, nonce, nc, cnonce, qop
        // and hex HA2 joined by colons.
        String result = null;
        try {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            MessageDigest md = MessageDigest.getInstance(MD5);
            md.update((username + DELIM + realm + DELIM + password).getBytes(UTF8));

            byte[] ha1Data = new byte[md.getDigestLength()];
            // digest() also resets md, so each later update starts a fresh hash.
            ha1Data = md.digest();
            // The inner digest goes in as 16 raw bytes, not hex; only later digests are
            // hex-encoded.
            byteBuffer.write(ha1Data);
            byteBuffer.write((DELIM + nonce + DELIM + cnonce).getBytes(UTF8));
            md.update(byteBuffer.toByteArray());
            ha1Data = new byte[md.getDigestLength()];
            ha1Data = md.digest();
            String ha1 = convertToHex(ha1Data);
            md.update((AUTHENTICATE + DELIM + digestURI).getBytes(UTF8));
            byte[] ha2Data = new byte[md.getDigestLength()];
            ha2Data = md.digest();
            String ha2 = convertToHex(ha2Data);
            md.update((ha1 + DELIM + nonce + DELIM + nc + DELIM + cnonce + DELIM + qop + DELIM +
                       ha2).getBytes(UTF8));
            byte[] resultData = new byte[md.getDigestLength()];
            resultData = md.digest();
            result = convertToHex(resultData);
        } catch (Throwable th) {
            // Any failure is logged and the method returns null.
            logger.error(th);
        }
        return result;
    }

    /**
     * This method converts a byte[] to a hex string
     * @param data
     * @return Hex string
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Two lowercase hex characters per byte, high nibble first; 0xAF gives "af". The mask
            // keeps negative bytes in 0..15.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * This method encrypts a long to a String
     * using a reversible scheme undone by decryptStringToLong
     * @param inputLong
     * @return String representation of the long input
     */
    public static String encryptNumberToString(long inputLong) {
        // Digit i is shifted by DIGITFACTORS[i] into 0..18 of the base-19 alphabet. For example,
        // 42 gives 4+9=13 ('d') and 2+1=3 ('3'), so "d3". A minus sign fails the digit parse with
        // NumberFormatException.
        StringBuffer sb = new StringBuffer();
        char[] inputChars = String.valueOf(inputLong).toCharArray();
        for (int i = 0; i < inputChars.length; i++) {
            int digit = Integer.parseInt(inputChars[i] + "");
            digit += DIGITFACTORS[i];
            sb.append(BASE19CHARS[digit]);
        }
        return sb.toString();
    }

    /**
     * This method decrypts a String to a long
     * using a reversible scheme defined by encryptNumberToString
     * @param inputString
     * @return long representation of the input String
     */
    public static long decryptStringToLong(String inputString) {
        // Returns -1 as soon as a character is outside the alphabet. More than 20 characters runs
        // past DIGITFACTORS and throws.
        long resultLong = -1;
        StringBuffer sb = new StringBuffer();
        char[] inputChars = inputString.toCharArray();
        for (int i = 0; i < inputChars.length; i++) {
            int digit = base19DigitToDecimalValue(inputChars[i]);
            if (digit == -1) {
                return resultLong;
            }
            digit -= DIGITFACTORS[i];
            sb.append(String.valueOf(digit));
        }
        resultLong = Long.parseLong(sb.toString());
        return resultLong;
    }

    /**
     * This method decrypts a String to an int
     * using a reversible scheme defined by encryptNumberToString
     * @param inputString
     * @return int representation of the input String
     */
    public static int decryptStringToInt(String inputString) {
        // The cast keeps the low 32 bits, so values above Integer.MAX_VALUE wrap.
        return (int) decryptStringToLong(inputString);
    }

    /**
     * Generates a random four-digit PIN
     * @return PIN string
     */
    public static String generatePin() {
        SecureRandom generator = new SecureRandom();
        // Gives 0 to 9998, zero-padded to four digits; 42 becomes "0042".
        int randomInt = generator.nextInt(PINLIMIT);
        String pin;
        // DecimalFormat is not thread-safe, so the shared instance is locked while formatting.
        synchronized (pinFormat) {
            pin = pinFormat.format(randomInt);
        }
        return pin;
    }

    /**
     * This method converts a base19 digit to an equivalent base10 decimal value
     * @param c
     * @return int value of a base10 decimal equivalent of the char input
     */
    private static int base19DigitToDecimalValue(char c) {
        // The index in BASE19CHARS is the digit value; any other character, including uppercase,
        // gives -1.
        int value = -1;

        for (int i = 0; i < BASE19CHARS.length; i++) {
            if (BASE19CHARS[i] == c) {
                return i;
            }
        }
        return value;
    }

}
