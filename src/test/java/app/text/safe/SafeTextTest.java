package app.text.safe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SafeTextTest {

    @Test
    public void logErrorPairMasksEverySecondWordCharacterOfTheSecondPartOnly() {
        ShadowLog.clear();
        // Only the second part is masked. Word characters are counted across the space and the
        // dash, and every second one becomes '*'. Non-word characters stay as they are.
        MaskedLogger.logErrorPair("t", "phone: ", "13800 ab-cd");
        MaskedLogger.logError("t", "13800");
        MaskedLogger.logInfo("t", "");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("t");
        // The empty info message writes no log entry, so only the two error lines are logged.
        assertEquals(2, logs.size());
        assertEquals("phone: 1*8*0 *b-*d", logs.get(0).msg);
        // The single-part error log is written unmasked.
        assertEquals("13800", logs.get(1).msg);
        ShadowLog.clear();
        MaskedLogger.logErrorPair("t", null, ",");
        // A null first part adds nothing, and a lone "," comes out as "*".
        assertEquals("*", ShadowLog.getLogsForTag("t").get(0).msg);
    }

    @Test
    public void base64RoundTripsAndBadInputGivesAnEmptyArray() {
        byte[] data = "应急".getBytes(StandardCharsets.UTF_8);
        String encoded = Base64Util.encodeBase64(data, Base64.NO_WRAP);
        assertArrayEquals(data, Base64Util.decodeBase64(encoded, Base64.NO_WRAP));
        // Undecodable input gives an empty array, not an exception or null.
        assertEquals(0, Base64Util.decodeBase64("%%%", Base64.DEFAULT).length);
        // Null input encodes to "", not null.
        assertEquals("", Base64Util.encodeBase64(null, Base64.DEFAULT));
    }

    @Test
    public void stringUtilsKeepWithinBoundsAndNeverThrow() {
        assertEquals("a-b", StringUtils.replaceSafely("a_b", "_", "-"));
        assertNull(StringUtils.replaceSafely(null, "_", "-"));
        // A null target leaves the text unchanged. A null text stays null.
        assertEquals("a_b", StringUtils.replaceSafely("a_b", null, "-"));
        assertEquals("cd", StringUtils.substringFrom("abcd", 2));
        // A start past the end gives "" rather than throwing, and so does a negative start.
        assertEquals("", StringUtils.substringFrom("abcd", 5));
        assertEquals("", StringUtils.substringFrom("abcd", -1));
        assertEquals("bc", StringUtils.substringRange("abcd", 1, 3));
        // An end before the start gives an empty string.
        assertTrue(StringUtils.substringRange("abcd", 3, 1).isEmpty());
        // An end past the length gives "", not the text clipped to its length.
        assertEquals("", StringUtils.substringRange("abcd", 0, 5));
    }
}
