/*
 * Describes one configuration element type by number, name, description and template text. equals
 * and hashCode use all four fields, while createPk passes only the number to
 * DbsConfigElementTypePk. So two type records with the same number but different text are unequal
 * objects that produce keys built from the same number.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

/**
 * DbsConfigElementType
 */
public class DbsConfigElementType
implements Serializable
{
    /**
     * Has no null flag, unlike the type number on DbsConfigElement, so an unset value reads as 0.
     */
    protected int elementTypeNo;
    protected String elementTypeName;
    protected String elementTypeDescription;
    protected String elementTypeTemplate;


    public int getElementTypeNo()
    {
        return this.elementTypeNo;
    }

    public void setElementTypeNo(int elementTypeNo)
    {
        this.elementTypeNo = elementTypeNo;
    }

    public String getElementTypeName()
    {
        return this.elementTypeName;
    }

    public void setElementTypeName(String elementTypeName)
    {
        this.elementTypeName = elementTypeName;
    }

    public String getElementTypeDescription()
    {
        return this.elementTypeDescription;
    }

    public void setElementTypeDescription(String elementTypeDescription)
    {
        this.elementTypeDescription = elementTypeDescription;
    }

    public String getElementTypeTemplate()
    {
        return this.elementTypeTemplate;
    }

    public void setElementTypeTemplate(String elementTypeTemplate)
    {
        this.elementTypeTemplate = elementTypeTemplate;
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

        // The test is instanceof, so subclass instances pass this check and the field comparisons
        // below decide equality.
        if ( !(_other instanceof com.evdalor.common.master.dto.DbsConfigElementType) )
        {
            return false;
        }

        com.evdalor.common.master.dto.DbsConfigElementType _cast = (com.evdalor.common.master.dto.DbsConfigElementType) _other;

        // The number is compared first, so records with different numbers are unequal whatever
        // their text fields hold.
        if ( this.elementTypeNo != _cast.elementTypeNo )
        {
            return false;
        }

        // Each text field matches when both sides are null or when String.equals holds; a null on
        // only one side makes the types unequal. The same rule applies to description and template
        // below.
        if ( this.elementTypeName == null ? _cast.elementTypeName != this.elementTypeName : !this.elementTypeName.equals( _cast.elementTypeName ) )
        {
            return false;
        }

        if ( this.elementTypeDescription == null ? _cast.elementTypeDescription != this.elementTypeDescription : !this.elementTypeDescription.equals( _cast.elementTypeDescription ) )
        {
            return false;
        }

        if ( this.elementTypeTemplate == null ? _cast.elementTypeTemplate != this.elementTypeTemplate : !this.elementTypeTemplate.equals( _cast.elementTypeTemplate ) )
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
        // Folds the number and then each non-null text field with multiplier 29. Number 2 with
        // name "A" and a null description and template gives 29*2+65 = 123.
        _hashCode = 29 * _hashCode + this.elementTypeNo;

        if ( this.elementTypeName != null )
        {
            _hashCode = 29 * _hashCode + this.elementTypeName.hashCode();
        }

        if ( this.elementTypeDescription != null )
        {
            _hashCode = 29 * _hashCode + this.elementTypeDescription.hashCode();
        }

        if ( this.elementTypeTemplate != null )
        {
            _hashCode = 29 * _hashCode + this.elementTypeTemplate.hashCode();
        }


        return _hashCode;
    }

    /**
     * Method 'createPk'
     *
     * @return DbsConfigElementTypePk
     */
    public com.evdalor.common.master.dto.DbsConfigElementTypePk createPk()
    {
        // Only elementTypeNo reaches the key; name, description and template are left out.
        return new DbsConfigElementTypePk(elementTypeNo);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Prints all four fields in declared order after the fully qualified class name.
        StringBuffer ret = new StringBuffer();
        ret.append( "com.evdalor.common.master.dto.DbsConfigElementType: " );
        ret.append( "elementTypeNo=" + this.elementTypeNo );
        ret.append( ", elementTypeName=" + this.elementTypeName );
        ret.append( ", elementTypeDescription=" + this.elementTypeDescription );
        ret.append( ", elementTypeTemplate=" + this.elementTypeTemplate );
        return ret.toString();
    }

}
