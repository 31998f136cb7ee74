/*
 * Checks ZipArchive's extraction under Robolectric, where output lands in the app's files folder.
 * Each test builds or names an archive and calls clone through a helper that drains the main
 * looper, then reads the outcome off a Result recorder. The tests cover folder naming, reuse of a
 * folder already extracted, failure on an entry that climbs out of its folder, and turning zip:
 * URLs into file: URLs.
 */
package com.talbenia.lib;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipArchiveTest {
    private Context context;

    /**
     * Records each callback so assertions can run after the looper is drained. progress keeps
     * every value in order, while archive and error keep only the last one given.
     */
    private static class Result implements ZipArchive.Callback {
        final List<Integer> progress = new ArrayList<>();
        ZipArchive archive;
        Exception error;

        @Override
        public void onSuccess(ZipArchive result) { archive = result; }

        @Override
        public void onError(Exception e) { error = e; }

        @Override
        public void onProgress(int value) { progress.add(value); }
    }

    @Before
    public void setUp() {
        // The extraction runs at once on this thread; its results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the archive in the cache folder, away from the files folder where extraction lands.
     * Each entry's body is its own name in a p tag, so "index.html" holds "<p>index.html</p>",
     * which a later assertion reads back.
     */
    private File zip(String name, String... entries) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(("<p>" + entry + "</p>").getBytes());
            }
        }
        return file;
    }

    /**
     * A File goes to the file overload; anything else is cast to Integer and taken as a raw
     * resource id, so any other type throws ClassCastException. Idling the main looper delivers
     * the posted callbacks before the recorder is returned.
     */
    private static Result clone(Context context, Object source) {
        Result result = new Result();
        if (source instanceof File) ZipArchive.clone(context, (File) source, result);
        else ZipArchive.clone(context, (Integer) source, result);
        ShadowLooper.idleMainLooper();
        return result;
    }

    @Test
    public void aRawResourceExtractsIntoTheDefaultFolderOnce() {
        Result result = clone(context, R.raw.pages);
        assertNull(result.error);
        // Only the final progress value, 100, is checked; earlier values may vary.
        assertEquals(100, (int) result.progress.get(result.progress.size() - 1));
        File output = result.archive.getOutput();
        // Only the parent folder and the "pages." prefix are fixed; the rest of the folder name is
        // not checked here.
        assertEquals(context.getFilesDir(), output.getParentFile());
        assertTrue(output.getName().startsWith("pages."));
        assertTrue(new File(output, "docs/page.html").isFile());

        // The folder that is already there is taken as it is.
        Result again = clone(context, R.raw.pages);
        // The second run reports a single progress value, 100, and the same folder as the first.
        assertEquals(Arrays.asList(100), again.progress);
        assertEquals(output, again.archive.getOutput());
    }

    @Test
    public void aFileExtractsIntoAFolderNamedAfterItAndItsLength() throws IOException {
        File zip = zip("site.zip", "index.html", "docs/page.html");
        Result result = clone(context, zip);
        assertEquals(100, (int) result.progress.get(result.progress.size() - 1));
        // The folder name is the file name, a dot and the byte length, so a 250-byte site.zip
        // lands in "site.zip.250".
        assertEquals(new File(context.getFilesDir(), "site.zip." + zip.length()), result.archive.getOutput());
        assertEquals("<p>index.html</p>", FileUtils.read(new File(result.archive.getOutput(), "index.html")));
    }

    @Test
    public void anEntryLeavingTheFolderEndsInErrorWithNothingLeftBehind() throws IOException {
        // "../evil.html" resolves to the files folder itself, outside the archive's folder.
        File zip = zip("evil.zip", "index.html", "../evil.html");
        Result result = clone(context, zip);
        assertTrue(result.error instanceof IOException);
        assertNull(result.archive);
        // File.list returns null when the folder is absent, so either no folder or an empty one
        // passes.
        String[] left = new File(context.getFilesDir(), "evil.zip." + zip.length()).list();
        assertTrue(left == null || left.length == 0);
        // The escaping entry must not have been written anywhere before the failure.
        assertFalse(new File(context.getFilesDir(), "evil.html").exists());
    }

    @Test
    public void zipUrlsTranslateIntoTheFolder() {
        ZipArchive archive = clone(context, R.raw.pages).archive;
        String folder = "file://" + archive.getOutputPath() + "/";
        assertEquals(folder + "docs/page.html", archive.translateZipUrl("zip:///docs/page.html"));
        assertEquals(folder + "index.html", archive.translateZipUrl("zip://index.html"));
        assertNull(archive.translateZipUrl("https://example.com/"));
        assertTrue(ZipArchive.isZipUrl("Zip://index.html"));
        assertFalse(ZipArchive.isZipUrl(null));
    }
}
