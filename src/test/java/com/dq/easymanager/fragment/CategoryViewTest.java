/*
 * Robolectric tests of the category screens driven through the whole activity, using the helpers
 * inherited from Driver. Each test creates files, starts the frame and opens a category by its
 * index in the overview. It then taps rows, footer items, crumbs and the back key, and checks the
 * visible rows, texts and enabled states. Picture folders, the pull-down search row, search
 * filtering, sort persistence, select modes, paste by copy or cut, and the hidden-files toggle are
 * all covered.
 */
package com.dq.easymanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.garralin.easyfiles.R;

import com.dq.easymanager.FileManagerAppFrame;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 7: the overview, a category's list, picture folders, search, sort, select, paste, crumbs; issue 12: hidden files. */
@RunWith(RobolectricTestRunner.class)
public class CategoryViewTest extends Driver {

    @Test
    public void overviewOpensCategories() throws Exception {
        // Category 4 gets 2048 + 1024 bytes in total, shown in the overview as 3.0 KB. a.txt is
        // listed there even though it lives in sub folder d.
        file("b.txt", 2048, 1);
        file("d/a.txt", 1024, 2);
        frame = Robolectric.buildActivity(FileManagerAppFrame.class).setup().get();
        open(4);
        // Opened while the scan may still run: its end brings the rows and the footer.
        await(() -> rows().equals("a.txt,b.txt") && footerItem("Sort") != null);
        // Sort is enabled once the category has rows. In the empty category 1, checked below, it
        // is disabled and "No files" is shown.
        assertTrue(footerItem("Sort").isEnabled());
        frame.onBackPressed();
        View docs = overview().getAdapter().getView(4, null, overview());
        assertEquals("Documents", text(docs, android.R.id.text1));
        assertEquals("3.0 KB", text(docs, android.R.id.text2));
        open(1);
        assertEquals("No files", text(frame.getWindow().getDecorView(), R.id.subtypes_no_item_id));
        assertEquals(View.VISIBLE, find(R.id.subtypes_no_item_id).getVisibility());
        assertFalse(footerItem("Sort").isEnabled());
        frame.onBackPressed();
        assertEquals(View.VISIBLE, overview().getVisibility());
        // Back from a category returns to the overview, and back from the overview finishes the
        // activity.
        frame.onBackPressed();
        assertTrue(frame.isFinishing());
    }

    @Test
    public void pictureFoldersOpenAndClose() throws Exception {
        file("DCIM/b.jpg", 1024, 1);
        file("DCIM/a.png", 1024, 2);
        file("Pics/c.jpg", 1024, 3);
        start();
        open(0);
        assertEquals("DCIM,Pics", rows());
        // DCIM holds two 1024-byte files, so its subtext starts with 2.00KB.
        assertEquals("2.00KB", text(row(0), R.id.hw_subtext).split(" ")[0]);
        click(0);
        // Inside a folder the rows are in name order, so a.png comes before b.jpg whatever order
        // the files were created in.
        assertEquals("a.png,b.jpg", rows());
        frame.onBackPressed();
        assertEquals("DCIM,Pics", rows());
        click(1);
        assertEquals("c.jpg", rows());
        // The second crumb closes the folder, the first goes back to the overview.
        ViewGroup crumbs = find(R.id.dir_container);
        crumbs.getChildAt(1).performClick();
        assertEquals("DCIM,Pics", rows());
        crumbs.getChildAt(0).performClick();
        settle(2);
        assertEquals(View.VISIBLE, overview().getVisibility());
    }

    @Test
    public void pullDownShowsSearchRow() throws Exception {
        file("a.txt", 1, 1);
        start();
        open(4);
        ListView list = list();
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A 15-pixel pull leaves the list unchanged. The 70-pixel pull that follows, released with
        // ACTION_UP, adds the search row on top.
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 25, 0));
        assertEquals("a.txt", rows());
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 80, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 80, 0));
        assertEquals("Search,a.txt", rows());
        // The search row has id 999999, and the file rows keep their positions as ids starting at
        // 0.
        assertEquals(999999, row(0).getId());
        assertEquals(0, row(1).getId());
        click(0);
        assertTrue(bar(R.id.Serachbar_view) != null);
        assertEquals(View.GONE, find(R.id.footbar_menu_id).getVisibility());
        // The first crumb leaves the search for the overview.
        ((ViewGroup) find(R.id.dir_container)).getChildAt(0).performClick();
        settle(2);
        assertEquals(View.VISIBLE, overview().getVisibility());
        assertNull(frame.getActionBar().getCustomView());
    }

    @Test
    public void searchFiltersAndCloses() throws Exception {
        file("apple.txt", 1, 1);
        file("Banana.txt", 1, 2);
        start();
        open(4);
        footer("Search");
        EditText field = bar(R.id.hw_searchview_edit);
        // Matching ignores case: "AN" is found in Banana.txt but not in apple.txt.
        field.setText("AN");
        settle(2);
        assertEquals("Banana.txt", rows());
        field.setText("zz");
        settle(2);
        assertEquals("No matching files", ((TextView) find(R.id.subtypes_no_item_id)).getText().toString());
        assertEquals(View.VISIBLE, find(R.id.subtypes_no_item_id).getVisibility());
        frame.onBackPressed();
        // The full list returns in name order that ignores case, so apple.txt comes before
        // Banana.txt.
        assertEquals("apple.txt,Banana.txt", rows());
        assertNull(frame.getActionBar().getCustomView());
        assertEquals(View.VISIBLE, find(R.id.footbar_menu_id).getVisibility());
    }

    @Test
    public void sortOrderIsKept() throws Exception {
        file("a.txt", 1, 3);
        file("b.txt", 3, 1);
        file("c.txt", 2, 2);
        start();
        open(4);
        footer("Sort");
        pick("Size");
        // Size order is largest first: b(3), c(2), a(1). Date order follows file()'s third
        // argument, highest first: a(3), c(2), b(1).
        assertEquals("b.txt,c.txt,a.txt", rows());
        footer("Sort");
        pick("Date");
        assertEquals("a.txt,c.txt,b.txt", rows());
        // The frame is started again, and the Date order chosen before is still applied.
        start();
        open(4);
        assertEquals("a.txt,c.txt,b.txt", rows());
        footer("Sort");
        pick("Name");
        assertEquals("a.txt,b.txt,c.txt", rows());
    }

    @Test
    public void selectModesCountAndEnable() throws Exception {
        file("a.txt", 1, 1);
        file("b.txt", 1, 2);
        start();
        open(4);
        for (String action : new String[] {"Copy", "Cut", "Delete", "Share"}) {
            footer(action);
            // Each action opens select mode with nothing selected and the action itself disabled
            // until a row is checked.
            assertEquals("0 selected", title());
            assertFalse(footerItem(action).isEnabled());
            assertFalse(((CheckBox) row(0).findViewById(R.id.hw_check)).isChecked());
            click(1);
            assertEquals("1 selected", title());
            assertTrue(footerItem(action).isEnabled());
            assertTrue(((CheckBox) row(1).findViewById(R.id.hw_check)).isChecked());
            click(1);
            assertEquals("0 selected", title());
            assertFalse(footerItem(action).isEnabled());
            View selectAll = bar(R.id.hw_action_bar_right_container);
            // Select-all works as a toggle: the first press checks every row, the second clears
            // them.
            selectAll.performClick();
            assertEquals("2 selected", title());
            assertTrue(((CheckBox) row(0).findViewById(R.id.hw_check)).isChecked());
            selectAll.performClick();
            assertEquals("0 selected", title());
            frame.onBackPressed();
            assertEquals("a.txt,b.txt", rows());
            assertNull(frame.getActionBar().getCustomView());
        }
    }

    @Test
    public void copyAndCutIntoFolder() throws Exception {
        file("a.txt", 3, 1);
        file("b.txt", 4, 2);
        start();
        open(4);
        footer("Copy");
        click(0);
        footer("Copy");
        // The paste dialog's field starts with the external storage root.
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                ((EditText) shadowOf(dialog()).getView()).getText().toString());
        // The copy of a.txt is listed next to the original, so a.txt appears twice.
        paste("x", () -> rows().equals("a.txt,a.txt,b.txt"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "x/a.txt").exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "a.txt").exists());
        menu(2, "Cut");
        // Cutting b.txt moves it into x and removes it from the root.
        paste("x", () -> rows().equals("a.txt,a.txt,b.txt") && path(2).endsWith("x/b.txt"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "b.txt").exists());
        // Cut and pasted into its own folder, a file stays.
        menu(0, "Cut");
        paste("", () -> true);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "a.txt").exists());
        // The overview's size follows the copy.
        frame.onBackPressed();
        // The total becomes 3 + 4 + 3 = 10 B, because the copy of a.txt now counts too.
        assertEquals("10 B", text(overview().getAdapter().getView(4, null, overview()), android.R.id.text2));
    }

    @Test
    public void hiddenFilesToggle() throws Exception {
        file("a.txt", 1, 1);
        file(".secret.txt", 1, 2);
        file(".dir/b.txt", 1, 3);
        start();
        open(4);
        assertEquals("a.txt", rows());
        footer("Hidden files");
        // Both the dot file and the file inside the dot folder appear, listed in name order.
        assertEquals(".secret.txt,a.txt,b.txt", rows());
        footer("Hidden files");
        assertEquals("a.txt", rows());
    }

    @Test
    public void pictureSearchStaysInFolder() throws Exception {
        file("P/a.jpg", 1, 1);
        file("P/b.jpg", 1, 2);
        file("Q/c.jpg", 1, 3);
        start();
        open(0);
        click(0);
        footer("Search");
        // Search started inside folder P lists only that folder's pictures.
        assertEquals("a.jpg,b.jpg", rows());
        ((EditText) bar(R.id.hw_searchview_edit)).setText("b");
        settle(2);
        assertEquals("b.jpg", rows());
        click(0);
        assertTrue(shadowOf(frame).getNextStartedActivity().getData().getPath().endsWith("P/b.jpg"));
        // Opening a result starts a viewer for that file, and the rows go back to the folder's two
        // pictures.
        assertEquals("a.jpg,b.jpg", rows());
    }
}
