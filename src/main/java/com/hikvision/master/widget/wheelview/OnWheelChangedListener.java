package com.hikvision.master.widget.wheelview;

/**
 * 
 * @Description: 时间选择控件改变时间的回调函数
 */
interface OnWheelChangedListener {

    /**
     * 
     * @Description: 更改触发
     * @param wheel 控件对应变量
     * @param oldValue 变更前值
     * @param newValue 变更后值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
