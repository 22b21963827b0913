/*
 * Checked exception carrying the failing method's name and an error code, type and tag, which
 * AbstractProtocolBufService.process copies into the error reply it writes to the session.
 */
package com.evdalor.common.server.service;

public class ProtocolBufServiceException extends Exception {

  private String methodName = null;
  private String errorMessage = null; 
  private String errorCode = null; 
  private String errorType = null;
  private String errorTag = null;
  
  public ProtocolBufServiceException(String methodName, String errorMessage, String errorCode, String errorType, String errorTag) {
    // The message also goes to the superclass, so getMessage returns the same text.
    super(errorMessage);
    this.methodName = methodName;
    this.errorMessage = errorMessage;
    this.errorCode = errorCode;
    this.errorType = errorType;
    this.errorTag = errorTag;
  }

  public String getMethodName() {
    return methodName;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorType() {
    return errorType;
  }

  public String getErrorTag() {
    return errorTag;
  }
}
