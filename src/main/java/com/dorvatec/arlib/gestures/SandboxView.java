package com.dorvatec.arlib.gestures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent overlay that draws one bitmap, first centred. One finger moves it; two fingers move,
 * scale and turn it about their midpoint. It draws in onDraw, so the parent's drawing cache holds it.
 */
public class SandboxView extends View {

    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float lastX, lastY, lastDist, lastAngle;
    private int lastCount;

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        float x = event.getX(0), y = event.getY(0), dist = 0, angle = 0;
        if (count > 1) {
            float dx = event.getX(1) - x, dy = event.getY(1) - y;
            x += dx / 2;
            y += dy / 2;
            dist = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        // A move applies only against a state taken with the same fingers down.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            matrix.postTranslate(x - lastX, y - lastY);
            if (count > 1 && lastDist > 0) {
                matrix.postScale(dist / lastDist, dist / lastDist, x, y);
                matrix.postRotate(angle - lastAngle, x, y);
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        lastDist = dist;
        lastAngle = angle;
        lastCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : count;
        return true;
    }
}
