/*
 * Asks the PackageManager for the packages it lists and keeps only each package name as an
 * InstalledApp, in the order the system returns them.
 */
package core.sdk.lib.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps installed on the phone.
 */
public class AppScanner {

    public List<InstalledApp> scanApps(PackageManager pm) {
        List<InstalledApp> apps = new ArrayList<>();
        // Flag 0 requests no extra package details, since only the name is used.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            apps.add(new InstalledApp(info.packageName));
        }
        return apps;
    }
}
