/*
 * Wraps the EZOpenSDK as a single shared object that checks, probes, adds, renames, deletes and
 * looks up cloud cameras, validates the stored access token and reads the SDK's HTTP public
 * parameters. Each SDK call first checks the network and records any failure code in
 * ErrorsManager, so callers read the cause from there after a false or null result. The two UI
 * entry points validate input, show a loading dialog, run the SDK call on a new thread and report
 * back through the Handler the caller passes in, using the MSG_ codes below. Parameter getters
 * read a private SDK method by reflection once and cache the non-empty result.
 */
package com.hikvision.master.live.business;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.component.error.LastErrorCode;
import com.hikvision.master.live.interfaces.IEZVIZAccountDeviceBusiness;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.util.RegExpUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.util.ConnectionDetector;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

public class EZVIZAccountDeviceBusiness implements IEZVIZAccountDeviceBusiness {

    /**
     * Handler that sendMessage posts to; it is set by queryEZVIZDeviceBySerial or
     * addDeviceBySerial before their worker thread starts, and each call replaces the one from the
     * call before.
     */
    private Handler mHandler;

    /**
     * 局域网设备扫描验证失败
     */
    public static final int MSG_LOCAL_VALIDATE_SERIALNO_FAIL = 8;
    /**
     * Values placed in Message.what; the two _FAIL codes also carry an Integer error code in
     * Message.obj.
     */
    public static final int MSG_ADD_CAMERA_SUCCESS = 10;
    public static final int MSG_ADD_CAMERA_FAIL = 12;
    public static final int MSG_QUERY_CAMERA_FAIL = 6;
    public static final int MSG_QUERY_CAMERA_SUCCESS = 7;

    /**
     * Result of the latest probe in queryEZVIZDeviceBySerial; written by the worker thread and
     * null when that probe failed.
     */
    private EZProbeDeviceInfo mDeviceInfo = null;

    /**
     * AccessToken信息
     */
    private String mAccessToken;
    /**
     * Cached SDK HTTP public parameters; each is filled on first successful read and kept only
     * while non-empty, so a null or empty value is fetched again.
     */
    private String mClientType;
    private String mFeatureCode;
    private String mOsVersion;
    private String mNetType;
    private String mSdkVersion;
    private String mAppId;

    /**
     * Name of the private EZOpenSDK method read through reflection, called with one String key
     * such as "clientType".
     */
    private static final String GET_HTTP_PARAM_METHOD_NAME = "getHTTPPublicParam";

    private static EZVIZAccountDeviceBusiness mSingleton;

    /**
     * Private constructor, so instances come only from getInstance.
     */
    private EZVIZAccountDeviceBusiness() {
    }

    /**
     * 获取单例
     *
     * @return 获取单例返回值
     */
    public static synchronized IEZVIZAccountDeviceBusiness getInstance() {
        // Lazy creation inside a synchronized static method, so concurrent first calls still
        // produce one instance.
        if (mSingleton == null) {

            mSingleton = new EZVIZAccountDeviceBusiness();
        }
        return mSingleton;
    }

    /**
     * Deletes a device from the account; returns false when offline (recording
     * ERROR_NETWORK_NOT_REACHABLE) or when the SDK throws (recording the SDK error code).
     */
    @Override
    public boolean deleteDeviceWithServer(String deviceSN) {
        boolean result = false;
        try {
            if (!HttpUtil.isNetWorkConnected()) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
            } else {
                result = EZOpenSDK.getInstance().deleteDevice(deviceSN);
            }
        } catch (BaseException e) {
            ErrorsManager.getInstance().setLastError(e.getErrorCode());
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void queryEZVIZDeviceBySerial(Activity activity, final String mSerialNum,
                                         Handler mHandler) {
        // A null serial or one rejected by RegExpUtil only shows a toast; no dialog, thread or
        // Handler message follows.
        if (mSerialNum != null && RegExpUtil.validateDeviceSerialNo(mSerialNum)) {

            UIUtils.showLoadingProgressDialog(activity, R.string.dialog_loading);

            // Stored before the thread starts, since sendMessage in the worker reads this field.
            this.mHandler = mHandler;

            Runnable runable = new Runnable() {

                @Override
                public void run() {

                    // Runs off the calling thread; probeDeviceInfo already stored the failure
                    // cause in ErrorsManager, which the null branch forwards in the fail message.
                    mDeviceInfo = probeDeviceInfo(mSerialNum);

                    if (mDeviceInfo == null) {
                        int error = ErrorsManager.getInstance().getLastError();

                        sendMessage(MSG_QUERY_CAMERA_FAIL, error);

                    } else {
                        // 只支持 DS-KH 系列设备
                        if (mDeviceInfo.getFullSerial().startsWith("DS-KH")) {
                            sendMessage(MSG_QUERY_CAMERA_SUCCESS);
                        } else {
                            // A found device whose full serial lacks the "DS-KH" prefix is
                            // reported as MSG_ADD_CAMERA_FAIL with ERROR_NOT_INDOOR, not as a
                            // query failure.
                            sendMessage(MSG_ADD_CAMERA_FAIL, LastErrorCode.ERROR_NOT_INDOOR);
                        }
                    }
                }
            };

            // The method returns at once; the outcome arrives only through the Handler.
            new Thread(runable).start();

        } else {
            Toaster.showShort(activity, activity.getString(R.string.live_add_scan_error));
        }

    }

    @Override
    public boolean addDeviceBySerial(Activity activity, final String mSerialNum, final String mVerifyCode, Handler mHandler) {
        // The network and verify-code checks run on the calling thread and end with a toast and
        // false, without showing the dialog or sending any message.
        if (!ConnectionDetector.isNetworkAvailable(activity)) {

            Toaster.showShort(activity, R.string.add_camera_fail_network_exception);
            return false;

        } else if (TextUtils.isEmpty(mVerifyCode)) {

            Toaster.showShort(activity, R.string.input_device_verifycode);
            return false;
        } else {

            UIUtils.showLoadingProgressDialog(activity, R.string.dialog_loading);

            // Must be set before the thread below starts so its result reaches this caller's
            // Handler.
            this.mHandler = mHandler;

            new Thread() {
                @Override
                public void run() {
                    // addDeviceWithServer records the failure cause in ErrorsManager, read right
                    // after to fill the fail message.
                    boolean result = addDeviceWithServer(mSerialNum, mVerifyCode);

                    if (!result) {
                        int errorCode = ErrorsManager.getInstance().getLastError();
                        sendMessage(MSG_ADD_CAMERA_FAIL, errorCode);
                    } else {
                        sendMessage(MSG_ADD_CAMERA_SUCCESS);
                    }
                }

            }.start();
            // True only means the add was started; success or failure comes later as
            // MSG_ADD_CAMERA_SUCCESS or MSG_ADD_CAMERA_FAIL.
            return true;
        }

    }

    private void sendMessage(int what) {
        // Message without obj; used for the success codes.
        Message msg = new Message();
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    private void sendMessage(int what, int errorCode) {
        Message msg = new Message();
        msg.what = what;
        // The int is autoboxed to Integer, so handlers read the error code by casting msg.obj.
        msg.obj = errorCode;
        mHandler.sendMessage(msg);
    }

    /**
     * Renames a device in the cloud, following the same pattern as deleteDeviceWithServer: false
     * on no network or SDK exception, with the cause in ErrorsManager.
     */
    @Override
    public boolean renameDeviceWithServer(String deviceSN, String deviceName) {
        boolean result = false;
        try {
            if (!HttpUtil.isNetWorkConnected()) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
            } else {
                result = EZOpenSDK.getInstance().setDeviceName(deviceSN, deviceName);
            }
        } catch (BaseException e) {
            ErrorsManager.getInstance().setLastError(e.getErrorCode());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Probes a serial in the cloud; returns null when offline or when the SDK throws, leaving the
     * reason in ErrorsManager.
     */
    @Override
    public EZProbeDeviceInfo probeDeviceInfo(String deviceSN) {
        EZProbeDeviceInfo info = null;
        try {
            if (!HttpUtil.isNetWorkConnected()) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
            } else {
                info = EZOpenSDK.getInstance().probeDeviceInfo(deviceSN);
            }
        } catch (BaseException e) {
            ErrorsManager.getInstance().setLastError(e.getErrorCode());
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Adds a device with its verify code; false means offline or an SDK error, with the cause
     * recorded for addDeviceBySerial to forward.
     */
    @Override
    public boolean addDeviceWithServer(String deviceSN, String deviceVerifyCode) {
        boolean result = false;
        try {
            if (!HttpUtil.isNetWorkConnected()) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
            } else {
                result = EZOpenSDK.getInstance().addDevice(deviceSN, deviceVerifyCode);
            }
        } catch (BaseException e) {
            ErrorsManager.getInstance().setLastError(e.getErrorCode());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 说明：同步服务器的所有摄像头设备
     */
    @SuppressWarnings("unused")
    private boolean getAllDeviceWithServer(List<EZCameraInfo> cameraInfoList,
                                           List<EZDeviceInfo> deviceInfoList) {
        // An empty camera list returns false, as does any lookup failure; true only when every
        // camera's serial ended up present in deviceInfoList.
        boolean result = false;
        if (!cameraInfoList.isEmpty()) {

            for (EZCameraInfo cameraInfo : cameraInfoList) {
                boolean flag = false;

                String deviceSerial = cameraInfo.getDeviceSerial();

                // Linear match by serial; for cameras A and B against a list holding only A, A is
                // found here and B is fetched below and appended.
                for (EZDeviceInfo deviceInfo : deviceInfoList) {
                    if (deviceSerial.equals(deviceInfo.getDeviceSerial())) {
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    // Fetched info gets the camera's serial set before it is appended, so later
                    // iterations can match it.
                    EZDeviceInfo deviceInfo = this.searchDeviceWithServer(deviceSerial);
                    if (deviceInfo != null) {
                        deviceInfo.setDeviceSerial(deviceSerial);
                        deviceInfoList.add(deviceInfo);
                    } else {
                        // Stops at the first failed lookup; devices appended earlier stay in
                        // deviceInfoList.
                        return result;
                    }

                }

            }
            result = true;
        }
        return result;
    }

    /**
     * Synchronized lookup by serial with no network pre-check, so an offline failure shows up only
     * as an SDK exception code; returns null on error.
     */
    @Override
    public synchronized EZDeviceInfo searchDeviceWithServer(String deviceSN) {
        EZDeviceInfo deviceInfo = null;
        try {

            deviceInfo = EZOpenSDK.getInstance().getDeviceInfoBySerial(deviceSN);

        } catch (BaseException e) {
            ErrorsManager.getInstance().setLastError(e.getErrorCode());
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * 验证AccessToken是否有效
     */
    @Override
    public boolean verifyAccessToken(boolean setErrorCode) {
        // Token is read from the SDK each time; mAccessToken is overwritten as a side effect for
        // getAccessToken to return.
        EZAccessToken token = EZOpenSDK.getInstance().getEZAccessToken();
        if (token == null) {
            if (setErrorCode) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_WEB_ACCESS_TOKEN_INVAILD);
            }
            return false;
        } else {
            mAccessToken = token.getAccessToken();
            if (mAccessToken == null || mAccessToken.isEmpty()) {
                if (setErrorCode) {
                    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_WEB_ACCESS_TOKEN_INVAILD);
                }
                return false;
            }
            // Expiry is checked only when expire is positive and a generate time was stored; e.g.
            // generateTime 1000, now 5000, expire 3000 gives 4000 >= 3000, so the token is
            // rejected.
            int expire = token.getExpire();
            if (expire > 0) {
                long generateTime = Config.getIns().getAccessTokenGenerateTime();
                Calendar calendar = Calendar.getInstance();
                long now = calendar.getTimeInMillis();
                if (generateTime > 0L && now - generateTime >= expire) {
                    if (setErrorCode) {
                        // Numeric error code set on expiry, unlike the named constant used for a
                        // missing token.
                        ErrorsManager.getInstance().setLastError(110003);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String getAccessToken() {
        // Read from the SDK on each call, so a later sign-in (another account) is used at once and
        // nothing is returned after a sign-out.
        if (!verifyAccessToken(true)) {
            return null;
        }
        // Holds the value verifyAccessToken just read and checked as non-empty.
        return this.mAccessToken;
    }

    /**
     * Returns the cached clientType or reads it by reflection; returns null on any reflection or
     * invoke exception, without changing the cache; if the SDK instance is null, returns the
     * current field.
     */
    @Override
    public String getClientType() {
        if (mClientType == null || mClientType.equals("")) {
            EZOpenSDK instance = EZOpenSDK.getInstance();
            if (instance != null) {
                try {
                    // The key string is passed as the single String argument to the private SDK
                    // method.
                    mClientType = (String) getPrivateMethodInvoke(instance, GET_HTTP_PARAM_METHOD_NAME
                            , new Class[]{String.class}, "clientType");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return mClientType;
    }


    @Override
    public String getFeatureCode() {
        if (mFeatureCode == null || mFeatureCode.equals("")) {
            EZOpenSDK instance = EZOpenSDK.getInstance();
            if (instance != null) {
                try {
                    mFeatureCode = (String) getPrivateMethodInvoke(instance, GET_HTTP_PARAM_METHOD_NAME,
                            new Class[]{String.class}, "featureCode");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return mFeatureCode;
    }

    @Override
    public String getOsVersion() {
        if (mOsVersion == null || mOsVersion.equals("")) {
            EZOpenSDK instance = EZOpenSDK.getInstance();
            if (instance != null) {
                try {
                    mOsVersion = (String) getPrivateMethodInvoke(instance, GET_HTTP_PARAM_METHOD_NAME,
                            new Class[]{String.class}, "osVersion");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return mOsVersion;
    }

    @Override
    public String getNetType() {
        if (mNetType == null || mNetType.equals("")) {
            EZOpenSDK instance = EZOpenSDK.getInstance();
            if (instance != null) {
                try {
                    mNetType = (String) getPrivateMethodInvoke(instance, GET_HTTP_PARAM_METHOD_NAME,
                            new Class[]{String.class}, "netType");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return mNetType;
    }

    @Override
    public String getSdkVersion() {
        if (mSdkVersion == null || mSdkVersion.equals("")) {
            EZOpenSDK instance = EZOpenSDK.getInstance();
            if (instance != null) {
                try {
                    mSdkVersion = (String) getPrivateMethodInvoke(instance, GET_HTTP_PARAM_METHOD_NAME,
                            new Class[]{String.class}, "sdkVersion");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return mSdkVersion;
    }

    /**
     * 获取AppId
     *
     * @return APPID参数
     */
    @Override
    public String getAppId() {
        if (mAppId == null || mAppId.equals("")) {
            EZOpenSDK instance = EZOpenSDK.getInstance();
            if (instance != null) {
                try {
                    // The key here is "appID", with that capitalization, passed as the String
                    // argument.
                    mAppId = (String) getPrivateMethodInvoke(instance, GET_HTTP_PARAM_METHOD_NAME,
                            new Class[]{String.class}, "appID");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return mAppId;
    }

    // 通过反射调用 SDK 的私有方法
    private Object getPrivateMethodInvoke(Object instance, String methodName,
                                          Class<?>[] parameterClass, Object... args) throws Exception {
        // With varargs, args is non-null unless null is passed explicitly; a null parameterTypes
        // makes getDeclaredMethod look up a no-argument method.
        Class<?>[] parameterTypes = null;
        if (args != null) {
            parameterTypes = parameterClass;
        }

        // getDeclaredMethod searches only the runtime class of instance, not its superclasses, and
        // throws NoSuchMethodException if the name and types do not match.
        Method method = instance.getClass().getDeclaredMethod(methodName, parameterTypes);
        // Needed to call a private method; without it invoke throws IllegalAccessException.
        method.setAccessible(true);
        // Exceptions thrown inside the SDK method arrive wrapped in InvocationTargetException,
        // which the getters catch and turn into null.
        return method.invoke(instance, args);

    }


}
