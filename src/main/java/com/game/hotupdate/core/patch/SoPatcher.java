/*
 * Uses reflection to call BaseDexClassLoader.addNativePath on the context's class loader with a
 * one-entry list. Any reflection failure is thrown to the caller, for example a missing method or
 * a loader of another type.
 */
package com.game.hotupdate.core.patch;

import android.content.Context;

import dalvik.system.BaseDexClassLoader;

import java.util.Collection;
import java.util.Collections;

/**
 * Adds a folder of updated native libraries to the app's class loader, so System.loadLibrary
 * finds them there.
 */
public class SoPatcher {

    public static void load(Context context, String libDir) throws Exception {
        BaseDexClassLoader.class.getMethod("addNativePath", Collection.class)
                .invoke(context.getClassLoader(), Collections.singletonList(libDir));
    }
}
