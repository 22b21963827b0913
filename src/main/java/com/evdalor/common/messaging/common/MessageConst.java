/*
 * Byte constants used on both ends of the protocol: three-byte markers that frame each message,
 * three-byte reply codes, and size limits.
 */
package com.evdalor.common.messaging.common;

/**
 * Basic constants for the messaging protocol.
 */
@SuppressWarnings("ALL")
public interface MessageConst {

    /**
     * Written first in every message by IOHelper and compared byte by byte by BlockingServer
     * before it accepts a frame.
     */
    public static final byte[] MSG_HEADER = {
        (byte) 0xAB, (byte) 0xCD, (byte) 0xEF
    };

    public static final byte[] MSG_FOOTER = {
        (byte) 0xBA, (byte) 0xDC, (byte) 0xFE
    };

    public static final byte[] MSG_ACK_NO_RESPONSE = {
        (byte) 0x11, (byte) 0x22, (byte) 0x33
    };

    public static final byte[] MSG_FAIL_ACK = {
        (byte) 0x66, (byte) 0x55, (byte) 0x44
    };

    public static final byte[] MSG_FAIL_ACK_WITH_ERROR_CODE = {
        (byte) 0x66, (byte) 0x99, (byte) 0xCC
    };

    public static final byte[] MSG_ACK_RESPONSE = {
        (byte) 0x98, (byte) 0x76, (byte) 0x54
    };
    
    public static final int MAX_FAIL_ACK_ERROR_LENGTH = 4096;

    /**
     * 64 * 1024 * 1024 gives 67,108,864 bytes.
     */
    public static final int MAX_MESSAGE_LENGTH = 64 * 1024 * 1024;
}
