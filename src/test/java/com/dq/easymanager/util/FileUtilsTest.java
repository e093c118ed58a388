/*
 * Tests the static file helpers: type lookup by extension, icon URIs, bitmap scaling, APK icon
 * loading, size and time formatting, and saved sort orders. It also covers common-path and
 * last-scanned-path tracking, media-store deletes, the scan broadcast after a delete, and share
 * intents. Files are written under external storage. The nested Media provider serves as the media
 * store by keeping its rows in a shared set, and it and the apk builder are used by other test
 * classes too.
 */
package com.dq.easymanager.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import cn.garralin.easyfiles.R;
import com.dq.easymanager.model.FileRecord;
import com.dq.easymanager.navigation.FileSorter.SortOrder;
import com.dq.easymanager.providers.FilelistManager;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    final Application c = RuntimeEnvironment.getApplication();
    final File ext = Environment.getExternalStorageDirectory();

    /** An APK whose manifest names an icon, packed by the build's aapt from this project's res. */
    public static File apk(File dir) throws Exception {
        // The manifest is written into dir, and the package is written beside it as i.apk.
        File m = new File(dir, "AndroidManifest.xml"), apk = new File(dir, "i.apk");
        dir.mkdirs();
        Files.write(m.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"a.b\">"
                + "<application android:icon=\"@drawable/ic_zip_normal\"/></manifest>").getBytes());
        // Runs the aapt on the PATH against this project's resources and the framework resources;
        // a nonzero exit fails the test before any APK is returned.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", m.getPath(), "-S", "src/main/res", "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start().waitFor());
        return apk;
    }

    @Before
    public void setUp() {
        // FileProvider keeps each authority's roots in a static cache; every test has new folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // lastScannedPath is static, so it is reset before each test.
        FileUtils.clearLastPath();
    }

    File write(String name) throws Exception {
        File f = new File(ext, name);
        f.getParentFile().mkdirs();
        // The file's content is its name, so its size is the name's length.
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    FileInfo info(String path) {
        FileRecord r = new FileRecord();
        r.path = path;
        // Only the path is set, and the type passed is 1001.
        return new FileInfo(r, 1001);
    }

    @Test
    public void typesAndIconUris() throws Exception {
        // Only the last dot counts, and case is ignored.
        assertEquals(1001, FileUtils.getFileTypeByName("a.b.JPG"));
        // A name that is only an extension, or one that ends in a dot, has no type and gives 0.
        assertEquals(0, FileUtils.getFileTypeByName(".mp3"));
        assertEquals(0, FileUtils.getFileTypeByName("a."));
        assertEquals(1004, FileUtils.getBasicFileType("x.APK"));
        // getBasicFileType gives 1004 for APK and -1 for an extension it does not cover, here jpg.
        assertEquals(-1, FileUtils.getBasicFileType("x.jpg"));
        Uri u = FileUtils.getFileTypeIconUri(c, 1005, "PDF");
        assertEquals("android.resource://cn.garralin.easyfiles/drawable/ic_pdf_normal", u.toString());
        // The URI resolves to the same bytes as the drawable resource.
        assertArrayEquals(c.getResources().openRawResource(R.drawable.ic_pdf_normal).readAllBytes(),
                c.getContentResolver().openInputStream(u).readAllBytes());
        // An unknown type with a null extension falls back to the unknown icon.
        assertTrue(FileUtils.getFileTypeIconUri(c, 7, null).toString().endsWith("/ic_unknown_normal"));
    }

    @Test
    public void scaleBitmaps() {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The target size is used as given, so 200x100 becomes 50x30 without keeping the aspect
        // ratio.
        Bitmap s = FileUtils.scaleBitmap(b, 50, 30);
        assertEquals(50, s.getWidth());
        assertEquals(30, s.getHeight());
        // A zero width gives null.
        assertNull(FileUtils.scaleBitmap(b, 0, 30));
        RuntimeEnvironment.setQualifiers("xhdpi");
        // At xhdpi, which is density 2, the list thumbnail is 96 px high.
        assertEquals(96, FileUtils.scaleToListWidth(c, b).getHeight());
    }

    @Test
    public void apkIcons() throws Exception {
        File dir = new File(c.getCacheDir(), "apk");
        assertNotNull(FileUtils.loadApkIcon(apk(dir).getPath(), c));
        // the build's own resources.ap_ parses, but its manifest names no icon
        assertNull(FileUtils.loadApkIcon("target/robolectric/resources.ap_", c));
        // A file that is not an APK gives null rather than an exception.
        assertNull(FileUtils.loadApkIcon(write("no.apk").getPath(), c));
    }

    @Test
    public void formats() {
        // Zero is a special case printed as 0MB, not 0.00B.
        assertEquals("0MB", FileUtils.formatSize(0));
        assertEquals("5.00B", FileUtils.formatSize(5));
        // 1536 bytes is 1.5 × 1024, so KB works in powers of 1024.
        assertEquals("1.50KB", FileUtils.formatSize(1536));
        assertEquals("3.00MB", FileUtils.formatSize(3 << 20));
        // 2L keeps the shift in long; 2 << 30 as an int would overflow to a negative value.
        assertEquals("2.00GB", FileUtils.formatSize(2L << 30));
        // GregorianCalendar counts months from 0, so 0 is January and prints as 01.
        long t = new GregorianCalendar(2020, 0, 2, 15, 4, 5).getTimeInMillis();
        ShadowSettings.set24HourTimeFormat(true);
        assertEquals("01/02/2020 15:04:05", FileUtils.formatDateTime(c, t));
        assertEquals("01/02/2020 15:04:05", FileUtils.formatTimestamp(c, t));
        ShadowSettings.set24HourTimeFormat(false);
        // In 12-hour mode the marker comes before the time, and 15:04 becomes 03:04.
        assertEquals("01/02/2020 PM 03:04:05", FileUtils.formatDateTime(c, t));
        assertEquals("01/02/2020 PM 03:04:05", FileUtils.formatTimestamp(c, t));
    }

    @Test
    public void sortOrders() {
        // With nothing saved, both orders default to name.
        assertEquals(SortOrder.name, FileUtils.loadCategoryOrder(c));
        FileUtils.saveCategoryOrder(c, SortOrder.date);
        assertEquals(SortOrder.date, FileUtils.loadCategoryOrder(c));
        // Saving the category order leaves the file order at its default.
        assertEquals(SortOrder.name, FileUtils.loadFileOrder(c));
        for (SortOrder o : SortOrder.values())
            assertEquals(o, FileUtils.intToOrder(FileUtils.orderToInt(o)));
        // An int that maps to no order, such as 9, gives name.
        assertEquals(SortOrder.name, FileUtils.intToOrder(9));
    }

    @Test
    public void paths() throws Exception {
        assertEquals("/a", FileUtils.commonPath(new FileInfo[] {info("/a/b/x.jpg"), info("/a/c/y.jpg")}));
        // When one input is itself the common path, its trailing slash is kept.
        assertEquals("/mnt/sdcard/", FileUtils.commonPath(new String[] {"/mnt/sdcard/", "/mnt/sdcard/backups/"}));
        // With three paths the result is the longest prefix shared by all of them, /m/a, even
        // though two share /m/a/b.
        assertEquals("/m/a", FileUtils.commonPath(new String[] {"/m/a/b/c", "/m/a/x", "/m/a/b"}));
        // a sibling whose name starts with the common path is not under it
        assertEquals("/m", FileUtils.commonPath(new String[] {"/m/a", "/m/ab"}));
        assertEquals("/mnt/sdcard", FileUtils.parentPath("/mnt/sdcard/x"));
        // The first file sets the last path to its own folder.
        FileUtils.updateLastPath(write("d/e/x.jpg"));
        assertEquals(ext + "/d/e", FileUtils.lastScannedPath);
        // A file in a sibling folder narrows it to the folder both share, d.
        FileUtils.updateLastPath(write("d/f/y.jpg"));
        assertEquals(ext + "/d", FileUtils.lastScannedPath);
    }

    /** The media store's rows as uri + path; Robolectric's own fake deletes only by item uri. */
    static final Set<String> rows = ConcurrentHashMap.newKeySet();

    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Only deletes by the DATA column are expected. A row is removed when the URI plus the
         * path is in the set, and 1 or 0 is returned accordingly.
         */
        public int delete(Uri u, String s, String[] a) {
            assertEquals(MediaStore.MediaColumns.DATA + "=?", s);
            return rows.remove(u + a[0]) ? 1 : 0;
        }
    }

    @Test
    public void mediaStoreDeletes() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        // d is the m folder, and img is the images table's URI.
        String d = write("m/d.txt").getParent(), img = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
        // These rows must survive: d.txt, a text file filed under the images table, and x.jpg,
        // which lies outside m.
        Set<String> all = new HashSet<>(Arrays.asList(img + d + "/d.txt", img + write("x.jpg")));
        // Runs once synchronously and once in the background; await covers both cases.
        for (boolean async : new boolean[] {false, true}) {
            rows.addAll(all);
            for (String n : new String[] {"a.jpg", "s/e.PNG"})
                rows.add(img + write("m/" + n));
            rows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + write("m/b.mp4").getPath());
            rows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + write("m/c.mp3").getPath());
            FileUtils.deleteFromMediaStore(new File(d), c, async);
            // Passes only when exactly the surviving rows remain.
            await(() -> rows.equals(all));
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Sleeps up to 1000 × 10 ms without running the main looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void notifyMediaDeletedScansAndRecalculates() throws Exception {
        File a = write("n/a.jpg");
        write("n/bb.jpg");
        FilelistManager m = FilelistManager.getInstance(c);
        // Each file holds its name, so n/a.jpg is 7 bytes and n/bb.jpg is 8, 15 in all.
        await(() -> m.GetTypeSize(1001) == 15);
        // a delete as the app does it: the index drops the file, then the sizes follow
        FileUtils.updateLastPath(a);
        a.delete();
        m.syncDir(a.getParent(), true, null);
        FileUtils.notifyMediaDeleted(c, true);
        // Once a.jpg is dropped, 8 bytes remain.
        await(() -> m.GetTypeSize(1001) == 8);
        // The first broadcast asks for a scan of the folder, given as a content URI, with
        // DeleteByFileManager set to true.
        Intent i = shadowOf(c).getBroadcastIntents().get(0);
        assertEquals("com.aliyunos.filemanager.ActionScan", i.getAction());
        assertEquals("content://cn.garralin.easyfilemanager.fileProvider/external/n", i.getDataString());
        assertTrue(i.getBooleanExtra("DeleteByFileManager", false));
        // The media scanner is asked to scan the folder that held the file.
        assertEquals(Collections.singleton(ext + "/n"), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void shares() throws Exception {
        Activity a = Robolectric.setupActivity(Activity.class);
        // A single file is shared with ACTION_SEND, and its MIME type is taken from the extension.
        FileUtils.shareFiles(a, new LinkedList<>(Arrays.asList(write("s/a.jpg"))));
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("content://cn.garralin.easyfilemanager.fileProvider/external/s/a.jpg",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        FileUtils.shareFileItems(a, new FileInfo[] {info(write("s/a.jpg").getPath()), info(write("s/b.txt").getPath())});
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Several items are wrapped in a chooser around ACTION_SEND_MULTIPLE, with the URIs in the
        // given order.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("[content://cn.garralin.easyfilemanager.fileProvider/external/s/a.jpg, "
                + "content://cn.garralin.easyfilemanager.fileProvider/external/s/b.txt]",
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
    }
}
