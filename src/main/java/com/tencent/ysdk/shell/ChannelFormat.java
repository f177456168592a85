/*
 * Holds the ids, the block magic and the error type that ChannelFileLocator uses to read the
 * signing block.
 */
package com.tencent.ysdk.shell;

import java.io.IOException;

/**
 * Where an APK carries its channel data: an entry of the APK Signing Block (the block that signature
 * schemes v2 and v3 add), or, for v1-signed packages, the zip comment.
 */
public class ChannelFormat {

    public static final int SIGNATURE_V2_ID = 0x7109871a;
    public static final int SIGNATURE_V3_ID = 0xf05368c0;
    /** The signing-block entry that holds the channel data. */
    public static final int CHANNEL_ID = 0x59534443;
    public static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    /** The package's signing block is present but malformed. */
    public static class ChannelException extends IOException {
        public ChannelException(String message) {
            super(message);
        }
    }
}
