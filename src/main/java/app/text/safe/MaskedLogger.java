package app.text.safe;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

/**
 * A logging utility class that provides logging with optional masking of message content.
 * Masking replaces every second matching character (digits, letters and Chinese characters)
 * with an asterisk.
 *
 * <p>The class supports:
 * <ul>
 * <li>Selective masking of matching characters at even positions</li>
 * <li>Concatenating two strings and masking the second one</li>
 * <li>Optional masking of a whole string</li>
 * <li>Error and info level logging</li>
 * </ul>
 * <p>
 * Note: characters not matched by the pattern (such as spaces and most punctuation) are kept
 * as they are, except that an input of exactly one character is always replaced by '*'.
 */
public class MaskedLogger {

    // Pattern for a single digit, letter, '|' or Chinese character
    private static final Pattern wordPattern = Pattern.compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");

    /**
     * Replaces matching characters at even positions with asterisks.
     * 只替换 a-z、A-Z、0-9 和中文，其余字符保留。
     *
     * @param input The input string to be processed
     * @return The masked string where matching characters at even positions are replaced with '*'
     */
    private static String maskAlphaNumericOnly(String input) {
        // Null and empty input are returned unchanged, so a null message stays null rather than
        // becoming an empty string.
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        // A one-character input becomes '*' whether or not the pattern matches it, so a lone space
        // or comma is masked too.
        if (1 == input.length()) {
            // single '*'
            return String.valueOf('*');
        }

        StringBuilder sb = new StringBuilder(input.length());
        // The position counts only matching characters and starts at 1, so the first match is kept
        // and the second is masked. For example, "ab-cd" gives "a*-c*".
        int position = 1;
        for (int i = 0; i < input.length(); i++) {
            char currentChar = input.charAt(i);

            // 判断是否是需要处理的字符（a-zA-Z0-9或中文）
            if (wordPattern.matcher(String.valueOf(currentChar)).matches()) {
                boolean isEvenPosition = (position % 2) == 0;

                if (isEvenPosition) {
                    sb.append('*'); // 偶数位置的字符替换为 '*'
                } else {
                    sb.append(currentChar); // 奇数位置的字符保持不变
                }
                // The position advances only on a match, so skipped characters do not change which
                // later matches are masked.
                position++;
            } else {
                sb.append(currentChar); // 其他字符保持不变
            }
        }
        return sb.toString();
    }

    /**
     * Concatenates two strings and applies masking to the second string.
     * The first string is appended as is, while the second string is masked
     * with {@link #maskAlphaNumericOnly(String)}.
     *
     * @param plain The first string to append (no masking applied)
     * @param secret The second string to mask and append
     * @return Concatenated string with masked second part
     */
    private static String concatMasked(String plain, String secret) {
        // Null or empty parts are skipped, so the result is never null, and both parts empty give
        // "".
        StringBuilder sb = new StringBuilder(512);
        if (!TextUtils.isEmpty(plain)) {
            sb.append(plain);
        }
        if (!TextUtils.isEmpty(secret)) {
            sb.append(maskAlphaNumericOnly(secret));
        }
        return sb.toString();
    }

    /**
     * Conditionally applies masking to a string.
     *
     * @param text The string to potentially mask
     * @param mask If true, masks the string; if false, returns the original string
     * @return Either masked or original string based on mask flag
     */
    private static String maskIf(String text, boolean mask) {
        // Empty or null input yields "", never null.
        StringBuilder sb = new StringBuilder(512);
        if (!TextUtils.isEmpty(text)) {
            sb.append(mask ? maskAlphaNumericOnly(text) : text);
        }
        return sb.toString();
    }

    /**
     * Logs an error message.
     * The message is logged as-is without any masking.
     *
     * @param tag The tag for the log message
     * @param msg The message to log
     */
    public static void logError(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The flag is false here, so error messages are logged without masking.
        Log.e(tag, maskIf(msg, false));
    }

    /**
     * Logs two error messages, with the second message being masked.
     * Both messages are concatenated before logging.
     *
     * @param tag  The tag for the log message
     * @param msg1 The first message (not masked)
     * @param msg2 The second message (masked)
     */
    public static void logErrorPair(String tag, String msg1, String msg2) {
        // Logging is skipped only when both parts are empty; either part alone is still logged.
        if (TextUtils.isEmpty(msg1) && TextUtils.isEmpty(msg2)) {
            return;
        }
        Log.e(tag, concatMasked(msg1, msg2));
    }

    /**
     * Logs an informational message.
     * The message is logged as-is without any masking.
     *
     * @param tag The tag for the log message
     * @param msg The message to log
     */
    public static void logInfo(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Info messages are logged without masking, the same as logError.
        Log.i(tag, maskIf(msg, false));
    }
}
