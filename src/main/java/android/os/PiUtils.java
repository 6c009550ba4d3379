/*
 * Small static helpers shared by the Pi* utilities: Log wrappers under one tag, lenient number
 * parsing and byte helpers.
 */
package android.os;

import android.util.Log;

/**
 * Logging and small conversions shared by the Pi* utilities.
 */
public class PiUtils {
    private static final String TAG = "PiUtils";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * Reads a property text as an int, as SystemProperties.getInt does (decimal or 0x hex); 0 when
     * the text is not a number.
     */
    public static int toInt(String text) {
        try {
            // "0x10" gives 16 and " 42 " gives 42. Null text, numbers out of int range such as
            // 2147483648, and non-numbers all land in the catch and give 0.
            return Integer.decode(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rounds up to a multiple of 4, the padding Parcel gives every field.
     */
    public static int align4(int size) {
        // Adds 3, then clears the low two bits: 5 gives 8, 8 stays 8 and 0 stays 0.
        return (size + 3) & ~3;
    }

    /**
     * Two hex digits to a byte; null when the text is not whole pairs of hex digits.
     */
    public static byte[] hexStr2Bytes(String hexStr) {
        // An empty string passes this check and gives an empty array; "0aFF" gives {0x0a, (byte)
        // 0xff}.
        if (hexStr == null || hexStr.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hexStr.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hexStr.charAt(2 * i), 16);
            int lo = Character.digit(hexStr.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
