/*
 * Shared integer action codes; ERROR has the value 0.
 */
package com.evdalor.common.server.service;

public interface ServerAction {
  
  public static final int ERROR = 0;

}
