/*
 * Wraps ActivityManager for memory figures: memoryInfo fills a fresh ActivityManager.MemoryInfo on
 * every call and isLowMemory, systemAvailableMemory, memoryThreshold and memoryLimitResidue each
 * read one field of it, so two getters may see different moments. systemTotalMemory parses
 * /proc/meminfo instead, processMemory asks about one process, and progress joins an AppScanner
 * list with the running processes.
 */
package core.sdk.lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Memory of the system and of this process, in bytes.
 */
public class MemoryUtility {
    /**
     * Looked up once in the constructor; every instance method goes through it.
     */
    public final ActivityManager activityManager;

    public MemoryUtility(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public int pid() {
        return Process.myPid();
    }

    /**
     * A new MemoryInfo is filled on each call, so no snapshot is shared between the getters.
     */
    public ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info;
    }

    public boolean isLowMemory() {
        return memoryInfo().lowMemory;
    }

    public long systemAvailableMemory() {
        return memoryInfo().availMem;
    }

    /**
     * The MemTotal line of /proc/meminfo; 0 if it cannot be read.
     */
    public static long systemTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Every non-digit run is removed and the kB figure scaled to bytes: "MemTotal:
                    // 3809876 kB" gives 3809876 * 1024 = 3901313024; a line without digits leaves
                    // "" and its NumberFormatException is caught below.
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            Logger2.error("systemTotalMemory", e);
        }
        // Also reached when the file has no MemTotal line.
        return 0;
    }

    /**
     * Proportional set size of the process with this pid; 0 when the system gives none.
     */
    public long processMemory(int pid) {
        Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[]{pid});
        // getTotalPss is in kB; multiplying by 1024L makes the product long so large values cannot
        // overflow int, e.g. 250000 kB gives 256000000 bytes.
        return infos == null || infos.length == 0 ? 0 : infos[0].getTotalPss() * 1024L;
    }

    /**
     * Free memory below which the system starts killing background processes.
     */
    public long memoryThreshold() {
        return memoryInfo().threshold;
    }

    /**
     * Free memory left before the threshold is reached.
     */
    public long memoryLimitResidue() {
        ActivityManager.MemoryInfo info = memoryInfo();
        // Negative once available memory has fallen below the threshold, e.g. 400 MB available
        // against a 450 MB threshold gives -50 MB in bytes.
        return info.availMem - info.threshold;
    }

    /**
     * 1 when the installed app with this package name has a running process, else 0.
     */
    public int progress(String packageName, List<InstalledApp> apps) {
        // The loop does not stop at the first match; any equal package name in the list sets the
        // flag.
        boolean installed = false;
        for (InstalledApp app : apps) {
            installed |= app.packageName.equals(packageName);
        }
        // May be null, which the check below treats like no running processes.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (installed && processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only an exact name match counts, so a process named after the package plus a
                // suffix does not match.
                if (process.processName.equals(packageName)) {
                    return 1;
                }
            }
        }
        // Also 0 when the package is absent from apps, even if it is running.
        return 0;
    }
}
