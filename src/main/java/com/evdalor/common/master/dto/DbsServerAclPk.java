/*
 * Key object for an access-control entry, built by DbsServerAcl.createPk from aclNo. It also
 * carries a null marker that equals and hashCode take into account but toString leaves out.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

public class DbsServerAclPk implements Serializable {

    protected int aclNo;
    /**
     * False unless set through setAclNoNull, so a key made by createPk has it false and equals new
     * DbsServerAclPk(n) for the same aclNo.
     */
    protected boolean aclNoNull;

    public void setAclNo(int aclNo) {
        this.aclNo = aclNo;
    }

    public int getAclNo() {
        return aclNo;
    }

    public DbsServerAclPk() {
    }

    public DbsServerAclPk(int aclNo) {
        this.aclNo = aclNo;
    }

    public void setAclNoNull(boolean aclNoNull) {
        this.aclNoNull = aclNoNull;
    }

    public boolean isAclNoNull() {
        return aclNoNull;
    }

    public boolean equals(Object _other) {
        if (_other == null) {
            return false;
        }

        if (_other == this) {
            return true;
        }

        if (!(_other instanceof DbsServerAclPk)) {
            return false;
        }

        final DbsServerAclPk _cast = (DbsServerAclPk) _other;

        if (aclNo != _cast.aclNo) {
            return false;
        }

        if (aclNoNull != _cast.aclNoNull) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int _hashCode = 0;
        // aclNo 4 unmarked gives 29*4 = 116, and marked gives 117.
        _hashCode = 29 * _hashCode + aclNo;
        _hashCode = 29 * _hashCode + (aclNoNull ? 1 : 0);


        return _hashCode;
    }

    public String toString() {
        StringBuffer ret = new StringBuffer();

        ret.append("com.evdalor.common.master.dto.DbsServerAclPk: ");
        ret.append("aclNo=" + aclNo);
        return ret.toString();
    }
}
