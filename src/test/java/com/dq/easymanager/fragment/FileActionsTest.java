/*
 * Each test writes files under external storage, starts the activity and opens a category from the
 * overview. It then uses a row's long-press menu, the footer or the action bar, and checks the
 * started intents, dialog texts, toasts, list rows and files on disk. Every long-running action is
 * followed by await on the expected row names, because the list changes only once the background
 * work is posted back.
 */
package com.dq.easymanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import cn.garralin.easyfiles.R;

import com.dq.easymanager.providers.FilelistManager;
import com.dq.easymanager.util.FileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: a file's actions (open, delete, rename, details, crush, share), and a picture folder's. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest extends Driver {
    /**
     * Prefix of the content URIs the app's FileProvider gives for files under external storage;
     * the path relative to the storage root is appended.
     */
    private static final String URI = "content://cn.garralin.easyfilemanager.fileProvider/external/";

    private Intent started() {
        return shadowOf(frame).getNextStartedActivity();
    }

    @Test
    public void openStartsViewer() throws Exception {
        file("d/a.txt", 1, 1);
        start();
        // Category 4 is where the text files written here are listed.
        open(4);
        click(0);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(URI + "d/a.txt"), intent.getData());
        assertEquals("text/plain", intent.getType());
        // Masks the flags so only the read grant is checked, whatever else is set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void deleteOneAndSeveral() throws Exception {
        File a = file("a.txt", 1, 1);
        File b = file("d/b.txt", 1, 2);
        File c = file("e/c.txt", 1, 3);
        // The list shows these in name order, so row 0 is a.txt.
        file("k.txt", 1, 4);
        start();
        open(4);
        menu(0, "Delete");
        ok(null);
        await(() -> rows().equals("b.txt,c.txt,k.txt"));
        assertFalse(a.exists());
        // This first Delete press comes with nothing selected; the two clicks after it mark b.txt
        // and c.txt, and the second press asks about both.
        footer("Delete");
        click(0);
        click(1);
        footer("Delete");
        assertEquals("Delete 2 item(s)?", shadowOf(dialog()).getMessage().toString());
        ok(null);
        await(() -> rows().equals("k.txt"));
        assertFalse(b.exists() || c.exists());
        // The sizes are counted after the index has dropped them.
        await(() -> FilelistManager.getInstance(frame).GetTypeSize(1005) == 1);
        // Back returns to the overview, whose document row shows the size left: k.txt's single
        // byte.
        frame.onBackPressed();
        assertEquals("1 B", text(overview().getAdapter().getView(4, null, overview()), android.R.id.text2));
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() throws Exception {
        File a = file("a.txt", 1, 1);
        File b = file("b.txt", 1, 2);
        start();
        open(4);
        menu(0, "Rename");
        // The rename dialog opens with the current name filled in.
        assertEquals("a.txt", ((EditText) shadowOf(dialog()).getView()).getText().toString());
        ok("c.txt");
        // After the rename the list is in name order again, so b.txt is now row 0.
        await(() -> rows().equals("b.txt,c.txt"));
        assertFalse(a.exists());
        menu(0, "Rename");
        // A name made of only a space counts as empty.
        ok(" ");
        assertEquals("The name can't be empty", ShadowToast.getTextOfLatestToast());
        menu(0, "Rename");
        // Row 0 is b.txt here, so this tries to take c.txt's name; the file and the list stay
        // unchanged.
        ok("c.txt");
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(b.exists());
        assertEquals("b.txt,c.txt", rows());
    }

    @Test
    public void detailsAndCrush() throws Exception {
        File a = file("d/a.txt", 5, 1);
        file("b.txt", 2, 2);
        start();
        open(4);
        menu(0, "Details");
        // The 5-byte file shows as 5.00B, and its time is second 1, i.e. 1000 ms, formatted by the
        // same helper the screen uses.
        assertEquals("Name: a.txt\nFolder: " + a.getParent() + "\nSize: 5.00B\nModified: "
                + FileUtils.formatDateTime(frame, 1000) + "\nType: Document", shadowOf(dialog()).getMessage().toString());
        menu(0, "Crush");
        ok(null);
        await(() -> rows().equals("b.txt"));
        assertFalse(a.exists());
        frame.onBackPressed();
        // Only b.txt's 2 bytes remain in the category's size.
        assertEquals("2 B", text(overview().getAdapter().getView(4, null, overview()), android.R.id.text2));
    }

    @Test
    public void shareOneAndSeveral() throws Exception {
        file("a.txt", 1, 1);
        file("b.txt", 1, 2);
        start();
        open(4);
        menu(0, "Share");
        // The started activity carries the send intent as its EXTRA_INTENT, so the share goes
        // through a wrapping intent.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(URI + "a.txt"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        footer("Share");
        // The action bar's right container is pressed between the two Share presses, and after it
        // the second press shares two files.
        bar(R.id.hw_action_bar_right_container).performClick();
        footer("Share");
        send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void pictureFolderMenuTakesItsPictures() throws Exception {
        File a = file("P/a.jpg", 1, 1);
        file("P/b.png", 1, 2);
        File c = file("Q/c.jpg", 1, 3);
        start();
        // Category 0 lists pictures with one row per folder, here P and Q.
        open(0);
        menu(0, "Details");
        // Folder P holds two 1-byte pictures, hence 2.00B.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Size: 2.00B\n"));
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("Type: Folder"));
        menu(0, "Copy");
        // Copying folder P into x puts its pictures there, and x appears as a new picture folder.
        paste("x", () -> rows().equals("P,Q,x"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "x/b.png").exists());
        // Row 1 is Q; cutting it into y removes its picture from Q.
        menu(1, "Cut");
        paste("y", () -> rows().equals("P,x,y"));
        assertFalse(c.exists());
        menu(0, "Delete");
        ok(null);
        await(() -> rows().equals("x,y"));
        assertFalse(a.exists());
        // Row 0 is x once P has been deleted.
        menu(0, "Rename");
        ok("z");
        await(() -> rows().equals("y,z"));
        // a picture crushed inside its folder leaves the folder's list
        click(1);
        // Inside z the rows are a.jpg and b.png, so crushing row 0 leaves b.png.
        menu(0, "Crush");
        ok(null);
        await(() -> rows().equals("b.png"));
    }
}
