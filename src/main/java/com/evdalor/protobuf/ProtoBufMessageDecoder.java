/*
 * Parses a protocol buffer body from a byte range and passes each field to the message's setField
 * overloads. Varint and fixed32 values arrive as longs, and length-delimited fields arrive as an
 * uncopied slice of the same array. The cursor index and the bound limit are instance state shared
 * by decode and the public read methods. One decoder therefore handles one message at a time, and
 * ProtoBufProtocolHandler creates a new one per frame.
 */
package com.evdalor.protobuf;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.ByteUtil;

import java.io.IOException;

/**
 * Decodes protocol buffer messages.
 */
public final class ProtoBufMessageDecoder {

  private static final Logger logger = LoggerFactory.getLogger(ProtoBufMessageDecoder.class);
  private static final boolean TRACE = logger.isTraceEnabled();

  private int index;

  /**
   * Until decode sets it, the read methods are bounded only by the array length.
   */
  private int limit = Integer.MAX_VALUE;

  /**
   * Decode a message for a byte array.
   */
  public void decode(ProtoBufMessage msg, byte[] data) throws Exception {
    decode(msg, data, 0, data.length);
  }

  /**
   * Decode a message for a byte array.
   */
  public void decode(ProtoBufMessage msg, byte[] data, int offset, int length)
          throws Exception {

    if (TRACE) logger.trace("decode(" + msg.getClass() + ") - data offset "+offset+", length="+length+": "+ByteUtil.toHexString(data, offset, length));

    // Compares against data.length - length rather than offset + length so large values cannot
    // overflow past the check.
    if (offset < 0 || length < 0 || offset > data.length - length) {
      throw new IOException("Invalid offset " + offset + " or length " + length);
    }

    this.index = offset;
    final int end = offset + length;
    this.limit = end;

    while (index < end) {

      int fieldNumberAndWireType = readVarInt(data);
      // The low 3 bits of the tag are the wire type and bits 3 to 23 are the field number; tag
      // 0x12 gives field 2 with wire type 2.
      int fieldNumber = (fieldNumberAndWireType & 0xfffff8) >> 3;
      if (fieldNumber < 0) {
        throw new IOException("Invalid field number " + fieldNumber);
      }
      int wireType = fieldNumberAndWireType & 0x7;

      if (TRACE) logger.trace("Field #"+fieldNumber+" has wire type "+wireType);

      if (wireType == 0) { // varint
        long fieldValue = readVarLong(data);
        if (TRACE) logger.trace("Field value: " + fieldValue);
        msg.setField(fieldNumber, fieldValue);
      } else if (wireType == 2) { // length delimited
        int fieldLength = readVarInt(data);
        if (TRACE) logger.trace("field length = " + fieldLength);
        // Checks the declared length against the bytes left in this message rather than in the
        // array, so a field cannot run into a following frame.
        if (fieldLength < 0 || fieldLength > end - index) {
          throw new RuntimeException("Invalid field length " + fieldLength + " exceeds available data");
        }
        if (TRACE) logger.trace("Field value as bytes: " + ByteUtil.toHexString(data, index, fieldLength) + "; as string: "+new String(data, index, fieldLength));
        msg.setField(fieldNumber, data, index, fieldLength);
        index += fieldLength;
      } else if (wireType == 5) { // fixed32
        int fieldValue = readFixedInt32(data);
        if (TRACE) logger.trace("Field value: " + fieldValue);
        msg.setField(fieldNumber, (long)fieldValue);
      } else {
        // Wire type 1 (fixed64) and the group types 3 and 4 are rejected along with unknown ones.
        throw new IllegalStateException("UNSUPPORTED WIRE TYPE: " + wireType);
      }
    }
  }

  /**
   * Little-endian, unlike the big-endian frame header: bytes 01 00 00 00 give 1.
   */
  public int readFixedInt32(byte[] data) throws Exception {
    if (index < 0 || index > Math.min(limit, data.length) - 4) {
      throw new IOException("Truncated message");
    }
    int ret = ((data[index+3] & 0xFF) << 24) +
                     ((data[index+2] & 0xFF) << 16) +
                     ((data[index+1] & 0xFF) << 8) +
                     (data[index] & 0xFF);
     index += 4;
     return ret;
  }

  private byte nextByte(byte[] data) throws IOException {
    if (index < 0 || index >= limit || index >= data.length) {
      throw new IOException("Truncated message");
    }
    return data[index++];
  }

  /**
   * A byte that is non-negative as a signed value has its high bit clear and ends the varint; 0xAC
   * 0x02 gives 44 | 2 << 7 = 300. A fifth byte with its high bit set marks a sign-extended
   * ten-byte form, whose remaining bytes are skipped up to five. If none of them ends the value,
   * it throws.
   */
  public int readVarInt(byte[] data) throws Exception {
    byte tmp = nextByte(data);
    if (tmp >= 0) {
      return tmp;
    }
    int result = tmp & 127;
    if ((tmp = nextByte(data)) >= 0) {
      result |= tmp << 7;
    } else {
      result |= (tmp & 127) << 7;
      if ((tmp = nextByte(data)) >= 0) {
        result |= tmp << 14;
      } else {
        result |= (tmp & 127) << 14;
        if ((tmp = nextByte(data)) >= 0) {
          result |= tmp << 21;
        } else {
          result |= (tmp & 127) << 21;
          result |= (tmp = nextByte(data)) << 28;
          if (tmp < 0) {
            // Discard upper 32 bits.
            for (int i = 0; i < 5; i++) {
              if (nextByte(data) >= 0) {
                return result;
              }
            }
            throw new RuntimeException();
          }
        }
      }
    }

    return result;
  }

  /**
   * Reads a varint field value of up to 64 bits. A varint of up to 5 bytes is read
   * as a 32-bit value, as ProtoBufOutputStream writes an int.
   */
  public long readVarLong(byte[] data) throws Exception {
    int start = index;
    long result = 0;
    for (int shift = 0; shift < 64; shift += 7) {
      byte tmp = nextByte(data);
      result |= (long) (tmp & 127) << shift;
      if (tmp >= 0) {
        // The int cast keeps a five-byte negative int from ProtoBufOutputStream negative: FF FF FF
        // FF 0F builds 0xFFFFFFFF, which becomes -1 rather than 4294967295.
        return index - start <= 5 ? (int) result : result;
      }
    }
    // Reached only when ten bytes all have the high bit set.
    throw new IOException("Malformed varint");
  }


}
