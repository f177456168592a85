/*
 * Holds process-wide update settings and progress flags as mutable static fields, shared with no
 * synchronization by every class that reads them. UpdateInfo.parseSettings overwrites
 * restartAfterUpdate, dexLimitLevel, updateWindowSize, platformId, splashSpeed, updateSpeed and
 * pushEnabled from the server's version JSON. PatchPaths reads channel to build folder paths.
 */
package app.update.config;

import app.update.status.UpdateStatus;

public class UpdateConfig {
	public static boolean restartPending = false;
	public static float progressScale = 0.0f;
	public static float minDownloadRate = 0.0f;
	public static float maxDownloadRate = 0.0f;
	public static String targetApkVersion = "";
	public static String targetLibVersion = "";
	public static int updateSpeed = 20;
	public static int splashSpeed = 50;
	public static int platformId = 0;
	public static boolean forceUpdate = false;
	/**
	 * UpdateInfo.getHotLibName maps only x86 and arm64 to their own zip names; this default and
	 * any other value use hotLib.zip.
	 */
	public static String cpuArch = "arm";
	public static String hotApkVersionCache = "";
	public static String defaultVersion = "";
	public static String defaultUrl = "";
	public static int updateMode = 1;
	public static boolean localOnly = false;
	public static int retryCount = 2;
	// 是否推送
	public static boolean pushEnabled = false;
	public static boolean tipShown = false;
	public static int updateWindowSize = 5;
	public static String lastError = "";
	public static int restartAfterUpdate = 0;
	/**
	 * parseSettings replaces this with the JSON value or, when the key is missing or empty, with
	 * 99999.
	 */
	public static int dexLimitLevel = 999;
	/**
	 * Used as a path segment by PatchPaths. In UpdateInfo, only WZ selects the WZ
	 * independent-resource zip.
	 */
	public static String channel = "HJ";
	public static String[] bundledResources = new String[]
			{
			"/assets/CommonRes2019.zip",
			};
	
	public static boolean androidUpdateEnabled = true;
	public static boolean showSplash = true;
	public static boolean debugMode = false;
	// 更新状态
	public static UpdateStatus currentStatus;
	public static boolean updateStarted = false;
	public static boolean loadingDone = false;
	public static boolean patchApplied = false;
	public static boolean resourcesReady = false;
	public static boolean libsReady = false;
	public static boolean dexReady = false;
	public static boolean apkInstalled = false;
	public static boolean unzipDone = false;
	public static boolean updateCancelled = false;
	public static boolean showUpdateTip = true;
    /**
     * When true, the UpdateInfo JSON constructor replaces libVersion and patchAssestVersion with
     * defaultVersion.
     */
    public static boolean useLocalApkUrl = false;
}
