/*
 * Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). The API hands a
 * request on only when an app id is registered, WeChat (com.tencent.mm) is installed and the
 * request is complete; WeChat itself cannot be reached from here, so no payment ever completes.
 * An accepted request is kept for tests (getLastSentReqForTest).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static volatile BaseReq lastSentReq;

    /**
     * The SDK's factory also has a three-argument createWXAPI that takes a checkSignature flag;
     * only this two-argument form exists here.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    /** For tests only: the last request an IWXAPI accepted, or null. */
    public static BaseReq getLastSentReqForTest() {
        return lastSentReq;
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private String registeredAppId;

        WXApi(Context context, String appId) {
            this.context = context == null ? null : context.getApplicationContext();
            this.registeredAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (TextUtils.isEmpty(appId) || !isWeChatInstalled()) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || TextUtils.isEmpty(registeredAppId) || !isWeChatInstalled()
                    || !req.checkArgs()) {
                Log.i(TAG, "sendReq refused: " + req);
                return false;
            }
            lastSentReq = req;
            return true;
        }

        private boolean isWeChatInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
