/*
 * Reads and writes big-endian ints and shorts, base-128 varints, booleans, raw bytes and
 * length-prefixed strings on Java streams and byte arrays. The stream readers fill fixed buffers
 * through readBytes, which turns a short read into an exception. writeString and readString share
 * a 4-byte length prefix. ProtoBufProtocolHandler uses the array forms of readShort, readInt and
 * writeInt to parse and patch its 10-byte frame headers.
 */
package com.evdalor.protobuf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public final class CFProtocolHelper {

  /**
   * Each byte adds its low 7 bits at the next 7-bit shift until a byte with the high bit clear
   * ends the value, so 0xAC 0x02 gives 44 | (2 << 7) = 300; end of stream in the middle of a value
   * throws EOFException.
   */
  public static int readVarInt32(InputStream is) throws IOException {
    int ret = 0;
    int shift = 0;
    byte nextByte;
    do {
      int next = is.read();
      if (next == -1) {
        throw new EOFException();
      }
      nextByte = (byte) next;
      byte b = (byte) (nextByte & 0x7f);
      ret |= b << shift;
      shift += 7;
    } while ((nextByte & 0x80) != 0);
    return ret;
  }

  /**
   * Emits the low 7 bits per byte with 0x80 set while higher bits remain, so 300 becomes 0xAC
   * 0x02; the unsigned shift makes any negative value take five bytes.
   */
  public static void writeVarint32(OutputStream os, int value) throws IOException {
    while (true) {
      if ((value & ~0x7F) == 0) {
        os.write(value);
        return;
      } else {
        os.write((value & 0x7F) | 0x80);
        value >>>= 7;
      }
    }
  }

  /**
   * Same scheme as writeVarint32, so a negative long takes ten bytes.
   */
  public static void writeVarint64(OutputStream os, long value) throws IOException {
    while (true) {
      if ((value & ~0x7FL) == 0) {
        os.write((int) value);
        return;
      } else {
        os.write(((int) value & 0x7F) | 0x80);
        value >>>= 7;
      }
    }
  }

  /**
   * Big-endian: bytes 00 00 01 02 give 258; masking each byte with 0xFF stops sign extension
   * before the shift.
   */
  public static int readInt(InputStream is) throws IOException {
    byte temp[] = new byte[4];
    readBytes(is, temp);
    return
            ((temp[0] & 0xFF) << 24) +
            ((temp[1] & 0xFF) << 16) +
            ((temp[2] & 0xFF) << 8) +
            (temp[3] & 0xFF);
  }

  public static int readInt(byte[] temp) throws IOException {
    return readInt(temp, 0);
  }

  public static int readInt(byte[] temp, int offset) throws IOException {
    return
            ((temp[offset] & 0xFF) << 24) +
            ((temp[offset + 1] & 0xFF) << 16) +
            ((temp[offset + 2] & 0xFF) << 8) +
            (temp[offset + 3] & 0xFF);
  }

  public static short readShort(InputStream is) throws IOException {
    byte temp[] = new byte[2];
    readBytes(is, temp);
    // The cast keeps only 16 bits, so bytes FF FE give -2.
    return (short) (((temp[0] & 0xFF) << 8) + (temp[1] & 0xFF));
  }

  public static short readShort(byte[] temp) throws IOException {
    return readShort(temp, 0);
  }

  public static short readShort(byte[] temp, int offset) throws IOException {
    return (short) (((temp[offset] & 0xFF) << 8) + (temp[offset + 1] & 0xFF));
  }

  public static String readString(InputStream is) throws IOException {

    // read length
    int len = readInt(is);
    // A negative length stands for null and zero for the empty string, matching the -1 and 0 that
    // writeString emits.
    if (len < 0) {
      return null;
    } else if (len == 0) {
      return "";
    } else if (len > 0xFFFF) {
      // writeString writes at most 65535 bytes
      throw new IOException("Invalid string length " + len);
    }

    // allocate buffer
    byte buffer[] = new byte[len];

    // read utf-8 data
    readBytes(is, buffer);

    return new String(buffer, "UTF-8");
  }


  public static boolean readBoolean(InputStream is) throws IOException {
    return is.read() != 0;
  }

  public static void writeBoolean(OutputStream os, boolean b) throws IOException {
    os.write(b ? 1 : 0);
  }

  public static void writeInt(OutputStream os, int i) throws IOException {
    byte[] temp = new byte[4];
    temp[0] = (byte) ((i >>> 24) & 0xff);
    temp[1] = (byte) ((i >>> 16) & 0xff);
    temp[2] = (byte) ((i >>> 8) & 0xff);
    temp[3] = (byte) (i & 0xff);
    os.write(temp);
  }

  public static void writeShort(OutputStream os, short i) throws IOException {
    byte[] temp = new byte[2];
    temp[0] = (byte) ((i >>> 8) & 0xff);
    temp[1] = (byte) (i & 0xff);
    os.write(temp);
  }
  
  public static void writeInt(byte[] buffer, int offset, int i) throws IOException {
    buffer[offset]     = (byte) ((i >>> 24) & 0xff);
    buffer[offset + 1] = (byte) ((i >>> 16) & 0xff);
    buffer[offset + 2] = (byte) ((i >>> 8) & 0xff);
    buffer[offset + 3] = (byte) (i & 0xff);
  }

  public static void writeShort(byte[] buffer, int offset, short i) throws IOException {
    buffer[offset]     = (byte) ((i >>> 8) & 0xff);
    buffer[offset + 1] = (byte) (i & 0xff);
  }
 

  public static void writeString(OutputStream os, String string) throws IOException {
    if (string == null) {
      writeInt(os, -1);
    } else if (string.length() == 0) {
      writeInt(os, 0);
    } else {
      // The two zero bytes of the placeholder plus the 2-byte length that writeUTF puts first form
      // the 4-byte big-endian int readString expects: "hi" is written as 00 00 00 02 68 69.
      // writeUTF throws UTFDataFormatException above 65535 encoded bytes.
      ByteArrayOutputStream temp = new ByteArrayOutputStream(string.length() * 2);
      DataOutputStream dos = new DataOutputStream(temp);

      // write placeholder length
      dos.writeShort(0);

      // write UTF -- note that this automatically sets the string length at the
      // front of the byte array
      dos.writeUTF(string);
      // Closing only flushes into the in-memory buffer; the caller's stream stays open.
      dos.close();
      os.write(temp.toByteArray());
    }
  }

  public static void writeByte(OutputStream os, byte b) throws IOException {
    os.write(b);
  }

  public static void writeBytes(OutputStream os, byte[] b) throws IOException {
    os.write(b);
  }

  public static void writeBytes(OutputStream os, byte[] b, int offset, int length) throws IOException {
    os.write(b, offset, length);
  }

  public static int readBytes(InputStream is, byte[] buffer) throws IOException {
    return readBytes(is, buffer, 0, buffer.length);
  }

  public static int readBytes(InputStream is, byte[] buffer, int offset, int length) throws IOException {
    // readNBytes blocks until length bytes arrive or the stream ends, so a smaller count means end
    // of stream. None read throws EOFException, and a partial read throws IOException with both
    // counts. A zero length returns 0.
    int n = is.readNBytes(buffer, offset, length);
    if (length != n) {
      if (n == 0) {
        throw new EOFException();
      } else {
        throw new IOException("Expected " + length + " byte(s) but found " + n);
      }
    }
    return n;
  }



}
