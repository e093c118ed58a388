/*
 * Offers each touch to its listener before the list's own scrolling. A down records the start
 * height; a move reports the distance and checks whether the list rests at its top or bottom; an
 * up or cancel ends the gesture.
 */
package com.dq.easymanager.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that tells its listener of each touch, and of a pull down while its top row (at or
 * above the top position) is fully shown. A listener returning true takes the event from the list.
 */
public class ScrollOverListView extends ListView
{
    public interface OnScrollOverListener
    {
        boolean onMotionDown(MotionEvent event);

        /** delta: distance moved since the finger went down, positive downwards. */
        boolean onMotionMove(MotionEvent event, int delta);

        boolean onMotionUp(MotionEvent event);

        boolean onTopPullDown(MotionEvent event, int delta);

        boolean onBottomPullUp(MotionEvent event, int delta);
    }

    private OnScrollOverListener listener;

    /**
     * Defaults to 0, the first row.
     */
    private int topPosition;

    /**
     * Raw screen Y of the last down, so scrolling the list does not shift this reference point.
     */
    private int downY;

    public ScrollOverListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnScrollOverListener(OnScrollOverListener listener)
    {
        this.listener = listener;
    }

    public void setTopPosition(int topPosition)
    {
        this.topPosition = topPosition;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int y = (int) event.getRawY();
        switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            downY = y;
            // The listener is called without a null check, so it must be set before any touch
            // arrives.
            if (listener.onMotionDown(event))
                return true;
            break;
        case MotionEvent.ACTION_MOVE:
            // A down at 400 with the finger now at 460 gives 60, which is a pull downwards.
            int delta = y - downY;
            if (listener.onMotionMove(event, delta))
                return true;
            // An empty list counts as being both at the top and at the bottom.
            boolean atTop = getChildCount() == 0
                    || (getFirstVisiblePosition() <= topPosition && getChildAt(0).getTop() >= getListPaddingTop());
            if (delta > 0 && atTop && listener.onTopPullDown(event, delta))
                return true;
            // At the bottom means the last item is shown and its bottom edge sits inside the
            // bottom padding.
            boolean atBottom = getChildCount() == 0 || (getLastVisiblePosition() == getCount() - 1
                    && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getListPaddingBottom());
            // The distance is passed as a positive number: a delta of -60 reaches onBottomPullUp
            // as 60.
            if (delta < 0 && atBottom && listener.onBottomPullUp(event, -delta))
                return true;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (listener.onMotionUp(event))
                return true;
            break;
        }
        return super.onTouchEvent(event);
    }
}
