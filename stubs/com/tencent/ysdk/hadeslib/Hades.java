package com.tencent.ysdk.hadeslib;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Hades native injection library (not available here). inject injects nothing:
 * it checks that the library file at path is there and reports the outcome through
 * HadesManager's listener, as the native side reports back.
 */
public class Hades {

    public static boolean inject(Context context, String path, String src) {
        boolean found = context != null && path != null && new File(path).isFile();
        HadesManager.getInstance().report("hades_inject", (found ? "found" : "missing") + ";" + path + ";" + src);
        return false;
    }
}
