/*
 * Key for a server member, built by DbsServerMember.createPk from memberNo. Alongside the number
 * it carries a null marker that only setMemberNoNull changes. equals and hashCode compare both,
 * while toString prints the number alone.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

public class DbsServerMemberPk implements Serializable {

    protected int memberNo;
    protected boolean memberNoNull;

    public void setMemberNo(int memberNo) {
        this.memberNo = memberNo;
    }

    public int getMemberNo() {
        return memberNo;
    }

    public DbsServerMemberPk() {
    }

    public DbsServerMemberPk(int memberNo) {
        this.memberNo = memberNo;
    }

    public void setMemberNoNull(boolean memberNoNull) {
        this.memberNoNull = memberNoNull;
    }

    public boolean isMemberNoNull() {
        return memberNoNull;
    }

    public boolean equals(Object _other) {
        if (_other == null) {
            return false;
        }

        if (_other == this) {
            return true;
        }

        if (!(_other instanceof DbsServerMemberPk)) {
            return false;
        }

        final DbsServerMemberPk _cast = (DbsServerMemberPk) _other;

        if (memberNo != _cast.memberNo) {
            return false;
        }

        // Because the marker takes part in equality, a key marked null never matches the unmarked
        // key that createPk returns for the same number.
        if (memberNoNull != _cast.memberNoNull) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int _hashCode = 0;
        // memberNo 7 unmarked hashes to 203, and marked to 204.
        _hashCode = 29 * _hashCode + memberNo;
        _hashCode = 29 * _hashCode + (memberNoNull ? 1 : 0);


        return _hashCode;
    }

    public String toString() {
        StringBuffer ret = new StringBuffer();

        ret.append("com.evdalor.common.master.dto.DbsServerMemberPk: ");
        ret.append("memberNo=" + memberNo);
        return ret.toString();
    }
}
