/*
 * Maps a dbs_topic row, made of a key and a name, to an object and converts it to and from the
 * DbsTopic DTO. setDto loads both columns and then calls createOrigCopy, so _cf_orig_value holds
 * the loaded values while setters change the live fields. Topic links in the list of
 * MDbsServerMemberTopic children are outside the DTO and the snapshot. Those links find a topic's
 * number through getTopicNo, so a changed topicNo reaches them the next time they read it.
 */
package com.evdalor.common.master.model;

import com.evdalor.common.master.dto.DbsTopic;
import com.evdalor.firestorm.runtime.util.ChildList;
import com.evdalor.firestorm.runtime.util.Column;
import com.evdalor.firestorm.runtime.util.PrimaryKey;
import com.evdalor.firestorm.runtime.util.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "dbs_topic")
public class MDbsTopic {

    /**
     * Snapshot of topicNo and topicName. It is null until setDto, createOrigCopy or
     * set_cf_orig_value assigns one.
     */
    protected MDbsTopic _cf_orig_value;
    protected boolean _cf_delete;

    @PrimaryKey()
    @Column(name = "topic_no")
    protected int topicNo;

    @ChildList()
    protected List<MDbsServerMemberTopic> dbsServerMemberTopicList = new ArrayList<MDbsServerMemberTopic>();

    @Column(name = "topic_name")
    protected String topicName;

    /**
     * Only topicNo counts, so topics numbered 2 named differently are equal. A null argument
     * yields false through instanceof.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MDbsTopic)) {
            return false;
        }
        MDbsTopic o = (MDbsTopic) obj;
        if (this.topicNo != o.topicNo) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The key is used as the hash, which agrees with equals.
        return topicNo;
    }

    public void setTopicNo(int topicNo) {
        this.topicNo = topicNo;
    }

    public int getTopicNo() {
        return topicNo;
    }

    public void setDbsServerMemberTopicList(List<MDbsServerMemberTopic> dbsServerMemberTopicList) {
        this.dbsServerMemberTopicList = dbsServerMemberTopicList;
    }

    public List<MDbsServerMemberTopic> getDbsServerMemberTopicList() {
        return dbsServerMemberTopicList;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicName() {
        return topicName;
    }

    public MDbsTopic get_cf_orig_value() {
        return (_cf_orig_value);
    }

    public void set_cf_orig_value(MDbsTopic _value) {
        _cf_orig_value = _value;
    }

    public boolean get_cf_delete() {
        return (_cf_delete);
    }

    public void set_cf_delete(boolean _value) {
        _cf_delete = _value;
    }

    public DbsTopic getDto() {
        DbsTopic dto = new DbsTopic();
        dto.setTopicNo(this.getTopicNo());
        dto.setTopicName(this.getTopicName());
        return dto;
    }

    public void setDto(DbsTopic dto) {
        this.topicNo = dto.getTopicNo();
        this.topicName = dto.getTopicName();
        // Runs after both assignments so that the snapshot matches the DTO just loaded.
        createOrigCopy();
    }

    public void createOrigCopy() {
        // A new snapshot object on every call, holding only the two columns and an empty child
        // list.
        _cf_orig_value = new MDbsTopic();
        _cf_orig_value.setTopicNo(this.topicNo);
        _cf_orig_value.setTopicName(this.topicName);
    }

    /**
     * Prints topicNo and topicName as name=value; pairs, with a missing name shown as null.
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MDbsTopic: ");
        b.append("topicNo=").append(this.getTopicNo()).append(";");
        b.append("topicName=").append(this.getTopicName()).append(";");
        return b.toString();
    }

}
