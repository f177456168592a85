/*
 * Records whether the classes can be found without running them, and loads them on request. The
 * "present" flags are computed once when the class loads; the "loaded" flags change on each
 * loadOkhttp call.
 */
package com.tencent.ysdk.shell;

/**
 * Loads okhttp and the okio it needs for the cloud-game login; "present" is found before any load,
 * "loaded" is what {@link #loadOkhttp} got. Nothing in the tree says where the library comes from
 * or which code a failed load gives: it is looked up on the app's class path, 0 when both load, 1
 * when not.
 */
public class CloudOkhttpLoader {
    public static final boolean okhttpPresent = find("okhttp3.OkHttpClient", false);
    public static final boolean okioPresent = find("okio.Okio", false);
    public static volatile boolean okhttpLoaded;
    public static volatile boolean okioLoaded;

    public static int loadOkhttp() {
        // okio is loaded first, and initialize true runs each class's static initializer. A class
        // missing or failing to initialize gives false, and the result is 1.
        okioLoaded = find("okio.Okio", true);
        okhttpLoaded = find("okhttp3.OkHttpClient", true);
        return okhttpLoaded && okioLoaded ? 0 : 1;
    }

    private static boolean find(String className, boolean initialize) {
        try {
            Class.forName(className, initialize, CloudOkhttpLoader.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
