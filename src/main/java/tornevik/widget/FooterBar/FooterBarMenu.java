/*
 * A horizontal bar of equal-width footer items, each a centered text with its icon drawn above it.
 * addItem only records an item. showItems rebuilds the bar from the recorded list, showing up to
 * primaryItemCount items directly and the rest behind a 'more' entry. Tapping that entry opens an
 * ActionSheet of the hidden items. Clicks on shown and hidden items alike go through itemClick, so
 * the listener always gets the item's own view and id, and disabled items never reach it.
 */
package tornevik.widget.FooterBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevik.resources.AppResources.Drawable2;
import com.tornevik.resources.AppResources.String2;

import tornevik.widget.ActionSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of footer items, each a text under an icon. Items are added with addItem(id, text, icon)
 * and shown by showItems(); items past the primary count go behind a 'more' entry that lists them
 * in an ActionSheet.
 */
public class FooterBarMenu extends LinearLayout {

    /** Told of a click on an enabled FooterBarMenu item. */
    public interface OnFooterItemClickListener {
        void onFooterItemClick(View view, int itemId);
    }

    /**
     * All items in the order they were added, including the ones behind 'more'. The same TextView
     * objects are reattached on every showItems.
     */
    private final List<TextView> items = new ArrayList<TextView>();
    /**
     * The default shows every item and never adds the 'more' entry.
     */
    private int primaryItemCount = Integer.MAX_VALUE;
    private OnFooterItemClickListener listener;

    /**
     * Shared by the bar's items and by showMore, which passes in the hidden item's view itself.
     */
    private final OnClickListener itemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // performClick reaches a disabled view too, so the item's state is checked here.
            if (v.isEnabled() && listener != null) {
                listener.onFooterItemClick(v, v.getId());
            }
        }
    };

    public FooterBarMenu(Context context) {
        super(context);
        // Added to its container without layout params, the bar still spans the container.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnFooterItemClick(OnFooterItemClickListener listener) {
        this.listener = listener;
    }

    public void setPrimaryItemCount(int count) {
        primaryItemCount = count;
    }

    public void addItem(int id, CharSequence text, Drawable icon) {
        // The new item doesn't appear until showItems is called.
        items.add(newItem(id, text, icon, itemClick));
    }

    public void setItemEnabled(int id, boolean enabled) {
        // Finds the item by id through item(id), which returns null when no item has that id.
        item(id).setEnabled(enabled);
    }

    public void setItemTextColor(int id, int textColor) {
        item(id).setTextColor(textColor);
    }

    /** Lays the items out again. */
    public void showItems() {
        removeAllViews();
        // Example: with 6 items and a primary count of 4, items 0 to 3 are shown and followed by
        // 'more', which lists items 4 and 5.
        final int shown = Math.min(primaryItemCount, items.size());
        for (int n = 0; n < shown; n++) {
            // A width of 0 with weight 1 gives every entry, including 'more', an equal share of
            // the bar's width.
            addView(items.get(n), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (shown < items.size()) {
            // The 'more' entry gets NO_ID and is not added to items, so item(id) and the setters
            // never reach it.
            addView(newItem(NO_ID, getResources().getText(String2.hw_footerbar_more),
                    getResources().getDrawable(Drawable2.more_menu), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // shown is fixed when the bar is laid out, and subList is read from
                            // items only at click time.
                            showMore(items.subList(shown, items.size()));
                        }
                    }), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Removes all items. */
    public void removeAllItems() {
        items.clear();
        removeAllViews();
    }

    private TextView newItem(int id, CharSequence text, Drawable icon, OnClickListener click) {
        TextView item = new TextView(getContext());
        item.setId(id);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        item.setOnClickListener(click);
        return item;
    }

    /**
     * Linear search that returns the first item carrying the id, so duplicate ids resolve to the
     * earliest one added.
     */
    private TextView item(int id) {
        for (TextView item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    private void showMore(final List<TextView> more) {
        List<String> names = new ArrayList<String>();
        List<Boolean> enabled = new ArrayList<Boolean>();
        for (TextView item : more) {
            // The sheet shows the hidden items' text and enabled state as they are when 'more' is
            // tapped.
            names.add(item.getText().toString());
            enabled.add(item.isEnabled());
        }
        ActionSheet sheet = new ActionSheet(getContext());
        sheet.setItems(names, null, enabled, new ActionSheet.OnEnabledItemClickListener() {
            @Override
            public void onItemClick(int which) {
                // Passing the hidden TextView lets itemClick read its id and recheck its enabled
                // flag, exactly as for a shown item.
                itemClick.onClick(more.get(which));
            }

            @Override
            public void onDismiss(ActionSheet sheet) {
            }
        });
        sheet.showAtBottom();
    }
}
