/*
 * Binds a TextItemModel to a row made of a text, an optional subtext and optional left and right
 * widget frames. findViews must run before setObject, because setObject uses the looked-up views
 * without null checks. Each widget view and the frame holding it point at each other through tags
 * under model.tagKey. That lets a later bind detach a widget from whichever frame last held it and
 * release whatever widget this frame held before.
 */
package tornevik.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevik.resources.AppResources.Id;
import tornevik.widget.item.DialogItem;
import tornevik.widget.item.TextItemModel;

/**
 * Item view with a text, an optional subtext and optional left and right widgets.
 */
public class WidgetText2ItemView extends LinearLayout implements ItemView {
    private TextView textView;
    private TextView subtextView;
    private LinearLayout leftWidgetFrame;
    private LinearLayout rightWidgetFrame;

    public WidgetText2ItemView(Context context) {
        this(context, null);
    }

    public WidgetText2ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null or empty subtext hides the subtext row and centers the text vertically. Otherwise the
     * text is pushed to the bottom of its area so it sits just above the visible subtext.
     */
    private void setSubtextView(String subtext) {
        if (subtext == null || subtext.isEmpty()) {
            subtextView.setText("");
            subtextView.setVisibility(GONE);
            textView.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            textView.setGravity(Gravity.BOTTOM);
            subtextView.setVisibility(VISIBLE);
            subtextView.setText(subtext);
        }
    }

    private void setTextView(String text) {
        textView.setText(text);
    }

    @Override
    public void findViews() {
        // The ids are looked up in this view's own hierarchy, so the layout must already be
        // inflated into it.
        textView = (TextView) findViewById(Id.hw_text);
        subtextView = (TextView) findViewById(Id.hw_subtext);
        leftWidgetFrame = (LinearLayout) findViewById(Id.hw_left_widget_frame);
        rightWidgetFrame = (LinearLayout) findViewById(Id.hw_right_widget_frame);
   }

    @Override
    public void setObject(DialogItem item) {
        // The item must be a TextItemModel, or this cast throws ClassCastException.
        TextItemModel model = (TextItemModel) item;
        // -----set View left----
        if (model.leftView == null) {
            leftWidgetFrame.setVisibility(GONE);
        } else {
            leftWidgetFrame.setVisibility(VISIBLE);
            // remove leftView from temp holder if needed
            LinearLayout linearLayoutLeft = (LinearLayout) model.leftView
                    .getTag(model.tagKey);
            // An Android view can have only one parent. The frame the widget was last paired with,
            // possibly in another row, is emptied and both tags are cleared before it is added
            // here.
            if (linearLayoutLeft != null) {
                linearLayoutLeft.removeAllViews();
                linearLayoutLeft.setTag(model.tagKey, null);
                model.leftView.setTag(model.tagKey, null);
            }

            // remove old view from leftWidgetFrame if needed
            View oldWidget = (View) leftWidgetFrame
                    .getTag(model.tagKey);
            // This frame's previous widget is removed, and its tag is cleared so it no longer
            // points back at this frame.
            if (oldWidget != null) {
                leftWidgetFrame.removeAllViews();
                leftWidgetFrame.setTag(model.tagKey, null);
                oldWidget.setTag(model.tagKey, null);
            }

            // add model.leftView to leftWidgetFrame if tag is null
            if (model.leftView.getTag(model.tagKey) == null) {
                leftWidgetFrame.addView(model.leftView);
            }

            // pairing leftWidgetFrame with model.leftView
            model.leftView.setTag(model.tagKey, leftWidgetFrame);
            // Example: a widget bound to row A and then to row B. Its tag leads row B's bind to
            // empty A's frame, and B's own old widget is released through B's frame tag.
            leftWidgetFrame.setTag(model.tagKey, model.leftView);
        }

        // -----set View right----
        if (model.rightView == null) {
            rightWidgetFrame.setVisibility(GONE);
        } else {
            // The right frame repeats the left side's steps with model.rightView.
            rightWidgetFrame.setVisibility(VISIBLE);

            // remove rightView from temp holder if needed
            LinearLayout linearLayoutRight = (LinearLayout) model.rightView
                    .getTag(model.tagKey);
            if (linearLayoutRight != null) {
                linearLayoutRight.removeAllViews();
                linearLayoutRight.setTag(model.tagKey, null);
                model.rightView.setTag(model.tagKey, null);
            }

            // remove old view from rightWidgetFrame if needed
            View oldWidget = (View) rightWidgetFrame
                    .getTag(model.tagKey);
            if (oldWidget != null) {
                rightWidgetFrame.removeAllViews();
                rightWidgetFrame.setTag(model.tagKey, null);
                oldWidget.setTag(model.tagKey, null);
            }

            // add model.rightView to rightWidgetFrame if tag is null
            if (model.rightView.getTag(model.tagKey) == null) {
                rightWidgetFrame.addView(model.rightView);
            }

            // pairing rightWidgetFrame with model.rightView.
            model.rightView.setTag(model.tagKey, rightWidgetFrame);
            rightWidgetFrame.setTag(model.tagKey, model.rightView);

        }

        // Both text views take the item's enabled state.
        textView.setEnabled(item.isEnabled());
        subtextView.setEnabled(item.isEnabled());
        setTextView(model.text);
        // Runs after the text is set because it also changes the text view's gravity.
        setSubtextView(model.subtext);
    }

    @Override
    public void setSubTextSingleLine(boolean singleLine) {
        // May be called before findViews; the call is ignored in that case.
        if (subtextView != null) {
            subtextView.setSingleLine(singleLine);
        }
    }

}
