package com.evdalor.jingo;

/**
 * These are compile-time constants, so other classes inline them. Changing a value requires
 * recompiling the classes that use it.
 */
public class JingoProductInfo
{


    /**
     * <p>The product name.</p>
     */
    public static final String PRODUCT_NAME = "Jingo Code Automation Toolkit";    

    /**
     * <p>Product version.
     */
    public static final String PRODUCT_VERSION = "1.1.3"; 
    
    
    /**
     * <p>Indicates OEM status.</p>
     */
    public static final boolean OEM_EDITION = true;    
    
    /**
     * <p>Indicates EDITION status.</p>
     */
    public static final String EDITION_NAME = "OEM Edition";    

}
