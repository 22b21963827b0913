/*
 * Checked exception for worker errors, holding a log level byte that defaults to LOG_STACK_TRACE;
 * the LOG_ constants name the possible levels.
 */
package com.evdalor.common.messaging.server;

public class NioWorkerException extends Exception {

   public static final byte LOG_IGNORE = 1;

   public static final byte LOG_NO_STACK_TRACE = 2;

   public static final byte LOG_STACK_TRACE = 3;

   private byte logLevel = LOG_STACK_TRACE;

   public NioWorkerException(String message) {
      super(message);
   }

   public NioWorkerException(String message, Throwable cause) {
      super(message, cause);
   }
}
