/*
 * Locates a ZIP file's End of Central Directory record by scanning the file's tail, and reads the
 * central directory's size and offset from it. The buffer returned by
 * findZipEndOfCentralDirectoryRecord is what the two getters take, and its file offset is what the
 * ZIP64 locator check takes.
 */
package com.cylanex.sdk.core.channel;

import android.util.Pair;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ZIP End of Central Directory 读取工具（字段位置按 ZIP 格式规范）
 */
public final class ZipUtils {
    private static final int ZIP_EOCD_REC_MIN_SIZE = 22;
    private static final int ZIP_EOCD_REC_SIG = 0x06054b50;
    private static final int ZIP_EOCD_CENTRAL_DIR_SIZE_FIELD_OFFSET = 12;
    private static final int ZIP_EOCD_CENTRAL_DIR_OFFSET_FIELD_OFFSET = 16;
    private static final int ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET = 20;
    private static final int ZIP64_EOCD_LOCATOR_SIZE = 20;
    private static final int ZIP64_EOCD_LOCATOR_SIG = 0x07064b50;
    private static final int UINT16_MAX_VALUE = 0xffff;

    private ZipUtils() {
    }

    /**
     * 查找 End of Central Directory record，返回其内容（小端序）及在文件中的偏移；未找到返回 null。
     */
    public static Pair<ByteBuffer, Long> findZipEndOfCentralDirectoryRecord(RandomAccessFile zip) throws IOException {
        long fileSize = zip.length();
        if (fileSize < ZIP_EOCD_REC_MIN_SIZE) {
            return null;
        }
        // The comment length field is 16 bits, so the record starts at most 65535 bytes plus 22
        // before the end; a 100-byte file gives min(65535, 78) = 78, and the buffer covers the
        // whole file.
        int maxCommentSize = (int) Math.min(UINT16_MAX_VALUE, fileSize - ZIP_EOCD_REC_MIN_SIZE);
        ByteBuffer buf = ByteBuffer.allocate(ZIP_EOCD_REC_MIN_SIZE + maxCommentSize);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        long bufOffsetInFile = fileSize - buf.capacity();
        zip.seek(bufOffsetInFile);
        zip.readFully(buf.array(), buf.arrayOffset(), buf.capacity());
        // 从末尾向前查找签名，且注释长度须正好延伸到文件末尾
        for (int commentLength = 0; commentLength <= maxCommentSize; commentLength++) {
            // commentLength 0 tries the last 22 bytes; each step moves the candidate one byte
            // earlier.
            int eocdStart = buf.capacity() - ZIP_EOCD_REC_MIN_SIZE - commentLength;
            // Requiring the stored comment length to equal the candidate's distance from the end
            // rejects signature bytes that merely appear inside a comment.
            if (buf.getInt(eocdStart) == ZIP_EOCD_REC_SIG
                    && (buf.getShort(eocdStart + ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET) & 0xffff) == commentLength) {
                // The copy holds the record and its comment, up to the end of the file.
                ByteBuffer eocd = ByteBuffer.allocate(buf.capacity() - eocdStart);
                eocd.order(ByteOrder.LITTLE_ENDIAN);
                System.arraycopy(buf.array(), buf.arrayOffset() + eocdStart, eocd.array(), eocd.arrayOffset(), eocd.capacity());
                return Pair.create(eocd, bufOffsetInFile + eocdStart);
            }
        }
        return null;
    }

    /**
     * EOCD 之前 20 字节处是否有 ZIP64 EOCD locator
     */
    public static boolean isZip64EndOfCentralDirectoryLocatorPresent(RandomAccessFile zip, long zipEndOfCentralDirectoryPosition) throws IOException {
        // The locator is looked for only directly before the record; a record less than 20 bytes
        // into the file has no room for one.
        long locatorPosition = zipEndOfCentralDirectoryPosition - ZIP64_EOCD_LOCATOR_SIZE;
        if (locatorPosition < 0) {
            return false;
        }
        zip.seek(locatorPosition);
        // RandomAccessFile 按大端读取，签名按小端比较
        return Integer.reverseBytes(zip.readInt()) == ZIP64_EOCD_LOCATOR_SIG;
    }

    public static long getZipEocdCentralDirectoryOffset(ByteBuffer zipEndOfCentralDirectory) {
        return getUnsignedInt32(zipEndOfCentralDirectory, ZIP_EOCD_CENTRAL_DIR_OFFSET_FIELD_OFFSET);
    }

    public static long getZipEocdCentralDirectorySizeBytes(ByteBuffer zipEndOfCentralDirectory) {
        return getUnsignedInt32(zipEndOfCentralDirectory, ZIP_EOCD_CENTRAL_DIR_SIZE_FIELD_OFFSET);
    }

    private static long getUnsignedInt32(ByteBuffer buffer, int offset) {
        // Offsets count from the buffer's current position, and the int is masked to an unsigned
        // long; setting the order also changes the caller's buffer.
        return buffer.order(ByteOrder.LITTLE_ENDIAN).getInt(buffer.position() + offset) & 0xffffffffL;
    }
}
