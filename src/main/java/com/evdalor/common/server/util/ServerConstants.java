/*
 * Integer codes, both set to 1: one action and one message type.
 */
package com.evdalor.common.server.util;

public interface ServerConstants {
   public static final int SENDSESSIONACTION = 1;
   public static final int SESSIONMESSAGETYPE = 1;
}
