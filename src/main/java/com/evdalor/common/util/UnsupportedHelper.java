package com.evdalor.common.util;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

/* Central place for creating the exceptions thrown by unsupported methods.
 */
public class UnsupportedHelper
{
   protected static final Logger logger = LoggerFactory
            .getLogger(UnsupportedHelper.class);

   /**
    * Logs the unsupported exception to the logger, and returns the exception.
    */
   static public UnsupportedOperationException create()
   {
      // The trace is captured here, so the logged stack starts inside this method, one frame above
      // the caller.
      UnsupportedOperationException e = new UnsupportedOperationException();
      logger.error("Throwing Exception", e);
      return e;
   }

   /**
    * Returning rather than throwing lets callers write throw create(msg). The error is logged even
    * if the exception is never thrown.
    */
   static public UnsupportedOperationException create(String message)
   {
      UnsupportedOperationException e = new UnsupportedOperationException(
               message);
      logger.error("Throwing Exception", e);
      return e;
   }
}
