/*
 * Base type for messages. The decoder passes each field to a setField overload, whose default
 * bodies only log the unhandled field when debug logging is on. Any message that is sent must
 * override write. isFinal is copied into byte 2 of the response frame header.
 */
package com.evdalor.protobuf;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.ByteUtil;

/**
 * Base message class.
 */
public abstract class ProtoBufMessage {
  
  private static final Logger logger = LoggerFactory.getLogger(ProtoBufMessage.class);
  /**
   * Read once at class load, so a later change of log level does not turn these messages on or
   * off.
   */
  private static final boolean DEBUG = logger.isDebugEnabled();

  private boolean isFinal;

  public abstract short getMessageTypeID();

  /**
   * Final, so a subclass that still declares setField(int, int) fails to compile.
   */
  @Deprecated
  public final void setField(int fieldNo, int value) throws Exception {
    throw new RuntimeException("This method was changed to accept a long rather than an int");
  }

  public void setField(int fieldNo, long value) throws Exception {
    if (DEBUG) {
      logger.debug("Unhandled field: " + getClass().getName() + ".setField(int,int) - fieldNo=" + fieldNo + "; value=" + value);
    }
  }

  public void setField(int fieldNo, byte[] value, int offset, int length) throws Exception {
    if (DEBUG) {
      logger.debug("Unhandled field: " + getClass().getName() + ".setField(int,byte[]) - fieldNo=" + fieldNo + "; value=" + ByteUtil.toHexString(value) + " (" + new String(value) + ")");
    }
  }

  public void write(ProtoBufOutputStream os) throws Exception {
    throw new UnsupportedOperationException(getClass().getName() + ".write(ProtoBufOutputStream)");
  }

  @Deprecated
  public final void setField(int fieldNo, byte[] value) throws Exception {
    throw new UnsupportedOperationException("This method is deprecated - call this method instead: setField(int fieldNo, byte value[], int offset, int length)");
  }

  public final boolean isFinal() {
    return this.isFinal;
  }

  public final void setFinal(boolean isFinal) {
    this.isFinal = isFinal;
  }

}
