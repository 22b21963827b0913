/*
 * Links a topic number to a member number under its own serverMemberTopicNo. Both link columns
 * carry null flags that start true and are cleared by their setters, so a fresh link reports both
 * sides as null. equals and hashCode use all three numbers and both flags, while createPk keys the
 * link by serverMemberTopicNo alone.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

public class DbsServerMemberTopic implements Serializable {

    /**
     * Has no null flag and is the only value that createPk copies into the key.
     */
    protected int serverMemberTopicNo;
    protected int topicNo;
    /**
     * True until setTopicNo runs; setTopicNoNull(true) marks it null again without clearing the
     * stored number.
     */
    protected boolean topicNoNull = true;
    protected int memberNo;
    protected boolean memberNoNull = true;

    public int getServerMemberTopicNo() {
        return serverMemberTopicNo;
    }

    public void setServerMemberTopicNo(int serverMemberTopicNo) {
        this.serverMemberTopicNo = serverMemberTopicNo;
    }

    public int getTopicNo() {
        return topicNo;
    }

    public void setTopicNo(int topicNo) {
        this.topicNo = topicNo;
        topicNoNull = false;
    }

    public void setTopicNoNull(boolean value) {
        topicNoNull = value;
    }

    public boolean isTopicNoNull() {
        return topicNoNull;
    }

    public int getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(int memberNo) {
        this.memberNo = memberNo;
        memberNoNull = false;
    }

    public void setMemberNoNull(boolean value) {
        memberNoNull = value;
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

        if (!(_other instanceof DbsServerMemberTopic)) {
            return false;
        }

        final DbsServerMemberTopic _cast = (DbsServerMemberTopic) _other;

        if (serverMemberTopicNo != _cast.serverMemberTopicNo) {
            return false;
        }

        // Numbers and flags are checked separately, so a link with topicNo 5 marked null differs
        // from a fresh link holding 0, though both report the topic as null.
        if (topicNo != _cast.topicNo) {
            return false;
        }

        if (topicNoNull != _cast.topicNoNull) {
            return false;
        }

        if (memberNo != _cast.memberNo) {
            return false;
        }

        if (memberNoNull != _cast.memberNoNull) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int _hashCode = 0;
        // Link 1 for topic 2 and member 3, with both set, folds through 1, 31, 899, 26074 and
        // hashes to 756146.
        _hashCode = 29 * _hashCode + serverMemberTopicNo;
        _hashCode = 29 * _hashCode + topicNo;
        _hashCode = 29 * _hashCode + (topicNoNull ? 1 : 0);
        _hashCode = 29 * _hashCode + memberNo;
        _hashCode = 29 * _hashCode + (memberNoNull ? 1 : 0);


        return _hashCode;
    }

    public DbsServerMemberTopicPk createPk() {
        return new DbsServerMemberTopicPk(serverMemberTopicNo);
    }

    /**
     * Null flags are left out, so a fresh link prints topicNo=0, memberNo=0.
     */
    public String toString() {
        StringBuffer ret = new StringBuffer();

        ret.append("com.evdalor.common.master.dto.DbsServerMemberTopic: ");
        ret.append("serverMemberTopicNo=" + serverMemberTopicNo);
        ret.append(", topicNo=" + topicNo);
        ret.append(", memberNo=" + memberNo);
        return ret.toString();
    }
}
