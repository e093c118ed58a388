/*
 * Robolectric tests of FileUtils' copy task, its text helpers, file creation and deletion,
 * backup-index probing and file-type lookups. The copy helper holds the AsyncTask's background
 * work on a paused executor. Stop or cancel can therefore be called before any bytes move, and the
 * callbacks are recorded in order in log. All files live in the app folder under primary storage,
 * and each test writes the files it needs.
 */
package cn.garralin.easyfilemanager.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import cn.garralin.easyfilemanager.base.MyApp;
import cn.garralin.easyfilemanager.config.StoragePaths;
import cn.garralin.easyfiles.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    static final String NL = System.lineSeparator();
    /**
     * The app folder that the storage-relative helpers resolve names against. The trailing slash
     * lets paths be built by concatenation.
     */
    final String dir = StoragePaths.primaryStoragePath + StoragePaths.appFolder + "/";
    /**
     * dst sits in a sub folder that doesn't exist at first, so a copy must create its parent.
     */
    final File src = new File(dir, "a.bin"), dst = new File(dir, "sub/b.bin");
    /**
     * 4096 bytes, for which the copy reports progress four times: 25, 50, 75 and 100.
     */
    final byte[] data = new byte[4096];
    String log;

    /** stop: 1 stopCopy, 2 cancelCopy, both before the background runs. */
    String copy(boolean move, int stop) {
        PausedExecutorService ex = new PausedExecutorService();
        // The AsyncTask's background work now waits on ex until runAll, so stopCopy and cancelCopy
        // land before it starts.
        ShadowPausedAsyncTask.overrideExecutor(ex);
        log = "";
        FileUtils.CopyTask t = FileUtils.copyFile(src.getPath(), dst.getPath(), new FileUtils.CopyCallback() {
            public void onFailure() { log += "fail "; }
            // Appends no trailing space, so every expected log ends with "endtrue" or "endfalse".
            public void onFinished(boolean z) { log += "end" + z; }
            public void onProgress(int i) { log += i + " "; }
            public void onStart() { log += "start "; }
            public void onSuccess() { log += "ok "; }
        }, move);
        if (stop == 1) t.stopCopy();
        if (stop == 2) FileUtils.cancelCopy();
        ex.runAll();
        // Idling the main looper delivers the callbacks that the background work posted there, so
        // log is complete before it is returned.
        shadowOf(getMainLooper()).idle();
        return log;
    }

    void write(File f, byte[] b) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
    }

    @Test
    public void copyReplaceMoveAndMissingSource() throws Exception {
        // One nonzero byte, so a zero-filled output file would fail the comparison.
        data[7] = 9;
        write(src, data);
        assertEquals("start 25 50 75 100 ok endfalse", copy(false, 0));
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
        write(dst, "old".getBytes());
        // The move replaces the existing "old" content of dst and reports the same steps as a
        // plain copy.
        assertEquals("start 25 50 75 100 ok endfalse", copy(true, 0));
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
        assertFalse(src.exists());
        // No temp.temp is left in the destination folder after the move.
        assertFalse(new File(dst.getParentFile(), "temp.temp").exists());
        // src was moved away, so this copy starts and then fails without reporting progress.
        assertEquals("start fail endfalse", copy(false, 0));
    }

    @Test
    public void stopAndCancelDropOutputAndKeepSource() throws Exception {
        write(src, data);
        // A stopped move fails, creates no output and keeps its source.
        assertEquals("start fail endfalse", copy(true, 1));
        assertFalse(dst.exists());
        write(dst, "old".getBytes());
        // The static cancel stops the pending task as well. The existing dst keeps its old
        // content.
        assertEquals("start fail endfalse", copy(true, 2));
        assertEquals("old", new String(Files.readAllBytes(dst.toPath())));
        assertFalse(new File(dst.getParentFile(), "temp.temp").exists());
        assertTrue(src.exists());
    }

    @Test
    public void textInAppFolderAndAnyPath() {
        assertEquals("", FileUtils.readTextInStorage("n"));
        assertTrue(FileUtils.writeNamedText("a\nb", "n"));
        // Text read back has the line separator before each line, so "a\nb" comes back as NL a NL
        // b.
        assertEquals(NL + "a" + NL + "b", FileUtils.readTextInStorage("n"));
        // writeNamedText stored "n" as n.txt in the app folder, which is why the rename uses that
        // file name.
        FileUtils.renameInStorage("n.txt", "m.txt");
        assertEquals(NL + "a" + NL + "b", FileUtils.readTextAt(dir + "m.txt"));
        assertFalse(new File(dir, "n.txt").exists());
        assertTrue(FileUtils.saveRecordText("r"));
        assertEquals(NL + "r", FileUtils.readRecordText());
        String p = dir + "w.txt";
        FileUtils.writeTextFile("x", p, false);
        // With append true, the text goes on as a new line after the existing one. With false, on
        // the line after next, the file is replaced.
        assertTrue(FileUtils.writeTextFile("y", p, true));
        assertEquals(NL + "x" + NL + "y", FileUtils.readTextFile(new File(p)));
        FileUtils.writeTextFile("z", p, false);
        assertEquals(NL + "z", FileUtils.readTextFile(new File(p)));
    }

    @Test
    public void createDeleteAndClearCache() throws Exception {
        File f = new File(dir, "d/e/f.txt");
        assertTrue(FileUtils.createFile(f, false));
        write(f, "x".getBytes());
        // On an existing file with false, createFile still returns true and keeps the one byte.
        // With true it truncates the file to 0.
        assertTrue(FileUtils.createFile(f, false));
        assertEquals(1, f.length());
        assertTrue(FileUtils.createFile(f, true));
        assertEquals(0, f.length());
        File empty = new File(dir, "d/g");
        empty.mkdirs();
        assertTrue(FileUtils.deleteRecursively(empty));
        assertFalse(empty.exists());
        empty.mkdirs();
        // Deletes a non-empty tree: d holds e/f.txt and g.
        assertTrue(FileUtils.deleteRecursively(new File(dir, "d")));
        assertFalse(new File(dir, "d").exists());
        new File(MyApp.getCachePath(), "x/y").mkdirs();
        FileUtils.clearCache();
        assertFalse(new File(MyApp.getCachePath(), "x").exists());
    }

    @Test
    public void findFreeBackupIndexProbesBaseNamePlusIndex() {
        new File(dir + "backFile0").mkdirs();
        new File(dir + "backFile1").mkdirs();
        // backFile0 and backFile1 exist, so probing from 0 stops at 2. Probing from 5 returns 5
        // because backFile5 is absent.
        assertEquals(2, FileUtils.findFreeBackupIndex(0));
        assertEquals(5, FileUtils.findFreeBackupIndex(5));
    }

    @Test
    public void types() {
        assertEquals(1002, FileUtils.getFileType("flac"));
        assertEquals(1003, FileUtils.getFileType("rmvb"));
        assertEquals(1004, FileUtils.getFileType("apk"));
        assertEquals(1005, FileUtils.getFileType("pdf"));
        assertEquals(1006, FileUtils.getFileType("rar"));
        // An extension that isn't recognised gives 1001.
        assertEquals(1001, FileUtils.getFileType("xyz"));
        assertEquals(R.drawable.ic_music_normal, FileUtils.getFileIcon("mp3"));
        assertEquals(R.drawable.ic_zip_normal, FileUtils.getFileIcon("zip"));
        assertEquals("Video", FileUtils.getTypeName(RuntimeEnvironment.getApplication(), 1003));
        // A code with no name of its own falls back to "File".
        assertEquals("File", FileUtils.getTypeName(RuntimeEnvironment.getApplication(), 7));
        assertTrue(FileUtils.isAudioType("amr"));
        assertFalse(FileUtils.isAudioType("mp3"));
        assertEquals("gz", FileExtUtils.getFileExtension("/a/b.tar.gz"));
        assertEquals("", FileExtUtils.getFileExtension("/a/b"));
        // Only the dot in the last path segment counts, and a name that starts with its only dot
        // has no extension.
        assertEquals("", FileExtUtils.getFileExtension("/a.b/readme"));
        assertEquals("", FileExtUtils.getFileExtension(".abc"));
    }
}
