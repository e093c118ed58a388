/*
 * Inflates hw_action_bar into this LinearLayout and keeps references to its back button, title and
 * right container. Setters configure each part, and clicks on the back button and on the right
 * container are forwarded to the listeners given.
 */
package tornevik.widget.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevik.resources.AppResources.Id;
import com.tornevik.resources.AppResources.Layout;

/**
 * A custom action bar: back button, title, and a widget on the right
 * (hw_action_bar_right_container).
 */
public class ActionBarView extends LinearLayout {

    /** Told of a click on the back button. */
    public interface OnBackClickListener {
        void onBackClick();
    }

    /** Told of a click on the right widget. */
    public interface OnRightWidgetClickListener {
        void onRightWidgetClick(View view);
    }

    private final ImageView backView;
    private final TextView titleView;
    private final LinearLayout rightContainer;
    /**
     * Null until setRightWidget is called; a click before then passes null to the right-widget
     * listener.
     */
    private View rightWidget;

    public ActionBarView(Context context) {
        super(context);
        // The layout is attached to this view first, because the lookups below search its inflated
        // children.
        LayoutInflater.from(context).inflate(Layout.hw_action_bar, this, true);
        backView = (ImageView) findViewById(Id.hw_action_bar_back);
        titleView = (TextView) findViewById(Id.hw_action_bar_title);
        rightContainer = (LinearLayout) findViewById(Id.hw_action_bar_right_container);
    }

    public void setBackButton(boolean showBack, Drawable backIcon, final OnBackClickListener listener) {
        // GONE, unlike INVISIBLE, gives the button's space back to the title.
        backView.setVisibility(showBack ? VISIBLE : GONE);
        backView.setImageDrawable(backIcon);
        // The listener is called on every click, so it must not be null.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick();
            }
        });
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Puts the widget in the right container. The widget takes no click itself: a tap falls
     * through to the container, and the listener gets the widget in its state before the tap (a
     * check box is not toggled; the listener does that).
     */
    public void setRightWidget(View rightWidget) {
        rightWidget.setClickable(false);
        // Any earlier widget is removed, so the container holds at most one.
        rightContainer.removeAllViews();
        rightContainer.addView(rightWidget);
        this.rightWidget = rightWidget;
    }

    public void setOnRightWidgetClickListener(final OnRightWidgetClickListener listener) {
        // rightWidget is read at click time, so this listener can be set before or after
        // setRightWidget.
        rightContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightWidgetClick(rightWidget);
            }
        });
    }
}
