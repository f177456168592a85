/*
 * Reads channel data from an APK file by trying three readers in turn. The v3 and v2 paths each
 * run a presence check and then pull bytes through ChannelFileLocator.readBytes. The v1 reader is
 * used only when neither of them produced a parsed ChannelFile. Bytes from any reader go through
 * parseChannelFile, which turns a ProtocolException into null so that the next reader can be
 * tried; other IOExceptions propagate to the caller.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * 渠道包数据。
 */
public final class ChannelInfoUtils {

    /**
     * 根据字节数据解析渠道数据。
     *
     * @param data 字节数据
     * @return 返回 {@link ChannelFile}，解析发生异常时返回 null
     */
    public static ChannelFile parseChannelFile(byte[] data) throws IOException {
        ChannelFile channelFile = new ChannelFile();
        try {
            channelFile.parse(data);
        } catch (ProtocolException e) {
            Logger.debug("YSDK Channel", e);
            // Only ProtocolException is mapped to null; any other IOException thrown by parse
            // leaves this method and the whole lookup.
            channelFile = null;
        }
        return channelFile;
    }

    /**
     * 获取渠道包渠道 id。
     *
     * @param path 安装包的路径（APK 文件路径）
     * @return 渠道 id
     * @throws IOException {@link IOException}
     */
    public static String getChannelId(String path) throws IOException {
        ChannelFile channelFile = readChannelInfo(path);
        if (channelFile == null) {
            // A null here means none of the three readers gave parseable data.
            return null;
        }

        return channelFile.getProperties().getProperty("channelId");
    }

    /**
     * 获取渠道数据，依次尝试 v3、v2、v1。
     *
     * @param path 安装包的路径（APK 文件路径）
     * @return 渠道数据
     * @throws IOException {@link IOException}
     */
    public static ChannelFile readChannelInfo(String path) throws IOException {
        ChannelFile channelFile = null;

        // hasV2 is checked only when this v3 attempt yields nothing.
        boolean hasV3 = ChannelFileLocator.hasV3(path);
        byte[] data = hasV3 ? readChannelBytes(path) : null;
        if (data != null) {
            channelFile = parseChannelFile(data);
        }

        if (channelFile == null) {
            boolean hasV2 = ChannelFileLocator.hasV2(path);
            data = hasV2 ? readChannelBytes(path) : null;
            if (data != null) {
                channelFile = parseChannelFile(data);
            }

            if (channelFile == null) {
                // The v1 reader runs when neither v3 nor v2 bytes gave channel data.
                Logger.debug("YSDK Channel", "v3 " + hasV3 + " , v2 " + hasV2);
                data = ChannelFileV1Reader.read(path);

                if (data == null) {
                    return null;
                }

                // A v1 parse failure also comes back as null, through parseChannelFile.
                return parseChannelFile(data);
            }
            Logger.debug("YSDK Channel", "v2");
            return channelFile;
        }

        Logger.debug("YSDK Channel", "v3");
        return channelFile;
    }

    public static byte[] readChannelBytes(String path) throws IOException {
        byte[] data = null;
        try {
            data = ChannelFileLocator.readBytes(path);
        } catch (ChannelFormat.ChannelException e) {
            // A format error is logged and becomes null, which readChannelInfo treats as "try the
            // next version"; plain IOExceptions still propagate.
            Logger.debug("YSDK Channel", e);
        }
        return data;
    }

}
