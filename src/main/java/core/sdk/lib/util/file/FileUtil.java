/*
 * Copying takes two steps: copy records the source and target paths in the instance fields, then
 * start reads them on a new thread, streams the file in 64 KB blocks, reports progress through
 * OldMethod.SendPercentCallback and ends with exactly one Callback call. The static delete stands
 * on its own, recursing through folders.
 */
package core.sdk.lib.util.file;

import android.content.Context;

import core.sdk.lib.util.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import my.alvinex.common.base.OldMethod;

/**
 * The app side's file helper: static deletes, and a copy job that runs on its own thread and
 * reports its progress to the game.
 */
public class FileUtil {

    /**
     * Both methods are called on the copy thread, not on the thread that called start, so UI work
     * in them must be posted back.
     */
    public interface Callback {
        void onSuccess();

        void onError(String error);
    }

    public final Context context;
    /**
     * Read only when start's thread runs, so changing them before then changes what gets copied.
     */
    public String fromPath;
    public String toPath;

    public FileUtil(Context context) {
        this.context = context;
    }

    public static FileUtil create(Context context) {
        return new FileUtil(context);
    }

    /**
     * Does no I/O; nothing is copied until start is called.
     */
    public void copy(String fromPath, String toPath) {
        this.fromPath = fromPath;
        this.toPath = toPath;
    }

    /**
     * Copies fromPath to toPath on a new thread, sending the share done (0 to 1) to the game after
     * each block; the target's folders are made as needed.
     */
    public void start(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File from = new File(fromPath);
                File to = new File(toPath);
                // The size is taken before copying; a missing source gives 0, and opening it then
                // fails below.
                long total = from.length();
                long done = 0;
                // getAbsoluteFile gives a relative toPath a parent to create; the mkdirs result is
                // not checked, so a failure shows only when the output stream opens.
                to.getAbsoluteFile().getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                    byte[] buffer = new byte[64 * 1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        // Share of the size taken at the start: a 100 KB file reports 65536 /
                        // 102400 = 0.64 after the first block and 1.0 after the second; a total of
                        // 0 reports 1 rather than dividing by zero.
                        OldMethod.SendPercentCallback(total == 0 ? 1f : (float) done / total);
                    }
                } catch (IOException e) {
                    Logger2.error("copy " + fromPath + " -> " + toPath, e);
                    // The return keeps onSuccess from also being called; try-with-resources has
                    // already closed both streams.
                    callback.onError(e.getMessage());
                    return;
                }
                // Reached only when both streams closed without an IOException, so the target is
                // complete.
                callback.onSuccess();
            }
        }).start();
    }

    /**
     * Deletes a file, or a folder with all it holds; with deleteSelf false a folder is emptied and
     * kept.
     */
    public static void delete(File file, boolean deleteSelf) {
        // null for a plain file or an unreadable folder, in which case only the file itself is
        // handled.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are always removed, whatever deleteSelf says.
                delete(child, true);
            }
        }
        // A plain file is deleted even with deleteSelf false; only a directory is kept, by then
        // empty. The result of delete is ignored.
        if (deleteSelf || !file.isDirectory()) {
            file.delete();
        }
    }
}
