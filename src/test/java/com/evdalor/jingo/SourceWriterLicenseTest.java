/*
 * Builds a small class model with SourceFactory and CodeUtil, then checks that the source writer
 * refuses to write it under three licence states set on JingoRegistry. These are no licence file,
 * a licence signed with a key generated here, and a path to a file that does not exist. Each
 * refusal is a JingoRegistryException whose message names its reason. The licence file is a static
 * registry setting, so the test sets it back to null at the end.
 */
package com.evdalor.jingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.evdalor.common.licensing.KeyInfo;
import com.evdalor.common.licensing.KeyInfoHelper;
import com.evdalor.common.licensing.License;
import com.evdalor.common.licensing.LicenseUtil;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.factory.SourceWriterFactory;
import com.evdalor.jingo.source.writer.CodeUtil;

public class SourceWriterLicenseTest {

    /**
     * Returns the message of the JingoRegistryException from writeSource. If writing succeeds,
     * fail throws an AssertionError, which this catch does not take, so the test stops there.
     */
    private static String refusal(File dir, JClass c) throws Exception {
        try {
            SourceWriterFactory.getSourceWriter().writeSource(dir, c);
            fail("the licence check lets no source be written");
            return null;
        } catch (JingoRegistryException e) {
            return e.getMessage();
        }
    }

    @Test
    public void writerStopsAtLicenceCheck() throws Exception {
        File dir = Files.createTempDirectory("jingo").toFile();
        JClass c = SourceFactory.createClass("com.example", "Customer");
        CodeUtil.createAbstractAccessorMethods(c, "String", "name", null);
        // The accessor helper is expected to add two methods for the single property.
        assertEquals(2, c.getMethodList().length);
        assertEquals("com.example", c.getPackageName());

        JingoRegistry.setLicenseFile(null);
        assertTrue(refusal(dir, c).contains("No Jingo licence"));

        // a licence signed with a key made here is not the vendor's
        KeyInfo keys = KeyInfoHelper.createUniqueKey();
        Map map = new HashMap();
        map.put("product", JingoProductInfo.PRODUCT_NAME);
        License license = LicenseUtil.createLicense(map);
        LicenseUtil.signLicense(license, keys.getPrivateKey());
        File licenseFile = new File(dir, "jingo.license");
        LicenseUtil.writeLicense(license, licenseFile);
        JingoRegistry.setLicenseFile(licenseFile);
        assertTrue(refusal(dir, c).contains("not valid"));
        // After a licence is refused, the registry exposes no licence map.
        assertEquals(null, JingoRegistry.getLicenseMap());

        // A path with no file behind it gives a different message ("cannot be read") from a file
        // with a bad signature.
        JingoRegistry.setLicenseFile(new File(dir, "missing.license"));
        assertTrue(refusal(dir, c).contains("cannot be read"));
        JingoRegistry.setLicenseFile(null);
    }
}
