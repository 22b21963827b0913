/*
 * Builds result messages in XML and protocol buffer form, and sends and receives wrapped protocol
 * buffer frames over blocking xSocket connections. The create methods log any exception and return
 * null instead of throwing. The send methods build the ServerProtocolBufMessageWrapper frame once
 * and write it in up to RETRYLIMIT attempts. They hand back the connection actually used, or null
 * on failure. A client then reads the reply from that returned connection with
 * readPBResultMessage, which unwraps the payload and parses it into the requested class or an
 * ErrorResult.
 */
package com.evdalor.common.server.util;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.server.service.ResultMessageProtos;
import com.evdalor.common.server.service.ServerMessageType;
import com.evdalor.common.server.service.ServerProtocolBufMessageWrapperProtos;
import com.evdalor.common.server.xsocket.XSocketConnectionManager;
import com.evdalor.common.xml.XMLJDOMDocument;
import com.evdalor.common.xml.XMLDocumentFactory;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

import java.io.IOException;
import java.lang.reflect.Method;

import org.jdom.Document;
import org.jdom.Element;
import org.xsocket.connection.BlockingConnection;
import org.xsocket.connection.IBlockingConnection;

public class MessageUtil {

   private static final Logger logger = LoggerFactory.getLogger(MessageUtil.class);
   /**
    * Number of write attempts in each sendPBMessage; with 2, one failed write leads to exactly one
    * retry.
    */
   private static final int RETRYLIMIT = 2;

   public static String createSuccessDocument(String type) {
      XMLJDOMDocument printDoc = null;
      String successDocumentString = null;
      try {
         // Produces a document whose root is a success element carrying the given type attribute;
         // returns null if building or printing it throws.
         Document successDoc = new Document(new Element("success"));
         Element successElement = successDoc.getRootElement();
         successElement.setAttribute("type", type);
         printDoc = XMLDocumentFactory.loadJDOM(successDoc);
         successDocumentString = printDoc.getDocumentAsString();
      } catch (Exception e) {
         logger.error("createSuccessDocument", e);
      }
      return successDocumentString;
   }

   public static String createErrorDocument(String errorCode, String errorType, String errorTag) {
      XMLJDOMDocument printDoc = null;
      String errorDocumentString = null;
      try {
         // The root error element holds the code and type attributes and a single empty child
         // element named by errorTag.
         Document errorDoc = new Document(new Element("error"));
         Element errorElement = errorDoc.getRootElement();
         errorElement.setAttribute("code", errorCode);
         errorElement.setAttribute("type", errorType);
         errorElement.addContent(new Element(errorTag));
         printDoc = XMLDocumentFactory.loadJDOM(errorDoc);
         errorDocumentString = printDoc.getDocumentAsString();
      } catch (Exception e) {
         logger.error("createErrorDocument", e);
      }
      return errorDocumentString;
   }

   public static String createMessageReceipt(String type, String uuid) {
      XMLJDOMDocument printDoc = null;
      String receiptDocumentString = null;
      try {
         Document receiptDoc = new Document(new Element("receipt"));
         Element receiptElement = receiptDoc.getRootElement();
         receiptElement.setAttribute("type", type);
         // The uuid attribute is left out entirely when uuid is null, so the receipt then carries
         // only its type.
         if (uuid != null) {
            receiptElement.setAttribute("uuid", uuid);
         }
         printDoc = XMLDocumentFactory.loadJDOM(receiptDoc);
         receiptDocumentString = printDoc.getDocumentAsString();
      } catch (Exception e) {
         logger.error("createMessageReceipt", e);
      }
      return receiptDocumentString;
   }

   public static ResultMessageProtos.SuccessResult createSuccessPB(String type) {
      ResultMessageProtos.SuccessResult successResult = null;
      try {
         // Generated protocol buffer setters reject null with a NullPointerException, so a null
         // type is logged here and the method returns null.
         successResult = ResultMessageProtos.SuccessResult.newBuilder()
         .setType(type)
         .build();
      } catch (Exception e) {
         logger.error("createSuccessPB", e);
      }
      return successResult;
   }

   public static ResultMessageProtos.ErrorResult createErrorPB(String errorCode, String errorType, String errorTag) {
      ResultMessageProtos.ErrorResult errorResult = null;
      try {
         // A null in any of the three fields makes building fail the same way, giving a null
         // result.
         errorResult = ResultMessageProtos.ErrorResult.newBuilder().setCode(errorCode)
         .setType(errorType)
         .setErrorTag(errorTag)
         .build();
      } catch (Exception e) {
         logger.error("createErrorPB", e);
      }
      return errorResult;
   }

   /**
    * This function is used by a client to send a wrapped PB request
    * @param bc BlockingConnection already in use by a client
    * @param action PB action
    * @param messageType PB message type
    * @param message PB payload
    * @return original connection bc (or new connection if necessary for retry) used for sending request
    */
   public static IBlockingConnection sendPBMessage(IBlockingConnection bc, int action, int messageType, Message message) throws Exception {
      byte reserved = 0;
      // Frame type 2 marks a protocol buffer body, matching the value ConnectionUtil writes.
      byte payloadType = 2;

      ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper wrapper = ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper.newBuilder()
      .setAction(action)
      .setMessageType(messageType)
      .setPayload(message.toByteString())
      .build();
      // Serialized once before the loop, so every retry resends identical bytes.
      byte[] payload = wrapper.toByteArray();
      int dataLength = payload.length;

      for (int i=0; i<RETRYLIMIT; i++) {
         try {
            bc.write(reserved);
            bc.write(payloadType);
            bc.write(dataLength);
            bc.write(payload);
            // Flushing inside the try means a failure while sending buffered data also counts as a
            // failed attempt.
            bc.flush();
            break;
         } catch (IOException ioe) {
            logger.warn("sendPBMessage: IOException: " + ioe.getMessage() + ". Attempt to reconnect.");
            // reconnect
            try {
               IBlockingConnection brokenConnection = bc;
               // The replacement is opened to the same remote address and port, read from the old
               // connection before it is closed. From here on the caller must use the returned
               // reference, since bc no longer names the original connection.
               bc = new BlockingConnection(bc.getRemoteAddress(), bc.getRemotePort());
               brokenConnection.close();
            } catch (Exception e) {
               logger.error("sendPBMessage: error: failed to reconnect.");
               return null;
            }
            // did we hit our retry limit?
            if ((i+1) == RETRYLIMIT) {
               bc.close();
               return null;
            }
         } catch (Exception e) {
            // Non-I/O failures are not retried; they return null without closing bc.
            logger.error("sendPBMessage error", e);
            return null;
         }
      }

      return bc;
   }

   public static IBlockingConnection sendPBMessage(XSocketConnectionManager connectionManager, int action, int messageType, Message message) throws Exception {
      IBlockingConnection bc = null;
      byte reserved = 0;
      byte payloadType = 2;

      ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper wrapper = ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper.newBuilder()
      .setAction(action)
      .setMessageType(messageType)
      .setPayload(message.toByteString())
      .build();
      byte[] payload = wrapper.toByteArray();
      int dataLength = payload.length;

      for (int i=0; i<RETRYLIMIT; i++) {
         // A connection is requested from the manager on every attempt, so a retry never reuses
         // the one that failed.
         bc = connectionManager.getBlockingConnection();
         if (bc == null) {
            logger.error("sendPBMessage: error: failed to get connection.");
            return null;
         }
         try {
            bc.write(reserved);
            bc.write(payloadType);
            bc.write(dataLength);
            bc.write(payload);
            bc.flush();
            break;
         } catch (IOException ioe) {
            logger.warn("sendPBMessage: IOException: " + ioe.getMessage() + ". Attempt to reconnect.");
            // destroy invalid connection
            connectionManager.destroyConnection(bc);
            // did we hit our retry limit?
            if ((i+1) == RETRYLIMIT) {
               return null;
            }
         } catch (Exception e) {
            logger.error("sendPBMessage error", e);
            return null;
         }
      }

      // The connection returned is the one that carried the request, and the caller reads the
      // reply from it.
      return bc;
   }

   /**
    * This function is used by a client to read a PB message
    * @param bc the BlockingConnection to use for reading the response
    * @param messageClass the type of the expected resultMessage
    * @return a protobuf message
    */
   public static Message readPBResultMessage(IBlockingConnection bc, Class messageClass) throws Exception {
      Message resultMessage = null;

      // Looking up the static parseFrom(ByteString) first means a class without it fails with
      // NoSuchMethodException before any bytes are consumed.
      Method parseFromMethod = messageClass.getDeclaredMethod("parseFrom", ByteString.class);

      // The reserved and type bytes are consumed but not checked; only the int length decides how
      // many bytes form the wrapper.
      bc.readByte(); // reserved
      bc.readByte(); // payloadType
      int dataLength = bc.readInt();
      byte[] result = bc.readBytesByLength(dataLength);
      ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper wrapperMessage = ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper.parseFrom(result);
      logger.debug("readPBResultMessage: wrapperMessage: \n" + wrapperMessage);

      int messageType = wrapperMessage.getMessageType();
      ByteString resultPayload = wrapperMessage.getPayload();

      // handle ErrorResult (message type 2), handle expected resultMessageType
      if (messageType == ServerMessageType.ERRORRESULT) {
         // An ErrorResult is returned whatever messageClass was asked for, so callers must test
         // the result's type before casting it.
         return ResultMessageProtos.ErrorResult.parseFrom(resultPayload);
      } else {
         resultMessage = (Message)parseFromMethod.invoke(null, resultPayload);
         // Guards against parseFrom returning some other type, turning a mismatch into an
         // exception that names both classes.
         if (!messageClass.isInstance(resultMessage)) {
            throw new Exception("Unexpected resultMessage type. Expected: " + messageClass.getName() + " but found: " + resultMessage.getClass().getName());
         }
      }
      
      return resultMessage;
   }
}
