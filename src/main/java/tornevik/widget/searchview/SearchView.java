/*
 * A framed search bar that inflates its layout and wires a mask over the edit field. It adapts
 * SearchEditBox callbacks to the platform's query and close listeners. The first tap hides the
 * mask, focuses the field and asks the input method service to show the keyboard. Text changes and
 * submits then go to the OnQueryTextListener, and the back key on the field goes to the
 * OnCloseListener.
 */
package tornevik.widget.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.tornevik.resources.AppResources.Id;
import com.tornevik.resources.AppResources.Layout;

/**
 * A search bar on SearchEditBox, with the listeners of android.widget.SearchView. A mask over
 * the field takes the first tap: it goes away and the field gets the focus and the keyboard.
 */
public class SearchView extends FrameLayout {
    private final SearchEditBox editBox;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated before the lookups, so editBox and the mask resolve from this view's own
        // children.
        LayoutInflater.from(context).inflate(Layout.hw_searchview, this, true);
        editBox = (SearchEditBox) findViewById(Id.hw_searchview_edit);
        findViewById(Id.hw_searchview_mask).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mask) {
                // Once GONE, the mask no longer intercepts touches, so later taps go straight to
                // the field.
                mask.setVisibility(GONE);
                // Focus comes before showSoftInput so the keyboard opens for the field. The 0
                // passes no flags.
                editBox.requestFocus();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(editBox, 0);
            }
        });
    }

    /** The suggestion list opens under this view. */
    public void setAnchorView(View anchor) {
        // Only the anchor's id is handed over, so the anchor needs an id that the edit box can
        // resolve.
        editBox.setDropDownAnchor(anchor.getId());
    }

    public void setOnQueryTextListener(final android.widget.SearchView.OnQueryTextListener listener) {
        editBox.setSearchEditBoxListener(new SearchEditBox.SearchEditBoxListener() {
            @Override
            public void onTextChanged(CharSequence s) {
                // The CharSequence is turned into a String for the platform listener, and the
                // boolean the listener returns is ignored, as it is for submit.
                listener.onQueryTextChange(s.toString());
            }

            @Override
            public void onSearchSubmitted(String s) {
                listener.onQueryTextSubmit(s);
            }
        });
    }

    /** Back on the field closes the search. */
    public void setOnCloseListener(final android.widget.SearchView.OnCloseListener listener) {
        editBox.setBackKeyListener(new SearchEditBox.BackKeyListener() {
            @Override
            public void onBackPressed() {
                // onClose's return value is ignored.
                listener.onClose();
            }
        });
    }
}
