/*
 * Pairs a table name with an integer next value, and compares and hashes by both. createPk keeps
 * only the table name. So two snapshots of the same table with different next values are unequal,
 * but they yield keys with the same name.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

/**
 * DbsAutoIncrement
 */
public class DbsAutoIncrement
implements Serializable
{
    protected String tablename;
    /**
     * Compared exactly in equals and added unchanged in hashCode.
     */
    protected int nextvalue;


    public String getTablename()
    {
        return this.tablename;
    }

    public void setTablename(String tablename)
    {
        this.tablename = tablename;
    }

    public int getNextvalue()
    {
        return this.nextvalue;
    }

    public void setNextvalue(int nextvalue)
    {
        this.nextvalue = nextvalue;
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

        if ( !(_other instanceof DbsAutoIncrement) )
        {
            return false;
        }

        DbsAutoIncrement _cast = (DbsAutoIncrement) _other;

        // A null name matches only a null name; otherwise String.equals decides, so the comparison
        // is case-sensitive.
        if ( this.tablename == null ? _cast.tablename != this.tablename : !this.tablename.equals( _cast.tablename ) )
        {
            return false;
        }

        if ( this.nextvalue != _cast.nextvalue )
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
        // Starts at zero, folds in the name's hash when the name is present, then adds the next
        // value. Tablename "A" with nextvalue 5 gives 29*65+5 = 1890; a null name with nextvalue 5
        // gives 5.
        int _hashCode = 0;
        if ( this.tablename != null )
        {
            _hashCode = 29 * _hashCode + this.tablename.hashCode();
        }

        _hashCode = 29 * _hashCode + this.nextvalue;


        return _hashCode;
    }

    /**
     * Method 'createPk'
     *
     * @return DbsAutoIncrementPk
     */
    public com.evdalor.common.master.dto.DbsAutoIncrementPk createPk()
    {
        // The key receives only tablename; nextvalue is left out.
        return new DbsAutoIncrementPk(tablename);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        ret.append( "com.evdalor.common.master.dto.DbsAutoIncrement: " );
        ret.append( "tablename=" + this.tablename );
        ret.append( ", nextvalue=" + this.nextvalue );
        return ret.toString();
    }

}
