/*
 * Round-trips TestMessage through the library's ProtoBufOutputStream and ProtoBufMessageDecoder.
 * It mixes in fields written by protobuf-java's CodedOutputStream to check that the decoder reads
 * the standard wire forms: fixed32, 64-bit varints and negative ints. It also checks
 * CFProtocolHelper's int, string and varint helpers, including against a stream that yields one
 * byte per read.
 */
package com.evdalor.protobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

import com.google.protobuf.CodedOutputStream;

public class ProtoBufMessageTest {

  @Test
  public void roundTripVarintStringNestedAndFixed32() throws Exception {
    TestMessage m = new TestMessage();
    m.number = 300;
    m.text = "hello";
    m.nested = new TestMessage();
    m.nested.number = 7;
    m.nested.text = "inner";

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    m.write(new ProtoBufOutputStream(bos));
    // a fixed32 field as protobuf-java writes it
    CodedOutputStream cos = CodedOutputStream.newInstance(bos);
    cos.writeFixed32(4, 1);
    cos.flush();

    TestMessage decoded = new TestMessage();
    // The nested values arrive through TestMessage.setField, which decodes field 3's bytes as a
    // new TestMessage.
    new ProtoBufMessageDecoder().decode(decoded, bos.toByteArray());
    assertEquals(300, decoded.number);
    assertEquals("hello", decoded.text);
    assertEquals(7, decoded.nested.number);
    assertEquals("inner", decoded.nested.text);
    assertEquals(1, decoded.fixed);
  }

  @Test
  public void int64VarintsAndOwnNegativeInts() throws Exception {
    // 1L << 40 needs more than 32 bits, and -5000000000 is negative and below the int range, so
    // both check that the decoder keeps the whole 64-bit varint.
    for (long value : new long[] { 1L << 40, -5000000000L }) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      CodedOutputStream cos = CodedOutputStream.newInstance(bos);
      cos.writeInt64(1, value);
      cos.flush();
      TestMessage decoded = new TestMessage();
      new ProtoBufMessageDecoder().decode(decoded, bos.toByteArray());
      assertEquals(value, decoded.number);
    }
    // ProtoBufOutputStream writes a negative int in 5 bytes
    TestMessage m = new TestMessage();
    // TestMessage.write casts number to int, so -5 goes out as a negative int field and must
    // decode back to -5 in the long field.
    m.number = -5;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    m.write(new ProtoBufOutputStream(bos));
    TestMessage decoded = new TestMessage();
    new ProtoBufMessageDecoder().decode(decoded, bos.toByteArray());
    assertEquals(-5, decoded.number);
  }

  @Test
  public void helperReadsSlowStreamsAndRefusesHugeStrings() throws Exception {
    // a stream that hands over one byte per read, as a socket may
    final InputStream bytes = new ByteArrayInputStream(new byte[] { 0, 0, 1, 44 });
    // Only the array read is limited to one byte, so readInt passes only if it keeps reading until
    // all four bytes have come.
    InputStream trickle = new InputStream() {
      public int read() throws IOException {
        return bytes.read();
      }
      public int read(byte[] b, int off, int len) throws IOException {
        return bytes.read(b, off, Math.min(len, 1));
      }
    };
    assertEquals(300, CFProtocolHelper.readInt(trickle));
    try {
      // The length prefix here is larger than anything writeString produces, and reading it must
      // end in IOException rather than return a string.
      CFProtocolHelper.readString(new ByteArrayInputStream(new byte[] { 0x7f, -1, -1, -1 }));
      fail("a string longer than writeString writes was read");
    } catch (IOException expected) {
    }
  }

  @Test
  public void varInt32ReadsWhatIsWritten() throws Exception {
    // The values straddle the points where a 7-bit-per-byte varint needs another byte (at 128 and
    // at 16384), plus 0 and Integer.MAX_VALUE.
    for (int value : new int[] { 0, 1, 127, 128, 300, 16384, Integer.MAX_VALUE }) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      CFProtocolHelper.writeVarint32(bos, value);
      assertEquals(value, CFProtocolHelper.readVarInt32(new ByteArrayInputStream(bos.toByteArray())));
    }
  }
}
