package com.evdalor.common.messaging.server;

/**
 * A fail ACK exception is raised on a server when an exception occurs
 * while processing a message. These are caught by the server and a fail ACK
 * is returned to the client as a result. A normal exception is still raised
 * on the client side. A FailAckException must be used to indicate an issue
 * that can occur during normal processing (such as replication failure due
 * to database transaction or replication issues) whereas a normal exception
 * should be used to indicate a programming error or misconfiguration of the
 * system.
 */
public class FailAckException extends RuntimeException {
    
    /**
     * Codes 1 to 8 are the known diagnostic codes and 0 means no code. getErrorCodeAsString maps
     * any other value to "UNKNOWN ERROR".
     */
    public static final byte FAIL_ACK_PRE_COMMIT_BUT_NO_STMT = 1;
    public static final byte FAIL_ACK_PRE_COMMIT_BUT_MISSING_STMT = 2;
    public static final byte FAIL_ACK_PRE_COMMIT_FAILED = 3;
    public static final byte FAIL_ACK_AGENT_NOT_ACCEPTING_TX = 4;
    public static final byte FAIL_ACK_AGENT_RECEIVED_MESSAGE_OUT_OF_ORDER = 5;
    public static final byte FAIL_ACK_INCORRECT_HOP_COUNT = 6;
    public static final byte FAIL_ACK_MESSAGE_VALIDATION_FAILED = 7;
    public static final byte FAIL_ACK_FAILED_TO_REPLICATE_TO_SECONDARY = 8;

    /**
     * errorCode stays zero unless a code constructor sets it. The message-only constructors leave
     * errorCode at 0 and includeDetail false.
     */
    private byte errorCode;
    private boolean includeDetail;

    /**
     * Creates a new failure ack using the specified message. A diagnostic code
     * will not be sent to the remote agent (meaning that on the client side, the
     * fail ACK exception will be raised without a message or error code).
     * @param message the diagnostic message to include behind this failure
     */
    public FailAckException(String message) {
        // Code 0 makes buildMessage return the message unchanged, with no prefix.
        super(buildMessage((byte)0, message));
    }

    /**
     * Creates a new failure ack using the specified message. A diagnostic code
     * will not be sent to the remote agent (meaning that on the client side, the
     * fail ACK exception will be raised without a message or error code).
     * @param message the diagnostic message to include behind this failure
     * @param e error that caused this error to occur
     */
    public FailAckException(String message, Throwable e) {
        super(buildMessage((byte)0, message), e);
    }

    /**
     * Creates a new failure ack using the specified diagnostic error
     * code byte (such as one of the FAIL_ACK_* constants). If a remote
     * agent receives a fail ack they can convert the encoded byte into
     * a raised instance of a FailAckException object which the message consumer
     * can convert into a meaningful error message for the user.
     *
     * @param errorCode a diagnostic code for this error
     * @param includeDetail true if additional detail is to be included in the returned message
     * @param message the diagnostic message to include behind this failure
     */
    public FailAckException(byte errorCode, boolean includeDetail, String message) {
        // The message gets the code name as a prefix; for example, code 3 with "timeout" gives
        // "FAIL_ACK_PRE_COMMIT_FAILED: timeout".
        super(buildMessage(errorCode, message));
        this.errorCode = errorCode;
        this.includeDetail = includeDetail;
    }

    /**
     * Creates a new failure ack using the specified diagnostic error
     * code byte (such as one of the FAIL_ACK_* constants). If a remote
     * agent receives a fail ack they can convert the encoded byte into
     * a raised instance of a FailAckException object which the message consumer
     * can convert into a meaningful error message for the user.
     *
     * @param errorCode a diagnostic code for this error
     * @param includeDetail true if additional detail is to be included in the returned message
     * @param message the diagnostic message to include behind this failure
     * @param cause error that caused this error to occur
     */
    public FailAckException(byte errorCode, boolean includeDetail, String message, Throwable cause) {
        super(buildMessage(errorCode, message), cause);
        this.errorCode = errorCode;
        this.includeDetail = includeDetail;
    }

    /**
     * Returns the error code behind this error. If this is zero then the error
     * code is unavailiable.
     * @return the error code behind this error
     */
    public byte getErrorCode() {
        // Zero means no code is available, and then the exception message carries no code prefix.
        return errorCode;
    }

    /**
     * Returns true if additional detail regarding the error is to be included in the error
     * fail_ack message to the client.
     * @return true if additional detail is to be included on the client
     */
    public boolean isIncludeDetail() {
        return includeDetail;
    }

    // adds the error code string to the beginning of the provided message
    private static String buildMessage(byte errorCode, String errorMessage) {
        StringBuilder b = new StringBuilder();
        // With no code, the message is returned exactly as given, even if it is null. With a code
        // and a null message, only the code name is returned.
        if (errorCode==0) {
            return errorMessage;
        }
        b.append(getErrorCodeAsString(errorCode));
        if (errorMessage!=null) {
            b.append(": ").append(errorMessage);
        }
        return b.toString();
    }

    /**
     * Returns a textual representation of this error code.
     * @param errorCode
     * @return a textual representation of an error code
     */
    public final static String getErrorCodeAsString(byte errorCode) {
        // Unlisted codes, including 0 and negative values, give "UNKNOWN ERROR". Each new
        // FAIL_ACK_* constant needs its own case here to get a name.
        switch (errorCode) {
            case FAIL_ACK_PRE_COMMIT_BUT_NO_STMT : return "FAIL_ACK_PRE_COMMIT_BUT_NO_STMT";
            case FAIL_ACK_PRE_COMMIT_BUT_MISSING_STMT : return "FAIL_ACK_PRE_COMMIT_BUT_MISSING_STMT";
            case FAIL_ACK_PRE_COMMIT_FAILED : return "FAIL_ACK_PRE_COMMIT_FAILED";
            case FAIL_ACK_AGENT_NOT_ACCEPTING_TX: return "FAIL_ACK_AGENT_NOT_ACCEPTING_TX";
            case FAIL_ACK_AGENT_RECEIVED_MESSAGE_OUT_OF_ORDER: return "FAIL_ACK_AGENT_RECEIVED_MESSAGE_OUT_OF_ORDER";
            case FAIL_ACK_INCORRECT_HOP_COUNT : return "FAIL_ACK_INCORRECT_HOP_COUNT";
            case FAIL_ACK_MESSAGE_VALIDATION_FAILED : return "FAIL_ACK_MESSAGE_VALIDATION_FAILED";
            case FAIL_ACK_FAILED_TO_REPLICATE_TO_SECONDARY : return "FAIL_ACK_FAILED_TO_REPLICATE_TO_SECONDARY";
            default : return "UNKNOWN ERROR";
        }
    }
}
