/*
 * Identifies a code record by table name, column name and short code, together with a flag that
 * marks the code as absent. The flag starts false under both constructors and changes only through
 * setCodeNull; setCode and the three-argument constructor leave it alone. equals and hashCode both
 * include the flag. So two keys with the same three values but different flags are unequal and
 * usually hash apart.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

/**
 * CoCodePk
 */
public class CoCodePk
implements Serializable
{
    protected String tableName;
    protected String columnName;
    protected short code;
    /**
     * False by default and independent of code. A key can therefore hold code 0 with the flag
     * either true or false, and those count as two different keys.
     */
    protected boolean codeNull;


    public void setTableName( String tableName )
    {
        this.tableName=tableName;
    }

    public String getTableName()
    {
        return this.tableName;
    }

    public void setColumnName( String columnName )
    {
        this.columnName=columnName;
    }

    public String getColumnName()
    {
        return this.columnName;
    }

    public void setCode( short code )
    {
        this.code=code;
    }

    public short getCode()
    {
        return this.code;
    }


    /**
     * Constructor.  Set all members to default values.
     */
    public CoCodePk()
    {
    }


    /**
     * Constructor.  Set all members to specified values.
     */
    public CoCodePk
        ( 
        String tableName, 
        String columnName, 
        short code 
        )
    {
        this.tableName = tableName;
        this.columnName = columnName;
        this.code = code;
    }


    public void setCodeNull( boolean codeNull )
    {
        this.codeNull=codeNull;
    }

    public boolean isCodeNull()
    {
        return this.codeNull;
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

        if ( !(_other instanceof com.evdalor.common.master.dto.CoCodePk) )
        {
            return false;
        }

        com.evdalor.common.master.dto.CoCodePk _cast = (com.evdalor.common.master.dto.CoCodePk) _other;

        if ( this.tableName == null ? _cast.tableName != this.tableName : !this.tableName.equals( _cast.tableName ) )
        {
            return false;
        }

        if ( this.columnName == null ? _cast.columnName != this.columnName : !this.columnName.equals( _cast.columnName ) )
        {
            return false;
        }

        if ( this.code != _cast.code )
        {
            return false;
        }

        // Because the flag takes part in equality, a key built by CoCode.createPk (flag false)
        // equals only keys whose flag is also false.
        if ( this.codeNull != _cast.codeNull )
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
        if ( this.tableName != null )
        {
            _hashCode = 29 * _hashCode + this.tableName.hashCode();
        }

        if ( this.columnName != null )
        {
            _hashCode = 29 * _hashCode + this.columnName.hashCode();
        }

        // Null names are skipped before this step. The code is then added as a sign-extended int.
        _hashCode = 29 * _hashCode + this.code;

        // Adds 1 for a true flag and 0 for false, after the code. For example, null names, code 3
        // and flag true give 29*3+1 = 88.
        _hashCode = 29 * _hashCode + (this.codeNull?1:0);


        return _hashCode;
    }


    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Prints only the three key values; the flag is not shown.
        StringBuffer ret = new StringBuffer();
        ret.append( "com.evdalor.common.master.dto.CoCodePk: " );
        ret.append( "tableName=" + this.tableName );
        ret.append( ", columnName=" + this.columnName );
        ret.append( ", code=" + this.code );
        return ret.toString();
    }

}
