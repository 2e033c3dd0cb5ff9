/*
 * Stand-in for the outside library Android-PullToRefresh (com.handmark.pulltorefresh.library),
 * written from its callers: a vertical container around a refreshable view. Dragging down at the
 * top of the content (or up at its end) by more than 48dp starts a refresh from that end and calls
 * the OnRefreshListener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two ends exist here. The library's Mode also has DISABLED, BOTH and
     * MANUAL_REFRESH_ONLY, and there is no setMode, so both ends can always be pulled.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mPullDistance;

    private OnRefreshListener<T> mOnRefreshListener;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private Mode mPullMode;
    private boolean mRefreshing;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
        // A plain text line shown only while refreshing stands in for the library's animated
        // loading layout, which has pull and release labels.
        mHeader = createIndicator(context, "正在刷新…");
        mFooter = createIndicator(context, "正在加载…");
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView createIndicator(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The content is scrolled to its start. */
    protected abstract boolean isReadyForPullStart();

    /** The content is scrolled to its end. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** The end the current (or last) refresh was pulled from. */
    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    private void startRefresh(Mode mode) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mCurrentMode = mode;
        (mode == Mode.PULL_FROM_START ? mHeader : mFooter).setVisibility(VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private Mode pullModeFor(float dy) {
        if (dy > mTouchSlop && isReadyForPullStart()) {
            return Mode.PULL_FROM_START;
        }
        if (dy < -mTouchSlop && isReadyForPullEnd()) {
            return Mode.PULL_FROM_END;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullMode = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing) {
                    mPullMode = pullModeFor(ev.getY() - mDownY);
                }
                return mPullMode != null;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullMode = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPullMode == null && !mRefreshing) {
                    mPullMode = pullModeFor(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A refresh starts only on release after pulling 48dp or more. Unlike the library,
                // the header does not follow the finger during the drag, and nothing animates
                // back.
                if (mPullMode != null && Math.abs(dy) >= mPullDistance) {
                    startRefresh(mPullMode);
                }
                mPullMode = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPullMode = null;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
