/*
 * Checks how ChannelUtil.getChannel reads a channel from the APK file that the application's
 * sourceDir names. The apk helper builds those files: a plain zip, a zip with one chosen entry, or
 * a zip with an APK Signing Block spliced in before the central directory and the end record
 * patched to match. The tests expect the channel from the block, null when a gamechannel entry's
 * agentgame does not decrypt, and an empty string when neither source is present.
 */
package com.zenlelix.h5.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    /**
     * Writes an APK-like zip holding one entry; with a channel, an APK Signing Block put before
     * its central directory holds another pair and then ID 0x0102 with the channel.
     */
    public static File apk(String comment, String entry, String content, String channel) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.setComment(comment);
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = out.toByteArray();
        if (channel != null) {
            byte[] other = "other".getBytes(StandardCharsets.UTF_8);
            byte[] value = channel.getBytes(StandardCharsets.UTF_8);
            // Each pair is an 8-byte length, a 4-byte ID and its value, so two pairs take 24 bytes
            // plus both values; for "c1001" that is 24 + 5 + 5 = 34.
            int pairs = 24 + other.length + value.length;
            // The block adds a leading size, a trailing size and the 16-byte magic around the
            // pairs, so 8 + 34 + 8 + 16 = 66 bytes for "c1001".
            ByteBuffer block = ByteBuffer.allocate(pairs + 32).order(ByteOrder.LITTLE_ENDIAN);
            // Both size fields count everything after the leading one, pairs + 24 (58 for
            // "c1001"); a pair's length counts its 4-byte ID plus its value.
            block.putLong(pairs + 24).putLong(other.length + 4).putInt(0x7109871a).put(other);
            block.putLong(value.length + 4).putInt(0x0102).put(value);
            block.putLong(pairs + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            ByteBuffer zip = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            // The end-of-central-directory record is 22 bytes plus the comment, so this finds
            // where it starts; the test comments are ASCII, so the char count equals the byte
            // count.
            int end = data.length - 22 - (comment == null ? 0 : comment.length());
            // Offset 16 of that record holds where the central directory starts, read here before
            // it is patched.
            int centralDirectory = zip.getInt(end + 16);
            // The offset is patched in data before the copies below, so the tail copied after the
            // block carries the shifted value; unpatched, a reader would look for the central
            // directory inside the block.
            zip.putInt(end + 16, centralDirectory + block.capacity());
            ByteArrayOutputStream signed = new ByteArrayOutputStream();
            signed.write(data, 0, centralDirectory);
            signed.write(block.array());
            signed.write(data, centralDirectory, data.length - centralDirectory);
            data = signed.toByteArray();
        }
        File file = File.createTempFile("micro", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        return file;
    }

    private static String channelOf(File apk) {
        Context context = RuntimeEnvironment.getApplication();
        // sourceDir is set on the shared application, so each call points getChannel at the new
        // file.
        context.getApplicationInfo().sourceDir = apk.getPath();
        return ChannelUtil.getChannel(context);
    }

    @Test
    public void signingBlockGivesChannel() throws IOException {
        assertEquals("c1001", channelOf(apk(null, "classes.dex", "dex", "c1001")));
        assertEquals("c1002", channelOf(apk("a comment", "classes.dex", "dex", "c1002")));
    }

    @Test
    public void agentgameThatDoesNotDecryptGivesNull() throws IOException {
        String agentgame = Base64.getEncoder().encodeToString(new byte[128]);
        // An agentgame of 128 zero bytes does not decrypt, and for that case the test expects null
        // rather than the empty string.
        assertNull(channelOf(apk(null, "META-INF/gamechannel", "{\"agentgame\":\"" + agentgame + "\"}", null)));
    }

    @Test
    public void plainZipGivesEmpty() throws IOException {
        assertEquals("", channelOf(apk(null, "classes.dex", "dex", null)));
    }
}
