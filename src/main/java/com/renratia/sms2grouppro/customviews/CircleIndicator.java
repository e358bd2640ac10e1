/*
 * Draws one dot per page of a ViewPager and recolours the dots as pages change. setViewPager reads
 * the adapter's count, so the pager must already have its adapter. Each call rebuilds the dots but
 * adds another page listener to the pager.
 */
package com.renratia.sms2grouppro.customviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renratia.sms2grouppro.utils.Utils;

/**
 * Row of dots, one per page of a ViewPager, with the current page's dot in the darker colour.
 */
public class CircleIndicator extends LinearLayout {
    private static final int SELECTED_COLOR = 0xFF424242;
    private static final int UNSELECTED_COLOR = 0xFFBDBDBD;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        removeAllViews();
        int size = Utils.dpToPixels(getContext(), 8);
        int margin = Utils.dpToPixels(getContext(), 4);
        // The dot count is fixed at this call; pages added to the adapter later get no dot until
        // setViewPager runs again.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
        // Colours the starting page at once, since the listener reacts only to later page changes.
        selectDot(pager.getCurrentItem());

        // Added, not set, so the pager's own listener keeps working.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets a new oval drawable on every change, so no two dots share a drawable.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // A position outside the dots leaves every dot in the lighter colour.
            shape.setColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
            getChildAt(i).setBackgroundDrawable(shape);
        }
    }
}
