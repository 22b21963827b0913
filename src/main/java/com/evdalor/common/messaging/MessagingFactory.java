/*
 * Maps a one-byte message type to a Message class and builds new instances by reflection. Message
 * classes fill the map from static initialisers, so a type can be created only once its class has
 * loaded.
 */
package com.evdalor.common.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates message objects
 *
 */
public class MessagingFactory {

    public static final MessagingFactory INSTANCE = new MessagingFactory();
    private final Map<Byte, Class> messageTypeMap = new HashMap<Byte, Class>(100);

    private MessagingFactory() {
    }

    public Message createMessage(byte messageType) {
        Class messageClass;
        synchronized (messageTypeMap) {
            messageClass = messageTypeMap.get(messageType);
        }
        if (messageClass == null) {
            throw new RuntimeException("No message class registered for type " + messageType);
        }
        try {
            // Needs a public no-argument constructor, hence the empty ones in the message classes.
            return (Message) messageClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    public void registerMessageType(byte messageType, Class messageClass) {
        synchronized (messageTypeMap) {
            // The first class registered for a type wins, and later registrations for that byte
            // are ignored.
            if (!messageTypeMap.containsKey(messageType)) {
                messageTypeMap.put(messageType, messageClass);
            }
        }
    }

}
