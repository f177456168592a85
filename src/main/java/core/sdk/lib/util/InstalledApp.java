/*
 * Holds one package name, fixed once built, as collected by AppScanner.scanApps and matched by
 * MemoryUtility.progress.
 */
package core.sdk.lib.util;

/**
 * An app installed on the phone.
 */
public class InstalledApp {
    public final String packageName;

    public InstalledApp(String packageName) {
        this.packageName = packageName;
    }
}
