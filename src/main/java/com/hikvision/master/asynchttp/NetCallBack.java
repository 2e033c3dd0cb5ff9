/*
 * Base text response handler that gives requests a shared failure toast and session-expiry
 * handling. onSuccess parses the body as JSON and, when Status is 206, opens LoginActivity, clears
 * the stored session and credentials, and closes the current activity. Subclasses that override
 * onSuccess keep this check only by calling super.onSuccess.
 */
package com.hikvision.master.asynchttp;

import android.app.Activity;
import android.content.Intent;

import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.login.LoginActivity;
import com.hikvision.master.util.Toaster;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetCallBack extends TextHttpResponseHandler {
    private final String TAG = NetCallBack.class.getSimpleName();
    private final Activity mActivity;
    /**
     * Defaults to true; the two-argument constructor can switch off the connection-error toast.
     */
    private boolean isShowFailure = true;

    public NetCallBack(Activity activity) {
        this.mActivity = activity;
    }

    public NetCallBack(Activity activity, boolean showFailure) {
        this.mActivity = activity;
        this.isShowFailure = showFailure;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable) {
        if (isShowFailure) {
            Toaster.showShort(mActivity, R.string.serverWorkConnectError);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
            String responseString) {
        // Stays 0 when the body is not valid JSON, so a malformed response never triggers the
        // logout path.
        int status = 0;
        try {
            status = new JSONObject(responseString).optInt("Status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 206: 会话超时
        if (status == 206) {
            Toaster.showShort(mActivity, R.string.session_time_out);
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
            Config.getIns().setSessionID("");
            Config.getIns().setAutoLogin(false);
            Config.getIns().setPassword("");

            mActivity.finish();
        }
    }
}
