/*
 * A bottom-anchored dialog that fills its row container with single-choice, plain-text or
 * multi-choice rows. Each row is a LinearLayout that also implements ItemView. addRow inflates the
 * row, binds its item and wires the click only for enabled rows. The single-choice and text lists
 * report a pick and then dismiss the sheet. The multi-choice list toggles rows in place and
 * reports everything through the confirm button. Each setter also installs a dismiss listener that
 * forwards to the caller's onDismiss, so a pick always reaches the caller before the dismiss does.
 */
package tornevik.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornevik.resources.AppResources.Id;
import com.tornevik.resources.AppResources.Layout;

import tornevik.dialog.item.MultiChoiceItem;
import tornevik.dialog.item.SingleChoiceItem;
import tornevik.dialog.item.TextItem;
import tornevik.dialog.itemview.DropdownDialogMultiChoiceItemView;
import tornevik.dialog.itemview.DropdownDialogSingleChoiceItemView;
import tornevik.dialog.itemview.DropdownDialogTextItemView;
import tornevik.widget.item.DialogItem;
import tornevik.widget.itemview.ItemView;

import java.util.List;

/**
 * A dialog at the bottom of the window with an optional title, a list of rows and, for a
 * multi-choice list, a confirm button.
 */
public class ActionSheet extends Dialog {

    /**
     * Listener of a single-choice list: onItemClick(which) when a row is chosen, onDismiss(sheet)
     * when the sheet closes.
     */
    public interface OnItemClickListener {
        /**
         * Gets the tapped row's index, counted from 0 in the order the rows were added, before the
         * sheet is dismissed.
         */
        void onItemClick(int which);

        /**
         * Called from the sheet's dismiss listener, so it follows onItemClick after a pick and
         * also runs when the sheet closes any other way.
         */
        void onDismiss(ActionSheet sheet);
    }

    /** Listener of a list with enabled flags, called as {@link OnItemClickListener} is. */
    public interface OnEnabledItemClickListener extends OnItemClickListener {
    }

    /**
     * Used by setMultiChoiceItems: onItemClick on every toggle, then onMultiChoiceConfirmed and
     * onDismiss when the confirm button is pressed.
     */
    public interface SelectionListener {
        void onItemClick(int which);

        void onDismiss(ActionSheet sheet);

        /**
         * Gets the same array the caller passed to setMultiChoiceItems, with every toggle already
         * applied to it.
         */
        void onMultiChoiceConfirmed(boolean[] checkedItems);
    }

    /** The confirm button of a multi-choice list. */
    public static class ActionButton {
        final String text;
        /**
         * Passed to Button.setTextColor, so it is a packed color value, not a resource id.
         */
        final int color;
        /**
         * Runs first on a confirm press, before onMultiChoiceConfirmed and before the sheet is
         * dismissed.
         */
        final View.OnClickListener listener;

        public ActionButton(String text, int color, View.OnClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    /**
     * Every setter appends its rows here and nothing clears them, so calling two setters on one
     * sheet shows both sets of rows.
     */
    private final ViewGroup rows;

    public ActionSheet(Context context) {
        super(context);
        // Must come before setContentView, because the platform rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Layout.hw_action_sheet);
        // Full width and wrapped height, with bottom gravity on the next line, keep the sheet as a
        // strip along the window's bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        rows = (ViewGroup) findViewById(Id.hw_action_sheet_items);
    }

    public void setSheetTitle(String title) {
        TextView titleView = (TextView) findViewById(Id.hw_action_sheet_title);
        titleView.setText(title);
        // Makes the title view visible and sets its text.
        titleView.setVisibility(View.VISIBLE);
    }

    /** Radio rows, the row at checked marked. */
    public void setSingleChoiceItems(String[] items, int checked, OnItemClickListener listener) {
        // Row n is checked only when n equals checked, so a value outside 0..length-1, such as -1,
        // marks no row.
        for (int n = 0; n < items.length; n++) {
            addRow(new DropdownDialogSingleChoiceItemView(getContext()), Layout.hw_dropdown_single_choice_item,
                    new SingleChoiceItem(items[n], n == checked), choose(n, listener));
        }
        // A dialog keeps a single dismiss listener, so when several setters are called only the
        // last one's listener gets onDismiss.
        setOnDismissListener(closer(listener));
    }

    /** Text rows; a row whose flag is false is shown disabled and can't be chosen. icons is not used. */
    public void setItems(List<String> items, List<Drawable> icons, List<Boolean> enabled,
            OnEnabledItemClickListener listener) {
        for (int n = 0; n < items.size(); n++) {
            TextItem item = new TextItem(items.get(n));
            // Unboxed, so enabled must hold a non-null flag for every index of items.
            item.enabled = enabled.get(n);
            addRow(new DropdownDialogTextItemView(getContext()), Layout.hw_dropdown_text_item, item,
                    choose(n, listener));
        }
        setOnDismissListener(closer(listener));
    }

    /** Shows the sheet, at the bottom of the window as showAtBottom() does. */
    public void show(View anchor) {
        show();
    }

    public void showAtBottom() {
        show();
    }

    /** Check box rows; a tap toggles a row, the button reports all states and closes the sheet. */
    public void setMultiChoiceItems(String[] items, final boolean[] checkedItems, final SelectionListener listener,
            final ActionButton button) {
        // checkedItems must have at least items.length entries. It is the caller's own array and
        // holds the live state.
        for (int n = 0; n < items.length; n++) {
            final int which = n;
            final DropdownDialogMultiChoiceItemView row = new DropdownDialogMultiChoiceItemView(getContext());
            addRow(row, Layout.hw_dropdown_multi_choice_item, new MultiChoiceItem(items[n], checkedItems[n]),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the caller's array in place. For example, {false, true}
                            // becomes {true, true} after row 0 is tapped. The row's check box is
                            // then set to match.
                            checkedItems[which] = !checkedItems[which];
                            row.setChecked(checkedItems[which]);
                            // The sheet stays open on a toggle. Only the confirm button closes it.
                            listener.onItemClick(which);
                        }
                    });
        }
        Button confirm = (Button) findViewById(Id.hw_action_sheet_button);
        confirm.setText(button.text);
        confirm.setTextColor(button.color);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order on confirm: the button's listener runs, then onMultiChoiceConfirmed with
                // the current array, then dismiss, which triggers onDismiss.
                button.listener.onClick(v);
                listener.onMultiChoiceConfirmed(checkedItems);
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss(ActionSheet.this);
            }
        });
    }

    private void addRow(LinearLayout row, int layout, DialogItem item, View.OnClickListener click) {
        // The layout is inflated into the row first, because findViews looks up the children that
        // this inflation adds. The row must implement ItemView for the casts that follow.
        LayoutInflater.from(getContext()).inflate(layout, row, true);
        ((ItemView) row).findViews();
        ((ItemView) row).setObject(item);
        row.setEnabled(item.isEnabled());
        // A disabled row is drawn disabled and gets no click listener at all, so tapping it does
        // nothing.
        if (item.isEnabled()) {
            row.setOnClickListener(click);
        }
        rows.addView(row);
    }

    /**
     * Builds the click handler for the single-choice and text rows: it reports the row's index,
     * then dismisses, and the dismiss leads to onDismiss.
     */
    private View.OnClickListener choose(final int which, final OnItemClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(which);
                dismiss();
            }
        };
    }

    /**
     * Adapts the platform's dismiss callback to the listener's onDismiss and passes this sheet.
     */
    private DialogInterface.OnDismissListener closer(final OnItemClickListener listener) {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss(ActionSheet.this);
            }
        };
    }
}
