/*
 * Stand-in for the outside library PullToRefreshSwipeMenuListView
 * (edu.swu.pulltorefreshswipemenulistview.library): fills the menu of a row.
 */
package edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces;

import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
