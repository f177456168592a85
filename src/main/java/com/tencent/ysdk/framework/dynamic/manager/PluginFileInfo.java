/*
 * Describes one plugin package: the accepted host version range, plugin version, expected MD5,
 * local file path, download address, and lib and dex directories derived from the version. Records
 * are made through PluginFileInfoBuilder, or by calling readFromSp on an empty instance, which
 * fills that instance from a single preference string and returns it. writeToSp stores the same
 * nine fields under one key, so the field order in both methods must stay identical.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ysdk.libware.file.Logger;

import java.io.Serializable;

/**
 * 描述: 封装插件信息.
 */
public class PluginFileInfo implements Serializable {

    public static final String PLUGIN_NAME = "ysdkcore-debug";

    /**
     * Also serves as the preference key in readFromSp and writeToSp, and as the last component of
     * the plugin base directory.
     */
    public static final String PACKAGE_NAME = "com.tencent.ysdkcore";

    // 宿主需要大于此版本
    public int mMinHostVersion;
    // 宿主需要小于此版本
    public int mMaxHostVersion;
    // 插件版本号
    public int mVersionCode;

    // md5
    public String mFileMd5;

    // 本地下载到的文件路径
    public String mFilePath;

    // 下载地址
    public String mDownloadUrl;
    // 是否预加载
    public boolean mHasPreload = false;

    /**
     * Native library directory for the DexClassLoader, derived from the version; version 5 gives
     * <base dir>/5/lib, with dex alongside as <base dir>/5/dex.
     */
    public String mLibPath;
    public String mDexPath;

    public PluginFileInfo() {

    }

    public PluginFileInfo(PluginFileInfoBuilder builder) {
        this.mMaxHostVersion = builder.getMaxHostVersion();
        this.mMinHostVersion = builder.getMinHostVersion();
        this.mVersionCode = builder.getVersionCode();
        this.mFileMd5 = builder.getFileMd5();
        this.mFilePath = builder.getFilePath();
        // makePluginDir creates these directories on disk, so building a record has a filesystem
        // side effect and relies on YSDKInitProvider.getApplicationContext().
        mLibPath = PluginManager.makePluginDir(mVersionCode, "lib");
        mDexPath = PluginManager.makePluginDir(mVersionCode, "dex");
        this.mDownloadUrl = builder.getDownloadUrl();
        this.mHasPreload = builder.isHasPreload();
    }

    public String getDexPath() {
        return mDexPath;
    }

    public String getFileMd5() {
        return this.mFileMd5;
    }

    public String getFilePath() {
        return this.mFilePath;
    }

    public String getLibPath() {
        return mLibPath;
    }

    public int getMaxHostVersion() {
        return this.mMaxHostVersion;
    }

    public int getMinHostVersion() {
        return this.mMinHostVersion;
    }

    public int getVersionCode() {
        return this.mVersionCode;
    }

    public boolean isHasPreload() {
        return this.mHasPreload;
    }

    /**
     * Returns this instance after overwriting its fields, or null when the preferences are null,
     * the key is absent or the stored string is empty, leaving fields unchanged. The string is
     * split on ';' into nine positional parts, e.g. "3;2;5;/p/a.apk;ab12;u;true;/l;/d" gives max
     * 3, min 2, version 5. Fewer parts or non-numeric versions throw, and nothing here catches
     * that.
     */
    public PluginFileInfo readFromSp(SharedPreferences sp) {
        if (sp == null) {
            Logger.d(PluginLoader.TAG, "readFromSp sp null");
            return null;
        }
        if (sp.contains(PACKAGE_NAME)) {
            String pluginString = sp.getString(PACKAGE_NAME, "");
            if (!TextUtils.isEmpty(pluginString)) {
                Logger.d(PluginLoader.TAG, "pluginString not empty");
                String[] parts = pluginString.split(";");
                mMaxHostVersion = Integer.parseInt(parts[0]);
                mMinHostVersion = Integer.parseInt(parts[1]);
                mVersionCode = Integer.parseInt(parts[2]);
                mFilePath = parts[3];
                mFileMd5 = parts[4];
                mDownloadUrl = parts[5];
                mHasPreload = Boolean.parseBoolean(parts[6]);
                mLibPath = parts[7];
                mDexPath = parts[8];
                return this;
            }
        } else {
            Logger.d(PluginLoader.TAG, "pkg not found");
        }
        return null;
    }

    public void setPreload(boolean preload) {
        this.mHasPreload = preload;
    }

    @Override
    public String toString() {
        return "PluginInfo{" +
                "pluginName='" + PLUGIN_NAME + '\'' +
                ", packageName='" + PACKAGE_NAME + '\'' +
                ", versionCode=" + mVersionCode +
                ", filePath='" + mFilePath + '\'' +
                ", fileMd5='" + mFileMd5 + '\'' +
                ", downloadUrl='" + mDownloadUrl + '\'' +
                ", hasPreload=" + mHasPreload +
                '}';
    }

    public void writeToSp(SharedPreferences sp) {
        // commit() writes synchronously and replaces any earlier record, since every plugin shares
        // the one key.
        sp.edit().putString(PACKAGE_NAME, mMaxHostVersion + ";" +
                mMinHostVersion + ";" +
                mVersionCode + ";" +
                mFilePath + ";" +
                mFileMd5 + ";" +
                mDownloadUrl + ";" +
                mHasPreload + ";" +
                mLibPath + ";" +
                mDexPath).commit();
    }

}
