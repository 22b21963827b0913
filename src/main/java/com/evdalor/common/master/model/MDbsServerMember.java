/*
 * Maps a dbs_server_member row, which holds identity, addresses, ports, role, status and two time
 * values, and converts it to and from the DbsServerMember DTO. Loading goes through setDto, which
 * assigns all twelve column fields and then calls createOrigCopy, so _cf_orig_value holds the
 * loaded values while setters change only the live ones. The list of MDbsServerMemberTopic
 * children sits beside the columns. No DTO method or snapshot copies that list, so it changes only
 * through its own setter or through the list that the getter returns.
 */
package com.evdalor.common.master.model;

import com.evdalor.common.master.dto.DbsServerMember;
import com.evdalor.firestorm.runtime.util.ChildList;
import com.evdalor.firestorm.runtime.util.Column;
import com.evdalor.firestorm.runtime.util.PrimaryKey;
import com.evdalor.firestorm.runtime.util.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "dbs_server_member")
public class MDbsServerMember {

    /**
     * Set by createOrigCopy or set_cf_orig_value. It stays null for an instance built by hand and
     * filled only through setters.
     */
    protected MDbsServerMember _cf_orig_value;
    /**
     * Changed only through set_cf_delete; nothing in this class sets it during loading or
     * conversion.
     */
    protected boolean _cf_delete;

    @PrimaryKey()
    @Column(name = "member_no")
    protected int memberNo;

    @ChildList()
    protected List<MDbsServerMemberTopic> dbsServerMemberTopicList = new ArrayList<MDbsServerMemberTopic>();

    @Column(name = "member_id")
    protected String memberId;

    @Column(name = "member_name")
    protected String memberName;

    /**
     * Declared as a short, so the setter and getter take and return a short, and the DTO copies in
     * getDto and setDto pass it as one.
     */
    @Column(name = "type_code")
    protected short typeCode;

    @Column(name = "ip_address")
    protected String ipAddress;

    @Column(name = "public_ip_address")
    protected String publicIpAddress;

    @Column(name = "port")
    protected int port;

    @Column(name = "admin_port")
    protected int adminPort;

    @Column(name = "role")
    protected String role;

    @Column(name = "status_code")
    protected int statusCode;

    @Column(name = "start_time")
    protected long startTime;

    @Column(name = "last_update_time")
    protected long lastUpdateTime;

    /**
     * Identity rests on memberNo alone. Two instances with memberNo 12 are equal even when their
     * addresses, ports or status differ, and a null argument yields false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MDbsServerMember)) {
            return false;
        }
        MDbsServerMember o = (MDbsServerMember) obj;
        if (this.memberNo != o.memberNo) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Returns the key as the hash, which agrees with equals.
        return memberNo;
    }

    public void setMemberNo(int memberNo) {
        this.memberNo = memberNo;
    }

    public int getMemberNo() {
        return memberNo;
    }

    public void setDbsServerMemberTopicList(List<MDbsServerMemberTopic> dbsServerMemberTopicList) {
        this.dbsServerMemberTopicList = dbsServerMemberTopicList;
    }

    public List<MDbsServerMemberTopic> getDbsServerMemberTopicList() {
        return dbsServerMemberTopicList;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setTypeCode(short typeCode) {
        this.typeCode = typeCode;
    }

    public short getTypeCode() {
        return typeCode;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setPublicIpAddress(String publicIpAddress) {
        this.publicIpAddress = publicIpAddress;
    }

    public String getPublicIpAddress() {
        return publicIpAddress;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setAdminPort(int adminPort) {
        this.adminPort = adminPort;
    }

    public int getAdminPort() {
        return adminPort;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public MDbsServerMember get_cf_orig_value() {
        return (_cf_orig_value);
    }

    public void set_cf_orig_value(MDbsServerMember _value) {
        _cf_orig_value = _value;
    }

    public boolean get_cf_delete() {
        return (_cf_delete);
    }

    public void set_cf_delete(boolean _value) {
        _cf_delete = _value;
    }

    /**
     * Copies all twelve column values through the getters into a new DTO. The child topic list is
     * not part of the result.
     */
    public DbsServerMember getDto() {
        DbsServerMember dto = new DbsServerMember();
        dto.setMemberNo(this.getMemberNo());
        dto.setMemberId(this.getMemberId());
        dto.setMemberName(this.getMemberName());
        dto.setTypeCode(this.getTypeCode());
        dto.setIpAddress(this.getIpAddress());
        dto.setPublicIpAddress(this.getPublicIpAddress());
        dto.setPort(this.getPort());
        dto.setAdminPort(this.getAdminPort());
        dto.setRole(this.getRole());
        dto.setStatusCode(this.getStatusCode());
        dto.setStartTime(this.getStartTime());
        dto.setLastUpdateTime(this.getLastUpdateTime());
        return dto;
    }

    /**
     * Overwrites every column field from the DTO, including the key, and leaves the child list as
     * it was.
     */
    public void setDto(DbsServerMember dto) {
        this.memberNo = dto.getMemberNo();
        this.memberId = dto.getMemberId();
        this.memberName = dto.getMemberName();
        this.typeCode = dto.getTypeCode();
        this.ipAddress = dto.getIpAddress();
        this.publicIpAddress = dto.getPublicIpAddress();
        this.port = dto.getPort();
        this.adminPort = dto.getAdminPort();
        this.role = dto.getRole();
        this.statusCode = dto.getStatusCode();
        this.startTime = dto.getStartTime();
        this.lastUpdateTime = dto.getLastUpdateTime();
        // Must follow the twelve assignments so that the snapshot captures the loaded values.
        // Moving it earlier would snapshot the previous state instead.
        createOrigCopy();
    }

    public void createOrigCopy() {
        // Replaces any earlier snapshot with a new instance holding the twelve column values. The
        // copy gets an empty child list of its own and a false delete flag, not this member's.
        _cf_orig_value = new MDbsServerMember();
        _cf_orig_value.setMemberNo(this.memberNo);
        _cf_orig_value.setMemberId(this.memberId);
        _cf_orig_value.setMemberName(this.memberName);
        _cf_orig_value.setTypeCode(this.typeCode);
        _cf_orig_value.setIpAddress(this.ipAddress);
        _cf_orig_value.setPublicIpAddress(this.publicIpAddress);
        _cf_orig_value.setPort(this.port);
        _cf_orig_value.setAdminPort(this.adminPort);
        _cf_orig_value.setRole(this.role);
        _cf_orig_value.setStatusCode(this.statusCode);
        _cf_orig_value.setStartTime(this.startTime);
        _cf_orig_value.setLastUpdateTime(this.lastUpdateTime);
    }

    /**
     * Lists the twelve columns as name=value; pairs in declaration order, with null strings shown
     * as null. The child list is left out.
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MDbsServerMember: ");
        b.append("memberNo=").append(this.getMemberNo()).append(";");
        b.append("memberId=").append(this.getMemberId()).append(";");
        b.append("memberName=").append(this.getMemberName()).append(";");
        b.append("typeCode=").append(this.getTypeCode()).append(";");
        b.append("ipAddress=").append(this.getIpAddress()).append(";");
        b.append("publicIpAddress=").append(this.getPublicIpAddress()).append(";");
        b.append("port=").append(this.getPort()).append(";");
        b.append("adminPort=").append(this.getAdminPort()).append(";");
        b.append("role=").append(this.getRole()).append(";");
        b.append("statusCode=").append(this.getStatusCode()).append(";");
        b.append("startTime=").append(this.getStartTime()).append(";");
        b.append("lastUpdateTime=").append(this.getLastUpdateTime()).append(";");
        return b.toString();
    }

}
