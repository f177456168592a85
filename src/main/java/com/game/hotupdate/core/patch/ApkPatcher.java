/*
 * Adds an updated APK to the assets the context reads through the hidden AssetManager.addAssetPath
 * method, reached by reflection. prepare must run before patch, or addAssetPath is still null.
 */
package com.game.hotupdate.core.patch;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Puts the updated base APK in front of the game's assets: its path joins the context's
 * AssetManager, so later asset reads find the updated files.
 */
public class ApkPatcher {
    public static Method addAssetPath;

    public static void prepare(Context context) throws Exception {
        // getMethod throws NoSuchMethodException when the platform doesn't expose this method; the
        // context argument isn't used here.
        addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
    }

    public static void patch(Context context, String apkPath) throws Exception {
        // A returned 0 means the path wasn't added, and it is turned into an IOException.
        if ((Integer) addAssetPath.invoke(context.getAssets(), apkPath) == 0) {
            throw new IOException("not added to the assets: " + apkPath);
        }
    }
}
