package com.admin.eyepatch.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {

    /**
     * Encrypts with the server's public key (the system property eyepatch.rsa.public when set,
     * else Globals.Rsa_Public_Key) and returns the result in Base64.
     */
    public static String encryptDataByPublicKey(byte[] data) {
        try {
            String key = System.getProperty("eyepatch.rsa.public", Globals.Rsa_Public_Key);
            // The key is Base64 of an X.509 public key; a bad key ends in the
            // IllegalStateException below.
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            // PKCS#1 padding caps the data at the key size in bytes minus 11; a 2048-bit key takes
            // up to 245 bytes.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // DEFAULT wraps lines and ends with a newline, so the text holds line breaks.
            return Base64.encodeToString(cipher.doFinal(data), Base64.DEFAULT);
        } catch (Exception e) {
            // Every failure is rethrown unchecked, and the original exception is kept as the
            // cause.
            throw new IllegalStateException(e);
        }
    }
}
