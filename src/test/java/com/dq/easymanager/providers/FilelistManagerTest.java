/*
 * Tests the singleton file index against files written under Robolectric's external storage. The
 * first startNormal call starts a scan that reports through the callback, and later calls switch
 * the working list to a type; the tests read that list by count, names, sizes and selection. Here
 * the .jpg and .png files fall under type 1001, the .txt, .pdf and .doc files under 1005 and the
 * .zip under 1006. Search, sort orders, selection of files and of picture folders, syncing a
 * folder with the disk and the hidden-file setting are each checked against a known set of files.
 */
package com.dq.easymanager.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import cn.garralin.easyfilemanager.util.SystemUtils;

import com.dq.easymanager.navigation.FileSorter.SortOrder;
import com.dq.easymanager.settings.SettingsKey;
import com.dq.easymanager.settings.SettingsStore;
import com.dq.easymanager.util.FileUtils;

import java.io.File;
import java.io.InvalidClassException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FilelistManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Counts the calls of cb; awaitChange waits on it.
     */
    private int changes;
    private final FilelistManager.ChangeStatusCb cb = status -> changes++;

    private String file(String path, int size, long modified) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        // Here the time is in milliseconds, unlike in Driver.file.
        f.setLastModified(modified);
        return f.getPath();
    }

    private String file(String path) throws Exception {
        // One byte, modified at 1000 ms.
        return file(path, 1, 1000);
    }

    private void awaitChange() throws Exception {
        int before = changes;
        // Waits up to 2000 rounds of 5 ms while running the main looper, so a callback posted
        // there can raise the count.
        for (int i = 0; changes == before && i < 2000; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(changes > before);
    }

    /** The manager of this test's application, after its scan, working on category. */
    private FilelistManager scan(int category) throws Exception {
        FilelistManager m = FilelistManager.getInstance(app);
        // The first call starts the scan, and the callback comes once the scan ends.
        m.startNormal(category, cb);
        awaitChange();
        assertFalse(m.isScanning());
        // Called again now that the scan is done, so the working list comes from the finished
        // index.
        m.startNormal(category, cb);
        return m;
    }

    private String[] names(FilelistManager m) {
        String[] names = new String[m.GetWorkingFileCount()];
        // Names in the working list's order.
        for (int i = 0; i < names.length; i++) names[i] = m.getCurrentFileInfo(i).getFileInfo().name;
        return names;
    }

    @Test
    public void scanIndexesFilesByType() throws Exception {
        for (String name : new String[]{"a.jpg", "d/b.PNG", "c.mp3", "e.mp4", "f.apk", "g.txt", "h.zip", "i.xyz", "j"}) file(name);
        // Both a.jpg and d/b.PNG count, so neither the extension's case nor the subfolder matters.
        FilelistManager m = scan(1001);
        assertEquals(2, m.GetWorkingFileCount());
        // Each of 1002 to 1006 holds one of c.mp3, e.mp4, f.apk, g.txt and h.zip; i.xyz and j fall
        // under none of them.
        for (int type = 1002; type <= 1006; type++) {
            m.startNormal(type, cb);
            assertEquals(1, m.GetWorkingFileCount());
        }
    }

    @Test
    public void typeSizesAndAvailableSize() throws Exception {
        // Registers 100 blocks for the storage root, with 50 free and 50 available.
        ShadowStatFs.registerStats(root, 100, 50, 50);
        file("a.jpg", 300, 1000);
        file("b.jpg", 200, 1000);
        file("c.zip", 7, 1000);
        FilelistManager m = scan(1001);
        assertEquals(500, m.GetTypeSize(1001));
        assertEquals(7, m.GetTypeSize(1006));
        assertEquals(0, m.GetTypeSize(1002));
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, m.GetTotalSDSize());
        // The available size is the total minus what the index counted, 300 + 200 + 7 = 507 bytes,
        // not the free blocks registered above; a null manager gives 0.
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE - 507, SystemUtils.getTotalAvailSize(m));
        assertEquals(0, SystemUtils.getTotalAvailSize(null));
    }

    @Test
    public void searchIgnoresCaseAndStaysInType() throws Exception {
        file("Report.txt");
        file("x/my_report.pdf");
        file("notes.txt");
        file("report.zip");
        file("A/Cat1.jpg");
        file("A/dog.jpg");
        file("B/cat2.jpg");
        FilelistManager m = scan(1005);
        m.SearchString(1005, "REPORT");
        // Matching ignores case, and report.zip is left out because it is not of type 1005.
        // my_report.pdf comes before Report.txt, so the names are ordered without regard to case.
        assertArrayEquals(new String[]{"my_report.pdf", "Report.txt"}, names(m));
        m.startNormal(1001, cb);
        // Image search stays in folder A, so cat2.jpg in B does not match.
        m.SearchStringImage(new File(root, "A").getPath(), "cAt");
        assertArrayEquals(new String[]{"Cat1.jpg"}, names(m));
    }

    @Test
    public void sortsByEachOrder() throws Exception {
        file("b.txt", 30, 1000_000);
        file("a.pdf", 10, 3000_000);
        file("c.doc", 20, 2000_000);
        FilelistManager m = scan(1005);
        // Rows are indexed by orderToInt: by name; largest first (30, 20, 10 bytes); newest first
        // (3000 s, 2000 s, 1000 s); and by extension (doc, pdf, txt).
        String[][] expected = {{"a.pdf", "b.txt", "c.doc"}, {"b.txt", "c.doc", "a.pdf"},
                {"a.pdf", "c.doc", "b.txt"}, {"c.doc", "a.pdf", "b.txt"}};
        for (SortOrder order : SortOrder.values()) {
            // sortAllType picks up the order saved just before it.
            FileUtils.saveCategoryOrder(app, order);
            m.sortAllType();
            assertArrayEquals(order.name(), expected[FileUtils.orderToInt(order)], names(m));
        }
    }

    @Test
    public void selectOneThenAll() throws Exception {
        String a = file("a.txt"), b = file("b.txt"), c = file("c.txt");
        FilelistManager m = scan(1005);
        m.startSelect(1005, cb);
        // Marks row 1 by its flag, and SelectedAdd then counts it.
        m.getCurrentFileInfo(1).selected = true;
        m.SelectedAdd();
        assertEquals(1, m.GetSelectedCount());
        assertArrayEquals(new String[]{b}, m.GetSelectCurrentFileString());
        m.SelectedAll();
        assertEquals(3, m.GetSelectedCount());
        // Paths come back in list order.
        assertArrayEquals(new String[]{a, b, c}, m.GetSelectCurrentFileString());
        m.UnSelectedAll();
        assertEquals(0, m.GetSelectCurrentFileInfo().length);
        m.SelectedAll();
        // Starting select mode again clears the selection left by SelectedAll.
        m.startSelect(1005, cb);
        assertEquals(0, m.GetSelectedCount());
        assertEquals(0, m.GetSelectCurrentFileInfo().length);
    }

    @Test
    public void picturesByFolderAndTheirSelection() throws Exception {
        String a1 = file("A/a1.jpg"), a2 = file("A/a2.png"), b1 = file("b/b1.gif");
        String folderA = new File(a1).getParent(), folderB = new File(b1).getParent();
        FilelistManager m = scan(1001);
        m.startSelect(1001, cb);
        // Folders are listed A then b, and b starts unselected.
        assertEquals(java.util.Arrays.asList(folderA, folderB), m.getImgFileMapKeyList());
        assertEquals(2, m.getImgFileMap().get(folderA).size());
        assertEquals(Boolean.FALSE, m.getImgFileMapSelect().get(folderB));
        m.SelectedAllImage(-1);
        // With -1 every folder is selected; the count is 2, while the paths returned are all three
        // pictures.
        assertEquals(2, m.GetSelectedCount());
        assertArrayEquals(new String[]{a1, a2, b1}, m.GetSelectCurrentFileStringImage(""));
        m.getImgFileMapSelect().put(folderA, false);
        // With A's flag cleared, SelectedDec updates the selection and only b's picture is still
        // returned.
        m.SelectedDec();
        assertArrayEquals(new String[]{b1}, m.GetSelectCurrentFileStringImage(""));
        m.UnSelectedAllImage(-1);
        assertEquals(0, m.GetSelectCurrentFileInfoImage("").length);
        // With 0 the count is again 2.
        m.SelectedAllImage(0);
        assertEquals(2, m.GetSelectedCount());
        // A picture's own flag decides whether it is returned within its folder.
        m.getImgFileMap().get(folderA).get(0).selected = false;
        assertArrayEquals(new String[]{a2}, m.GetSelectCurrentFileStringImage(folderA));
        m.UnSelectedAllImage(0);
        assertEquals(0, m.GetSelectCurrentFileInfoImage(folderA).length);
    }

    @Test
    public void syncDirFollowsTheDisk() throws Exception {
        String gone = file("d/gone.txt");
        String changed = file("d/changed.txt");
        file("d/e/kept.txt");
        FilelistManager m = scan(1005);
        new File(gone).delete();
        // Rewrites changed.txt with 40 bytes and a later time.
        file("d/changed.txt", 40, 5000);
        file("d/e/new.txt");
        // outside.txt is not under d, so syncing d does not index it.
        file("outside.txt");
        m.syncDir(new File(root, "d").getPath(), false, null);
        awaitChange();
        m.startNormal(1005, cb);
        // gone.txt is dropped, new.txt in the subfolder e is added and outside.txt is still
        // absent.
        assertArrayEquals(new String[]{"changed.txt", "kept.txt", "new.txt"}, names(m));
        assertEquals(40, m.getCurrentFileInfo(0).getFileInfo().size);
        m.calculateMemoryInThread();
        // Polls, without running the looper, for the recalculated size: 40 + 1 + 1 = 42 bytes.
        for (int i = 0; m.GetTypeSize(1005) != 42 && i < 2000; i++) Thread.sleep(5);
        assertEquals(42, m.GetTypeSize(1005));
        // after a delete only the gone files are looked for; cb is told, not the (cleared) working one
        new File(changed).delete();
        file("d/later.txt");
        m.ClearWorkingStatus();
        m.syncDir(root.getPath(), true, cb);
        awaitChange();
        m.startNormal(1005, cb);
        // later.txt and outside.txt stay out, while the deleted changed.txt is gone.
        assertArrayEquals(new String[]{"kept.txt", "new.txt"}, names(m));
    }

    @Test
    public void hiddenFilesOnlyWithTheSetting() throws Exception {
        file("shown.txt");
        file(".hidden.txt");
        file(".dir/inner.txt");
        FilelistManager m = scan(1005);
        // A dot file and a file inside a dot folder are both hidden by default.
        assertArrayEquals(new String[]{"shown.txt"}, names(m));
        SettingsStore.setValue(SettingsKey.SETTINGS_SHOW_HIDDEN, true, false);
        m.startNormal(1005, cb);
        // With the setting on, all three files are listed.
        assertEquals(3, m.GetWorkingFileCount());
        try {
            // A String value for this boolean setting is refused with InvalidClassException.
            SettingsStore.setValue(SettingsKey.SETTINGS_SHOW_HIDDEN, "false", true);
            fail();
        } catch (InvalidClassException expected) {
        }
    }
}
