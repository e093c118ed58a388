/*
 * Builds an ActionBarView in a plain activity and checks its three parts. The back button calls
 * the given callback, the title shows the text and color that were set, and a tap on the right
 * widget goes to the click listener. backs and clicked are one-element holders that the lambdas
 * can change.
 */
package tornevik.widget.ActionBar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.garralin.easyfiles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarViewTest {

    @Test
    public void backTitleAndRightWidget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionBarView bar = new ActionBarView(activity);
        int[] backs = {0};
        View[] clicked = {null};
        bar.setBackButton(true, activity.getDrawable(R.drawable.backbtn_selector), () -> backs[0]++);
        bar.setTitle("2 selected");
        bar.setTitleColor(Color.RED);
        CheckBox box = new CheckBox(activity);
        bar.setRightWidget(box);
        bar.setOnRightWidgetClickListener(view -> clicked[0] = view);
        activity.setContentView(bar);
        // Idling after setContentView lets layout run, so the box has a position in the window for
        // the touch below.
        shadowOf(Looper.getMainLooper()).idle();

        bar.findViewById(R.id.hw_action_bar_back).performClick();
        assertEquals(1, backs[0]);
        TextView title = (TextView) bar.findViewById(R.id.hw_action_bar_title);
        assertEquals("2 selected", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());

        // a tap on the check box reaches the listener with the box untoggled
        int[] xy = new int[2];
        box.getLocationInWindow(xy);
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        // A real DOWN and UP pair, 2 px inside the box's top-left corner, is sent through the
        // decor view. performClick on the box would reach the box directly and toggle it.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + 2, xy[1] + 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[0] + 2, xy[1] + 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(box, clicked[0]);
        // The box stays unchecked, which shows the bar takes the tap instead of letting the box
        // toggle.
        assertFalse(box.isChecked());
    }
}
