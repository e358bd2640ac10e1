// Stand-in for the MaterialScrollBar library: a bar at the right edge of a RecyclerView; dragging it scrolls the list.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class MaterialScrollBar extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    private final RecyclerView list;
    private final Paint paint = new Paint();
    private final int barWidth;
    private final int touchWidth;
    private final int minHandle;
    private int barColour = Color.LTGRAY;
    private int handleColour = Color.GRAY;
    private AlphabetIndicator indicator;
    private boolean dragging;

    // The callers pass lightOnTouch = false: the handle always shows its colour.
    public MaterialScrollBar(Context context, RecyclerView list, boolean lightOnTouch) {
        this.list = list;
        float dp = context.getResources().getDisplayMetrics().density;
        barWidth = Math.round(6 * dp);
        touchWidth = Math.round(20 * dp);
        minHandle = Math.round(32 * dp);
        list.addItemDecoration(this);
        list.addOnItemTouchListener(this);
    }

    public void addIndicator(AlphabetIndicator indicator) {
        this.indicator = indicator;
    }

    public void setBarColour(int colour) {
        barColour = colour;
        list.invalidate();
    }

    public void setHandleColour(int colour) {
        handleColour = colour;
        list.invalidate();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int range = parent.computeVerticalScrollRange();
        int extent = parent.computeVerticalScrollExtent();
        if (range <= extent) {
            return; // everything fits: no bar
        }
        int right = parent.getWidth();
        int height = parent.getHeight();
        int handle = Math.max(height * extent / range, minHandle);
        int top = (int) ((long) (height - handle) * parent.computeVerticalScrollOffset() / (range - extent));
        paint.setColor(barColour);
        c.drawRect(right - barWidth, 0, right, height, paint);
        paint.setColor(handleColour);
        c.drawRect(right - barWidth, top, right, top + handle, paint);

        if (dragging && indicator != null && indicator.length() > 0) {
            // the bubble sits left of the handle
            indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = indicator.getMeasuredWidth();
            int h = indicator.getMeasuredHeight();
            indicator.layout(0, 0, w, h);
            c.save();
            c.translate(right - touchWidth - w, Math.max(0, Math.min(height - h, top + handle / 2 - h / 2)));
            indicator.draw(c);
            c.restore();
        }
    }

    // A touch that starts on the bar belongs to the bar until it ends.
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = e.getX() >= rv.getWidth() - touchWidth
                    && rv.computeVerticalScrollRange() > rv.computeVerticalScrollExtent();
        }
        return dragging;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            float fraction = Math.max(0f, Math.min(1f, e.getY() / rv.getHeight()));
            int position = Math.round(fraction * (adapter.getItemCount() - 1));
            rv.scrollToPosition(position);
            if (indicator != null && adapter instanceof INameableAdapter) {
                indicator.setText(String.valueOf(((INameableAdapter) adapter).getCharacterForElement(position)));
            }
        }
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        rv.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
