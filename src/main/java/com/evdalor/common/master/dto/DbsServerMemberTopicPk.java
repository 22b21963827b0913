package com.evdalor.common.master.dto;

import java.io.Serializable;

/** 
 * Primary key for SQL table DBS_SERVER_MEMBER_TOPIC. 
 */
public class DbsServerMemberTopicPk
    implements Serializable
{
    // variables
    /** Key column SERVER_MEMBER_TOPIC_NO */
    protected int serverMemberTopicNo;
    /**
     * Tracks SQL NULL separately from the int, because an int cannot hold null. Setting the number
     * never clears this flag, and neither constructor sets it.
     */
    protected boolean serverMemberTopicNoNull;

    /**
     * Set the <b>serverMemberTopicNo</b> property.
     * Field is part of the primary key.
     */
    public void setServerMemberTopicNo(int serverMemberTopicNo) {
        this.serverMemberTopicNo = serverMemberTopicNo;
    }

    /**
     * Get the <b>serverMemberTopicNo</b> property.
     * Field is part of the primary key.
     */
    public int getServerMemberTopicNo() {
        return serverMemberTopicNo;
    }

    /**
     * Default constructor.
     */
    public DbsServerMemberTopicPk() {
    }

    /**
     * Constructor using fields.
     */
    public DbsServerMemberTopicPk(int serverMemberTopicNo) {
        this.serverMemberTopicNo = serverMemberTopicNo;
    }

    /**
     * Set serverMemberTopicNo to null.
     * @param serverMemberTopicNoNull
     */
    public void setServerMemberTopicNoNull(boolean serverMemberTopicNoNull) {
        this.serverMemberTopicNoNull = serverMemberTopicNoNull;
    }

    /**
     * Determine if serverMemberTopicNo is null.
     * @return boolean
     */
    public boolean isServerMemberTopicNoNull() {
        return serverMemberTopicNoNull;
    }


    /**
     * Equals function for primary key
     */
    public boolean equals(Object _other) {
        if (_other == null) { return false; }
        if (_other == this) { return true; }
        if (!(_other instanceof DbsServerMemberTopicPk)) { return false; }
        final DbsServerMemberTopicPk _cast = (DbsServerMemberTopicPk) _other;
        // Both the number and the null flag must match, so a key flagged null never equals an
        // unflagged key with the same number.
        if (serverMemberTopicNo != _cast.serverMemberTopicNo) { return false; }
        if (serverMemberTopicNoNull != _cast.serverMemberTopicNoNull) { return false; }

        return true;
    }


    /**
     * Get the hash code value for this object.
     * @return int
     */
    public int hashCode() {
        int _hashCode = 0;
        // Starting from 0, the first step leaves just the number. For example, number 5 gives 5,
        // then 145 without the null flag or 146 with it.
        _hashCode = 29 * _hashCode + serverMemberTopicNo;
        _hashCode = 29 * _hashCode + (serverMemberTopicNoNull ? 1 : 0);

        return _hashCode;
    }

    /**
     * Utility method
     */
    public String toString() {
        final StringBuffer ret = new StringBuffer();
        ret.append("com.evdalor.common.master.dto.DbsServerMemberTopicPk: ");
        // The null flag is left out, so two unequal keys can print the same.
        ret.append( "serverMemberTopicNo=" + serverMemberTopicNo );

        return ret.toString();
    }

}
