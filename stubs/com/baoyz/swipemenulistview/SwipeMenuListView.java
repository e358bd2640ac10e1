// Stand-in for the SwipeMenuListView library: a ListView whose rows show a menu when swiped left.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;
    private int touchSlop;

    private float downX, downY;
    private int downPosition;
    // true while the current gesture belongs to the menu, so the list itself does not see it
    private boolean menuGesture;
    private int pressedIndex = -1;

    // the open menu and its row, as a position in the adapter (header views not counted)
    private SwipeMenu openMenu;
    private int openPosition;

    private ListAdapter observedAdapter;
    private final DataSetObserver closeOnChange = new DataSetObserver() {
        @Override
        public void onChanged() {
            closeMenu();
        }

        @Override
        public void onInvalidated() {
            closeMenu();
        }
    };

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        swipeDirection = direction;
    }

    // An open menu closes when the adapter's data change, since its row may be gone.
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(closeOnChange);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(closeOnChange);
        }
        closeMenu();
        // Unlike the library, which gives ListView a wrapping adapter, this stub passes the
        // adapter straight through, so getAdapter returns it unchanged.
        super.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downPosition = pointToPosition((int) x, (int) y) - getHeaderViewsCount();
                // While a menu is open, a touch either presses one of its items or closes it.
                menuGesture = openMenu != null;
                pressedIndex = menuGesture ? menuItemAt(x, y) : -1;
                if (menuGesture && pressedIndex < 0) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - x;
                // Only a left swipe opens a menu here. The library also opens one on a right swipe
                // when that direction is set.
                if (!menuGesture && menuCreator != null && swipeDirection == DIRECTION_LEFT
                        && dx > 2 * touchSlop && dx > Math.abs(y - downY)
                        && downPosition >= 0
                        && downPosition < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
                    openMenu = new SwipeMenu();
                    menuCreator.create(openMenu);
                    openPosition = downPosition;
                    menuGesture = true;
                    invalidate();
                    // the list forgets this gesture, so it neither scrolls nor clicks the row
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedIndex >= 0 && menuItemAt(x, y) == pressedIndex) {
                    int index = pressedIndex;
                    pressedIndex = -1;
                    // false closes the menu, true keeps it open
                    if (onMenuItemClickListener == null
                            || !onMenuItemClickListener.onMenuItemClick(openPosition, openMenu, index)) {
                        closeMenu();
                    }
                }
                break;
        }
        return menuGesture || super.onTouchEvent(ev);
    }

    private void closeMenu() {
        if (openMenu != null) {
            openMenu = null;
            invalidate();
        }
    }

    // The index of the open menu's item under (x, y), or -1.
    private int menuItemAt(float x, float y) {
        for (int i = 0; openMenu != null && i < openMenu.getMenuItems().size(); i++) {
            Rect bounds = itemBounds(i);
            if (bounds != null && bounds.contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    // The items sit side by side at the right end of the open row; null when the row is off screen.
    private Rect itemBounds(int index) {
        View row = getChildAt(openPosition + getHeaderViewsCount() - getFirstVisiblePosition());
        if (row == null) {
            return null;
        }
        List<SwipeMenuItem> items = openMenu.getMenuItems();
        int right = row.getRight();
        for (int i = items.size() - 1; i > index; i--) {
            right -= items.get(i).getWidth();
        }
        return new Rect(right - items.get(index).getWidth(), row.getTop(), right, row.getBottom());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; openMenu != null && i < openMenu.getMenuItems().size(); i++) {
            Rect bounds = itemBounds(i);
            if (bounds == null) {
                return;
            }
            SwipeMenuItem item = openMenu.getMenuItems().get(i);
            if (item.getBackground() != null) {
                item.getBackground().setBounds(bounds);
                item.getBackground().draw(canvas);
            }
            Drawable icon = item.getIcon();
            if (icon != null) {
                int w = icon.getIntrinsicWidth() / 2;
                int h = icon.getIntrinsicHeight() / 2;
                icon.setBounds(bounds.centerX() - w, bounds.centerY() - h, bounds.centerX() + w, bounds.centerY() + h);
                icon.draw(canvas);
            }
        }
    }
}
