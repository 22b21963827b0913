/*
 * Maps one row of the dbs_config_element_type table to an object and converts it to and from the
 * DbsConfigElementType DTO. setDto copies the DTO's four columns into the fields and then calls
 * createOrigCopy, so _cf_orig_value starts out equal to the state just loaded. Later setter calls
 * change only the live fields, and the snapshot keeps the loaded values beside them. Neither the
 * DTO conversion nor the snapshot carries the list of MDbsConfigElement children.
 */
package com.evdalor.common.master.model;

import com.evdalor.common.master.dto.DbsConfigElementType;
import com.evdalor.firestorm.runtime.util.ChildList;
import com.evdalor.firestorm.runtime.util.Column;
import com.evdalor.firestorm.runtime.util.PrimaryKey;
import com.evdalor.firestorm.runtime.util.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "dbs_config_element_type")
public class MDbsConfigElementType {

    /**
     * Snapshot of the column values built by createOrigCopy. It is null on a new instance until
     * setDto, createOrigCopy or set_cf_orig_value assigns one.
     */
    protected MDbsConfigElementType _cf_orig_value;
    /**
     * Read and written only through get_cf_delete and set_cf_delete in this class, and false on a
     * new instance; no method here changes it on its own.
     */
    protected boolean _cf_delete;

    @PrimaryKey()
    @Column(name = "element_type_no")
    protected int elementTypeNo;

    @ChildList()
    protected List<MDbsConfigElement> dbsConfigElementList = new ArrayList<MDbsConfigElement>();

    @Column(name = "element_type_name")
    protected String elementTypeName;

    @Column(name = "element_type_description")
    protected String elementTypeDescription;

    @Column(name = "element_type_template")
    protected String elementTypeTemplate;

    /**
     * Identity is the primary key alone: two instances with elementTypeNo 7 are equal even when
     * their name, description or template differ. A null argument fails the instanceof test and
     * yields false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MDbsConfigElementType)) {
            return false;
        }
        MDbsConfigElementType o = (MDbsConfigElementType) obj;
        if (this.elementTypeNo != o.elementTypeNo) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Returns the key itself, which matches equals, so equal instances always share a hash
        // code.
        return elementTypeNo;
    }

    public void setElementTypeNo(int elementTypeNo) {
        this.elementTypeNo = elementTypeNo;
    }

    public int getElementTypeNo() {
        return elementTypeNo;
    }

    public void setDbsConfigElementList(List<MDbsConfigElement> dbsConfigElementList) {
        this.dbsConfigElementList = dbsConfigElementList;
    }

    public List<MDbsConfigElement> getDbsConfigElementList() {
        return dbsConfigElementList;
    }

    public void setElementTypeName(String elementTypeName) {
        this.elementTypeName = elementTypeName;
    }

    public String getElementTypeName() {
        return elementTypeName;
    }

    public void setElementTypeDescription(String elementTypeDescription) {
        this.elementTypeDescription = elementTypeDescription;
    }

    public String getElementTypeDescription() {
        return elementTypeDescription;
    }

    public void setElementTypeTemplate(String elementTypeTemplate) {
        this.elementTypeTemplate = elementTypeTemplate;
    }

    public String getElementTypeTemplate() {
        return elementTypeTemplate;
    }

    public MDbsConfigElementType get_cf_orig_value() {
        return (_cf_orig_value);
    }

    public void set_cf_orig_value(MDbsConfigElementType _value) {
        _cf_orig_value = _value;
    }

    public boolean get_cf_delete() {
        return (_cf_delete);
    }

    public void set_cf_delete(boolean _value) {
        _cf_delete = _value;
    }

    public DbsConfigElementType getDto() {
        DbsConfigElementType dto = new DbsConfigElementType();
        dto.setElementTypeNo(this.getElementTypeNo());
        dto.setElementTypeName(this.getElementTypeName());
        dto.setElementTypeDescription(this.getElementTypeDescription());
        dto.setElementTypeTemplate(this.getElementTypeTemplate());
        return dto;
    }

    public void setDto(DbsConfigElementType dto) {
        this.elementTypeNo = dto.getElementTypeNo();
        this.elementTypeName = dto.getElementTypeName();
        this.elementTypeDescription = dto.getElementTypeDescription();
        this.elementTypeTemplate = dto.getElementTypeTemplate();
        // Must stay after the field assignments so that the snapshot records the DTO's values
        // rather than the previous ones.
        createOrigCopy();
    }

    public void createOrigCopy() {
        // Builds a fresh instance on each call, so an earlier snapshot is replaced rather than
        // updated. The copy's own snapshot, delete flag and child list stay at their defaults.
        _cf_orig_value = new MDbsConfigElementType();
        _cf_orig_value.setElementTypeNo(this.elementTypeNo);
        _cf_orig_value.setElementTypeName(this.elementTypeName);
        _cf_orig_value.setElementTypeDescription(this.elementTypeDescription);
        _cf_orig_value.setElementTypeTemplate(this.elementTypeTemplate);
    }

    /**
     * A null string is appended as the text null. For example, key 3 with no name gives
     * elementTypeNo=3;elementTypeName=null; and then the remaining fields.
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MDbsConfigElementType: ");
        b.append("elementTypeNo=").append(this.getElementTypeNo()).append(";");
        b.append("elementTypeName=").append(this.getElementTypeName()).append(";");
        b.append("elementTypeDescription=").append(this.getElementTypeDescription()).append(";");
        b.append("elementTypeTemplate=").append(this.getElementTypeTemplate()).append(";");
        return b.toString();
    }

}
