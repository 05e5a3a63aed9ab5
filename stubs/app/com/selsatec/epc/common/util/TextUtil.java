// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.epc.common.util;

/**
 * String helpers.
 */
public class TextUtil {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for null or ""; with trimFirst also for text of blanks only. */
    public static boolean isEmpty(String s, boolean trimFirst) {
        if (s == null) {
            return true;
        }
        return (trimFirst ? s.trim() : s).length() == 0;
    }

    /** The number in s, or defaultValue when s is null or not a whole number. */
    public static int getIntValue(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
