/*
 * Tests the loader that returns a drawable for a path. It gives a fixed icon chosen by extension,
 * and for pictures, videos and APKs it first gives a placeholder icon while a scaled thumbnail is
 * made on a worker thread and cached for later calls. The listeners run only when the main looper
 * is idled. A file whose modification time changes gets a new thumbnail.
 */
package com.dq.easymanager.navigation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import cn.garralin.easyfiles.R;
import com.dq.easymanager.util.FileUtilsTest;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest {
    final Context c = RuntimeEnvironment.getApplication();
    final File dir = c.getFilesDir();
    /**
     * One loader per test instance, so its cache starts empty in each test.
     */
    final ThumbnailLoader l = new ThumbnailLoader(c);
    int told1, told2;

    File file(String name) throws Exception {
        File f = new File(dir, name);
        // Writes the name's own bytes so the file is not empty.
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    void assertIcon(int id, Drawable d) {
        // Icons match when they share the resource's constant state, that is, when they come from
        // the same drawable.
        assertSame(c.getDrawable(id).getConstantState(), d.getConstantState());
    }

    @Test
    public void iconsByExtension() throws Exception {
        // The extension is matched ignoring case.
        assertIcon(R.drawable.ic_txt_normal, l.getThumbnail("/x/a.TXT", file("a")));
        assertIcon(R.drawable.ic_records_normal, l.getThumbnail("a.3gpp", file("a")));
        assertIcon(R.drawable.ic_file_normal, l.getThumbnail("a.xyz", file("a")));
        assertIcon(R.drawable.ic_unknown_normal, l.getThumbnail("a", file("a")));
        // The dot in the folder name is not taken as an extension.
        assertIcon(R.drawable.ic_unknown_normal, l.getThumbnail("/x.y/a", file("a")));
        // A directory gets the unknown icon even with a .txt name.
        assertIcon(R.drawable.ic_unknown_normal, l.getThumbnail("a.txt", dir));
    }

    /** Polls without running the main looper, so whatever is made here is made on the worker. */
    Drawable made(File f, Drawable before) throws Exception {
        Drawable d = l.getThumbnail(f.getName(), f);
        // Polls up to 1000 times with 10 ms sleeps until the loader returns something other than
        // the placeholder.
        for (int i = 0; i < 1000 && d == before; i++) {
            Thread.sleep(10);
            d = l.getThumbnail(f.getName(), f);
        }
        assertNotSame(before, d);
        return d;
    }

    @Test
    public void thumbnailsMadeOnWorkerCachedAndRemade() throws Exception {
        l.setFirstListener(() -> told1++);
        l.setSecondListener(() -> told2++);
        File jpg = new File(dir, "p.jpg"), mp4 = file("v.mp4"), apk = FileUtilsTest.apk(new File(dir, "k"));
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                new FileOutputStream(jpg));
        // Registers a 96x48 frame for the video so the shadow retriever can return it.
        ShadowMediaMetadataRetriever.addFrame(mp4.getPath(), -1, Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888));
        Drawable p = l.getThumbnail("p.jpg", jpg), v = l.getThumbnail("v.mp4", mp4), a = l.getThumbnail("i.apk", apk);
        assertIcon(R.drawable.ic_photo_normal, p);
        assertIcon(R.drawable.ic_video_normal, v);
        assertIcon(R.drawable.ic_apk_normal, a);
        Drawable pm = made(jpg, p), vm = made(mp4, v);
        made(apk, a);
        // The listeners have not been called yet, because their calls wait on the main looper.
        assertEquals(0, told1);
        shadowOf(getMainLooper()).idle();
        assertTrue(told1 > 0 && told1 == told2);
        // The 300x200 picture is scaled so its bitmap is 48 wide, and both thumbnails are bounded
        // to 48x48.
        assertEquals(48, ((BitmapDrawable) pm).getBitmap().getWidth());
        assertEquals(new Rect(0, 0, 48, 48), pm.getBounds());
        assertEquals(new Rect(0, 0, 48, 48), vm.getBounds());
        // A second call for the unchanged file returns the cached drawable itself.
        assertSame(pm, l.getThumbnail("p.jpg", jpg));
        int before = told1;
        // Moving the modification time back a minute is enough for the cached thumbnail to be
        // remade.
        jpg.setLastModified(jpg.lastModified() - 60000);
        assertNotSame(pm, made(jpg, p));
        shadowOf(getMainLooper()).idle();
        assertTrue(told1 > before);
    }
}
