/*
 * Maps a dbs_server_acl row, made of a numeric key and an ipMask string, to an object and converts
 * it to and from the DbsServerAcl DTO. setDto loads both columns and then snapshots them into
 * _cf_orig_value, so the snapshot matches the loaded state until a setter changes a live field.
 */
package com.evdalor.common.master.model;

import com.evdalor.common.master.dto.DbsServerAcl;
import com.evdalor.firestorm.runtime.util.Column;
import com.evdalor.firestorm.runtime.util.PrimaryKey;
import com.evdalor.firestorm.runtime.util.Table;

@Table(name = "dbs_server_acl")
public class MDbsServerAcl {

    protected MDbsServerAcl _cf_orig_value;
    protected boolean _cf_delete;

    @PrimaryKey()
    @Column(name = "acl_no")
    protected int aclNo;

    @Column(name = "ip_mask")
    protected String ipMask;

    /**
     * Only aclNo decides equality, so two entries numbered 4 with different masks count as equal.
     * A null argument returns false through the instanceof test.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MDbsServerAcl)) {
            return false;
        }
        MDbsServerAcl o = (MDbsServerAcl) obj;
        if (this.aclNo != o.aclNo) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Uses the key directly, which keeps it consistent with equals.
        return aclNo;
    }

    public void setAclNo(int aclNo) {
        this.aclNo = aclNo;
    }

    public int getAclNo() {
        return aclNo;
    }

    public void setIpMask(String ipMask) {
        this.ipMask = ipMask;
    }

    public String getIpMask() {
        return ipMask;
    }

    public MDbsServerAcl get_cf_orig_value() {
        return (_cf_orig_value);
    }

    public void set_cf_orig_value(MDbsServerAcl _value) {
        _cf_orig_value = _value;
    }

    public boolean get_cf_delete() {
        return (_cf_delete);
    }

    public void set_cf_delete(boolean _value) {
        _cf_delete = _value;
    }

    public DbsServerAcl getDto() {
        DbsServerAcl dto = new DbsServerAcl();
        dto.setAclNo(this.getAclNo());
        dto.setIpMask(this.getIpMask());
        return dto;
    }

    public void setDto(DbsServerAcl dto) {
        this.aclNo = dto.getAclNo();
        this.ipMask = dto.getIpMask();
        // Runs last, so the snapshot holds the aclNo and ipMask just read from the DTO.
        createOrigCopy();
    }

    public void createOrigCopy() {
        // Each call makes a new snapshot object and copies only the two columns; the delete flag
        // is not copied.
        _cf_orig_value = new MDbsServerAcl();
        _cf_orig_value.setAclNo(this.aclNo);
        _cf_orig_value.setIpMask(this.ipMask);
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MDbsServerAcl: ");
        b.append("aclNo=").append(this.getAclNo()).append(";");
        b.append("ipMask=").append(this.getIpMask()).append(";");
        return b.toString();
    }

}
