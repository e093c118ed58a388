/*
 * A row view that inflates its own layout and keeps references to the icon, the two texts and the
 * check box. Setters push values straight into those views. setEnabled is overridden so that the
 * row's enabled state and its check box always move together.
 */
package tornevik.widget.itemview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevik.resources.AppResources.Id;
import com.tornevik.resources.AppResources.Layout;

/**
 * A file row: icon, text, subtext, and in select mode a check box showing whether the row is
 * selected.
 */
public class DrawableText2ItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;
    private final TextView subtextView;
    private final CheckBox checkBox;

    public DrawableText2ItemView(Context context) {
        super(context);
        // Inflated into this view before the lookups, so the final fields are bound once and stay
        // non-null as long as the layout has these ids.
        LayoutInflater.from(context).inflate(Layout.hw_drawable_text2_item, this, true);
        iconView = (ImageView) findViewById(Id.hw_icon);
        textView = (TextView) findViewById(Id.hw_text);
        subtextView = (TextView) findViewById(Id.hw_subtext);
        checkBox = (CheckBox) findViewById(Id.hw_check);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setSubText(CharSequence subtext) {
        subtextView.setText(subtext);
    }

    /** Shows the check box (select mode) or hides it. */
    public void setCheckable(boolean checkable) {
        // GONE rather than INVISIBLE, so the box takes no room outside select mode.
        checkBox.setVisibility(checkable ? VISIBLE : GONE);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /** In select mode CategoryView marks a row selected with setEnabled(selected). */
    @Override
    public void setEnabled(boolean enabled) {
        // Because setChecked follows, a disabled row always shows an unchecked box, and any
        // earlier setChecked call is overwritten by the next setEnabled.
        super.setEnabled(enabled);
        setChecked(enabled);
    }
}
