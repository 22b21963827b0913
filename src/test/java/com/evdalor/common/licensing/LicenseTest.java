/*
 * Runs the licence cycle end to end in a temporary directory. A new key pair is written to a
 * properties file and read back. A licence built from a map is signed with the private key,
 * written, read and verified with the public key, and its typed values are checked. Editing one
 * value in the written file must then make the signature check throw a LicenseException that
 * mentions corruption.
 */
package com.evdalor.common.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class LicenseTest {

    @Test
    public void keysLicencesAndTampering() throws Exception {
        File dir = Files.createTempDirectory("licence").toFile();
        File keyFile = new File(dir, "keys.properties");
        KeyInfoHelper.writeKeyInfo(keyFile, KeyInfoHelper.createUniqueKey());
        KeyInfo keys = KeyInfoHelper.readKeyInfo(keyFile);

        Map map = new HashMap();
        map.put("customer", "Acme");
        map.put("seats", "5");
        // The date parses to midnight in the local zone, and the licence must give back an equal
        // Date after being written and read.
        Date expires = new SimpleDateFormat("yyyy-MM-dd").parse("2030-03-02");
        map.put("expires", expires);
        License license = LicenseUtil.createLicense(map);
        LicenseUtil.signLicense(license, keys.getPrivateKey());
        File licenseFile = new File(dir, "licence.properties");
        LicenseUtil.writeLicense(license, licenseFile);

        License read = LicenseUtil.readLicense(licenseFile);
        LicenseUtil.checkSignature(read, keys.getPublicKey());
        // seats goes in as the string "5" and comes back as the int 5 through getInt.
        assertEquals(5, read.getInt("seats"));
        assertEquals(expires, read.getDate("expires"));

        String text = new String(Files.readAllBytes(licenseFile.toPath()));
        // This relies on the file holding the line in exactly the form seats=5. Otherwise the text
        // is left unchanged, the signature still checks out, and the test fails.
        Files.write(licenseFile.toPath(), text.replace("seats=5", "seats=50").getBytes());
        try {
            LicenseUtil.checkSignature(LicenseUtil.readLicense(licenseFile), keys.getPublicKey());
            fail("a changed licence is refused");
        } catch (LicenseException e) {
            assertTrue(e.getMessage().contains("corrupt"));
        }
    }
}
