/*
 * Builds the form parameters for each mobile server call and hands them, with the caller's
 * response handler, to AsyncHttpExecute, which sends them and reports back through that handler.
 * One lazily created instance is shared by all callers. Every request reads the current session
 * ID, user ID, server address and port from the Config singleton at call time, so login must have
 * stored a session before the other calls are useful. Login, password change and logout take their
 * full URL from Config and send nothing when it is null. The visitor calls build an https URL from
 * address and port and always send.
 */
package com.hikvision.master.asynchttp;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.hikvision.master.util.Logger;
import com.hikvision.master.Config;
import com.hikvision.master.MasterApplication;
import com.hikvision.master.appointment.bean.VisitorInfoParam;
import com.hikvision.master.util.StringUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpBussiness implements IHttpBussiness {
    /**
     * Created on the first getIns call and never reset afterwards.
     */
    private static HttpBussiness instance;
    /**
     * Executor captured once in the constructor; only login, password change and logout use it,
     * while the visitor calls fetch AsyncHttpExecute.getIns() again on each call.
     */
    private AsyncHttpExecute asyncInstance;
    private final static String TAG = HttpBussiness.class.getName();
    /**
     * json格式字符串
     */
    private static final String JSON = "json";

    private HttpBussiness() {
        asyncInstance = AsyncHttpExecute.getIns();
    }

    /**
     * Synchronized so that two threads making the first call cannot each build their own instance.
     */
    public synchronized static HttpBussiness getIns() {
        if (instance == null) {
            instance = new HttpBussiness();
        }
        return instance;
    }

    @Override
    public void loginMethod(String account, String psw, int level,
            final String captchaKey, String captcha,
            final NetCallBackJson callback) {
        // A null URL makes the method return without sending anything, so callback receives
        // neither a success nor a failure.
        String url = Config.getIns().getLoginFullAddress();
        if (url != null) {
            final RequestParams netParams = new RequestParams();
            netParams.put("mimeType", JSON);
            netParams.put("userName", account);
            netParams.put("password", psw);
            netParams.put("loginAddr", Config.getIns().getServerAddress());
            // When no MAC is stored, Wi-Fi is switched on and getMac() is read again for the mac
            // parameter; the request goes out in this same call without waiting for Wi-Fi to come
            // up.
            if (Config.getMac() == null || Config.getMac().equals("")) {
                ((WifiManager) MasterApplication.getIns().getApplicationContext()
                        .getSystemService(
                                Context.WIFI_SERVICE)).setWifiEnabled(true);
            }
            netParams.put("mac", Config.getMac());
            netParams.put("passwordLevel", level);
            netParams.put("captchaKey", captchaKey);
            netParams.put("captcha", captcha);
            Logger.e(TAG, "url=" + url);
            asyncInstance.execute(url, netParams, callback);
        }
    }

    @Override
    public void modifyPasswd(String oldPws, String newPws,
            final NetCallBack callback) {
        RequestParams params = new RequestParams();
        params.put("mimeType", JSON);
        params.put("sessionID", Config.getIns().getSessionID());
        params.put("userName", Config.getIns().getUsername());
        // Both passwords go through StringUtil.MD5Encrypt here, so callers pass the typed text and
        // the server receives the MD5Encrypt results.
        params.put("oldPassword", StringUtil.MD5Encrypt(oldPws));
        params.put("newPassword", StringUtil.MD5Encrypt(newPws));
        // As with login, a null address skips the request and callback is never called.
        String url = Config.getIns().getChangePasswdAddress();
        if (url != null) {
            Logger.i("debug", "url--->" + url);
            asyncInstance.execute(url, params, callback);
        }
    }

    @Override
    public void logout(NetCallBack callback) {
        // Only the session ID is sent, with no mimeType or user name.
        RequestParams params = new RequestParams();
        params.put("sessionID", Config.getIns().getSessionID());
        String url = Config.getIns().getlogoutFullAddress();
        if (url != null) {
            com.hikvision.master.util.Logger.i(TAG, "url--->" + url + "?" + params.toString());
            asyncInstance.execute(url, params, callback);
        }
    }

    @Override
    public void getVisitorList(int curPage, int numPerPage,
            TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put("mimeType", JSON);
        params.put("userID", Config.getIns().getUserID());
        params.put("sessionID", Config.getIns().getSessionID());
        // Page number and page size are passed through without any range check.
        params.put("curPage", curPage);
        params.put("numPerPage", numPerPage);
        // The URL is rebuilt from the current server address and port on every call instead of
        // being read as a full address from Config, so there is no null check and the request is
        // always sent.
        String url = String.format("https://%s:%s/msp/mobile/getVisitorList",
                Config.getIns().getServerAddress(),
                Config.getIns().getServerPort());
        com.hikvision.master.util.Logger.i(TAG, "getVisitorList:url--->" + url + "?" + params.toString());
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    @Override
    public void getHistoryVisitor(TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put("mimeType", JSON);
        params.put("userID", Config.getIns().getUserID());
        params.put("sessionID", Config.getIns().getSessionID());
        // Always asks for page 1 with a page size of 500; no later pages are requested by this
        // method.
        params.put("curPage", 1);
        params.put("numPerPage", 500);
        String url = String.format(
                "https://%s:%s/msp/mobile/getHistoryVisitor",
                Config.getIns().getServerAddress(),
                Config.getIns().getServerPort());
        com.hikvision.master.util.Logger.i(TAG,
                "getHistoryVisitor:url--->" + url + "?" + params.toString());
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    @Override
    public void addVisitorAppoint(VisitorInfoParam visitorInfoParam,
            TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put("userID", Config.getIns().getUserID());
        params.put("sessionID", Config.getIns().getSessionID());
        params.put("visitorID", visitorInfoParam.getVisitorID());
        params.put("visitorName", visitorInfoParam.getVisitorName());
        params.put("visitorSex", visitorInfoParam.getVisitorSex());
        params.put("phoneNumber", visitorInfoParam.getPhoneNumber());
        params.put("carNumber", visitorInfoParam.getCarNumber());
        // Zero is treated as no identity and sent as an empty string; any other value is sent as
        // its decimal text, so 7 becomes "7".
        if (visitorInfoParam.getVisitorIdentityID() == 0) {
            params.put("visitorIdentityID", "");
        } else {
            params.put("visitorIdentityID",
                    String.valueOf(visitorInfoParam.getVisitorIdentityID()));
        }
        params.put("isVip", visitorInfoParam.getIsVip());
        params.put("visitorPopulation", visitorInfoParam.getPopulation());
        // masterID repeats the logged-in user's ID, the same value sent as userID.
        params.put("masterID", Config.getIns().getUserID());
        params.put("reason", visitorInfoParam.getReason());
        params.put("startTime", visitorInfoParam.getStartTime());
        params.put("endTime", visitorInfoParam.getEndTime());
        // The visitor's syscode is sent under the parameter name code.
        params.put("code", visitorInfoParam.getVisitorSyscode());
        params.put("cardNum", visitorInfoParam.getCardNum());
        params.put("registerID", visitorInfoParam.getRegisterID());
        //预约来访证件号
        params.put("credentials", visitorInfoParam.getCredentials());
        //证件类型
        params.put("credentialstype", visitorInfoParam.getCredentialsType());

        // orderID and operateType are copied from the bean unchanged; cancelVisitorAppoint sends
        // the same two fields to a separate endpoint.
        params.put("orderID", visitorInfoParam.getOrderID());
        params.put("operateType", visitorInfoParam.getOperateType());
        params.put("mimeType", JSON);
        String url = String.format("https://%s:%s/msp/mobile/visitorAppoint",
                Config.getIns().getServerAddress(),
                Config.getIns().getServerPort());
        com.hikvision.master.util.Logger.i(TAG,
                "visitorAppoint:url--->" + url + "?" + params.toString());
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    @Override
    public void getIdentityList(TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put("sessionID", Config.getIns().getSessionID());
        params.put("userID", Config.getIns().getUserID());
        params.put("mimeType", JSON);
        String url = String.format("https://%s:%s/msp/mobile/getIdentityList",
                Config.getIns().getServerAddress(),
                Config.getIns().getServerPort());
        com.hikvision.master.util.Logger.i(TAG,
                "getIdentityList:url--->" + url + "?" + params.toString());
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }

    @Override
    public void cancelVisitorAppoint(String orderID, String operateType,
            TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put("sessionID", Config.getIns().getSessionID());
        params.put("userID", Config.getIns().getUserID());
        params.put("mimeType", JSON);
        // Both values are sent as given, with no check for null or empty strings.
        params.put("orderID", orderID);
        params.put("operateType", operateType);
        String url = String
                .format("https://%s:%s/msp/mobile/cancelVisitorAppoint",
                        Config.getIns().getServerAddress(),
                        Config.getIns().getServerPort());
        com.hikvision.master.util.Logger.i(TAG,
                "getIdentityList:url--->" + url + "?" + params.toString());
        AsyncHttpExecute.getIns().execute(url, params, callBack);
    }
}
