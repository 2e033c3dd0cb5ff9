/*
 * Stand-in for the outside library PullToRefreshSwipeMenuListView
 * (edu.swu.pulltorefreshswipemenulistview.library): a click on a row's menu item.
 */
package edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces;

import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;

public interface OnMenuItemClickListener {
    /** position: the adapter position of the row; index: the item's order in the menu. */
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
