/*
 * Value object for an access-control row that pairs a number with an IP mask string. Equality and
 * hashing cover both fields, but createPk builds the key from the number alone. Two entries with
 * the same number and different masks therefore share a key while not being equal.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

public class DbsServerAcl implements Serializable {

    protected int aclNo;
    protected String ipMask;

    public int getAclNo() {
        return aclNo;
    }

    public void setAclNo(int aclNo) {
        this.aclNo = aclNo;
    }

    public String getIpMask() {
        return ipMask;
    }

    public void setIpMask(String ipMask) {
        this.ipMask = ipMask;
    }

    public boolean equals(Object _other) {
        if (_other == null) {
            return false;
        }

        if (_other == this) {
            return true;
        }

        if (!(_other instanceof DbsServerAcl)) {
            return false;
        }

        final DbsServerAcl _cast = (DbsServerAcl) _other;

        if (aclNo != _cast.aclNo) {
            return false;
        }

        // A null mask matches only another null; a non-null mask is compared with String.equals.
        if (ipMask == null ? _cast.ipMask != ipMask : !ipMask.equals(_cast.ipMask)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int _hashCode = 0;
        _hashCode = 29 * _hashCode + aclNo;
        // A null mask adds no term at all: aclNo 3 with no mask hashes to 3, and with a mask to 87
        // plus the mask's hash.
        if (ipMask != null) {
            _hashCode = 29 * _hashCode + ipMask.hashCode();
        }


        return _hashCode;
    }

    public DbsServerAclPk createPk() {
        return new DbsServerAclPk(aclNo);
    }

    public String toString() {
        StringBuffer ret = new StringBuffer();

        ret.append("com.evdalor.common.master.dto.DbsServerAcl: ");
        ret.append("aclNo=" + aclNo);
        ret.append(", ipMask=" + ipMask);
        return ret.toString();
    }
}
