/*
 * Stand-in for the outside library PullToRefreshSwipeMenuListView
 * (edu.swu.pulltorefreshswipemenulistview.library), written from its callers: a ListView whose
 * rows have a menu built by a SwipeMenuCreator. A long press on a row
 * shows the menu's buttons over the right end of the row; a tap on a button (or
 * clickMenuItem(position, index)) reaches the OnMenuItemClickListener with (position, menu,
 * index). Dragging down at the top by more than 48dp, or autoRefresh(), shows the refresh header
 * and calls IXListViewListener.onRefresh() until stopRefresh(); dragging up at the end calls
 * onLoadMore() when load-more is enabled.
 */
package edu.swu.pulltorefreshswipemenulistview.library;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

public class PullToRefreshSwipeMenuListView extends ListView {

    private final TextView mHeaderText;
    private final int mPullDistance;

    private IXListViewListener mListViewListener;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = false;
    private boolean mRefreshing = false;
    private String mRefreshTime = "";
    private PopupWindow mMenuWindow;
    private float mDownY;
    private boolean mAtTopOnDown;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        mPullDistance = (int) (48 * density);

        // The header row holds the refresh text; only the text is hidden, so the row takes no
        // room while no refresh runs.
        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        mHeaderText.setPadding(0, padding, 0, padding);
        mHeaderText.setVisibility(GONE);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);

        // Here a long press opens the row's menu as a popup over the row's right end; the
        // library's list opens it when the row is swiped sideways.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return showMenu(view, position - getHeaderViewsCount());
            }
        });
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time == null ? "" : time;
        updateHeaderText();
    }

    /** Shows the refresh header and calls onRefresh(), as a pull down at the top does. */
    public void autoRefresh() {
        startRefresh();
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderText.setVisibility(GONE);
    }

    private void startRefresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        updateHeaderText();
        mHeaderText.setVisibility(VISIBLE);
        setSelection(0);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void updateHeaderText() {
        mHeaderText.setText(mRefreshTime.length() == 0 ? "正在刷新…"
                : "正在刷新…  上次更新：" + mRefreshTime);
    }

    private boolean isAtTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isAtEnd() {
        return getChildCount() == 0
                || (getLastVisiblePosition() >= getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mAtTopOnDown = isAtTop();
                break;
            // The pull is judged only when the finger lifts, and the header then appears at full
            // size; the library's header grows with the pull while the finger moves.
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                if (dy >= mPullDistance && mPullRefreshEnable && mAtTopOnDown && isAtTop()) {
                    startRefresh();
                } else if (dy <= -mPullDistance && mPullLoadEnable && isAtEnd()
                        && mListViewListener != null) {
                    // No footer row is shown while more is loading here; the library shows a
                    // load-more footer at the end of the list.
                    mListViewListener.onLoadMore();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Does what a tap on button index of the menu of the row at position does: closes the open
     * menu and calls the OnMenuItemClickListener. False when there is no such button.
     */
    public boolean clickMenuItem(int position, int index) {
        SwipeMenu menu = createMenu();
        if (menu == null || index < 0 || index >= menu.getMenuItems().size()
                || position < 0 || getAdapter() == null
                || position >= getAdapter().getCount() - getHeaderViewsCount()
                - getFooterViewsCount()) {
            return false;
        }
        onMenuItemClick(position, menu, index);
        return true;
    }

    private SwipeMenu createMenu() {
        if (mMenuCreator == null) {
            return null;
        }
        SwipeMenu menu = new SwipeMenu(getContext());
        mMenuCreator.create(menu);
        return menu;
    }

    private void onMenuItemClick(int position, SwipeMenu menu, int index) {
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
        }
    }

    private boolean showMenu(View row, final int position) {
        final SwipeMenu menu = createMenu();
        if (position < 0 || menu == null || menu.getMenuItems().isEmpty()) {
            return false;
        }
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
        }
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int height = Math.max(row.getHeight(), 1);
        int totalWidth = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            ImageView button = new ImageView(getContext());
            button.setScaleType(ImageView.ScaleType.CENTER);
            if (item.getBackground() != null) {
                button.setBackground(item.getBackground());
            }
            if (item.getIcon() != 0) {
                button.setImageResource(item.getIcon());
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(position, menu, index);
                }
            });
            int width = item.getWidth() > 0 ? item.getWidth() : height;
            totalWidth += width;
            buttons.addView(button, new LinearLayout.LayoutParams(width, height));
        }
        mMenuWindow = new PopupWindow(buttons, totalWidth, height, true);
        mMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
        mMenuWindow.setOutsideTouchable(true);
        mMenuWindow.showAsDropDown(row, row.getWidth() - totalWidth, -height);
        return true;
    }
}
