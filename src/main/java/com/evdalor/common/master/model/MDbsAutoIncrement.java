package com.evdalor.common.master.model;

import com.evdalor.common.master.dto.DbsAutoIncrement;
import com.evdalor.firestorm.runtime.util.Column;
import com.evdalor.firestorm.runtime.util.PrimaryKey;
import com.evdalor.firestorm.runtime.util.Table;

/**
 * Row model for dbs_auto_increment, keyed by tablename alone. nextvalue is the only other column.
 */
@Table(name="dbs_auto_increment")
public class MDbsAutoIncrement
{
    /** flag marking the object for deletion **/
    protected boolean _cf_delete;

    /** any original values for the object when "mirrored" **/
    protected MDbsAutoIncrement _cf_orig_value;

    /** def of the tablename field **/
    @PrimaryKey
    @Column(name="tablename")
    protected String tablename;

    /** def of the nextvalue field **/
    @Column(name="nextvalue")
    protected int nextvalue;

    /**
     * determines if two objects are equal
     * @param obj the object to be compared against
     * @return true if are equal, otherwise false
     */
    public boolean equals(Object obj)
    {
        // Only tablename is compared. Two objects with different nextvalue but the same tablename
        // are equal.
        if (!(obj instanceof MDbsAutoIncrement)) return false;
        MDbsAutoIncrement o = (MDbsAutoIncrement)obj;
        if ((tablename == null && o.tablename != null) ||
            (tablename != null && !tablename.equals(o.tablename))) return false;
        return true;
    }

    /**
     * returns a hash code that agrees with equals
     * @return the hash code
     */
    public int hashCode()
    {
        // A null tablename hashes to 0. This agrees with equals, which treats two null tablenames
        // as equal.
        return tablename == null ? 0 : tablename.hashCode();
    }

    /**
     * Method 'setTablename'
     *
     * @param tablename
     */
    public void setTablename(String tablename)
    {
        this.tablename = tablename;
    }

    /**
     * Method 'getTablename'
     *
     * @return String
     */
    public String getTablename()
    {
        return tablename;
    }

    /**
     * Method 'setNextvalue'
     *
     * @param nextvalue
     */
    public void setNextvalue(int nextvalue)
    {
        this.nextvalue = nextvalue;
    }

    /**
     * Method 'getNextvalue'
     *
     * @return int
     */
    public int getNextvalue()
    {
        return nextvalue;
    }

    /**
     * returns the original state of the object when last saved.
     * @return the original MDbsAutoIncrement state
     */
    public MDbsAutoIncrement get_cf_orig_value()
    {
        return _cf_orig_value;
    }

    /**
     * sets the original state of the object for when changes are saved
     * @param _value the original MDbsAutoIncrement to set
     */
    public void set_cf_orig_value( MDbsAutoIncrement _value )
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
     * @return a new instance of DbsAutoIncrement with current values from this object
     */
    public DbsAutoIncrement getDto()
    {
        DbsAutoIncrement dto = new DbsAutoIncrement();
        dto.setTablename( getTablename() );
        dto.setNextvalue( getNextvalue() );

        return dto;
    }

    /**
     * takes a pure DTO instance and sets all the local values to match, then mirrors the values.
     * @param dto the DTO to push the values from
     */
    public void setDto( DbsAutoIncrement dto )
    {
        // A null dto throws NullPointerException. The snapshot is taken after both fields are set,
        // so it reflects the loaded values.
        tablename = dto.getTablename();
        nextvalue = dto.getNextvalue();
        createOrigCopy();
    }

    /**
     * creates an old value copy of the object
     */
    public void createOrigCopy()
    {
        // Overwrites any previous snapshot. The copy's own delete flag is false and its own
        // snapshot is null.
        _cf_orig_value = new MDbsAutoIncrement();
        _cf_orig_value.setTablename( tablename );
        _cf_orig_value.setNextvalue( nextvalue );
    }

    /**
     * creates a string representation of DBS_AUTO_INCREMENT - typically used for debugging.
     * @return a string representation of DBS_AUTO_INCREMENT
     */
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append( "MDbsAutoIncrement: " );
        b.append( "tablename=" ).append( getTablename() ).append( ";" );
        b.append( "nextvalue=" ).append( getNextvalue() ).append( ";" );

        return b.toString();
    }
}
