/*
 * Adds three items with ids 11 to 13 to a footer bar menu and checks how showItems lays them out
 * and routes clicks to the footer item listener, which receives the item id. With a primary count
 * of 2, showItems builds the first two items as text views plus a third child for the rest. That
 * third child opens an action sheet listing the overflow items.
 */
package tornevik.widget.FooterBar;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garralin.easyfiles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FooterBarMenuTest {

    @Test
    public void itemsStatesMoreAndClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FooterBarMenu menu = new FooterBarMenu(activity);
        List<Integer> clicks = new ArrayList<>();
        menu.setOnFooterItemClick((view, id) -> clicks.add(id));
        Drawable icon = activity.getDrawable(R.drawable.sort_menu);
        menu.addItem(11, "one", icon);
        menu.addItem(12, "two", icon);
        menu.addItem(13, "three", icon);
        menu.setItemTextColor(11, Color.RED);
        // Item 12 is disabled before showItems, so its view is built disabled.
        menu.setItemEnabled(12, false);
        menu.setPrimaryItemCount(2);
        menu.showItems();

        assertEquals(3, menu.getChildCount());
        TextView one = (TextView) menu.getChildAt(0);
        assertEquals("one", one.getText().toString());
        // Index 1 of getCompoundDrawables is the top drawable, so the icon sits above the text.
        assertSame(icon, one.getCompoundDrawables()[1]);
        assertEquals(Color.RED, one.getCurrentTextColor());
        one.performClick();
        // The disabled item's click is dropped, which leaves only 11 in clicks.
        menu.getChildAt(1).performClick();
        assertEquals(Arrays.asList(11), clicks);

        // 'more' lists the third item
        menu.getChildAt(2).performClick();
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.hw_action_sheet_items);
        assertEquals(1, rows.getChildCount());
        assertEquals("three", ((TextView) rows.getChildAt(0).findViewById(R.id.hw_text)).getText().toString());
        // Choosing a row in the sheet reports the item's own id, 13, not the row index 0.
        rows.getChildAt(0).performClick();
        assertEquals(Arrays.asList(11, 13), clicks);

        menu.setItemEnabled(12, true);
        // After re-enabling 12 and showing again, a click on it is reported.
        menu.showItems();
        menu.getChildAt(1).performClick();
        assertEquals(Arrays.asList(11, 13, 12), clicks);

        menu.removeAllItems();
        // With no items, showItems leaves no children, not even the more entry.
        menu.showItems();
        assertEquals(0, menu.getChildCount());
    }
}
