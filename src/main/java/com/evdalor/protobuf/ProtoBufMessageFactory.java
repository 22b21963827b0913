/*
 * Process-wide registry mapping message type IDs to message classes, so the protocol handler can
 * build an empty message for an incoming frame's type. Registration and lookup both lock the map.
 * Each created message is a new instance from the class's accessible no-arg constructor.
 */
package com.evdalor.protobuf;

import java.util.HashMap;
import java.util.Map;

public final class ProtoBufMessageFactory {

    public static final ProtoBufMessageFactory INSTANCE = new ProtoBufMessageFactory();

    private final Map<Short, Class> messageTypeMap = new HashMap<Short, Class>();

    private ProtoBufMessageFactory() {
    }

  public void register(Class c) {
    try {
      // This instance is created only to ask the class for its type ID.
      ProtoBufMessage m = (ProtoBufMessage) c.newInstance();

      // check if the class is already registered to avoid any type clashes
      synchronized (messageTypeMap) {
        Class registeredClass = messageTypeMap.get(m.getMessageTypeID());
        if (registeredClass != null) {
          // Compares names, so registering the same class again does nothing, while a different
          // class with the same ID throws.
          if (!c.getName().equals(registeredClass.getName())) {
            throw new RuntimeException("Cannot register class " + c.getName()
                    + " with message type " + m.getMessageTypeID()
                    + " because class " + registeredClass.getName()
                    + " is already registered with that message type");
          }
        } else {
          messageTypeMap.put(m.getMessageTypeID(), c);
        }
      }
    } catch (InstantiationException e) {
      throw new RuntimeException("Failed to register class " + c.getName(), e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Failed to register class " + c.getName(), e);
    }
  }

  /**
   * An unregistered ID throws a RuntimeException, which ProtoBufProtocolHandler wraps in an
   * IOException.
   */
  public ProtoBufMessage createMessage(short messageTypeID) {
    try {
      Class c;
      synchronized (messageTypeMap) {
        c = messageTypeMap.get(messageTypeID);
      }
      if (c == null) {
        throw new RuntimeException("Failed to locate class for message type " + messageTypeID);
      }
      return (ProtoBufMessage) c.newInstance();
    } catch (InstantiationException e) {
      throw new RuntimeException("Failed to create class for message type " + messageTypeID, e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Failed to create class for message type " + messageTypeID, e);
    }
  }
}
