/*
 * A grid whose height covers all its items, inheriting the unbounded measuring of NoScrollGridView
 * unchanged.
 */
package com.hikvision.master.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 历史访客表格，按全部内容测量高度
 */
public class CustomGridView extends NoScrollGridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
