/*
 * Static constants and one piece of mutable state used across the app: broadcast action names,
 * server URL templates, JSON field keys, handler message codes and intent extra keys. Most URL
 * templates take a host and port through String.format. The base server address is held in
 * common_url, which the setters fill and getCommon_url reads, falling back to Config when nothing
 * is set. BroadcastAction and PswdLevel read from MasterApplication.getIns() when they are
 * initialized, so the application instance must exist before either is first touched.
 */
package com.hikvision.master;

import android.content.res.Resources;
import android.text.TextUtils;

public class Constants {

	/**
	 * Boxed Boolean rather than boolean, so it is not a compile-time constant and is read at run
	 * time.
	 */
	public static final Boolean DEBUG = true;

    /**
     * Initialized on first access to one of its fields, which is when the package name is read
     * from the application.
     */
    public static class BroadcastAction{
        /**
         * Each action is the package name, a dot and a suffix; for package "a.b" the phone state
         * action becomes "a.b.phone_state", which keeps the actions distinct from other apps'
         * broadcasts.
         */
        public static final String package_name = MasterApplication.getIns().getPackageName() + ".";

        /*码流切换广播*/
        public static final String stream_type_refresh = package_name + "stream_type_refresh";

        /*电话状态的广播*/
        public static final String phone_state = package_name + "phone_state";

        /*门禁推送消息未读标记广播*/
        public static final String msg_unread_refresh = package_name + "msg_unred_refresh";

        /*直播 工具条变为可操作的广播*/
        public static final String live_toolbar_enable = package_name + "live_toolbar_enable";
        
        /*直播 工具条变为不可操作的广播*/
        public static final String live_toolbar_unable = package_name + "live_toolbar_unable";

        /*回放 工具条变为可操作的广播*/
        public static final String playback_toolbar_enable = package_name + "playback_toolbar_enable";

        /*回放 工具条变为不可操作的广播*/
        public static final String playback_toolbar_unable = package_name + "playback_toolbar_unable";
    }

	public static final class URL {
		public static final String http = "http://";
		public static final String https = "https://";

		private static final String common_msp_path = https + "%s:%s/msp/mobile/";
	    public static final String LOGIN_ADDRESS = https + "%s:%s/msp/mobile/loginForC";
	    public static final String UPDATEPWDANDLOGINFORC = https + "%s:%s/msp/mobile/updatePwdAndLoginForC";
	    /**
	     * Holds the same path as UPDATEPWDANDLOGINFORC, so both constants reach the same endpoint.
	     */
	    public static final String UPDATEPWDANDLOGIN = https + "%s:%s/msp/mobile/updatePwdAndLoginForC";
	    public static final String CAPTCHA_REQ_ADDRESS = https + "%s:%s/msp/mobile/getCaptcha";
	    public static final String CAPTCHA_VERIFY_ADDRESS = https + "%s:%s/msp/mobile/getRegistrationInfo";
	    public static final String SET_ACCOUNT_INFO_ADDRESS = https + "%s:%s/msp/mobile/setAccountInfo";
	    public static final String LOGOUT_ADDRESS = https + "%s:%s/msp/mobile/logoutForC";
	    public static final String modifyPassword = https + "%s:%s/msp/mobile/updatePwdForC";
	    public static final String FETCHCAPTCHA = https + "%s:%s/msp/mobile/fetchCaptcha";
	    public static final String FETCHPASSWORDLEVEL = https + "%s:%s/msp/mobile/fetchPasswordLevel";
	    public static final String getIdentityList = https + "%s:%s/msp/mobile/getIdentityList";
	    public static final String getVisitorList = https + "%s:%s/msp/mobile/getVisitorList";
	    public static final String visitorAppoint = https + "%s:%s/msp/mobile/visitorAppoint";
	    /**
	     * Has no placeholders, so it is used as is and ignores the configured server address.
	     */
	    public static final String EZACCOUT_LOGIN_ADDRESS = https + "203.0.113.10:8890/msp/mobile/getAccessToken";
        public static final String getHistoryVisitor = https + "%s:%s/msp/mobile/getHistoryVisitor";
        public static final String queryWxpayOrder = https + "%s:%s/msp/mobile/queryWxpayOrder";
        public static final String getPic = https + "%s:%s/msp/mobile/getPic";
        public static final String cancelVisitorAppoint = https + "%s:%s/msp/mobile/cancelVisitorAppoint";

		/**
		 * Override for the base server address; stays null until a setter runs.
		 */
		private static String common_url;
		/**
		 * The port slot is %d, so format must receive an integer; passing a String port throws
		 * IllegalFormatConversionException.
		 */
		public static String common_push_path = https + "%s:%d/sys.do";
		private static String common_mag_path = "%s:%d/mag/"; /*实际是http/https + "%s:%d/mag/"*/


		/**
		 * Returns the override when it is non-empty, otherwise the address from Config; if Config
		 * throws, the trace is printed and null is returned.
		 */
		public static String getCommon_url() {
			String temp = null;
			try {
				// TextUtils.isEmpty treats null and "" alike, so setting "" brings back the Config
				// fallback.
				temp = !TextUtils.isEmpty(common_url) ? common_url :Config.getIns().getServerAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return temp;
		}

		public static void setCommon_url(String common_url) {
			URL.common_url = common_url;
		}

		public static void setCommon_url(String ip, String port) {
			URL.common_url = https + ip + ":" + port;
		}

		/**
		 * 以指定的协议头(http或https)拼接服务器地址
		 * @param httpsOrHttp
		 * @param ip
		 * @param port
         */
		public static void setCommon_url(String httpsOrHttp,String ip, String port) {
			// Parts are joined as given, so the scheme must include "://", as URL.http and
			// URL.https do.
			URL.common_url = httpsOrHttp +ip + ":" + port;
		}

	}

	/**
	 * Keys read from server JSON replies; each value must match the server's field name exactly,
	 * spelling included.
	 */
	public interface RESP_PARAMS {
		interface LOGIN{
			String STATUS = "Status";
			String DESCRIPTION = "Description";
			String PARAMS = "Params";
			interface PARAMS_IN {
				String ROOM_ADDR = "roomAdress";
				String SESSION_ID = "sessionID";
				String USER_AUTHORITY = "userAuthority";
				String USER_ID = "userId";
				String NAME = "name";
				String VERSIONCONTROL = "version";
				String SERVERVERSION = "serverVersion";
                String PHONE = "phone";
                String CAPTCHA = "captcha";
                String CAPTCHAKEY = "captchaKey";
                String PERSONNAME = "personName";
				String PERSON_PHOTO = "photo";
				String EZVIZTOKEN = "ezvizToken";
				String VERSIONCONTROL_SUBSYSTEMCODE = "subSystemCode";
			}
		}

        interface CAPTCHA_REQ{
            String STATUS = "Status";
            String DESCRIPTION = "Description";
            String PARAMS = "Params";
        }

        interface CAPTCHA_VERIFY{
            String STATUS = "Status";
            String DESCRIPTION = "Description";
            String PARAMS = "Params";
            interface PARAMS_IN {
                String PERSON_ID = "personId";
                String ROOM_ADDR = "roomAdress";
                String NAME = "name";
            }
        }

		interface SET_ACCOUNT_INFO{
			String STATUS = "Status";
			String DESCRIPTION = "Description";
			String PARAMS = "Params";
			interface PARAMS_IN {
				String ROOM_ADDR = "roomAdress";
				String SESSION_ID = "sessionID";
				String AUTHORITY = "userAuthority";
				String USER_ID = "userId";
				String NAME = "name";
			}
		}

        interface LOGOUT{
            String STATUS = "Status";
            String DESCRIPTION = "Description";
            String PARAMS = "Params";
        }

		interface VIDEO_SQUARE{
			String STATUS = "Status";
			String DESCRIPTION = "Description";
			String PARAMS = "Params";
			interface PARAMS_IN {
				String ADDR = "frequencyPortal";
			}
		}

        /**
         * Nested shape: a top-level "result" object holds "code", "msg" and "data", and "data"
         * holds "userId" and "accessToken".
         */
        interface BOUND{
            String RESULT = "result";
            String ID = "id";
            interface RESULT_IN{
                String CODE = "code";
                String MSG = "msg";
                String DATA = "data";
                interface DATA_IN{
                    String USERID = "userId";
                    String ACCESSTOKEN = "accessToken";
                }
            }
        }
	}

    /**
     * Keys written into request bodies; the same key text can appear under several requests, such
     * as "mimeType".
     */
    public interface REQ_PARAMS {
        interface LOGIN{
            String MIME_TYPE = "mimeType";
            String LOGIN_ADDR = "loginAddr";
            String USER_NAME = "userName";
            String PASSWORD = "password";
			String MAC = "mac";
            String CAPTCHA = "captcha";
            String CAPTCHAKEY = "captchaKey";
            String PASSWORDLEVEL = "passwordLevel";
        }

		interface EZACCOUNT{
			String PHONE = "phone";
			String SESSIONID = "sessionID";
			String MIME_TYPE = "mimeType";
		}

        interface CAPTCHA_REQ{
            String LOGIN_ADDR = "loginAddr";
            String MIME_TYPE = "mimeType";
            String PHONE = "phoneNumber";
        }

        interface CAPTCHA_VERIFY{
            String LOGIN_ADDR = "loginAddr";
            String MIME_TYPE = "mimeType";
            String CAPTCHA = "captcha";
            String PHONE = "phoneNumber";
        }

        interface SET_ACCOUNT_INFO{
            String MIME_TYPE = "mimeType";
            String PASSWORD = "password";
            String PERSON_ID = "personID";
            String LOGIN_ADDR = "loginAddr";
            String USER_NAME = "userName";
        }

        interface LOGOUT{
            String SESSION_ID = "sessionID";
            String MIME_TYPE = "mimeType";
            String USER_ID = "userID";
        }

        interface VIDEO_SQUARE{
            String SESSION_ID = "sessionID";
            String MIME_TYPE = "mimeType";
            String USER_ID = "userID";
        }
    }

    /**
     * Handler message codes; Logout reuses 1 and 2, so a handler cannot tell Login and Logout
     * messages apart by code alone.
     */
    public interface Login {
        int SHOW_LOGIN_PROGRESS = 1;
        int CANCEL_LOGIN_PROGRESS = 0;
        int LOGIN_SUCCESS = 2;
        int LOGIN_FAILED = 3;
        int GET_VERIFY_CODE_SUCCESS = 20;
    }

    public interface Logout {
        int LOGOUT_SUCCESS = 1;
        int LOGOUT_FAILED = 2;
    }

    /**
     * Levels run from -1 (dangerous) to 2 (high), so a higher number means a stronger password.
     */
    public interface PswdLevel {
        int LEVEL_DANGEROUS = -1;
        int LEVEL_LOW = 0;
        int LEVEL_MID = 1;
        int LEVEL_HIGH = 2;

        /**
         * The int fields are compile-time constants and do not trigger initialization; the first
         * read of res or a *_STR field loads the strings once, in the locale active at that
         * moment.
         */
        Resources res = MasterApplication.getIns().getResources();
        String LEVEL_DANGEROUS_STR = res.getString(R.string.pswd_level_dangerous);
        String LEVEL_LOW_STR       = res.getString(R.string.pswd_level_low);
        String LEVEL_MID_STR       = res.getString(R.string.pswd_level_mid);
        String LEVEL_HIGH_STR      = res.getString(R.string.pswd_level_high);
    }

	public interface Fragment{
		String MainFragment = "MainFragment";
		String MenuFragment = "MenuFragment";
	}

    /**
     * Serial numbers starting with this prefix belong to indoor units, and those with
     * OUTDOOR_DEVICE_PREFIX to outdoor units.
     */
    public static final String INDOOR_DEVICE_PREFIX = "DS-KH"; /*设备序列号以此开头*/
    public static final String OUTDOOR_DEVICE_PREFIX = "DS-KD"; /*设备序列号以此开头*/
    /*预约key*/
    public static final String APPOINT_INFO_KEY = "APPOINT_INFO_KEY";
	/*0:输入设备序列号  1:扫码*/
	public static final int EZ_ADD_DEVICE_INPUT = 0;
	public static final int EZ_ADD_DEVICE_QRCODE= 1;
    public static final int MODEL_APPOINTMENT= 3;
    public static final int MODEL_LIVE= 9;
    public static final int MODEL_PARK= 6;
    /**
     * Intent action for push messages; it must match the push SDK's broadcast action exactly for a
     * receiver to get them.
     */
    public static final String EZPUSH_MESSAGE_ACTION = "com.ezviz.push.sdk.android.intent.action.MESSAGE";

	public interface DeviceConstant {
		String DEVICE_SERIAL = "device_serial";
		String CHANNAL_NO    = "channel_no";
	}

    /**
     * KEY names the intent extra; its value is 1 to show the success title and 2 to show the info
     * title.
     */
    public interface AppointmentInfoTitle {
        String KEY = "AppointmentInfoTitleKey";


        int APPOINTMENT_SUCCESS = 1;
        int APPOINTMENT_INFO    = 2;
    }

    /**
     * KEY names the intent extra carrying 0 for a new appointment, 1 for a modification or 2 for a
     * cancellation.
     */
    public interface AppointmentOperateType {
        String KEY = "AppointmentOperateType";


        int OPERATE_TYPE_APPOINT = 0;
        int OPERATE_TYPE_MODIFY = 1;
        int OPERATE_TYPE_CANCEL = 2;
    }

    /**
     * Gender is sent as a string code, so compare with equals, not ==.
     */
    public interface AppointmentGender {
        String GENDER_MALE = "1";
        String GENDER_FEMALE = "2";

    }

    /**
     * VIP flag is a string, "1" for VIP and "0" otherwise.
     */
    public interface AppointmentVip {
        String IS_VIP = "1";
        String NOT_VIP = "0";
    }

    public interface AppointRequestCode {
        int MODITY_APPOINT_INFO = 901;
    }

    /**
     * Visitor status arrives as string codes "1" to "4"; an unknown value matches none of them, so
     * callers need a default branch.
     */
    public interface AppointVisitorStatus {

        String NOT_REGIST = "1";                 //未预约
        String VISITING = "2";               //已预约
        String EXPIRE = "3";                //已过期
        String OVERTIME = "4";                     //逾期

    }

}
