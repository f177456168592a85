/*
 * Gives code from a plugin archive a Context that reads resources, assets, theme and classes from
 * the plugin, and delegates everything else to the host context it wraps. The constructor builds
 * Resources from the archive path first and then a theme on top of them, so construction fails if
 * the archive cannot be parsed. Directory, file, preference and output names get prefixes, most of
 * them with the fixed package name from getPackageName, so plugin data stays apart from the host's
 * data in the same app storage.
 */
package com.tencent.ysdk.framework.dynamic.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class PluginContext extends ContextThemeWrapper {

    public Context mHostContext;
    public PluginFileInfo mPluginFileInfo;
    public ClassLoader mPluginClassLoader;
    public Resources mPluginResources;
    public Resources.Theme mPluginTheme;
    public ApplicationInfo mPluginApplicationInfo;

    public PluginContext(Context context, PluginFileInfo pluginFileInfo, ClassLoader classLoader) {
        super(context, 0);
        this.mHostContext = context;
        this.mPluginFileInfo = pluginFileInfo;
        this.mPluginClassLoader = classLoader;
        // The resources must exist before the theme, because the theme is created from them.
        this.mPluginResources = createResources(mPluginFileInfo.getFilePath(), mHostContext);
        this.mPluginTheme = getPluginTheme( mPluginResources );
    }

    /**
     * after load plugin sdk core jar,
     * 创建可使用的资源类
     * 用于支持R文件
     */
    private Resources createResources(String apkPath, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_META_DATA);
            // Pointing both source dirs at the archive makes PackageManager load resources from
            // the archive itself; any failure, including a null PackageInfo for an archive it
            // cannot read, is rethrown unchecked.
            info.applicationInfo.publicSourceDir = apkPath;
            info.applicationInfo.sourceDir = apkPath;
            return pm.getResourcesForApplication(info.applicationInfo);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取R文件的ID内容
     * @param value：如 com.android.internal.R.style.Theme
     */
    private int getInnerRIdValue(String value) {
        int result = -1;
        try {
            // Example: "com.android.internal.R.style.Theme" gives namespace
            // "com.android.internal", type "style" and field "Theme", so the static int is read
            // from class com.android.internal.R$style; any failure leaves the result at -1.
            String namespace = value.substring(0,
                    value.indexOf(".R."));

            String fieldName = value.substring(value.lastIndexOf(".") + 1,
                    value.length());
            String typePath = value.substring(0, value.lastIndexOf("."));
            String typeName = typePath.substring(typePath.lastIndexOf(".") + 1, typePath.length());
            Class<?> clazz = Class.forName(namespace + ".R$" + typeName);
            Field field = clazz.getDeclaredField(fieldName);
            result = field.getInt(null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    private Resources.Theme getPluginTheme(Resources resources) {
        if(resources == null) {
            return null;
        }
        Resources.Theme theme = resources.newTheme();
        int themeId = getInnerRIdValue("com.android.internal.R.style.Theme");
        theme.applyStyle(themeId, true);
        return theme;
    }

    @Override
    public Context getApplicationContext() {
        return mHostContext;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        // The archive is parsed once and the result cached; if parsing yields nothing, the host's
        // ApplicationInfo is cached instead.
        if(mPluginApplicationInfo == null) {
            PackageInfo packageInfo = mHostContext.getPackageManager()
                    .getPackageArchiveInfo(mPluginFileInfo.getFilePath(), 0);
            if(packageInfo != null) {
                mPluginApplicationInfo = packageInfo.applicationInfo;
            }
        }
        if(mPluginApplicationInfo == null) {
            /** 获取当前应用程序的信息。*/
            mPluginApplicationInfo = mHostContext.getApplicationInfo();
        }
        return mPluginApplicationInfo;
    }

    @Override
    public AssetManager getAssets() {
        return mPluginResources.getAssets();
    }

    @Override
    public File getCacheDir() {
        // This calls super.getDir so this class's getDir does not add its prefix again; the
        // resulting directory is named plugin_cache_com.tencent.ysdkcore.
        return super.getDir("plugin_cache_" + getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public ClassLoader getClassLoader() {
        // When no plugin loader was given, it falls back to the host's loader.
        if(mPluginClassLoader != null) {
            return mPluginClassLoader;
        }
        return super.getClassLoader();
    }

    @Override
    public File getDir(String name, int mode) {
        return super.getDir("plugin_dir_" + getPackageName() + "_" + name, mode);
    }

    @Override
    public File getFilesDir() {
        return super.getDir("plugin_files_" + getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public String getOpPackageName() {
        // The call is made reflectively on the host, so the result is the host's own op package
        // name and not the plugin package name.
        return Reflect.on(mHostContext).call("getOpPackageName").get();
    }

    @Override
    public String getPackageCodePath() {
        return mPluginFileInfo.getFilePath();
    }

    @Override
    public String getPackageName() {
        return "com.tencent.ysdkcore";
    }

    /**
     * 返回插件的资源，插件中代码在运行时使用插件资源。
     * */
    @Override
    public Resources getResources() {
        return mPluginResources;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return super.getSharedPreferences("plugin_prefs_" + getPackageName()  + "_" + name, mode);
    }

    @Override
    public Resources.Theme getTheme() {
        if(mPluginTheme != null) {
            return mPluginTheme;
        }
        return super.getTheme();
    }

    @Override
    public FileOutputStream openFileOutput(String name, int mode)
            throws FileNotFoundException {
        // Only the plugin_output_ prefix is added here, without the package name.
        return super.openFileOutput("plugin_output_" + name, mode);
    }

}
