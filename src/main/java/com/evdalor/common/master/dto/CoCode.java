/*
 * Holds one code record identified by table name, column name and a short code, plus a display
 * name, a short name and a description. equals and hashCode use all six fields. createPk copies
 * only the three identifying fields into a CoCodePk. So two records that differ only in their
 * names or description are unequal objects, yet they produce keys with the same values.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

/**
 * CoCode
 */
public class CoCode
implements Serializable
{
    protected String tableName;
    protected String columnName;
    /**
     * Stored as a short. equals compares it by value, and hashCode adds it after sign extension to
     * int, so a code of -1 contributes -1, not 65535.
     */
    protected short code;
    protected String codeName;
    protected String shortName;
    protected String codeDescription;


    public String getTableName()
    {
        return this.tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getColumnName()
    {
        return this.columnName;
    }

    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    public short getCode()
    {
        return this.code;
    }

    public void setCode(short code)
    {
        this.code = code;
    }

    public String getCodeName()
    {
        return this.codeName;
    }

    public void setCodeName(String codeName)
    {
        this.codeName = codeName;
    }

    public String getShortName()
    {
        return this.shortName;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public String getCodeDescription()
    {
        return this.codeDescription;
    }

    public void setCodeDescription(String codeDescription)
    {
        this.codeDescription = codeDescription;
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

        // The test is instanceof, not an exact class match, so a subclass instance passes here and
        // the field comparisons below decide equality.
        if ( !(_other instanceof com.evdalor.common.master.dto.CoCode) )
        {
            return false;
        }

        com.evdalor.common.master.dto.CoCode _cast = (com.evdalor.common.master.dto.CoCode) _other;

        // A String field matches when both sides are null or when String.equals holds. A null on
        // only one side makes the records unequal. The same test repeats for every String field
        // below.
        if ( this.tableName == null ? _cast.tableName != this.tableName : !this.tableName.equals( _cast.tableName ) )
        {
            return false;
        }

        if ( this.columnName == null ? _cast.columnName != this.columnName : !this.columnName.equals( _cast.columnName ) )
        {
            return false;
        }

        // The short codes are compared numerically, so records that match on everything except the
        // code are unequal.
        if ( this.code != _cast.code )
        {
            return false;
        }

        if ( this.codeName == null ? _cast.codeName != this.codeName : !this.codeName.equals( _cast.codeName ) )
        {
            return false;
        }

        if ( this.shortName == null ? _cast.shortName != this.shortName : !this.shortName.equals( _cast.shortName ) )
        {
            return false;
        }

        if ( this.codeDescription == null ? _cast.codeDescription != this.codeDescription : !this.codeDescription.equals( _cast.codeDescription ) )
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
        // Folds the fields in declared order with multiplier 29 and skips null strings entirely
        // rather than adding zero. For example, tableName "A" with code 2 and every other field
        // null gives 29*65+2 = 1887. Int overflow wraps silently.
        int _hashCode = 0;
        if ( this.tableName != null )
        {
            _hashCode = 29 * _hashCode + this.tableName.hashCode();
        }

        if ( this.columnName != null )
        {
            _hashCode = 29 * _hashCode + this.columnName.hashCode();
        }

        _hashCode = 29 * _hashCode + this.code;

        if ( this.codeName != null )
        {
            _hashCode = 29 * _hashCode + this.codeName.hashCode();
        }

        if ( this.shortName != null )
        {
            _hashCode = 29 * _hashCode + this.shortName.hashCode();
        }

        if ( this.codeDescription != null )
        {
            _hashCode = 29 * _hashCode + this.codeDescription.hashCode();
        }


        return _hashCode;
    }

    /**
     * Method 'createPk'
     *
     * @return CoCodePk
     */
    public com.evdalor.common.master.dto.CoCodePk createPk()
    {
        // Only tableName, columnName and code reach the key. The key's codeNull flag stays false
        // because this constructor does not set it.
        return new com.evdalor.common.master.dto.CoCodePk(tableName, columnName, code);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Prints every field in declared order after the fully qualified class name.
        StringBuffer ret = new StringBuffer();
        ret.append( "com.evdalor.common.master.dto.CoCode: " );
        ret.append( "tableName=" + this.tableName );
        ret.append( ", columnName=" + this.columnName );
        ret.append( ", code=" + this.code );
        ret.append( ", codeName=" + this.codeName );
        ret.append( ", shortName=" + this.shortName );
        ret.append( ", codeDescription=" + this.codeDescription );
        return ret.toString();
    }

}
