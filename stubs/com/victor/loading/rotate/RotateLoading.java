// Stand-in for the RotateLoading library: an arc that turns while started.
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotateLoading extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private boolean started;
    private float angle;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            angle = (angle + 10) % 360;
            invalidate();
            postDelayed(this, 16);
        }
    };

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        if (!started) {
            started = true;
            post(turn);
        }
    }

    public void stop() {
        started = false;
        removeCallbacks(turn);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        // white on a coloured background, dark grey on the bare screen
        paint.setColor(getBackground() != null ? Color.WHITE : Color.DKGRAY);
        float inset = 4 * paint.getStrokeWidth();
        arc.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arc, angle, 270, false, paint);
    }
}
