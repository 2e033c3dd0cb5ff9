/*
 * Wheel adapter backed by an array: items are shown through toString, and indexes are checked
 * against the array bounds.
 */
package com.hikvision.master.widget.wheelview;

/**
 * 
 * @Description: 时间选择控件的适配器
 * @param <T>
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    /**
     * 默认最大长度
     */
    private static final int DEFAULT_LENGTH = -1;

    /**
     * 存放时间的数组
     */
    private final T[] items;

    /**
     * 最大长度
     */
    private final int length;

    /**
     * Constructor
     * 
     * @param items
     * @param length
     */
    private ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    /**
     * Constructor
     * 
     * @param items
     */
    public ArrayWheelAdapter(T[] items) {
        // The only public constructor passes DEFAULT_LENGTH, so getMaximumLength returns -1 for
        // these adapters.
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public String getItem(int index) {
        // Indexes outside 0..length-1 return null instead of throwing.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }

        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
