package com.galbevio.icity.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView whose header views (the transparent area over the map) take no touches: a gesture
 * that starts on one of them is declined, so it reaches the views under the list, the map and its
 * buttons and pop-ups. Headers added with addHeaderViewDivider scroll the list as ordinary rows do.
 */
public class HeaderUntouchableListView extends ListView {

    private final List<View> mUntouchableHeaders = new ArrayList<View>();
    private boolean mTouchOnHeader;

    public HeaderUntouchableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ListView's one-argument addHeaderView calls this too, so headers added that way are
     * untouchable as well.
     */
    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
        mUntouchableHeaders.add(v);
    }

    public void addHeaderViewDivider(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Decided on ACTION_DOWN and kept for the whole gesture, so the moves and the lift of a
        // gesture begun on a header are declined too.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchOnHeader = false;
            for (View header : mUntouchableHeaders) {
                // Only headers attached to this list are tested, because a detached header keeps
                // stale bounds. Only Y is compared, so a header counts across the full width.
                if (header.getParent() == this && ev.getY() >= header.getTop() && ev.getY() < header.getBottom()) {
                    mTouchOnHeader = true;
                }
            }
        }
        return !mTouchOnHeader && super.dispatchTouchEvent(ev);
    }
}
