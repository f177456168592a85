/*
 * Mutable, chainable collector of plugin settings whose build() hands itself to the PluginFileInfo
 * constructor. Lib and dex directories are not set here; that constructor derives them from the
 * version code and creates them.
 */
package com.tencent.ysdk.framework.dynamic.manager;

public class PluginFileInfoBuilder {

    /**
     * Lower bound of the accepted host version range, compared inclusively by PluginManager.
     */
    public int mMinHostVersion;
    // 宿主需要小于此版本
    public int mMaxHostVersion;
    // 插件版本号
    public int mVersionCode;

    public String mFileMd5;

    public String mFilePath;

    public String mDownloadUrl;

    public boolean mHasPreload = false;

    /**
     * Each call returns a new PluginFileInfo and creates that version's directories, so set the
     * version before building.
     */
    public PluginFileInfo build() {
        return new PluginFileInfo(this);
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getFileMd5() {
        return mFileMd5;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public int getMaxHostVersion() {
        return mMaxHostVersion;
    }

    public int getMinHostVersion() {
        return mMinHostVersion;
    }

    public boolean isHasPreload() {
        return mHasPreload;
    }

    public PluginFileInfoBuilder setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
        return this;
    }

    public PluginFileInfoBuilder setFilePath(String filePath) {
        this.mFilePath = filePath;
        return this;
    }

    public PluginFileInfoBuilder setHasPreload(boolean hasPreload) {
        this.mHasPreload = hasPreload;
        return this;
    }

    public PluginFileInfoBuilder setMaxHostVersion(int version) {
        this.mMaxHostVersion = version;
        return this;
    }

    public PluginFileInfoBuilder setMinHostVersion(int version) {
        this.mMinHostVersion = version;
        return this;
    }

    /**
     * Fills mFileMd5, the value PluginLoader compares case-insensitively with the MD5 of the local
     * file.
     */
    public PluginFileInfoBuilder setPluginMd5(String pluginMd5) {
        this.mFileMd5 = pluginMd5;
        return this;
    }

    public PluginFileInfoBuilder setPluginVersion(int version) {
        this.mVersionCode = version;
        return this;
    }
}
