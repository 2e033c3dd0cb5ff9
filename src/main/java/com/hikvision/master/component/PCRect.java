/*
 * Plain mutable rectangle given by its four edges, used as the source and destination regions for
 * setDisplayRegion. The constructor does not check that left ≤ right or top ≤ bottom.
 */
package com.hikvision.master.component;

/**
 * 显示区域
 */
public class PCRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public PCRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
