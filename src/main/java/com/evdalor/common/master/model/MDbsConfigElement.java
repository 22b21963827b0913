package com.evdalor.common.master.model;

import com.evdalor.common.master.dto.DbsConfigElement;
import com.evdalor.firestorm.runtime.util.ChildList;
import com.evdalor.firestorm.runtime.util.Column;
import com.evdalor.firestorm.runtime.util.ForeignKey;
import com.evdalor.firestorm.runtime.util.ForeignKeyReference;
import com.evdalor.firestorm.runtime.util.PrimaryKey;
import com.evdalor.firestorm.runtime.util.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the data dictionary for a configuration type with the structural information
 * for the actual application configuration itself.
*/
@Table(name="dbs_config_element")
public class MDbsConfigElement
{
    /** flag marking the object for deletion **/
    protected boolean _cf_delete;

    /** any original values for the object when "mirrored" **/
    protected MDbsConfigElement _cf_orig_value;

    /** def of the elementNo field **/
    @PrimaryKey
    @Column(name="element_no")
    protected int elementNo;

    /**
     * This reference and the int configNo field below map to the same config_no column.
     * getConfigNo reconciles the two.
     */
    @ForeignKeyReference(keyField="configNo",nullable=true)
    @Column(name="config_no")
    protected MDbsConfig config;

    /**
     * Marked not nullable, unlike config and elementType. Accordingly, getDto sets no null flag
     * for parentElementNo.
     */
    @ForeignKeyReference(keyField="parentElementNo",nullable=false)
    @Column(name="parent_element_no")
    protected MDbsConfigElement parentElement;

    @ForeignKeyReference(keyField="elementTypeNo",nullable=true)
    @Column(name="element_type_no")
    protected MDbsConfigElementType elementType;

    /**
     * Child elements of this element. The DTO conversion and snapshot methods do not touch this
     * list.
     */
    @ChildList()
    protected List<MDbsConfigElement> dbsConfigElementList = new ArrayList<MDbsConfigElement>();

    /** def of the parentElementNo field **/
    @ForeignKey
    @Column(name="parent_element_no")
    protected int parentElementNo;

    /** def of the elementTypeNo field **/
    @ForeignKey
    @Column(name="element_type_no")
    protected int elementTypeNo;

    /** def of the elementName field **/
    @Column(name="element_name")
    protected String elementName;

    /** def of the elementContent field **/
    @Column(name="element_content")
    protected String elementContent;

    /** def of the configNo field **/
    @ForeignKey
    @Column(name="config_no")
    protected int configNo;

    /**
     * determines if two objects are equal
     * @param obj the object to be compared against
     * @return true if are equal, otherwise false
     */
    public boolean equals(Object obj)
    {
        // Only elementNo is compared, and it also serves as the hash. Parent, type, name, content
        // and configNo are ignored.
        if (!(obj instanceof MDbsConfigElement)) return false;
        MDbsConfigElement o = (MDbsConfigElement)obj;
        if ((elementNo != o.elementNo)) return false;
        return true;
    }

    /**
     * returns a hash code that agrees with equals
     * @return the hash code
     */
    public int hashCode()
    {
        return elementNo;
    }

    /**
     * Method 'setElementNo'
     *
     * @param elementNo
     */
    public void setElementNo(int elementNo)
    {
        this.elementNo = elementNo;
    }

    /**
     * Method 'getElementNo'
     *
     * @return int
     */
    public int getElementNo()
    {
        return elementNo;
    }

    /**
     * Method 'setConfig'
     *
     * @param config
     */
    public void setConfig(MDbsConfig config)
    {
        this.config = config;
    }

    /**
     * Method 'getConfig'
     *
     * @return MDbsConfig
     */
    public MDbsConfig getConfig()
    {
        return config;
    }

    /**
     * Method 'getConfigNo'
     *
     * @return int
     */
    public int getConfigNo()
    {
        // When a config object is attached, its key overwrites the stored configNo. A value set
        // through setConfigNo is therefore replaced on the next read. With no config attached, the
        // stored field is returned.
        if (config != null) configNo = config.getConfigNo();
        return configNo;
    }

    /**
     * Method 'setParentElement'
     *
     * @param parentElement
     */
    public void setParentElement(MDbsConfigElement parentElement)
    {
        this.parentElement = parentElement;
    }

    /**
     * Method 'getParentElement'
     *
     * @return MDbsConfigElement
     */
    public MDbsConfigElement getParentElement()
    {
        return parentElement;
    }

    /**
     * Method 'getParentElementNo'
     *
     * @return int
     */
    public int getParentElementNo()
    {
        // Same rule as getConfigNo: an attached parent's elementNo wins over setParentElementNo
        // and is written back into the field.
        if (parentElement != null) parentElementNo = parentElement.getElementNo();
        return parentElementNo;
    }

    /**
     * Method 'setElementType'
     *
     * @param elementType
     */
    public void setElementType(MDbsConfigElementType elementType)
    {
        this.elementType = elementType;
    }

    /**
     * Method 'getElementType'
     *
     * @return MDbsConfigElementType
     */
    public MDbsConfigElementType getElementType()
    {
        return elementType;
    }

    /**
     * Method 'getElementTypeNo'
     *
     * @return int
     */
    public int getElementTypeNo()
    {
        // An attached elementType's number replaces the stored elementTypeNo on each read.
        if (elementType != null) elementTypeNo = elementType.getElementTypeNo();
        return elementTypeNo;
    }

    /**
     * Method 'setDbsConfigElementList'
     *
     * @param dbsConfigElementList
     */
    public void setDbsConfigElementList(List<MDbsConfigElement> dbsConfigElementList)
    {
        this.dbsConfigElementList = dbsConfigElementList;
    }

    /**
     * Method 'getDbsConfigElementList'
     *
     * @return List<MDbsConfigElement>
     */
    public List<MDbsConfigElement> getDbsConfigElementList()
    {
        return dbsConfigElementList;
    }

    /**
     * Method 'setParentElementNo'
     *
     * @param parentElementNo
     */
    public void setParentElementNo(int parentElementNo)
    {
        this.parentElementNo = parentElementNo;
    }

    /**
     * Method 'setElementTypeNo'
     *
     * @param elementTypeNo
     */
    public void setElementTypeNo(int elementTypeNo)
    {
        this.elementTypeNo = elementTypeNo;
    }

    /**
     * Method 'setElementName'
     *
     * @param elementName
     */
    public void setElementName(String elementName)
    {
        this.elementName = elementName;
    }

    /**
     * Method 'getElementName'
     *
     * @return String
     */
    public String getElementName()
    {
        return elementName;
    }

    /**
     * Method 'setElementContent'
     *
     * @param elementContent
     */
    public void setElementContent(String elementContent)
    {
        this.elementContent = elementContent;
    }

    /**
     * Method 'getElementContent'
     *
     * @return String
     */
    public String getElementContent()
    {
        return elementContent;
    }

    /**
     * Method 'setConfigNo'
     *
     * @param configNo
     */
    public void setConfigNo(int configNo)
    {
        this.configNo = configNo;
    }

    /**
     * returns the original state of the object when last saved.
     * @return the original MDbsConfigElement state
     */
    public MDbsConfigElement get_cf_orig_value()
    {
        return _cf_orig_value;
    }

    /**
     * sets the original state of the object for when changes are saved
     * @param _value the original MDbsConfigElement to set
     */
    public void set_cf_orig_value( MDbsConfigElement _value )
    {
        _cf_orig_value = _value;
    }

    /**
     * returns true if the object is being flagged for deletion
     * @return true if the object is marked for deletion
     */
    public boolean get_cf_delete()
    {
        return _cf_delete;
    }

    /**
     * set the state of the delete flag
     * @param _value the value of the delete flag
     */
    public void set_cf_delete( boolean _value )
    {
        _cf_delete = _value;
    }

    /**
     * converts this model object into a pure DTO equivalent
     * @return a new instance of DbsConfigElement with current values from this object
     */
    public DbsConfigElement getDto()
    {
        DbsConfigElement dto = new DbsConfigElement();
        // The key fields go through the getters, so attached parent, type and config objects
        // supply the numbers. As a side effect, the int fields are updated.
        dto.setElementNo( getElementNo() );
        dto.setParentElementNo( getParentElementNo() );
        dto.setElementTypeNo( getElementTypeNo() );
        dto.setElementName( getElementName() );
        dto.setElementContent( getElementContent() );
        dto.setConfigNo( getConfigNo() );
        // A missing config with configNo 0 is reported as a database null. For example, config
        // null with configNo 0 gives true, and configNo 5 gives false. This means a real configNo
        // of 0 with no attached object cannot be stored as 0.
        dto.setConfigNoNull( (config == null && configNo == 0) );
        dto.setElementTypeNoNull( (elementType == null && elementTypeNo == 0) );

        return dto;
    }

    /**
     * takes a pure DTO instance and sets all the local values to match, then mirrors the values.
     * @param dto the DTO to push the values from
     */
    public void setDto( DbsConfigElement dto )
    {
        // Reads the raw key numbers and ignores the DTO's null flags. Attached config,
        // parentElement and elementType objects are not cleared, so the getters keep returning
        // their keys over these loaded values.
        elementNo = dto.getElementNo();
        parentElementNo = dto.getParentElementNo();
        elementTypeNo = dto.getElementTypeNo();
        elementName = dto.getElementName();
        elementContent = dto.getElementContent();
        configNo = dto.getConfigNo();
        createOrigCopy();
    }

    /**
     * creates an old value copy of the object
     */
    public void createOrigCopy()
    {
        // Copies the raw int fields rather than calling the getters. Keys from attached objects
        // appear in the snapshot only if a getter has already synced them. References and the
        // child list are not copied.
        _cf_orig_value = new MDbsConfigElement();
        _cf_orig_value.setElementNo( elementNo );
        _cf_orig_value.setParentElementNo( parentElementNo );
        _cf_orig_value.setElementTypeNo( elementTypeNo );
        _cf_orig_value.setElementName( elementName );
        _cf_orig_value.setElementContent( elementContent );
        _cf_orig_value.setConfigNo( configNo );
    }

    /**
     * creates a string representation of DBS_CONFIG_ELEMENT - typically used for debugging.
     * @return a string representation of DBS_CONFIG_ELEMENT
     */
    public String toString()
    {
        // The getter calls here sync the int key fields from any attached objects, so printing the
        // object can change those fields.
        StringBuilder b = new StringBuilder();
        b.append( "MDbsConfigElement: " );
        b.append( "elementNo=" ).append( getElementNo() ).append( ";" );
        b.append( "parentElementNo=" ).append( getParentElementNo() ).append( ";" );
        b.append( "elementTypeNo=" ).append( getElementTypeNo() ).append( ";" );
        b.append( "elementName=" ).append( getElementName() ).append( ";" );
        b.append( "elementContent=" ).append( getElementContent() ).append( ";" );
        b.append( "configNo=" ).append( getConfigNo() ).append( ";" );

        return b.toString();
    }
}
