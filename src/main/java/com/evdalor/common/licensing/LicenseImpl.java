/*
 * Keeps every attribute as a String in a HashMap. Dates are formatted as dd-MMM-yyyy in the UK
 * locale when they are set and parsed back when they are read.
 */
package com.evdalor.common.licensing;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LicenseImpl implements License {

    private final Map map = new HashMap();
    private final DateFormat dateFmt;
     
    /**
     * Protected, so instances are created inside this package, for example by
     * LicenseUtil.createLicense.
     */
    protected LicenseImpl () {
        dateFmt = new SimpleDateFormat("dd-MMM-yyyy",Locale.UK);
    }
    
    public void set ( String attributeName, String value ) {
        map.put ( attributeName, value );
    }
    
    public void set(String attributeName, Date value) {
        // Only the day is kept: a date set at 15:30 reads back as midnight of that day in the
        // default time zone.
        map.put(attributeName,dateFmt.format(value));
    }


    public void setSignature(String encodedSignature) {
        map.put(License.SIGNATURE_KEY,encodedSignature);
    }


    public int getInt(String attributeName) {
        // A missing attribute gives null, and parseInt then throws NumberFormatException.
        return Integer.parseInt(getString(attributeName));
    }


    public String getString(String attributeName) {
        return (String) map.get(attributeName);
    }


    public Date getDate(String attributeName) throws ParseException {
        return dateFmt.parse(getString(attributeName));
    }


    public String getSignature() {
        return getString(License.SIGNATURE_KEY);
    }


    /**
     * Returns a new map, so callers such as getDigest can remove entries without changing this
     * license.
     */
    public Map getValueMap() {
        Map ret = new HashMap();
        ret.putAll(map);
        return ret;
    }

}
