package com.galbevio.icity.ui.PinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws the header of the first visible section pinned at its top. When the next
 * section's header reaches the pinned one, the pinned header is pushed up out of view.
 */
public class PinnedHeaderListView extends ListView {

    private View mHeaderView;
    private boolean mHeaderVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view drawn at the top; only this view is handed to configurePinnedHeader.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (view != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is not a child of the list, so it is measured and laid out here by hand.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
        }
    }

    private void configureHeaderView() {
        ListAdapter adapter = getAdapter();
        mHeaderVisible = false;
        // An adapter that is not a PinnedHeaderAdapter draws no header; neither does an empty one.
        if (mHeaderView == null || !(adapter instanceof PinnedHeaderAdapter) || adapter.getCount() == 0) {
            return;
        }
        PinnedHeaderAdapter<?> pinnedAdapter = (PinnedHeaderAdapter<?>) adapter;
        int position = getFirstVisiblePosition();
        int section = pinnedAdapter.getSectionForPosition(position);
        if (section == -1) {
            return;
        }
        // Always filled fully opaque; pushing it up only moves its position.
        pinnedAdapter.configurePinnedHeader(mHeaderView, position, 255);
        int height = mHeaderView.getMeasuredHeight();
        int top = 0;
        View first = getChildAt(0);
        // The row after the first visible one starts the next section: push the header up.
        if (first != null && pinnedAdapter.getSectionForPosition(position + 1) != section
                && first.getBottom() < height) {
            // Example: a header 40 high with the first row's bottom at 25 is laid out from -15 to
            // 25, ending where the next section begins.
            top = first.getBottom() - height;
        }
        mHeaderView.layout(0, top, mHeaderView.getMeasuredWidth(), top + height);
        mHeaderVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Configured on every draw, after the rows, so the header follows scrolling and is drawn
        // over them.
        configureHeaderView();
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
