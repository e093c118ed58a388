package tornevik.widget.searchview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornevik.resources.AppResources.Drawable2;
import com.tornevik.resources.AppResources.Layout;
import com.tornevik.resources.AppResources.Style;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Search text field with a drop-down suggestion list and a clear icon.
 */
public class SearchEditBox extends EditText implements Filter.FilterListener {

    public interface BackKeyListener {
        void onBackPressed();
    }

    public interface SearchEditBoxListener {
        void onTextChanged(CharSequence s);

        void onSearchSubmitted(String s);

    }
    
    public interface OnDropDownDismissListener {
        void onDropDownDismissed();
    }

    private CharSequence completionHint;
    private TextView completionHintView;
    private ListAdapter adapter;
    private ListPopupWindow popupWindow;
    private int threshold;
    private int completionHintResId;
    private int dropDownAnchor;
    private Filter filter;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private AdapterObserver adapterObserver;
    private BackKeyListener backKeyListener;
    private SearchEditBoxListener searchListener;
    private boolean dismissDropDownOnCompletion = true;
    private int lastKeyCode = KeyEvent.KEYCODE_UNKNOWN;
    private boolean dropDownRequested = true;
    private boolean searchMode;
    private boolean showOnPopupWindows;
    private ClickHandler clickHandler;
    private boolean performingCompletion;

    public SearchEditBox(Context context) {
        this(context, null);
    }

    public SearchEditBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // view style
        setBackgroundResource(Drawable2.hw_textfield_searchview);
        // popupWindow style
        popupWindow = new ListPopupWindow(context, attrs);
        popupWindow.setAnimationStyle(Style.TorneVik_Widget_PopupWindows);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The completion hint is placed below the list.
        popupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
        // filter style
        threshold = 1;
        // anchor style
        popupWindow.setVerticalOffset(0);
        popupWindow.setHorizontalOffset(0);
        // View.NO_ID means the drop-down is anchored to this view; any other value is looked up as a view
        // id in showDropDown.
        dropDownAnchor = View.NO_ID;
        // popupWindow inner style
        popupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
        popupWindow.setHeight(ListPopupWindow.MATCH_PARENT);
        // others
        completionHintResId = Layout.hw_simple_dropdown_hint;
        popupWindow.setOnItemClickListener(new ItemClickForwarder());
        // Applied through reflection. On failure, the stack trace is printed and construction
        // continues.
        setForceIgnoreOutsideTouch(true);
        // The auto-complete flag is added only when the input class is text, so other input types
        // such as numbers keep their own keyboard.
        if ((getInputType() & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_TEXT) {
            setRawInputType(getInputType() | EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        }
        setOnEditorActionListener(new EditorActionHandler());
        setFocusable(true);
        addTextChangedListener(new TextChangeWatcher());
        clickHandler = new ClickHandler();
        // The override of setOnClickListener only stores the caller's listener inside
        // clickHandler, so the handler itself is installed through super. A click first runs
        // showDropDownOnClick and then the caller's listener.
        super.setOnClickListener(clickHandler);
    }

    private void updateDropDown(int count) {
        if (getWindowVisibility() == View.GONE) {
            return;
        }
        final boolean dropDownAlwaysVisible = isDropDownAlwaysVisible();
        final boolean enoughText = hasEnoughText();

        // If the view is gone we don't want the dropdown showing. Also, if
        // the user has not typed enough characters we don't want the dropdown
        // either.
        if ((count > 0 || dropDownAlwaysVisible) && enoughText) {
            if (hasFocus() && hasWindowFocus() && dropDownRequested) {
                showDropDown();
            }
        } else if (!dropDownAlwaysVisible && isDropDownShowing()) {
            dismissDropDown();
            // dismissDropDown clears dropDownRequested, so it is set back here to let the next
            // filter result reopen the list. After any other dismissDropDown it stays false, and
            // filter results alone do not reopen the list until showDropDown is called directly.
            dropDownRequested = true;
        }
    }

    private void performCompletion(View selectedView, int position, long id) {
        if (isDropDownShowing()) {
            Object selectedItem;
            // A negative position means the item comes from the popup's current selection rather
            // than from the adapter.
            if (position < 0) {
                selectedItem = popupWindow.getSelectedItem();
            } else {
                selectedItem = adapter.getItem(position);
            }

            // Without a selected item, the method returns before the dismiss step, so the
            // drop-down stays open.
            if (selectedItem == null) {
                Log.w("AutoCompleteTextView", "performCompletion: no selected item");
                return;
            }
            performingCompletion = true;
            performingCompletion = false;

            if (itemClickListener != null) {
                final ListPopupWindow list = popupWindow;

                // A null view or negative position is replaced with the popup's current selection
                // before the listener is notified.
                if (selectedView == null || position < 0) {
                    selectedView = list.getSelectedView();
                    position = list.getSelectedItemPosition();
                    id = list.getSelectedItemId();
                }
                itemClickListener.onItemClick(list.getListView(), selectedView, position, id);
            }
        }

        // This dismiss runs even when the drop-down was not showing.
        if (dismissDropDownOnCompletion && !isDropDownAlwaysVisible()) {
            dismissDropDown();
        }
    }

    private void showDropDownOnClick() {
        if (isDropDownShowing()) {
            // A click only refreshes a list that is already open, and it requests the input method
            // so the keyboard stays usable.
            showDropDown(true);
        }
        setCursorVisible(true);
    }

    private void showCompletions() {
        ListAdapter adapter = this.adapter;
        if (adapter != null) {
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // At most 20 suggestions are sent to the input method, each with its item's text.
                // Disabled rows are skipped, and each completion keeps its list row as position.
                // For example, 5 rows with row 2 disabled give 4 completions at positions 0, 1, 3
                // and 4, and the array is trimmed from 5 to 4.
                final int n = Math.min(adapter.getCount(), 20);
                CompletionInfo[] completions = new CompletionInfo[n];
                int count = 0;

                for (int i = 0; i < n; i++) {
                    if (adapter.isEnabled(i)) {
                        Object item = adapter.getItem(i);
                        long id = adapter.getItemId(i);
                        completions[count] = new CompletionInfo(id, i, item == null ? "" : item.toString());
                        count++;
                    }
                }

                CompletionInfo[] trimmedCompletions = completions;
                if (count != n) {
                    trimmedCompletions = new CompletionInfo[count];
                    System.arraycopy(completions, 0, trimmedCompletions, 0, count);
                }
                imm.displayCompletions(this, trimmedCompletions);
            }
        }
    }
    
    /**
     * Reads the flag through reflection. Any failure prints the stack trace and returns false, the
     * popup's default, so the drop-down is still dismissed.
     */
    private boolean isDropDownAlwaysVisible() {
        try {
            Method method = Class.forName(ListPopupWindow.class.getName()).getMethod("isDropDownAlwaysVisible");
            return (Boolean) method.invoke(popupWindow);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public final boolean isLayoutRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private void showClearIcon() {
        // The clear icon goes on the end side: left in right-to-left layouts, right otherwise. It
        // must be set before the listener below is created, because DrawableTouchListener reads
        // the compound drawables in its constructor.
        if (isLayoutRtl()) {
            setCompoundDrawablesWithIntrinsicBounds(Drawable2.hw_ic_clear, 0, 0, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawable2.hw_ic_clear, 0);
        }
        setOnTouchListener(new DrawableTouchListener(this) {
            @Override
            public boolean onDrawableDown(MotionEvent event) {
                if (isLayoutRtl()) {
                    setCompoundDrawablesWithIntrinsicBounds(Drawable2.hw_ic_clear, 0, 0, 0);
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawable2.hw_ic_clear, 0);
                }
                // The event is turned into a cancel so the text field does not treat the touch as
                // a tap once this returns false. setText("") then runs TextChangeWatcher with
                // empty text, which calls hideClearIcon and removes this listener.
                event.setAction(MotionEvent.ACTION_CANCEL);
                setText("");
                if (!isCursorVisible()) {
                    setCursorVisible(true);
                }
                return false;
            }

            @Override
            public boolean onDrawableUp(MotionEvent event) {
                if (isLayoutRtl()) {
                    setCompoundDrawablesWithIntrinsicBounds(Drawable2.hw_ic_clear, 0, 0, 0);
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawable2.hw_ic_clear, 0);
                }
                event.setAction(MotionEvent.ACTION_CANCEL);
                setText("");
                if (!isCursorVisible()) {
                    setCursorVisible(true);
                }
                return false;
            }
        });
    }

    private void hideClearIcon() {
        isLayoutRtl();
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Removing the listener together with the drawable ensures that touches on the empty end
        // area no longer clear the text.
        setOnTouchListener(null);
    }

    /**
     * Touch listener that reacts to touches on the compound drawable at the
     * end of the text field (the clear icon).
     */
    public abstract class DrawableTouchListener implements OnTouchListener {

        /**
         * Widens the hit area by 80 px on each side of the icon.
         */
        private int slop = 80;
        private Drawable drawable;

        public DrawableTouchListener(TextView textView) {
            super();
            final Drawable[] drawables = textView.getCompoundDrawables();
            // Compound drawables are ordered left, top, right, bottom. If the end drawable is
            // missing when the listener is created, every touch is ignored.
            if (drawables != null && drawables.length == 4) {
                // compound drawables are ordered left, top, right, bottom
                drawable = isLayoutRtl() ? drawables[0] : drawables[2];
            }
        }

        public abstract boolean onDrawableDown(MotionEvent event);

        public abstract boolean onDrawableUp(MotionEvent event);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (drawable != null) {
                // this works for left since container shares 0,0 origin with
                // bounds
                final int x = (int) event.getX() + v.getLeft();
                final int y = (int) event.getY() + v.getTop();
                final Rect bounds = drawable.getBounds();
                // Example in a left-to-right layout: right edge 1000, icon width 48 and right
                // padding 16 give a hit range for x from 1000 - 48 - 80 = 872 to 1000 - 16 + 80 =
                // 1064.
                int left = v.getRight() - bounds.width() - slop;
                int right = v.getRight() - v.getPaddingRight() + slop;
                int top = v.getTop() - slop;
                int bottom = v.getBottom() - v.getPaddingBottom() + slop;
                if (isLayoutRtl()) {
                    left = v.getLeft() - slop;
                    right = v.getLeft() + bounds.width() + v.getPaddingLeft() + slop;
                }
                // Every path returns false, so the touch always reaches the text field's own
                // handling as well.
                if (x >= left && x <= right && y >= top && y <= bottom) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        return onDrawableUp(event);
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        return onDrawableDown(event);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // A cancel inside the hit area only restores the icon and leaves the text
                        // as it is.
                        if (isLayoutRtl()) {
                            setCompoundDrawablesWithIntrinsicBounds(Drawable2.hw_ic_clear, 0, 0, 0);
                        } else {
                            setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawable2.hw_ic_clear, 0);
                        }
                        return false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (isLayoutRtl()) {
                        setCompoundDrawablesWithIntrinsicBounds(Drawable2.hw_ic_clear, 0, 0, 0);
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawable2.hw_ic_clear, 0);
                    }
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Handles the search action of the soft keyboard: hides the keyboard and
     * submits the text to the search listener.
     */
    private class EditorActionHandler implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is consumed; other editor actions return false and get the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                // The cursor is hidden after a search; a click, or a touch on the clear icon,
                // shows it again.
                setCursorVisible(false);
                if (searchListener != null) {
                    searchListener.onSearchSubmitted(getText().toString());
                }
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Notifies the search listener of text changes and toggles the clear icon
     * and the drop-down.
     */
    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (searchListener != null) {
                searchListener.onTextChanged(s);
            }
            // Focus is requested on every change, including changes made with setText.
            requestFocus();
            if (s != null && s.length() != 0) {
                // Typing closes an open list unless showOnPopupWindows is set. Closing also clears
                // dropDownRequested.
                if (popupWindow.isShowing() && !isShowOnPopupWindows()) {
                    dismissDropDown();
                }
                showClearIcon();
            } else {
                // In search mode, emptying the text reopens the list through postShow.
                if (!popupWindow.isShowing() && searchMode) {
                    popupWindow.postShow();
                }
                hideClearIcon();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) { }

    }

    private class ClickHandler implements OnClickListener {

        private OnClickListener userListener;

        @Override
        public void onClick(View v) {
            showDropDownOnClick();
            if (userListener != null) {
                userListener.onClick(v);
            }
        }
    }

    /**
     * Updates the drop-down when the adapter's data changes.
     */
    private class AdapterObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            if (adapter != null) {
                // The update is posted rather than run inline, and the adapter is read again when
                // it runs, since setAdapter may have replaced or cleared it in between.
                post(new Runnable() {
                    @Override
                    public void run() {
                        ListAdapter adapter = SearchEditBox.this.adapter;
                        if (adapter != null) {
                            updateDropDown(adapter.getCount());
                        }
                    }
                });
            }
        }
    }

    /**
     * Forwards clicks on the drop-down list to the item click listener.
     */
    private class ItemClickForwarder implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, v, position, id);
            }
        }
    }

    /**
     * Called when filtering completes; re-evaluates whether the drop-down
     * should be shown.
     */
    @Override
    public void onFilterComplete(int count) {
        updateDropDown(count);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onCommitCompletion(CompletionInfo completion) {
        if (isDropDownShowing()) {
            // The completion position is used directly as the list position.
            popupWindow.performItemClick(completion.getPosition());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The drop-down is closed before detaching, so the popup does not remain on screen after
        // the view leaves its window.
        dismissDropDown();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDisplayHint(int hint) {
        super.onDisplayHint(hint);
        switch (hint) {
        // Only INVISIBLE is handled; other display hints change nothing here.
        case INVISIBLE:
            if (!isDropDownAlwaysVisible()) {
                dismissDropDown();
            }
            break;
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            if (!isDropDownAlwaysVisible()) {
                dismissDropDown();
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The popup handles keys first, for example list navigation, before the text field sees
        // them.
        if (popupWindow.onKeyDown(keyCode, event)) {
            return true;
        }

        if (!isDropDownShowing() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            event.hasNoModifiers();
        }

        if (isDropDownShowing()) {
            // when the drop down is shown, we drive it directly
            if (keyCode == KeyEvent.KEYCODE_TAB) {
                if (event.hasNoModifiers()) {
                    return true;
                }
            }

        }

        lastKeyCode = keyCode;
        boolean handled = super.onKeyDown(keyCode, event);
        lastKeyCode = KeyEvent.KEYCODE_UNKNOWN;

        // A key handled by the text field clears the list selection.
        if (handled && isDropDownShowing()) {
            clearListSelection();
        }
        return handled;
    }
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is caught before the input method sees it. The first key down starts tracking and
        // is consumed; repeated downs fall through to super.
        if (keyCode ==  KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                    state.startTracking(event, this);
                }
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                    state.handleUpEvent(event);
                }
                // Only a tracked, uncancelled back release closes the list and notifies
                // backKeyListener. The event is then consumed, so the input method never receives
                // it.
                if (event.isTracking() && !event.isCanceled()) {
                    dismissDropDown();
                    if (backKeyListener != null) {
                        backKeyListener.onBackPressed();
                    }
                    return true;
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (popupWindow.onKeyUp(keyCode, event)) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_TAB:
                // ENTER, DPAD_CENTER and TAB are consumed once the popup handles them, even when a
                // modifier blocks the completion.
                if (event.hasNoModifiers()) {
                    performCompletion();
                }
                return true;
            }
        }

        if (isDropDownShowing()) {
            // when the drop down is shown, we drive it directly
            if (keyCode == KeyEvent.KEYCODE_TAB && event.hasNoModifiers()) {
                performCompletion();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            isDropDownAlwaysVisible();
        }
    }

    /**
     * Sets the listener that will be notified when the back key is released
     * while this view has focus.
     *
     * @param listener
     *            The listener that will be notified.
     *
     */
    public void setBackKeyListener(BackKeyListener listener) {
        backKeyListener = listener;
    }

    /**
     * Gets whether the drop-down stays shown while text is entered.
     *
     * @return {@code true} if the drop-down is not dismissed on text changes,
     *         {@code false} otherwise.
     */
    public boolean isShowOnPopupWindows() {
        return showOnPopupWindows;
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean result = super.setFrame(left, top, right, bottom);
        // Calling show again on an open popup repositions it, so the list follows the field's new
        // frame.
        if (isDropDownShowing()) {
            showDropDown();
        }
        return result;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is stored rather than installed, so it runs after showDropDownOnClick. Null
        // removes it.
        clickHandler.userListener = listener;
    }

    /**
     * <p>
     * Register a callback to be invoked when the drop down list is dismissed.
     * </p>
     * 
     * @param listener
     *            drop down dismiss listener ; can be null
     */
    public void setOnDismissListener(final OnDropDownDismissListener listener) {
        // Passing null clears any dismiss listener set earlier.
        PopupWindow.OnDismissListener wrappedListener = null;
        if (listener != null) {
            wrappedListener = new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            listener.onDropDownDismissed();
                        }
                    };
        }
        popupWindow.setOnDismissListener(wrappedListener);
    }

    /**
     * Sets the listener that is notified of text changes and search
     * submissions.
     * 
     * @param listener
     *            the search listener
     */
    public void setSearchEditBoxListener(SearchEditBoxListener listener) {
        searchListener = listener;
    }

    /**
     * <p>
     * Sets the listener that will be notified when the user clicks an item in
     * the drop down list.
     * </p>
     *
     * @param l
     *            the item click listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * <p>
     * Sets the listener that will be notified when the user selects an item in
     * the drop down list.
     * </p>
     *
     * @param l
     *            the item selected listener
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
        itemSelectedListener = l;
    }

    /**
     * <p>
     * Set whether the drop-down is shown when the text becomes empty.
     * </p>
     *
     * @param mode
     *            true to show the drop-down on empty text
     */
    public void setSearchMode(boolean mode) {
        searchMode = mode;
    }
    
    /**
     * <p>
     * Change whether the drop-down view should stay shown when text changes if
     * it is shown
     * </p>
     *
     * @param show
     *            true to keep it shown, false to dismiss it
     */
    public void setShowOnPopupWindows(boolean show) {
        showOnPopupWindows = show;
    }

    /**
     * <p>
     * Change the minimum number of characters required to show the drop-down.
     * </p>
     *
     * @param threshold
     *            the number of characters
     */
    public void setThreshold(int threshold) {
        // Values of zero or less become 1, so empty text never counts as enough. For example,
        // setThreshold(0) stores 1.
        if (threshold <= 0) {
            threshold = 1;
        }

        this.threshold = threshold;
    }
    
    /**
     * <p>
     * Sets the completion text that will be displayed in the drop-down list.
     * </p>
     * 
     * @param hint
     *            init hint
     */
    public void setCompletionHint(CharSequence hint) {
        completionHint = hint;
        if (hint != null) {
            // The hint view is inflated once and reused for later hints. Passing null removes the
            // prompt and drops the view, so the next non-null hint inflates a new one.
            if (completionHintView == null) {
                final TextView hintView = (TextView) LayoutInflater.from(getContext())
                        .inflate(completionHintResId, null)
                        .findViewById(android.R.id.text1);
                hintView.setText(completionHint);
                completionHintView = hintView;
                popupWindow.setPromptView(completionHintView);
            } else {
                completionHintView.setText(hint);
            }
        } else {
            popupWindow.setPromptView(null);
            completionHintView = null;
        }
    }
    
    /**
     * Sets whether the drop-down always stays visible. Calls the popup window
     * through reflection.
     *
     * @param dropDownAlwaysVisible true to keep the drop-down visible
     */
    public void setDropDownAlwaysVisible(boolean dropDownAlwaysVisible) {
        try {
            Method method = Class.forName(ListPopupWindow.class.getName()).getMethod("setDropDownAlwaysVisible",
                    boolean.class);
            method.invoke(popupWindow, dropDownAlwaysVisible);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * <p>
     * Set the view to which the top of the drop down list should be
     * anchored.
     * </p>
     * 
     * @param id
     *            The id to be looked up as the anchor view
     */
    public void setDropDownAnchor(int id) {
        dropDownAnchor = id;
        // Clearing the anchor makes the next showDropDown resolve the new id from the root view.
        // An id that is not found there leaves the popup with a null anchor.
        popupWindow.setAnchorView(null);
    }

    /**
     * <p>
     * Sets the animation style of the drop down list.
     * </p>
     * <p>
     * See {@link #getDropDownAnimationStyle()}.
     * </p>
     * 
     * @param animationStyle
     *            animation style to use when the drop down appears and
     *            disappears.
     */
    public void setDropDownAnimationStyle(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
    }

    /**
     * <p>
     * Sets a drawable to be used as the background for the dropdown list.
     * </p>
     * 
     * @param d
     *            the drawable to set as the background
     */
    public void setDropDownBackgroundDrawable(Drawable d) {
        popupWindow.setBackgroundDrawable(d);
    }

    /**
     * <p>
     * Sets the background of the dropdown list based on a given resource.
     * </p>
     * 
     * @param id
     *            the id of the drawable to use as the background
     * @see #setDropDownBackgroundDrawable(Drawable)
     */
    public void setDropDownBackgroundResource(int id) {
        popupWindow.setBackgroundDrawable(getResources().getDrawable(id));
    }

    /**
     * Sets whether the drop-down is dismissed when a completion is performed.
     */
    public void setDropDownDismissedOnCompletion(boolean dropDownDismissedOnCompletion) {
        this.dismissDropDownOnCompletion = dropDownDismissedOnCompletion;
    }

    /**
     * <p>
     * Sets the current height for the drop down list.
     * </p>
     * 
     * @param height
     *            the height to use
     */
    public void setDropDownHeight(int height) {
        popupWindow.setHeight(height);
    }

    /**
     * <p>
     * Sets the horizontal offset used for the drop down list.
     * </p>
     *
     * @param offset
     *            the horizontal offset
     */
    public void setDropDownHorizontalOffset(int offset) {
        popupWindow.setHorizontalOffset(offset);
    }

    /**
     * <p>
     * Sets the vertical offset used for the drop down list.
     * </p>
     * 
     * @param offset
     *            the vertical offset
     */
    public void setDropDownVerticalOffset(int offset) {
        popupWindow.setVerticalOffset(offset);
    }

    /**
     * <p>
     * Sets the current width for the drop down list.
     * </p>
     * 
     * @param width
     *            the width to use
     */
    public void setDropDownWidth(int width) {
        popupWindow.setWidth(width);
    }

    /**
     * Sets whether the popup window ignores touches outside of it. Calls the
     * popup window through reflection.
     * 
     * @param isForceIgnoreOutsideTouch true | false
     */
    public void setForceIgnoreOutsideTouch(boolean isForceIgnoreOutsideTouch) {
        try {
            Method method = Class.forName(ListPopupWindow.class.getName()).getMethod(
                    "setForceIgnoreOutsideTouch", boolean.class);
            method.invoke(popupWindow, isForceIgnoreOutsideTouch);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * Set the adapter that provides suggestions for the auto complete text
     * field.
     * </p>
     * 
     * @param adapter
     *            The adapter containing possible auto complete suggestions.
     */
    public void setAdapter(ListAdapter adapter) {

        // The observer is created once and unregistered from the old adapter before switching, so
        // only the current adapter's changes update the drop-down. A null adapter is allowed.
        if (adapterObserver == null) {
            adapterObserver = new AdapterObserver();
        } else if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }
        this.adapter = adapter;
        filter = adapter instanceof Filterable ? ((Filterable) adapter).getFilter() : null;
        if (this.adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
        popupWindow.setAdapter(this.adapter);
    }

    /**
     * Clears the selection in the drop down list.
     */
    public void clearListSelection() {
        popupWindow.clearListSelection();
    }

    /**
     * Closes the drop down if present on screen.
     */
    public void dismissDropDown() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Clears the suggestions that showCompletions sent to the input method.
            imm.displayCompletions(this, null);
        }
        popupWindow.dismiss();
        // Blocks updateDropDown from reopening the list; see updateDropDown for where it is set
        // again.
        dropDownRequested = false;
    }

    /**
     * Gets the minimum number of characters required to trigger the
     * popupWindow (list)
     *
     * @return the minimum number of characters required to show popupWindow
     */
    public int getThreshold() {
        return threshold;
    }

    /**
     * Gets the completion hint shown in the drop-down list.
     * 
     * @return The completion hint.
     * @see #setCompletionHint(CharSequence)
     */
    public CharSequence getCompletionHint() {
        return completionHint;
    }

    /**
     * Get the view which the drop down list should be anchored to.
     *
     * @return id of the view which the popup window is anchored to
     */
    public int getDropDownAnchor() {
        return dropDownAnchor;
    }

    /**
     * <p>
     * Gets the animation style of the drop down list.
     * </p>
     *
     * @return animation style
     */
    public int getDropDownAnimationStyle() {
        return popupWindow.getAnimationStyle();
    }

    /**
     * <p>
     * Returns the drawable used as the dropdown's background.
     * </p>
     *
     * @return background drawable
     */
    public Drawable getDropDownBackground() {
        return popupWindow.getBackground();
    }

    /**
     * <p>
     * Returns the height value passed to the popup window.
     * </p>
     *
     * @return layout parameter of height
     */
    public int getDropDownHeight() {
        return popupWindow.getHeight();
    }

    public int getDropDownHorizontalOffset() {
        return popupWindow.getHorizontalOffset();
    }

    public int getDropDownVerticalOffset() {
        return popupWindow.getVerticalOffset();
    }

    /**
     * <p>
     * Returns the width value passed to the popup window.
     * </p>
     *
     * @return layout parameter of width
     */
    public int getDropDownWidth() {
        return popupWindow.getWidth();
    }

    /**
     * <p>
     * Returns the current ItemClickListener for the drop down list.
     * </p>
     * 
     * @return An AdapterView.OnItemClickListener
     */
    @Deprecated
    public AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * <p>
     * Returns the current ItemSelectedListener for the drop down list.
     * </p>
     * 
     * @return An AdapterView.OnItemSelectedListener
     */
    @Deprecated
    public AdapterView.OnItemSelectedListener getItemSelectedListener() {
        return itemSelectedListener;
    }

    /**
     * Get the ListAdapter associated with this view.
     *
     * @return the adapter used to display suggestions
     */
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the list selection index used by popup window
     *
     * @return The list selection index, or AdapterView.INVALID_POSITION if
     *         nothing is selected.
     */
    public int getListSelection() {
        return popupWindow.getSelectedItemPosition();
    }

    /**
     * <p>
     * Returns the current OnItemClickListener for the drop down list.
     * </p>
     * 
     * @return An AdapterView.OnItemClickListener
     */
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    /**
     * <p>
     * Returns the current OnItemSelectedListener for the drop down list.
     * </p>
     * 
     * @return An AdapterView.OnItemSelectedListener
     */
    public AdapterView.OnItemSelectedListener getOnItemSelectedListener() {
        return itemSelectedListener;
    }

    /**
     * Sets the list selection index
     * 
     * @param position
     *            the position of the list selection
     */
    public void setListSelection(int position) {
        popupWindow.setSelection(position);
    }
    
    
    /**
     * <p>
     * Returns whether or not the popup window is showing.
     * </p>
     * 
     * @return {@code true} if the popup window is showing, {@code false}
     *         otherwise
     */
    public boolean isDropDownShowing() {
        return popupWindow.isShowing();
    }
    
    /**
     * Perform an action as if the user had clicked an item in the dropdown.
     */
    public void performCompletion() {
        // -1 for position and id means the current list selection is used.
        performCompletion(null, -1, -1);
    }
    
    /**
     * Shows the drop down if it is always visible or a filter is set and
     * enough text was entered.
     *
     * @param needInputMethod
     *            Passed to {@link ListPopupWindow#setInputMethodMode(int)}.
     */
    public void showDropDown(boolean needInputMethod) {
        popupWindow.setInputMethodMode(needInputMethod ? ListPopupWindow.INPUT_METHOD_NEEDED
                : ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        if (isDropDownAlwaysVisible() || (filter != null && hasEnoughText())) {
            showDropDown();
        }
    }
    
    public boolean hasEnoughText() {
        // Compares the character count with threshold. For example, with threshold 2, "a" is not
        // enough and "ab" is.
        return getText().length() >= threshold;
    }

    /**
     * Displays the drop down on screen.
     */
    public void showDropDown() {
        showCompletions();
        // The anchor is resolved only while none is set, so setDropDownAnchor must clear it for a
        // new id to take effect.
        if (popupWindow.getAnchorView() == null) {
            if (dropDownAnchor != View.NO_ID) {
                popupWindow.setAnchorView(getRootView().findViewById(dropDownAnchor));
            } else {
                popupWindow.setAnchorView(this);
            }
        }
        // A list that is not yet showing always opens with the input method needed, so the mode
        // passed to showDropDown(boolean) only takes effect when the list is already open.
        if (!isDropDownShowing()) {
            // The first time the dropdown is shown
            popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        }
        popupWindow.show();
        popupWindow.getListView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // The background is chosen from the text at the moment of showing and is not updated until
        // the list is shown again.
        if (getText().length() > 0) { // if text already exists, show white as backgroundColor
            popupWindow.getListView().setBackgroundColor(Color.WHITE);
        } else {
            // if no text exists, use the popup window background
            popupWindow.getListView().setBackgroundResource(
                    Drawable2.hw_footerbar_popup_window_background_color);
        }
        
    }
}
