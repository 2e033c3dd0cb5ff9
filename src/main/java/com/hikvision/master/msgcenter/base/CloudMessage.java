package com.hikvision.master.msgcenter.base;

import android.support.annotation.NonNull;

import com.videogo.openapi.bean.EZLeaveMessage;

/**
 * [用户消息]
 * <p>
 * 封装了用户报警消息、留言消息的结构体：存储消息的各种详细信息
 */
public class CloudMessage implements Comparable<CloudMessage> {

    /**
     * 消息ID:
     * 留言消息，应设置为EZLeaveMessage的ID
     * 报警消息，应设置为报警ID
     * 注意：该字段为APP层级使用，不获取其中的信息
     */
    private String mMsgId = null;

    /**
     * 设备的序列号
     */
    private String mDeviceSN = null;

    /**
     * 设备名称
     */
    private String mDeviceName = "";

    /**
     * 通道号
     */
    private int mChannelNo = -1;

    /**
     * 消息类型: 大消息类型
     * (1)报警消息: CloudMessageConstant.ALARM_MESSAGE_TYPE,
     * (2)留言消息: CloudMessageConstant.LEAVE_MESSAGE_TYPE
     */
    private int mMsgType = 0;

    /**
     * 消息子类型: 消息的具体编号, 主要有:
     * (1) BabyCry: CloudMessageConstant.ALARM_BABY_CRY
     * (2) BodyFell: CloudMessageConstant.ALARM_BODY_FELL
     * (3) MotionDetection: CloudMessageConstant.ALARM_MOTION_DETECTION
     * (4) RemoteControl: CloudMessageConstant.ALARM_REMOTE_CONTROL
     */
    private int mMsgChildType = 0;

    /**
     * 消息日期: yyyy-MM-dd
     * <p>
     * 用于消息排序和按日期分组
     */
    private String mMsgDate = null;

    /**
     * 消息时间: yyyy-MM-dd'T'HH:mm:ss.SSS
     * <p>
     * 日期相同时用于消息排序
     */
    private String mMsgTime = null;

    /**
     * 消息时长:
     * (1)若消息类型为语音留言消息：语音留言时长, 单位:秒
     * (2)若消息类型为报警消息：暂不使用
     */
    private int mMsgDuration = 0;

    /**
     * 消息中的自定义类型(在mMsgChildType为ALARM_DOOR时使用)
     * <p>
     * <li>"1": ALARM_EZVIZ_LOCK_TYPE_F_AH</li>
     * <li>"2": ALARM_EZVIZ_LOCK_TYPE_P_AH</li>
     * <li>"3": ALARM_EZVIZ_LOCK_TYPE_TAMPER</li>
     * <li>"4": ALARM_EZVIZ_LOCK_TYPE_TRY</li>
     */
    private String mCustomType = null;

    /**
     * 消息中的自定义信息 (在mMsgChildType为ALARM_DOOR时用作报警描述)
     */
    private String mCustomInfo = null;

    /**
     * 留言消息结构体: 存储留言消息的详细信息, 包含留言数据
     */
    private EZLeaveMessage mEZLeaveMessage = null;

    /**
     * 消息的读取状态
     */
    private boolean mIsRead = false;

    /**
     * [方法]类默认构造函数
     */
    public CloudMessage() {

    }

    /**
     * [方法]设置消息ID
     *
     * @param msgId 消息ID
     */
    public void setMsgId(String msgId) {
        // compareTo does not use the ID, so two messages with different IDs but equal date and
        // time compare as 0.
        this.mMsgId = msgId;
    }

    /**
     * [方法]获取消息ID
     */
    public String getMsgId() {
        return mMsgId;
    }

    /**
     * [方法]设置设备SN
     *
     * @param serialNo 设备SN
     */
    public void setDeviceSerialNo(String serialNo) {
        this.mDeviceSN = serialNo;
    }

    /**
     * [方法]获取设备SN
     */
    public String getDeviceSerialNo() {
        return mDeviceSN;
    }

    /**
     * [方法]设置设备名称
     *
     * @param deviceName 设备名称
     */
    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    /**
     * [方法]获取设备名称
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * [方法]设置通道号
     *
     * @param channelNo 通道号
     */
    public void setChannelNo(int channelNo) {
        this.mChannelNo = channelNo;
    }

    /**
     * [方法]获取通道号
     */
    public int getChannelNo() {
        return mChannelNo;
    }

    /**
     * [方法]设置消息类型
     *
     * @param index 消息类型
     */
    public void setMsgType(int index) {
        this.mMsgType = index;
    }

    /**
     * [方法]获取消息类型
     */
    public int getMsgType() {
        return mMsgType;
    }

    /**
     * [方法]设置消息子类型
     *
     * @param type 消息子类型
     */
    public void setMsgChildType(int type) {
        this.mMsgChildType = type;
    }

    /**
     * [方法]获取消息子类型
     */
    public int getMsgChildType() {
        return mMsgChildType;
    }

    /**
     * [方法]设置消息日期: yyyy-MM-dd
     */
    public void setMsgDate(String date) {
        // Must be non-null and zero-padded as yyyy-MM-dd. compareTo orders by plain string
        // comparison and grouping matches days with equals, so a value with a one-digit month or
        // day would sort and group apart from its padded form.
        mMsgDate = date;
    }

    /**
     * [方法]获取消息日期
     */
    public String getMsgDate() {
        return mMsgDate;
    }

    /**
     * [方法]设置消息时间: yyyy-MM-dd'T'HH:mm:ss.SSS
     */
    public void setMsgTime(String time) {
        // Read only to order messages that share a date, again by string comparison, so it needs
        // the same fixed-width layout. It must be non-null whenever another message has the same
        // date.
        mMsgTime = time;
    }

    /**
     * [方法]获取消息时间: yyyy-MM-dd'T'HH:mm:ss.SSS
     */
    public String getMsgTime() {
        return mMsgTime;
    }

    /**
     * [方法]设置消息时长
     * <p>仅在消息类型为留言消息时有效: 留言消息带有消息时长
     * <p>消息时长: 留言消息的总时长, 单位: 秒
     *
     * @param duration 消息时长
     */
    public void setMsgDuration(int duration) {
        mMsgDuration = duration;
    }

    /**
     * [方法]获取消息时长
     */
    public int getMsgDuration() {
        return mMsgDuration;
    }

    /**
     * [方法]设置消息中的自定义类型
     * <p>
     * <li>"1": ALARM_EZVIZ_LOCK_TYPE_F_AH</li>
     * <li>"2": ALARM_EZVIZ_LOCK_TYPE_P_AH</li>
     * <li>"7": ALARM_EZVIZ_LOCK_TYPE_OPEN</li>
     */
    public void setCustomType(String customType) {
        this.mCustomType = customType;
    }

    /**
     * [方法]获取消息中的自定义类型
     */
    public String getCustomType() {
        return mCustomType;
    }

    /**
     * [方法]设置消息中的自定义信息
     */
    public void setCustomInfo(String customInfo) {
        this.mCustomInfo = customInfo;
    }

    /**
     * [方法]获取消息中的自定义信息
     */
    public String getCustomInfo() {
        return mCustomInfo;
    }

    /**
     * [方法]设置留言结构体
     *
     * @param message 留言结构体
     */
    public void setEZLeaveMessage(EZLeaveMessage message) {
        mEZLeaveMessage = message;
    }

    /**
     * [方法]获取留言结构体(获取留言及其属性)
     */
    public EZLeaveMessage getEZLeaveMessage() {
        return mEZLeaveMessage;
    }

    /**
     * [方法]设置消息的阅读状态
     */
    public void setRead(boolean read) {
        mIsRead = read;
    }

    /**
     * [方法]获取消息的阅读状态
     */
    public boolean isRead() {
        return mIsRead;
    }

    /**
     * [函数]重写Comparable接口，用于CloudMessage对象的排序
     */
    @Override
    public int compareTo(@NonNull CloudMessage o) {
        // if the date is not equal, then return comparable result; if the time is not equal, return time comparable result
        String thisDate = this.getMsgDate();
        // Order is newest first. The date comparison is negated, so a later day sorts before an
        // earlier one, and ties fall to the negated time comparison. Both dates must be non-null,
        // or this throws NullPointerException.
        String oDate = o.getMsgDate();
        int dateResult = thisDate.compareTo(oDate);
        if (dateResult == 0) {
            // equal date, then compare time.
            String thisTime = this.getMsgTime();
            String oTime = o.getMsgTime();
            // Equal date and equal time give 0. Collections.sort is stable, so such messages keep
            // their insertion order.
            int timeResult = thisTime.compareTo(oTime) * (-1);
            return timeResult;
        } else {
            // For example, a date ending "05" against one ending "04" compares positive; negated,
            // it comes out negative, so the "05" message sorts first.
            return dateResult * (-1);
        }
    }
}
