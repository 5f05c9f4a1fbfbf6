package com.galbevio.icity.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Covers the screen content with a blurred copy of it, dimmed, while the sidebar slides open. The
 * copy is drawn at 1/8 of the size and scaled back up with filtering, which blurs it.
 */
public class BlurAndDimView extends View {

    private static final int DOWNSCALE = 8;
    /**
     * 0x66 is 102 of 255, about 40% black at a full slide.
     */
    private static final int MAX_DIM_ALPHA = 0x66;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mRect = new Rect();
    private Bitmap mBlurred;
    private float mOffset;

    public BlurAndDimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public boolean hasBlur() {
        return mBlurred != null;
    }

    /**
     * Takes the blurred copy of the source view; nothing happens while it has no size.
     */
    public void renderBlur(View source) {
        // Below 8 px in either direction the copy would have a zero size, which
        // Bitmap.createBitmap rejects.
        if (source == null || source.getWidth() < DOWNSCALE || source.getHeight() < DOWNSCALE) {
            return;
        }
        // Example: a 1080 x 1920 source gives a 135 x 240 copy.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth() / DOWNSCALE, source.getHeight() / DOWNSCALE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
        int visibility = getVisibility();
        // This view is part of the content: hide it so it does not blur itself.
        setVisibility(INVISIBLE);
        source.draw(canvas);
        // The earlier visibility is restored, whatever setBlurAndDim had set.
        setVisibility(visibility);
        mBlurred = bitmap;
        invalidate();
    }

    /**
     * Shows the blur and dim in proportion to the sidebar's slide offset, from 0 to 1.
     */
    public void setBlurAndDim(float offset) {
        mOffset = offset;
        // At 0 the view becomes INVISIBLE, which keeps its layout but skips drawing.
        setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    public void clearBlur() {
        mBlurred = null;
        setBlurAndDim(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlurred != null) {
            mRect.set(0, 0, getWidth(), getHeight());
            // Blur and dim both scale with the offset. At 0.5 the copy is drawn at alpha 127 and
            // the dim at alpha 51.
            mPaint.setAlpha((int) (255 * mOffset));
            canvas.drawBitmap(mBlurred, null, mRect, mPaint);
        }
        canvas.drawColor(Color.argb((int) (MAX_DIM_ALPHA * mOffset), 0, 0, 0));
    }
}
