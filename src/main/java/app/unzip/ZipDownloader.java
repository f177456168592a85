/*
 * Walks a folder tree and writes every file into one zip, with entry names relative to the source
 * folder. collect gathers the file list first, so the total is known before writing starts. Each
 * file written is reported as progress, and the run ends with onSuccess or onError. An IOException
 * anywhere stops the run without onSuccess.
 */
package app.unzip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder's files into one zip (the base APK the update builds from original_resource),
 * with progress counted in files when showUpdateTip is set.
 */
public class ZipDownloader extends Thread {
    public File sourceDir;
    public String zipPath;
    public ZipDownloadListener listener;
    public boolean showUpdateTip = true;

    public ZipDownloader(File sourceDir, String zipPath, ZipDownloadListener listener) {
        this.sourceDir = sourceDir;
        this.zipPath = zipPath;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<File> files = new ArrayList<File>();
        // The whole list is built up front so that onProgress can report a fixed total.
        collect(sourceDir, files);
        File zip = new File(zipPath);
        zip.getParentFile().mkdirs();
        // With source "/d/res" and file "/d/res/a/b.bin", base is "/d/res/", so the entry name is
        // "a/b.bin".
        String base = sourceDir.getPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < files.size(); i++) {
                out.putNextEntry(new ZipEntry(files.get(i).getPath().substring(base.length())));
                try (InputStream in = new FileInputStream(files.get(i))) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                out.closeEntry();
                // With showUpdateTip off, the listener hears only onSuccess or onError.
                if (showUpdateTip) {
                    listener.onProgress(i + 1, files.size());
                }
            }
        } catch (IOException e) {
            listener.onError();
            return;
        }
        // An empty or unreadable source folder still gives a zip with no entries and onSuccess.
        listener.onSuccess();
    }

    /**
     * Adds every regular file below dir to files, depth first; directories themselves get no
     * entries.
     */
    public static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        // listFiles returns null for a path that isn't a readable directory, and that path then
        // adds nothing.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }
}
