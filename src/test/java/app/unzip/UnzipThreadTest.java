/*
 * Covers UnzipThread's two sources, a zip path run on its own thread and a stream run directly,
 * through an Events listener that records every callback as a string in call order; each test then
 * checks the extracted files and that list.
 */
package app.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Robolectric makes the Android framework classes available on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class UnzipThreadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Order matters: tests read the last element as the final outcome.
     */
    static class Events implements UnzipListener {
        final List<String> seen = new ArrayList<>();
        public void onSuccess() { seen.add("success"); }
        public void onError(Exception e) { seen.add("error"); }
        public void onEmpty() { seen.add("empty"); }
        public void onProgress(int progress, int maxProgress) { seen.add("progress " + progress + "/" + maxProgress); }
    }

    /**
     * Arguments alternate name and text, so ("a.txt", "x", "b.txt", "y") makes two entries; an odd
     * count fails on the missing text.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void zipFileUnpacksWithProgressAndSuccess() throws Exception {
        File target = tmp.newFolder("target");
        Events events = new Events();
        File archive = zip("a/b.txt", "hello", "c.txt", "world");
        UnzipThread thread = new UnzipThread(archive.getPath(), target.getPath(), events);
        // start then join runs the extraction on its own thread and waits, so every callback has
        // happened before the checks.
        thread.start();
        thread.join();
        // the archive is closed when the thread ends
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().equals(archive.getCanonicalPath()));
        }
        assertEquals("hello", new String(Files.readAllBytes(new File(target, "a/b.txt").toPath()), "UTF-8"));
        assertEquals("world", new String(Files.readAllBytes(new File(target, "c.txt").toPath()), "UTF-8"));
        // At least one progress report equal to its maximum, 1 of 1, was sent.
        assertTrue(events.seen.contains("progress 1/1"));
        // Success comes last, after all progress reports.
        assertEquals("success", events.seen.get(events.seen.size() - 1));
    }

    @Test
    public void streamRefusesEntriesThatEscapeTheTarget() throws Exception {
        // The target sits two levels into the temp folder, so an escaping entry would still land
        // inside it, in "deep", where the check below looks.
        File target = tmp.newFolder("deep", "target");
        Events events = new Events();
        InputStream in = new FileInputStream(zip("../escaped.txt", "x", "ok.txt", "y"));
        UnzipThread thread = new UnzipThread(in, target.getPath(), events);
        // run is called directly, so the extraction happens on the test thread and no join is
        // needed.
        thread.run();
        // The "../" entry was not written beside the target.
        assertFalse(new File(target.getParentFile(), "escaped.txt").exists());
        // Entries after the refused one are still extracted.
        assertTrue(new File(target, "ok.txt").exists());
        // Refusing an entry does not end in an error.
        assertEquals("success", events.seen.get(events.seen.size() - 1));
    }

    @Test
    public void missingStreamReportsEmpty() throws Exception {
        Events events = new Events();
        // The cast picks the InputStream constructor, since a bare null would match the String one
        // as well; extractStream is called directly without a thread.
        new UnzipThread((InputStream) null, tmp.newFolder().getPath(), events).extractStream();
        // A null stream yields only the empty callback: no progress, success or error.
        assertEquals(List.of("empty"), events.seen);
    }
}
