/*
 * Lazily created singleton that connects the app to the EZOpenSDK account features. A bind
 * response is parsed by dealWithBOND, which hands the token to the SDK and then starts a
 * background thread that initializes the SDK, loads the user and starts push service. The user
 * wrapper, the access token and six HTTP public parameters are cached in fields, and each is
 * refetched while it is null (or empty, for the strings). The HTTP parameters come from a
 * non-public SDK method reached by reflection. Most methods share the instance lock, and logout
 * and resetUserInfo clear the caches so later getters fetch again.
 */
package com.hikvision.master.ys7.buiness;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.component.error.LastErrorCode;
import com.hikvision.master.msgcenter.business.PushServiceConfigBusiness;
import com.hikvision.master.ys7.EZVIZInitControl;
import com.hikvision.master.ys7.bean.UserInfo;
import com.hikvision.master.ys7.interfaces.IEZVIZAccountBusiness;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZUserInfo;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 萤石sdk相关(用户相关 登陆 退出)
 */
public class EZVIZAccountBusiness implements IEZVIZAccountBusiness {

  private static final String TAG = "EZVIZAccountBusiness";

  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static EZVIZAccountBusiness mSingleton = null;

  /**
   * Null means not loaded yet, or cleared by resetUserInfo or logout, so the next getUserInfo asks
   * the SDK again.
   */
  private UserInfo mUserInfo = null;

  /**
   * Filled only as a side effect of verifyAccessToken and cleared by logout.
   */
  private String mAccessToken = null;

  /**
   * This and the four fields after the constant cache values read through
   * GET_HTTP_PARAM_METHOD_NAME; a null or empty value triggers a new reflective read.
   */
  private String mClientType = null;

  /**
   * Name of the SDK's declared method that is invoked by reflection with one String key, such as
   * "clientType".
   */
  private static final String GET_HTTP_PARAM_METHOD_NAME = "getHTTPPublicParam";

  private String mFeatureCode = null;

  private String mOsVersion = null;

  private String mNetType = null;

  private String mSdkVersion = null;

  private String mAppId = null;

  /**
   * Synchronized on the class so two threads racing here cannot each construct an instance.
   */
  public static synchronized IEZVIZAccountBusiness getInstance() {
    if (mSingleton == null) {
      mSingleton = new EZVIZAccountBusiness();
    }
    return mSingleton;
  }

  private EZVIZAccountBusiness() {
  }

  @Override
  public int dealWithBOND(JSONObject jObject) {

    try {
      // Expects {"result":{"code":..,"msg":..,"data":{"accessToken":..}}}; any missing key throws
      // JSONException and the method returns -1.
      JSONObject resultJO = jObject.getJSONObject("result");
      final int code = resultJO.getInt("code");
      String msg = resultJO.getString("msg"); // 错误信息
      // Only code 200 reads "data" and acts on it; any other code, for example 401, is returned
      // unchanged and leaves the SDK token as it was.
      switch (code) {
        case 200:

          JSONObject dataJO = resultJO.getJSONObject("data");
          String accessToken = dataJO.getString("accessToken");
          // The token is set before the thread starts, so the init, user-info and push steps all
          // run with it in place.
          EZOpenSDK.getInstance().setAccessToken(accessToken);
          // The three steps run in order on a new thread, off the caller's thread; a failure in
          // getUserInfo is recorded there and does not stop push service from starting.
          new Thread(new Runnable() {
            @Override public void run() {
              //初始化萤石sdk
              new EZVIZInitControl().init();
              //获取用户信息
              EZVIZAccountBusiness.getInstance().getUserInfo();
              // 启动推送服务
              PushServiceConfigBusiness.getInstance().
                 startPushService(MasterApplication.getIns().getApplicationContext());
            }
          }).start();
          break;
      }
      return code;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return -1;
  }

  @Override
  public synchronized void gotoLoginPage() {
    EZOpenSDK.getInstance().openLoginPage();
  }

  @Override
  public synchronized void gotoChangePasswordPage() {
    EZOpenSDK.getInstance().openChangePasswordPage();
  }

  @Override
  public synchronized boolean verifyAccessToken(boolean isReport) {
    // The result is true only when both the SDK token object and its string are non-null and the
    // string is non-empty; when isReport is set, each failing case records the same invalid-token
    // error.
    boolean verifyResult = false;
    EZAccessToken accessToken = EZOpenSDK.getInstance().getEZAccessToken();
    if (null == accessToken) {
      if (isReport) {
        ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_WEB_ACCESS_TOKEN_INVAILD);
      }
    } else {
      // The cached token is overwritten here even when the SDK string is null or empty.
      mAccessToken = accessToken.getAccessToken();
      if (null == mAccessToken || mAccessToken.isEmpty()) {
        if (isReport) {
          ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_WEB_ACCESS_TOKEN_INVAILD);
        }
      } else {
        verifyResult = true;
      }
    }
    return verifyResult;
  }

  @Override
  public String getAccessToken() {
    // The cached token is reused as is; verification runs only when it is missing, so the result
    // can still be null or empty if the SDK holds no token.
    if (null == mAccessToken || mAccessToken.equals("")) {
      verifyAccessToken(true);
    }
    return mAccessToken;
  }

  @Override
  public void resetUserInfo() {
    // Uses the same lock as getUserInfo, so a reset cannot interleave with a fetch that is in
    // progress.
    synchronized (this) {
      mUserInfo = null;
    }
  }

  @Override
  public synchronized UserInfo getUserInfo() {
    // A null SDK result or a BaseException leaves the field null, so this call returns null and
    // the next call tries again.
    if (null == mUserInfo) {
      try {
        EZUserInfo userInfo = EZOpenSDK.getInstance().getUserInfo();
        if (null == userInfo) {
          mUserInfo = null;
        } else {
          mUserInfo = new UserInfo(userInfo);
        }
      } catch (BaseException e) {
        // Stores the SDK's own error code so callers can read it from ErrorsManager.
        ErrorsManager.getInstance().setLastError(e.getErrorCode());
        e.printStackTrace();
      }
    }
    return mUserInfo;
  }

  @Override
  public void getAllHttpPublicParam() {
    // Warms every parameter cache; each getter catches its own failure, so one missing value does
    // not stop the rest.
    getClientType();
    getFeatureCode();
    getOsVersion();
    getNetType();
    getSdkVersion();
    getAppId();
  }

  /**
   * 获取clientType
   *
   * @return 返回
   */
  @Override
  public synchronized String getClientType() {
    // Reflective call getHTTPPublicParam("clientType"); on any exception nothing is cached and
    // null is returned, and if the SDK instance is null the current cached value is returned.
    if (null == mClientType || mClientType.equals("")) {
      final EZOpenSDK ezOpenSDK = EZOpenSDK.getInstance();
      if (null != ezOpenSDK) {
        try {
          mClientType = (String) getPrivateMethodInvoke(ezOpenSDK,
             GET_HTTP_PARAM_METHOD_NAME, new Class[] { String.class }, "clientType");
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    }
    return mClientType;
  }

  /**
   * 获取feature_code
   *
   * @return 返回
   */
  @Override
  public synchronized String getFeatureCode() {
    // Same lazy reflective pattern as getClientType, with key "featureCode".
    if (null == mFeatureCode || mFeatureCode.equals("")) {
      final EZOpenSDK ezOpenSDK = EZOpenSDK.getInstance();
      if (null != ezOpenSDK) {
        try {
          mFeatureCode = (String) getPrivateMethodInvoke(ezOpenSDK,
             GET_HTTP_PARAM_METHOD_NAME, new Class[] { String.class }, "featureCode");
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    }
    return mFeatureCode;
  }

  /**
   * 获取osVersion
   *
   * @return 返回
   */
  @Override
  public synchronized String getOsVersion() {
    // Same pattern, with key "osVersion".
    if (null == mOsVersion || mOsVersion.equals("")) {
      final EZOpenSDK ezOpenSDK = EZOpenSDK.getInstance();
      if (null != ezOpenSDK) {
        try {
          mOsVersion = (String) getPrivateMethodInvoke(ezOpenSDK,
             GET_HTTP_PARAM_METHOD_NAME, new Class[] { String.class }, "osVersion");
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    }
    return mOsVersion;
  }

  /**
   * 获取netType
   *
   * @return 返回
   */
  @Override
  public synchronized String getNetType() {
    // Same pattern, with key "netType".
    if (null == mNetType || mNetType.equals("")) {
      final EZOpenSDK ezOpenSDK = EZOpenSDK.getInstance();
      if (null != ezOpenSDK) {
        try {
          mNetType = (String) getPrivateMethodInvoke(ezOpenSDK,
             GET_HTTP_PARAM_METHOD_NAME, new Class[] { String.class }, "netType");
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    }
    return mNetType;
  }

  /**
   * 获取sdkVersion
   *
   * @return 返回
   */
  @Override
  public synchronized String getSdkVersion() {
    // Same pattern, with key "sdkVersion".
    if (null == mSdkVersion || mSdkVersion.equals("")) {
      final EZOpenSDK ezOpenSDK = EZOpenSDK.getInstance();
      if (null != ezOpenSDK) {
        try {
          mSdkVersion = (String) getPrivateMethodInvoke(ezOpenSDK,
             GET_HTTP_PARAM_METHOD_NAME, new Class[] { String.class }, "sdkVersion");
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    }
    return mSdkVersion;
  }

  /**
   * 获取appId
   *
   * @return 返回
   */
  @Override
  public synchronized String getAppId() {
    if (null == mAppId || mAppId.equals("")) {
      final EZOpenSDK ezOpenSDK = EZOpenSDK.getInstance();
      if (null != ezOpenSDK) {
        try {
          // The key is passed as "appID", with that capitalization.
          mAppId = (String) getPrivateMethodInvoke(ezOpenSDK, GET_HTTP_PARAM_METHOD_NAME,
             new Class[] { String.class }, "appID");
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    }
    return mAppId;
  }

  /**
   * @param ezOpenSDK SDK操作对象
   * @param methodName 要调用的方法
   * @param parameterClass 方法的参数类型
   * @param args 方法参数 没有就空着,注意顺序和方法定义一致
   */
  private Object getPrivateMethodInvoke(Object ezOpenSDK,
                                        String methodName,
                                        Class<?>[] parameterClass,
                                        Object... args) throws Exception {
    // A null args array gives a null type list, which getDeclaredMethod treats as a method with no
    // parameters; otherwise the given types are used.
    Class<?>[] parameterTypes = null;
    if (null != args) {
      parameterTypes = parameterClass;
    }
    // getDeclaredMethod searches only methods declared on the runtime class itself, not inherited
    // ones; if the name is absent, NoSuchMethodException reaches the callers' catch.
    Method getMethod = ezOpenSDK.getClass().getDeclaredMethod(methodName, parameterTypes);
    // Needed to invoke a non-public method; without it, invoke throws IllegalAccessException.
    getMethod.setAccessible(true);
    // The callers cast the result to String; a wrong type fails with ClassCastException inside
    // their catch (Exception) blocks.
    return getMethod.invoke(ezOpenSDK, args);
  }

  /**
   * The SDK logout runs first, then the cached user and token are dropped. A later getUserInfo
   * or getAccessToken therefore fetches for the next login.
   */
  @Override
  public synchronized void logout() {
    EZOpenSDK.getInstance().logout();

    mUserInfo = null;
    mAccessToken = null;
  }
}
