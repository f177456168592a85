/*
 * Finds the zip's end-of-central-directory record and returns the comment stored after it;
 * ChannelFileLocator reuses the record search.
 */
package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the channel data of a v1-signed package: the zip comment.
 */
public class ChannelFileV1Reader {

    /** The zip comment's bytes, or null when there is none. */
    public static byte[] read(String path) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(path, "r")) {
            long eocd = findEndOfCentralDirectory(apk);
            if (eocd < 0) {
                return null;
            }
            // The comment length sits at eocd + 20 as two little-endian bytes, and the comment
            // itself follows at eocd + 22.
            apk.seek(eocd + 20);
            int length = Short.reverseBytes(apk.readShort()) & 0xffff;
            if (length == 0) {
                return null;
            }
            byte[] comment = new byte[length];
            apk.readFully(comment);
            return comment;
        }
    }

    /** Offset of the zip's end-of-central-directory record, or -1. */
    public static long findEndOfCentralDirectory(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        // The record is at least 22 bytes long and its comment at most 0xffff, so only that window
        // is scanned, moving backward from the end. A 1000-byte file scans offsets 978 down to 0.
        for (long offset = length - 22; offset >= 0 && offset >= length - 22 - 0xffff; offset--) {
            apk.seek(offset);
            // The record's signature is stored little-endian, hence the byte reversal before
            // comparing.
            if (Integer.reverseBytes(apk.readInt()) == 0x06054b50) {
                return offset;
            }
        }
        return -1;
    }
}
