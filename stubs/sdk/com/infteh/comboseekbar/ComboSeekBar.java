// Stand-in for the ComboSeekBar widget (com.infteh.comboseekbar, not served here): a SeekBar drawn as a
// row of labelled dots given by setAdapter; dots up to the progress (or marked selected) are filled.
package com.infteh.comboseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class ComboSeekBar extends SeekBar {
    private static final int DONE = 0xFF388E3C;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private List<Dot> dots = new ArrayList<>();

    public ComboSeekBar(Context context) {
        this(context, null);
    }

    public ComboSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        paint.setStrokeWidth(2 * dp);
    }

    public void setAdapter(List<Dot> dots) {
        this.dots = dots;
        requestLayout();
        invalidate();
    }

    private float dotSize() {
        float size = 0;
        for (Dot dot : dots) {
            size = Math.max(size, dot.size * dp);
        }
        return size;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = (int) (dotSize() + 6 * dp + paint.getTextSize() * 1.25f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int n = dots.size();
        if (n == 0) {
            return;
        }
        float left = getPaddingLeft();
        float step = (getWidth() - left - getPaddingRight()) / n;
        float size = dotSize();
        float y = getPaddingTop() + size / 2;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left + step / 2, y, left + step * (n - 0.5f), y, paint);
        for (int i = 0; i < n; i++) {
            Dot dot = dots.get(i);
            float x = left + step * (i + 0.5f);
            paint.setColor(dot.isSelected || i <= getProgress() ? DONE : Color.LTGRAY);
            canvas.drawCircle(x, y, dot.size * dp / 2, paint);
            paint.setColor(i == getProgress() ? Color.BLACK : Color.GRAY);
            canvas.drawText(dot.text, x, y + size / 2 + 4 * dp + paint.getTextSize(), paint);
        }
    }

    /** One labelled stop; size is the dot's diameter in dp. */
    public static class Dot {
        public int id;
        public int size;
        public String text;
        public boolean isSelected;

        public Dot(int id, int size, String text, boolean isSelected) {
            this.id = id;
            this.size = size;
            this.text = text;
            this.isSelected = isSelected;
        }
    }
}
