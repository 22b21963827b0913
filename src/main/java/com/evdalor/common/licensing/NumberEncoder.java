/*
 * Converts non-negative numbers to and from strings in base key.length(), using each character of
 * key as one digit, most significant digit first. encode divides by the base again and again and
 * records the remainders. decode walks the string from right to left, adding each digit's position
 * times a growing power of the base.
 */
package com.evdalor.common.licensing;

import java.math.BigInteger;

public class NumberEncoder {

  private String key;
  private int scale;


  public NumberEncoder(String key) {
    this.key = key;
    this.scale = key.length();
  }

  public String encode(BigInteger number) {
    StringBuffer buf = new StringBuffer();

    // For zero or a negative number the loop never runs and the result is empty; decode of an
    // empty string gives zero.
    while (number.compareTo(BigInteger.ZERO) > 0) {
      BigInteger bigintScale = BigInteger.valueOf(scale);
      BigInteger div = number.divide(bigintScale);  // 999 div 10, 99 div 10, 9 div 10, 0
      BigInteger remainder = number.mod(bigintScale);    // 999 rem 10, 99 rem 10, 9 rem 10

      // Digits come out least significant first, which is why the buffer is reversed. With key
      // "01", encode(6) appends 0, 1, 1 and returns "110".
      buf.append(key.charAt(remainder.intValue())); // 9, 9, 9
      number = div;
    }
    return buf.reverse().toString(); // 999
  }

  public String encode(int number) {
    StringBuffer buf = new StringBuffer();

    while (number > 0) {
      int div = number / scale;  // 999 div 10, 99 div 10, 9 div 10, 0
      int remainder = number % scale;    // 999 rem 10, 99 rem 10, 9 rem 10

      buf.append(key.charAt(remainder)); // 9, 9, 9
      number = div;
    }
    return buf.reverse().toString(); // 999
  }

  public BigInteger decode(String str) {
    BigInteger ret = BigInteger.ZERO;
    BigInteger multiplier = BigInteger.ONE;

    for (int i = str.length() - 1; i >= 0; i--) {
      char ch = str.charAt(i);
      // indexOf finds the first match in key; a character that is not in key throws
      // IllegalStateException.
      int pos = key.indexOf(ch);

      if (pos < 0) {
        throw new IllegalStateException();
      }

      ret = ret.add(multiplier.multiply(BigInteger.valueOf(pos)));
      // With key "01", decode("110") adds 0×1, 1×2 and 1×4, which gives 6.
      multiplier = multiplier.multiply(BigInteger.valueOf(scale));
    }

    return ret;
  }

  public int decodeInt(String str) {
    int ret = 0;
    int multiplier = 1;

    for (int i = str.length() - 1; i >= 0; i--) {
      char ch = str.charAt(i);
      int pos = key.indexOf(ch);
      if (pos < 0) {
        throw new IllegalStateException();
      }
      // Uses int arithmetic, unlike decode, so only values within int range come back exact.
      ret += (multiplier * pos);
      multiplier *= scale;
    }

    return ret;
  }
}
