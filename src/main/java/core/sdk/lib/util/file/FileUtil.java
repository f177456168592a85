package core.sdk.lib.util.file;

import java.io.File;

/**
 * The app side's file helper.
 */
public class FileUtil {

    /**
     * Deletes a file, or a folder with all it holds; with deleteSelf false a folder is emptied and
     * kept.
     */
    public static void delete(File file, boolean deleteSelf) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (deleteSelf || !file.isDirectory()) {
            file.delete();
        }
    }
}
