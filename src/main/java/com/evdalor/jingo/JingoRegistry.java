package com.evdalor.jingo;

import java.io.File;
import java.util.Map;

/**
 * Holds the license file and license map as process-wide static state. The setters replace the
 * references as given, and the getters return null until they are set.
 */
public class JingoRegistry
{
    protected static final boolean DEBUG = false;

    protected static File licenseFile;
    protected static Map licenseMap;


    /**
     * <p>Static method to get the map of license data.</p>
     */
    public static Map getLicenseMap()
    {
        return licenseMap;
    }


    /**
     * <p>Static method sets the map of license data.</p>
     */
    public static void setLicenseMap(Map licenseMap)
    {
        JingoRegistry.licenseMap = licenseMap;
    }


    /**
     * <p>Static method to get the license file in use.</p>
     */
    public static File getLicenseFile()
    {
        return licenseFile;
    }


    /**
     * <p>Static method sets the license file in use.</p>
     */
    public static void setLicenseFile(File licenseFile)
    {
        JingoRegistry.licenseFile = licenseFile;
    }

}
