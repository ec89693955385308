package com.qihoo.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS#5 padding) for values the app keeps in its own storage.
 */
public class DesCrypt {
    /**
     * Key for the app's stored push cid; only this app reads what it encrypts.
     */
    public static final String authKey = "ems-cid-store";

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decryptBytes(byte[] data, String key) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] crypt(int mode, byte[] data, String key) throws Exception {
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, secretKey, new SecureRandom());
        return cipher.doFinal(data);
    }
}
