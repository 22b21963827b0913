/*
 * Holds one server member row: identity strings, network addresses, ports, role, status and two
 * long timestamps. Each primitive column that may be absent pairs with a null flag that starts
 * true and is cleared by the value setter; setXxxNull(true) sets it again. String columns use Java
 * null instead of a flag. equals and hashCode cover every value and every flag, and createPk
 * reduces the row to a DbsServerMemberPk.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

public class DbsServerMember implements Serializable {

    /**
     * Has no null flag and is the only field that createPk copies into the key.
     */
    protected int memberNo;
    protected String memberId;
    protected String memberName;
    protected short typeCode;
    /**
     * True until setTypeCode runs, so a fresh member holds typeCode 0 but reports it as null;
     * port, adminPort, statusCode, startTime and lastUpdateTime follow the same pattern.
     */
    protected boolean typeCodeNull = true;
    protected String ipAddress;
    protected String publicIpAddress;
    protected int port;
    protected boolean portNull = true;
    protected int adminPort;
    protected boolean adminPortNull = true;
    protected String role;
    protected int statusCode;
    protected boolean statusCodeNull = true;
    protected long startTime;
    protected boolean startTimeNull = true;
    protected long lastUpdateTime;
    protected boolean lastUpdateTimeNull = true;

    public int getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(int memberNo) {
        this.memberNo = memberNo;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public short getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(short typeCode) {
        this.typeCode = typeCode;
        // Clearing the flag here makes a value stored through this setter count as present. A
        // later setTypeCodeNull(true) marks it null again but keeps the stored number.
        typeCodeNull = false;
    }

    public void setTypeCodeNull(boolean value) {
        typeCodeNull = value;
    }

    public boolean isTypeCodeNull() {
        return typeCodeNull;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPublicIpAddress() {
        return publicIpAddress;
    }

    public void setPublicIpAddress(String publicIpAddress) {
        this.publicIpAddress = publicIpAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
        portNull = false;
    }

    public void setPortNull(boolean value) {
        portNull = value;
    }

    public boolean isPortNull() {
        return portNull;
    }

    public int getAdminPort() {
        return adminPort;
    }

    public void setAdminPort(int adminPort) {
        this.adminPort = adminPort;
        adminPortNull = false;
    }

    public void setAdminPortNull(boolean value) {
        adminPortNull = value;
    }

    public boolean isAdminPortNull() {
        return adminPortNull;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        statusCodeNull = false;
    }

    public void setStatusCodeNull(boolean value) {
        statusCodeNull = value;
    }

    public boolean isStatusCodeNull() {
        return statusCodeNull;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        startTimeNull = false;
    }

    public void setStartTimeNull(boolean value) {
        startTimeNull = value;
    }

    public boolean isStartTimeNull() {
        return startTimeNull;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        lastUpdateTimeNull = false;
    }

    public void setLastUpdateTimeNull(boolean value) {
        lastUpdateTimeNull = value;
    }

    public boolean isLastUpdateTimeNull() {
        return lastUpdateTimeNull;
    }

    public boolean equals(Object _other) {
        if (_other == null) {
            return false;
        }

        if (_other == this) {
            return true;
        }

        if (!(_other instanceof DbsServerMember)) {
            return false;
        }

        final DbsServerMember _cast = (DbsServerMember) _other;

        if (memberNo != _cast.memberNo) {
            return false;
        }

        // A null string matches only null; otherwise String.equals decides. memberName, ipAddress,
        // publicIpAddress and role use the same test.
        if (memberId == null ? _cast.memberId != memberId : !memberId.equals(_cast.memberId)) {
            return false;
        }

        if (memberName == null ? _cast.memberName != memberName : !memberName.equals(_cast.memberName)) {
            return false;
        }

        // The number and its flag are compared separately. Two members both marked null for
        // typeCode still differ if their stored numbers differ, such as one set to 3 then marked
        // null against a fresh one holding 0.
        if (typeCode != _cast.typeCode) {
            return false;
        }

        if (typeCodeNull != _cast.typeCodeNull) {
            return false;
        }

        if (ipAddress == null ? _cast.ipAddress != ipAddress : !ipAddress.equals(_cast.ipAddress)) {
            return false;
        }

        if (publicIpAddress == null ? _cast.publicIpAddress != publicIpAddress : !publicIpAddress.equals(_cast.publicIpAddress)) {
            return false;
        }

        if (port != _cast.port) {
            return false;
        }

        if (portNull != _cast.portNull) {
            return false;
        }

        if (adminPort != _cast.adminPort) {
            return false;
        }

        if (adminPortNull != _cast.adminPortNull) {
            return false;
        }

        if (role == null ? _cast.role != role : !role.equals(_cast.role)) {
            return false;
        }

        if (statusCode != _cast.statusCode) {
            return false;
        }

        if (statusCodeNull != _cast.statusCodeNull) {
            return false;
        }

        if (startTime != _cast.startTime) {
            return false;
        }

        if (startTimeNull != _cast.startTimeNull) {
            return false;
        }

        if (lastUpdateTime != _cast.lastUpdateTime) {
            return false;
        }

        if (lastUpdateTimeNull != _cast.lastUpdateTimeNull) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int _hashCode = 0;
        // Each product wraps around on int overflow without error.
        _hashCode = 29 * _hashCode + memberNo;
        // Null strings are skipped rather than adding a zero term, so they shorten the chain of
        // multiplications.
        if (memberId != null) {
            _hashCode = 29 * _hashCode + memberId.hashCode();
        }
        if (memberName != null) {
            _hashCode = 29 * _hashCode + memberName.hashCode();
        }
        // The short is promoted to int before adding, so a typeCode of -1 subtracts 1 from the
        // running total.
        _hashCode = 29 * _hashCode + typeCode;
        _hashCode = 29 * _hashCode + (typeCodeNull ? 1 : 0);
        if (ipAddress != null) {
            _hashCode = 29 * _hashCode + ipAddress.hashCode();
        }
        if (publicIpAddress != null) {
            _hashCode = 29 * _hashCode + publicIpAddress.hashCode();
        }
        _hashCode = 29 * _hashCode + port;
        _hashCode = 29 * _hashCode + (portNull ? 1 : 0);
        _hashCode = 29 * _hashCode + adminPort;
        _hashCode = 29 * _hashCode + (adminPortNull ? 1 : 0);
        if (role != null) {
            _hashCode = 29 * _hashCode + role.hashCode();
        }
        _hashCode = 29 * _hashCode + statusCode;
        _hashCode = 29 * _hashCode + (statusCodeNull ? 1 : 0);
        // Folds the long into an int by XORing its high and low halves, as Long.hashCode does:
        // startTime 1L<<32 gives 0x100000001, whose low 32 bits are 1.
        _hashCode = 29 * _hashCode + (int) (startTime ^ (startTime >>> 32));
        _hashCode = 29 * _hashCode + (startTimeNull ? 1 : 0);
        _hashCode = 29 * _hashCode + (int) (lastUpdateTime ^ (lastUpdateTime >>> 32));
        _hashCode = 29 * _hashCode + (lastUpdateTimeNull ? 1 : 0);


        return _hashCode;
    }

    /**
     * Copies only memberNo, and the key's null marker stays at its default false, so member 7
     * yields a key equal to new DbsServerMemberPk(7).
     */
    public DbsServerMemberPk createPk() {
        return new DbsServerMemberPk(memberNo);
    }

    /**
     * Null flags are not printed, so a fresh member shows port=0 and statusCode=0 though both are
     * marked null; use isPortNull and the like to tell.
     */
    public String toString() {
        StringBuffer ret = new StringBuffer();

        ret.append("com.evdalor.common.master.dto.DbsServerMember: ");
        ret.append("memberNo=" + memberNo);
        ret.append(", memberId=" + memberId);
        ret.append(", memberName=" + memberName);
        ret.append(", typeCode=" + typeCode);
        ret.append(", ipAddress=" + ipAddress);
        ret.append(", publicIpAddress=" + publicIpAddress);
        ret.append(", port=" + port);
        ret.append(", adminPort=" + adminPort);
        ret.append(", role=" + role);
        ret.append(", statusCode=" + statusCode);
        ret.append(", startTime=" + startTime);
        ret.append(", lastUpdateTime=" + lastUpdateTime);
        return ret.toString();
    }
}
