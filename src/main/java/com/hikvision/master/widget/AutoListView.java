/*
 * Extends an expandable list with a pull-down header and a pull-up footer, each hidden by a
 * negative padding equal to its measured height. onScroll caches the visible range, and
 * dispatchTouchEvent uses it to tell whether a drag starts at the top or at the end. It then runs
 * separate header and footer state machines (DONE, pull, release, busy) from the vertical distance
 * since tracking began. Next it calls changeHeaderViewByStatus and changeFooterViewByStatus to
 * redraw padding, arrow, spinner and text. A release past the threshold fires the matching
 * listener, and the host must call resetHeaderStatus or resetFooterStatus when its work ends,
 * because a busy state ignores further drags.
 */
package com.hikvision.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.master.R;

/**
 * 下拉刷新底层特效
 * 支持下拉刷新与上拉更多
 */
public class AutoListView extends ExpandableListView implements AbsListView.OnScrollListener {
    //刷新与更多
    public static final int REFRESH = 0;
    public static final int LOAD = 1;

    /**
     * Inflated and added by setUpHeaderView and setFooterView; setRefreshEnable and setLoadEnable
     * remove these rows or replace them with freshly inflated ones, which also replaces the child
     * view fields below.
     */
    private LinearLayout mHeaderView;
    private LinearLayout mFooterView;
    //当前状态与上一次状态
    private HEADER_VIEW_STATUS mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
    /**
     * Status as of the last redraw; changeHeaderViewByStatus compares against it so the arrow flip
     * runs only on a step between PULL_REFRESH and RELEASE_REFRESH, not on every move event.
     */
    private HEADER_VIEW_STATUS mHeaderViewLastStatus = HEADER_VIEW_STATUS.DONE;
    private FOOTER_VIEW_STATUS mFooterViewStatus = FOOTER_VIEW_STATUS.DONE;
    /**
     * Same role for the footer in changeFooterViewByStatus.
     */
    private FOOTER_VIEW_STATUS mFooterViewLastStatus = FOOTER_VIEW_STATUS.DONE;
    //提示符
    private ImageView mHeaderArrowImage;
    private ImageView mFooterArrowImage;
    /**
     * Spinner images stay invisible except in the busy states, where they get the endless
     * rotation.
     */
    private ImageView mHeaderLoadingImg;
    private ImageView mFooterLoadingImg;
    //提示
    private TextView mHeaderTip1TextView;
    private TextView mFooterTip1TextView;


    /**
     * A release past the threshold with no listener set drops the status back to DONE instead of
     * entering the busy state.
     */
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;


    //第一个子控件的Index
    private int mFirstVisibleItemIndex = 0;
    //可见子控件总数
    private int mVisibleItemCount = 0;
    //子控件总数
    private int mTotalItemCount = 0;


    /**
     * Arrow flips: 0 to 180 degrees when a pull crosses the threshold, and back when it falls
     * short again; both keep their final frame.
     */
    private RotateAnimation mDownToUpAnimation;
    private RotateAnimation mUpToDownAnimation;
    private RotateAnimation mRotateAnimation;

    private static final int ANIMATION_DURATION = 300;
    //动画起止角度
    private static final float ANIMATION_REVERSE_DEGREES = 180.0f;
    //下拉灵敏度
    private static final float RATIO = 3.0f;

    private int mScrollState = SCROLL_STATE_IDLE;
    //触屏时的位置
    private int mLastY;
    //是否记录滑动轨迹
    private boolean mIsRecord = false;
    //是否加载
    private boolean isLoading = false;

    //Header的高度
    private int mHeaderViewHeight;
    //Footer的高度
    private int mFooterViewHeight;

    //是否启用刷新
    private boolean refreshEnable = true;
    //是否启用加载
    private boolean loadEnable = true;

    /**
     * 设置下拉刷新监听
     *
     * @param onRefreshListener
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * 设置上拉加载监听
     *
     * @param onLoadListener
     */
    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public boolean isRefreshEnable() {
        return refreshEnable;
    }

    /**
     * Acts only on an actual change, so repeated calls do not add a second header; re-enabling
     * inflates a new header and hides it again with negative top padding.
     */
    public void setRefreshEnable(boolean refreshEnable) {
        if (this.refreshEnable != refreshEnable) {
            this.refreshEnable = refreshEnable;
            if (!this.refreshEnable) {
                removeHeaderView(mHeaderView);
            } else {
                setUpHeaderView();
            }
        }
    }

    public boolean isLoadEnable() {
        return loadEnable;
    }

    /**
     * Footer counterpart of setRefreshEnable, with the same change-only guard.
     */
    public void setLoadEnable(boolean loadEnable) {
        if (this.loadEnable != loadEnable) {
            this.loadEnable = loadEnable;
            if (!this.loadEnable) {
                removeFooterView(mFooterView);
            } else {
                setFooterView();
            }
        }
    }

    /**
     * Call after the refresh work finishes: DONE re-hides the header, clears the spinner and lets
     * touch start a new pull. REFRESH is 0 and serves here only as the deltaY argument, which the
     * DONE branch ignores.
     */
    public void resetHeaderStatus() {
        mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
        changeHeaderViewByStatus(REFRESH);
    }

    /**
     * Call when loading ends; the 0 passed as deltaY is likewise unused by the footer's DONE
     * branch.
     */
    public void resetFooterStatus() {
        mFooterViewStatus = FOOTER_VIEW_STATUS.DONE;
        changeFooterViewByStatus(REFRESH);
    }

    /**
     * 下拉刷新回调接口
     */
    public interface OnRefreshListener {
        /**
         * 下拉刷新回调接口
         */
        void onRefreshAction();
    }

    /**
     * 上拉加载回调接口
     */
    public interface OnLoadListener {
        /**
         * 上拉加载回调接口
         */
        void onLoadMoreAction();
    }

    /**
     * 加载状态
     */
    private enum FOOTER_VIEW_STATUS {
        PULL_LOAD, //上拉加载更多状态
        RELEASE_LOAD, //释放立即加载状态
        LOADING, //正在加载中
        DONE//加载完毕
    }

    /**
     * 刷新状态
     */
    private enum HEADER_VIEW_STATUS {
        PULL_REFRESH, //下拉刷新状态
        RELEASE_REFRESH, //释放立即刷新状态
        REFRESHING, //正在刷新中
        DONE}


    /**
     * All three constructors end in init, so header, footer and scroll listener exist before any
     * touch reaches dispatchTouchEvent.
     */
    public AutoListView(Context context) {
        super(context);
        init();
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化
     */
    private void init() {


        //创建特效及滚动监听器并建立布局
        createAnimation();
        // Registers this view as its own scroll listener; onScroll is where the visible-range
        // fields read by dispatchTouchEvent get set.
        setScrollListener();
        setUpHeaderView();
        setFooterView();


    }

    /**
     * 创建特效
     */
    private void createAnimation() {
        // Rotations pivot at the image centre, 0.5 of its own width and height.
        mDownToUpAnimation = new RotateAnimation(0,
                ANIMATION_REVERSE_DEGREES, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mDownToUpAnimation.setDuration(ANIMATION_DURATION);
        //动画播放完后是否保持最后一帧
        mDownToUpAnimation.setFillAfter(true);

        mUpToDownAnimation = new RotateAnimation(ANIMATION_REVERSE_DEGREES,
                0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mUpToDownAnimation.setDuration(ANIMATION_DURATION);
        //动画播放完后是否保持最后一帧
        mUpToDownAnimation.setFillAfter(true);

        // Spinner: one linear 0 to 359 degree turn per second, repeated without end (-1 is
        // Animation.INFINITE) until clearAnimation stops it.
        mRotateAnimation = new RotateAnimation(0, 359,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        //设置重复次数，INFINITE表示无限循环
        mRotateAnimation.setRepeatCount(-1);
        //动画播放完后是否保持最后一帧
        mRotateAnimation.setFillAfter(true);
        //设置动画开始前的保留策略
        mRotateAnimation.setFillBefore(true);

    }

    /**
     * 设置滚动监听器
     * 监听滑动位置
     */
    private void setScrollListener() {
        setOnScrollListener(this);
    }

    /**
     * 加入刷新与更多功能Header view
     */
    private void setUpHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the root gets no layout params; measureView then assumes
        // fill-parent width and wrap-content height.
        mHeaderView = (LinearLayout) inflater.inflate(R.layout.list_header, null);


        synchronized (this) {
            mHeaderArrowImage = (ImageView) mHeaderView
                    .findViewById(R.id.channel_header_arrow_imageview);
            mHeaderLoadingImg = (ImageView) mHeaderView
                    .findViewById(R.id.channel_header_progressbar);
            mHeaderTip1TextView = (TextView) mHeaderView
                    .findViewById(R.id.channel_header_info1_textview);
        }

        // Measured before it is attached, since the hidden offset needs the height now; a 60 px
        // header gets top padding -60 and so takes no visible space.
        measureView(mHeaderView);
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();

        mHeaderView.setPadding(0, mHeaderViewHeight * (-1), 0, 0);
        addHeaderView(mHeaderView);
    }

    /**
     * 加载更多功能
     */
    private void setFooterView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mFooterView = (LinearLayout) inflater.inflate(R.layout.list_footer,
                null);

        synchronized (this) {
            mFooterArrowImage = (ImageView) mFooterView
                    .findViewById(R.id.footer_arrow_imageview);
            mFooterLoadingImg = (ImageView) mFooterView
                    .findViewById(R.id.footer_progressbar);

            mFooterTip1TextView = (TextView) mFooterView
                    .findViewById(R.id.footer_info1_textview);
        }
        measureView(mFooterView);
        mFooterViewHeight = mFooterView.getMeasuredHeight();
        // Same scheme as the header, but the negative padding is at the bottom, so the footer
        // stays hidden below the last item.
        mFooterView.setPadding(0, 0, 0, mFooterViewHeight * (-1));
        addFooterView(mFooterView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Cached for dispatchTouchEvent, which runs its checks before passing the event on, so it
        // sees the range from the latest scroll callback.
        mFirstVisibleItemIndex = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        mTotalItemCount = totalItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (mHeaderViewStatus != HEADER_VIEW_STATUS.REFRESHING &&
                    mFooterViewStatus == FOOTER_VIEW_STATUS.LOADING) {

            }

            // Y in the view's coordinates; deltaY below is this minus mLastY and is positive when
            // dragging down.
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Header tracking starts only while the item at index 0 is first visible; the
                    // start Y is kept until UP or CANCEL clears mIsRecord.
                    if (mFirstVisibleItemIndex == 0 && !mIsRecord) {
                        mIsRecord = true;
                        mLastY = y;
                    }
                    // Footer tracking starts when the last item is visible, e.g. 20 items, 8
                    // visible, first 12. When all rows fit, first 0 equals 20 - 20, so both tests
                    // hold and both share mLastY.
                    if ((mFirstVisibleItemIndex
                            == (mTotalItemCount - mVisibleItemCount) &&
                            !isLoading)) {
                        isLoading = true;
                        mLastY = y;
                    }
                    break;
                // Release decides the outcome: a pull short of the threshold collapses, while a
                // pull past it enters the busy state and calls the listener.
                case MotionEvent.ACTION_UP:
                    if (mHeaderViewStatus != HEADER_VIEW_STATUS.REFRESHING) {
                        switch (mHeaderViewStatus) {
                            case PULL_REFRESH:
                                mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
                                break;
                            case RELEASE_REFRESH:
                                if (onRefreshListener == null) {
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
                                    // The catch below only prints this, so the views are not
                                    // redrawn for this event, but the event still reaches the
                                    // list.
                                    throw new Exception("没有设置回调  (ChannelListViewCallback is NULL)");
                                } else {
                                    // Set before the callback, so a listener that calls
                                    // resetHeaderStatus right away leaves the status at DONE for
                                    // the redraw below.
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.REFRESHING;
                                    onRefreshListener.onRefreshAction();
                                }
                                break;
                        }
                    }
                    if (mFooterViewStatus != FOOTER_VIEW_STATUS.LOADING) {
                        switch (mFooterViewStatus) {

                            case PULL_LOAD:
                                mFooterViewStatus = FOOTER_VIEW_STATUS.DONE;
                                break;
                            case RELEASE_LOAD:
                                if (onLoadListener == null) {
                                    mFooterViewStatus = FOOTER_VIEW_STATUS.DONE;
                                    throw new Exception("没有设置回调  (ChannelListViewCallback is NULL)");
                                } else {
                                    mFooterViewStatus = FOOTER_VIEW_STATUS.LOADING;
                                    onLoadListener.onLoadMoreAction();
                                }
                                break;
                        }
                    }

                    // Clearing both flags makes the next gesture record a fresh start Y.
                    mIsRecord = false;
                    isLoading = false;
                    break;
                // A cancelled gesture collapses any pull in progress but leaves a running refresh
                // or load untouched.
                case MotionEvent.ACTION_CANCEL:
                    if (mHeaderViewStatus != HEADER_VIEW_STATUS.REFRESHING) {
                        mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
                    }
                    if (mFooterViewStatus != FOOTER_VIEW_STATUS.LOADING) {
                        mFooterViewStatus = FOOTER_VIEW_STATUS.DONE;
                    }
                    mIsRecord = false;
                    isLoading = false;
                    break;
                // Moves can start tracking too, e.g. when a drag scrolls the list to its top
                // mid-gesture; mLastY is then taken from this move, so deltaY counts from here.
                case MotionEvent.ACTION_MOVE:
                    if (mFirstVisibleItemIndex == 0 && !mIsRecord) {
                        mIsRecord = true;
                        mLastY = y;
                    }
                    if ((mFirstVisibleItemIndex
                            == (mTotalItemCount - mVisibleItemCount) &&
                            !isLoading)) {
                        isLoading = true;
                        mLastY = y;
                    }

                    int deltaY = y - mLastY;
                    // With RATIO 3 and a 60 px header: any downward delta moves DONE to
                    // PULL_REFRESH, and a delta of 180 or more (180 / 3 = 60) gives
                    // RELEASE_REFRESH. Dropping under 180 goes back, and moving above the start
                    // (delta below 0) resets to DONE.
                    if (mHeaderViewStatus != HEADER_VIEW_STATUS.REFRESHING &&
                            mIsRecord && refreshEnable) {

                        switch (mHeaderViewStatus) {
                            case PULL_REFRESH:
                                if (deltaY < 0) {
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
                                } else if (deltaY / RATIO >= mHeaderViewHeight) {
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.RELEASE_REFRESH;
                                }
                                break;

                            case RELEASE_REFRESH:
                                if (deltaY < 0) {
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
                                } else if (deltaY / RATIO < mHeaderViewHeight) {
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.PULL_REFRESH;
                                }
                                break;

                            case DONE:
                                if (deltaY > 0) {
                                    mHeaderViewStatus = HEADER_VIEW_STATUS.PULL_REFRESH;
                                }
                                break;
                        }
                    }

                    // Mirrors the header with upward drags: a delta of -180 with a 60 px footer
                    // gives |-180 / 3| = 60, enough for RELEASE_LOAD, and any downward delta
                    // resets to DONE.
                    if (mFooterViewStatus != FOOTER_VIEW_STATUS.LOADING &&
                            isLoading && loadEnable) {

                        switch (mFooterViewStatus) {
                            case PULL_LOAD:
                                if (deltaY > 0) {
                                    mFooterViewStatus = FOOTER_VIEW_STATUS.DONE;
                                } else if (Math.abs(deltaY / RATIO) >= mFooterViewHeight) {
                                    mFooterViewStatus = FOOTER_VIEW_STATUS.RELEASE_LOAD;
                                }
                                break;

                            case RELEASE_LOAD:
                                if (deltaY > 0) {
                                    mFooterViewStatus = FOOTER_VIEW_STATUS.DONE;
                                } else if (Math.abs(deltaY / RATIO) < mFooterViewHeight) {
                                    mFooterViewStatus = FOOTER_VIEW_STATUS.PULL_LOAD;
                                }
                                break;

                            case DONE:
                                if (deltaY < 0) {
                                    mFooterViewStatus = FOOTER_VIEW_STATUS.PULL_LOAD;
                                }
                                break;
                        }
                    }

                    break;
            }

            // Redrawn after every event, DOWN and UP included, with the raw distance; the busy and
            // DONE branches ignore the value.
            changeHeaderViewByStatus(y - mLastY);
            changeFooterViewByStatus(y - mLastY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passed on even after a caught exception, so the list still scrolls and takes clicks
        // while a pull is tracked.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据当前按压移动情况修改Header状态
     */
    private synchronized void changeHeaderViewByStatus(int deltaY) {


        // Padding follows the finger at a third of its travel: with a 60 px header and delta 90,
        // top padding is -60 + 30 = -30, so half the header shows.
        switch (mHeaderViewStatus) {
            case PULL_REFRESH:
                mHeaderArrowImage.setVisibility(VISIBLE);
                mHeaderLoadingImg.setVisibility(INVISIBLE);
                mHeaderTip1TextView.setText(R.string.kPullDownRefresh);
                mHeaderView.setPadding(0, ((int) ((float) mHeaderViewHeight * (-1) + (float) deltaY / RATIO)), 0, 0);
                // The arrow flips back only on the step from RELEASE_REFRESH, so repeated move
                // events do not restart the animation.
                if (HEADER_VIEW_STATUS.RELEASE_REFRESH == mHeaderViewLastStatus) {
                    mHeaderArrowImage.clearAnimation();
                    mHeaderArrowImage.startAnimation(mUpToDownAnimation);
                }
                break;

            case RELEASE_REFRESH:
                mHeaderArrowImage.setVisibility(VISIBLE);
                mHeaderLoadingImg.setVisibility(INVISIBLE);
                mHeaderTip1TextView.setText(R.string.kReleaseRefresh);
                mHeaderView.setPadding(0, ((int) ((float) mHeaderViewHeight * (-1) + (float) deltaY / RATIO)), 0, 0);
                if (HEADER_VIEW_STATUS.PULL_REFRESH == mHeaderViewLastStatus) {
                    mHeaderArrowImage.clearAnimation();
                    mHeaderArrowImage.startAnimation(mDownToUpAnimation);
                }
                break;

            // Collapsed: the tip text is left as it was, and clearing both animations drops the
            // arrow's kept rotation.
            case DONE:
                mHeaderArrowImage.setVisibility(VISIBLE);
                mHeaderLoadingImg.setVisibility(INVISIBLE);
                mHeaderLoadingImg.clearAnimation();
                mHeaderArrowImage.clearAnimation();
                mHeaderView.setPadding(0, mHeaderViewHeight * (-1), 0, 0);
                break;

            // Header fully shown at padding 0 with the spinner running; it stays this way until
            // the status leaves REFRESHING.
            case REFRESHING:
                mHeaderArrowImage.setVisibility(INVISIBLE);
                mHeaderLoadingImg.setVisibility(VISIBLE);
                mHeaderTip1TextView.setText(R.string.kRefreshing);
                mHeaderArrowImage.clearAnimation();
                mHeaderView.setPadding(0, 0, 0, 0);

                mHeaderLoadingImg.clearAnimation();
                mHeaderLoadingImg.startAnimation(mRotateAnimation);

                break;
        }
        // Remembered for the next call's transition check.
        mHeaderViewLastStatus = mHeaderViewStatus;
    }

    /**
     * 根据当前按压移动情况修改Footer状态
     *
     * @param deltaY
     */
    private synchronized void changeFooterViewByStatus(int deltaY) {

        switch (mFooterViewStatus) {
            case PULL_LOAD:
                mFooterArrowImage.setVisibility(VISIBLE);
                mFooterLoadingImg.setVisibility(INVISIBLE);
                mFooterTip1TextView.setText(R.string.kPullUpLoad);
                // Bottom padding grows as the finger moves up: a 60 px footer and a delta of -90
                // give -60 - (-30) = -30.
                mFooterView.setPadding(0, 0, 0, (int) ((float) mFooterViewHeight * (-1) - (float) deltaY / RATIO));
                if (FOOTER_VIEW_STATUS.RELEASE_LOAD == mFooterViewLastStatus) {
                    mFooterArrowImage.clearAnimation();
                    mFooterArrowImage.startAnimation(mUpToDownAnimation);
                }
                break;

            case RELEASE_LOAD:
                mFooterArrowImage.setVisibility(VISIBLE);
                mFooterLoadingImg.setVisibility(INVISIBLE);
                mFooterTip1TextView.setText(R.string.kReleaseLoad);
                mFooterView.setPadding(0, 0, 0, (int) ((float) mFooterViewHeight * (-1) - (float) deltaY / RATIO));
                if (FOOTER_VIEW_STATUS.PULL_LOAD == mFooterViewLastStatus) {
                    mFooterArrowImage.clearAnimation();
                    mFooterArrowImage.startAnimation(mDownToUpAnimation);
                }
                break;

            case DONE:
                mFooterArrowImage.setVisibility(VISIBLE);
                mFooterLoadingImg.setVisibility(INVISIBLE);
                mFooterLoadingImg.clearAnimation();
                mFooterArrowImage.clearAnimation();

                mFooterView.setPadding(0, 0, 0, mFooterViewHeight * (-1));
                break;

            case LOADING:
                mFooterArrowImage.setVisibility(INVISIBLE);
                mFooterLoadingImg.setVisibility(VISIBLE);
                mFooterTip1TextView.setText(R.string.kListLoading);
                mFooterArrowImage.clearAnimation();


                // Footer fully shown with the spinner running until resetFooterStatus moves it to
                // DONE.
                mFooterView.setPadding(0, 0, 0, 0);
                mFooterLoadingImg.clearAnimation();
                mFooterLoadingImg.startAnimation(mRotateAnimation);

                break;
        }
        mFooterViewLastStatus = mFooterViewStatus;
    }


    /**
     * 设置刷新状态
     */
    public void onRefresh() {
        // Shows the spinner without any gesture and calls the listener if one is set; here a null
        // listener is simply skipped.
        mHeaderViewStatus = HEADER_VIEW_STATUS.REFRESHING;
        changeHeaderViewByStatus(REFRESH);
        if (onRefreshListener != null) {
            onRefreshListener.onRefreshAction();
        }
    }

    /**
     * 测量View
     *
     * @param child
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Parent spec 0 is UNSPECIFIED with size 0, so the width is measured loosely; only the
        // height is used.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is used exactly; wrap or match values fall to UNSPECIFIED so the
        // content decides, giving the height needed to hide the row.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

}
