/*
 * Tests ChannelReader.getChannel on two small archive files built in memory. The first splices an
 * APK signing block, holding one id–value pair with JSON in it, between the entries and the
 * central directory, and patches the end record to point past it. The second has no block, only a
 * META-INF entry whose id is "0" and a zip comment, and checks that the id comes from the comment
 * while name and version come from the entry.
 */
package com.cylanex.sdk.core.channel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A one-entry zip; the entry is stored under the given name, the comment set when not null. */
    private static byte[] zip(String entryName, String entryText, String comment) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry(entryName));
        out.write(entryText.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
        if (comment != null) {
            out.setComment(comment);
        }
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Writes the bytes to a fresh temporary file that the TemporaryFolder rule deletes after each
     * test.
     */
    private File write(byte[] data) throws Exception {
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    @Test
    public void channelComesFromTheSigningBlockBeforeTheCentralDirectory() throws Exception {
        byte[] zip = zip("classes.dex", "dex", null);
        ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // With no archive comment, the end record is exactly the last 22 bytes; offset 16 in it
        // holds where the central directory starts.
        int eocd = zip.length - 22;
        int cdOffset = in.getInt(eocd + 16);

        byte[] json = "{\"promote_id\":\"123\",\"promote_account\":\"demo\",\"version\":\"2.1\"}".getBytes(StandardCharsets.UTF_8);
        // Block size: 8 (leading size) + 8 (pair length) + 4 (pair id) + json, then 24 (trailing
        // size plus the 16-byte magic). The JSON here is 61 bytes, so total is 8 + 73 + 24 = 105.
        int total = 8 + (8 + 4 + json.length) + 24;
        ByteBuffer block = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
        // Both size fields hold total - 8 = 97, because they do not count the leading size field.
        // The pair length, 4 + 61 = 65, covers the id and the value. The test relies on the reader
        // looking up this id.
        block.putLong(total - 8).putLong(4 + json.length).putInt(0x71777777).put(json)
                .putLong(total - 8).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));

        ByteBuffer apk = ByteBuffer.allocate(zip.length + total).order(ByteOrder.LITTLE_ENDIAN);
        // The new file is laid out as: original bytes up to the central directory, then the block,
        // then the central directory and end record.
        apk.put(zip, 0, cdOffset).put(block.array()).put(zip, cdOffset, zip.length - cdOffset);
        // The end record has moved by total bytes, so its directory-offset field is rewritten to
        // cdOffset + total; the reader then finds the block just before the directory.
        apk.putInt(eocd + total + 16, cdOffset + total);

        Channel channel = ChannelReader.with().getChannel(write(apk.array()));
        assertEquals("123", channel.getChannelId());
        assertEquals("demo", channel.getChannelName());
        assertEquals("2.1", channel.getVersion());
    }

    @Test
    public void withoutBlockAZeroMetaInfIdFallsBackToTheZipComment() throws Exception {
        // The line break inside the JSON checks that parsing tolerates it. The expected id 77
        // comes from the comment "YCQD77_promote", because the entry's id is "0".
        File apk = write(zip("META-INF/sdk_package.properties",
                "{\"promote_id\":\"0\",\"promote_account\":\"demo\",\n\"version\":\"3\"}", "YCQD77_promote"));
        Channel channel = ChannelReader.with().getChannel(apk);
        assertEquals("77", channel.getChannelId());
        assertEquals("demo", channel.getChannelName());
        assertEquals("3", channel.getVersion());
    }
}
