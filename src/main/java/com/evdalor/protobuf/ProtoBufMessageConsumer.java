/*
 * Handles decoded requests per connection and learns when a connection closes.
 */
package com.evdalor.protobuf;

public interface ProtoBufMessageConsumer {

  void process(long connectionId, ProtoBufMessage msg, ProtoBufResponseWriter responseWriter)
          throws Exception;

  void connectionClosed(long connectionId);
}
