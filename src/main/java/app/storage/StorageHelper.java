/*
 * Reports free external storage and keeps two static listener lists plus page size and index
 * values. Status listeners are notified synchronously, in registration order. Page record
 * listeners are only added and removed here, and null or duplicate entries are ignored. All state
 * is static and shared across the whole process.
 */
package app.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageHelper {

    public interface StatusListener {
        void onStatusChanged(String status);
    }

    public interface PageRecordListener {
    }

    public static List<StatusListener> statusListeners = new ArrayList<StatusListener>();
    public static List<PageRecordListener> pageRecordListeners = new ArrayList<PageRecordListener>();

    public static int pageWidth;
    public static int pageHeight;
    public static int pageIndex;

    /**
     * Returns 0 when external storage is not mounted or StatFs fails, so callers cannot tell a
     * failure from a full volume.
     */
    public static long getAvailableStorage() {
        long availableBytes = 0;
        try {
            if (isStorageMounted()) {
                File storageDir = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(storageDir.getPath());
                // Cast to long before multiplying: 4096-byte blocks times 1,000,000 free blocks is
                // 4,096,000,000, which is past the int range.
                availableBytes = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableBytes;
    }

    public static void addPageRecordListener(PageRecordListener listener) {
        if (listener != null && !pageRecordListeners.contains(listener)) {
            pageRecordListeners.add(listener);
        }
    }

    public static int getPageIndex() {
        return pageIndex;
    }

    public static int getPageHeight() {
        return pageHeight;
    }

    public static int getPageWidth() {
        return pageWidth;
    }

    /**
     * A read-only mount reports MEDIA_MOUNTED_READ_ONLY and so counts as not mounted.
     */
    public static boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void notifyStatusListeners(String status) {
        if (statusListeners.size() > 0) {
            // Listeners must not add themselves to or remove themselves from statusListeners here;
            // changing the ArrayList during this loop throws ConcurrentModificationException.
            for (StatusListener callback : statusListeners) {
                callback.onStatusChanged(status);
            }
        }
    }

    public static void removePageRecordListener(PageRecordListener listener) {
        if (listener != null && pageRecordListeners.contains(listener)) {
            pageRecordListeners.remove(listener);
        }
    }
}
