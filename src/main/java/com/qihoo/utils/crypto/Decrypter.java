package com.qihoo.utils.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Opens a server signature: the Base64 text of data encrypted (RSA, PKCS#1 padding) with the
 * server's private key, read with its public key.
 */
public class Decrypter {
    private PublicKey mPublicKey;

    /**
     * @param publicKey Base64 of the X.509 (SubjectPublicKeyInfo) key; spaces and line breaks are
     *                  ignored
     */
    public void setKey(String publicKey) {
        try {
            byte[] encoded = Base64.decode(publicKey.replaceAll("\\s", ""), Base64.DEFAULT);
            mPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            mPublicKey = null;
        }
    }

    /**
     * @return the signed text, or null when there is no usable key or the signature does not
     * open with it
     */
    public String decrypt(String signature) {
        if (mPublicKey == null || signature == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, mPublicKey);
            return new String(cipher.doFinal(Base64.decode(signature, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
