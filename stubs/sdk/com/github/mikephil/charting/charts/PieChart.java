// Stand-in for MPAndroidChart's PieChart: an inflatable View that draws the slices of its data (arcs
// in the data set colours, labels from the value formatter), the hole and the centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private PieData data;
    private CharSequence centerText;
    private String description;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    // The stand-in draws the whole pie at once and neither spins, flings nor highlights on touch.
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void highlightValues(Highlight[] highlights) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
        // With no data this draws nothing for the pie, whereas MPAndroidChart shows a no-data
        // message. The legend returned by getLegend is never drawn here, though MPAndroidChart
        // draws it unless it is disabled.
        if (data != null && r > 0) {
            PieDataSet set = data.getDataSet();
            List<PieEntry> entries = set.getEntries();
            List<Integer> colors = set.getColors();
            float total = 0;
            for (PieEntry e : entries) {
                total += Math.max(0, e.getValue());
            }
            float gap = (float) Math.toDegrees(set.getSliceSpace() / r);
            float angle = rotationAngle;
            RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
            for (int i = 0; i < entries.size() && total > 0; i++) {
                float value = Math.max(0, entries.get(i).getValue()), sweep = 360f * value / total;
                paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
                canvas.drawArc(oval, angle + gap / 2, Math.max(0, sweep - gap), true, paint);
                float shown = usePercentValues ? 100f * value / total : entries.get(i).getValue();
                String label = data.getValueFormatter() == null ? String.valueOf(shown)
                        : data.getValueFormatter().getFormattedValue(shown, entries.get(i), 0, viewPortHandler);
                if (label != null && label.length() > 0) {
                    double mid = Math.toRadians(angle + sweep / 2);
                    float lr = drawHole ? r * (1 + holeRadius / 100f) / 2 : r * 0.7f;
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(textSize);
                    canvas.drawText(label, cx + lr * (float) Math.cos(mid), cy + lr * (float) Math.sin(mid), paint);
                }
                angle += sweep;
            }
            if (drawHole) {
                paint.setColor(transparentCircleColor);
                paint.setAlpha(transparentCircleAlpha);
                canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, paint);
                paint.setColor(holeColor);
                canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
            }
        }
        paint.setColor(Color.BLACK);
        if (centerText != null && centerText.length() > 0) {
            paint.setTextSize(textSize * 1.4f);
            canvas.drawText(centerText.toString(), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
        if (description != null && description.length() > 0) {
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - paint.descent(), paint);
        }
    }
}
