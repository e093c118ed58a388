/*
 * Checks an action sheet opened in a plain activity: its rows, title and checked marks, which rows
 * take clicks, and the order in which the listener hears about choices and dismissal. Every
 * listener writes to the shared events list, so each test asserts the exact sequence of calls. row
 * and checked look rows up by index under the items container, in the order the items were given.
 */
package tornevik.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.garralin.easyfiles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionSheetTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private static View row(ActionSheet sheet, int n) {
        return ((ViewGroup) sheet.findViewById(R.id.hw_action_sheet_items)).getChildAt(n);
    }

    private static boolean checked(ActionSheet sheet, int n) {
        return ((CompoundButton) row(sheet, n).findViewById(R.id.hw_radio)).isChecked();
    }

    /**
     * Records both callbacks. onDismiss receives the sheet that closed.
     */
    private class Listener implements ActionSheet.OnEnabledItemClickListener {
        public void onItemClick(int which) {
            events.add("choose " + which);
        }

        public void onDismiss(ActionSheet sheet) {
            events.add("close");
        }
    }

    @Test
    public void singleChoiceWithTitle() {
        ActionSheet sheet = new ActionSheet(activity);
        sheet.setSheetTitle("Sort");
        // Index 1 is the preselected row, so y starts checked and x does not.
        sheet.setSingleChoiceItems(new String[] {"x", "y", "z"}, 1, new Listener());
        // show takes an anchor view, and a detached one is enough for the sheet to open here.
        sheet.show(new View(activity));
        TextView title = (TextView) sheet.findViewById(R.id.hw_action_sheet_title);
        assertEquals("Sort", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertFalse(checked(sheet, 0));
        assertTrue(checked(sheet, 1));
        row(sheet, 2).performClick();
        // The click closes the sheet. Idling lets the dismiss callback run, and the events show
        // the choice is reported before the close.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        assertEquals(Arrays.asList("choose 2", "close"), events);
    }

    @Test
    public void enabledFlagsAndMultiChoice() {
        ActionSheet sheet = new ActionSheet(activity);
        // The last list holds per-row enabled flags, so row q is disabled by its false flag.
        sheet.setItems(Arrays.asList("p", "q"), null, Arrays.asList(true, false), new Listener());
        sheet.showAtBottom();
        assertFalse(row(sheet, 1).isEnabled());
        // A click on the disabled row is ignored: the sheet stays open and no event is recorded.
        row(sheet, 1).performClick();
        assertTrue(sheet.isShowing());
        row(sheet, 0).performClick();
        // Only the enabled row's click is reported, with its index.
        assertEquals(Arrays.asList("choose 0"), events);

        ActionSheet multi = new ActionSheet(activity);
        multi.setMultiChoiceItems(new String[] {"a", "b"}, new boolean[] {false, true},
                new ActionSheet.SelectionListener() {
                    public void onItemClick(int which) {
                        events.add("item " + which);
                    }

                    public void onDismiss(ActionSheet s) {
                        events.add("dismiss");
                    }

                    public void onMultiChoiceConfirmed(boolean[] checkedItems) {
                        events.add("confirm " + Arrays.toString(checkedItems));
                    }
                }, new ActionSheet.ActionButton("OK", 0xFF1565C0, v -> events.add("button")));
        multi.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing here drops any events from opening, so the list holds only what the clicks
        // below cause.
        events.clear();
        row(multi, 0).performClick();
        assertTrue(checked(multi, 0));
        TextView ok = (TextView) multi.findViewById(R.id.hw_action_sheet_button);
        assertEquals("OK", ok.getText().toString());
        // Pressing the button runs the button's own listener first. The final states then go to
        // onMultiChoiceConfirmed as [true, true]: a was ticked here and b was preset. The sheet
        // closes last, with dismiss.
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(multi.isShowing());
        assertEquals(Arrays.asList("item 0", "button", "confirm [true, true]", "dismiss"), events);
    }
}
