/*
 * Checks a two-line row that shows a model's text and subtext and hosts the model's left and right
 * widget views in two frames. row builds a row by inflating its layout into it and then calling
 * findViews, which is the order setObject needs. Binding a model reparents the given widget views
 * into this row's frames. Since a view has one parent, a widget follows the last row it was bound
 * to.
 */
package tornevik.widget.itemview;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.garralin.easyfiles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tornevik.widget.item.TextItemModel;

@RunWith(RobolectricTestRunner.class)
public class WidgetText2ItemViewTest {
    private final Context c = RuntimeEnvironment.getApplication();

    private WidgetText2ItemView row() {
        WidgetText2ItemView v = new WidgetText2ItemView(c);
        LayoutInflater.from(c).inflate(R.layout.hw_widget_text2_item, v, true);
        v.findViews();
        return v;
    }

    private static TextItemModel model(String subtext, View left, View right) {
        TextItemModel m = new TextItemModel();
        m.text = "t";
        m.subtext = subtext;
        m.leftView = left;
        m.rightView = right;
        m.tagKey = R.id.hw_left_widget_frame;
        return m;
    }

    @Test
    public void textsAndWidgetsMoveBetweenRows() {
        WidgetText2ItemView row1 = row(), row2 = row();
        View left = new View(c), right = new View(c);
        // An empty subtext hides the subtext line.
        row1.setObject(model("", left, right));
        assertEquals("t", ((TextView) row1.findViewById(R.id.hw_text)).getText().toString());
        assertEquals(View.GONE, row1.findViewById(R.id.hw_subtext).getVisibility());
        assertSame(row1.findViewById(R.id.hw_left_widget_frame), left.getParent());
        assertSame(row1.findViewById(R.id.hw_right_widget_frame), right.getParent());

        // the same widgets bound to a second row move there
        row2.setObject(model("s", left, right));
        TextView sub = (TextView) row2.findViewById(R.id.hw_subtext);
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals("s", sub.getText().toString());
        assertSame(row2.findViewById(R.id.hw_left_widget_frame), left.getParent());
        assertSame(row2.findViewById(R.id.hw_right_widget_frame), right.getParent());
        // Row1's left frame is left empty because the widget moved to row2.
        assertEquals(0, ((android.view.ViewGroup) row1.findViewById(R.id.hw_left_widget_frame)).getChildCount());

        // a row bound to another widget drops its old one; no right widget hides the frame
        View other = new View(c);
        row2.setObject(model("s", other, null));
        assertSame(row2.findViewById(R.id.hw_left_widget_frame), other.getParent());
        // The replaced widget is detached from row2 and left in no frame.
        assertNull(left.getParent());
        assertEquals(View.GONE, row2.findViewById(R.id.hw_right_widget_frame).getVisibility());
    }
}
