/*
 * Identifies a messaging server member by its raw IPv4 address bytes and port, shown as host:port
 * through MemberUtil. It also carries a mutable payload and domain, which equals and hashCode
 * ignore.
 */
package com.evdalor.common.messaging;

import java.util.Arrays;

/**
 * A messaging server member, identified by its IPv4 address and port.
 */
public class Member {

    /**
     * The array is kept as given, not copied, so changing it later changes this member's name,
     * equality and hash.
     */
    private final byte[] host;
    private final int port;
    private byte[] payload;
    private byte[] domain;

    public Member(byte[] host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHostName() {
        return MemberUtil.formatIpAddress(host);
    }

    public int getPort() {
        return port;
    }

    public String getName() {
        return getHostName() + ":" + port;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getDomain() {
        return domain;
    }

    public void setDomain(byte[] domain) {
        this.domain = domain;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Member)) {
            return false;
        }
        Member m = (Member) o;
        return port == m.port && MemberUtil.equals(host, m.host);
    }

    @Override
    public int hashCode() {
        // Combines the address hash with the port: port 80 adds 80 to 31 times
        // Arrays.hashCode(host).
        return Arrays.hashCode(host) * 31 + port;
    }

    @Override
    public String toString() {
        return getName();
    }
}
