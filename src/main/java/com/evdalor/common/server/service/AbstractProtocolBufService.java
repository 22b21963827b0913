/*
 * Base for protobuf request handlers that runs a subclass's doProcess inside a Spring transaction
 * and turns failures into error replies. A caller sets action, message type and payload, then
 * calls process with a session. setTxManager must come first: it also builds the transaction
 * definition and calls setLogger, and process throws without a manager. Replies, including error
 * replies, go into the session rather than being returned.
 */
package com.evdalor.common.server.service;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.server.util.MessageUtil;
import com.google.protobuf.ByteString;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public abstract class AbstractProtocolBufService implements ProtocolBufService {

  protected Logger                    logger         = null;
  protected PlatformTransactionManager txManager     = null;
  DefaultTransactionDefinition         txDef          = null;
  protected UserSession               userSession    = null;
  protected int                       action         = -1;
  protected int                       messageType    = -1;
  protected ByteString                messagePayload = null;
  protected TransactionStatus         txStatus       = null;
  protected boolean                   enableTxSupport = true;

  public void setEnableTxSupport(boolean enableTxSupport) {
    this.enableTxSupport = enableTxSupport;
  }
  
  public void setTxManager(PlatformTransactionManager txManager) {
    this.txManager = txManager;
    // PROPAGATION_REQUIRED means a transaction already active on the thread is joined rather than
    // a new one started.
    this.txDef = new DefaultTransactionDefinition();
    txDef.setName("ProtocolBuf Transaction");
    txDef.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
    setLogger();
  }

  public void txStart() {
    txStatus = txManager.getTransaction(txDef);
  }
  
  public void txCommit() {
    // Does nothing when no transaction was started or it has already completed.
    if (txStatus != null && !txStatus.isCompleted()) {
      txManager.commit(txStatus);
    }
  }
  
  public void txRollback() {
    // The same guard turns a rollback into a no-op when doProcess has already ended the
    // transaction.
    if (txStatus != null && !txStatus.isCompleted()) {
      txManager.rollback(txStatus);
    }    
  }
  
  public void setAction(int action) {
    this.action = action;
  }  
  
  public void setMessageType(int messageType) {
    this.messageType = messageType;
  }  

  public void setMessagePayload(ByteString messagePayload) {
    this.messagePayload = messagePayload;
  }
  
  public void process(UserSession userSession) throws Exception {
    
    this.userSession = userSession;
    
    if (txManager != null) {
      // With support disabled, no transaction is opened here; one opened by doProcess through
      // txStart is rolled back on failure but not committed below.
      if (enableTxSupport) {
        txStatus = txManager.getTransaction(txDef);
      }
      try {
        doProcess();
      } catch(ProtocolBufServiceException pbse) {
        txRollback();
        logger.error(pbse.getMethodName(), pbse);
        userSession.writePBMessage(this.action, ServerMessageType.ERRORRESULT, MessageUtil.createErrorPB(pbse.getErrorCode(), pbse.getErrorType(), pbse.getErrorTag()));
        return;
      } catch(Throwable th) {
        txRollback();
        logger.error("server process fault", th);
        userSession.writePBMessage(this.action, ServerMessageType.ERRORRESULT, MessageUtil.createErrorPB(ServerErrorCodes.SERVICEPROCESSFAULT, "fault", "service-process-fault"));
        return;
      }  
      if (enableTxSupport) {
        txCommit();
      }
    } else {
      throw new Exception("The txManager has not been set. Verify the Spring config file for the service. action: " + this.action);
    }
  }  
  
  protected void validateMessageType(int assertMessageType) throws ProtocolBufServiceException {
    // For example, with messageType set to 3, validateMessageType(5) throws with
    // INVALIDMESSAGETYPE, which process turns into an error reply.
    if (assertMessageType != messageType) {
      String errorMessage = "The messageType is invalid. assertMessageType: " + assertMessageType + " messageType: " + messageType;
      throw new ProtocolBufServiceException("validateMessage", errorMessage, ServerErrorCodes.INVALIDMESSAGETYPE, "invalid", "invalid-message-type");
    }    
  }
  
  protected abstract void setLogger();

  public abstract void doProcess() throws ProtocolBufServiceException, Exception;
  
}
