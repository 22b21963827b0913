package com.evdalor.common.master.dto;

import java.io.Serializable;

/** 
 * Primary key for SQL table DBS_TOPIC. 
 */
public class DbsTopicPk
    implements Serializable
{
    // variables
    /** Key column TOPIC_NO */
    protected int topicNo;
    /**
     * Marks TOPIC_NO as SQL NULL, because the int field cannot hold null. Neither constructor nor
     * setTopicNo changes this flag.
     */
    protected boolean topicNoNull;

    /**
     * Set the <b>topicNo</b> property.
     * Field is part of the primary key.
     */
    public void setTopicNo(int topicNo) {
        this.topicNo = topicNo;
    }

    /**
     * Get the <b>topicNo</b> property.
     * Field is part of the primary key.
     */
    public int getTopicNo() {
        return topicNo;
    }

    /**
     * Default constructor.
     */
    public DbsTopicPk() {
    }

    /**
     * Constructor using fields.
     */
    public DbsTopicPk(int topicNo) {
        this.topicNo = topicNo;
    }

    /**
     * Set topicNo to null.
     * @param topicNoNull
     */
    public void setTopicNoNull(boolean topicNoNull) {
        this.topicNoNull = topicNoNull;
    }

    /**
     * Determine if topicNo is null.
     * @return boolean
     */
    public boolean isTopicNoNull() {
        return topicNoNull;
    }


    /**
     * Equals function for primary key
     */
    public boolean equals(Object _other) {
        if (_other == null) { return false; }
        if (_other == this) { return true; }
        if (!(_other instanceof DbsTopicPk)) { return false; }
        final DbsTopicPk _cast = (DbsTopicPk) _other;
        if (topicNo != _cast.topicNo) { return false; }
        // Keys with the same number but different null flags are unequal. This keeps equals in
        // step with hashCode, which also mixes in the flag.
        if (topicNoNull != _cast.topicNoNull) { return false; }

        return true;
    }


    /**
     * Get the hash code value for this object.
     * @return int
     */
    public int hashCode() {
        int _hashCode = 0;
        _hashCode = 29 * _hashCode + topicNo;
        // For example, topic 7 hashes to 29 * 7 = 203, or 204 when flagged null.
        _hashCode = 29 * _hashCode + (topicNoNull ? 1 : 0);

        return _hashCode;
    }

    /**
     * Utility method
     */
    public String toString() {
        final StringBuffer ret = new StringBuffer();
        ret.append("com.evdalor.common.master.dto.DbsTopicPk: ");
        // The null flag is omitted, so a flagged key prints the same as an unflagged key with the
        // same number.
        ret.append( "topicNo=" + topicNo );

        return ret.toString();
    }

}
