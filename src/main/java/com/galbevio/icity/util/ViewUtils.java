/*
 * Helpers for views and bitmaps: visibility toggles, a fade-in swap, circle bitmaps, a snapshot of
 * a view, an image file scaled to a width, height animations, and scrolling a list without its
 * scroll listener. The fade, the height animations and the smooth scroll share the 300 ms
 * duration.
 */
package com.galbevio.icity.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galbevio.icity.BootstrapApplication;

public class ViewUtils {
    private static final int ANIMATION_DURATION = 300;
    /**
     * getInstance returns this shared instance; the class keeps no instance state.
     */
    private static final ViewUtils INSTANCE = new ViewUtils();

    public static ViewUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A null view is ignored; passing false makes the view visible again.
     */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    public static void setInvisible(View view, boolean invisible) {
        if (view != null) {
            view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Hides from at once and fades to in.
     */
    public static void crossfade(View from, View to) {
        // from goes GONE without animation, and to starts fully transparent so the fade begins
        // from nothing.
        setGone(from, true);
        to.setAlpha(0f);
        to.setVisibility(View.VISIBLE);
        // setListener(null) clears any listener an earlier animation left on the view's shared
        // ViewPropertyAnimator.
        to.animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(null);
    }

    public static Bitmap drawCircle(int color, int diameter) {
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The centre and radius are both half the diameter, so the circle touches all four edges.
        new Canvas(bitmap).drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        return bitmap;
    }

    /**
     * A station dot of 6dp radius: filled with color, with a white centre when hollow.
     */
    public static Bitmap drawDoubleCircle(int color, boolean hollow) {
        float density = BootstrapApplication.getInstance().getResources().getDisplayMetrics().density;
        // Converts 6 dp to pixels: at density 3 the radius is 18, giving a 36 px bitmap, and the
        // max keeps the radius at least 1.
        return drawDoubleCircle(color, Math.max(1, (int) (6 * density)), hollow, 0, 0);
    }

    /**
     * A dot of the radius filled with color (a white centre when hollow), ringed by a border of
     * borderWidth px in borderColor.
     */
    public static Bitmap drawDoubleCircle(int color, int radius, boolean hollow, int borderWidth, int borderColor) {
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The border is the full circle in borderColor; the fill is then drawn over it with radius
        // − borderWidth, leaving a ring, so radius 10 with border 2 gives a fill of radius 8.
        if (borderWidth > 0) {
            paint.setColor(borderColor);
            canvas.drawCircle(radius, radius, radius, paint);
        }
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius - borderWidth, paint);
        if (hollow) {
            paint.setColor(Color.WHITE);
            // The white centre is 55% of the fill radius: 8 × 0.55 = 4.4 px.
            canvas.drawCircle(radius, radius, (radius - borderWidth) * 0.55f, paint);
        }
        return bitmap;
    }

    /**
     * Renders a view (measured and laid out first when it has no size yet).
     */
    public static Bitmap loadBitmapFromView(View view) {
        // UNSPECIFIED lets the view take its natural size before layout.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // The max of 1 is needed because createBitmap rejects zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The image file scaled to the width, keeping its aspect ratio; null when it can't be read.
     */
    public static Bitmap buildAnnotationBitmap(String path, int width) {
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null || source.getWidth() <= 0 || width <= 0) {
            // With an unusable width, the decoded image is returned unscaled.
            return source;
        }
        // The height keeps the source ratio: 400×300 at width 200 gives 200×150, and multiplying
        // before dividing keeps integer division from losing the ratio.
        int height = Math.max(1, source.getHeight() * width / source.getWidth());
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    public static void expand(View view, int fromHeight, int toHeight) {
        // The view is made visible first so that the growing height can be seen.
        view.setVisibility(View.VISIBLE);
        animateHeight(view, fromHeight, toHeight, null);
    }

    public static void collapse(final View view) {
        // Shrinks from the measured height to 0 and then hides the view; the callback receives a
        // null message.
        animateHeight(view, view.getMeasuredHeight(), 0, new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                view.setVisibility(View.GONE);
                return true;
            }
        });
    }

    public static void collapse(View view, int fromHeight, int toHeight, Handler.Callback callback) {
        animateHeight(view, fromHeight, toHeight, callback);
    }

    /**
     * Sets layoutParams.height on every frame and skips a view with no layout params; onEnd gets a
     * null message when the animation ends, a cancelled one included.
     */
    private static void animateHeight(final View view, int fromHeight, int toHeight, final Handler.Callback onEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.handleMessage(null);
                }
            }
        });
        animator.start();
    }

    /**
     * Scrolls the row to the top without the scroll listener seeing it; the listener is set back
     * afterwards.
     */
    public static void smoothScrollToPositionFromTop(final ListView listView, final int position, final AbsListView.OnScrollListener listener) {
        // The listener is detached first so that the smooth scroll sends it no scroll events.
        listView.setOnScrollListener(null);
        listView.smoothScrollToPositionFromTop(position, 0, ANIMATION_DURATION);
        // After the 300 ms scroll plus a 50 ms margin, this snaps exactly to the row in case the
        // smooth scroll stopped short, then restores the listener.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(position, 0);
                listView.setOnScrollListener(listener);
            }
        }, ANIMATION_DURATION + 50);
    }
}
