/*
 * Drives the search widgets in a Robolectric activity. The first test checks SearchEditBox alone:
 * text changes and the search action go to its listener, and a touch on the right-hand clear icon
 * empties it. Like an AutoCompleteTextView, the box shows suggestions once the typed length
 * reaches the threshold and reports a committed completion to its item click listener. The second
 * test inflates the category search bar and checks that the SearchView passes changes, submits and
 * the back key to the standard SearchView listeners. events collects every callback in order.
 */
package tornevik.widget.searchview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import cn.garralin.easyfiles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The controller is kept so window focus can be changed later.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    private final List<String> events = new ArrayList<>();

    /**
     * Runs every message due on the main looper, such as posted filtering and dropdown updates.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editBoxClearSubmitAndSuggestions() {
        SearchEditBox box = new SearchEditBox(activity);
        // placed well below its parent's top, where the clear icon's hit test must still find it
        FrameLayout frame = new FrameLayout(activity);
        frame.setPadding(0, 200, 0, 0);
        frame.addView(box);
        activity.setContentView(frame);
        // the list opens only in a visible, focused window
        controller.windowFocusChanged(true);
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        box.setSearchEditBoxListener(new SearchEditBox.SearchEditBoxListener() {
            public void onTextChanged(CharSequence s) {
                events.add("text " + s);
            }

            public void onSearchSubmitted(String s) {
                events.add("submit " + s);
            }
        });
        box.setText("ab");
        // Non-empty text brings in the clear icon as the right compound drawable, index 2.
        assertNotNull(box.getCompoundDrawables()[2]);
        // The search action submits the current text, after the change event for that same text.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("text ab", "submit ab"), events);

        idle();
        long t = SystemClock.uptimeMillis();
        // The coordinates are local to the box, 4 px in from its right and top edges. A DOWN alone
        // clears the box, with no UP sent, so the 200 px padding above must not shift the hit
        // test.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box.getWidth() - 4, 4, 0));
        assertEquals("", box.getText().toString());
        // Empty text removes the clear icon again.
        assertNull(box.getCompoundDrawables()[2]);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"apple", "apricot"});
        box.setAdapter(adapter);
        // With threshold 2, one typed letter is too short to open the list and two letters open
        // it.
        box.setThreshold(2);
        box.setOnItemClickListener((parent, view, position, id) -> events.add("item " + position));
        box.setText("a");
        // notifyDataSetChanged followed by idle lets the filter results reach the dropdown before
        // it is checked.
        adapter.notifyDataSetChanged();
        idle();
        assertFalse(box.isDropDownShowing());
        box.setText("ap");
        adapter.notifyDataSetChanged();
        idle();
        assertTrue(box.isDropDownShowing());
        // Committing the completion at position 1 reports position 1 to the item click listener,
        // which is apricot's place in the adapter.
        box.onCommitCompletion(new CompletionInfo(1, 1, "apricot"));
        assertEquals("item 1", events.get(events.size() - 1));
    }

    @Test
    public void searchViewQueryCloseAndMask() {
        activity.setContentView(LayoutInflater.from(activity).inflate(R.layout.category_search_bar, null));
        SearchView view = (SearchView) activity.findViewById(R.id.Serachbar_view);
        SearchEditBox box = (SearchEditBox) view.findViewById(R.id.hw_searchview_edit);
        // Tapping the mask over the search view hands focus to the edit box.
        view.findViewById(R.id.hw_searchview_mask).performClick();
        assertTrue(box.hasFocus());
        view.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String s) {
                // events.add returns true, so each callback reports the event as handled.
                return events.add("change " + s);
            }

            public boolean onQueryTextSubmit(String s) {
                return events.add("submit " + s);
            }
        });
        view.setOnCloseListener(() -> events.add("close"));
        box.setText("x");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Back goes through the pre-IME key path as a DOWN followed by an UP, and the pair makes
        // the view call the close listener once.
        box.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        box.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("change x", "submit x", "close"), events);
    }
}
