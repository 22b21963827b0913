/*
 * Key for an allocation-control row, made by DbsServerMemberAllocationControl.createPk or directly
 * from a number. It holds allocationControlNo and a separate null marker, and both decide equals
 * and hashCode. Only the number appears in toString, so two keys can print the same and still be
 * unequal.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

public class DbsServerMemberAllocationControlPk implements Serializable {

    protected int allocationControlNo;
    /**
     * Defaults to false, and neither the setter nor the int constructor changes it; only
     * setAllocationControlNoNull does.
     */
    protected boolean allocationControlNoNull;

    public void setAllocationControlNo(int allocationControlNo) {
        this.allocationControlNo = allocationControlNo;
    }

    public int getAllocationControlNo() {
        return allocationControlNo;
    }

    public DbsServerMemberAllocationControlPk() {
    }

    public DbsServerMemberAllocationControlPk(int allocationControlNo) {
        this.allocationControlNo = allocationControlNo;
    }

    public void setAllocationControlNoNull(boolean allocationControlNoNull) {
        this.allocationControlNoNull = allocationControlNoNull;
    }

    public boolean isAllocationControlNoNull() {
        return allocationControlNoNull;
    }

    public boolean equals(Object _other) {
        if (_other == null) {
            return false;
        }

        if (_other == this) {
            return true;
        }

        if (!(_other instanceof DbsServerMemberAllocationControlPk)) {
            return false;
        }

        final DbsServerMemberAllocationControlPk _cast = (DbsServerMemberAllocationControlPk) _other;

        if (allocationControlNo != _cast.allocationControlNo) {
            return false;
        }

        // A marked and an unmarked key with the same number count as different keys, so each finds
        // a separate entry in a hash map.
        if (allocationControlNoNull != _cast.allocationControlNoNull) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int _hashCode = 0;
        // Number 10 unmarked hashes to 290, and marked to 291.
        _hashCode = 29 * _hashCode + allocationControlNo;
        _hashCode = 29 * _hashCode + (allocationControlNoNull ? 1 : 0);


        return _hashCode;
    }

    public String toString() {
        StringBuffer ret = new StringBuffer();

        ret.append("com.evdalor.common.master.dto.DbsServerMemberAllocationControlPk: ");
        ret.append("allocationControlNo=" + allocationControlNo);
        return ret.toString();
    }
}
