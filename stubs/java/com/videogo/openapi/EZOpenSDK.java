/*
 * Stand-in for the cloud camera SDK's entry class (com.videogo.openapi.EZOpenSDK): the members the app
 * calls, answered from the in-memory cloud account of CloudWorld (stubs/resources/cloud.json).
 */
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.main.EZLeaveMsgController;
import com.videogo.openapi.CloudWorld.Device;
import com.videogo.openapi.CloudWorld.Msg;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZLeaveMessage;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZTransferMessageInfo;
import com.videogo.openapi.bean.EZUserInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;


public final class EZOpenSDK {

    private static final String TAG = "EZOpenSDK";
    public static final String ACTION_OAUTH_SUCCESS = "com.videogo.action.OAUTH_SUCCESS_ACTION";
    private static final String SDK_VERSION = "1.0.0";
    /** Token lifetime in milliseconds. */
    private static final int TOKEN_EXPIRE = 7 * 24 * 3600 * 1000;

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private static String sAppKey;

    private EZOpenSDK() {
    }

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores the app key and attaches the in-memory cloud, and always returns true;
     * loadLibraryAbsPath is ignored and no native library is loaded, whereas the real SDK loads
     * its native libraries during initialisation.
     */
    public static boolean initLib(Application application, String appKey, String loadLibraryAbsPath) {
        sAppKey = appKey;
        CloudWorld.attach(application);
        return true;
    }

    public static boolean initLibWithPush(Application application, String appKey, String loadLibraryAbsPath,
                                          String pushSecret) {
        return initLib(application, appKey, loadLibraryAbsPath);
    }

    /** Parameters every cloud request carries; the device login copies them. */
    private String getHTTPPublicParam(String key) {
        switch (key) {
            case "clientType":
                return "android";
            case "featureCode":
                return md5(sAppKey + "/" + Build.MODEL + "/" + Build.FINGERPRINT);
            case "osVersion":
                return "Android " + Build.VERSION.RELEASE;
            case "netType":
                return netType();
            case "sdkVersion":
                return SDK_VERSION;
            case "appID":
                return sAppKey;
            default:
                return null;
        }
    }

    private static String netType() {
        Context c = CloudWorld.sContext;
        ConnectivityManager cm = c == null ? null
                : (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")))) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- account

    public void setAccessToken(String accessToken) {
        CloudWorld.setToken(accessToken);
    }

    public EZAccessToken getEZAccessToken() {
        synchronized (CloudWorld.class) {
            return CloudWorld.sToken == null ? null : new EZAccessToken(CloudWorld.sToken, TOKEN_EXPIRE);
        }
    }

    /** The SDK's own sign-in page: signs the user in and announces it. */
    public void openLoginPage() {
        // Shows no page: a random token is set at once and ACTION_OAUTH_SUCCESS is broadcast to
        // this app's own package, whereas the real SDK opens its sign-in screen and the token
        // exists only after the user completes it.
        CloudWorld.setToken("at." + UUID.randomUUID().toString().replace("-", ""));
        Context c = CloudWorld.sContext;
        if (c != null) {
            Intent intent = new Intent(ACTION_OAUTH_SUCCESS);
            intent.setPackage(c.getPackageName());
            c.sendBroadcast(intent);
        }
    }

    /** The SDK's own password page; this cloud keeps no password, so nothing changes. */
    public void openChangePasswordPage() {
        // Only writes a log line and opens nothing, whereas the real SDK shows its password-change
        // page.
        Log.i(TAG, "change password page: the account has no password here");
    }

    public void logout() {
        CloudWorld.setToken(null);
    }

    public EZUserInfo getUserInfo() throws BaseException {
        synchronized (CloudWorld.class) {
            CloudWorld.checkToken();
            return new EZUserInfo(CloudWorld.sUser);
        }
    }

    public boolean getOpenEzvizServiceSMSCode(String phone) throws BaseException {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new BaseException("bad phone number", CloudWorld.ERR_PHONE);
        }
        // Sends no SMS: the six-digit code is drawn locally, kept in SMS_CODES for
        // openEzvizService to check, and written to the log, whereas the real SDK has the cloud
        // text the code to the phone.
        String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
        synchronized (CloudWorld.class) {
            CloudWorld.SMS_CODES.put(phone, code);
        }
        Log.i(TAG, "SMS code for " + phone + ": " + code);
        return true;
    }

    public boolean openEzvizService(String phone, String smsCode) throws BaseException {
        synchronized (CloudWorld.class) {
            String code = CloudWorld.SMS_CODES.get(phone);
            if (code == null || !code.equals(smsCode)) {
                throw new BaseException("wrong SMS code", CloudWorld.ERR_SMS_CODE);
            }
            CloudWorld.SMS_CODES.remove(phone);
            CloudWorld.OPENED.add(phone);
            return true;
        }
    }

    public void startPushService(Context context) throws BaseException {
        synchronized (CloudWorld.class) {
            CloudWorld.checkToken();
            CloudWorld.sPushStarted = true;
        }
    }

    public void stopPushService() {
        synchronized (CloudWorld.class) {
            CloudWorld.sPushStarted = false;
        }
    }

    // ---------------------------------------------------------------- devices

    private static EZCameraInfo camera(Device d) {
        return new EZCameraInfo(d.serial + "-1", d.serial, d.name, 1);
    }

    private static EZDeviceInfo device(Device d) {
        String id = UUID.nameUUIDFromBytes(d.serial.getBytes(Charset.forName("UTF-8"))).toString();
        return new EZDeviceInfo(id, d.serial, d.name, d.model + d.serial, d.model, d.picUrl, d.online ? 1 : 0);
    }

    public List<EZCameraInfo> getCameraList(int pageIndex, int pageSize) throws BaseException {
        synchronized (CloudWorld.class) {
            CloudWorld.checkToken();
            List<EZCameraInfo> all = new ArrayList<EZCameraInfo>();
            for (Device d : CloudWorld.DEVICES.values()) {
                if (d.added) {
                    all.add(camera(d));
                }
            }
            return new ArrayList<EZCameraInfo>(page(all, pageIndex, pageSize));
        }
    }

    private static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int size = Math.max(0, pageSize);
        int from = Math.min(all.size(), Math.max(0, pageIndex) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    public EZDeviceInfo getDeviceInfoBySerial(String deviceSerial) throws BaseException {
        synchronized (CloudWorld.class) {
            return device(CloudWorld.added(deviceSerial));
        }
    }

    public EZCameraInfo getCameraInfo(String deviceSerial) throws BaseException {
        synchronized (CloudWorld.class) {
            return camera(CloudWorld.added(deviceSerial));
        }
    }

    /** What the cloud knows of a device not yet in the account. */
    public EZProbeDeviceInfo probeDeviceInfo(String deviceSerial) throws BaseException {
        synchronized (CloudWorld.class) {
            return new EZProbeDeviceInfo(addable(deviceSerial).model + deviceSerial);
        }
    }

    private static Device addable(String serial) throws BaseException {
        CloudWorld.checkToken();
        Device d = serial == null ? null : CloudWorld.DEVICES.get(serial);
        if (d == null) {
            throw new BaseException("device " + serial + " unknown to the cloud", CloudWorld.ERR_NO_DEVICE);
        }
        if (d.added) {
            throw new BaseException("device already added",
                    d.online ? CloudWorld.ERR_ADDED_ONLINE : CloudWorld.ERR_ADDED_OFFLINE);
        }
        if (!d.online) {
            throw new BaseException("device not online", CloudWorld.ERR_NOT_ONLINE);
        }
        return d;
    }

    public boolean addDevice(String deviceSerial, String verifyCode) throws BaseException {
        synchronized (CloudWorld.class) {
            Device d = addable(deviceSerial);
            if (verifyCode == null || !verifyCode.trim().equalsIgnoreCase(d.verifyCode)) {
                throw new BaseException("wrong verify code", CloudWorld.ERR_VERIFY_CODE);
            }
            d.added = true;
            return true;
        }
    }

    public boolean deleteDevice(String deviceSerial) throws BaseException {
        synchronized (CloudWorld.class) {
            Device d = CloudWorld.added(deviceSerial);
            d.added = false;
            d.callState = CloudWorld.CALL_OVER;
            return true;
        }
    }

    public boolean setDeviceName(String deviceSerial, String deviceName) throws BaseException {
        synchronized (CloudWorld.class) {
            Device d = CloudWorld.added(deviceSerial);
            if (deviceName == null || deviceName.trim().isEmpty()) {
                throw new BaseException("illegal device name", CloudWorld.ERR_NAME);
            }
            d.name = deviceName.trim();
            return true;
        }
    }

    // ---------------------------------------------------------------- players

    /** Camera ids are "serial-channel". */
    public EZPlayer createPlayer(Context context, String cameraId) {
        int dash = cameraId == null ? -1 : cameraId.lastIndexOf('-');
        if (dash <= 0) {
            return null;
        }
        try {
            return new EZPlayer(cameraId.substring(0, dash), Integer.parseInt(cameraId.substring(dash + 1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public EZPlayer createPlayerWithDeviceSerial(Context context, String deviceSerial, int channelNo, int sourceNo) {
        return new EZPlayer(deviceSerial, channelNo);
    }

    public boolean releasePlayer(EZPlayer player) {
        if (player == null) {
            return false;
        }
        player.release();
        return true;
    }

    // ---------------------------------------------------------------- alarms and voice messages

    /** Messages of the account's devices (all of them for an empty serial), newest first, in [begin, end). */
    private static List<Msg> select(List<Msg> from, String serial, Calendar begin, Calendar end,
                                    int pageIndex, int pageSize) throws BaseException {
        CloudWorld.checkToken();
        boolean all = serial == null || serial.isEmpty();
        if (!all) {
            CloudWorld.added(serial);
        }
        long b = begin == null ? Long.MIN_VALUE : begin.getTimeInMillis();
        long e = end == null ? Long.MAX_VALUE : end.getTimeInMillis();
        List<Msg> hits = new ArrayList<Msg>();
        for (Msg m : from) {
            if (CloudWorld.isAdded(m.serial) && (all || serial.equals(m.serial)) && m.time >= b && m.time < e) {
                hits.add(m);
            }
        }
        Collections.sort(hits, (x, y) -> Long.compare(y.time, x.time));
        return page(hits, pageIndex, pageSize);
    }

    private static Msg find(List<Msg> from, String id) throws BaseException {
        CloudWorld.checkToken();
        for (Msg m : from) {
            if (m.id.equals(id) && CloudWorld.isAdded(m.serial)) {
                return m;
            }
        }
        throw new BaseException("no message " + id, CloudWorld.ERR_NO_MESSAGE);
    }

    private static List<Msg> findAll(List<Msg> from, List<String> ids) throws BaseException {
        List<Msg> found = new ArrayList<Msg>();
        for (String id : ids) {
            found.add(find(from, id));
        }
        return found;
    }

    private static String deviceName(String serial) {
        Device d = CloudWorld.DEVICES.get(serial);
        return d == null ? serial : d.name;
    }

    public List<EZAlarmInfo> getAlarmList(String deviceSerial, int pageIndex, int pageSize,
                                          Calendar beginTime, Calendar endTime) throws BaseException {
        synchronized (CloudWorld.class) {
            List<EZAlarmInfo> list = new ArrayList<EZAlarmInfo>();
            for (Msg m : select(CloudWorld.ALARMS, deviceSerial, beginTime, endTime, pageIndex, pageSize)) {
                list.add(new EZAlarmInfo(m.id, m.serial, deviceName(m.serial), m.channel, m.type,
                        CloudWorld.format(m.time), m.customerType, m.customerInfo, m.read ? 1 : 0));
            }
            return list;
        }
    }

    public List<EZLeaveMessage> getLeaveMessageList(String deviceSerial, int pageIndex, int pageSize,
                                                    Calendar beginTime, Calendar endTime) throws BaseException {
        synchronized (CloudWorld.class) {
            List<EZLeaveMessage> list = new ArrayList<EZLeaveMessage>();
            for (Msg m : select(CloudWorld.VOICES, deviceSerial, beginTime, endTime, pageIndex, pageSize)) {
                Calendar created = Calendar.getInstance();
                created.setTimeInMillis(m.time);
                list.add(new EZLeaveMessage(m.id, m.serial, deviceName(m.serial), m.channel, created,
                        m.seconds, m.read ? 1 : 0));
            }
            return list;
        }
    }

    public boolean setAlarmStatus(List<String> alarmIds, EZConstants.EZAlarmStatus status) throws BaseException {
        synchronized (CloudWorld.class) {
            for (Msg m : findAll(CloudWorld.ALARMS, alarmIds)) {
                m.read = status == EZConstants.EZAlarmStatus.EZAlarmStatusRead;
            }
            return true;
        }
    }

    public boolean setLeaveMessageStatus(List<String> msgIds, EZConstants.EZMessageStatus status) throws BaseException {
        synchronized (CloudWorld.class) {
            for (Msg m : findAll(CloudWorld.VOICES, msgIds)) {
                m.read = status == EZConstants.EZMessageStatus.EZMessageStatusRead;
            }
            return true;
        }
    }

    public boolean deleteAlarm(List<String> alarmIds) throws BaseException {
        synchronized (CloudWorld.class) {
            return CloudWorld.ALARMS.removeAll(findAll(CloudWorld.ALARMS, alarmIds));
        }
    }

    public boolean deleteLeaveMessages(List<String> msgIds) throws BaseException {
        synchronized (CloudWorld.class) {
            return CloudWorld.VOICES.removeAll(findAll(CloudWorld.VOICES, msgIds));
        }
    }

    public int getUnreadMessageCount(String deviceSerial, EZConstants.EZMessageType type) throws BaseException {
        synchronized (CloudWorld.class) {
            List<Msg> from = type == EZConstants.EZMessageType.EZMessageTypeAlarm ? CloudWorld.ALARMS : CloudWorld.VOICES;
            int unread = 0;
            for (Msg m : select(from, deviceSerial, null, null, 0, Integer.MAX_VALUE)) {
                if (!m.read) {
                    unread++;
                }
            }
            return unread;
        }
    }

    public EZTransferMessageInfo getTransferMessageInfo(String msgId) throws BaseException {
        synchronized (CloudWorld.class) {
            CloudWorld.checkToken();
            String[] t = CloudWorld.TRANSFERS.get(msgId);
            if (t == null) {
                throw new BaseException("no transfer message " + msgId, CloudWorld.ERR_NO_MESSAGE);
            }
            return new EZTransferMessageInfo(t[0], t[1]);
        }
    }

    /** Downloads the message's audio (a WAV) on a worker thread and hands it to the callback. */
    public boolean getLeaveMessageData(Handler handler, EZLeaveMessage message,
                                       final EZLeaveMsgController.EZLeaveMsgGetDataCb callback) {
        final int seconds;
        synchronized (CloudWorld.class) {
            try {
                seconds = find(CloudWorld.VOICES, message.getMsgId()).seconds;
            } catch (BaseException e) {
                Log.w(TAG, e.getMessage());
                return false;
            }
        }
        if (callback == null) {
            return false;
        }
        // The handler argument is ignored and the callback gets a generated tone from voiceWav on
        // a new thread, not the recorded audio the real SDK fetches from the cloud.
        new Thread(() -> callback.onData(voiceWav(seconds)), "leave-message-data").start();
        return true;
    }

    /** 8 kHz 16-bit mono PCM WAV: a fading 440 Hz tone of the message's length (1 to 60 s). */
    static byte[] voiceWav(int seconds) {
        int rate = 8000;
        int samples = rate * Math.max(1, Math.min(seconds, 60));
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        Charset ascii = Charset.forName("US-ASCII");
        b.put("RIFF".getBytes(ascii)).putInt(36 + samples * 2).put("WAVE".getBytes(ascii));
        b.put("fmt ".getBytes(ascii)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(ascii)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double fade = 1.0 - (double) i / samples;
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000 * fade));
        }
        return b.array();
    }
}
