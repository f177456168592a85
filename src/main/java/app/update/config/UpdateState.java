package app.update.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.PackageUtils;

/**
 * The hot update's state: the version each patch kind (base assets, native libraries, dex) was
 * last updated to, kept in shared preferences; with nothing kept, the installed app's version.
 */
public class UpdateState {
	/** A single process-wide counter, shared by all threads without synchronisation. */
	public static int updateCount = 0;
	public static UpdateState state;
	public static String sourceApkPath;

	public PatchState apkState = new PatchState();
	public PatchState libState = new PatchState();
	public PatchState dexState = new PatchState();
	public SharedPreferences preferences;

	public static class PatchState {
		public String version;
	}

	public static void load(Context context) {
		state = new UpdateState();
		sourceApkPath = context.getApplicationInfo().sourceDir;
		state.preferences = context.getSharedPreferences("update_state", Context.MODE_PRIVATE);
		String installed = PackageUtils.getVersionName(context);
		state.apkState.version = state.preferences.getString("apk", installed);
		state.libState.version = state.preferences.getString("lib", installed);
		state.dexState.version = state.preferences.getString("dex", installed);
	}

	public void save() {
		preferences.edit().putString("apk", apkState.version).putString("lib", libState.version)
				.putString("dex", dexState.version).apply();
	}
}
