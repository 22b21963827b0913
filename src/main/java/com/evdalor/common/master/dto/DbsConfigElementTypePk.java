/*
 * Primary key holder for a config element type row: an int number plus a flag that marks the key
 * as null, each set on its own. equals and hashCode combine both, so a flagged key never equals an
 * unflagged one with the same number. toString prints only the number.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

public class DbsConfigElementTypePk implements Serializable {

    protected int elementTypeNo;
    /**
     * Defaults to false, and neither the setter nor the int constructor touches it, so only
     * setElementTypeNoNull changes it.
     */
    protected boolean elementTypeNoNull;

    public void setElementTypeNo(int elementTypeNo) {
        this.elementTypeNo = elementTypeNo;
    }

    public int getElementTypeNo() {
        return elementTypeNo;
    }

    public DbsConfigElementTypePk() {
    }

    public DbsConfigElementTypePk(int elementTypeNo) {
        this.elementTypeNo = elementTypeNo;
    }

    public void setElementTypeNoNull(boolean elementTypeNoNull) {
        this.elementTypeNoNull = elementTypeNoNull;
    }

    public boolean isElementTypeNoNull() {
        return elementTypeNoNull;
    }

    public boolean equals(Object _other) {
        if (_other == null) {
            return false;
        }

        if (_other == this) {
            return true;
        }

        if (!(_other instanceof DbsConfigElementTypePk)) {
            return false;
        }

        final DbsConfigElementTypePk _cast = (DbsConfigElementTypePk) _other;

        if (elementTypeNo != _cast.elementTypeNo) {
            return false;
        }

        if (elementTypeNoNull != _cast.elementTypeNoNull) {
            return false;
        }

        return true;
    }

    /**
     * Folds the number, then the flag, with multiplier 29: number 5 unflagged gives 29*5+0 = 145,
     * and flagged gives 146.
     */
    public int hashCode() {
        int _hashCode = 0;
        _hashCode = 29 * _hashCode + elementTypeNo;
        _hashCode = 29 * _hashCode + (elementTypeNoNull ? 1 : 0);


        return _hashCode;
    }

    public String toString() {
        StringBuffer ret = new StringBuffer();

        ret.append("com.evdalor.common.master.dto.DbsConfigElementTypePk: ");
        ret.append("elementTypeNo=" + elementTypeNo);
        return ret.toString();
    }
}
