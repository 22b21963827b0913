/*
 * Turns a member payload of UTF-8 bytes into a list of topic names. The bytes are decoded through
 * a reusable 5 KB buffer and one charset decoder into a space-separated string, which is then
 * split on spaces. Buffer and decoder are instance state, so one instance must not serve two
 * threads at once, and MemberUtil locks every call on it.
 */
package com.evdalor.common.messaging;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class TopicEncodingHelper {

  /**
   * 5 * 1024 = 5120 bytes is the size the buffer is allocated with, so a longer payload cannot fit
   * and is rejected up front.
   */
  private static final int MAX_PAYLOAD_LENGTH = 5 * 1024;
  private static final String TOPIC_NAME_DELIM = " ";

  //====== fields to decode from payload
  protected ByteBuffer decodeBuf;
  protected Charset charset = Charset.forName("UTF-8");
  protected CharsetDecoder decoder = charset.newDecoder();


  public TopicEncodingHelper() {
    decodeBuf = ByteBuffer.allocate(MAX_PAYLOAD_LENGTH);
  }

  /**
   * @param payload payload where topic list is encoded
   */
  public List<String> getTopicList(byte[] payload) {
    return getTopicList(getTopicsFromPayload(payload));
  }

  /**
   * @param names space separated topic names e.g. name1 name2 name3
   */
  public List<String> getTopicList(String names) {
    List<String> ret;
    if (names == null || names.length() == 0) {
      ret = new ArrayList<String>(0);
    } else {
      ret = new ArrayList<String>();
      // StringTokenizer treats runs of spaces as one separator and drops empty tokens, so "a  b "
      // yields [a, b].
      StringTokenizer st = new StringTokenizer(names, TOPIC_NAME_DELIM);
      while (st.hasMoreTokens()) {
        String name = st.nextToken();
        ret.add(name);
      }
    }
    return ret;
  }

  /**
   * @param payload UTF-8 encoded topic names separated by TOPIC_NAME_DELIM
   * @return decoded topic list (delim separated string)
   */
  public String getTopicsFromPayload(byte[] payload) {
    if (payload == null || payload.length == 0) {
      return "";
    }
    String ret;

    try {
      // This exception is caught below and rethrown wrapped, with the payload bytes listed in its
      // message.
      if (payload.length > MAX_PAYLOAD_LENGTH) {
        throw new RuntimeException("Payload greater than " + MAX_PAYLOAD_LENGTH + " bytes");
      }
      synchronized (decodeBuf) {
        // clear, put and flip leave the buffer holding exactly the payload from position 0 for the
        // decoder.
        decodeBuf.clear();
        decodeBuf.put(payload);
        decodeBuf.flip();
        // decode resets the decoder first and reports malformed UTF-8 as an exception instead of
        // replacing it.
        ret = decoder.decode(decodeBuf).toString();

      }
      return ret;
    } catch (Exception e) {
      StringBuffer buf = new StringBuffer();
      buf.append("Failed to get topic names from payload: ");
      for (int i = 0; i < payload.length; i++) {
        if (i > 0) {
          buf.append(' ');
        }
        // Bytes are sign-extended, so -1 prints as ffffffff while 0x41 prints as 41.
        buf.append(Integer.toHexString(payload[i]));
      }
      throw new RuntimeException(buf.toString(), e);
    }
  }


}
