package com.evdalor.protobuf;

// Receives the response messages produced for a request.
public interface ProtoBufResponseWriter {

  /**
   * The handler's implementation frames the message and logs failures rather than throwing them.
   */
  void write(ProtoBufMessage responseMessage) throws Exception ;
}
