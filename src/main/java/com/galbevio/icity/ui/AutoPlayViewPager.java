/*
 * Advances a ViewPager one page every 5 seconds (5000 ms, as postDelayed counts) and wraps from
 * the last page to the first. It does this by posting a single delayed Runnable on a Handler.
 * Setting an adapter restarts the countdown. Each run advances the pager and reposts itself while
 * the view is visible, and ends the loop otherwise. pauseAutoPlay and resumeAutoPlay let a caller
 * hold and restart the loop, and the shared task field tells them whether a loop is still live.
 */
package com.galbevio.icity.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Toast;

public class AutoPlayViewPager extends ViewPager {
    public AutoPlayViewPager(Context context) {
        super(context);
    }

    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Every new adapter restarts the wait from zero, so the first advance comes a full delay
        // after the data is set.
        setupAutoPlay();
    }

    private void setupAutoPlay() {
        stopAndDelayAutoPlayTask();
    }

    final int autoplayDelay = 5000;
    private final Handler handler = new Handler();
    /**
     * The pending advance; null while stopped. Only one is ever posted, so loops never stack.
     */
    Runnable task;

    public void stopAndDelayAutoPlayTask() {
        stopAutoPlayTask();
        startDelayAutoPlayTask();
    }

    public void stopAutoPlayTask() {
        if(task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }

    public void startDelayAutoPlayTask() {
        stopAutoPlayTask();
        task = new Runnable() {
            @Override
            public void run() {
                if(AutoPlayViewPager.this.getVisibility() == VISIBLE) {
                    scrollToNextPage();
                    // Cleared before rescheduling so the stop step inside startDelayAutoPlayTask
                    // finds nothing stale to remove.
                    task = null;
                    startDelayAutoPlayTask();
                } else {
                    task = null;
                    Toast.makeText(getContext(), "AutoPlayViewPager not visible, stop autoplay", Toast.LENGTH_SHORT).show();
                }
            }
        };
        handler.postDelayed(task, autoplayDelay);
    }

    /**
     * With 3 pages and page 2 showing, nextItem is 3, which wraps to 0; with 0 or 1 pages nothing
     * moves.
     */
    private void scrollToNextPage() {
        if(getAdapter().getCount() > 1) {
            int currentItem = getCurrentItem();
            int nextItem = currentItem + 1;
            if(nextItem >= getAdapter().getCount()) {
                nextItem = 0;
            }
            setCurrentItem(nextItem);
        }
    }

    public void pauseAutoPlay() {
        if(task != null) {
            handler.removeCallbacks(task); // the task is kept, so resumeAutoPlay starts again
        }
    }

    public void resumeAutoPlay() {
        // task is null after a run found the view hidden or after stopAutoPlayTask, so resume then
        // does nothing; only a paused or running loop restarts, with a fresh full delay.
        if(task != null) {
            startDelayAutoPlayTask();
        }
    }
}
