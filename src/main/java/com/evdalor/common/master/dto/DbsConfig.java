/*
 * Carries one configuration record: number, name, version, type code, status code, root element
 * number, document text and two timestamps. Version, status code and root element number each pair
 * with a flag that starts true and is cleared by the matching value setter, marking whether a
 * number was ever given. equals and hashCode cover every field and every flag. createPk keeps only
 * configNo, so the key does not depend on the record's other contents.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

/**
 * DbsConfig
 */
public class DbsConfig
implements Serializable
{
    /**
     * The only field copied into the key by createPk. It has no null flag and reads 0 until set.
     */
    protected int configNo;
    protected String configName;
    /**
     * Meaningful only when versionNull is false; a fresh object reports 0.0f with the flag true.
     */
    protected float version;
    /**
     * Starts true, so an unset version reads as absent. setVersion clears it, and
     * setVersionNull(true) marks the version absent again without resetting the stored number.
     */
    protected boolean versionNull = true;
    protected String typeCode;
    protected short configStatusCode;
    /**
     * Follows the same pattern as versionNull: true until setConfigStatusCode runs.
     */
    protected boolean configStatusCodeNull = true;
    protected int rootElementNo;
    /**
     * Follows the same pattern: true until setRootElementNo runs, and the old number stays stored
     * if the flag is later set back to true.
     */
    protected boolean rootElementNoNull = true;
    protected String configDoc;
    protected java.util.Date deployTimestamp;
    protected java.util.Date lastUpdate;


    public int getConfigNo()
    {
        return this.configNo;
    }

    public void setConfigNo(int configNo)
    {
        this.configNo = configNo;
    }

    public String getConfigName()
    {
        return this.configName;
    }

    public void setConfigName(String configName)
    {
        this.configName = configName;
    }

    public float getVersion()
    {
        return this.version;
    }

    public void setVersion(float version)
    {
        this.version = version;
        // Clearing the flag here means callers need not call setVersionNull(false) after assigning
        // a value.
        this.versionNull = false;
    }

    public void setVersionNull(boolean value)
    {
        // Changes only the flag. The stored version is kept and still counts in equals and
        // hashCode.
        this.versionNull = value;
    }

    public boolean isVersionNull()
    {
        return this.versionNull;
    }

    public String getTypeCode()
    {
        return this.typeCode;
    }

    public void setTypeCode(String typeCode)
    {
        this.typeCode = typeCode;
    }

    public short getConfigStatusCode()
    {
        return this.configStatusCode;
    }

    public void setConfigStatusCode(short configStatusCode)
    {
        this.configStatusCode = configStatusCode;
        this.configStatusCodeNull = false;
    }

    public void setConfigStatusCodeNull(boolean value)
    {
        this.configStatusCodeNull = value;
    }

    public boolean isConfigStatusCodeNull()
    {
        return this.configStatusCodeNull;
    }

    public int getRootElementNo()
    {
        return this.rootElementNo;
    }

    public void setRootElementNo(int rootElementNo)
    {
        this.rootElementNo = rootElementNo;
        this.rootElementNoNull = false;
    }

    public void setRootElementNoNull(boolean value)
    {
        this.rootElementNoNull = value;
    }

    public boolean isRootElementNoNull()
    {
        return this.rootElementNoNull;
    }

    public String getConfigDoc()
    {
        return this.configDoc;
    }

    public void setConfigDoc(String configDoc)
    {
        this.configDoc = configDoc;
    }

    public java.util.Date getDeployTimestamp()
    {
        return this.deployTimestamp;
    }

    public void setDeployTimestamp(java.util.Date deployTimestamp)
    {
        this.deployTimestamp = deployTimestamp;
    }

    public java.util.Date getLastUpdate()
    {
        return this.lastUpdate;
    }

    public void setLastUpdate(java.util.Date lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }


    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals( Object _other )
    {
        if ( _other == null )
        {
            return false;
        }

        if ( _other == this )
        {
            return true;
        }

        if ( !(_other instanceof com.evdalor.common.master.dto.DbsConfig) )
        {
            return false;
        }

        com.evdalor.common.master.dto.DbsConfig _cast = (com.evdalor.common.master.dto.DbsConfig) _other;

        if ( this.configNo != _cast.configNo )
        {
            return false;
        }

        if ( this.configName == null ? _cast.configName != this.configName : !this.configName.equals( _cast.configName ) )
        {
            return false;
        }

        // The float is compared with != and its flag is compared separately next, so equality
        // needs both the number and its flag to match.
        if ( this.version != _cast.version )
        {
            return false;
        }

        if ( this.versionNull != _cast.versionNull )
        {
            return false;
        }

        if ( this.typeCode == null ? _cast.typeCode != this.typeCode : !this.typeCode.equals( _cast.typeCode ) )
        {
            return false;
        }

        if ( this.configStatusCode != _cast.configStatusCode )
        {
            return false;
        }

        if ( this.configStatusCodeNull != _cast.configStatusCodeNull )
        {
            return false;
        }

        if ( this.rootElementNo != _cast.rootElementNo )
        {
            return false;
        }

        if ( this.rootElementNoNull != _cast.rootElementNoNull )
        {
            return false;
        }

        if ( this.configDoc == null ? _cast.configDoc != this.configDoc : !this.configDoc.equals( _cast.configDoc ) )
        {
            return false;
        }

        // Dates compare with java.util.Date.equals, that is, by their millisecond values; null
        // matches only null.
        if ( this.deployTimestamp == null ? _cast.deployTimestamp != this.deployTimestamp : !this.deployTimestamp.equals( _cast.deployTimestamp ) )
        {
            return false;
        }

        if ( this.lastUpdate == null ? _cast.lastUpdate != this.lastUpdate : !this.lastUpdate.equals( _cast.lastUpdate ) )
        {
            return false;
        }


        return true;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        int _hashCode = 0;
        // Each number is folded in declared order with multiplier 29, and null strings and dates
        // are skipped rather than adding zero.
        _hashCode = 29 * _hashCode + this.configNo;

        if ( this.configName != null )
        {
            _hashCode = 29 * _hashCode + this.configName.hashCode();
        }

        // Float.floatToIntBits turns the version into its int bit pattern so it can be folded like
        // the other numbers. For example, 1.0f contributes 0x3F800000.
        _hashCode = 29 * _hashCode + Float.floatToIntBits( this.version );

        // Each flag adds 1 when true and 0 when false, directly after its number.
        _hashCode = 29 * _hashCode + (this.versionNull?1:0);

        if ( this.typeCode != null )
        {
            _hashCode = 29 * _hashCode + this.typeCode.hashCode();
        }

        _hashCode = 29 * _hashCode + this.configStatusCode;

        _hashCode = 29 * _hashCode + (this.configStatusCodeNull?1:0);

        _hashCode = 29 * _hashCode + this.rootElementNo;

        _hashCode = 29 * _hashCode + (this.rootElementNoNull?1:0);

        if ( this.configDoc != null )
        {
            _hashCode = 29 * _hashCode + this.configDoc.hashCode();
        }

        if ( this.deployTimestamp != null )
        {
            _hashCode = 29 * _hashCode + this.deployTimestamp.hashCode();
        }

        if ( this.lastUpdate != null )
        {
            _hashCode = 29 * _hashCode + this.lastUpdate.hashCode();
        }


        return _hashCode;
    }

    /**
     * Method 'createPk'
     *
     * @return DbsConfigPk
     */
    public com.evdalor.common.master.dto.DbsConfigPk createPk()
    {
        // Only configNo goes into the key; name, version and all other fields are left out.
        return new DbsConfigPk(configNo);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Values are printed as stored and the three null flags are not printed, so an unset
        // version appears as 0.0.
        StringBuffer ret = new StringBuffer();
        ret.append( "com.evdalor.common.master.dto.DbsConfig: " );
        ret.append( "configNo=" + this.configNo );
        ret.append( ", configName=" + this.configName );
        ret.append( ", version=" + this.version );
        ret.append( ", typeCode=" + this.typeCode );
        ret.append( ", configStatusCode=" + this.configStatusCode );
        ret.append( ", rootElementNo=" + this.rootElementNo );
        ret.append( ", configDoc=" + this.configDoc );
        ret.append( ", deployTimestamp=" + this.deployTimestamp );
        ret.append( ", lastUpdate=" + this.lastUpdate );
        return ret.toString();
    }

}
