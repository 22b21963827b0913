package com.evdalor.common.server.xsocket;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.server.service.ServerProtocolBufMessageWrapperProtos;
import com.evdalor.common.server.service.UserSession;
import com.evdalor.common.server.service.UserSessionRegistry;
import com.evdalor.common.server.util.ConnectionUtil;
import com.google.protobuf.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.xsocket.connection.INonBlockingConnection;

/**
 * State for one xSocket connection: the connection it is attached to, authentication, per-session
 * values, and a count of running transactions that holds off a non-forced close().
 */
public class XSocketUserSession implements UserSession
  {
    private static Logger logger = LoggerFactory.getLogger(XSocketUserSession.class);

    private INonBlockingConnection nbc = null;

    private boolean authenticated = false;

    private String username = null;

    /**
     * Guarded by synchronizing on the map itself in getObject and setObject.
     */
    private Map<String, Object> valueMap = new HashMap<>();

    /**
     * Atomic, so concurrent increments and decrements are not lost.
     */
    private final AtomicInteger transactionCounter = new AtomicInteger();

    public XSocketUserSession()
      {
      }

    /*
         * Write the argument message to the client
         * (non-Javadoc)
         * @see com.evdalor.common.server.service.UserSession#writeXmlMessage(java.lang.String)
         */
    @Override
    public void writeXmlMessage(String xmlResultMessage) throws Exception
      {
        ConnectionUtil.writeXMLMessage(nbc, xmlResultMessage);
      }

    /**
     * The wrapper carries action and message type, so the receiver knows how to parse the payload
     * bytes.
     */
    @Override
    public void writePBMessage(int action, int messageType, Message message) throws Exception
      {
        ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper wrapper = ServerProtocolBufMessageWrapperProtos.ServerProtocolBufMessageWrapper.newBuilder()
                .setAction(action)
                .setMessageType(messageType)
                .setPayload(message.toByteString()).build();

        ConnectionUtil.writePBMessage(nbc, wrapper);
      }

    @Override
    public void setUsername(String username)
      {
        this.username = username;
      }

    public Object getObject(String key)
      {
        synchronized (this.valueMap)
          {
            return this.valueMap.get(key);
          }
      }

    public void setObject(String key, Object object)
      {
        synchronized (this.valueMap)
          {
            this.valueMap.put(key, object);
          }
      }

    /**
     * Set the authenticated flag to true.
     * Note that the connection and the username attribute must be set on the session before setting to authenticated.
     *
     * @throws Exception
     */
    @Override
    public void authenticate() throws Exception
      {
        if (nbc == null)
          {
            logger.error("authenticate: The connection has not been set for this user, and is required before setting authenticate.");
            throw new Exception("The connection has not been set for this user, and is required before setting authenticate.");
          }

        if (username == null)
          {
            logger.error("authenticate: The username has not been set for this user, and is required before setting authenticate.");
            throw new Exception("The username has not been set for this user, and is required before setting authenticate.");
          }

        // add the user to the registry of authenticated users
        UserSessionRegistry.getDefault().addUser(username, this);

        // The session is registered before the flag is set. A session found in the registry can
        // briefly report unauthenticated.
        this.authenticated = true;
      }

    /*
     * Returns true if the user has been authenticated
     * (non-Javadoc)
     * @see com.evdalor.common.server.service.UserSession#isAuthenticated()
     */
    @Override
    public boolean isAuthenticated()
      {
        return authenticated;
      }


    /**
     * Closes the session and socket only if the transactionCount is < 1.
     */
    @Override
    public boolean close()
      {
        return close(false);
      }

    @Override
    public boolean close(boolean force)
      {
        // check the transactionCounter to see if there are outstanding transactions for this session.
        // unless forced, do not close while transactions are still running.
        if (!force)
          {
            // Returns false with nothing changed: the connection stays attached and open, and the
            // user stays registered.
            if (transactionCounter.get() > 0)
              {
                return false;
              }
          }

        // detach the session from the connection
        nbc.setAttachment(null);

        try
          {
            // Detached first, so code reading the connection's attachment no longer finds this
            // session. A failed close is logged, and the user is still removed below.
            nbc.close();
          }
        catch (IOException ioe)
          {
            logger.error("Error closing connection", ioe);
          }

        // remove the user from the registry
        UserSessionRegistry.getDefault().removeUser(username);
        this.authenticated = false;
        logger.debug("Closing session: " + this);
        return true;
      }


    /*
    * (non-Javadoc)
    * @see com.evdalor.common.server.service.UserSession#incrementTransactionCount()
    */

    @Override
    public int incrementTransactionCount()
      {
        return this.transactionCounter.incrementAndGet();
      }

    /*
     * (non-Javadoc)
     * @see com.evdalor.common.server.service.UserSession#decrementTransactionCount()
     */
    @Override
    public int decrementTransactionCount()
      {
        // Never goes below 0: a decrement at 0 leaves it at 0 and returns 0.
        if (this.transactionCounter.get() > 0)
          {
            return this.transactionCounter.decrementAndGet();
          } else
            {
            this.transactionCounter.set(0);
          }
        return this.transactionCounter.get();
      }

    /*
     * (non-Javadoc)
     * @see com.evdalor.common.server.service.UserSession#getTransactionCount()
     */
    @Override
    public int getTransactionCount()
      {
        return this.transactionCounter.get();
      }

    /**
     * Also attaches this session to the connection so handlers can find it. Call this before
     * authenticate(), which requires a connection.
     */
    public void setConnection(INonBlockingConnection nbc)
      {
        this.nbc = nbc;
        // attach this session to the connection
        nbc.setAttachment(this);
      }

    public INonBlockingConnection getConnection()
      {
        return nbc;
      }

	@Override
    public String toString()
      {
        return "XSocketUserSession: username: " + username + " isAuthenticated: " + isAuthenticated();
      }
  }
