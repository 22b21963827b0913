/*
 * Identifies a configuration element by its integer number plus a separate flag marking the number
 * as absent. Neither constructor nor setElementNo sets the flag, which stays false until
 * setElementNoNull is called.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

/**
 * DbsConfigElementPk
 */
public class DbsConfigElementPk
implements Serializable
{
    protected int elementNo;
    /**
     * Counts in equals and hashCode, so keys with the same number but different flags are unequal.
     */
    protected boolean elementNoNull;


    public void setElementNo( int elementNo )
    {
        this.elementNo=elementNo;
    }

    public int getElementNo()
    {
        return this.elementNo;
    }


    /**
     * Constructor.  Set all members to default values.
     */
    public DbsConfigElementPk()
    {
    }


    /**
     * Constructor.  Set all members to specified values.
     */
    public DbsConfigElementPk
        ( 
        int elementNo 
        )
    {
        this.elementNo = elementNo;
    }


    public void setElementNoNull( boolean elementNoNull )
    {
        this.elementNoNull=elementNoNull;
    }

    public boolean isElementNoNull()
    {
        return this.elementNoNull;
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

        if ( !(_other instanceof com.evdalor.common.master.dto.DbsConfigElementPk) )
        {
            return false;
        }

        com.evdalor.common.master.dto.DbsConfigElementPk _cast = (com.evdalor.common.master.dto.DbsConfigElementPk) _other;

        // The number is checked before the flag, so keys with different numbers are unequal
        // whatever their flags hold.
        if ( this.elementNo != _cast.elementNo )
        {
            return false;
        }

        if ( this.elementNoNull != _cast.elementNoNull )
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
        // elementNo 7 with the flag false hashes to 29*7+0 = 203; with the flag true it hashes to
        // 204.
        _hashCode = 29 * _hashCode + this.elementNo;

        _hashCode = 29 * _hashCode + (this.elementNoNull?1:0);


        return _hashCode;
    }


    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Shows only the number, not the flag.
        StringBuffer ret = new StringBuffer();
        ret.append( "com.evdalor.common.master.dto.DbsConfigElementPk: " );
        ret.append( "elementNo=" + this.elementNo );
        return ret.toString();
    }

}
