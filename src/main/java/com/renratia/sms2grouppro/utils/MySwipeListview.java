/*
 * Extends the swipe-menu list so that horizontal swiping can be switched off while vertical
 * scrolling keeps working. It records where each touch starts. It lets a gesture reach the parent
 * handler once the gesture has moved farther vertically than a small threshold. While swiping is
 * disabled, it swallows smaller moves.
 */
package com.renratia.sms2grouppro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.baoyz.swipemenulistview.SwipeMenuListView;

public class MySwipeListview extends SwipeMenuListView {
    /**
     * Starts as 5 dp and is converted to pixels once in init. Calling init again would convert it
     * a second time.
     */
    private int MAX_Y = 5;
    private float mDownY;

    /**
     * Reset on each down event and set once the vertical distance from the down point passes
     * MAX_Y.
     */
    private boolean scrollY;
    private boolean isSwipeEnabled;

    public MySwipeListview(Context context) {
        super(context);
        init();
    }

    public MySwipeListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySwipeListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        MAX_Y = dp2px(MAX_Y);
        isSwipeEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollY = false;
                mDownY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float dY = Math.abs((ev.getY() - mDownY));
                if (Math.abs(dY) > MAX_Y) {
                    scrollY = true;
                }
                break;

        }
        // Down, up and cancel events always reach the parent, so its gesture state stays
        // consistent. With swiping disabled and a threshold of 10 px (5 dp at density 2), an 8 px
        // vertical move is consumed here, while a 12 px move is passed on as a scroll.
        return isSwipeEnabled
                || ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL
                || scrollY
                ? super.onTouchEvent(ev) : true;
    }

    public void setEnableSwipe(boolean status) {
        isSwipeEnabled = status;
    }

    /**
     * The cast truncates, so fractional pixel values are rounded down.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }
}
