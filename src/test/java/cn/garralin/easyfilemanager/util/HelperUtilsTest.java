/*
 * Robolectric tests of the helper classes: size and date formatting, storage volume and ROM-size
 * lookups, and ToastUtils. The volume test registers shadow volumes for StorageUtils to find. The
 * toast test checks that each new toast cancels the previous one and that a call from a background
 * thread shows its toast once the main looper runs.
 */
package cn.garralin.easyfilemanager.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.Toast;
import cn.garralin.easyfilemanager.config.StoragePaths;
import java.io.File;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class HelperUtilsTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void sizesAndDates() {
        assertEquals("512 B", StorageUtils.formatSize(512));
        assertEquals("1.5 KB", StorageUtils.formatSize(1536));
        // At 100 or more units no decimal is shown: 150 KB, compared with 1.5 KB and 3.0 GB.
        assertEquals("150 KB", StorageUtils.formatSize(150 * 1024));
        // 3 << 19 = 1,572,864 bytes = 1.5 × 1024², so it is shown as 1.5 MB.
        assertEquals("1.5 MB", StorageUtils.formatSize(3 << 19));
        assertEquals("3.0 GB", StorageUtils.formatSize(3L << 30));
        assertEquals(1.5f, StorageUtils.toSizeInfo(3 << 19).size, 0f);
        assertEquals("MB", StorageUtils.toSizeInfo(3 << 19).unit);
        // 1023 stays in bytes, because units step up only at 1024.
        assertEquals("B", StorageUtils.toSizeInfo(1023).unit);
        // GregorianCalendar months count from 0, so 0 is January, giving 2020/01/02 03:04.
        long t = new GregorianCalendar(2020, 0, 2, 3, 4).getTimeInMillis();
        assertEquals("2020/01/02 03:04", DateUtils.formatDate(t));
    }

    @Test
    public void volumesAndRomSize() {
        ShadowStorageManager sm = shadowOf(ctx.getSystemService(StorageManager.class));
        String in = StoragePaths.primaryStoragePath;
        sm.addStorageVolume(new StorageVolumeBuilder("a", new File(in), "in", Process.myUserHandle(), "mounted")
                .setIsRemovable(false).build());
        sm.addStorageVolume(new StorageVolumeBuilder("b", new File("/mnt/sd"), "sd", Process.myUserHandle(),
                "mounted").setIsRemovable(true).build());
        // The non-removable volume is registered at the primary storage path. Passing true returns
        // the removable one at /mnt/sd.
        assertEquals(in, StorageUtils.getVolumePath(ctx, false));
        assertEquals("/mnt/sd", StorageUtils.getVolumePath(ctx, true));
        // With persist.sys.totalrom unset the result is "-1". After the override it is the
        // property's value.
        assertEquals("-1", SystemUtils.getTotalRomSize());
        ShadowSystemProperties.override("persist.sys.totalrom", "64");
        assertEquals("64", SystemUtils.getTotalRomSize());
    }

    @Test
    public void toasts() throws Exception {
        ToastUtils.show("a");
        assertEquals("a", ShadowToast.getTextOfLatestToast());
        Toast first = ShadowToast.getLatestToast();
        ToastUtils.showLong("b");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // Showing "b" cancelled the earlier toast.
        assertTrue(shadowOf(first).isCancelled());
        ToastUtils.showShort("c");
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        Thread bg = new Thread(() -> ToastUtils.showOnMainThread("d"));
        bg.start();
        // join makes sure the background call has posted before idle runs the main looper.
        bg.join();
        shadowOf(getMainLooper()).idle();
        assertEquals("d", ShadowToast.getTextOfLatestToast());
    }
}
