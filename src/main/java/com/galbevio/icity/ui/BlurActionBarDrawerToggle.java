package com.galbevio.icity.ui;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.galbevio.icity.ui.view.BlurAndDimView;

/**
 * Drawer listener of the home sidebar: while the drawer slides, the screen content behind it is
 * blurred and dimmed in proportion to the slide. The screens have no action bar (they draw their
 * own navigation icon), so the drawer image is not shown; the open and close strings are
 * announced for accessibility.
 */
public class BlurActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;
    private final BlurAndDimView mBlurrer;

    public BlurActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                                     int openDrawerContentDescRes, int closeDrawerContentDescRes, BlurAndDimView blurrer) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        mBlurrer = blurrer;
    }

    /**
     * drawer must be a drawer child of mDrawerLayout, or openDrawer throws.
     */
    public void toggleDrawer(View drawer) {
        if (mDrawerLayout.isDrawerOpen(drawer)) {
            mDrawerLayout.closeDrawer(drawer);
        } else {
            mDrawerLayout.openDrawer(drawer);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // The content (the drawer layout's first child) is captured once per opening.
        if (slideOffset > 0 && !mBlurrer.hasBlur()) {
            // Rendering only when no blur exists limits the costly capture to once per opening;
            // clearBlur on close makes the next opening capture fresh content.
            mBlurrer.renderBlur(mDrawerLayout.getChildAt(0));
        }
        // The offset runs from 0 (closed) to 1 (open), so 0.5 gives half the blur and dim.
        mBlurrer.setBlurAndDim(slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Sets the full effect even when the last slide event stopped short of 1.
        mBlurrer.setBlurAndDim(1f);
        mDrawerLayout.announceForAccessibility(mActivity.getString(mOpenDrawerContentDescRes));
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        mBlurrer.clearBlur();
        mDrawerLayout.announceForAccessibility(mActivity.getString(mCloseDrawerContentDescRes));
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
