package com.evdalor.common.master.model;

import com.evdalor.common.master.dto.CoCode;
import com.evdalor.firestorm.runtime.util.Column;
import com.evdalor.firestorm.runtime.util.PrimaryKey;
import com.evdalor.firestorm.runtime.util.Table;

import java.util.Objects;

/**
 * Row model for co_code. The key is the three fields tableName, columnName and code.
 * _cf_orig_value holds a snapshot used to compare later changes, and _cf_delete marks the row for
 * deletion.
 */
@Table(name="co_code")
public class MCoCode
{
    /** flag marking the object for deletion **/
    protected boolean _cf_delete;

    /** any original values for the object when "mirrored" **/
    protected MCoCode _cf_orig_value;

    /** def of the tableName field **/
    @PrimaryKey
    @Column(name="table_name")
    protected String tableName;

    /** def of the columnName field **/
    @PrimaryKey
    @Column(name="column_name")
    protected String columnName;

    /** def of the code field **/
    @PrimaryKey
    @Column(name="code")
    protected short code;

    /** def of the codeName field **/
    @Column(name="code_name")
    protected String codeName;

    /** def of the shortName field **/
    @Column(name="short_name")
    protected String shortName;

    /** def of the codeDescription field **/
    @Column(name="code_description")
    protected String codeDescription;

    /**
     * determines if two objects are equal
     * @param obj the object to be compared against
     * @return true if are equal, otherwise false
     */
    public boolean equals(Object obj)
    {
        // Equality uses only the three primary key fields. codeName, shortName and codeDescription
        // are ignored, so two rows that differ only in those fields compare equal.
        if (!(obj instanceof MCoCode)) return false;
        MCoCode o = (MCoCode)obj;
        // Two null tableNames count as equal here, and so do two null columnNames below.
        if ((tableName == null && o.tableName != null) ||
            (tableName != null && !tableName.equals(o.tableName))) return false;
        if ((columnName == null && o.columnName != null) ||
            (columnName != null && !columnName.equals(o.columnName))) return false;
        if (code != o.code) return false;
        return true;
    }

    /**
     * returns a hash code that agrees with equals
     * @return the hash code
     */
    public int hashCode()
    {
        // Hashes the same three key fields that equals compares, so equal objects hash alike.
        // Changing a key field while the object sits in a hash set or map strands it.
        return Objects.hash(tableName, columnName, code);
    }

    /**
     * Method 'setTableName'
     *
     * @param tableName
     */
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * Method 'getTableName'
     *
     * @return String
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * Method 'setColumnName'
     *
     * @param columnName
     */
    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    /**
     * Method 'getColumnName'
     *
     * @return String
     */
    public String getColumnName()
    {
        return columnName;
    }

    /**
     * Method 'setCode'
     *
     * @param code
     */
    public void setCode(short code)
    {
        this.code = code;
    }

    /**
     * Method 'getCode'
     *
     * @return short
     */
    public short getCode()
    {
        return code;
    }

    /**
     * Method 'setCodeName'
     *
     * @param codeName
     */
    public void setCodeName(String codeName)
    {
        this.codeName = codeName;
    }

    /**
     * Method 'getCodeName'
     *
     * @return String
     */
    public String getCodeName()
    {
        return codeName;
    }

    /**
     * Method 'setShortName'
     *
     * @param shortName
     */
    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    /**
     * Method 'getShortName'
     *
     * @return String
     */
    public String getShortName()
    {
        return shortName;
    }

    /**
     * Method 'setCodeDescription'
     *
     * @param codeDescription
     */
    public void setCodeDescription(String codeDescription)
    {
        this.codeDescription = codeDescription;
    }

    /**
     * Method 'getCodeDescription'
     *
     * @return String
     */
    public String getCodeDescription()
    {
        return codeDescription;
    }

    /**
     * returns the original state of the object when last saved.
     * @return the original MCoCode state
     */
    public MCoCode get_cf_orig_value()
    {
        return _cf_orig_value;
    }

    /**
     * sets the original state of the object for when changes are saved
     * @param _value the original MCoCode to set
     */
    public void set_cf_orig_value( MCoCode _value )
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
     * @return a new instance of CoCode with current values from this object
     */
    public CoCode getDto()
    {
        // Copies only the column values. The delete flag and the original-value snapshot are not
        // carried into the DTO.
        CoCode dto = new CoCode();
        dto.setTableName( getTableName() );
        dto.setColumnName( getColumnName() );
        dto.setCode( getCode() );
        dto.setCodeName( getCodeName() );
        dto.setShortName( getShortName() );
        dto.setCodeDescription( getCodeDescription() );

        return dto;
    }

    /**
     * takes a pure DTO instance and sets all the local values to match, then mirrors the values.
     * @param dto the DTO to push the values from
     */
    public void setDto( CoCode dto )
    {
        // A null dto throws NullPointerException here, before any field changes.
        tableName = dto.getTableName();
        columnName = dto.getColumnName();
        code = dto.getCode();
        codeName = dto.getCodeName();
        shortName = dto.getShortName();
        codeDescription = dto.getCodeDescription();
        // Must run after all fields are assigned, so the snapshot matches the values just loaded
        // and the object starts with no pending changes.
        createOrigCopy();
    }

    /**
     * creates an old value copy of the object
     */
    public void createOrigCopy()
    {
        // Replaces any earlier snapshot. The new copy has its own _cf_delete false and its own
        // _cf_orig_value null.
        _cf_orig_value = new MCoCode();
        _cf_orig_value.setTableName( tableName );
        _cf_orig_value.setColumnName( columnName );
        _cf_orig_value.setCode( code );
        _cf_orig_value.setCodeName( codeName );
        _cf_orig_value.setShortName( shortName );
        _cf_orig_value.setCodeDescription( codeDescription );
    }

    /**
     * creates a string representation of CO_CODE - typically used for debugging.
     * @return a string representation of CO_CODE
     */
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append( "MCoCode: " );
        b.append( "tableName=" ).append( getTableName() ).append( ";" );
        b.append( "columnName=" ).append( getColumnName() ).append( ";" );
        b.append( "code=" ).append( getCode() ).append( ";" );
        b.append( "codeName=" ).append( getCodeName() ).append( ";" );
        b.append( "shortName=" ).append( getShortName() ).append( ";" );
        b.append( "codeDescription=" ).append( getCodeDescription() ).append( ";" );

        return b.toString();
    }
}
