/*
 * Provides a horizontally scrolling row of image buttons. Each button is built from an ItemData
 * that holds an action, a background drawable and selected and enabled flags. createToolbar or
 * refreshToolbar wraps each ItemData in an ItemLayout inside a single horizontal LinearLayout;
 * refreshToolbar also recomputes the item width from the screen width. Clicks on any button pass
 * through one shared listener that forwards the button to every registered OnItemClickListener.
 * The state setters update both the live button and the matching entries in the two data lists.
 * Scroll, layout and visibility changes report the scroll position through an optional
 * ScrollCallBack.
 */
package com.hikvision.master.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.hikvision.master.MasterApplication;

import java.util.ArrayList;

/**
 * 工具栏控件<br>
 */
public class Toolbar extends HorizontalScrollView {
    public enum ACTION_ENUM {
        CAPTURE_PIC, // 抓拍
        RECORD, // 录像
        PTZ, // 云台
        QUALITY, // 清晰度
        STOP_ALL, // 关闭所有
        VOICE_TALK, // 语音对讲
        ALARM, // 警笛报警
        PLAY_PAUSE, // 播放/暂停
        PLAY_SPEED, //播放速度
        SOUND, // 声音
        ENLARGE, // 放大
        DELETE_IMAGE, // 删除图片
        SHARE_IMAGE // 分享图片
    }

    /**
     * 用于创建<code>ActionImageButton</code>的数据类
     */
    public static class ItemData {
        /**
         * By default a new item is unselected and enabled; ItemLayout.initContent copies these
         * flags onto its button.
         */
        private boolean mIsSelected = false;// item是否选中
        private boolean mIsEnableed = true;// item是否可用
        final ACTION_ENUM mActionID;
        /**
         * This drawable becomes the button background in initContent. Changing it later leaves an
         * existing button as it is until createToolbar or refreshToolbar rebuilds the buttons.
         */
        private int mResID;

        /**
         * @param actionID
         *            动作ID
         * @param resID
         *            <code>ActionImageButton</code>所绑定的drawable资源的ID
         */
        public ItemData(ACTION_ENUM actionID, int resID) {
            this.mActionID = actionID;
            this.mResID = resID;
        }

        public ACTION_ENUM getActionID() {
            return mActionID;
        }

        public int getResID() {
            return mResID;
        }

        public void setResID(int id) {
            this.mResID = id;
        }

        public boolean isSelected() {
            return mIsSelected;
        }

        /**
         * 设置<code>ActionImageButton</code>的选中状态
         *
         * @param isSelected
         *            是否选中
         */
        public void setSelected(boolean isSelected) {
            this.mIsSelected = isSelected;
        }

        public boolean isEnableed() {
            return mIsEnableed;
        }

        /**
         * 设置<code>ActionImageButton</code>的可用状态
         *
         * @param isEnableed
         *            是否可用
         */
        public void setEnableed(boolean isEnableed) {
            this.mIsEnableed = isEnableed;
        }

    }

    /**
     * 工具栏上的图标按钮，图标使用Drawable。在使用<code>ActionImageButton</code>前需要先设置
     * {@link #setItemData(ItemData)}
     */
    public static class ActionImageButton extends ImageButton {
        /**
         * Set by ItemLayout.initContent right after the button is constructed. The toolbar's
         * lookups and click handler read its action without a null check.
         */
        private ItemData mItemData;
        private int mItemID;

        public ActionImageButton(Context context) {
            super(context);
        }

        public ActionImageButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ActionImageButton(Context context, AttributeSet attrs,
                                 int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * 设置<code>ActionImageButton</code>的数据类
         *
         * @param itemData
         *            注意：该参数不能为null
         */
        public void setItemData(ItemData itemData) {
            this.mItemData = itemData;
        }

        /**
         * 获取<code>ActionImageButton</code>的数据类ItemData
         *
         * @return 注意！该返回值可能为null
         */
        public ItemData getItemData() {
            return mItemData;
        }

        public int getItemID() {
            return mItemID;
        }

        public void setItemID(int itemID) {
            this.mItemID = itemID;
        }

    }

    /**
     * 每排图标的数量
     */
    private static final int MAX_ITEMCOUNT_ONE_SHEET = 5;

    /**
     * Kept in registration order; duplicates are allowed and each copy is notified.
     */
    private final ArrayList<OnItemClickListener> mItemListenerList = new ArrayList<>();
    /**
     * 所有Tool项的数据<br>
     * 注意：开发者不要使用该变量直接操作
     */
    private ArrayList<ItemData> mItemDataList;
    /**
     * 所有Tool项的数据，与
     * {@link #mItemDataList}同项相差一个视图滚动距离<br>
     * 注意：开发者不要使用该变量直接操作
     */
    private ArrayList<ItemData> mSyncItemDataList;

    /**
     * 一个ToolItem的像素宽度
     */
    private int mItemWidth;
    /**
     * Null until setOnScrollCallBack is called; every callback site checks for null first.
     */
    private ScrollCallBack mScrollCallBack;
    /**
     * The scroll view's single direct child. Every ItemLayout is added here, and the lookups cast
     * each of its children to ItemLayout.
     */
    private LinearLayout mContentLinearLayout;

    public Toolbar(Context context) {
        super(context);
        init(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 创建工具栏<br>
     * 注意：
     * <ol>
     * <li>当固定列表项总数时，请用该方法创建工具栏</li>
     * <li>当总列表项数变化时，请用该方法{@link #refreshToolbar()}
     * </ol>
     *
     * @param data
     *            列表数据
     * @param syncData
     *            列表数据，与
     *            {@link #mItemDataList}同项相差一个视图滚动距离
     * @param itemWidth
     *            一个list图标的宽度，单位是像素
     */
    public void createToolbar(ArrayList<ItemData> data,
                              ArrayList<ItemData> syncData, int itemWidth) {
        // Clearing first lets this method run repeatedly without stacking old items.
        mContentLinearLayout.removeAllViews();
        this.mItemWidth = itemWidth;
        this.mItemDataList = data;
        // Both lists are kept by reference, so later setter changes reach the caller's ItemData
        // objects. syncData is never drawn; it only mirrors state changes. It must have at least
        // as many entries as data, because the setters index it with data's indices.
        this.mSyncItemDataList = syncData;

        for (ItemData itemData : data) {
            // Add Item
            ItemLayout itemLayout = new ItemLayout(getContext());
            itemLayout.initContent(itemData);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    mItemWidth, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mContentLinearLayout.addView(itemLayout, params);
            // All buttons share one click listener, which passes each click on to
            // mItemListenerList.
            itemLayout.getActionImageButton().setOnClickListener(
                    mToolbarItemClickListener);
        }
    }

    /**
     * 刷新工具栏，总列表项数变化时调用<br>
     * 注意：
     * <ol>
     * <li>总列表项变化时，请使用{@link #refreshToolbar()}
     * <li>否则，当总列表项不变时，一定要使用{@link #createToolbar(ArrayList, ArrayList, int)}
     */
    public void refreshToolbar() {
        //获取设置的配置信息
        Configuration mConfiguration = getResources().getConfiguration();
        //获取屏幕方向
        int ori = mConfiguration.orientation;

        // Needs createToolbar to have set mItemDataList first. In landscape the width is divided
        // as if there were two extra items: 1080 px with 6 items gives 1080 / 8 = 135 px each.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            int maxMove = getResources().getDisplayMetrics().widthPixels;
            mItemWidth = maxMove / (mItemDataList.size() + 2);


        } else {
            //竖屏
            int itemCount = 0;
            // In portrait, at most five items share the screen width and the rest are reached by
            // scrolling. For example, 1080 px with 7 items gives 1080 / 5 = 216 px each, and with
            // 3 items each gets 360 px.
            if (mItemDataList.size() > MAX_ITEMCOUNT_ONE_SHEET) {
                itemCount = MAX_ITEMCOUNT_ONE_SHEET;
            } else {
                itemCount = mItemDataList.size();
            }

            int maxMove = getResources().getDisplayMetrics().widthPixels;
            //计算每个Item的宽度
            if (itemCount > 0) {
                // With no items the width keeps its old value, so there is no division by zero.
                mItemWidth = maxMove / (itemCount);
            }

        }

        // This second pass uses the application's screen control instead of the resource
        // configuration. Because it runs later, its width is the one applied to the items.
        if (MasterApplication.getIns().getScreenInitControl().isLandScape()) {
            int maxMove = getResources().getDisplayMetrics().widthPixels;
            mItemWidth = maxMove / (mItemDataList.size() + 2);


        } else {
            int itemCount = 0;
            if (mItemDataList.size() > MAX_ITEMCOUNT_ONE_SHEET) {
                itemCount = MAX_ITEMCOUNT_ONE_SHEET;
            } else {
                itemCount = mItemDataList.size();
            }

            int maxMove = getResources().getDisplayMetrics().widthPixels;
            //计算每个Item的宽度
            if (itemCount > 0) {
                mItemWidth = maxMove / (itemCount);
            }

        }


        // Items are rebuilt from the same ItemData objects, so selected and enabled flags set
        // earlier carry over to the new buttons.
        mContentLinearLayout.removeAllViews();
        for (ItemData itemData : mItemDataList) {
            // Add Item
            ItemLayout itemLayout = new ItemLayout(getContext());
            itemLayout.initContent(itemData);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    mItemWidth, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mContentLinearLayout.addView(itemLayout, params);
            itemLayout.getActionImageButton().setOnClickListener(
                    mToolbarItemClickListener);
        }
    }

    /**
     * 设置{@link Toolbar}里某项按钮的选中状态<br>
     * 注意：该方法将自动处理两个列表
     *
     * @param actionID
     *            要设置的按钮的ID
     * @param isSelected
     *            按钮是否选中
     */
    public void setActionImageButtonSelected(ACTION_ENUM actionID,
                                             boolean isSelected) {
        // 设置真实视图
        ActionImageButton selectedImageBtn = null;

        // Every child is scanned with no early exit, so if two items share an action, the last one
        // wins.
        for (int i = 0; i < mContentLinearLayout.getChildCount(); i++) {
            ItemLayout itemLayouts = (ItemLayout) mContentLinearLayout
                    .getChildAt(i);
            if (itemLayouts.getActionImageButton().getItemData().getActionID() == actionID) {
                selectedImageBtn = itemLayouts.getActionImageButton();
            }
        }
        // 未找到选中的视图，可能是视图未生成
        if (null != selectedImageBtn) {
            selectedImageBtn.setSelected(isSelected);
        }

        // 设置数据
        for (int i = 0; i < mItemDataList.size(); i++) {
            // The data lists are updated even when no button was found, so a later rebuild shows
            // the new state. The sync entry at the same index is updated together with the
            // matching main entry.
            ItemData tempData = mItemDataList.get(i);
            ItemData syncTempData = mSyncItemDataList.get(i);
            if (tempData.getActionID() == actionID) {
                tempData.setSelected(isSelected);
                syncTempData.setSelected(isSelected);
            }
        }

    }

    /**
     * 获取{@link Toolbar}里某项按钮的选中状态
     *
     * @param actionID
     *            按钮的ID
     * @return 按钮是否选中<br>
     *         <b>注意</b>：当工具栏里无此按钮时，任返回false!
     */
    public boolean getActionImageButtonSelected(ACTION_ENUM actionID) {
        // 设置真实视图
        ActionImageButton selectedImageBtn = null;

        for (int i = 0; i < mContentLinearLayout.getChildCount(); i++) {
            ItemLayout itemLayout = (ItemLayout) mContentLinearLayout
                    .getChildAt(i);
            if (itemLayout.getActionImageButton().getItemData().getActionID() == actionID) {
                selectedImageBtn = itemLayout.getActionImageButton();
            }
        }

        if (null != selectedImageBtn && selectedImageBtn.isSelected()) {
            return true;
        }

        return false;
    }

    /**
     * 获取ToolBar里的按钮
     *
     * @param actionID
     *            按钮的ID
     * @return 按钮对象
     *         <br>
     *         <b>注意</b>：当工具栏里无此按钮时，任返回null!
     */
    public ActionImageButton getActionImageButton(ACTION_ENUM actionID) {
        // 设置真实视图
        ActionImageButton imageBtn = null;

        for (int i = 0; i < mContentLinearLayout.getChildCount(); i++) {
            ItemLayout itemLayout = (ItemLayout) mContentLinearLayout
                    .getChildAt(i);
            if (itemLayout.getActionImageButton().getItemData().getActionID() == actionID) {
                // As in the other lookups, the last match wins; null is returned when no child
                // carries that action.
                imageBtn = itemLayout.getActionImageButton();
            }
        }

        if (null != imageBtn) {
            return imageBtn;
        }

        return null;

    }

    /**
     * 设置{@link Toolbar}里某项按钮的可用状态<br>
     * 注意：该方法将自动处理两个列表
     *
     * @param actionID
     *            要设置的按钮的ID
     * @param isEnableed
     *            按钮是否可用
     */
    public void setActionImageButtonEnable(ACTION_ENUM actionID,
                                           boolean isEnableed) {
        // 设置真实视图
        ActionImageButton selectedImageBtn = null;

        for (int i = 0; i < mContentLinearLayout.getChildCount(); i++) {
            ItemLayout itemLayout = (ItemLayout) mContentLinearLayout
                    .getChildAt(i);
            if (itemLayout.getActionImageButton().getItemData().getActionID() == actionID) {
                selectedImageBtn = itemLayout.getActionImageButton();
            }
        }

        // 未找到选中的视图，可能是视图未生成
        if (null != selectedImageBtn) {
            selectedImageBtn.setEnabled(isEnableed);
        }

        // 设置数据
        for (int i = 0; i < mItemDataList.size(); i++) {
            // As with selection, syncData is read at data's positions, so it needs at least as
            // many entries as data.
            ItemData tempData = mItemDataList.get(i);
            ItemData syncTempData = mSyncItemDataList.get(i);
            if (tempData.getActionID() == actionID) {
                tempData.setEnableed(isEnableed);
                syncTempData.setEnableed(isEnableed);
            }
        }
    }

    /**
     * 设置父类<code>ScrollView</code>和<code>LinearLayout</code> <br>
     * 注意：<code>ScrollView</code>只能包含一个<code>LinearLayout</code>
     */
    private void init(Context context) {
        // HorizontalScrollView accepts only one child, so any existing child is removed before the
        // content row is added through super.
        super.removeAllViews();
        mContentLinearLayout = new LinearLayout(getContext());
        mContentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mContentLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        super.addView(mContentLinearLayout, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public interface ScrollCallBack {
        void onScroll(int moveX, int moveY, int moveMaxX);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);


        if (null != mScrollCallBack) {
            // Reports twice the scroll offset as moveX, 0 as moveY, and the content width minus
            // the visible width as moveMaxX. Example: 1500 px of content in a 1080 px view,
            // scrolled by 100 px, gives moveX 200 and moveMaxX 420.
            mScrollCallBack.onScroll(this.getScrollX() * 2, 0, mContentLinearLayout.getMeasuredWidth() - this.getMeasuredWidth());

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (null != mScrollCallBack) {
            // The values are also reported after each layout, so the receiver gets them once sizes
            // are known, even before any scroll.
            mScrollCallBack.onScroll(this.getScrollX() * 2, 0, mContentLinearLayout.getMeasuredWidth() - this.getMeasuredWidth());

        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only becoming visible triggers a report; hiding the view does not.
        if (visibility == VISIBLE && null != mScrollCallBack) {
            mScrollCallBack.onScroll(this.getScrollX() * 2, 0, mContentLinearLayout.getMeasuredWidth() - this.getMeasuredWidth());

        }
    }

    public void setOnScrollCallBack(ScrollCallBack scrollCallBack) {
        this.mScrollCallBack = scrollCallBack;
    }

    public interface OnItemClickListener {
        void onItemClick(ActionImageButton button);
    }

    public LinearLayout getContentLinearLayout() {
        return mContentLinearLayout;
    }

    /**
     * 为工具栏添加点击监听
     *
     * @param itemListener
     */
    public void addListener(OnItemClickListener itemListener) {
        // Adding the same listener twice makes it fire twice per click.
        mItemListenerList.add(itemListener);
    }

    /**
     * 为工具栏移除监听
     *
     * @param itemListener
     */
    public void removeListener(OnItemClickListener itemListener) {
        // ArrayList.remove(Object) removes only the first equal entry.
        mItemListenerList.remove(itemListener);
    }

    /**
     * A vertical wrapper that holds the button added by initContent. Because it is an inner class,
     * creating one needs a Toolbar instance.
     */
    public class ItemLayout extends LinearLayout {
        private ActionImageButton button;

        public ItemLayout(Context context) {
            super(context);
            initLayout();
        }

        public ItemLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            initLayout();
        }

        private void initLayout() {
            super.setGravity(Gravity.CENTER_HORIZONTAL);
            super.setPadding(0, 0, 0, 0);
            super.setOrientation(LinearLayout.VERTICAL);

        }

        public void initContent(ItemData itemData) {
            // createToolbar and refreshToolbar call this once per ItemLayout. A second call would
            // add another button and point the button field at it.
            button = new ActionImageButton(getContext());
            button.setBackgroundResource(itemData.getResID());
            button.setItemData(itemData);
            button.setSelected(itemData.isSelected());
            button.setEnabled(itemData.isEnableed());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            super.addView(button, params);

        }

        public ActionImageButton getActionImageButton() {
            return button;
        }

    }

    private final OnClickListener mToolbarItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ActionImageButton actionImageView = (ActionImageButton) v;
            // Every ACTION_ENUM constant is listed, so each click is forwarded to all listeners in
            // registration order. The default branch is reached only by a constant added to the
            // enum without a case here.
            switch (actionImageView.getItemData().getActionID()) {
                case CAPTURE_PIC:
                case RECORD:
                case PTZ:
                case QUALITY:
                case STOP_ALL:
                case VOICE_TALK:
                case ALARM:
                case PLAY_PAUSE:
                case SOUND:
                case ENLARGE:
                case DELETE_IMAGE:
                case SHARE_IMAGE:
                case PLAY_SPEED:
                    for (OnItemClickListener itemClickListener : mItemListenerList) {
                        itemClickListener.onItemClick(actionImageView);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
