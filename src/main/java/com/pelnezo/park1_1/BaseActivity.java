/*
 * Base screen for the activities in this package: it holds title bar and tab view references for
 * subclasses to look up and wire, and wraps a shared loading dialog whose show and cancel calls
 * are meant to be paired.
 */
package com.pelnezo.park1_1;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.utils.ResourceUtil;
import com.hikvision.master.util.UIUtils;

public class BaseActivity extends Activity {
    protected TextView tv_tab01;
    protected TextView tv_tab02;
    protected View lin_tab_change;
    View mBack;
    ImageView mRightImg;
    TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void showProgress() {
        UIUtils.showLoadingProgressDialog(this, ResourceUtil.getStringId(getApplicationContext(), "loading"));
    }

    void cancelProgress() {
        UIUtils.cancelProgressDialog();
    }
}
