/*
 * Caps a list's height at a dimension resource. After the normal measure, a taller result is
 * written into the layout params as a fixed height, so later layout passes use the cap.
 */
package com.hikvision.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.util.Logger;

/**
 * ListView 高度不超过指定高度
 */
public class CustomizedHeightListview extends ListView {
    private static final String TAG = CustomizedHeightListview.class.getName();
    /**
     * Read once when the class loads, through the application instance, which must exist by then.
     */
    private static final int MAX_HEIGHT = MasterApplication.getIns().getResources().getDimensionPixelSize(R.dimen.visit_dialog_max_height);

    public CustomizedHeightListview(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        Logger.i(TAG, "onMeasure called, listview height is " + height);

        // setLayoutParams requests a new layout; this pass still reports the uncapped measured
        // height.
        if (height > MAX_HEIGHT) {
            height = MAX_HEIGHT;
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
            setLayoutParams(lp);
        }

    }
}
