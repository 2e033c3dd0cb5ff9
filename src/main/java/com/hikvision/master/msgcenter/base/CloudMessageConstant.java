/*
 * Holds the int and string codes that classify messages and name their fields. The values are
 * grouped by the field they are compared against: call codes (0 to 2), the top-level message type
 * (alarm 1, leave 2), the leave child type (voice 1, video 2), the alarm child type (10000 range),
 * the lock custom type (strings "1" to "7") and the key names. Codes repeat across groups: 1 is
 * the hang-up code, the alarm type and the voice child type. A value therefore only has meaning
 * next to the field it is read from.
 */
package com.hikvision.master.msgcenter.base;

/**
 * [用户消息常量类]
 * <p>
 * 定义了云消息相关的常量值
 */
public class CloudMessageConstant {

    /**
     * 消息类型: 呼叫消息
     */
    public static final int CALL_IN_MESSAGE = 0;

    /**
     * 消息类型: 挂断消息
     */
    public static final int HANG_UP_MESSAGE = 1;

    /**
     * 消息类型: 响应消息
     */
    public static final int RESPONSE_MESSAGE = 2;

    /**
     * 消息类型: 报警消息
     */
    public static final int ALARM_MESSAGE_TYPE = 1;

    /**
     * 消息类型: 留言消息
     */
    public static final int LEAVE_MESSAGE_TYPE = 2;

    /**
     * 消息类型: 语音留言消息
     */
    public static final int VOICE_LEAVE_MESSAGE_TYPE = 1;

    /**
     * 消息类型: 视频留言消息
     */
    public static final int VIDEO_LEAVE_MESSAGE_TYPE = 2;

    /**
     * 消息类型: 透传消息
     */
    public static final int TRANSPARENT_MESSAGE_TYPE = 99;

    /**
     * 语音播放: 播放成功
     */
    public static final int MSG_VOICE_PLAY_SUCCESS = 102;

    /**
     * 语音播放: 播放完成
     */
    public static final int MSG_VOICE_PLAY_COMPLETION = 101;

    /**
     * 是否来自CloudMessage标识
     */
    public static final String IS_FROM_CLOUDMESSAGE = "IS_FROM_CLOUDMESSAGE";

    /**
     * 云消息子类型常量
     * [注意]具体的一条消息实例，调用getMsgChildType()获取子消息类型
     * <li>老人摔倒: ALARM_BODY_FELL</li>
     * <li>遥控器报警: ALARM_REMOTE_CONTROL</li>
     * <li>移动侦测: ALARM_MOTION_DETECTION</li>
     * <li>宝宝哭声: ALARM_BABY_CRY</li>
     * <li>门窗磁报警: ALARM_DOOR</li>
     * <li>儿童离位: ALARM_BODY </li>
     * <li>门铃: ALARM_DOORBELL</li>
     * <li>烟感报警: ALARM_SMOKE</li>
     * <li>可燃气体报警: ALARM_GAS</li>
     * <li>水浸报警: ALARM_WATER </li>
     * <li>紧急按钮报警: ALARM_URGENT_BUTTON </li>
     */
    public static final int ALARM_BODY_FELL = 10000;
    /**
     * The child-type codes are not in numeric order: 10016 and 10010 sit among values from 10000
     * to 10009, and no constant has 10007. CloudMessageManager.getTypeName gives each code listed
     * here its own label and gives any other alarm code the generic alarm label.
     */
    public static final int ALARM_REMOTE_CONTROL = 10001;
    public static final int ALARM_MOTION_DETECTION = 10002;
    public static final int ALARM_BABY_CRY = 10003;
    public static final int ALARM_DOOR = 10004;
    public static final int ALARM_BODY = 10010;
    public static final int ALARM_DOORBELL = 10016;
    public static final int ALARM_SMOKE = 10005;
    public static final int ALARM_GAS = 10006;
    public static final int ALARM_WATER = 10008;
    public static final int ALARM_URGENT_BUTTON = 10009;

    /**
     * 萤石智能锁报警类型
     * <li>锁Face防劫持: ALARM_EZVIZ_LOCK_TYPE_F_AH</li>
     * <li>锁密码防劫持: ALARM_EZVIZ_LOCK_TYPE_P_AH</li>
     * <li>锁被暴力拆除或短时间内锁异常移位: ALARM_EZVIZ_LOCK_TYPE_TAMPER</li>
     * <li>锁尝试开锁报警: ALARM_EZVIZ_LOCK_TYPE_TRY</li>
     * <li>门锁电量低欠压: ALARM_EZVIZ_LOCK_UNDER_VOLTAGE</li>
     * <li>设防撤防报警: ALARM_EZVIZ_LOCK_TYPE_SET</li>
     * <li>开锁报警: ALARM_EZVIZ_LOCK_TYPE_OPEN</li>
     */
    public static final String ALARM_EZVIZ_LOCK_TYPE_F_AH = "1";
    /**
     * Lock types are strings, not ints, because they go in CloudMessage's custom type field.
     * getTypeName only checks that field for null and then uses the custom info text as the label,
     * so it never branches on these values.
     */
    public static final String ALARM_EZVIZ_LOCK_TYPE_P_AH = "2";
    public static final String ALARM_EZVIZ_LOCK_TYPE_TAMPER = "3";
    public static final String ALARM_EZVIZ_LOCK_TYPE_TRY = "4";
    public static final String ALARM_EZVIZ_LOCK_UNDER_VOLTAGE = "5";
    public static final String ALARM_EZVIZ_LOCK_TYPE_SET = "6";
    public static final String ALARM_EZVIZ_LOCK_TYPE_OPEN = "7";

    /**
     * 云消息信息的键名
     */
    public static final String CLOUDMESSAGE_INFO_DEVICE_SERIAL = "notification_device_serial";
    /**
     * Each key differs from the others, and its suffix names one CloudMessage field (serial, name,
     * channel, type, child type, time, custom type, custom info, read status, alarm ID). Writers
     * and readers of a key must use the same constant, or the value is not found.
     */
    public static final String CLOUDMESSAGE_INFO_DEVICE_NAME = "notification_device_name";
    public static final String CLOUDMESSAGE_INFO_CHANNEL_NUMBER = "notification_channel_number";
    public static final String CLOUDMESSAGE_INFO_MESSAGE_TYPE = "notification_message_type";
    public static final String CLOUDMESSAGE_INFO_MESSAGE_CHILD_TYPE = "notification_message_child_type";
    public static final String CLOUDMESSAGE_INFO_MESSAGE_TIME = "notification_message_time";
    public static final String CLOUDMESSAGE_INFO_MESSAGE_CUSTOM_TYPE = "notification_message_custom_type";
    public static final String CLOUDMESSAGE_INFO_MESSAGE_CUSTOM_INFO = "notification_message_custom_info";
    public static final String CLOUDMESSAGE_INFO_MESSAGE_READ_STATUS = "notification_message_read_status";
    public static final String CLOUDMESSAGE_INFO_ALARM_ID = "notification_message_alarm_id";
}
