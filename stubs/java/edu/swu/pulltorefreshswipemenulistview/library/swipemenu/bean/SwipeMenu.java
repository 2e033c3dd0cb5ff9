/*
 * Stand-in for the outside library PullToRefreshSwipeMenuListView
 * (edu.swu.pulltorefreshswipemenulistview.library): the items of one row's menu, in order.
 */
package edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    /**
     * The context is ignored in this stub; the library's SwipeMenu keeps it and returns it from
     * getContext().
     */
    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
