package com.amap.api.col.sl3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PacketBuilderTest {

    private static byte[] field(String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits: a 6-byte text gives 0 then 6, and a length over
        // 65535 loses its top bits.
        out.write(b.length >> 8);
        out.write(b.length & 255);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    @Test
    public void packetHoldsHeaderTimeAndLengthPrefixedBody() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PacketBuilder builder = new PacketBuilder(context, "sl3", "6.9", "key-1");
        builder.setBody("应急");
        // Taken before build(), so the stamped seconds must lie between before and before + 2.
        long before = System.currentTimeMillis() / 1000;
        byte[] packet = builder.build();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        for (String text : new String[] {"sl3", "6.9", "key-1", context.getPackageName()}) {
            header.write(field(text));
        }
        int h = header.size();
        assertArrayEquals(header.toByteArray(), Arrays.copyOf(packet, h));
        // Four bytes read big-endian and unsigned; the first is widened to long so a high bit does
        // not make the value negative.
        long seconds = ((packet[h] & 255L) << 24) | ((packet[h + 1] & 255) << 16) | ((packet[h + 2] & 255) << 8) | (packet[h + 3] & 255);
        assertTrue(seconds >= before && seconds <= before + 2);
        byte[] body = "应急".getBytes(StandardCharsets.UTF_8);
        // The body "应急" is 2 characters of 3 UTF-8 bytes each, so its length prefix is 0, 6.
        assertArrayEquals(new byte[] {0, 6}, Arrays.copyOfRange(packet, h + 4, h + 6));
        assertArrayEquals(body, Arrays.copyOfRange(packet, h + 6, packet.length));

        // without a body: a zero length and nothing after it
        byte[] empty = new PacketBuilder(context, "sl3", "6.9", "key-1").build();
        assertArrayEquals(new byte[] {0, 0}, Arrays.copyOfRange(empty, empty.length - 2, empty.length));
        // Header, 4 bytes of time and a 2-byte zero length: h + 6, with no body bytes.
        assertTrue(empty.length == h + 6);
    }

    @Test
    public void invalidKeyOrBodyIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        char[] longKey = new char[257];
        Arrays.fill(longKey, 'k');
        // Empty, null and 257 characters are refused; the 256-character key below is accepted, so
        // 256 is the upper bound.
        for (String key : new String[] {"", null, new String(longKey)}) {
            try {
                new PacketBuilder(context, "sl3", "6.9", key);
                fail("key accepted: " + key);
            } catch (io expected) {
            }
        }
        PacketBuilder builder = new PacketBuilder(context, "sl3", "6.9", new String(longKey, 0, 256));
        // 65537 characters is already more than a two-byte length can count.
        char[] longBody = new char[65537];
        Arrays.fill(longBody, 'b');
        // within the character limit, but 90000 bytes: more than the two-byte length holds
        for (String body : new String[] {"", new String(longBody), "应".repeat(30000)}) {
            try {
                builder.setBody(body);
                fail("body accepted");
            } catch (io expected) {
            }
        }
    }
}
