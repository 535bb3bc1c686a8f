/*
 * Finds the APK Signing Block of an APK on disk and returns its raw bytes. getApkSigningBlock
 * opens the file read-only and gets the End of Central Directory record and its offset from
 * ZipUtils. It rejects ZIP64 archives and checks the Central Directory start with
 * getCentralDirOffset. It then reads the block that ends right before that start with
 * findApkSigningBlock. A failed check prints a message and gives null; only I/O errors are thrown.
 */
package com.cylanex.sdk.core.channel;

import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 读取APK Signing Block渠道信息
 */
public final class ApkSigningBlock {

    // APK Signing Block的最小长度
    public static final int APK_SIG_BLOCK_MIN_SIZE = 32;
    /**
     * Expected values of the little-endian longs at bytes 8 and 16 of the 24-byte footer; both
     * must match.
     */
    public static final long APK_SIG_BLOCK_MAGIC_LO = 2334950737559900225L;
    public static final long APK_SIG_BLOCK_MAGIC_HI = 3617552046287187010L;

    /**
     * Returns the whole block, both size fields included, at position 0 in little-endian order.
     * Returns null for a missing or non-regular file, no EOCD, a ZIP64 archive or no valid block.
     */
    public static ByteBuffer getApkSigningBlock(File file) throws IOException {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        // 通过读取的方式打开Apk文件
        try (RandomAccessFile apk = new RandomAccessFile(file, "r")) {
            // 查找 End of Central Directory record 标志位
            Pair<ByteBuffer, Long> eocdAndOffsetInFile = getEocd(apk);
            if (eocdAndOffsetInFile == null) {
                return null;
            }
            ByteBuffer eocd = eocdAndOffsetInFile.first;
            long eocdOffset = eocdAndOffsetInFile.second;
            if (ZipUtils.isZip64EndOfCentralDirectoryLocatorPresent(apk, eocdOffset)) {
                System.out.println("ZIP64 APK not supported");
                return null;
            }
            // 查找 Central Directory offset
            long cdStartOffset = getCentralDirOffset(eocd, eocdOffset);
            // Find the APK Signing Block. The block immediately precedes the Central Directory.
            Pair<ByteBuffer, Long> apkSigningBlockAndOffsetInFile = findApkSigningBlock(apk, cdStartOffset);
            // A -1 from getCentralDirOffset is below APK_SIG_BLOCK_MIN_SIZE, so
            // findApkSigningBlock returns null and this method returns null.
            if (apkSigningBlockAndOffsetInFile != null) {
                return apkSigningBlockAndOffsetInFile.first;
            }
        }
        return null;
    }

    public static Pair<ByteBuffer, Long> getEocd(RandomAccessFile apk) throws IOException {
        Pair<ByteBuffer, Long> eocdAndOffsetInFile = ZipUtils.findZipEndOfCentralDirectoryRecord(apk);
        if (eocdAndOffsetInFile == null) {
            System.out.println("Not an APK file: ZIP End of Central Directory record not found");
            return null;
        }
        return eocdAndOffsetInFile;
    }

    /**
     * A directory at 1000 with 200 bytes passes only if the EOCD starts at 1200; either failed
     * check gives -1.
     */
    public static long getCentralDirOffset(ByteBuffer eocd, long eocdOffset) {
        long cdStartOffset = ZipUtils.getZipEocdCentralDirectoryOffset(eocd);
        if (cdStartOffset > eocdOffset) {
            System.out.println("ZIP Central Directory offset out of range: " + cdStartOffset
                    + ". ZIP End of Central Directory offset: " + eocdOffset);
            return -1;
        }
        long cdSizeBytes = ZipUtils.getZipEocdCentralDirectorySizeBytes(eocd);
        if (cdStartOffset + cdSizeBytes != eocdOffset) {
            System.out.println("ZIP Central Directory is not immediately followed by End of Central Directory");
            return -1;
        }
        return cdStartOffset;
    }

    /**
     * Returns the block paired with its start offset, or null when the magic, a size bound or the
     * header/footer size match fails.
     */
    public static Pair<ByteBuffer, Long> findApkSigningBlock(RandomAccessFile apk, long zipCdOffset) throws IOException {
        if (zipCdOffset < APK_SIG_BLOCK_MIN_SIZE) {
            System.out.println("APK too small for APK Signing Block. ZIP Central Directory offset: " + zipCdOffset);
            return null;
        }
        // Read the magic and offset in the APK Signing Block trailer.
        ByteBuffer footer = ByteBuffer.allocate(24);
        footer.order(ByteOrder.LITTLE_ENDIAN);
        // The footer fills the 24 bytes before the Central Directory: block size at 0, then the
        // two magic longs.
        apk.seek(zipCdOffset - footer.capacity());
        apk.readFully(footer.array(), footer.arrayOffset(), footer.capacity());
        if ((footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO) || (footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI)) {
            System.out.println("No APK Signing Block before ZIP Central Directory");
            return null;
        }
        // Read and compare size fields
        long apkSigBlockSizeInFooter = footer.getLong(0);
        // The lower bound rejects sizes below the footer itself; the upper bound keeps size + 8
        // within int range for the cast.
        if ((apkSigBlockSizeInFooter < footer.capacity()) || (apkSigBlockSizeInFooter > Integer.MAX_VALUE - 8)) {
            System.out.println("APK Signing Block size out of range: " + apkSigBlockSizeInFooter);
            return null;
        }
        // The stored size leaves out the leading 8-byte size field. A footer size of 4088 with the
        // Central Directory at 10000 gives 4096 bytes starting at 5904.
        int totalSize = (int) (apkSigBlockSizeInFooter + 8);
        long apkSigBlockOffset = zipCdOffset - totalSize;
        if (apkSigBlockOffset < 0) {
            System.out.println("APK Signing Block offset out of range: " + apkSigBlockOffset);
            return null;
        }
        ByteBuffer apkSigBlock = ByteBuffer.allocate(totalSize);
        apkSigBlock.order(ByteOrder.LITTLE_ENDIAN);
        apk.seek(apkSigBlockOffset);
        apk.readFully(apkSigBlock.array(), apkSigBlock.arrayOffset(), apkSigBlock.capacity());
        long apkSigBlockSizeInHeader = apkSigBlock.getLong(0);
        // Matching copies confirm that the computed start is the block's first byte.
        if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter) {
            System.out.println("APK Signing Block sizes in header and footer do not match: " + apkSigBlockSizeInHeader
                    + " vs " + apkSigBlockSizeInFooter);
            return null;
        }
        return Pair.create(apkSigBlock, apkSigBlockOffset);
    }
}
