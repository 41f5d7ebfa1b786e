// Stand-in for MPAndroidChart's pie chart (com.github.mikephil.charting.charts.PieChart): draws the data
// set's slices as arcs in its colours, a hole with centre text, optional values, description and legend.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Extends a plain View, whereas MPAndroidChart's charts extend ViewGroup through their Chart base
 * class.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private PieData data;
    private boolean holeTransparent;
    private float holeRadiusPercent = 50f;
    private boolean drawHole = true;
    /**
     * Starts empty, so no description is drawn until one is set; MPAndroidChart draws a default
     * "Description" text until setDescription replaces it.
     */
    private String description = "";
    private boolean drawCenterText = true;
    private String centerText;
    private int centerTextColor = Color.BLACK;
    private float centerTextSizeDp = 12f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private int selected = -1;
    private float downAngle;
    private float downRotation;
    private boolean moved;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        selected = -1;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** true: the hole shows the view's background; false: it is filled white. */
    public void setHoleColorTransparent(boolean transparent) {
        this.holeTransparent = transparent;
        invalidate();
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
        invalidate();
    }

    /** Text drawn at the bottom right; "" draws none. */
    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
        invalidate();
    }

    public void setCenterText(String text) {
        this.centerText = text;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
        invalidate();
    }

    /** In dp. */
    public void setCenterTextSize(float dp) {
        this.centerTextSizeDp = dp;
        invalidate();
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float degrees) {
        this.rotationAngle = degrees;
        invalidate();
    }

    /** Whether dragging turns the pie. */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    /** Grows the slices' sweep over durationX ms and their radius over durationY ms. */
    public void animateXY(int durationX, int durationY) {
        animatePhase(true, durationX);
        animatePhase(false, durationY);
    }

    private void animatePhase(final boolean x, int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (x) {
                    phaseX = value;
                } else {
                    phaseY = value;
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data this stub draws nothing, while MPAndroidChart writes its no-data message in
        // the view.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = set.getTotal();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float shift = set.getSelectionShift();
        float outer = (Math.min(getWidth(), getHeight()) / 2f * 0.9f - shift) * phaseY;
        if (outer <= 0 || total <= 0) {
            return;
        }
        float inner = drawHole ? outer * holeRadiusPercent / 100f : 0f;
        float mid = (outer + inner) / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outer - inner);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360f * phaseX;
            float space = Math.min(set.getSliceSpace(), sweep);
            double middle = Math.toRadians(angle + sweep / 2f);
            float dx = i == selected ? (float) Math.cos(middle) * shift : 0f;
            float dy = i == selected ? (float) Math.sin(middle) * shift : 0f;
            oval.set(cx - mid + dx, cy - mid + dy, cx + mid + dx, cy + mid + dy);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + space / 2f, sweep - space, false, paint);
            angle += sweep;
        }
        paint.setStyle(Paint.Style.FILL);
        // Only the opaque hole is drawn; MPAndroidChart also draws a semi-transparent circle just
        // outside the hole by default.
        if (drawHole && !holeTransparent) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, inner, paint);
        }

        // Only the values are written on the slices; MPAndroidChart also writes each slice's x
        // label there unless slice text is turned off.
        if (set.isDrawValuesEnabled()) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(px(data.getValueTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            ValueFormatter formatter = set.getValueFormatter();
            angle = rotationAngle;
            for (Entry entry : entries) {
                float sweep = entry.getVal() / total * 360f * phaseX;
                double middle = Math.toRadians(angle + sweep / 2f);
                // With no formatter set, the raw float is printed (35 shows as "35.0");
                // MPAndroidChart falls back to a default formatter instead.
                String text = formatter != null ? formatter.getFormattedValue(entry.getVal(), total)
                        : String.valueOf(entry.getVal());
                canvas.drawText(text, cx + (float) Math.cos(middle) * mid, cy + (float) Math.sin(middle) * mid, paint);
                angle += sweep;
            }
        }

        if (drawCenterText && centerText != null) {
            paint.setColor(centerTextColor);
            paint.setTextSize(px(centerTextSizeDp));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText, cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
        }

        paint.setTextSize(px(10f));
        if (description != null && description.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - px(4f), getHeight() - px(4f), paint);
        }
        if (legend.isEnabled()) {
            drawLegend(canvas, set);
        }
    }

    private void drawLegend(Canvas canvas, PieDataSet set) {
        List<String> labels = data.getXVals();
        float box = px(8f);
        float x = px(4f);
        float y = getHeight() - px(4f);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; labels != null && i < labels.size(); i++) {
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y - box, x + box, y, paint);
            x += box + px(4f);
            String label = labels.get(i);
            if (label != null && label.length() > 0) {
                paint.setColor(Color.BLACK);
                canvas.drawText(label, x, y, paint);
                x += paint.measureText(label);
            }
            x += px(8f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        float angle = angleOf(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downAngle = angle;
                downRotation = rotationAngle;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotationEnabled && Math.abs(angle - downAngle) > 2f) {
                    moved = true;
                    rotationAngle = downRotation + angle - downAngle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    int index = sliceAt(angle);
                    selected = index == selected ? -1 : index;
                    invalidate();
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float angleOf(float x, float y) {
        double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        return (float) (degrees < 0 ? degrees + 360 : degrees);
    }

    private int sliceAt(float touchAngle) {
        PieDataSet set = data.getDataSet();
        float total = set.getTotal();
        if (total <= 0) {
            return -1;
        }
        float offset = ((touchAngle - rotationAngle) % 360f + 360f) % 360f;
        float start = 0f;
        List<Entry> entries = set.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            start += entries.get(i).getVal() / total * 360f;
            if (offset < start) {
                return i;
            }
        }
        return -1;
    }

    private float px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
