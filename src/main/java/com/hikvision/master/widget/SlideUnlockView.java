/*
 * Draws a rounded track with a round thumb and lets the user drag the thumb along it. Releasing at
 * the right end reports an unlock, and releasing anywhere else snaps the thumb back and reports a
 * failure. The touch handler moves mThumbLeft, onDraw paints from it, and reset returns it to
 * zero. The thumb is a circle as wide as the view is tall.
 */
package com.hikvision.master.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动解锁：把滑块从左端拖到右端即解锁
 */
public class SlideUnlockView extends View {

    public interface OnUnLockListener {
        /**
         * Called once per finished drag, with true when the thumb reached the end and false
         * otherwise.
         */
        void setUnLocked(boolean curUnLock);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnUnLockListener mListener;
    /** 滑块左边的位置 */
    private float mThumbLeft = 0;
    /**
     * Offset of the finger from the thumb's left edge at touch-down, kept so the thumb does not
     * jump under the finger while dragging.
     */
    private float mDownX;
    private boolean mDragging = false;

    public SlideUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        mListener = listener;
    }

    /**
     * 滑块回到起点
     */
    public void reset() {
        mThumbLeft = 0;
        mDragging = false;
        invalidate();
    }

    private float getThumbSize() {
        return getHeight();
    }

    private float getMaxLeft() {
        // Clamped at zero, so a view narrower than it is tall has no travel at all.
        return Math.max(0, getWidth() - getThumbSize());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 只有按在滑块上才开始拖动
                mDragging = event.getX() >= mThumbLeft && event.getX() <= mThumbLeft + getThumbSize();
                mDownX = event.getX() - mThumbLeft;
                // Returning false for a touch outside the thumb means this view receives no later
                // events of that gesture.
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // Keeps the thumb on the track; for example, width 300 and height 60 give a
                    // range of 0 to 240.
                    mThumbLeft = Math.max(0, Math.min(getMaxLeft(), event.getX() - mDownX));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A zero-length track never counts as unlocked, so a too-narrow view cannot
                    // report success just by being touched.
                    boolean unLocked = getMaxLeft() > 0 && mThumbLeft >= getMaxLeft();
                    // After an unlock the thumb stays at the end until reset is called.
                    if (!unLocked) {
                        reset();
                    }
                    if (mListener != null) {
                        mListener.setUnLocked(unLocked);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        mPaint.setColor(0x66000000);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), h), h / 2, h / 2, mPaint);
        mPaint.setColor(Color.WHITE);
        // Inset by 4 px so the thumb sits inside the track's rounded ends.
        canvas.drawCircle(mThumbLeft + h / 2, h / 2, h / 2 - 4, mPaint);
    }
}
