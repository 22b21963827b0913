/*
 * Checked exception for license signing, checking and digest failures; it carries only a message.
 */
package com.evdalor.common.licensing;

public class LicenseException extends Exception {
    
    public LicenseException ( String s ) {
        super ( s );
    }
    
    
}
