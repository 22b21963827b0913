/*
 * Writes protocol buffer fields to a wrapped stream. Each field starts with a varint tag, the
 * field number shifted left 3 with the wire type in the low bits. A varint value follows for type
 * 0, and a varint length plus raw bytes for type 2. A nested message is first written into a
 * reusable per-instance buffer so its length is known before its bytes are copied out.
 */
package com.evdalor.protobuf;

import com.evdalor.common.util.ByteUtil;
import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.NonCopyingByteArrayOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class ProtoBufOutputStream {

  private static final Logger logger = LoggerFactory.getLogger(ProtoBufOutputStream.class);
  private static final boolean TRACE = logger.isTraceEnabled();

  private NonCopyingByteArrayOutputStream buffer;
  private OutputStream os;

  public ProtoBufOutputStream(OutputStream os) {
    this.os = os;
  }

  public void writeField(int fieldNum, boolean value) throws IOException {
    writeFieldHeader(fieldNum, 0);
    writeRawVarint32(value?1:0);
  }

  public void writeField(int fieldNum, int value) throws Exception {
    writeFieldHeader(fieldNum, 0);
    writeRawVarint32(value);
  }

  public void writeField(int fieldNum, long value) throws Exception {
    writeFieldHeader(fieldNum, 0);
    throw new RuntimeException("long not implemented yet!!!");
  }

  public void writeField(int fieldNum, String value) throws Exception {
    // Encoded with the platform default charset; null is written as an empty field, so it reads
    // back like an empty string.
    writeField(fieldNum, value == null ? new byte[0] : value.getBytes());
  }

  public void writeField(int fieldNum, byte[] value) throws Exception {
    writeField(fieldNum, value, 0, value.length);
  }


  public void writeField(int fieldNum, byte[] value, int offset, int length) throws Exception {
    writeFieldHeader(fieldNum, 2);
    writeRawVarint32(length);
    if (TRACE && value.length>0) logger.trace("Writing " + ByteUtil.toHexString(value));
    os.write(value, offset, length);
  }

  public void writeField(int fieldNum, ProtoBufMessage value) throws Exception {
    // The nested ProtoBufOutputStream gets its own buffer, so deeper nesting does not reset this
    // one while it is being filled.
    if (buffer == null) buffer = new NonCopyingByteArrayOutputStream();
    buffer.reset();
    value.write(new ProtoBufOutputStream(buffer));
    writeField(fieldNum, buffer.getBuffer(), 0, buffer.length());
  }

  private void writeFieldHeader(int fieldNum, int wireType)
          throws IOException {

    final int WIRE_TYPE_BITS = 3;
    this.writeRawVarint32((fieldNum << WIRE_TYPE_BITS) | wireType);
  }

  /**
   * The unsigned shift makes negative values take five bytes: -1 is written as FF FF FF FF 0F,
   * which the decoder's readVarLong reads back as -1.
   */
  private void writeRawVarint32(int value) throws IOException {
    while (true) {
      if ((value & ~0x7F) == 0) {
        if (TRACE) logger.trace("Writing " + ByteUtil.toHexString(value));
        os.write(value);
        return;
      } else {
        int writeValue = (value & 0x7F | 0x80);
        if (TRACE) logger.trace("Writing " + ByteUtil.toHexString(writeValue));
        os.write(writeValue);
        value >>>= 7;
      }
    }
  }

  public void flush() throws IOException {
    os.flush();
  }

  /**
   * Only drops the nested-message buffer; the wrapped stream is not closed.
   */
  public void close() {
    buffer = null;
  }

}
