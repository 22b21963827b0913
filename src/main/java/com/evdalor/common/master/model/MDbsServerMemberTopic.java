/*
 * Maps a dbs_server_member_topic row that links a member to a topic, and converts it to and from
 * the DbsServerMemberTopic DTO. Each link holds both an optional object reference and an int key,
 * and both are tied to the same column. The key getters take the number from the reference
 * whenever one is set, and getDto reads through those getters, so a set reference wins over a
 * stored key. setDto loads only the three int columns and then snapshots them, and it leaves any
 * referenced objects in place.
 */
package com.evdalor.common.master.model;

import com.evdalor.common.master.dto.DbsServerMemberTopic;
import com.evdalor.firestorm.runtime.util.Column;
import com.evdalor.firestorm.runtime.util.ForeignKey;
import com.evdalor.firestorm.runtime.util.ForeignKeyReference;
import com.evdalor.firestorm.runtime.util.PrimaryKey;
import com.evdalor.firestorm.runtime.util.Table;

@Table(name = "dbs_server_member_topic")
public class MDbsServerMemberTopic {

    protected MDbsServerMemberTopic _cf_orig_value;
    protected boolean _cf_delete;

    @PrimaryKey()
    @Column(name = "server_member_topic_no")
    protected int serverMemberTopicNo;

    /**
     * Optional reference to the owning member, tied to the member_no column that memberNo also
     * uses. When set, getMemberNo copies its key into memberNo.
     */
    @ForeignKeyReference(keyField="memberNo", nullable = true)
    @Column(name = "member_no")
    protected MDbsServerMember member;

    /**
     * Optional reference to the topic, tied to topic_no together with topicNo. When set, its key
     * overrides topicNo on every getTopicNo call.
     */
    @ForeignKeyReference(keyField="topicNo", nullable = true)
    @Column(name = "topic_no")
    protected MDbsTopic topic;

    /**
     * Stored topic key, used as it stands only while topic is null.
     */
    @ForeignKey()
    @Column(name = "topic_no")
    protected int topicNo;

    /**
     * Stored member key, used as it stands only while member is null.
     */
    @ForeignKey()
    @Column(name = "member_no")
    protected int memberNo;

    /**
     * Identity is serverMemberTopicNo alone, so two links with the same number are equal even when
     * they point at different members or topics.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MDbsServerMemberTopic)) {
            return false;
        }
        MDbsServerMemberTopic o = (MDbsServerMemberTopic) obj;
        if (this.serverMemberTopicNo != o.serverMemberTopicNo) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Returns the key, which keeps it consistent with equals.
        return serverMemberTopicNo;
    }

    public void setServerMemberTopicNo(int serverMemberTopicNo) {
        this.serverMemberTopicNo = serverMemberTopicNo;
    }

    public int getServerMemberTopicNo() {
        return serverMemberTopicNo;
    }

    public void setMember(MDbsServerMember member) {
        this.member = member;
    }

    public MDbsServerMember getMember() {
        return member;
    }

    // Refreshes the key from the referenced member when one is set.
    public int getMemberNo() {
        if (this.member != null) {
            this.memberNo = this.member.getMemberNo();
        }
        return memberNo;
    }

    public void setTopic(MDbsTopic topic) {
        this.topic = topic;
    }

    public MDbsTopic getTopic() {
        return topic;
    }

    // Refreshes the key from the referenced topic when one is set.
    public int getTopicNo() {
        if (this.topic != null) {
            this.topicNo = this.topic.getTopicNo();
        }
        return topicNo;
    }

    public void setTopicNo(int topicNo) {
        this.topicNo = topicNo;
    }

    public void setMemberNo(int memberNo) {
        this.memberNo = memberNo;
    }

    public MDbsServerMemberTopic get_cf_orig_value() {
        return (_cf_orig_value);
    }

    public void set_cf_orig_value(MDbsServerMemberTopic _value) {
        _cf_orig_value = _value;
    }

    public boolean get_cf_delete() {
        return (_cf_delete);
    }

    public void set_cf_delete(boolean _value) {
        _cf_delete = _value;
    }

    public DbsServerMemberTopic getDto() {
        DbsServerMemberTopic dto = new DbsServerMemberTopic();
        dto.setServerMemberTopicNo(this.getServerMemberTopicNo());
        // These getter calls run before the null checks below, so a set reference has already
        // copied its key into topicNo and memberNo. A set reference also makes its null flag
        // false, whatever the key is.
        dto.setTopicNo(this.getTopicNo());
        dto.setMemberNo(this.getMemberNo());
        // A key of 0 with no referenced object is treated as a null foreign key.
        dto.setMemberNoNull(this.member == null && this.memberNo == 0);
        // For example, a link with topic null and topicNo 0 is sent with a null flag, while
        // topicNo 5 with no topic is sent as 5.
        dto.setTopicNoNull(this.topic == null && this.topicNo == 0);
        return dto;
    }

    /**
     * Assigns only the int keys. If member or topic is still set from earlier, the next
     * getMemberNo or getTopicNo call replaces the loaded keys with the referenced objects'
     * numbers.
     */
    public void setDto(DbsServerMemberTopic dto) {
        this.serverMemberTopicNo = dto.getServerMemberTopicNo();
        this.topicNo = dto.getTopicNo();
        this.memberNo = dto.getMemberNo();
        createOrigCopy();
    }

    /**
     * Reads the raw fields rather than the getters, so the snapshot keeps the stored keys even
     * when a reference holds a different number. The snapshot itself carries no references.
     */
    public void createOrigCopy() {
        _cf_orig_value = new MDbsServerMemberTopic();
        _cf_orig_value.setServerMemberTopicNo(this.serverMemberTopicNo);
        _cf_orig_value.setTopicNo(this.topicNo);
        _cf_orig_value.setMemberNo(this.memberNo);
    }

    /**
     * The key getters called here can overwrite memberNo and topicNo from set references, so
     * printing an object may change its stored keys.
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MDbsServerMemberTopic: ");
        b.append("serverMemberTopicNo=").append(this.getServerMemberTopicNo()).append(";");
        b.append("topicNo=").append(this.getTopicNo()).append(";");
        b.append("memberNo=").append(this.getMemberNo()).append(";");
        return b.toString();
    }

}
