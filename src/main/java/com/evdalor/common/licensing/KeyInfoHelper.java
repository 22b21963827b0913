/*
 * Creates key pairs and saves and loads them as KeyInfo objects that hold the public and private
 * keys as hex text. createUniqueKey asks KeyUtil for a random pair with size 1024 and hex-encodes
 * each key's encoded form. writeKeyInfo stores the two strings as the properties "public" and
 * "private", and readKeyInfo reads them back under the same names.
 */
package com.evdalor.common.licensing;

import com.evdalor.common.util.ByteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Properties;

public class KeyInfoHelper {

    public static KeyInfo createUniqueKey() 
    throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyPair pair = KeyUtil.generateRandomKeyPair ( 1024 );
        
        PrivateKey priv = pair.getPrivate();
        PublicKey  pub  = pair.getPublic();
        
        KeyInfo info = new KeyInfo (
                ByteUtil.toHexString(pub.getEncoded()),
                ByteUtil.toHexString(priv.getEncoded())
                );
        return info;
    }

    public static KeyInfo readKeyInfo ( File file ) throws IOException {
        Properties prop = new Properties ();
        // If the file has no "public" or "private" entry, getProperty returns null for that key.
        prop.load ( new FileInputStream (file));
        KeyInfo info = new KeyInfo (
                prop.getProperty("public"),
                prop.getProperty("private")
                );
        return info;
    }

    public static void writeKeyInfo ( File file, KeyInfo info ) throws IOException {
        Properties prop = new Properties ();
        prop.put("public",  info.getPublicKey());
        prop.put("private", info.getPrivateKey());
        // Properties.store adds a timestamp comment and escapes special characters; load undoes
        // the escaping when the file is read back.
        prop.store(new FileOutputStream (file),"");
    }
}
