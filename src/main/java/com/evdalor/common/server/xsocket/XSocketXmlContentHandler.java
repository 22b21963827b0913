package com.evdalor.common.server.xsocket;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.server.service.ServiceFactory;
import com.evdalor.common.server.service.XMLService;

import java.io.IOException;

import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IHandler;
import org.xsocket.connection.INonBlockingConnection;

// reads an XML payload of a given length and passes it to an XMLService
  public class XSocketXmlContentHandler implements IDataHandler
    {
      private static final Logger logger = LoggerFactory.getLogger(XSocketXmlContentHandler.class);

      // hold the number of bytes left to read
      private int remaining = -1;

      // the original protocol handler so it can be set back
      private IHandler protocolHandler = null;

      // hold the xmlPayload
      private StringBuffer payloadBuffer = new StringBuffer();

      private ServiceFactory serviceFactory = null;


      /**
       * Installed on the connection while an XML body of dataLength bytes arrives. protocolHandler
       * is restored once all of them are read.
       */
      public XSocketXmlContentHandler(IHandler protocolHandler, int dataLength, ServiceFactory serviceFactory)
        {
          this.protocolHandler = protocolHandler;
          this.remaining = dataLength;
          this.serviceFactory = serviceFactory;

          logger.debug("XMLContentHandler: remaining: " + this.remaining);
        }

      // NOTE: all errors inside 'onData' are caught and logged; false is returned on error
      @Override
      public boolean onData(INonBlockingConnection nbc) throws IOException
        {

          try
            {
              // read in data
              int available = nbc.available();
              // Reads no more than is available. E.g. with remaining 500 and available 200, it
              // reads 200 and leaves 300 for the next onData call.
              int lengthToRead = this.remaining;
              if (available < this.remaining)
                {
                  lengthToRead = available;
                }

              String segment = nbc.readStringByLength(lengthToRead);
              this.payloadBuffer.append(segment);

              // decrement the remaining counter
              this.remaining -= lengthToRead;

              // if the payload has been fully read, set the protocolHandler back to the original handler
              // and create a service class
              if (this.remaining == 0)
                {
                  // set the content handler back to the protocol handler
                  nbc.setHandler(this.protocolHandler);

                  // The connection's handler is swapped back before processing, so the next bytes
                  // go to the protocol handler again.
                  XMLService xmlService = serviceFactory.createXMLService(payloadBuffer.toString());

                  logger.debug("xmlPayload: " + payloadBuffer.toString());

                  XSocketUserSession userSession = (XSocketUserSession) nbc.getAttachment();
                  // The first message on a connection creates a session and attaches it, so later
                  // messages reuse it.
                  if (userSession == null)
                    {
                      userSession = new XSocketUserSession();
                      userSession.setConnection(nbc);
                    }

                  // increment the transaction counter for this user session
                  try
                    {
                      // The count is raised during processing so a non-forced close() will not
                      // close the session mid-request. The finally block lowers it even if process
                      // throws.
                      userSession.incrementTransactionCount();
                      xmlService.process(userSession);
                    } finally
                    {
                      // always make sure to decrement the transaction count
                      userSession.decrementTransactionCount();
                    }
                }

              return true;
            } catch (Throwable th)
            {
              logger.error("onData error", th);
              // Errors are returned as false instead of being thrown to xSocket.
              return false;
            }
        }
    }
