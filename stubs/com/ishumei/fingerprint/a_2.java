/*
 * Stand-in for the Shumei device fingerprint SDK (obfuscated build): options a (organization
 * a(String), app tag b(String)); a(context, options) returns the device id. The stand-in derives
 * a stable id from the organization, the tag and the device's ANDROID_ID instead of asking the
 * fingerprint server.
 */
package com.ishumei.fingerprint;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class a_2 {

    public static class a {
        private String organization;
        private String tag;

        public void a(String organization) {
            this.organization = organization;
        }

        public void b(String tag) {
            this.tag = tag;
        }
    }

    public static String a(Context context, a options) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = options.organization + "|" + options.tag + "|" + androidId;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
