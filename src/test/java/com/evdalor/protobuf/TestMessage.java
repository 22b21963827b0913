/*
 * Defines message type 42, which registers itself with ProtoBufMessageFactory when the class
 * loads. It takes decoded fields through the two setField overloads and writes fields 1 to 3.
 * Field 4 is read but never written, and other field numbers are ignored.
 */
package com.evdalor.protobuf;

/**
 * A message as the library's callers write them: 1 varint, 2 string, 3 nested message, 4 fixed32.
 */
public class TestMessage extends ProtoBufMessage {

  static {
    ProtoBufMessageFactory.INSTANCE.register(TestMessage.class);
  }

  public long number;
  public String text;
  public TestMessage nested;
  public long fixed;

  @Override
  public short getMessageTypeID() {
    return 42;
  }

  @Override
  public void setField(int fieldNo, long value) throws Exception {
    if (fieldNo == 1) {
      number = value;
    } else if (fieldNo == 4) {
      fixed = value;
    }
  }

  @Override
  public void setField(int fieldNo, byte[] value, int offset, int length) throws Exception {
    if (fieldNo == 2) {
      text = new String(value, offset, length);
    } else if (fieldNo == 3) {
      // Each field 3 replaces nested with a fresh message decoded from just its offset and length
      // slice of the outer buffer.
      nested = new TestMessage();
      new ProtoBufMessageDecoder().decode(nested, value, offset, length);
    }
  }

  @Override
  public void write(ProtoBufOutputStream os) throws Exception {
    os.writeField(1, (int) number);
    if (text != null) {
      os.writeField(2, text);
    }
    if (nested != null) {
      os.writeField(3, nested);
    }
  }
}
