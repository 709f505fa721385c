/*
 * Checks user-entered text: blank tests, a UTF-8 byte limit, and mainland mobile number and email
 * formats, with phone numbers normalised by cutPhoneNum before matching.
 */
package com.calnenex.osdk.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * The domain needs at least one dot, so "a@b" fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** null, "" or only blanks */
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** whether s takes more than max bytes in UTF-8 */
    public static boolean isOverMaxByteNum(String s, int max, boolean debug) {
        int bytes;
        try {
            // A CJK character takes 3 bytes, so "ab中" is 5 bytes and exceeds a max of 4.
            bytes = s.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            // Falls back to counting chars when UTF-8 is unavailable.
            bytes = s.length();
        }
        if (debug) {
            Log.d("StringUtil", s + ": " + bytes + " bytes, max " + max);
        }
        return bytes > max;
    }

    /** an 11-digit mainland mobile number, with or without +86 */
    public static boolean isChinaMobileNum(String s) {
        return s != null && MOBILE.matcher(cutPhoneNum(s)).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /** the number without blanks, dashes and the +86 / 86 prefix */
    public static String cutPhoneNum(String s) {
        String num = s.replaceAll("[\\s-]", "");
        if (num.startsWith("+86")) {
            num = num.substring(3);
        } else if (num.startsWith("86") && num.length() == 13) {
            num = num.substring(2);
        }
        return num;
    }
}
