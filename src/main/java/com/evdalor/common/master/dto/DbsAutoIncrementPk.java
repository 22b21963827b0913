/*
 * Wraps a single table name as a key whose equality and hash depend on that name alone.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

/**
 * DbsAutoIncrementPk
 */
public class DbsAutoIncrementPk
implements Serializable
{
    /**
     * May be null. Two keys with null names are equal and both hash to 0.
     */
    protected String tablename;


    public void setTablename( String tablename )
    {
        this.tablename=tablename;
    }

    public String getTablename()
    {
        return this.tablename;
    }


    /**
     * Constructor.  Set all members to default values.
     */
    public DbsAutoIncrementPk()
    {
    }


    /**
     * Constructor.  Set all members to specified values.
     */
    public DbsAutoIncrementPk
        ( 
        String tablename 
        )
    {
        this.tablename = tablename;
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

        // The test is instanceof, so a subclass instance with the same name also compares equal.
        if ( !(_other instanceof com.evdalor.common.master.dto.DbsAutoIncrementPk) )
        {
            return false;
        }

        com.evdalor.common.master.dto.DbsAutoIncrementPk _cast = (com.evdalor.common.master.dto.DbsAutoIncrementPk) _other;

        // Null on both sides counts as equal and null on one side as different; otherwise
        // String.equals decides.
        if ( this.tablename == null ? _cast.tablename != this.tablename : !this.tablename.equals( _cast.tablename ) )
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
        // With one field, the result is 29*0 plus the name's hash, which is exactly
        // String.hashCode of the name, or 0 for null. "A" gives 65.
        int _hashCode = 0;
        if ( this.tablename != null )
        {
            _hashCode = 29 * _hashCode + this.tablename.hashCode();
        }


        return _hashCode;
    }


    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        ret.append( "com.evdalor.common.master.dto.DbsAutoIncrementPk: " );
        ret.append( "tablename=" + this.tablename );
        return ret.toString();
    }

}
