/*
 * Base screen for this package that holds the shared title-bar and tab views, which subclasses
 * look up and assign, plus helpers that show and hide the loading dialog.
 */
package com.pelnezo.park2_6_2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.utils.ResourceUtil;
import com.hikvision.master.util.UIUtils;

public class BaseActivity extends Activity {

	protected View lin_tab_change;
	protected TextView tv_tab01;
	protected TextView tv_tab02;

	View mBack;

	TextView mTitle;

	ImageView mRightImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The dialog text comes from the "loading" string resource, looked up by name.
	 */
	void showProgress() {
		UIUtils.showLoadingProgressDialog(this,
				ResourceUtil.getStringId(getApplicationContext(), "loading"));
	}

	void cancelProgress() {
		UIUtils.cancelProgressDialog();
	}
}
