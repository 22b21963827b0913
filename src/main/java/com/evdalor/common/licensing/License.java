/*
 * A view of license attributes keyed by name, with typed getters and a signature stored under
 * SIGNATURE_KEY.
 */
package com.evdalor.common.licensing;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

public interface License {
    /**
     * Reserved attribute name; LicenseUtil.getDigest removes it so the signature does not cover
     * itself.
     */
    public static final String SIGNATURE_KEY = "SIGNATURE";
    
    public int getInt ( String attributeName ) throws LicenseException;
    
    public String getString ( String attributeName ) throws LicenseException;
    
    public Date getDate ( String attributeName ) throws LicenseException, ParseException;
    
    public String getSignature () throws LicenseException; 
    
    public Map getValueMap (); // a copy of this license
    
}
