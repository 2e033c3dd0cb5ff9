package com.hikvision.master.widget.wheelview;

/**
 * Items are read by zero-based index, from 0 to getItemsCount() - 1.
 */
public interface WheelAdapter {

    /**
     * 
     * @Description: 获取指定索引位置的值
     * @param index 指定的索引位置
     * @return 索引位置的值
     */
    String getItem(int index);

    /**
     * 
     * @Description: 获得数组的长度
     * @return 数组的长度
     */
    int getItemsCount();

    /**
     * 
     * @Description: 获得最大长度
     * @return 最大长度
     */
    int getMaximumLength();
}
