/*
 * JSON counterpart of NetCallBack, used for login, where the handler parses the body and passes a
 * JSONObject. Both failure overloads, for a JSON or a plain-text error body, dismiss the shared
 * progress dialog and show the same toast unless failure display was turned off. onSuccess applies
 * the same Status 206 session-expiry logout, which subclasses keep only by calling
 * super.onSuccess.
 */
package com.hikvision.master.asynchttp;

import android.app.Activity;
import android.content.Intent;

import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.login.LoginActivity;
import com.hikvision.master.util.JSONUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class NetCallBackJson extends JsonHttpResponseHandler {
    private final String TAG = this.getClass().getSimpleName();
    private final Activity mActivity;
    /**
     * When false, a failure neither shows the toast nor cancels the progress dialog, so the caller
     * has to close any dialog it opened.
     */
    private boolean isShowFailure = true;

    public NetCallBackJson(Activity activity) {
        this.mActivity = activity;
    }

    public NetCallBackJson(Activity activity, boolean showFailure) {
        this.mActivity = activity;
        this.isShowFailure = showFailure;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e,
            JSONObject errorResponse) {
        if (isShowFailure) {
            UIUtils.cancelProgressDialog();
            Toaster.showShort(mActivity, R.string.serverWrokConnectError);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable) {
        if (isShowFailure) {
            UIUtils.cancelProgressDialog();
            Toaster.showShort(mActivity, R.string.serverWrokConnectError);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // -1 is passed as the fallback for a missing Status, a value that never equals 206.
        int status = JSONUtil.getValue(response, "Status", -1);
        // 206: 会话超时
        if (status == 206) {
            Toaster.showShort(mActivity, R.string.session_time_out);
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
            // Session, auto-login flag and password are cleared so that the login screen starts
            // without a usable session.
            Config.getIns().setSessionID("");
            Config.getIns().setAutoLogin(false);
            Config.getIns().setPassword("");
            mActivity.finish();
        }
    }
}
