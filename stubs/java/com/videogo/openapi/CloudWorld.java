/*
 * Stand-in for the cloud behind the cloud camera SDK (com.videogo) and the device SDK (com.hikvision.netsdk):
 * one in-memory cloud account and its devices, read from cloud.json on the class path
 * (stubs/resources/cloud.json). Not an SDK class: tests and runs use it to reload the world, to act as
 * a door station or an alarm sensor, and to read what the app made the devices do; the platform server
 * replacement reads from it which phones opened the cloud service.
 */
package com.videogo.openapi;

import android.content.Context;
import android.util.Log;

import com.ezviz.push.sdk.EzvizPushSDK;
import com.videogo.exception.BaseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class CloudWorld {

    private static final String TAG = "CloudWorld";

    // Error codes the cloud answers with (the app's ErrorsManager has texts for them).
    public static final int ERR_TOKEN = 110002;
    public static final int ERR_NO_DEVICE = 120002;
    public static final int ERR_VERIFY_CODE = 120010;
    public static final int ERR_NAME = 120018;
    public static final int ERR_ADDED_ONLINE = 120020;
    public static final int ERR_NOT_ONLINE = 120023;
    public static final int ERR_ADDED_OFFLINE = 120029;
    public static final int ERR_NO_CAMERA = 102001;
    public static final int ERR_SMS_CODE = 101011;
    public static final int ERR_PHONE = 1010131;
    public static final int ERR_NO_MESSAGE = 99999;

    // Call state of an indoor unit, as the device reports it (NET_DVR_CALL_STATUS).
    public static final int CALL_OVER = 1;
    public static final int CALL_RINGING = 2;
    public static final int CALL_IN_TALK = 3;

    /** Channel the call-in screen asks for: the video of the station that is calling. */
    public static final int CALLING_STATION_CHANNEL = 65534;

    static final String RING = "com.hikvision.4530.ring:";

    /** An outdoor (door) station of an indoor unit. */
    public static final class Station {
        public final int no;
        public final String name;
        public final int devType, zone, building, unit, floor;

        Station(JSONObject o) {
            no = o.optInt("no");
            name = o.optString("name");
            devType = o.optInt("devType", 1);
            zone = o.optInt("zone");
            building = o.optInt("building");
            unit = o.optInt("unit");
            floor = o.optInt("floor");
        }
    }

    /** One door opening the app asked a device for (command 16009). */
    public static final class DoorOpening {
        public final String serial;
        public final int command, lockType, index, controlType;

        DoorOpening(String serial, int command, int lockType, int index, int controlType) {
            this.serial = serial;
            this.command = command;
            this.lockType = lockType;
            this.index = index;
            this.controlType = controlType;
        }
    }

    static final class Device {
        String serial, verifyCode, model, name, picUrl, appKey;
        boolean online, added;
        final List<Station> stations = new ArrayList<Station>();
        int callState = CALL_OVER;
        int callerNo = -1;
        final List<Integer> commands = new ArrayList<Integer>();

        Station station(int no) {
            for (Station s : stations) {
                if (s.no == no) {
                    return s;
                }
            }
            return null;
        }
    }

    static final class Msg {
        String id, serial, customerType, customerInfo;
        int channel, type, seconds;
        long time;
        boolean read;
    }

    static volatile Context sContext;
    static String sToken;
    static int sTokenEpoch;
    static String sUser, sPushAddr;
    static boolean sPushStarted;
    static final Map<String, Device> DEVICES = new LinkedHashMap<String, Device>();
    static final List<Msg> ALARMS = new ArrayList<Msg>();
    static final List<Msg> VOICES = new ArrayList<Msg>();
    static final Map<String, String[]> TRANSFERS = new HashMap<String, String[]>();
    static final Map<String, String> SMS_CODES = new HashMap<String, String>();
    /** Phones whose cloud service was opened with an SMS code. */
    static final Set<String> OPENED = new HashSet<String>();
    static final List<DoorOpening> DOOR_OPENINGS = new ArrayList<DoorOpening>();
    private static int sNextId;

    static {
        reset();
    }

    private CloudWorld() {
    }

    /** Reloads the world from cloud.json on the class path; signs out and forgets calls and sessions. */
    public static synchronized void reset() {
        InputStream in = CloudWorld.class.getClassLoader().getResourceAsStream("cloud.json");
        if (in == null) {
            Log.w(TAG, "cloud.json not on the class path, the cloud is empty");
            load("{}");
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            load(out.toString("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("cloud.json unreadable", e);
        }
    }

    /** Replaces the world with the given JSON (same shape as cloud.json); signs out. */
    public static synchronized void load(String json) {
        try {
            JSONObject root = new JSONObject(json);
            long now = System.currentTimeMillis() / 1000 * 1000;
            DEVICES.clear();
            ALARMS.clear();
            VOICES.clear();
            TRANSFERS.clear();
            SMS_CODES.clear();
            OPENED.clear();
            DOOR_OPENINGS.clear();
            sToken = null;
            sTokenEpoch++;
            sPushStarted = false;
            sUser = root.optString("user", "user");
            sPushAddr = root.optString("pushAddr", "127.0.0.1");
            JSONArray devices = root.optJSONArray("devices");
            for (int i = 0; devices != null && i < devices.length(); i++) {
                JSONObject o = devices.getJSONObject(i);
                Device d = new Device();
                d.serial = o.getString("serial");
                d.verifyCode = o.getString("verifyCode");
                d.model = o.getString("model");
                d.name = o.optString("name", d.serial);
                d.picUrl = o.optString("picUrl", "");
                d.online = o.optBoolean("online", true);
                d.added = o.optBoolean("added", false);
                JSONArray stations = o.optJSONArray("stations");
                for (int j = 0; stations != null && j < stations.length(); j++) {
                    d.stations.add(new Station(stations.getJSONObject(j)));
                }
                DEVICES.put(d.serial, d);
            }
            readMessages(root.optJSONArray("alarms"), ALARMS, now);
            readMessages(root.optJSONArray("voiceMessages"), VOICES, now);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad cloud world JSON", e);
        }
    }

    private static void readMessages(JSONArray a, List<Msg> into, long now) throws JSONException {
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Msg m = new Msg();
            m.id = o.getString("id");
            m.serial = o.getString("serial");
            m.channel = o.optInt("channel", 1);
            m.type = o.optInt("type");
            m.seconds = o.optInt("seconds", 3);
            m.time = now - o.optLong("minutesAgo") * 60000L;
            m.read = o.optBoolean("read");
            m.customerType = o.optString("customerType", "null");
            m.customerInfo = o.optString("customerInfo", "null");
            into.add(m);
        }
    }

    static synchronized void attach(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static synchronized void setToken(String token) {
        sToken = token == null || token.isEmpty() ? null : token;
        // Device sessions opened with the old token end.
        sTokenEpoch++;
    }

    static void checkToken() throws BaseException {
        if (sToken == null) {
            throw new BaseException("not signed in", ERR_TOKEN);
        }
    }

    /** A device of the signed-in account. */
    static Device added(String serial) throws BaseException {
        checkToken();
        Device d = serial == null ? null : DEVICES.get(serial);
        if (d == null || !d.added) {
            throw new BaseException("no device " + serial + " in the account", ERR_NO_DEVICE);
        }
        return d;
    }

    static String nextId(String prefix) {
        return prefix + "-N" + (++sNextId);
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** 0 when a stream of that channel can be played now, else the cloud's error code. */
    static synchronized int streamError(String serial, int channel) {
        try {
            Device d = added(serial);
            if (!d.online) {
                return ERR_NOT_ONLINE;
            }
            boolean calling = d.callState != CALL_OVER && d.callerNo >= 0;
            if (channel == 1 || d.station(channel) != null
                    || (channel == CALLING_STATION_CHANNEL && calling)) {
                return 0;
            }
            return ERR_NO_CAMERA;
        } catch (BaseException e) {
            return e.getErrorCode();
        }
    }

    // ---------------------------------------------------------------- device side (door station, sensors)

    /** A door station presses call: the indoor unit rings and the account gets the push (type 99). */
    public static boolean ring(String serial, int stationNo) {
        String extra;
        synchronized (CloudWorld.class) {
            Device d = DEVICES.get(serial);
            if (d == null || d.station(stationNo) == null) {
                throw new IllegalArgumentException("no station " + stationNo + " on " + serial);
            }
            d.callState = CALL_RINGING;
            d.callerNo = stationNo;
            extra = transfer(d, 0);
        }
        return push(serial, extra);
    }

    /** The door station hangs up (push child type 1). */
    public static boolean hangUp(String serial) {
        return callEvent(serial, CALL_OVER, 1);
    }

    /** Another indoor unit answered the call (push child type 2). */
    public static boolean answerElsewhere(String serial) {
        return callEvent(serial, CALL_IN_TALK, 2);
    }

    private static boolean callEvent(String serial, int state, int childType) {
        String extra;
        synchronized (CloudWorld.class) {
            Device d = DEVICES.get(serial);
            if (d == null) {
                throw new IllegalArgumentException("no device " + serial);
            }
            d.callState = state;
            extra = transfer(d, childType);
        }
        return push(serial, extra);
    }

    private static String transfer(Device d, int childType) {
        String id = nextId("T");
        TRANSFERS.put(id, new String[] {d.serial, RING + childType});
        return "99," + id;
    }

    /** A sensor of the device raises an alarm: it is stored and pushed (type 1). */
    public static boolean raiseAlarm(String serial, int channel, int alarmType) {
        return newMessage(ALARMS, "A", serial, channel, alarmType, 0, 1);
    }

    /** A visitor leaves a voice message of the given length: stored and pushed (type 2). */
    public static boolean leaveVoiceMessage(String serial, int channel, int seconds) {
        return newMessage(VOICES, "V", serial, channel, 1, seconds, 2);
    }

    private static boolean newMessage(List<Msg> list, String prefix, String serial, int channel,
                                      int type, int seconds, int pushType) {
        String extra;
        synchronized (CloudWorld.class) {
            if (!DEVICES.containsKey(serial)) {
                throw new IllegalArgumentException("no device " + serial);
            }
            Msg m = new Msg();
            m.id = nextId(prefix);
            m.serial = serial;
            m.channel = channel;
            m.type = type;
            m.seconds = seconds;
            m.time = System.currentTimeMillis() / 1000 * 1000;
            m.customerType = "null";
            m.customerInfo = "null";
            list.add(m);
            extra = pushType + "," + format(m.time) + "," + serial + "," + channel + "," + type;
        }
        return push(serial, extra);
    }

    /**
     * Delivered only for a device of the signed-in account while the app runs the push service;
     * false when nothing was delivered (the event is stored all the same).
     */
    private static boolean push(String serial, String extra) {
        synchronized (CloudWorld.class) {
            if (!sPushStarted || sToken == null || !isAdded(serial)) {
                Log.i(TAG, "not pushed to the app: " + extra);
                return false;
            }
        }
        return EzvizPushSDK.deliver(extra);
    }

    // ---------------------------------------------------------------- what the devices were told (for tests)

    public static synchronized List<DoorOpening> getDoorOpenings() {
        return new ArrayList<DoorOpening>(DOOR_OPENINGS);
    }

    /** Call commands the indoor unit received (16036: 2 answer, 3 refuse, 5 hang up, 6 busy). */
    public static synchronized List<Integer> getCallCommands(String serial) {
        Device d = DEVICES.get(serial);
        return d == null ? new ArrayList<Integer>() : new ArrayList<Integer>(d.commands);
    }

    public static synchronized int getCallStatus(String serial) {
        Device d = DEVICES.get(serial);
        return d == null ? CALL_OVER : d.callState;
    }

    /** Last SMS code the cloud sent to that phone, or null. */
    public static synchronized String getSmsCode(String phone) {
        return SMS_CODES.get(phone);
    }

    /** Whether the phone's cloud service was opened with an SMS code (the platform asks before it binds). */
    public static synchronized boolean isServiceOpen(String phone) {
        return OPENED.contains(phone);
    }

    public static synchronized boolean isPushStarted() {
        return sPushStarted;
    }

    // ---------------------------------------------------------------- used by the device SDK stand-in

    /** 0 when a device session may open with this token, else ERR_TOKEN, ERR_NO_DEVICE or ERR_NOT_ONLINE. */
    public static synchronized int deviceLogin(String token, String serial) {
        if (sToken == null || !sToken.equals(token)) {
            return ERR_TOKEN;
        }
        Device d = DEVICES.get(serial);
        if (d == null || !d.added) {
            return ERR_NO_DEVICE;
        }
        return d.online ? 0 : ERR_NOT_ONLINE;
    }

    /** Sessions opened before this value changed are closed. */
    public static synchronized int tokenEpoch() {
        return sTokenEpoch;
    }

    public static synchronized List<Station> outdoorStations(String serial) {
        Device d = DEVICES.get(serial);
        return d == null ? new ArrayList<Station>() : new ArrayList<Station>(d.stations);
    }

    /** The station in the current call, or null when no call is on. */
    public static synchronized Station caller(String serial) {
        Device d = DEVICES.get(serial);
        return d == null || d.callState == CALL_OVER ? null : d.station(d.callerNo);
    }

    /** Records the command; false when it does not fit the call state. */
    public static synchronized boolean callCommand(String serial, int command) {
        Device d = DEVICES.get(serial);
        if (d == null) {
            return false;
        }
        d.commands.add(command);
        int before = d.callState;
        switch (command) {
            case 2:
                if (before == CALL_RINGING) {
                    d.callState = CALL_IN_TALK;
                }
                break;
            case 3:
            case 6:
                if (before == CALL_RINGING) {
                    d.callState = CALL_OVER;
                }
                break;
            case 5:
                d.callState = CALL_OVER;
                break;
            default:
                return false;
        }
        return before != CALL_OVER && (command == 5 || before == CALL_RINGING);
    }

    /** Records a door opening; false when lock type 0 names no station of the device. */
    public static synchronized boolean openDoor(String serial, int command, int lockType, int index, int controlType) {
        Device d = DEVICES.get(serial);
        if (d == null || (lockType == 0 && d.station(index) == null)) {
            return false;
        }
        DOOR_OPENINGS.add(new DoorOpening(serial, command, lockType, index, controlType));
        return true;
    }

    public static synchronized void setAppKey(String serial, String appKey) {
        Device d = DEVICES.get(serial);
        if (d != null) {
            d.appKey = appKey;
        }
    }

    public static synchronized boolean isAdded(String serial) {
        Device d = DEVICES.get(serial);
        return d != null && d.added;
    }
}
