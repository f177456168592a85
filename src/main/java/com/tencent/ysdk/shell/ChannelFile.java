/*
 * Loads channel data bytes into Properties and rejects data that yields no key at all.
 */
package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.StringReader;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A package's channel data: "key=value" lines in UTF-8, channelId among them.
 */
public class ChannelFile {

    private final Properties properties = new Properties();

    /** Throws ProtocolException when the bytes hold no key. */
    public void parse(byte[] data) throws IOException {
        // The bytes are decoded as UTF-8 before loading; Properties.load with a stream would read
        // ISO-8859-1 instead.
        properties.load(new StringReader(new String(data, StandardCharsets.UTF_8)));
        // Empty or comment-only data throws, so callers can tell "no channel" apart from a file
        // they could not read.
        if (properties.isEmpty()) {
            throw new ProtocolException("no channel data");
        }
    }

    public Properties getProperties() {
        return properties;
    }
}
