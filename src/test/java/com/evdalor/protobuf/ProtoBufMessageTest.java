package com.evdalor.protobuf;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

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
    new ProtoBufMessageDecoder().decode(decoded, bos.toByteArray());
    assertEquals(300, decoded.number);
    assertEquals("hello", decoded.text);
    assertEquals(7, decoded.nested.number);
    assertEquals("inner", decoded.nested.text);
    assertEquals(1, decoded.fixed);
  }

  @Test
  public void varInt32ReadsWhatIsWritten() throws Exception {
    for (int value : new int[] { 0, 1, 127, 128, 300, 16384, Integer.MAX_VALUE }) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      CFProtocolHelper.writeVarint32(bos, value);
      assertEquals(value, CFProtocolHelper.readVarInt32(new ByteArrayInputStream(bos.toByteArray())));
    }
  }
}
