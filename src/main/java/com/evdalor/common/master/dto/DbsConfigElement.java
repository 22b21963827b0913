/*
 * Describes one node in a tree of configuration elements. It holds the node's number, its parent's
 * number, an optional type number, a name, content text and an optional owning configuration
 * number. elementTypeNo and configNo each carry a flag that starts true and is cleared by the
 * matching setter; parentElementNo has no such flag. equals and hashCode cover all fields and
 * flags, and createPk keeps only elementNo.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

/**
 * DbsConfigElement
 */
public class DbsConfigElement
implements Serializable
{
    protected int elementNo;
    /**
     * Holds 0 until set, with no flag to mark it unset.
     */
    protected int parentElementNo;
    protected int elementTypeNo;
    /**
     * True until setElementTypeNo runs. setElementTypeNoNull(true) marks the type absent again but
     * keeps the old number, which still counts in equals and hashCode.
     */
    protected boolean elementTypeNoNull = true;
    protected String elementName;
    protected String elementContent;
    protected int configNo;
    /**
     * Works like elementTypeNoNull: true until setConfigNo runs, and setting it back to true
     * leaves configNo in place.
     */
    protected boolean configNoNull = true;


    public int getElementNo()
    {
        return this.elementNo;
    }

    public void setElementNo(int elementNo)
    {
        this.elementNo = elementNo;
    }

    public int getParentElementNo()
    {
        return this.parentElementNo;
    }

    public void setParentElementNo(int parentElementNo)
    {
        this.parentElementNo = parentElementNo;
    }

    public int getElementTypeNo()
    {
        return this.elementTypeNo;
    }

    public void setElementTypeNo(int elementTypeNo)
    {
        this.elementTypeNo = elementTypeNo;
        this.elementTypeNoNull = false;
    }

    public void setElementTypeNoNull(boolean value)
    {
        this.elementTypeNoNull = value;
    }

    public boolean isElementTypeNoNull()
    {
        return this.elementTypeNoNull;
    }

    public String getElementName()
    {
        return this.elementName;
    }

    public void setElementName(String elementName)
    {
        this.elementName = elementName;
    }

    public String getElementContent()
    {
        return this.elementContent;
    }

    public void setElementContent(String elementContent)
    {
        this.elementContent = elementContent;
    }

    public int getConfigNo()
    {
        return this.configNo;
    }

    public void setConfigNo(int configNo)
    {
        this.configNo = configNo;
        this.configNoNull = false;
    }

    public void setConfigNoNull(boolean value)
    {
        this.configNoNull = value;
    }

    public boolean isConfigNoNull()
    {
        return this.configNoNull;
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

        if ( !(_other instanceof com.evdalor.common.master.dto.DbsConfigElement) )
        {
            return false;
        }

        com.evdalor.common.master.dto.DbsConfigElement _cast = (com.evdalor.common.master.dto.DbsConfigElement) _other;

        // Numbers are compared exactly. Each flag is compared right after its number, so two
        // elements with the same type number differ when only one of them marks it absent.
        if ( this.elementNo != _cast.elementNo )
        {
            return false;
        }

        if ( this.parentElementNo != _cast.parentElementNo )
        {
            return false;
        }

        if ( this.elementTypeNo != _cast.elementTypeNo )
        {
            return false;
        }

        if ( this.elementTypeNoNull != _cast.elementTypeNoNull )
        {
            return false;
        }

        // Name and content match when both are null or when String.equals holds; a null on one
        // side only makes the elements unequal.
        if ( this.elementName == null ? _cast.elementName != this.elementName : !this.elementName.equals( _cast.elementName ) )
        {
            return false;
        }

        if ( this.elementContent == null ? _cast.elementContent != this.elementContent : !this.elementContent.equals( _cast.elementContent ) )
        {
            return false;
        }

        if ( this.configNo != _cast.configNo )
        {
            return false;
        }

        if ( this.configNoNull != _cast.configNoNull )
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
        // Starts from elementNo and folds the fields in declared order with multiplier 29,
        // skipping null strings. For example, elementNo 1, parent 0, type 0 with flag true, null
        // strings, and configNo 0 with flag true give 1, 29, 841, 24390, 707310 and finally
        // 20511991.
        _hashCode = 29 * _hashCode + this.elementNo;

        _hashCode = 29 * _hashCode + this.parentElementNo;

        _hashCode = 29 * _hashCode + this.elementTypeNo;

        _hashCode = 29 * _hashCode + (this.elementTypeNoNull?1:0);

        if ( this.elementName != null )
        {
            _hashCode = 29 * _hashCode + this.elementName.hashCode();
        }

        if ( this.elementContent != null )
        {
            _hashCode = 29 * _hashCode + this.elementContent.hashCode();
        }

        _hashCode = 29 * _hashCode + this.configNo;

        _hashCode = 29 * _hashCode + (this.configNoNull?1:0);


        return _hashCode;
    }

    /**
     * Method 'createPk'
     *
     * @return DbsConfigElementPk
     */
    public com.evdalor.common.master.dto.DbsConfigElementPk createPk()
    {
        // The key is built from the element number alone, and the key's own null flag stays false.
        return new DbsConfigElementPk(elementNo);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // The two null flags are not printed.
        StringBuffer ret = new StringBuffer();
        ret.append( "com.evdalor.common.master.dto.DbsConfigElement: " );
        ret.append( "elementNo=" + this.elementNo );
        ret.append( ", parentElementNo=" + this.parentElementNo );
        ret.append( ", elementTypeNo=" + this.elementTypeNo );
        ret.append( ", elementName=" + this.elementName );
        ret.append( ", elementContent=" + this.elementContent );
        ret.append( ", configNo=" + this.configNo );
        return ret.toString();
    }

}
