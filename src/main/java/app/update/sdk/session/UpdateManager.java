/*
 * Supplies the local version for update checks. LocalVersion first takes the installed app's
 * version, then replaces it with the trimmed first line of the version file when that file exists.
 * instance is set by MainController.start, so it is empty before then.
 */
package app.update.sdk.session;

import android.content.Context;

import app.update.model.VersionFileBase;

import core.sdk.lib.util.Logger2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Holds the local version the server's versions are measured against: the text of the version
 * file in the app's files folder, or the installed app's version when there is no such file.
 */
public class UpdateManager {
    public static UpdateManager instance;
    public LocalVersion localVersion;

    public UpdateManager(Context context) {
        localVersion = new LocalVersion(context);
    }

    public static class LocalVersion extends VersionFileBase {
        public String version;

        public LocalVersion(Context context) {
            // The file is named "versionFile" and sits in the app's private files folder.
            super(context, "versionFile", context.getFilesDir().getPath());
        }

        @Override
        public void load() {
            // The app version is set first so that it stays the answer if the file is missing or
            // its read throws.
            version = getAppVersion();
            if (versionFile.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(versionFile))) {
                    // Only the first line counts, with surrounding spaces removed.
                    version = reader.readLine().trim();
                } catch (IOException e) {
                    Logger2.logError("version file unreadable", e);
                }
            }
        }
    }
}
