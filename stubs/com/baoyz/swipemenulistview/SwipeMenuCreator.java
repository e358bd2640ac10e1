// Stand-in for the SwipeMenuListView library: fills the menu of a swiped row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
