package com.hikvision.master.widget.wheelview;

/**
 * Scroll callbacks per wheel. VisitTimePickDialog acts only on onScrollingFinished.
 */
public interface OnWheelScrollListener {
    /**
     * Callback for scrolling start
     * 
     * @param wheel
     *            the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback for scrolling finish
     * 
     * @param wheel
     *            the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}
