/*
 * Stand-in for the 360 push SDK (AES helper: AES/ECB/PKCS5Padding with the SDK stand-in's own key, Base64 output), with the members the app's PushConfigLoader calls.
 */
package com.qihoo.pushsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static final byte[] KEY = "pushsdk-standin!".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String source) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(source.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
