package com.evdalor.common.master.dto;

import java.io.Serializable;

/** 
 * Data transfer object for SQL table DBS_TOPIC.
 */
public class DbsTopic
    implements Serializable
{
    // variables
    protected int topicNo;
    /**
     * May be null. equals and hashCode both treat a null name as a distinct value.
     */
    protected String topicName;

    /**
     * Get the (primary key) <b>topicNo</b> property.
     * Field is part of the primary key.
     */
    public int getTopicNo() {
        return topicNo;
    }

    /**
     * Set the (primary key) <b>topicNo</b> property.
     * Field is part of the primary key.
     */
    public void setTopicNo(int topicNo) {
        this.topicNo = topicNo;
    }

    /**
     * Get the <b>topicName</b> property.
     */
    public String getTopicName() {
        return topicName;
    }

    /**
     * Set the <b>topicName</b> property.
     */
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * Equals function for data transfer object
     */
    public boolean equals(Object _other) {
        if (_other == null) { return false; }
        if (_other == this) { return true; }
        if (!(_other instanceof DbsTopic)) { return false; }
        final DbsTopic _cast = (DbsTopic) _other;
        if (topicNo != _cast.topicNo) { return false; }
        // A null name equals only another null name. A non-null name is compared by content.
        if (topicName == null ? _cast.topicName != topicName : !topicName.equals( _cast.topicName )) { return false; }

        return true;
    }


    /**
     * Get the hash code value for this object.
     * @return int
     */
    public int hashCode() {
        int _hashCode = 0;
        _hashCode = 29 * _hashCode + topicNo;
        // A null name adds nothing, so topic 3 with no name hashes to 3. Topic 3 named "a" hashes
        // to 3 * 29 + 97 = 184.
        if (topicName != null) {
            _hashCode = 29 * _hashCode + topicName.hashCode();
        }

        return _hashCode;
    }


    /**
     * Creates a <code>DbsTopicPk</code> using the primary key data in this <code>DbsTopic</code> object.
     * @return DbsTopicPk
     */
    public DbsTopicPk createPk()
    {return new DbsTopicPk(topicNo);
    }

    /**
     * Utility method
     */
    public String toString() {
        final StringBuffer ret = new StringBuffer();
        ret.append("com.evdalor.common.master.dto.DbsTopic: ");
        ret.append( "topicNo=" + topicNo );
        // A null name prints as the text "null".
        ret.append( ", topicName=" + topicName );

        return ret.toString();
    }

}
