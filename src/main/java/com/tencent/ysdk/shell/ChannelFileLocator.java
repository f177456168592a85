/*
 * Finds the zip's end record, follows its central directory offset, and checks the 24 bytes just
 * before that offset for the signing block footer. It then walks the block's id-value pairs into a
 * map. hasV2, hasV3 and readBytes each reread the file through entries.
 */
package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the entries of an APK's signing block (id to value), found just before the zip's central
 * directory.
 */
public class ChannelFileLocator {

    public static boolean hasV3(String path) throws IOException {
        return entries(path).containsKey(ChannelFormat.SIGNATURE_V3_ID);
    }

    public static boolean hasV2(String path) throws IOException {
        return entries(path).containsKey(ChannelFormat.SIGNATURE_V2_ID);
    }

    /** The channel entry's bytes, or null when the block has none. */
    public static byte[] readBytes(String path) throws IOException {
        return entries(path).get(ChannelFormat.CHANNEL_ID);
    }

    /** Empty when the package has no signing block; ChannelException when it is malformed. */
    public static Map<Integer, byte[]> entries(String path) throws IOException {
        Map<Integer, byte[]> entries = new HashMap<>();
        try (RandomAccessFile apk = new RandomAccessFile(path, "r")) {
            long eocd = ChannelFileV1Reader.findEndOfCentralDirectory(apk);
            if (eocd < 0) {
                return entries;
            }
            apk.seek(eocd + 16);
            // The central directory offset sits at eocd + 16 as four little-endian bytes, and
            // RandomAccessFile reads big-endian, hence the byte reversal; the mask keeps offsets
            // above 2 GB positive.
            long centralDirectory = Integer.reverseBytes(apk.readInt()) & 0xffffffffL;
            if (centralDirectory < 32) {
                return entries;
            }
            // The footer holds the 8-byte block size, then the 16-byte magic.
            byte[] footer = new byte[24];
            apk.seek(centralDirectory - 24);
            apk.readFully(footer);
            ByteBuffer tail = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            long blockSize = tail.getLong();
            if (!ChannelFormat.SIGNING_BLOCK_MAGIC.equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) {
                return entries;
            }
            // blockSize counts everything after the leading size field. For example, with
            // blockSize 4096 and the directory at 100000, the pairs run from 95904 for 4072 bytes
            // and end at 99976, where the footer starts.
            if (blockSize < 24 || blockSize > centralDirectory - 8) {
                throw new ChannelFormat.ChannelException("bad signing block size " + blockSize);
            }
            byte[] pairs = new byte[(int) (blockSize - 24)];
            apk.seek(centralDirectory - blockSize);
            apk.readFully(pairs);
            ByteBuffer buffer = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            // Each pair is an 8-byte length covering id and value, a 4-byte id, then the value;
            // fewer than 12 trailing bytes are ignored.
            while (buffer.remaining() >= 12) {
                long length = buffer.getLong();
                // The length must cover at least the id and stay inside the block, which also
                // keeps the int cast below in range.
                if (length < 4 || length > buffer.remaining()) {
                    throw new ChannelFormat.ChannelException("bad signing block entry " + length);
                }
                int id = buffer.getInt();
                byte[] value = new byte[(int) length - 4];
                buffer.get(value);
                // A repeated id keeps the later value.
                entries.put(id, value);
            }
        }
        return entries;
    }
}
