// Stand-in for the Dragger library: an activity closed by dragging its content down.
package com.github.ppamorim.dragger;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DraggerActivity extends AppCompatActivity {

    private int shadowLayout;
    private boolean slideEnabled = true;

    // Call before setContentView: the layout goes behind the content.
    public void setShadowView(int layoutResID) {
        shadowLayout = layoutResID;
    }

    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }

    @Override
    public void setContentView(int layoutResID) {
        DragFrame frame = new DragFrame(this);
        if (shadowLayout != 0) {
            frame.addView(getLayoutInflater().inflate(shadowLayout, frame, false));
        }
        frame.content = getLayoutInflater().inflate(layoutResID, frame, false);
        frame.addView(frame.content);
        super.setContentView(frame);
    }

    // Takes downward drags from the content; past a third of its height on release the activity finishes.
    private class DragFrame extends FrameLayout {
        View content;
        private final int touchSlop;
        private float downY;

        DragFrame(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
            }
            return slideEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (slideEnabled) {
                        content.setTranslationY(Math.max(0, ev.getY() - downY));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (content.getTranslationY() > getHeight() / 3f) {
                        // The activity finishes at once, with no slide-out animation; the library
                        // animates the content off the screen before it closes the activity.
                        finish();
                    } else {
                        // The content snaps back with no animation, where the library moves it
                        // back smoothly.
                        content.setTranslationY(0);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    content.setTranslationY(0);
                    break;
            }
            return true;
        }
    }
}
