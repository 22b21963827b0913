/*
 * Writes framed messages to xSocket connections, in blocking and non-blocking overloads that are
 * otherwise identical. Every frame is a reserved zero byte, then a type byte (1 for XML text, 2
 * for protocol buffer bytes), then an int byte count, then the body. The wrapped variants first
 * pack a message into a ServerProtocolBufMessageWrapper along with an action and a message type.
 * They then send that wrapper as an ordinary type-2 frame.
 */
package com.evdalor.common.server.util;

import com.evdalor.common.server.service.ServerProtocolBufMessageWrapperProtos;
import com.google.protobuf.Message;

import java.io.IOException;

import org.xsocket.connection.IBlockingConnection;
import org.xsocket.connection.INonBlockingConnection;

public class ConnectionUtil {
   
   /**
    * Type bytes are sent second in each frame; readPBResultMessage in MessageUtil reads this byte
    * and discards it.
    */
   private static final byte XMLTYPE = 1;
   private static final byte PROTOCOLBUFTYPE = 2;

   public static boolean writeXMLMessage(INonBlockingConnection nbc, String xmlMessage) throws IOException {
      byte reserved = 0;
      byte type = XMLTYPE;
      nbc.write(reserved);
      nbc.write(type);
      // The length sent is the byte count in the connection's encoding, not the string's character
      // count, so a reader can take exactly that many bytes.
      byte[] xmlBytes = xmlMessage.getBytes(nbc.getEncoding());
      nbc.write(xmlBytes.length);
      nbc.write(xmlBytes);
      // Returns true whenever it gets here; a write failure surfaces only as an IOException.
      return true;
   }

   public static boolean writeXMLMessage(IBlockingConnection bc, String xmlMessage) throws IOException {
      byte reserved = 0;
      byte type = XMLTYPE;
      bc.write(reserved);
      bc.write(type);
      byte[] xmlBytes = xmlMessage.getBytes(bc.getEncoding());
      bc.write(xmlBytes.length);
      bc.write(xmlBytes);
      return true;
   }

   public static boolean writePBMessage(INonBlockingConnection nbc, Message message) throws IOException {
      byte reserved = 0;
      byte type = PROTOCOLBUFTYPE;
      nbc.write(reserved);
      nbc.write(type);
      // getSerializedSize equals the length of toByteArray, so the prefix matches the body written
      // next.
      nbc.write(message.getSerializedSize());
      nbc.write(message.toByteArray());
      return true;
   }
   
   public static boolean writePBMessage(IBlockingConnection bc, Message message) throws IOException {
      byte reserved = 0;
      byte type = PROTOCOLBUFTYPE;
      bc.write(reserved);
      bc.write(type);
      bc.write(message.getSerializedSize());
      bc.write(message.toByteArray());
      return true;
   }

   public static boolean writeWrappedPBMessage(IBlockingConnection bc, int action, int messageType, Message message) throws IOException {
      ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper wrapper = ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper.newBuilder()
      .setAction(action)
      .setMessageType(messageType)
      .setPayload(message.toByteString())
      .build();
      return writePBMessage(bc, wrapper);
   }

   public static boolean writeWrappedPBMessage(INonBlockingConnection nbc, int action, int messageType, Message message) throws IOException {
      ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper wrapper = ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper.newBuilder()
      .setAction(action)
      .setMessageType(messageType)
      .setPayload(message.toByteString())
      .build();
      return writePBMessage(nbc, wrapper);
   }
   
}
