package app.text.safe;

import android.util.Log;

/**
 * A utility class that provides safe string manipulation methods with built-in exception handling.
 * All methods in this class return empty string or original string in case of any exception,
 * making them safe to use when dealing with potentially invalid inputs.
 */
public class StringUtils {

    // Tag used for logging exceptions
    private static final String tag = "d";

    /**
     * 安全的字符串替换方法，能够处理各种输入情况并进行适当的错误处理。
     * 
     * @param str 原始字符串，如果为 null 则直接返回 null
     * @param searchString 要替换的目标字符串，如果为 null 则返回原始字符串
     * @param replacement 替换后的字符串，如果为 null 则返回原始字符串
     * @return 替换后的字符串，如果发生异常则返回原始字符串
     */
    public static String replaceSafely(String str, CharSequence searchString, CharSequence replacement) {
        // 检查输入参数的有效性
        if (str == null || searchString == null || replacement == null) {
            // Null is passed straight back, so callers must still handle a null result when str is
            // null.
            return str; // 如果任何参数为 null，直接返回原始字符串
        }

        try {
            // 标准字符串替换方法
            return str.replace(searchString, replacement);
        } catch (Exception e) {
            // 捕获并记录可能的异常
            Log.e(tag, "replace: " + e.getMessage());
            // Any exception from replace is logged and the original string is returned unchanged.
            return str; // 发生异常时返回原始字符串
        }
    }

    /**
     * Safely returns a substring from the specified start index to the end of the string.
     * 安全地从指定的起始索引到字符串末尾进行子字符串操作。
     * 
     * @param str The input string, if null or invalid bounds, returns empty string
     * @param start Starting index (inclusive)
     * @return Substring from start to end, or empty string if error occurs
     */
    public static String substringFrom(String str, int start) {
        // Validate input parameters
        if (str == null || str.length() < start || start < 0) {
            return "";
        }

        String result = "";
        try {
            // The bounds were already checked above, so this catch covers only unexpected
            // failures.
            result = str.substring(start);
        } catch (Exception e) {
            Log.e(tag, "substring exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * Safely returns a substring from the start index to (but not including) the end index.
     * 安全地返回指定范围的字符串。
     * 
     * @param str The input string, if null or invalid bounds, returns empty string
     * @param start Starting index (inclusive)
     * @param end Ending index (exclusive)
     * @return Substring from start to end-1, or empty string if error occurs
     */
    public static String substringRange(String str, int start, int end) {
        // Validate input parameters
        if (str == null || start < 0 || end > str.length() || end < start) {
            return "";
        }

        String result = "";
        try {
            result = str.substring(start, end);
        } catch (Exception e) {
            Log.e(tag, "substring: " + e.getMessage());
        }
        return result;
    }
}
