/*
 * Drives an indoor intercom device through HCNetSDK over a cloud user session: it sends an app
 * key, reads the outdoor devices, unlocks, sends call commands and reads caller info and call
 * status. Every operation first calls createEzvizUser. That call reuses the session id stored on
 * the IndoorDevice when it is non-negative; otherwise it logs in with account data from
 * EZVIZAccountDeviceBusiness and stores the new id on the device. When an SDK call reports
 * failure, its last error code is stored in ErrorsManager and the method returns false, null or
 * -1. deleteEzvizUser ends the session and resets the id to -1, so the next operation logs in
 * again.
 */
package com.hikvision.master.live.business;

import android.util.Log;

import com.hikvision.master.callin.bean.CallerInfo;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.live.base.IndoorDevice;
import com.hikvision.master.live.base.OutdoorDevice;
import com.hikvision.master.live.interfaces.IInstantSignalBusiness;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.util.Logger;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_CALLER_INFO;
import com.hikvision.netsdk.NET_DVR_CALL_STATUS;
import com.hikvision.netsdk.NET_DVR_CONTROL_GATEWAY;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO;
import com.hikvision.netsdk.NET_DVR_SERVER_DEVICE_INFO;
import com.hikvision.netsdk.NET_DVR_VIDEO_CALL_PARAM;
import com.hikvision.netsdk.NET_DVR_XML_CONFIG_INPUT;
import com.hikvision.netsdk.NET_DVR_XML_CONFIG_OUTPUT;

import java.io.UnsupportedEncodingException;

public class InstantSignalBusiness implements IInstantSignalBusiness {
  private static final String TAG = InstantSignalBusiness.class.getSimpleName();

  /**
   * Created lazily by getInstance while the class lock is held.
   */
  private static InstantSignalBusiness mSingleton;

  /** the unlock type of outdoor */
  private static final byte OUTDOOR_UNLOCK_TYPE = 0;

  /**
   * The whole check-and-create runs under the class lock, so concurrent first calls still produce
   * a single instance.
   */
  public static InstantSignalBusiness getInstance() {
    synchronized (InstantSignalBusiness.class) {
      if (mSingleton == null) {
        mSingleton = new InstantSignalBusiness();
      }
      return mSingleton;
    }
  }

  private InstantSignalBusiness() {
  }

  /**
   * Ensures a session, then issues an ISAPI PUT through NET_DVR_STDXMLConfig. The request line and
   * XML body are UTF-8 encoded and copied into the struct's fixed buffers together with their byte
   * lengths. A failed login or encoding returns false without storing any error code.
   */
  public boolean sendAppKey(IndoorDevice indoorDevice) {
    boolean isSendSuccess = false;
    boolean isCreateEzvizUserSuccess = createEzvizUser(indoorDevice);
    if (!isCreateEzvizUserSuccess) {
      return isSendSuccess;
    }
    int dwUserIDNo = indoorDevice.getUserId();
    //PUT /ISAPI/VideoIntercom/AppKeyConfiguration       app密钥配置
    NET_DVR_XML_CONFIG_INPUT struXmlConfigInputInfo = new NET_DVR_XML_CONFIG_INPUT();

    //AppKeyConfiguration
    try {
      // The CRLF is part of the request line, so dwRequestUrlLen counts those two bytes as well.
      byte[] urlBytes = new String("PUT /ISAPI/VideoIntercom/AppKeyConfiguration" + "\r\n").getBytes("UTF-8");
      System.arraycopy(urlBytes, 0, struXmlConfigInputInfo.lpRequestUrl, 0, urlBytes.length);
      struXmlConfigInputInfo.dwRequestUrlLen = urlBytes.length;
      byte[] inBuffer =
          new String(
              "<AppKeyConfiguration version=\"2.0\" xmlns=\"http://www.isapi.org/ver20/XMLSchema\">\r\n"
                  + "<appKeyCode>YOUR_APP_KEY</appKeyCode>\r\n"
                  + "</AppKeyConfiguration>\r\n").getBytes("UTF-8");
      System.arraycopy(inBuffer, 0, struXmlConfigInputInfo.lpInBuffer, 0, inBuffer.length);
      struXmlConfigInputInfo.dwInBufferSize = inBuffer.length;
    }catch (UnsupportedEncodingException e){
      return isSendSuccess;
    }
    NET_DVR_XML_CONFIG_OUTPUT struXmlConfigOutputInfo = new NET_DVR_XML_CONFIG_OUTPUT();
    // Only the sizes are set, 10 * 1024 = 10240 bytes for both output and status; the response
    // content is not read afterwards.
    struXmlConfigOutputInfo.dwOutBufferSize = 10 * 1024;
    struXmlConfigOutputInfo.dwStatusSize = struXmlConfigOutputInfo.dwOutBufferSize;
    if (!HCNetSDK.getInstance().NET_DVR_STDXMLConfig(dwUserIDNo, struXmlConfigInputInfo, struXmlConfigOutputInfo)) {
      int lastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
      Log.i(TAG,"send appkey failed : " + lastError);
      ErrorsManager.getInstance().setLastError(lastError);
    }else{
      isSendSuccess = true;
      Log.i(TAG, "send appkey  : " + isSendSuccess );
    }
    return isSendSuccess;
  }

  /**
   * Command type 3 through sendCommand. The logged code is whatever ErrorsManager last holds, and
   * sendCommand sets it only when the SDK itself reports failure.
   */
  public boolean sendRefuseCommand(IndoorDevice indoorDevice) {
    // command type 3: refuse
    boolean isSendSuccess = sendCommand(indoorDevice, 3);
    if (!isSendSuccess) {
      int lastError = ErrorsManager.getInstance().getLastError();
      Logger.i(TAG, "send refuse command failed : " + lastError);
    }else{
      Logger.i(TAG, "send refuse command success");
    }
    return  isSendSuccess;

  }

  /**
   * Same pattern as sendRefuseCommand, with command type 5.
   */
  public boolean sendHungUpCommand(IndoorDevice indoorDevice) {
    // command type 5: hang up
    boolean isSendSuccess = sendCommand(indoorDevice, 5);
    if (!isSendSuccess) {
      int lastError = ErrorsManager.getInstance().getLastError();
      Logger.i(TAG, "send hung up failed : " + lastError);
    }else{
      Logger.i(TAG, "send hung up success");
    }
    return isSendSuccess;
  }

  @Override
  public boolean getOutDoorDeviceInfo(IndoorDevice indoorDevice) {
    boolean isGetDevicesSuccess = false;
    boolean isCreateEzvizUserSuccess = createEzvizUser(indoorDevice);
    if (!isCreateEzvizUserSuccess) {
      return isGetDevicesSuccess;
    }
    int userId = indoorDevice.getUserId();
    NET_DVR_SERVER_DEVICE_INFO strtDeviceInfo = new NET_DVR_SERVER_DEVICE_INFO();
    if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(userId, 16035,
        0, strtDeviceInfo)) {
      int lastError = HCNetSDK.getInstance().NET_DVR_GetLastError(); //  获取失败的错误码
      // The numeric code is turned into an SDK message only for the log; ErrorsManager receives
      // the numeric code.
      INT_PTR iLastErr1 = new INT_PTR();
      iLastErr1.iValue = lastError;
      String sLastErr1 = HCNetSDK.getInstance().NET_DVR_GetErrorMsg(iLastErr1);
      Logger.i(TAG, "get outdoor device failed : " + lastError + sLastErr1);
      ErrorsManager.getInstance().setLastError(lastError);
    }else{
      isGetDevicesSuccess = true;
      int deviceNum = strtDeviceInfo.dwDeviceNum;
      Logger.d(TAG, "num:---   "+deviceNum);
      // The count comes from the device; for example, dwDeviceNum 2 turns entries 0 and 1 of
      // struDeviceCfg into two OutdoorDevice objects.
      for (int i =0;i<deviceNum;i++) {
        OutdoorDevice outDoorDevice = new OutdoorDevice();
        // new String(byte[]) decodes the whole fixed-size name array with the platform default
        // charset, including any trailing padding bytes.
        outDoorDevice.setDeviceName(new String(strtDeviceInfo.struDeviceCfg[i].byDeviceName));
        outDoorDevice.setDeviceNo(strtDeviceInfo.struDeviceCfg[i].byDeviceID);
        outDoorDevice.setIndoorDeviceSerial(indoorDevice.getDeviceSerial());
        indoorDevice.addOutDoorDevice(outDoorDevice);
      }

    }

    return isGetDevicesSuccess;
  }

  /**
   * Synchronized; it requires a session, lockId >= 0 and a non-null pwd before building
   * NET_DVR_CONTROL_GATEWAY with byCommand 1. Lock type 0 puts lockId into dwGatewayIndex and uses
   * controlType. Type 1 puts lockId into wLockID and the password into byPassword. Any other type
   * sends only the command and lock type. The request goes out through NET_DVR_RemoteControl with
   * command 16009.
   */
  private synchronized boolean remoteUnlock(
      IndoorDevice indoorDevice,
      byte unLockType,
      byte controlType,
      int lockId,
      String pwd) {
    boolean isUnlockSuccess = false;
    boolean isCreateEzvizUserSuccess = createEzvizUser(indoorDevice);
    if (!isCreateEzvizUserSuccess) {
      return isUnlockSuccess;
    }
    if (lockId < 0) {
      return isUnlockSuccess;
    }
    if (pwd == null) {
      return isUnlockSuccess;
    }
    int userId = indoorDevice.getUserId();
    NET_DVR_CONTROL_GATEWAY struCtrlgw = new NET_DVR_CONTROL_GATEWAY();
    struCtrlgw.byCommand = 1;
    // 表示锁定类型：0 小门口机锁，1 智能锁
    struCtrlgw.byLockType = unLockType;
    byte SMART_LOCK_UNLOCK_TYPE = 1;
    if (unLockType == OUTDOOR_UNLOCK_TYPE ) {
      // lockId表示智能保网关编号
      struCtrlgw.dwGatewayIndex = lockId;
      struCtrlgw.byControlType = controlType;
    } else if (unLockType == SMART_LOCK_UNLOCK_TYPE ) {
      // lockId表示门锁或者音柱的ID
      struCtrlgw.wLockID = lockId;
      try {
        byte[] byteArray = pwd.getBytes("UTF-8");
        byte[] byteAcknowledge = new byte[16];
        // The password fills the front of a zero-initialized 16-byte array; for example, "1234"
        // occupies bytes 0 to 3 and bytes 4 to 15 stay zero.
        System.arraycopy(byteArray, 0, byteAcknowledge, 0, byteArray.length);
        struCtrlgw.byPassword = byteAcknowledge;
      }catch (UnsupportedEncodingException e){
        return  isUnlockSuccess;
      }
    }
    NET_DVR_CONTROL_GATEWAY strLock = struCtrlgw;
    if (!HCNetSDK.getInstance().NET_DVR_RemoteControl(userId,
        16009, strLock)) {
      int lastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
      Logger.i(TAG, "remote unlock failed : " + lastError);
      ErrorsManager.getInstance().setLastError(lastError);
    }else{
      isUnlockSuccess = true;
    }
    return isUnlockSuccess;
  }

  /**
   * Outdoor lock type 0 with control type 1 and an empty password; outDoorDeviceNo becomes the
   * gateway index, so a negative number returns false without an SDK call.
   */
  @Override
  public boolean liveViewUnlock(IndoorDevice indoorDevice, int outDoorDeviceNo) {
    // control type 1: unlock from live view
    return  remoteUnlock(indoorDevice,(byte) 0,(byte) 1,outDoorDeviceNo,"");
  }

  /**
   * A non-negative stored user id counts as an open session and returns true at once. After a
   * failed SDK login, new attempts are held off for 2000 ms: a failure at t=10000 ms makes a call
   * at 11500 return false without an SDK call, while a call at 12001 logs in again. Each required
   * field must be non-null and non-empty, or the method returns false without recording a failure
   * time or an error code. Callers are synchronized on the same monitor, which Java lets them
   * re-enter here.
   */
  private synchronized boolean createEzvizUser(IndoorDevice indoorDevice) {
    boolean isCreateEzvizUserSuccess = false;
    if (indoorDevice == null) {
      return isCreateEzvizUserSuccess;
    }
    int userId = indoorDevice.getUserId();
    if (userId >= 0) {
      return true;
    }
    if (indoorDevice.isCreateEzvizUserFailed()) {
      long currentTime = System.currentTimeMillis();
      long createEzvizUserFailedTime = indoorDevice.getCreateEzvizUserFailedTime();
      // The comparison is <=, so a call exactly 2000 ms after the failure is still held off.
      if (currentTime - createEzvizUserFailedTime <= 2000L) {
        return isCreateEzvizUserSuccess;
      }
    }
    NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO struLoginInfo = new NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO();
    NET_DVR_DEVICEINFO_V30 struDeviceInfo = new NET_DVR_DEVICEINFO_V30();
    //填充登录信息...
    try {
      String token = EZVIZAccountDeviceBusiness.getInstance().getAccessToken();
      if(token == null || token.isEmpty()) {
        return isCreateEzvizUserSuccess;
      }
      byte[] byAccessToken = token.getBytes("UTF-8");
      System.arraycopy(byAccessToken, 0, struLoginInfo.sAccessToken, 0, byAccessToken.length);
      byte[] byUrl = "https://open.ys7.com:443/api/device/transmission".getBytes("UTF-8");
      System.arraycopy(byUrl, 0, struLoginInfo.sUrl, 0, byUrl.length);
      //AppID
      String strAppID = EZVIZAccountDeviceBusiness.getInstance().getAppId();
      if (strAppID == null || strAppID.isEmpty()) {
        return isCreateEzvizUserSuccess;
      }
      byte[] byAppID = strAppID.getBytes("UTF-8");
      System.arraycopy(byAppID, 0, struLoginInfo.sAppID, 0, byAppID.length);
      //ClientType
      String strClientType =  EZVIZAccountDeviceBusiness.getInstance().getClientType();
      if (strClientType == null || strClientType.isEmpty()) {
        return isCreateEzvizUserSuccess;
      }
      byte[] byClientType = strClientType.getBytes("UTF-8");
      System.arraycopy(byClientType, 0, struLoginInfo.sClientType, 0, byClientType.length);
      //DeviceID
      String strDeviceId = indoorDevice.getDeviceSerial();
      if (strDeviceId == null || strDeviceId.isEmpty()) {
        return isCreateEzvizUserSuccess;
      }
      byte[] byDeviceId = strDeviceId.getBytes("UTF-8");
      System.arraycopy(byDeviceId, 0, struLoginInfo.sDeviceID, 0, byDeviceId.length);
      //FeatureCode
      String strFeatureCode = EZVIZAccountDeviceBusiness.getInstance().getFeatureCode();
      if (strFeatureCode == null || strFeatureCode.isEmpty()) {
        return isCreateEzvizUserSuccess;
      }
      byte[] byFeatureCode = strFeatureCode.getBytes("UTF-8");
      System.arraycopy(byFeatureCode, 0, struLoginInfo.sFeatureCode, 0, byFeatureCode.length);
      //NetType
      String strNetType = EZVIZAccountDeviceBusiness.getInstance().getNetType();
      if (strNetType == null || strNetType.isEmpty()) {
        return isCreateEzvizUserSuccess;
      }
      byte[] byNetType = strNetType.getBytes("UTF-8");
      System.arraycopy(byNetType, 0, struLoginInfo.sNetType, 0, byNetType.length);
      //OsVersion
      String strOsVersion = EZVIZAccountDeviceBusiness.getInstance().getOsVersion();
      if (strOsVersion == null || strOsVersion.isEmpty()) {
        return isCreateEzvizUserSuccess;
      }
      byte[] byOsVersion = strOsVersion.getBytes("UTF-8");
      System.arraycopy(byOsVersion, 0, struLoginInfo.sOsVersion, 0, byOsVersion.length);
      //SdkVersion
      String strSdkVersion =  EZVIZAccountDeviceBusiness.getInstance().getSdkVersion();
      if (strSdkVersion == null || strSdkVersion.isEmpty()) {
        return isCreateEzvizUserSuccess;
      }
      byte[] bySdkVersion = strSdkVersion.getBytes("UTF-8");
      System.arraycopy(bySdkVersion, 0, struLoginInfo.sSdkVersion, 0, bySdkVersion.length);
      //sEzvizServerAddress
      String strEzvizServerAddress = HttpUtil.getInetAddress("https://open.ys7.com");
      if (strEzvizServerAddress == null || strEzvizServerAddress.isEmpty()) {
        return isCreateEzvizUserSuccess;
      }
      byte[] byEzvizServerAddress = strEzvizServerAddress.getBytes("UTF-8");
      System.arraycopy(byEzvizServerAddress, 0, struLoginInfo.sEzvizServerAddress, 0, byEzvizServerAddress.length);
    }catch (UnsupportedEncodingException e){
      return  isCreateEzvizUserSuccess;
    }
    struLoginInfo.wPort = 443;
    // A negative id means the SDK login failed; a non-negative one becomes the device's session
    // id.
    userId = HCNetSDK.getInstance().NET_DVR_CreateOpenEzvizUser(struLoginInfo, struDeviceInfo);
    if (userId < 0) {
      // The timestamp starts the 2000 ms hold-off checked at the top of this method.
      indoorDevice.setCreateEzvizUserFailed(true);
      indoorDevice.setCreateEzvizUserFailedTime(System.currentTimeMillis());
      int lastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
      INT_PTR iLastErr2 = new INT_PTR();
      iLastErr2.iValue = lastError;
      String error = HCNetSDK.getInstance().NET_DVR_GetErrorMsg(iLastErr2);
      Logger.i(TAG, "create ezviz http user failed : " + lastError + error);
      ErrorsManager.getInstance().setLastError(lastError);
    } else {
      // Clearing the flag and storing the id lets later calls take the early return at userId >=
      // 0.
      indoorDevice.setCreateEzvizUserFailed(false);
      indoorDevice.setUserId(userId);
      isCreateEzvizUserSuccess = true;
    }
    return isCreateEzvizUserSuccess;
  }

  @Override
  public synchronized void deleteEzvizUser(IndoorDevice indoorDevice) {
    if (indoorDevice != null && indoorDevice.getUserId() >= 0) {
      HCNetSDK.getInstance().NET_DVR_DeleteOpenEzvizUser(indoorDevice.getUserId());
      indoorDevice.setUserId(-1);
    }

  }

  /**
   * Accepts command values 0 to 6 inclusive; for example, 7 or -1 returns false without an SDK
   * call and without setting an error code. The login check runs first, so even a rejected value
   * can open a session. The value goes in dwCmdType of NET_DVR_VIDEO_CALL_PARAM, sent through
   * NET_DVR_SetDVRConfig with command 16036.
   */
  private synchronized boolean sendCommand(IndoorDevice indoorDevice, int commandValue) {
    boolean isSendSuccess = false;
    boolean isCreateEzvizUserSuccess = createEzvizUser(indoorDevice);
    if (!isCreateEzvizUserSuccess) {
      return isSendSuccess;
    }
    if (commandValue < 0) {
      return isSendSuccess;
    }
    if (commandValue > 6) {
      return isSendSuccess;
    }

    //NET_DVR_SetDVRConfig
    int userId = indoorDevice.getUserId();
    NET_DVR_VIDEO_CALL_PARAM strtVideoCallParamInfo = new NET_DVR_VIDEO_CALL_PARAM();
    strtVideoCallParamInfo.dwCmdType = commandValue;

    if (!HCNetSDK.getInstance()
        .NET_DVR_SetDVRConfig(userId, 16036, 0,
            strtVideoCallParamInfo)) {

      int lastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
      Logger.i(TAG, "send command failed : " + lastError);
      ErrorsManager.getInstance().setLastError(lastError);
    } else {

      isSendSuccess = true;
    }
    return isSendSuccess;
  }

  /**
   * Command type 6; unlike the refuse, hang-up and answer wrappers, it logs nothing.
   */
  public boolean sendBusyCommand(IndoorDevice indoorDevice) {
    // command type 6: busy
    return sendCommand(indoorDevice, 6);
  }

  /**
   * Returns null when either the login or the NET_DVR_GetDVRConfig read (command 16033) fails;
   * otherwise the raw struct is wrapped in a CallerInfo.
   */
  public synchronized CallerInfo getCallerInfo(IndoorDevice indoorDevice) {
    CallerInfo info = null;
    boolean isCreateEzvizUserSuccess = createEzvizUser(indoorDevice);
    if (!isCreateEzvizUserSuccess) {
      return info;
    }
    int userId = indoorDevice.getUserId();
    //NET_DVR_GetDVRConfig
    NET_DVR_CALLER_INFO strtCallerInfo = new NET_DVR_CALLER_INFO();
    if (!HCNetSDK.getInstance()
        .NET_DVR_GetDVRConfig(userId, 16033, 0,
            strtCallerInfo)) {
      int lastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
      ErrorsManager.getInstance().setLastError(lastError);
    } else {
      info = new CallerInfo(strtCallerInfo);
    }
    return  info;

  }

  /**
   * Returns -1 when the login or NET_DVR_GetDeviceStatus (command 16034, no condition buffer)
   * fails. Otherwise it returns byCallStatus, a signed byte widened to int.
   */
  public synchronized int getCallStatus(IndoorDevice indoorDevice) {
    int callStatus = -1;
    boolean isCreateEzvizUserSuccess = createEzvizUser(indoorDevice);
    if (!isCreateEzvizUserSuccess) {
      return callStatus;
    }

    int userId = indoorDevice.getUserId();
    NET_DVR_CALL_STATUS strtStatusInfo = new NET_DVR_CALL_STATUS();
    //NET_DVR_GetDeviceStatus
    if (!HCNetSDK.getInstance()
        .NET_DVR_GetDeviceStatus(userId, 16034, null,
            strtStatusInfo)) {

      int lastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
      Logger.i(TAG, "get call status failed : " + lastError);
      ErrorsManager.getInstance().setLastError(lastError);
    } else {
      callStatus =strtStatusInfo.byCallStatus;
    }
    return callStatus;
  }

  /**
   * Command type 2 through sendCommand, logged the same way as the refuse command.
   */
  public boolean sendAnswerCommand(IndoorDevice indoorDevice) {
    // command type 2: answer
    boolean isSendSuccess = sendCommand(indoorDevice, 2);
    if (!isSendSuccess) {
      int lastError = ErrorsManager.getInstance().getLastError();
      Logger.i(TAG, "send answer command failed : " + lastError);
    }else{
      Logger.i(TAG, "send answer command success");
    }
    return  isSendSuccess;
  }
}
