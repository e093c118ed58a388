/*
 * Helpers shared by the category-screen tests drive the real activity under Robolectric. They
 * create files under external storage, start the activity and wait for the singleton
 * FilelistManager to finish its scan. They then reach list rows, long-press menus, action sheets,
 * footer items and dialogs by their ids and texts. Every action that posts work ends in settle or
 * await, which sleep briefly so background threads can progress and then run the main looper so
 * their posted results land. The activity kept in frame is the state all helpers share, so start
 * must be called before any of them.
 */
package com.dq.easymanager.fragment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garralin.easyfiles.R;

import com.dq.easymanager.FileManagerAppFrame;
import com.dq.easymanager.providers.FilelistManager;
import com.dq.easymanager.util.FileInfo;
import com.dq.easymanager.util.FileUtilsTest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user does, for the category screen's tests. Each test gets a fake media
 * store and a FileProvider that reads this test's storage root (it keeps the first one it sees).
 */
abstract class Driver {
    /**
     * Set by start; every view lookup goes through it, so it is null until then.
     */
    FileManagerAppFrame frame;

    /**
     * Runs both before and after each test, so provider state leaks between tests in neither
     * direction.
     */
    @Before
    @After
    public void resetProviders() throws Exception {
        // FileProvider caches the roots it parsed per authority in this static map; clearing it
        // makes the next lookup read the current test's storage root.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Registers the Media provider from FileUtilsTest under the media authority, so
        // media-store deletes reach its row set.
        Robolectric.setupContentProvider(FileUtilsTest.Media.class, "media");
    }

    /** A file of size bytes under the storage, modified at the given second. */
    static File file(String path, int size, long second) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        // Converts the second to milliseconds, so second 1 becomes 1000 ms.
        f.setLastModified(second * 1000);
        return f;
    }

    /** Starts the app and waits for its scan. */
    void start() {
        // setup takes the activity through create, start and resume, so its views and action bar
        // exist.
        frame = Robolectric.buildActivity(FileManagerAppFrame.class).setup().get();
        await(() -> !FilelistManager.getInstance(frame).isScanning());
    }

    /** Runs the main thread until done (the background's results posted), then a little more. */
    static void await(BooleanSupplier done) {
        // At most 2000 rounds of 5 ms sleeps, about ten seconds, before the assertion below fails
        // the test.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) settle(1);
        assertTrue(done.getAsBoolean());
        // Five more rounds let work that was posted in reaction to the finished task run as well.
        settle(5);
    }

    static void settle(int times) {
        for (int i = 0; i < times; i++) {
            try {
                // The sleep lets background threads make progress; idling alone would only run
                // what is already queued.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Runs every task posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    <T extends View> T find(int id) {
        return frame.findViewById(id);
    }

    ListView list() {
        return find(R.id.subtypes_listView_id);
    }

    View row(int position) {
        // Builds a fresh row view with no recycled view, so it reflects the adapter's current data
        // but is not the view on screen.
        return list().getAdapter().getView(position, null, list());
    }

    String path(int position) {
        return ((FileInfo) list().getAdapter().getItem(position)).getPath();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows' names, as shown, one string. */
    String rows() {
        ListAdapter adapter = list().getAdapter();
        StringBuilder names = new StringBuilder();
        // Joins the shown names with commas and no spaces, e.g. "b.txt,c.txt,k.txt"; an empty list
        // gives an empty string.
        for (int i = 0; i < adapter.getCount(); i++) names.append(i > 0 ? "," : "").append(text(row(i), R.id.hw_text));
        return names.toString();
    }

    /** Opens the overview's category at position (0 pictures ... 5 archives). */
    void open(int position) {
        // Passes no view and uses the position as the id as well.
        overview().performItemClick(null, position, position);
        settle(2);
    }

    ListView overview() {
        return find(R.id.app_category_list);
    }

    void click(int position) {
        View row = row(position);
        // The row view built above and its id are handed to the list's click listener.
        list().performItemClick(row, position, row.getId());
        settle(2);
    }

    /** Long-presses a row and chooses the menu item. */
    void menu(int position, String item) {
        View row = row(position);
        // Calls the long-click listener directly; it opens the action sheet that pick then reads.
        list().getOnItemLongClickListener().onItemLongClick(list(), row, position, row.getId());
        pick(item);
    }

    /** Chooses the open sheet's row of that text. */
    static void pick(String item) {
        // Reads whichever dialog opened last, so this must run right after the sheet appears.
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.hw_action_sheet_items);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.hw_text).equals(item)) {
                rows.getChildAt(i).performClick();
                settle(2);
                return;
            }
        // Reached only when no row's text matches, failing the test with the missing text.
        fail("no " + item);
    }

    /** The footer's item of that text; null when it sits behind More. */
    TextView footerItem(String item) {
        // The footer holds its items inside its first child; when that child is not a group, no
        // items are shown.
        View menu = ((ViewGroup) find(R.id.footbar_menu_id)).getChildAt(0);
        if (!(menu instanceof ViewGroup)) return null;
        ViewGroup bar = (ViewGroup) menu;
        // Every child of the bar is read as a TextView.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(item)) return (TextView) bar.getChildAt(i);
        return null;
    }

    void footer(String item) {
        TextView view = footerItem(item);
        if (view != null) {
            view.performClick();
        } else {
            // Items not shown in the footer are reached through the More sheet.
            footerItem("More").performClick();
            pick(item);
        }
        settle(2);
    }

    /** The action bar's view of that id (selection title, select-all box, search field). */
    <T extends View> T bar(int id) {
        return frame.getActionBar().getCustomView().findViewById(id);
    }

    String title() {
        return ((TextView) bar(R.id.hw_action_bar_title)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the open dialog's field and presses OK. */
    static void ok(String text) {
        // A null text leaves the field as it is, for confirmations that only need OK.
        if (text != null) ((EditText) shadowOf(dialog()).getView()).setText(text);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(2);
    }

    /** Pastes into folder (under the storage) and waits for the list to follow. */
    void paste(String folder, BooleanSupplier done) {
        // The dialog is given the target folder's full path.
        ok(new File(Environment.getExternalStorageDirectory(), folder).getPath());
        // Taken after OK, so the latest dialog is the progress dialog the paste opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Requires both that the progress dialog has closed and that the caller's list condition
        // holds.
        await(() -> !progress.isShowing() && done.getAsBoolean());
    }
}
