/*
 * Keeps a per-thread last error code and turns codes into user-facing text from the app's string
 * resources. A caller records a failure with one of the setLastError methods. The same thread then
 * reads it back with getLastError and passes it to getErrorString for a message. The RTSP and
 * PlaySDK setters shift raw library codes by the base values defined in LastErrorCode, which moves
 * them into their own ranges. One lazily created instance is shared by all threads; only the
 * stored code differs per thread.
 */
package com.hikvision.master.component.error;

import android.content.Context;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;

public class ErrorsManager {
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static ErrorsManager mInstance = null;

    // 获取错误码与错误串的对应
    private final Context mContext;

    // 使用线程局部变量保存错误码，使用对应线程操作
    private final ThreadLocal<Integer> mThreadLocal = new ThreadLocal<Integer>();

    /**
     * 获取当前实例
     *
     * @return
     */
    public static synchronized ErrorsManager getInstance() {
        // getInstance is synchronized on the class, so two threads racing on the first call still
        // get the same instance.
        if (null == mInstance) {
            mInstance = new ErrorsManager();
        }

        return mInstance;
    }

    /**
     * 构造函数
     */
    private ErrorsManager() {
        // The Context is read once here and kept for the singleton's life; every message lookup in
        // getErrorString goes through it.
        mContext = MasterApplication.getIns();
    }

    /**
     * 设置最后一次错误值
     */
    public void setLastError(int errorCode) {
        // Stored only for the calling thread, so a code set on a worker thread is not visible to
        // getLastError on another thread.
        mThreadLocal.set(errorCode);
    }

    /**
     * 设置最后一次Rtsp错误码，网络库的错误码和本地库的错误码是相同的，因此需要为他们划定范围进行区分
     */
    public void setLastErrorRTSP(int errorCode) {
        // Offset by 340000, the value of LastErrorCode.ERROR_RTSP_BASE_ERROR: a raw RTSP code 410
        // is stored as 340410, which equals ERROR_RTSP_DEVICE_CONNECTION_LIMIT.
        mThreadLocal.set(340000 + errorCode);
    }

    /**
     * 设置最后一次PlaySDK的错误码，网络库的错误码和本地库的错误码是相同的，因此需要为他们划定范围进行区分
     */
    public void setLastErrorPlaySDK(int errorCode) {
        // Offset by 8000, the value of LastErrorCode.ERRIR_PLAYSDK_BASE_ERROR: a raw PlaySDK code
        // 0 is stored as 8000, which getErrorString maps to the playback exception text.
        mThreadLocal.set(8000 + errorCode);
    }

    /**
     * 获取最后一次错误
     *
     * @return
     */
    public int getLastError() {
        Integer value = mThreadLocal.get();
        // A thread that never set a code gets 0, the same value as LastErrorCode.ERROR_DEFALT.
        return value == null ? 0 :  value;
    }

    /**
     * 根据错误码获取错误描述
     * @return
     */
    public String getErrorString(int iError) {
        String szErrorString;
        // Each case picks one string resource, and several codes share a message. Codes with no
        // case, including every value in the RTSP range, get the generic error-code label with the
        // number appended.
        switch (iError) {
            case LastErrorCode.ERROR_NETWORK_NOT_REACHABLE:
                szErrorString = mContext.getString(R.string.kErrorNetworkNotReachable);
                break;
            case LastErrorCode.ERROR_WEB_SERVER_EXCEPTION:
                szErrorString = mContext.getString(R.string.kServerError);
                break;

            case LastErrorCode.ERROR_NO_RECORD_FILE:
                szErrorString = mContext.getString(R.string.kErrorPlaybackNoRecording);
                break;

            case LastErrorCode.ERROR_PLAY_EXCEPTION:
                szErrorString = mContext.getString(R.string.kErrorPlaybackException);
                break;

            // 回放相关
            case LastErrorCode.ERROR_PLAYBACK_EXCEPTION:
            case LastErrorCode.ERRIR_PLAYSDK_BASE_ERROR:
                szErrorString = mContext.getString(R.string.kErrorPlaybackException);
                break;
            case LastErrorCode.ERROR_RECORD_START:
                szErrorString = mContext.getString(R.string.kErrorStartRecordFail);
                break;

            case LastErrorCode.ERROR_RECORD_FULL:
                szErrorString = mContext.getString(R.string.kExternalStoragyInsufficientSpace);
                break;

            case LastErrorCode.ERROR_GET_NET_DATA_FAIL:
                szErrorString = mContext.getString(R.string.kErrorGetNetDataFail);
                break;

            case LastErrorCode.ERROR_WEB_NETWORK_EXCEPTION:
                szErrorString = mContext.getString(R.string.network_exception);
                break;

            // 萤石云token过期或无效
            case LastErrorCode.ERROR_WEB_ACCESS_TOKEN_INVAILD:
            // An invalid token (110002) and an expired one (110003) show the same message; the
            // replay code 110012 has no case and takes the default branch.
            case LastErrorCode.ERROR_WEB_ACCESS_TOKEN_EXPIRE:
                szErrorString = mContext.getString(R.string.kEzvizTokenInvaild);
                break;

            // 验证码错误
            case LastErrorCode.ERROR_WEB_VERIFY_CODE_ERROR:
                szErrorString =mContext.getString(R.string.add_fail_verifycode_error);
                break;

            // 设备不存在或未激活
            case LastErrorCode.ERROR_WEB_DEVICE_NOT_EXIT:
                szErrorString = mContext.getString(R.string.add_fail_no_device);
                break;

            // 摄像头不存在或未激活
            case LastErrorCode.ERROR_WEB_CAMERA_NOTEXIT:
                szErrorString = mContext.getString(R.string.fail_camera_noexsit);
                break;

            // 摄像头已经添加到该账号
            case LastErrorCode.ERROR_WEB_CAMERA_ADDED_MORE:
                szErrorString = mContext.getString(R.string.fail_camera_add_already);
                break;

            // 网络断开，操作失败
            case LastErrorCode.ERROR_WEB_NET_EXCEPTION:
                // The web code 99991 shares the not-reachable message with the local code 5600.
                szErrorString = mContext.getString(R.string.kErrorNetworkNotReachable);
                break;

            // 未绑定手机或者邮箱
            case LastErrorCode.ERROR_Unbound_EZAccount:
                szErrorString = mContext.getString(R.string.error_unbond_account);
                break;

            case LastErrorCode.ERROR_WEB_DEVICE_SN_ERROR:
                szErrorString = mContext.getString(R.string.live_add_scan_error);
                break;

            case LastErrorCode.ERROR_WEB_DEVICE_NO_OUT_LIMIT_ERROR:
                szErrorString = mContext.getString(R.string.add_full);
                break;

            case LastErrorCode.ERROR_SMS_TO_MUCH:
                szErrorString = mContext.getString(R.string.sms_to_much);
                break;

            case LastErrorCode.RENAME_DEVICE_ERROR:
                szErrorString = mContext.getString(R.string.rename_error_120018);
                break;
            case LastErrorCode.ERROR_WEB_DEVICE_ONLINE_ADD_OWN_AGAIN:
                //设备在线，并且添加到自己账号
                szErrorString = mContext.getString(R.string.add_fail_20020);
                break;
            case LastErrorCode.ERROR_WEB_DEVICE_ONLINE_ADD_OTHER_ACCOUNT:
                //设备在线，并且添加到他人账号
                szErrorString = mContext.getString(R.string.add_fail_20022);
                break;
            case LastErrorCode.ERROR_WEB_DIVICE_NOT_ONLINE:
                //设备未上线
                szErrorString = mContext.getString(R.string.add_fail_20023);
                break;
            case LastErrorCode.ERROR_WEB_DEVICE_OFFLINE_ADD_OTHER_ACCOUNT:
                //设备离线，并且添加到他人账号
                szErrorString = mContext.getString(R.string.add_fail_20024);
                break;
            case LastErrorCode.ERROR_WEB_DEVICE_OFFLINE_ADD_OWN_AGAIN:
                //设备离线，并且添加到自己账号
                szErrorString = mContext.getString(R.string.add_fail_20029);
                break;
            // The account code 101011 and the device-add code 120010 both show the verify-code
            // message.
            case LastErrorCode.ERROR_VERIFY_CODE_ERROR:
                szErrorString = mContext.getString(R.string.add_fail_verifycode_error);
                break;
            case LastErrorCode.ERROR_NOT_INDOOR:
                //非室内机设备
                szErrorString = mContext.getString(R.string.add_fail_not_indoor);
                break;
            default:
                // Example: 340410 yields the kErrorCode string followed by ": 340410".
                szErrorString = mContext.getString(R.string.kErrorCode) + ": " + iError;
                break;
        }

        return szErrorString;
    }

}
