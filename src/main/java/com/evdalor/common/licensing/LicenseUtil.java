/*
 * Builds, stores, signs and checks licenses. To sign, it digests every attribute except the
 * signature, signs that digest with a hex-encoded private key through KeyUtil, and stores the
 * result as text made by SignatureCodecNumberEncoder. checkSignature computes the same digest
 * again and verifies it with the hex-encoded public key. Licenses are written and read as
 * Properties files, so signLicense runs before writeLicense, and readLicense runs before
 * checkSignature.
 */
package com.evdalor.common.licensing;

import com.evdalor.common.util.ByteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class LicenseUtil {

    /**
     * Shared by signLicense and checkSignature, so a signature is decoded with the same alphabet
     * that encoded it.
     */
    private static final SignatureCodec codec = new SignatureCodecNumberEncoder();

    public static License createLicense ( Map map ) {
        LicenseImpl license = new LicenseImpl();

        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext ()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key    = (String) entry.getKey();
            Object value = entry.getValue();
            // Only String and Date values are accepted; any other type throws
            // IllegalArgumentException, and a null value throws NullPointerException from
            // getClass.
            if ( value instanceof String )
                license.set(key,(String)value);
            else
                if ( value instanceof Date )
                    license.set(key,(Date)value);
                else
                    throw new IllegalArgumentException ( value.getClass().getName());
        }
        return license;
    }


    public static License readLicense ( File file )
    throws LicenseException, IOException {
        Properties prop = new Properties ();
        // Every value loaded from Properties is a String, so dates and the signature come back as
        // their stored text and take the String branch of createLicense.
        prop.load ( new FileInputStream (file));

        return createLicense(prop);
    }

    public static void writeLicense ( License license, File file )
    throws IOException {
        Properties prop = new Properties ();
        // The value map still holds the signature, so the signature is written to the file
        // together with the other attributes.
        prop.putAll(license.getValueMap());

        prop.store(new FileOutputStream (file),"License Key");
    }

    public static void signLicense ( License  license, String encodedPrivateKey )
    throws LicenseException {
        try {
            // The digest leaves out any existing signature, so signing a license that is already
            // signed gives the same digest.
            byte[] digest = getDigest ( license );

            // The private key must be hex text, in the form createUniqueKey produces.
            PrivateKey privateKey =
                KeyUtil.createPrivateKey(ByteUtil.fromHexString(encodedPrivateKey));
            byte[] signature = KeyUtil.createSignature(privateKey,digest);
            // The cast below needs a LicenseImpl, as createLicense returns; any other License
            // implementation throws ClassCastException.
            String sig = codec.encode(signature);
            ((LicenseImpl)license).setSignature(sig);
        }
        catch ( SignatureException se ) {
            throw new LicenseException ( "Failed to sign license - " + se.getMessage());
        }
        catch ( NoSuchAlgorithmException nsa ) {
            throw new LicenseException ( "Failed to sign license - " + nsa.getMessage());
        }
        catch ( InvalidKeySpecException iks ) {
            throw new LicenseException ( "Failed to sign license - " + iks.getMessage());
        }
        catch ( InvalidKeyException ik ) {
            throw new LicenseException ( "Failed to sign license - " + ik.getMessage());
        }
        catch ( NoSuchProviderException nsp ) {
            throw new LicenseException ( "Failed to sign license - " + nsp.getMessage());
        }
    }

    public static void checkSignature ( License license, String encodedPublicKey )
    throws LicenseException {
        try {
            PublicKey  publicKey  =
                KeyUtil.createPublicKey(ByteUtil.fromHexString(encodedPublicKey));

            byte[] digest = getDigest ( license );

            // A license with no signature gives null here, and the decoder's NullPointerException
            // reaches the generic catch and becomes a LicenseException.
            byte[] signature = codec.decode(license.getSignature());
            // A failed check throws LicenseException, which the first catch rethrows unchanged
            // instead of wrapping it.
            if ( !KeyUtil.isValidSignature(publicKey,digest,signature))
                throw new LicenseException ( "license is corrupt" );
        }
        catch ( LicenseException le ) { throw le; }
        catch ( Exception se ) {
            throw new LicenseException ( "Failed to sign license - " + se.getMessage());
        }
    }

    public static byte[] getDigest ( License license )
    throws LicenseException {
        Map map = license.getValueMap();
        // Removing the signature changes only the copy returned by getValueMap, so the license
        // keeps its signature.
        map.remove(License.SIGNATURE_KEY);

        try {
            return KeyUtil.createMapDigest(map);
        }
        catch ( NoSuchAlgorithmException nsa ) {
            throw new LicenseException ( "Failed to get digest - " + nsa.getMessage());
        }
    }
}
