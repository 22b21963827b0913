package com.evdalor.jingo.license;

import com.evdalor.common.licensing.License;
import com.evdalor.common.licensing.LicenseException;
import com.evdalor.common.licensing.LicenseUtil;
import com.evdalor.jingo.JingoRegistry;
import com.evdalor.jingo.JingoRegistryException;

import java.io.File;
import java.io.IOException;

/**
 * Checks the Jingo licence set in the JingoRegistry before any source is written.
 */
public class LicenseCheck
{
    /**
     * The product's public key, which checks a licence's signature. It is the vendor's and is
     * not part of this source, so every licence is refused here.
     */
    private static final String PRODUCT_PUBLIC_KEY = "";

    public static void checkLicense()
    {
        File licenseFile = JingoRegistry.getLicenseFile();
        if (licenseFile == null) {
            throw new JingoRegistryException("No Jingo licence file has been set");
        }
        License license;
        try {
            license = LicenseUtil.readLicense(licenseFile);
        } catch (IOException ioe) {
            throw new JingoRegistryException("The Jingo licence file cannot be read: " + licenseFile);
        } catch (LicenseException le) {
            throw new JingoRegistryException("The Jingo licence file cannot be read: " + licenseFile);
        }
        try {
            LicenseUtil.checkSignature(license, PRODUCT_PUBLIC_KEY);
        } catch (LicenseException le) {
            throw new JingoRegistryException("The Jingo licence is not valid: " + le.getMessage());
        }
        JingoRegistry.setLicenseMap(license.getValueMap());
    }
}
