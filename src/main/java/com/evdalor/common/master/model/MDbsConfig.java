package com.evdalor.common.master.model;

import com.evdalor.common.master.dto.DbsConfig;
import com.evdalor.firestorm.runtime.util.ChildList;
import com.evdalor.firestorm.runtime.util.Column;
import com.evdalor.firestorm.runtime.util.PrimaryKey;
import com.evdalor.firestorm.runtime.util.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row model for dbs_config, keyed by configNo. It also carries a child list of MDbsConfigElement
 * rows, which the DTO conversion and snapshot methods below never touch.
 */
@Table(name="dbs_config")
public class MDbsConfig
{
    /** flag marking the object for deletion **/
    protected boolean _cf_delete;

    /** any original values for the object when "mirrored" **/
    protected MDbsConfig _cf_orig_value;

    /** def of the configNo field **/
    @PrimaryKey
    @Column(name="config_no")
    protected int configNo;

    /**
     * Starts as an empty list, but the setter can replace it with any list, including null.
     * getDto, setDto and createOrigCopy ignore it entirely.
     */
    @ChildList()
    protected List<MDbsConfigElement> dbsConfigElementList = new ArrayList<MDbsConfigElement>();

    /** def of the configName field **/
    @Column(name="config_name")
    protected String configName;

    /** def of the version field **/
    @Column(name="version")
    protected float version;

    /** def of the typeCode field **/
    @Column(name="type_code")
    protected String typeCode;

    /** def of the configStatusCode field **/
    @Column(name="config_status_code")
    protected short configStatusCode;

    /** def of the rootElementNo field **/
    @Column(name="root_element_no")
    protected int rootElementNo;

    /** def of the configDoc field **/
    @Column(name="config_doc")
    protected String configDoc;

    /** def of the deployTimestamp field **/
    @Column(name="deploy_timestamp")
    protected Date deployTimestamp;

    /** def of the lastUpdate field **/
    @Column(name="last_update")
    protected Date lastUpdate;

    /**
     * determines if two objects are equal
     * @param obj the object to be compared against
     * @return true if are equal, otherwise false
     */
    public boolean equals(Object obj)
    {
        // Only configNo is compared. Two instances that never had configNo set both hold 0 and
        // compare equal, whatever their other fields contain.
        if (!(obj instanceof MDbsConfig)) return false;
        MDbsConfig o = (MDbsConfig)obj;
        if ((configNo != o.configNo)) return false;
        return true;
    }

    /**
     * returns a hash code that agrees with equals
     * @return the hash code
     */
    public int hashCode()
    {
        // The key value itself serves as the hash. For example, configNo 42 hashes to 42, which
        // stays consistent with equals.
        return configNo;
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
     * Method 'getConfigNo'
     *
     * @return int
     */
    public int getConfigNo()
    {
        return configNo;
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
     * Method 'setConfigName'
     *
     * @param configName
     */
    public void setConfigName(String configName)
    {
        this.configName = configName;
    }

    /**
     * Method 'getConfigName'
     *
     * @return String
     */
    public String getConfigName()
    {
        return configName;
    }

    /**
     * Method 'setVersion'
     *
     * @param version
     */
    public void setVersion(float version)
    {
        this.version = version;
    }

    /**
     * Method 'getVersion'
     *
     * @return float
     */
    public float getVersion()
    {
        return version;
    }

    /**
     * Method 'setTypeCode'
     *
     * @param typeCode
     */
    public void setTypeCode(String typeCode)
    {
        this.typeCode = typeCode;
    }

    /**
     * Method 'getTypeCode'
     *
     * @return String
     */
    public String getTypeCode()
    {
        return typeCode;
    }

    /**
     * Method 'setConfigStatusCode'
     *
     * @param configStatusCode
     */
    public void setConfigStatusCode(short configStatusCode)
    {
        this.configStatusCode = configStatusCode;
    }

    /**
     * Method 'getConfigStatusCode'
     *
     * @return short
     */
    public short getConfigStatusCode()
    {
        return configStatusCode;
    }

    /**
     * Method 'setRootElementNo'
     *
     * @param rootElementNo
     */
    public void setRootElementNo(int rootElementNo)
    {
        this.rootElementNo = rootElementNo;
    }

    /**
     * Method 'getRootElementNo'
     *
     * @return int
     */
    public int getRootElementNo()
    {
        return rootElementNo;
    }

    /**
     * Method 'setConfigDoc'
     *
     * @param configDoc
     */
    public void setConfigDoc(String configDoc)
    {
        this.configDoc = configDoc;
    }

    /**
     * Method 'getConfigDoc'
     *
     * @return String
     */
    public String getConfigDoc()
    {
        return configDoc;
    }

    /**
     * Method 'setDeployTimestamp'
     *
     * @param deployTimestamp
     */
    public void setDeployTimestamp(Date deployTimestamp)
    {
        this.deployTimestamp = deployTimestamp;
    }

    /**
     * Method 'getDeployTimestamp'
     *
     * @return Date
     */
    public Date getDeployTimestamp()
    {
        return deployTimestamp;
    }

    /**
     * Method 'setLastUpdate'
     *
     * @param lastUpdate
     */
    public void setLastUpdate(Date lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Method 'getLastUpdate'
     *
     * @return Date
     */
    public Date getLastUpdate()
    {
        return lastUpdate;
    }

    /**
     * returns the original state of the object when last saved.
     * @return the original MDbsConfig state
     */
    public MDbsConfig get_cf_orig_value()
    {
        return _cf_orig_value;
    }

    /**
     * sets the original state of the object for when changes are saved
     * @param _value the original MDbsConfig to set
     */
    public void set_cf_orig_value( MDbsConfig _value )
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
     * @return a new instance of DbsConfig with current values from this object
     */
    public DbsConfig getDto()
    {
        // The child element list is not part of the DTO. Only the scalar and date columns are
        // transferred.
        DbsConfig dto = new DbsConfig();
        dto.setConfigNo( getConfigNo() );
        dto.setConfigName( getConfigName() );
        dto.setVersion( getVersion() );
        dto.setTypeCode( getTypeCode() );
        dto.setConfigStatusCode( getConfigStatusCode() );
        dto.setRootElementNo( getRootElementNo() );
        dto.setConfigDoc( getConfigDoc() );
        dto.setDeployTimestamp( getDeployTimestamp() );
        dto.setLastUpdate( getLastUpdate() );

        return dto;
    }

    /**
     * takes a pure DTO instance and sets all the local values to match, then mirrors the values.
     * @param dto the DTO to push the values from
     */
    public void setDto( DbsConfig dto )
    {
        // A null dto throws NullPointerException. dbsConfigElementList keeps whatever it held
        // before, since the DTO carries no list.
        configNo = dto.getConfigNo();
        configName = dto.getConfigName();
        version = dto.getVersion();
        typeCode = dto.getTypeCode();
        configStatusCode = dto.getConfigStatusCode();
        rootElementNo = dto.getRootElementNo();
        configDoc = dto.getConfigDoc();
        deployTimestamp = dto.getDeployTimestamp();
        lastUpdate = dto.getLastUpdate();
        // Runs after every column is assigned, so the snapshot matches the values just loaded.
        createOrigCopy();
    }

    /**
     * creates an old value copy of the object
     */
    public void createOrigCopy()
    {
        // The snapshot shares the same Date objects as this instance, because the setters store
        // the reference. Mutating a Date in place therefore changes both copies. The snapshot gets
        // its own empty element list, not a copy of this one.
        _cf_orig_value = new MDbsConfig();
        _cf_orig_value.setConfigNo( configNo );
        _cf_orig_value.setConfigName( configName );
        _cf_orig_value.setVersion( version );
        _cf_orig_value.setTypeCode( typeCode );
        _cf_orig_value.setConfigStatusCode( configStatusCode );
        _cf_orig_value.setRootElementNo( rootElementNo );
        _cf_orig_value.setConfigDoc( configDoc );
        _cf_orig_value.setDeployTimestamp( deployTimestamp );
        _cf_orig_value.setLastUpdate( lastUpdate );
    }

    /**
     * creates a string representation of DBS_CONFIG - typically used for debugging.
     * @return a string representation of DBS_CONFIG
     */
    public String toString()
    {
        // configDoc is appended whole, so the string can be as long as the stored document.
        StringBuilder b = new StringBuilder();
        b.append( "MDbsConfig: " );
        b.append( "configNo=" ).append( getConfigNo() ).append( ";" );
        b.append( "configName=" ).append( getConfigName() ).append( ";" );
        b.append( "version=" ).append( getVersion() ).append( ";" );
        b.append( "typeCode=" ).append( getTypeCode() ).append( ";" );
        b.append( "configStatusCode=" ).append( getConfigStatusCode() ).append( ";" );
        b.append( "rootElementNo=" ).append( getRootElementNo() ).append( ";" );
        b.append( "configDoc=" ).append( getConfigDoc() ).append( ";" );
        b.append( "deployTimestamp=" ).append( getDeployTimestamp() ).append( ";" );
        b.append( "lastUpdate=" ).append( getLastUpdate() ).append( ";" );

        return b.toString();
    }
}
