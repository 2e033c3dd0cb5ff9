/*
 * Stand-in for the device SDK (com.hikvision.netsdk.HCNetSDK): sessions with the indoor units of the
 * cloud account (opened with the cloud access token) and the intercom commands the app sends them,
 * answered from the cloud world (com.videogo.openapi.CloudWorld).
 */
package com.hikvision.netsdk;

import com.videogo.openapi.CloudWorld;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HCNetSDK {

    public static final int NET_DVR_GET_CALLER_INFO = 16033;
    public static final int NET_DVR_GET_CALL_STATUS = 16034;
    public static final int NET_DVR_GET_SERVER_DEVICE_INFO = 16035;
    public static final int NET_DVR_SET_CALL_COMMAND = 16036;
    public static final int NET_DVR_REMOTECONTROL_GATEWAY = 16009;

    // Error numbers of this SDK.
    public static final int NET_DVR_NOERROR = 0;
    public static final int NET_DVR_TOKEN_ERROR = 1;
    public static final int NET_DVR_NOINIT = 3;
    public static final int NET_DVR_DEVICE_OFFLINE = 7;
    public static final int NET_DVR_PARAMETER_ERROR = 17;
    public static final int NET_DVR_NOSUPPORT = 23;
    public static final int NET_DVR_STATE_ERROR = 29;
    public static final int NET_DVR_NO_DEVICE = 41;
    public static final int NET_DVR_USERNOTEXIST = 47;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final HCNetSDK INSTANCE = new HCNetSDK();

    private final ThreadLocal<Integer> mLastError = new ThreadLocal<Integer>();
    private final Map<Integer, String> mSessionSerial = new HashMap<Integer, String>();
    private final Map<Integer, Integer> mSessionEpoch = new HashMap<Integer, Integer>();
    private boolean mInit;
    private int mNextUserId;
    private byte mEnableAbilityParse;

    private HCNetSDK() {
    }

    public static HCNetSDK getInstance() {
        return INSTANCE;
    }

    public synchronized boolean NET_DVR_Init() {
        mInit = true;
        return true;
    }

    public synchronized boolean NET_DVR_Cleanup() {
        mInit = false;
        mSessionSerial.clear();
        mSessionEpoch.clear();
        return true;
    }

    /**
     * Only checks that a path is given; the SDK loads its local ability files from that path,
     * which does not happen here.
     */
    public boolean NET_DVR_SetSimAbilityPath(String abilityPath, String sdCardPath) {
        return abilityPath != null;
    }

    /**
     * Only byEnableAbilityParse is kept; the SDK's local config has more fields, which are neither
     * filled nor stored here.
     */
    public synchronized boolean NET_DVR_GetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) {
        cfg.byEnableAbilityParse = mEnableAbilityParse;
        return true;
    }

    public synchronized boolean NET_DVR_SetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) {
        mEnableAbilityParse = cfg.byEnableAbilityParse;
        return true;
    }

    /**
     * Only checks that the value is positive; no timeout is applied, while the SDK uses it as its
     * connection timeout.
     */
    public synchronized boolean NET_DVR_SetConnectTime(int millis) {
        return millis > 0;
    }

    /**
     * No log is written here, unlike the SDK, which writes its logs to logDir.
     */
    public synchronized boolean NET_DVR_SetLogToFile(int level, String logDir, boolean autoDelete) {
        return true;
    }

    public int NET_DVR_GetLastError() {
        Integer e = mLastError.get();
        return e == null ? NET_DVR_NOERROR : e;
    }

    public String NET_DVR_GetErrorMsg(INT_PTR error) {
        switch (error == null ? NET_DVR_NOERROR : error.iValue) {
            case NET_DVR_NOERROR: return "no error";
            case NET_DVR_TOKEN_ERROR: return "access token refused";
            case NET_DVR_NOINIT: return "SDK not initialised";
            case NET_DVR_DEVICE_OFFLINE: return "device offline";
            case NET_DVR_PARAMETER_ERROR: return "parameter error";
            case NET_DVR_NOSUPPORT: return "not supported";
            case NET_DVR_STATE_ERROR: return "not possible in the current call state";
            case NET_DVR_NO_DEVICE: return "device not in the account";
            case NET_DVR_USERNOTEXIST: return "no such login";
            default: return "error " + error.iValue;
        }
    }

    private boolean fail(int error) {
        mLastError.set(error);
        return false;
    }

    private boolean ok() {
        mLastError.set(NET_DVR_NOERROR);
        return true;
    }

    /** Returns a login handle (0 or more), or -1. */
    public synchronized int NET_DVR_CreateOpenEzvizUser(NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO login,
                                                      NET_DVR_DEVICEINFO_V30 deviceInfo) {
        if (!mInit) {
            fail(NET_DVR_NOINIT);
            return -1;
        }
        String serial = text(login.sDeviceID);
        if (text(login.sAppID).isEmpty() || serial.isEmpty() || text(login.sEzvizServerAddress).isEmpty()) {
            fail(NET_DVR_PARAMETER_ERROR);
            return -1;
        }
        int answer = CloudWorld.deviceLogin(text(login.sAccessToken), serial);
        if (answer != 0) {
            int error = answer == CloudWorld.ERR_TOKEN ? NET_DVR_TOKEN_ERROR
                    : answer == CloudWorld.ERR_NOT_ONLINE ? NET_DVR_DEVICE_OFFLINE : NET_DVR_NO_DEVICE;
            fail(error);
            return -1;
        }
        int userId = mNextUserId++;
        mSessionSerial.put(userId, serial);
        mSessionEpoch.put(userId, CloudWorld.tokenEpoch());
        ok();
        return userId;
    }

    public synchronized boolean NET_DVR_DeleteOpenEzvizUser(int userId) {
        mSessionEpoch.remove(userId);
        return mSessionSerial.remove(userId) != null ? ok() : fail(NET_DVR_USERNOTEXIST);
    }

    /** Serial of a live session whose call is the expected command (0 for XML exchanges), or null with the error set. */
    private String session(int userId, int command, int expected) {
        if (!mInit) {
            fail(NET_DVR_NOINIT);
            return null;
        }
        String serial = mSessionSerial.get(userId);
        Integer epoch = mSessionEpoch.get(userId);
        if (serial == null || epoch == null || epoch != CloudWorld.tokenEpoch() || !CloudWorld.isAdded(serial)) {
            fail(NET_DVR_USERNOTEXIST);
            return null;
        }
        if (command != expected) {
            fail(NET_DVR_NOSUPPORT);
            return null;
        }
        return serial;
    }

    public synchronized boolean NET_DVR_GetDVRConfig(int userId, int command, int channel,
                                                     NET_DVR_SERVER_DEVICE_INFO info) {
        String serial = session(userId, command, NET_DVR_GET_SERVER_DEVICE_INFO);
        if (serial == null) {
            return false;
        }
        List<CloudWorld.Station> stations = CloudWorld.outdoorStations(serial);
        info.dwDeviceNum = Math.min(stations.size(), info.struDeviceCfg.length);
        for (int i = 0; i < info.dwDeviceNum; i++) {
            info.struDeviceCfg[i].byDeviceName = stations.get(i).name.getBytes(UTF8);
            info.struDeviceCfg[i].byDeviceID = stations.get(i).no;
        }
        return ok();
    }

    public synchronized boolean NET_DVR_GetDVRConfig(int userId, int command, int channel, NET_DVR_CALLER_INFO info) {
        String serial = session(userId, command, NET_DVR_GET_CALLER_INFO);
        if (serial == null) {
            return false;
        }
        CloudWorld.Station caller = CloudWorld.caller(serial);
        if (caller == null) {
            return fail(NET_DVR_STATE_ERROR);
        }
        info.byDevType = (byte) caller.devType;
        info.byZoneNo = (byte) caller.zone;
        info.wBuildingNo = caller.building;
        info.byUnitNo = (byte) caller.unit;
        info.wFloorNo = caller.floor;
        info.byDevNo = (byte) caller.no;
        return ok();
    }

    public synchronized boolean NET_DVR_SetDVRConfig(int userId, int command, int channel, NET_DVR_VIDEO_CALL_PARAM param) {
        String serial = session(userId, command, NET_DVR_SET_CALL_COMMAND);
        if (serial == null) {
            return false;
        }
        return CloudWorld.callCommand(serial, param.dwCmdType) ? ok() : fail(NET_DVR_STATE_ERROR);
    }

    /** condition: none is needed for the call status. */
    public synchronized boolean NET_DVR_GetDeviceStatus(int userId, int command, Object condition,
                                                        NET_DVR_CALL_STATUS status) {
        String serial = session(userId, command, NET_DVR_GET_CALL_STATUS);
        if (serial == null) {
            return false;
        }
        status.byCallStatus = (byte) CloudWorld.getCallStatus(serial);
        return ok();
    }

    public synchronized boolean NET_DVR_RemoteControl(int userId, int command, NET_DVR_CONTROL_GATEWAY gateway) {
        String serial = session(userId, command, NET_DVR_REMOTECONTROL_GATEWAY);
        if (serial == null) {
            return false;
        }
        int index = gateway.byLockType == 0 ? gateway.dwGatewayIndex : gateway.wLockID;
        return CloudWorld.openDoor(serial, gateway.byCommand, gateway.byLockType, index, gateway.byControlType)
                ? ok() : fail(NET_DVR_PARAMETER_ERROR);
    }

    /** Understands PUT /ISAPI/VideoIntercom/AppKeyConfiguration (stores the appKeyCode on the device). */
    public synchronized boolean NET_DVR_STDXMLConfig(int userId, NET_DVR_XML_CONFIG_INPUT in, NET_DVR_XML_CONFIG_OUTPUT out) {
        String serial = session(userId, 0, 0);
        if (serial == null) {
            return false;
        }
        String request = new String(in.lpRequestUrl, 0, in.dwRequestUrlLen, UTF8).trim();
        // Any other ISAPI request fails as not supported here, while the SDK would send it on to
        // the device.
        if (!request.equals("PUT /ISAPI/VideoIntercom/AppKeyConfiguration")) {
            return fail(NET_DVR_NOSUPPORT);
        }
        String body = new String(in.lpInBuffer, 0, in.dwInBufferSize, UTF8);
        int start = body.indexOf("<appKeyCode>");
        int end = body.indexOf("</appKeyCode>");
        if (start < 0 || end < start) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        CloudWorld.setAppKey(serial, body.substring(start + "<appKeyCode>".length(), end).trim());
        return ok();
    }

    /** Text of a NUL-padded byte array. */
    private static String text(byte[] bytes) {
        int n = 0;
        while (n < bytes.length && bytes[n] != 0) {
            n++;
        }
        return new String(bytes, 0, n, UTF8);
    }
}
