/*
 * Checks that each dropdown dialog row view shows the text of its bound item and, for choice
 * items, its checked state. The helper bind follows the order the rows need: it inflates the
 * layout into the row itself, then calls findViews, then setObject. The custom row is different:
 * it inflates its item's layout by itself and becomes that view's parent.
 */
package tornevik.dialog.itemview;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garralin.easyfiles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tornevik.dialog.item.*;
import tornevik.widget.item.DialogItem;
import tornevik.widget.itemview.ItemView;

@RunWith(RobolectricTestRunner.class)
public class DropdownDialogItemViewTest {
    private final Context c = RuntimeEnvironment.getApplication();

    /**
     * The given row is returned unchanged. The casts only hold because every row class passed here
     * is both a LinearLayout and an ItemView.
     */
    private View bind(LinearLayout v, int layout, DialogItem item) {
        LayoutInflater.from(c).inflate(layout, v, true);
        ((ItemView) v).findViews();
        ((ItemView) v).setObject(item);
        return v;
    }

    private static String text(View v) {
        return ((TextView) v.findViewById(R.id.hw_text)).getText().toString();
    }

    private static boolean checked(View v) {
        return ((CompoundButton) v.findViewById(R.id.hw_radio)).isChecked();
    }

    @Test
    public void rowsShowTheirItem() {
        assertEquals("t", text(bind(new DropdownDialogTextItemView(c), R.layout.hw_dropdown_text_item, new TextItem("t"))));
        assertEquals("m", text(bind(new DropdownDialogMessageItemView(c), R.layout.hw_dropdown_text_item, new MessageItem("m"))));
        View s = bind(new DropdownDialogSingleChoiceItemView(c), R.layout.hw_dropdown_single_choice_item,
                new SingleChoiceItem("s", true));
        assertEquals("s", text(s));
        // The boolean passed to a choice item's constructor is the expected checked state: true
        // here, and false for the multi-choice row below.
        assertTrue(checked(s));
        View m = bind(new DropdownDialogMultiChoiceItemView(c), R.layout.hw_dropdown_multi_choice_item,
                new MultiChoiceItem("x", false));
        assertEquals("x", text(m));
        assertFalse(checked(m));
        DropdownDialogCustomItemView custom = new DropdownDialogCustomItemView(c);
        // Nothing is inflated into the custom row beforehand. Calling findViews and then setObject
        // with a layout id is enough to produce getCustomView.
        custom.findViews();
        custom.setObject(new CustomItem(R.layout.hw_simple_dropdown_hint));
        // The custom view carries the id android.R.id.text1, which shows it is the view built from
        // the item's layout.
        assertEquals(android.R.id.text1, custom.getCustomView().getId());
        assertSame(custom, custom.getCustomView().getParent());
    }
}
