/*
 * Maps a dbs_server_member_allocation_control row to an object and converts it to and from the
 * DbsServerMemberAllocationControl DTO. The row holds a key, a short typeCode, an int lastMemberNo
 * and a long lastAllocationTimestamp. setDto loads all four columns and then takes a snapshot into
 * _cf_orig_value through createOrigCopy, so the snapshot equals the loaded state until setters
 * change the live fields.
 */
package com.evdalor.common.master.model;

import com.evdalor.common.master.dto.DbsServerMemberAllocationControl;
import com.evdalor.firestorm.runtime.util.Column;
import com.evdalor.firestorm.runtime.util.PrimaryKey;
import com.evdalor.firestorm.runtime.util.Table;

@Table(name = "dbs_server_member_allocation_control")
public class MDbsServerMemberAllocationControl {

    /**
     * Snapshot of the four columns. It is null until setDto, createOrigCopy or set_cf_orig_value
     * fills it.
     */
    protected MDbsServerMemberAllocationControl _cf_orig_value;
    /**
     * Changed only through set_cf_delete; loading, conversion and snapshots never touch it.
     */
    protected boolean _cf_delete;

    @PrimaryKey()
    @Column(name = "allocation_control_no")
    protected int allocationControlNo;

    @Column(name = "type_code")
    protected short typeCode;

    @Column(name = "last_member_no")
    protected int lastMemberNo;

    @Column(name = "last_allocation_timestamp")
    protected long lastAllocationTimestamp;

    /**
     * Compares allocationControlNo only. Two rows numbered 1 are equal whatever their lastMemberNo
     * or timestamp, and null yields false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MDbsServerMemberAllocationControl)) {
            return false;
        }
        MDbsServerMemberAllocationControl o = (MDbsServerMemberAllocationControl) obj;
        if (this.allocationControlNo != o.allocationControlNo) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The key itself serves as the hash, which is consistent with equals.
        return allocationControlNo;
    }

    public void setAllocationControlNo(int allocationControlNo) {
        this.allocationControlNo = allocationControlNo;
    }

    public int getAllocationControlNo() {
        return allocationControlNo;
    }

    public void setTypeCode(short typeCode) {
        this.typeCode = typeCode;
    }

    public short getTypeCode() {
        return typeCode;
    }

    public void setLastMemberNo(int lastMemberNo) {
        this.lastMemberNo = lastMemberNo;
    }

    public int getLastMemberNo() {
        return lastMemberNo;
    }

    public void setLastAllocationTimestamp(long lastAllocationTimestamp) {
        this.lastAllocationTimestamp = lastAllocationTimestamp;
    }

    public long getLastAllocationTimestamp() {
        return lastAllocationTimestamp;
    }

    public MDbsServerMemberAllocationControl get_cf_orig_value() {
        return (_cf_orig_value);
    }

    public void set_cf_orig_value(MDbsServerMemberAllocationControl _value) {
        _cf_orig_value = _value;
    }

    public boolean get_cf_delete() {
        return (_cf_delete);
    }

    public void set_cf_delete(boolean _value) {
        _cf_delete = _value;
    }

    /**
     * Copies the four column values into a new DTO through the getters, so the DTO holds no
     * reference back to this object.
     */
    public DbsServerMemberAllocationControl getDto() {
        DbsServerMemberAllocationControl dto = new DbsServerMemberAllocationControl();
        dto.setAllocationControlNo(this.getAllocationControlNo());
        dto.setTypeCode(this.getTypeCode());
        dto.setLastMemberNo(this.getLastMemberNo());
        dto.setLastAllocationTimestamp(this.getLastAllocationTimestamp());
        return dto;
    }

    public void setDto(DbsServerMemberAllocationControl dto) {
        this.allocationControlNo = dto.getAllocationControlNo();
        this.typeCode = dto.getTypeCode();
        this.lastMemberNo = dto.getLastMemberNo();
        this.lastAllocationTimestamp = dto.getLastAllocationTimestamp();
        // Called after the four assignments so that the snapshot records exactly the values read
        // from the DTO.
        createOrigCopy();
    }

    public void createOrigCopy() {
        // Each call builds a new instance, so earlier snapshots are dropped rather than updated.
        _cf_orig_value = new MDbsServerMemberAllocationControl();
        _cf_orig_value.setAllocationControlNo(this.allocationControlNo);
        _cf_orig_value.setTypeCode(this.typeCode);
        _cf_orig_value.setLastMemberNo(this.lastMemberNo);
        _cf_orig_value.setLastAllocationTimestamp(this.lastAllocationTimestamp);
    }

    /**
     * Produces name=value; pairs for the four columns in declaration order after the class label.
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MDbsServerMemberAllocationControl: ");
        b.append("allocationControlNo=").append(this.getAllocationControlNo()).append(";");
        b.append("typeCode=").append(this.getTypeCode()).append(";");
        b.append("lastMemberNo=").append(this.getLastMemberNo()).append(";");
        b.append("lastAllocationTimestamp=").append(this.getLastAllocationTimestamp()).append(";");
        return b.toString();
    }

}
