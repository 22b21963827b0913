/*
 * Generates DSA key pairs, rebuilds DSA keys from their X.509 (public) and PKCS#8 (private)
 * encodings, and signs and verifies data with SHA1withDSA, all through the SUN provider.
 * createMapDigest turns an attribute map into a SHA-1 digest, a byte array a caller can hand to
 * createSignature and isValidSignature. A key from createPrivateKey or createPublicKey pairs with
 * those two methods. Every call gets a fresh JCA instance, so the class keeps no state between
 * calls.
 */
package com.evdalor.common.licensing;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * DSA keys and SHA1withDSA signatures for licences (SignatureCodecNumberEncoder reads a
 * signature as a positive number, which DSA's DER encoding is).
 */
public class KeyUtil {

    private static final String KEY_ALGORITHM       = "DSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withDSA";
    private static final String DIGEST_ALGORITHM    = "SHA-1";
    /**
     * Every factory, generator and random source is requested from SUN by name, so getInstance
     * throws NoSuchProviderException on a runtime without it.
     */
    private static final String PROVIDER            = "SUN";

    public static KeyPair generateRandomKeyPair ( int bits )
    throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance ( KEY_ALGORITHM, PROVIDER );
        // An unsupported bits value makes initialize throw InvalidParameterException.
        generator.initialize ( bits, SecureRandom.getInstance ( "SHA1PRNG", PROVIDER ));
        return generator.generateKeyPair();
    }

    public static PrivateKey createPrivateKey ( byte[] pkcs8 )
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        // The bytes must be a PKCS#8 encoded DSA private key; anything else makes generatePrivate
        // throw InvalidKeySpecException.
        return KeyFactory.getInstance ( KEY_ALGORITHM, PROVIDER ).generatePrivate ( new PKCS8EncodedKeySpec ( pkcs8 ));
    }

    public static PublicKey createPublicKey ( byte[] x509 )
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        // The bytes must be an X.509 encoded DSA public key, or generatePublic throws
        // InvalidKeySpecException.
        return KeyFactory.getInstance ( KEY_ALGORITHM, PROVIDER ).generatePublic ( new X509EncodedKeySpec ( x509 ));
    }

    public static byte[] createSignature ( PrivateKey key, byte[] data )
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
        Signature signature = Signature.getInstance ( SIGNATURE_ALGORITHM, PROVIDER );
        // initSign must come before update; sign then returns the DER-encoded DSA signature.
        signature.initSign ( key );
        signature.update ( data );
        return signature.sign();
    }

    public static boolean isValidSignature ( PublicKey key, byte[] data, byte[] signatureBytes )
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
        Signature signature = Signature.getInstance ( SIGNATURE_ALGORITHM, PROVIDER );
        signature.initVerify ( key );
        signature.update ( data );
        // A signature that does not match returns false, while bytes that are not a well-formed
        // signature can throw SignatureException instead.
        return signature.verify ( signatureBytes );
    }

    /**
     * A digest of every attribute, taken in key order so that any map of the same
     * attributes (a HashMap, a Properties) gives the same digest.
     */
    public static byte[] createMapDigest ( Map map )
    throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance ( DIGEST_ALGORITHM );
        // Copying into a TreeMap sorts by natural key order, so keys must be mutually Comparable,
        // and a null key makes the copy throw NullPointerException.
        Iterator iter = new TreeMap ( map ).entrySet().iterator();
        while (iter.hasNext ()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Each entry feeds "key=value\n" in UTF-8, so {b=2, a=1} digests "a=1\nb=2\n"; a null
            // value is written as "null".
            digest.update ( ( entry.getKey() + "=" + entry.getValue() + "\n" ).getBytes ( StandardCharsets.UTF_8 ));
        }
        return digest.digest();
    }
}
