// Stand-in for the Baidu map SDK's MapView (a renderer): a plain inflatable ViewGroup holding one BaiduMap; it draws the
// polylines, texts and marker icons on a plain background, places the info window and passes touches to the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * This does nothing here, whereas Baidu's MapView shows or hides its zoom buttons.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty here, like onPause and onDestroy, whereas Baidu's MapView pauses, resumes and releases
     * its map rendering in these lifecycle calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        InfoWindow w = map.getInfoWindow();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = 0, top = 0;
            if (w != null && child == w.view) {
                float[] p = map.toScreen(w.position);
                left = (int) p[0] - child.getMeasuredWidth() / 2;
                top = (int) p[1] + w.yOffset - child.getMeasuredHeight();
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.onTouch(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This is a flat colour rather than map tiles. Only polylines, texts that have a position,
        // and markers are drawn over it; any other overlay kind is skipped.
        canvas.drawColor(0xFFF2EFE9);
        for (Overlay o : map.overlays) {
            if (o.options instanceof PolylineOptions) {
                PolylineOptions line = (PolylineOptions) o.options;
                Path path = new Path();
                for (int i = 0; i < line.points.size(); i++) {
                    float[] p = map.toScreen(line.points.get(i));
                    if (i == 0) {
                        path.moveTo(p[0], p[1]);
                    } else {
                        path.lineTo(p[0], p[1]);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                canvas.drawPath(path, paint);
            } else if (o.options instanceof TextOptions && ((TextOptions) o.options).position != null) {
                TextOptions text = (TextOptions) o.options;
                float[] p = map.toScreen(text.position);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(text.fontColor);
                paint.setTextSize(text.fontSize);
                canvas.drawText(String.valueOf(text.text), p[0], p[1], paint);
            } else if (o instanceof Marker) {
                float[] r = map.iconRect((Marker) o);
                if (r != null) {
                    Bitmap b = ((Marker) o).icon.getBitmap(getContext());
                    canvas.drawBitmap(b, r[0], r[1], null);
                }
            }
        }
    }
}
