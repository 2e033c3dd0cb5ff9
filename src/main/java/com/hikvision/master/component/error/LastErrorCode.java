/*
 * Holds the integer error codes used by the error and record components. Codes are grouped by
 * source: local playback, intercom, network and recording codes lie between 5200 and 5609. Web,
 * account, token and device-add codes are 10000 or higher, and CAS playback codes lie near 380000.
 * ErrorsManager stores these values per thread and switches on them to pick a message.
 * RecordComponent reports its start, input and stop failures with them. ERRIR_PLAYSDK_BASE_ERROR
 * and ERROR_RTSP_BASE_ERROR are offsets added to raw library codes rather than errors by
 * themselves, so 340000 plus the RTSP code 410 gives ERROR_RTSP_DEVICE_CONNECTION_LIMIT.
 */
package com.hikvision.master.component.error;

/**
 * Every member is a static final int initialized with a literal, so each is a compile-time
 * constant, which the case labels in ErrorsManager.getErrorString require. ERROR_DEFALT is 0, the
 * value ErrorsManager.getLastError returns when no code was set on the thread. ERROR_RECORD_FULL
 * is what RecordComponent.startRecord reports when free space is at or below 256 MB, and
 * ERROR_CONSECUTION_ERROR is what it reports for calls made out of order.
 */
public class LastErrorCode {
    /**
     * 错误码
     */
    public static final int ERROR_DEFALT 					= 0;
    /* 未知错误 */
    public static final int ERROR_UNKNOW 					= -1;
    /* 错误码：播放SDK基础错误码 */
    public static final int ERRIR_PLAYSDK_BASE_ERROR 		= 8000;
    /* 错误码：RTSP错误码基础值 */
    public static final int ERROR_RTSP_BASE_ERROR 			= 340000;
    /* 错误码：RTSP设备连接数达到上限 */
    public static final int ERROR_RTSP_DEVICE_CONNECTION_LIMIT = 340410;

    /*--------萤石Web错误码------*/

    /* 萤石WEB错误码：网络不可用，请检查网络配置 */
    public static final int ERROR_WEB_NETWORK_EXCEPTION 	= 10000;
    /* 网络断开，操作失败 */
    public static final int ERROR_WEB_NET_EXCEPTION = 99991;
    /* 服务器异常 */
    public static final int ERROR_WEB_SERVER_EXCEPTION = 99999;

    /* 输入的手机号码或者邮箱错误*/
    public static final int ERROR_WEB_USERNAME_ILLEGAL 	= 101001;
    /**
     * Phone variant of the illegal-username case; getErrorString has no case for it, so it shows
     * the generic code text.
     */
    public static final int ERROR_WEB_USERNAME_PHONE_ERROR 	= 1010131;
    /**
     * Mail variant; like the phone variant, it reaches the default branch of getErrorString.
     */
    public static final int ERROR_WEB_USERNAME_MAIL_ERROR 	= 1010132;
    /* 用户发送验证码过多 */
    public static final int ERROR_SMS_TO_MUCH = 101041;
    /* 密码不合法 */
    public static final int ERROR_WEB_PASSWORD_ILLEGAL = 101003;

    /* 验证码错误 */
    public static final int ERROR_VERIFY_CODE_ERROR         = 101011;

    /* 用户账户不存在 */
    public static final int ERROR_WEB_USERNAME_ERROR = 101013;

    /* 密码错误 */
    public static final int ERROR_WEB_PASSWORD_ERROR = 101014;

    /* 用户账户已锁定 */
    public static final int ERROR_WEB_USER_LOCKED = 101015;

    /* 设备sn不存在 */
    public static final int ERROR_WEB_DEVICE_SN_ERROR = 102007;

    /* 账户用户未绑定手机或者邮箱 */
    public static final int ERROR_Unbound_EZAccount = 10011;

    /* 操作连续错误 */
    public static final int ERROR_CONSECUTION_ERROR = 5607;

    /* 回放：查找不到录像文件 */
    public static final int ERROR_CAS_PLAYBACK_NO_FILE_MATCHED = 380067;

    // ------------------------------------------------------------
    /* 错误码：无录像文件 */
    public static final int ERROR_NO_RECORD_FILE			= 5300;
    /* 回放异常 */
    public static final int ERROR_PLAYBACK_EXCEPTION        = 5301;

    /*　另一个设备开始对讲　*/
    public static final int ERROR_INTERCOM_OCCUPY 			= 5201;
    /*　对讲异常　*/
    public static final int ERROR_INTERCOM_EXCEPTION 		= 5200;

    /* 启动对讲失败　*/
    public static final int ERROR_INTERCOM_START_FAIL 		= 5202;
    /** 音频提取错误 */
    public static final int ERROR_INTERCOM_AUDIO_ERROR = 5203;
    /* 回放显示错误 */
    public static final int ERROR_PLAY_EXCEPTION			= 5302;
    // ------------------------------------------------------------
    /* 错误码：网络不可达 */
    public static final int ERROR_NETWORK_NOT_REACHABLE 	= 5600;
    /*协议格式解析错误*/
    public static final int  ERROR_PROTOCOL_FORMAT_ERROR 	= 5601;
    /*用户名或密码为空*/
    public static final int  ERROR_APPLICATION_PASSWORD_WRONG = 5602;
    /*增强密码复杂度校验错误*/
    public static final int  ERROR_APPLICATION_PASSWORD_NOT_MATCH = 5603;
    /*操作系统调用错误*/
    public static final int  ERROR_OS_ERROR 				= 5604;
    /*内存分配不足*/
    public static final int  ERROR_MALLOC_ERROR 			= 5605;
    /*参数错误*/
    public static final int  ERROR_PARAMETER_ERROR 			= 5606;
    /*获取网络数据失败*/
    public static final int  ERROR_GET_NET_DATA_FAIL 		= 5609;
    /*设备离线*/
    public static final int  ERROR_DEVICE_OFFLINE 			= 5609;
    /*不支持的编码*/
    public static final int  ERROR_UNSUPPORT_CODE = 5608;
    /*录像启动失败*/
    public static final int ERROR_RECORD_START		 = 5500;
    /*录像超上限*/
    public static final int ERROR_RECORD_FULL		 = 5501;
    /**
     * RecordComponent reports an unusable SD card as PCErrorCode.ERROR_SDCARD_DISABLE (5503), the
     * next value after this group.
     */
    public static final int ERROR_RECORD_SYSTEMTRANSFORM = 5502;


    // ********CAS错误码********
    /* 回放：查找不到录像文件 */
    public static final int ERROR_CAS_PLAYBACK_NO_FILE_FOUND = 380070;

    /*账户设备总数超过限制*/
    public static final int ERROR_WEB_DEVICE_NO_OUT_LIMIT_ERROR	= 105043;

    // *****Token返回码*****
    /* access_token 无效 */
    public static final int ERROR_WEB_ACCESS_TOKEN_INVAILD 	  = 110002;
    /* access_token过期（一般真正过期）*/
    public static final int ERROR_WEB_ACCESS_TOKEN_EXPIRE 	 = 110003;
    /* access_token重复（已执行重复刷新） */
    public static final int ERROR_WEB_ACCESS_TOKEN_REPLAY	 = 110012;

    // *****添加、删除*****
    /* 非室内机设备 */
    public static final int ERROR_NOT_INDOOR = 20002;
    /* 该设备在线，并且已被他人添加 */
    public static final int ERROR_WEB_DEVICE_ONLINE_ADD_OTHER_ACCOUNT = 120022;

    /* 设备不存在或未激活 */
    public static final int ERROR_WEB_DEVICE_NOT_EXIT = 120002;
    /* 验证码错误 */
    public static final int ERROR_WEB_VERIFY_CODE_ERROR = 120010;
    /* 设备重命名失败 */
    public static final int RENAME_DEVICE_ERROR = 120018;
    /*摄像头已经添加到该账号*/
    public static final int ERROR_WEB_CAMERA_ADDED_MORE = 102002;
    /*摄像头不存在*/
    public static final int ERROR_WEB_CAMERA_NOTEXIT = 102001;
    // 该设备已经在线，并且添加到了自己的账号
    public static final int ERROR_WEB_DEVICE_ONLINE_ADD_OWN_AGAIN = 120020;
    //设备未上线
    public static final int ERROR_WEB_DIVICE_NOT_ONLINE = 120023;
    //该设备已被他人添加
    public static final int ERROR_WEB_DEVICE_OFFLINE_ADD_OTHER_ACCOUNT = 120024;
    //该设备已被自己添加
    public static final int ERROR_WEB_DEVICE_OFFLINE_ADD_OWN_AGAIN = 120029;
}
