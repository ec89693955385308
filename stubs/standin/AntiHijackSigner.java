/*
 * Stand-in for the app servers' reply signing (the anti-hijack check). Holds one RSA key pair for
 * the run; a server stand-in signs each reply to a request that carries X-ENC-TS: X-ENC-S =
 * Base64(RSA-encrypt-with-private-key(md5hex(body + m2 + ts))), where m2 is the request's m2
 * query parameter. The app checks it with the public half; installKey stands in for the cloud
 * config that hands the app its key: it writes the app's stored key setting (antihijack_config:
 * update_check_key_content, with update_check_urls_version above the built-in 1). The app reads
 * the setting when its first request builds the interceptors, so the start and the tests call
 * installKey before that.
 */
package standin;

import android.content.Context;

import com.qihoo.utils.SharedPrefsUtils;
import com.sun.net.httpserver.HttpExchange;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;

public final class AntiHijackSigner {
    private static KeyPair keyPair;

    private AntiHijackSigner() {
    }

    private static synchronized KeyPair keyPair() throws Exception {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // 1024 bits: the app expects a 172-character signature.
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        }
        return keyPair;
    }

    /** Base64 of the X.509 public key, the form the app stores. */
    public static String publicKey() throws Exception {
        return Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
    }

    /** Delivers the public key (as key version 2) into the app's anti-hijack settings. */
    public static void installKey(Context context) throws Exception {
        SharedPrefsUtils.putString("antihijack_config", context, "update_check_key_content", publicKey());
        SharedPrefsUtils.putInt("antihijack_config", context, "update_check_urls_version", 2);
    }

    /** Adds X-ENC-S to the reply headers when the request asked for a signature. */
    public static void sign(HttpExchange exchange, byte[] body) throws Exception {
        String timestamp = exchange.getRequestHeaders().getFirst("X-ENC-TS");
        if (timestamp == null) {
            return;
        }
        String m2 = StandInServer.params(exchange.getRequestURI().getRawQuery(), "&").getOrDefault("m2", "");
        byte[] digest = MessageDigest.getInstance("MD5").digest((new String(body, "UTF-8") + m2 + timestamp).getBytes("UTF-8"));
        StringBuilder md5 = new StringBuilder();
        for (byte b : digest) {
            md5.append(String.format("%02x", b & 0xff));
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyPair().getPrivate());
        exchange.getResponseHeaders().set("X-ENC-S", Base64.getEncoder().encodeToString(cipher.doFinal(md5.toString().getBytes("UTF-8"))));
    }
}
