/*
 * Runs the same parking WebView screen as ParkActivity, but against the park1_1 versions of
 * ParkBussiness and WxPayBusiness, and pairs it with ParkNewQrcodeScanActivity. onCreate sets up
 * the header and WebView, sets the server host and port, initialises ParkBussiness with this
 * activity and WebView, and installs a title listener. It then registers the app id, the scan
 * button and the user id, and starts the home page load when online. Back handling and resume
 * re-initialisation go through the ParkBussiness singleton.
 */
package com.hikvision.master.park;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.pelnezo.application.Initializer;
import com.pelnezo.park1_1.bean.JsonResult;
import com.pelnezo.park1_1.bussiness.ParkBussiness;
import com.pelnezo.park1_1.bussiness.WxPayBusiness;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.util.Logger;

public class ParkNewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ParkNewActivity.class.getName();

    /**
     * Self reference used by the anonymous title listener and by the intent and network checks.
     */
    private final ParkNewActivity mActivity = this;
    private LoadParkHomePageTask mLoadParkHomePageTask;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_park_map);
        initHeadView();
        // Assigns mWebView, so it must come before the ParkBussiness.init call that receives the
        // WebView.
        initView();

        Config config = Config.getIns();
        // Sets the server host and port first, so initialisation and the home page request that
        // follow use the configured address and port.
        Initializer.getInstance().setHostAddress(config.getServerAddress(), config.getServerPort());
        ParkBussiness.getIns().init(mActivity, mWebView);
        ParkBussiness.getIns().setOnTitleChangedListener(new ParkBussiness.OnTitleChangedListener() {

            @Override
            public void onTitleChanged(String title) {
                // A blank page reports "about:blank" as its title, matched here without regard to
                // case; the header then shows the park_title resource instead of that text.
                if ("about:blank".equalsIgnoreCase(title)) {
                    mActivity.setTitleText(R.string.park_title);
                } else {
                    mActivity.setTitleText(title);
                }
            }
        });
        // 注册微信
        WxPayBusiness.getIns().registAppId("WX_APP_ID_PLACEHOLDER");
        // The right header button, hidden by initView, is handed to ParkBussiness together with
        // the scanner class for this screen.
        ParkBussiness.getIns().regQrcodeScanInfo(getRightBtn(), ParkNewQrcodeScanActivity.class);
        WxPayBusiness.getIns().registUserId(Config.getIns().getUserID());
        exeLoadParkHomePageTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        setTitleText(R.string.park_title_default);
        setMenuImage(R.drawable.park_qrcode_scan);
        getRightBtn().setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.wv_park_map);
    }

    @Override
    protected void onClickBack() {
        // ParkBussiness.onBack decides: true closes the activity, false keeps it open and leaves
        // the back step to ParkBussiness.
        boolean onBack = ParkBussiness.getIns().onBack();
        if (onBack) {
            finish();
        }
    }

    @Override
    protected void onClickMenu() {
        Intent intent = new Intent(mActivity, ParkNewQrcodeScanActivity.class);
        // The scanner reads this as its scan condition; if it is missing, the scanner uses 103.
        intent.putExtra("CODE_SCAN_KEY", 1);
        startActivity(intent);
    }

    private void exeLoadParkHomePageTask() {
        // With no network the home page is never requested; only a log line is written.
        if (!HttpUtil.isNetWorkConnected(mActivity)) {
            Logger.i(TAG, "exeLoadParkHomePageTask: off-line");
        } else {
            mLoadParkHomePageTask = new LoadParkHomePageTask();
            // A new task is always PENDING, so this check passes and execute starts it on every
            // online call.
            if (mLoadParkHomePageTask.getStatus() != AsyncTask.Status.RUNNING) {
                mLoadParkHomePageTask.execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the header back button.
        boolean onBack = ParkBussiness.getIns().onBack();
        if (onBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        // Re-initialised each time the screen comes to the foreground, so the singleton holds this
        // activity and WebView again.
        ParkBussiness.getIns().init(mActivity, mWebView);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        if (mLoadParkHomePageTask != null) {
            // cancel(true) allows the worker thread to be interrupted while loadHomePage runs; the
            // field is then cleared.
            mLoadParkHomePageTask.cancel(true);
            mLoadParkHomePageTask = null;
        }
        super.onDestroy();
    }

    private class LoadParkHomePageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the worker thread; both callbacks only log, so the visible page depends on
            // what ParkBussiness does with the WebView.
            ParkBussiness.getIns().loadHomePage(new ParkBussiness.HomePageCallback() {

                @Override
                public void onLoadStart() {
                    Logger.i(TAG, "onLoadStart");
                }

                @Override
                public void onLoadFinish(JsonResult result) {
                    Logger.i(TAG, "onLoadFinish, result=" + result);
                }
            });
            // The returned value is always true and is not acted on afterwards.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }
}
