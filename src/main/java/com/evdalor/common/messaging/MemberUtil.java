/*
 * Static helpers over messaging members: a member's key is its name, and four-byte IPv4 addresses
 * are compared or printed in dotted form. Topic lists are parsed through one shared
 * TopicEncodingHelper, locked on every call because its decode buffer and charset decoder keep
 * state between calls.
 */
package com.evdalor.common.messaging;

import java.util.List;

public class MemberUtil {
    // we only use this in synchronized way see getTopicList() methods
    private static final TopicEncodingHelper encodingHelper = new TopicEncodingHelper();

    public static String makeKey(Member m) {
        return m.getName();
    }

    public static boolean equals(byte[] host1, byte[] host2) {
        // Compares only the first four bytes, so each array must hold at least four, or an
        // ArrayIndexOutOfBoundsException follows.
        return host1[0] == host2[0] && host1[1] == host2[1] && host1[2] == host2[2] && host1[3] == host2[3];
    }

    public static String toString(Member[] mm) {
        StringBuilder b = new StringBuilder();
        for (Member m : mm) {
            b.append(makeKey(m)).append(";");
        }
        return b.toString();
    }

    public static String formatIpAddress(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(".");
            }
            // Masking to 0..255 makes a byte such as -64 print as 192.
            sb.append(0xFF & b[i]);
        }
        return sb.toString();
    }

    /**
     * @param topics space separated topics which member
     *               subscribed to e.g. "topic1 topic2 topic3"
     */
    public static List<String> getTopicList(String topics) {
        synchronized (encodingHelper) {
            return encodingHelper.getTopicList(topics);
        }
    }

    /**
     * @param m Member
     */
    public static List<String> getTopicList(Member m) {
        synchronized (encodingHelper) {
            return encodingHelper.getTopicList(m.getPayload());
        }
    }

}
