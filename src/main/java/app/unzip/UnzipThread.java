/*
 * Extracts a zip archive into a target directory on its own thread, from either a zip file path or
 * an open input stream, depending on which constructor filled the fields. run picks the matching
 * extraction method. Both methods walk the entries, skip directories, unsafe names and excluded
 * names, strip an optional prefix, write each file and report progress through the listener.
 * Progress is counted in compressed bytes against totalBytes. The final status decides whether
 * onSuccess or onError fires, after all streams are closed. Settings such as overwrite,
 * excludedNames and entryPrefix need to be set before start.
 */
package app.unzip;

import app.update.status.LoadModeCodes;
import core.sdk.lib.util.Logger2;
import core.sdk.lib.util.file.FileUtil;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 压缩包解压缩线程
 */
public class UnzipThread extends Thread {
    public UnzipListener listener;
    public String zipPath;
    public InputStream inputStream;
    public String targetDir;
    /**
     * When true, an existing file at the destination is deleted and rewritten; when false, it is
     * left as it is and its compressed size is counted as done.
     */
    public boolean overwrite = true;
    public List<String> excludedNames = null;// 解压时跳过的文件名

    /**
     * Denominator for progress: the zip file length or the stream's available() estimate, reduced
     * as excluded entries are skipped.
     */
    public long totalBytes;// 压缩包总大小
    public long doneBytes;// 以完成大小

    /**
     * Starts as succeeded and becomes failed only when an IOException escapes the entry loop.
     */
    public int status = LoadModeCodes.loadSucceeded;// 解压结果状态

    // 压缩包中条目路径前缀
    public String entryPrefix;

    /**
     * Path mode: inputStream stays null, so run extracts from the file at zipPath.
     */
    public UnzipThread(String zipPath, String targetDirPath, UnzipListener listener) {
        this.zipPath = zipPath;
        this.targetDir = targetDirPath;
        this.listener = listener;
    }

    /**
     * Stream mode: run reads entries from this stream, and the thread closes it when done.
     */
    public UnzipThread(InputStream inputStream, String targetDirPath, UnzipListener listener) {
        this.inputStream = inputStream;
        this.targetDir = targetDirPath;
        this.listener = listener;
    }

    /**
     * Per-chunk estimates can overshoot, so doneBytes is clamped at totalBytes before both are
     * reported as ints; listener must be non-null here.
     */
    public final void addProgress(long increase) {
        doneBytes += increase;
        if (doneBytes >= totalBytes) {
            doneBytes = totalBytes;
        }
        listener.onProgress((int) doneBytes, (int) totalBytes);
    }

    /**
     * Only the last name component is compared, so an excluded name skips files of that name in
     * any subdirectory; a null list excludes nothing.
     */
    public boolean isIncluded(File file) {
        if (excludedNames == null) {
            return true;
        } else {
            for (int i = 0; i < excludedNames.size(); i++) {
                if (file.getName().equals(excludedNames.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setExcludedNames(List<String> excludedNames) {
        this.excludedNames = excludedNames;
    }

    /**
     * The separator is appended so that sibling names don't pass: with base /data/out/, the path
     * /data/outside/x fails the prefix test, while /data/out/a/x passes; canonical paths resolve
     * any .. and symlinks first.
     */
    private boolean isInsideTargetDir(File destination) throws IOException {
        String base = new File(targetDir + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return destination.getCanonicalPath().startsWith(base);
    }

    public void extractZipFile() {
        // The zip file's length in bytes is the total that compressed-byte progress counts
        // against.
        totalBytes = new File(zipPath).length();
        InputStream is = null;
        IOException ex = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        // Only the ZipFile is closed by try-with-resources; per-entry streams are closed by hand
        // and again in finally.
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Directory entries are skipped because each file's parent directories are created
                // from its own path below.
                if (!entryName.contains("../") && entryName != null && !entryName.trim().equals("") && !entry.isDirectory()) {
                    if (entryPrefix != null) {
                        if (entryName.startsWith(entryPrefix)) {
                            // With prefix dist/, the entry dist/a/b.txt is written as a/b.txt;
                            // entries without the prefix keep their full name.
                            entryName = entryName.substring(entryPrefix.length());
                        }
                    }

                    int compressedSize = (int) entry.getCompressedSize();// 单个文件压缩大小
                    File destination = new File(targetDir + File.separator + entryName);
                    // An entry resolving outside targetDir is dropped without any change to
                    // progress.
                    if (!isInsideTargetDir(destination)) {
                        continue;
                    }
                    if (!isIncluded(destination)) {
                        // Removing the skipped entry from the total lets the bar still reach its
                        // maximum.
                        totalBytes -= compressedSize;
                        continue;
                    }

                    // 源文件总大小/源文件压缩大小（转成double缓解大小超int最大值）
                    double compressedPer = entry.getSize() * 1.0 / compressedSize;

                    File parentFile = destination.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    if (destination.exists()) {
                        if (overwrite) {
                            FileUtil.delete(destination, false);
                        } else {
                            // A kept file still counts its compressed size, so progress advances
                            // as if it had been extracted.
                            addProgress(compressedSize);
                            continue;
                        }
                    }
                    destination.createNewFile();

                    byte[] buffer = new byte[2048];
                    fos = new FileOutputStream(destination);
                    bos = new BufferedOutputStream(fos);
                    is = zipFile.getInputStream(entry);
                    int len = -1;
                    // At most 1024 bytes are read per call; read returns -1 at the end of this
                    // entry's data.
                    while ((len = is.read(buffer, 0, 1024)) != -1) {
                        bos.write(buffer, 0, len);
                        // Converts uncompressed bytes back to compressed ones: with size 10000 and
                        // compressed size 2500, compressedPer is 4.0, so a 1024-byte read adds
                        // 256.
                        int progress = (int) (len / compressedPer);
                        addProgress(progress);
                    }
                    // Closed per entry so each file is flushed before the next opens; the
                    // references stay set, so finally closes the last ones again, which also
                    // covers a failure midway through an entry.
                    bos.close();
                    fos.close();
                    is.close();
                }
            }
            // 进度直接置为最大
            listener.onProgress(1, 1);
            // The listener callback below is chosen from this.
            status = LoadModeCodes.loadSucceeded;
        } catch (IOException e) {
            status = LoadModeCodes.loadFailed;
            ex = e;
            Logger2.logError("解压进程异常:" + ex.getMessage());
        } finally {
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e2) {
                    Logger2.log("关闭输出流缓冲区buffer异常：" + e2);
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e2) {
                    Logger2.log("关闭输出流异常：" + e2);
                }
            if (is != null)
                try {
                    is.close();
                } catch (IOException e2) {
                    Logger2.log("关闭压缩输入流异常：" + e2);
                }
            // The stream field is closed here as well, so a stream set on a path-mode thread is
            // released too.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    Logger2.log("关闭输入流异常：" + e2);
                }
        }

        // Callbacks run only after every stream is closed, so a listener sees the files complete.
        if (listener != null) {
            if (status == LoadModeCodes.loadSucceeded)
                listener.onSuccess();
            if (status == LoadModeCodes.loadFailed)
                listener.onError(ex);
        }
    }

    /**
     * Works like extractZipFile but reads entries in order from one ZipInputStream; a null stream
     * reports onEmpty and returns before any status is set.
     */
    public void extractStream() {
        if (inputStream == null) {
            Logger2.log("unzip输入流为空");
            if (listener != null) {
                listener.onEmpty();
            }
            return;
        }
        ZipInputStream zis = new ZipInputStream(inputStream);
        ZipEntry entry = null;
        try {
            // available() gives only the bytes readable without blocking, so the total is an
            // estimate; on failure it falls back to 1, which keeps the clamp in addProgress at a
            // positive ceiling.
            totalBytes = inputStream.available();
        } catch (IOException e) {
            totalBytes = 1;
            Logger2.logThrowable("获取输入流大小失败", e);
        }
        IOException ex = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (!entryName.contains("../") && entryName != null && !entryName.trim().equals("") && !entry.isDirectory()) {
                    if (entryPrefix != null) {
                        if (entryName.startsWith(entryPrefix)) {
                            entryName = entryName.substring(entryPrefix.length());
                        }
                    }

                    int compressedSize = (int) entry.getCompressedSize();// 单个文件压缩大小
                    File destination = new File(targetDir + File.separator + entryName);
                    if (!isInsideTargetDir(destination)) {
                        continue;
                    }
                    if (!isIncluded(destination)) {
                        totalBytes -= compressedSize;
                        continue;
                    }

                    // 源文件总大小/源文件压缩大小（转成double缓解大小超int最大值）
                    double compressedPer = entry.getSize() * 1.0 / compressedSize;

                    File parentFile = destination.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    if (destination.exists()) {
                        if (overwrite) {
                            FileUtil.delete(destination, false);
                        } else {
                            addProgress(compressedSize);
                            continue;
                        }
                    }
                    destination.createNewFile();
                    byte[] buffer = new byte[2048];
                    fos = new FileOutputStream(destination);
                    bos = new BufferedOutputStream(fos);
                    int len = -1;
                    // zis.read returns -1 at the end of the current entry, not of the whole
                    // stream, so this loop writes exactly one file.
                    while ((len = zis.read(buffer, 0, 1024)) != -1) {
                        bos.write(buffer, 0, len);
                        int progress = (int) (len / compressedPer);
                        addProgress(progress);
                    }
                    // zis stays open across entries; only the file streams are closed here.
                    bos.close();
                    fos.close();
                }
            }
            // 进度直接置为最大
            listener.onProgress(1, 1);
            status = LoadModeCodes.loadSucceeded;
        } catch (IOException e) {
            status = LoadModeCodes.loadFailed;
            ex = e;
            Logger2.logError("解压进程异常:" + ex.getMessage());
        } finally {
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e2) {
                    Logger2.log("关闭输出流缓冲区buffer异常：" + e2);
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e2) {
                    Logger2.log("关闭输出流异常：" + e2);
                }
            try {
                // zis and then the caller's stream are closed in every outcome, so the thread owns
                // the stream it was given.
                zis.close();
            } catch (IOException e3) {
                Logger2.log("关闭压缩输入流异常：" + e3);
            }
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    Logger2.log("关闭输入流异常：" + e3);
                }
        }
        // As in extractZipFile, onError receives the exception caught in the loop.
        if (listener != null) {
            if (status == LoadModeCodes.loadSucceeded)
                listener.onSuccess();
            if (status == LoadModeCodes.loadFailed)
                listener.onError(ex);
        }
    }

    /**
     * The mode is chosen by whether a stream was supplied; calling start rather than run extracts
     * off the calling thread.
     */
    @Override
    public void run() {
        if (inputStream == null) {
            extractZipFile();
        } else {
            extractStream();
        }
    }
}
