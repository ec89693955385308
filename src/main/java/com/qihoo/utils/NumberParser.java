/*
 * Converts strings to numbers and back; null, empty or malformed input becomes 0. parseInt and
 * toInt use base 10 through parseIntWithRadix, and valueOf goes through intToString.
 */
package com.qihoo.utils;

import android.text.TextUtils;

public class NumberParser {
    public static long parseLong(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Long.parseLong(str);
            } catch (NumberFormatException e) {
                Logger.print(false, e.toString());
                e.printStackTrace();
            }
        }
        // Reached both for empty input and after a failed parse, so both cases log before
        // returning 0.
        Logger.print(false);
        return 0;
    }

    public static String intToString(int i) {
        return Integer.toString(i);
    }

    public static String valueOf(int i) { return intToString(i); }

    public static int parseInt(String str) {
        return parseIntWithRadix(str, 10);
    }

    public static int toInt(String str) { return parseInt(str); }

    public static int parseIntWithRadix(String str, int radix) {
        int res = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                res = Integer.parseInt(str, radix);
            } catch (NumberFormatException e) {
                Logger.print(false, e.toString());
                e.printStackTrace();
                // When Logger.isDebug() is true, a malformed int is rethrown instead of becoming
                // 0; parseLong never rethrows.
                if (Logger.isDebug()) {
                    throw e;
                }
            }
        }
        return res;
    }
}
