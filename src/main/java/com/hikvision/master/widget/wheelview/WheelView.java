/*
 * A vertical picker that shows five items around the current one, taking their text from a
 * WheelAdapter. Dragging accumulates scrollingOffset in pixels, and every whole item height of
 * drag steps currentItem: it wraps round when cyclic and is clamped at the ends otherwise. The
 * leftover offset shifts the drawn rows. Scroll listeners hear when a drag starts and ends, and on
 * release the offset is dropped so the wheel settles on the current item.
 */
package com.hikvision.master.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动选择，松手后停在最近的一项
 */
public class WheelView extends View {

    /** 可见的项数，当前项居中 */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private String label;
    private boolean isCyclic = false;
    /**
     * Kept in range by setCurrentItem and itemAt, and 0 when there are no items.
     */
    private int currentItem = 0;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastTouchY;
    /**
     * Pixels dragged since the last item step; positive when the finger moves down.
     */
    private float scrollingOffset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemPaint.setTextSize(16 * density);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(18 * density);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Reapplies the current index so it is clamped to the new adapter's item count.
        setCurrentItem(currentItem);
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 超出范围的值取最近的有效项
     */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count <= 0) {
            currentItem = 0;
        } else {
            // With 10 items, index 12 gives 9 and index -3 gives 0.
            currentItem = Math.max(0, Math.min(count - 1, index));
        }
        invalidate();
    }

    private int getItemHeight() {
        int h = getHeight() / VISIBLE_ITEMS;
        // Before layout the height is 0, so the step falls back to twice the value text size.
        return h > 0 ? h : (int) (valuePaint.getTextSize() * 2);
    }

    /**
     * 相对当前项偏移delta的项，循环时首尾相接，否则超出范围为-1
     */
    private int itemAt(int delta) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int index = currentItem + delta;
        if (count <= 0) {
            return -1;
        }
        if (isCyclic) {
            // The double modulo keeps negative offsets positive; for example, count 10 and index
            // -2 give 8.
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                scrollingOffset = 0;
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollingOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // The cast truncates toward zero, so a drag of 2.5 item heights steps two items
                // and keeps half a height as offset.
                int steps = (int) (scrollingOffset / getItemHeight());
                if (steps != 0) {
                    // Dragging down moves to earlier items, hence the negated step count.
                    int target = itemAt(-steps);
                    if (target >= 0) {
                        currentItem = target;
                    } else {
                        // Past the end of a non-cyclic list the index is clamped instead, so the
                        // wheel stops at the first or last item.
                        setCurrentItem(currentItem - steps);
                    }
                    // Only the remainder below one item height stays, so the drawn rows continue
                    // smoothly from the new current item.
                    scrollingOffset -= steps * getItemHeight();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the remainder snaps the rows back onto the current item.
                scrollingOffset = 0;
                invalidate();
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int itemHeight = getItemHeight();
        // Adding the offset makes every row follow the finger between steps.
        float centerY = getHeight() / 2f + scrollingOffset;
        // Integer division gives deltas from -2 to 2 for five visible items; empty slots of a
        // non-cyclic list are skipped.
        for (int delta = -VISIBLE_ITEMS / 2; delta <= VISIBLE_ITEMS / 2; delta++) {
            int index = itemAt(delta);
            if (index < 0) {
                continue;
            }
            String text = adapter.getItem(index);
            if (delta == 0 && label != null) {
                text = text + label;
            }
            // A third of the text size lowers the baseline so the text sits near the middle of its
            // row; the centre row alone gets the label and the larger black paint.
            float y = centerY + delta * itemHeight + valuePaint.getTextSize() / 3;
            canvas.drawText(text, getWidth() / 2f, y, delta == 0 ? valuePaint : itemPaint);
        }
    }
}
