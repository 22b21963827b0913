/*
 * Contract for starting and stopping a server pair, holding both servers and keyed shared values.
 */
package com.evdalor.common.server.service;

public interface ServerContext {

  public void start(Object server, Object adminServer);

  public void stop();

  public Object getServer();

  public Object getAdminServer();

  public void setObject(String key, Object object);

  public Object getObject(String key);

}
