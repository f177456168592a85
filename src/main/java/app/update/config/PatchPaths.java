/*
 * Builds the on-disk locations the update uses, each rooted in an app-private directory from
 * Context.getDir with mode 0. Base-apk files and native libraries sit under
 * assest_patch/<installed versionName>-1/<UpdateConfig.channel>/. Changing the channel or the
 * installed version therefore points every such path at a different folder.
 */
package app.update.config;

import android.content.Context;

import com.tencent.ysdk.shell.PackageUtils;

public class PatchPaths {
	// 更新目录中patchs下dex目录
	public static String getDexPatchDir(Context context) {
		return context.getDir("dex_patch", 0).getPath();
	}

	// 更新目录中的base.apk路径
	public static String getBaseApkPath(Context context) {
		// The three base paths share one folder and differ only in file name: base.apk,
		// baseCache.apk and baseDownCache.apk.
		return context.getDir("assest_patch", 0).getPath()
				+ "/" + PackageUtils.getVersionName(context)
				+ "-1/" + UpdateConfig.channel + "/base.apk";
	}

	// 更新目录中的缓存baseCache.apk路径
	public static String getBaseCachePath(Context context) {
		return context.getDir("assest_patch", 0).getPath()
				+ "/" + PackageUtils.getVersionName(context)
				+ "-1/" + UpdateConfig.channel + "/baseCache.apk";
	}

	// 更新目录中的下载缓存baseDownCache.apk路径
	public static String getBaseDownloadPath(Context context) {
		return context.getDir("assest_patch", 0).getPath()
				+ "/" + PackageUtils.getVersionName(context)
				+ "-1/" + UpdateConfig.channel + "/baseDownCache.apk";
	}
	
	public static String getOriginalResourceAssetsDir(Context l_context) {
		
		// Unlike the patch paths, this uses getAbsolutePath and has no version or channel segment,
		// so it stays the same across versions.
		return l_context.getDir("original_resource", 0).getAbsolutePath() + "/assets/bin/";

	}
	
	public static String getOriginalResourceDir(Context l_context) {
		
		return l_context.getDir("original_resource", 0).getAbsolutePath();

	}
	
	public static String getPatchLibDir(Context l_Context,String abi) {
        return l_Context.getDir("assest_patch", 0).getPath() + "/" + PackageUtils.getVersionName(l_Context) + "-1/" + UpdateConfig.channel+ "/lib";


    }
}
