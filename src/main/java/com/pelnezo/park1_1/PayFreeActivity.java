/*
 * Shows the parking payment page in a WebView whose JavaScript bridge starts Alipay, WeChat Pay
 * and coupon scans. A WeChat payment raises isWxPaySent on the bridge thread. The next onResume
 * clears the flag, swaps in the pay_result layout and has WxPayBusiness query the order. A scanned
 * coupon comes back through onActivityResult and is passed to the page as an inputCode call.
 */
package com.pelnezo.park1_1;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hikvision.master.asynchttp.NetCallBack;
import com.hikvision.master.util.Logger;
import com.pelnezo.application.Config;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.bussiness.ParkBussiness;
import com.pelnezo.park1_1.bussiness.WxPayBusiness;
import com.pelnezo.utils.CommonUtil;

import org.json.JSONObject;

/**
 * 停车缴费：加载选中车辆的缴费页面，页面通过HIKVISION_PARK_LIB_ANDROID调用支付宝、微信支付和扫描优惠券。
 * 从微信返回后显示支付结果确认中，并向平台查询微信订单。
 */
public class PayFreeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PayFreeActivity.class.getName();

    /** 扫描优惠券的请求码和结果码（MapQrcodeScanActivity） */
    private static final int SCAN_COUPON_CODE = 101;

    private WebView mWebView;

    /** 已发起微信支付，回到本页面时查询订单 */
    private volatile boolean isWxPaySent;

    /**
     * The handler is built on the thread that creates the activity, which is the main thread, and
     * it is handed to the bridge below. It acts only on what 107: it steps back in the page
     * history, or closes the screen when there is no history left.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 页面返回
            if (msg.what == 107) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_free);
        findViewById(R.id.activity_head_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_head_title)).setText(R.string.pay_free);

        mWebView = (WebView) findViewById(R.id.park_webview);
        WebSettings webSet = mWebView.getSettings();
        // LOAD_NO_CACHE makes the pay page load fresh each time instead of coming from the cache.
        webSet.setJavaScriptEnabled(true);
        webSet.setDefaultTextEncodingName("UTF-8");
        webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Every navigation goes through CommonUtil.openOutsideLink, and only platform-host and
        // asset URLs load in this WebView.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return CommonUtil.openOutsideLink(PayFreeActivity.this, url);
            }
        });
        // The bridge is registered before loadUrl so that the first page load already sees it; the
        // subclass keeps the bridge's payment code and only adds the WeChat flag.
        mWebView.addJavascriptInterface(new WebAppInterface(this, mHandler, 2) {
            @Override
            @JavascriptInterface
            public void weChatPay(String url) {
                super.weChatPay(url);
                // The flag is raised only when WeChat is installed, so onResume shows the result
                // screen only if WeChat could take the request. The field is volatile because this
                // method runs on the WebView's JavaScript thread, while onResume reads it on the
                // main thread.
                isWxPaySent = CommonUtil.isAppAvailable(PayFreeActivity.this, "com.tencent.mm");
            }
        }, WebAppInterface.HIKVISION_PARK_LIB_ANDROID);

        Logger.i(TAG, "payUrl=" + Config.getIns().getPayUrl());
        mWebView.loadUrl(Config.getIns().getPayUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isWxPaySent) {
            // The flag is cleared first so that one payment triggers one query, however often the
            // screen resumes.
            isWxPaySent = false;
            setContentView(R.layout.pay_result);
            WxPayBusiness.getIns().queryWxpayOrder(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 优惠券扫码结果交给页面
        if (requestCode == SCAN_COUPON_CODE && resultCode == SCAN_COUPON_CODE && data != null) {
            String code = data.getStringExtra("codeResult");
            // JSONObject.quote wraps the code in double quotes and escapes it, so COUPON8888
            // becomes inputCode("COUPON8888") and any quotes or backslashes in a code stay inside
            // the string literal.
            mWebView.loadUrl("javascript:inputCode(" + JSONObject.quote(code) + ")");
        }
    }

    @Override
    public void onClick(View v) {
        // The header button closes the screen at once, unlike the page's own back request, which
        // walks the WebView history first.
        if (v.getId() == R.id.activity_head_back) {
            finish();
        }
    }

    /**
     * 查询微信支付订单结果
     */
    public static void wxPay(String userId, String billIndexCode, NetCallBack callBack) {
        ParkBussiness.getIns().queryWxPayResult(userId, billIndexCode, callBack);
    }
}
