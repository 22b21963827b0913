/*
 * Holds one allocation-control row: a control number, a type code, the last member number handed
 * out and the time of the last allocation. Only lastMemberNo carries a null flag, which stays true
 * until setLastMemberNo stores a value. equals and hashCode cover all five fields and that flag.
 * createPk builds the key from allocationControlNo alone.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

public class DbsServerMemberAllocationControl implements Serializable {

    protected int allocationControlNo;
    protected short typeCode;
    /**
     * Read together with lastMemberNoNull: while that flag is true, this holds the default 0 or a
     * leftover number, and isLastMemberNoNull is the test to use.
     */
    protected int lastMemberNo;
    protected boolean lastMemberNoNull = true;
    /**
     * Has no null flag, so 0 here is an ordinary value and is compared and hashed like any other,
     * unlike lastMemberNo.
     */
    protected long lastAllocationTimestamp;

    public int getAllocationControlNo() {
        return allocationControlNo;
    }

    public void setAllocationControlNo(int allocationControlNo) {
        this.allocationControlNo = allocationControlNo;
    }

    public short getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(short typeCode) {
        this.typeCode = typeCode;
    }

    public int getLastMemberNo() {
        return lastMemberNo;
    }

    public void setLastMemberNo(int lastMemberNo) {
        this.lastMemberNo = lastMemberNo;
        // Storing a value clears the flag. Calling setLastMemberNoNull(true) afterwards keeps the
        // number, which still takes part in equals and hashCode.
        lastMemberNoNull = false;
    }

    public void setLastMemberNoNull(boolean value) {
        lastMemberNoNull = value;
    }

    public boolean isLastMemberNoNull() {
        return lastMemberNoNull;
    }

    public long getLastAllocationTimestamp() {
        return lastAllocationTimestamp;
    }

    public void setLastAllocationTimestamp(long lastAllocationTimestamp) {
        this.lastAllocationTimestamp = lastAllocationTimestamp;
    }

    public boolean equals(Object _other) {
        if (_other == null) {
            return false;
        }

        if (_other == this) {
            return true;
        }

        if (!(_other instanceof DbsServerMemberAllocationControl)) {
            return false;
        }

        final DbsServerMemberAllocationControl _cast = (DbsServerMemberAllocationControl) _other;

        if (allocationControlNo != _cast.allocationControlNo) {
            return false;
        }

        if (typeCode != _cast.typeCode) {
            return false;
        }

        if (lastMemberNo != _cast.lastMemberNo) {
            return false;
        }

        if (lastMemberNoNull != _cast.lastMemberNoNull) {
            return false;
        }

        if (lastAllocationTimestamp != _cast.lastAllocationTimestamp) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int _hashCode = 0;
        _hashCode = 29 * _hashCode + allocationControlNo;
        _hashCode = 29 * _hashCode + typeCode;
        _hashCode = 29 * _hashCode + lastMemberNo;
        _hashCode = 29 * _hashCode + (lastMemberNoNull ? 1 : 0);
        // Folds the timestamp as Long.hashCode does, XORing its high half into its low half and
        // keeping the low 32 bits.
        _hashCode = 29 * _hashCode + (int) (lastAllocationTimestamp ^ (lastAllocationTimestamp >>> 32));


        return _hashCode;
    }

    public DbsServerMemberAllocationControlPk createPk() {
        return new DbsServerMemberAllocationControlPk(allocationControlNo);
    }

    /**
     * lastMemberNoNull is not printed, so lastMemberNo=0 can appear for a row whose last member is
     * marked null.
     */
    public String toString() {
        StringBuffer ret = new StringBuffer();

        ret.append("com.evdalor.common.master.dto.DbsServerMemberAllocationControl: ");
        ret.append("allocationControlNo=" + allocationControlNo);
        ret.append(", typeCode=" + typeCode);
        ret.append(", lastMemberNo=" + lastMemberNo);
        ret.append(", lastAllocationTimestamp=" + lastAllocationTimestamp);
        return ret.toString();
    }
}
