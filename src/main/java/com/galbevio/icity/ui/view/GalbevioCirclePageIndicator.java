/*
 * A page indicator that keeps the library's circle indicator behaviour but paints nothing on its
 * canvas.
 */
package com.galbevio.icity.ui.view;

import android.content.Context;
import android.graphics.Canvas;

import com.viewpagerindicator.CirclePageIndicator;

public class GalbevioCirclePageIndicator extends CirclePageIndicator {

    public GalbevioCirclePageIndicator(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draws nothing
    }
}
