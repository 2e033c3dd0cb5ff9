/*
 * Keeps alarm, leave and notice messages in three separate lists inside one lazily created
 * singleton. Every public instance method except getTypeName is synchronized on that instance. Add
 * methods append and re-sort, so each list stays newest first by date and then by time, as
 * CloudMessage.compareTo defines. The group methods rely on that order to cut a list into one
 * DateInfo per day. Five listener lists receive events pushed through the notify methods, and
 * getTypeName turns a message's type and child type into a display label from app resources.
 */
package com.hikvision.master.msgcenter.business;

import android.content.res.Resources;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.base.DateInfo;
import com.hikvision.master.msgcenter.interfaces.ICloudMessageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import static com.hikvision.master.msgcenter.base.CloudMessageConstant.ALARM_BABY_CRY;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.ALARM_BODY;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.ALARM_BODY_FELL;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.ALARM_DOOR;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.ALARM_DOORBELL;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.ALARM_GAS;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.ALARM_MESSAGE_TYPE;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.ALARM_MOTION_DETECTION;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.ALARM_REMOTE_CONTROL;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.ALARM_SMOKE;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.ALARM_URGENT_BUTTON;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.ALARM_WATER;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.LEAVE_MESSAGE_TYPE;
import static com.hikvision.master.msgcenter.base.CloudMessageConstant.VOICE_LEAVE_MESSAGE_TYPE;

/**
 * [管理类]
 * <p>
 * 用户消息管理, 管理所有的报警消息/留言消息/通知消息。
 * <p>
 * 职责:
 * <li>首先, 增、删、查，对所有的消息进行管理，包含报警消息、留言消息和通知消息。
 * <li>其次, “消息归类”，按日期对消息进行归类，细分到“一级列表”和“二级列表”。
 * <li>最后, 通知管理, 负责将有关的信息通知给需要的地方!
 */
public class CloudMessageManager implements ICloudMessageManager {

    /**
     * 参数错误的错误码
     */
    private static final int ERROR_BAD_PARAM = 5606;

    /**
     * 单例
     */
    private static ICloudMessageManager mSingleton = null;

    /**
     * 接口管理组中, “报警消息接口管理类”列表
     */
    private final ArrayList<OnAlarmMessageListener> mAlarmMessageListenerList;

    /**
     * 用户报警消息组: 存储所有经过处理的或者未处理的“报警消息”
     */
    private final LinkedList<CloudMessage> mAlarmMsgList;

    /**
     * 用户留言消息组: 存储所有经过处理的或者未处理的“留言消息”
     */
    private final LinkedList<CloudMessage> mVoiceMsgList;

    /**
     * 用户通知消息组: 存储所有经过处理的或者未处理的“通知消息”
     */
    private final LinkedList<CloudMessage> mNoticeMsgList;

    /**
     * 接口管理组中, “响应接口管理类”列表
     */
    private final ArrayList<OnResponseMessageListener> mResponseMessageListenerList;

    /**
     * 接口管理组中, “呼入接口管理类”列表
     */
    private final ArrayList<OnCallInMessageListener> mCallInMessageListenerList;

    /**
     * 接口管理组中, “挂断接口管理类”列表
     */
    private final ArrayList<OnHungUpMessageListener> mHungUpMessageListenerList;

    /**
     * 接口管理组中, "更新未读消息数接口管理类”列表
     */
    private final ArrayList<OnUpdateUnreadMessageCountListener> mUpdateUnreadMessageCountListenerList;

    /**
     * [方法]类默认构造函数
     * <p>
     * 创建所有的容器
     */
    private CloudMessageManager() {
        // All eight containers are created once here and are final, so no other method needs a
        // null check. The three message lists are only reordered in place by Collections.sort and
        // are never replaced.
        mAlarmMsgList = new LinkedList<>();
        mVoiceMsgList = new LinkedList<>();
        mNoticeMsgList = new LinkedList<>();
        mUpdateUnreadMessageCountListenerList = new ArrayList<>();
        mAlarmMessageListenerList = new ArrayList<>();
        mResponseMessageListenerList = new ArrayList<>();
        mCallInMessageListenerList = new ArrayList<>();
        mHungUpMessageListenerList = new ArrayList<>();
    }

    /**
     * [方法]获取单例
     */
    public static synchronized ICloudMessageManager getInstance() {
        // getInstance locks the class while instance methods lock the single instance, so the
        // manager is created at most once and every later call shares the same object.
        if (mSingleton == null) {
            mSingleton = new CloudMessageManager();
        }
        return mSingleton;
    }

    /**********************************************************************************************
     *  增、删、查: 单条消息 - CloudMessage
     *********************************************************************************************/

    /**
     * [方式]添加报警消息
     *
     * @param msg: 报警消息
     * @return true：成功添加， false：添加失败
     */
    @Override
    public synchronized boolean addAlarmMessage(CloudMessage msg) {
        //<1> 参数检查
        if (msg == null) {
            // A null message is refused: the bad-parameter code is recorded in ErrorsManager as
            // the last error and false is returned, leaving the list unchanged. The delete and
            // notify methods below handle null the same way, and getTypeName does too but returns
            // null.
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return false;
        }

        //<2> 添加[存储容器]
        mAlarmMsgList.add(msg);
        // Sorting after every add keeps the list newest date first and, within one date, newest
        // time first. compareTo calls String.compareTo on both fields, so a null date, or a null
        // time when two dates tie, makes this throw NullPointerException after the message has
        // already been added.
        Collections.sort(mAlarmMsgList);
        return true;
    }

    /**
     * [方式]添加语音留言消息
     *
     * @param msg: 语音留言消息
     * @return true：成功添加， false：添加失败
     */
    @Override
    public synchronized boolean addVoiceMessage(CloudMessage msg) {
        //<1> 参数检查
        if (msg == null) {
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return false;
        }

        //<2> 添加[存储容器]
        mVoiceMsgList.add(msg);
        // No child type is checked here, so the voice list holds every leave message handed in,
        // voice or video. Only getVoiceGroup filters by child type.
        Collections.sort(mVoiceMsgList);
        return true;
    }

    /**
     * [方式]添加通知消息
     *
     * @param msg: 通知消息
     * @return true：成功添加， false：添加失败
     */
    @Override
    public synchronized boolean addNoticeMessage(CloudMessage msg) {
        //<1> 参数检查
        if (msg == null) {
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return false;
        }

        //<2> 添加[存储容器]
        mNoticeMsgList.add(msg);
        // Sorted on each add like the other two lists, so getNoticeGroup can rely on same-day
        // messages sitting next to each other.
        Collections.sort(mNoticeMsgList);
        return true;
    }

    /**
     * [方式]添加报警消息列表
     *
     * @param messageList: 报警消息列表
     * @return true：成功添加， false：添加失败
     */
    @Override
    public synchronized boolean addAlarmMessageList(ArrayList<CloudMessage> messageList) {
        //<1> 参数有效性检查
        if (messageList == null) {
            // Only a null list is refused. An empty list adds nothing, still sorts and returns
            // true.
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return false;
        }

        //<2> 遍历列表中的所有消息
        for (CloudMessage message : messageList) {
            // 添加单条报警消息
            mAlarmMsgList.add(message);
        }

        //<3> 排序
        Collections.sort(mAlarmMsgList);
        // One sort runs after the whole batch instead of one per message. A null element is still
        // added, and the sort then throws NullPointerException, leaving the batch appended in its
        // given order.
        return true;
    }

    /**
     * [方式]添加语音留言消息列表
     *
     * @param messageList: 语音留言消息列表
     * @return true：成功添加， false：添加失败
     */
    @Override
    public synchronized boolean addVoiceMessageList(ArrayList<CloudMessage> messageList) {
        //<1> 参数有效性检查
        if (messageList == null) {
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return false;
        }

        //<2> 遍历列表中的所有消息
        for (CloudMessage message : messageList) {
            // 添加单条留言消息
            mVoiceMsgList.add(message);
        }

        //<3> 排序
        Collections.sort(mVoiceMsgList);
        // Duplicates are not checked: adding the same message twice stores it twice, and each
        // entry must then be deleted separately.
        return true;
    }

    /**
     * [方式]添加通知消息列表
     *
     * @param messageList: 通知消息列表
     * @return true：成功添加， false：添加失败
     */
    @Override
    public synchronized boolean addNoticeMessageList(ArrayList<CloudMessage> messageList) {
        //<1> 参数有效性检查
        if (messageList == null) {
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return false;
        }

        //<2> 遍历列表中的所有消息
        for (CloudMessage message : messageList) {
            // 添加单条通知消息
            mNoticeMsgList.add(message);
        }

        //<3> 排序
        Collections.sort(mNoticeMsgList);
        return true;
    }

    /**
     * [方式]获取所有的报警消息
     *
     * @return 报警消息列表
     */
    @Override
    public synchronized LinkedList<CloudMessage> getAllAlarmMsgWithClone() {
        // LinkedList.clone is a shallow copy. Callers may add, remove or reorder the returned list
        // freely, but its CloudMessage objects are the ones held here, so setRead or other setters
        // on them change the stored messages too.
        return (LinkedList<CloudMessage>) mAlarmMsgList.clone();
    }

    /**
     * [方式]获取所有的语音留言消息
     *
     * @return 语音留言消息列表
     */
    @Override
    public synchronized LinkedList<CloudMessage> getAllVoiceMsgWithClone() {
        return (LinkedList<CloudMessage>) mVoiceMsgList.clone();
    }

    /**
     * [方式]获取所有的通知消息
     *
     * @return 通知消息列表
     */
    @Override
    public synchronized LinkedList<CloudMessage> getAllNoticeMsgWithClone() {
        return (LinkedList<CloudMessage>) mNoticeMsgList.clone();
    }

    /**
     * [方式]删除指定的报警消息
     *
     * @param msg: 报警消息
     */
    @Override
    public synchronized boolean deleteAlarmMessage(CloudMessage msg) {
        //<1> 参数检查
        if (msg == null) {
            // Beyond the null check, LinkedList.remove matches with equals, which CloudMessage
            // does not override, so only the very object stored is removed. It removes the first
            // occurrence only, and it returns false without recording any error when the object is
            // absent.
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return false;
        }

        //<2> 直接删除
        return mAlarmMsgList.remove(msg);
    }

    /**
     * [方式]删除指定的语音留言消息
     *
     * @param msg: 语音留言消息
     */
    @Override
    public synchronized boolean deleteVoiceMessage(CloudMessage msg) {
        //<1> 参数检查
        if (msg == null) {
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return false;
        }

        //<2> 直接删除
        return mVoiceMsgList.remove(msg);
    }

    /**
     * [方式]删除指定的通知消息
     *
     * @param msg: 通知消息
     */
    @Override
    public synchronized boolean deleteNoticeMessage(CloudMessage msg) {
        //<1> 参数检查
        if (msg == null) {
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return false;
        }

        //<2> 直接删除
        return mNoticeMsgList.remove(msg);
    }

    /**
     * [方式]清空消息中心中所有的报警消息
     */
    @Override
    public synchronized void clearAllAlarmMessage() {
        // Empties the list in place and notifies no listener. Clones and groups taken earlier keep
        // their own lists and still hold the messages.
        mAlarmMsgList.clear();
    }

    /**
     * [方式]清空消息中心中所有的语音留言消息
     */
    @Override
    public synchronized void clearAllVoiceMessage() {
        mVoiceMsgList.clear();
    }

    /**
     * [方式]清空消息中心中所有的通知消息
     */
    @Override
    public synchronized void clearAllNoticeMessage() {
        mNoticeMsgList.clear();
    }


    /**********************************************************************************************
     * 注册、注销、通知 - 各类消息监听接口
     *********************************************************************************************/

    /**
     * [方式]注册“更新未读消息数接口管理类”
     */
    @Override
    public synchronized void registerUpdateUnreadMessageCountListener(OnUpdateUnreadMessageCountListener listener) {
        // Null is ignored, but duplicates are not: a listener registered twice receives each
        // notification twice, and one unregister call removes only one of the two entries.
        if (listener != null) {
            mUpdateUnreadMessageCountListenerList.add(listener);
        }
    }

    /**
     * 注销“更新未读消息数接口管理类”
     */
    @Override
    public synchronized void unregisterUpdateUnreadMessageCountListener(OnUpdateUnreadMessageCountListener listener) {
        if (listener != null) {
            // ArrayList.remove(Object) removes only the first entry equal to the listener. A
            // listener that was never registered is silently ignored.
            mUpdateUnreadMessageCountListenerList.remove(listener);
        }
    }

    /**
     * 通知“更新未读消息数接口管理类”
     */
    @Override
    public synchronized void notifyUpdateUnreadMessageCountListener(int messageType) {
        // 每个注册了“更新未读消息数接口”的地方都会被调用并且收到通知
        if (!mUpdateUnreadMessageCountListenerList.isEmpty()) {
            // The loop runs over the live list while the manager's lock is held. A listener that
            // registers or unregisters from inside its callback makes the iteration throw
            // ConcurrentModificationException, and other threads calling the manager wait until
            // every callback returns. The hang-up notifier iterates a copy instead.
            for (OnUpdateUnreadMessageCountListener listener : mUpdateUnreadMessageCountListenerList) {
                listener.notifyUpdateUnreadMessageCount(messageType);
            }
        }
    }

    /**
     * [方式]注册“报警消息接口管理类”
     */
    @Override
    public synchronized void registerAlarmMessageListener(OnAlarmMessageListener listener) {
        if (listener != null) {
            mAlarmMessageListenerList.add(listener);
        }
    }

    /**
     * 注销“报警消息接口管理类”
     */
    @Override
    public synchronized void unregisterAlarmMessageListener(OnAlarmMessageListener listener) {
        if (listener != null) {
            mAlarmMessageListenerList.remove(listener);
        }
    }

    /**
     * 通知“报警消息接口管理类”
     */
    @Override
    public synchronized void notifyAlarmMessageListener(CloudMessage message) {
        // 1 参数检查
        if (message == null) {
            // Unlike the unread-count notifier, this one checks its argument: a null message
            // records the bad-parameter error and no listener is called.
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return;
        }
        // 2 每个注册了“报警消息接口”的地方都会被调用并且收到通知
        if (!mAlarmMessageListenerList.isEmpty()) {
            for (OnAlarmMessageListener listener : mAlarmMessageListenerList) {
                // Listeners are called in registration order on the caller's thread. An exception
                // thrown by one ends the loop, so the listeners after it are not called.
                listener.notifyAlarmMessage(message);
            }
        }
    }

    /**
     * [方式]注册“响应接口管理类”
     */
    @Override
    public synchronized void registerResponseMessageListener(OnResponseMessageListener listener) {
        if (listener != null) {
            mResponseMessageListenerList.add(listener);
        }
    }

    /**
     * 注销“响应接口管理类”
     */
    @Override
    public synchronized void unregisterResponseMessageListener(OnResponseMessageListener listener) {
        if (listener != null) {
            mResponseMessageListenerList.remove(listener);
        }
    }

    /**
     * 通知“响应接口管理类”
     */
    @Override
    public synchronized void notifyResponseMessageListener(CloudMessage message) {
        // 1 参数检查
        if (message == null) {
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return;
        }
        // 2 每个注册了“响应接口”的地方都会被调用并且收到通知
        if (!mResponseMessageListenerList.isEmpty()) {
            for (OnResponseMessageListener listener : mResponseMessageListenerList) {
                listener.notifyResponse(message);
            }
        }
    }

    /**
     * [方式]注册“呼入接口管理类”
     */
    @Override
    public synchronized void registerCallInMessageListener(OnCallInMessageListener listener) {
        if (listener != null) {
            mCallInMessageListenerList.add(listener);
        }
    }

    /**
     * 注销“呼入接口管理类”
     */
    @Override
    public synchronized void unregisterCallInMessageListener(OnCallInMessageListener listener) {
        if (listener != null) {
            mCallInMessageListenerList.remove(listener);
        }
    }

    /**
     * 通知“呼入接口管理类”
     */
    @Override
    public synchronized void notifyCallMessageListener(CloudMessage message) {
        // 1 参数检查
        if (message == null) {
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return;
        }
        // 2 每个注册了“呼入接口”的地方都会被调用并且收到通知
        if (!mCallInMessageListenerList.isEmpty()) {
            for (OnCallInMessageListener listener : mCallInMessageListenerList) {
                // This loop also iterates the live list, so a call-in listener must not unregister
                // from inside notifyCallIn.
                listener.notifyCallIn(message);
            }
        }
    }

    /**
     * [方式]通知“挂断接口管理类”
     */
    @Override
    public synchronized void notifyHungUpMessageListener(CloudMessage message) {
        // 1 参数检查
        if (message == null) {
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return;
        }
        // 2 每个注册了“挂断接口”的地方都会被调用并且收到通知
        if (!mHungUpMessageListenerList.isEmpty()) {
            // The loop runs over a copy: a listener may unregister itself while it is notified
            // (the call screen does, when it exits on a hang-up).
            for (OnHungUpMessageListener listener : new ArrayList<>(mHungUpMessageListenerList)) {
                listener.notifyHungUp(message);
            }
        }
    }

    /**
     * [方式]注册“挂断接口管理类”
     */
    @Override
    public synchronized void registerHungUpMessageListener(OnHungUpMessageListener listener) {
        // notifyHungUpMessageListener loops over a copy of this list, so a listener added during a
        // hang-up notification is not called for that same message.
        if (listener != null) {
            mHungUpMessageListenerList.add(listener);
        }
    }

    /**
     * 注销“挂断接口管理类”
     */
    @Override
    public synchronized void unregisterHungupMessageListener(OnHungUpMessageListener listener) {
        if (listener != null) {
            mHungUpMessageListenerList.remove(listener);
        }
    }

    /**********************************************************************************************
     *  消息归类：以日期进行分组，形成“一级显示”列表
     *********************************************************************************************/

    /**
     * [方式]获取报警消息列表 - 按照日期进行归组
     *
     * @return 按照日期分组后的报警消息列表
     */
    @Override
    public synchronized ArrayList<DateInfo> getAlarmGroup() {
        // 1 对所有报警消息进行排序
        Collections.sort(mAlarmMsgList);

        // 2 按照日期进行归组
        ArrayList<DateInfo> alarmGroup = new ArrayList<>();
        // Grouping walks the sorted list once with a shared index i. The outer loop starts a group
        // at i with that message's date, and the inner loop consumes messages while the date
        // matches, so i ends on the first message of the next date. Example with sorted dates D2,
        // D2, D1: the first group takes indices 0 and 1 and stops at 2, the second takes index 2,
        // and i reaches 3, giving two DateInfo entries. This only works because the sort puts
        // equal dates next to each other.
        int i = 0;
        while (i < mAlarmMsgList.size()) {
            // 获取当前的消息
            CloudMessage message = mAlarmMsgList.get(i);

            // 构建新的消息组
            String date = message.getMsgDate();
            ArrayList<CloudMessage> cloudMessageList = new ArrayList<>();

            // 将同一天的消息全部添加到消息组中, 遇到不同日期的消息时停下, 由下一组处理
            while (message.getMsgDate().equals(date)) {
                cloudMessageList.add(message);
                i++;
                // The inner loop leaves only on a date change, so this check is needed at the end.
                // Without it, the last group would call get past the list size.
                if (i >= mAlarmMsgList.size())
                    break;

                message = mAlarmMsgList.get(i);
            }

            // 保存该日期的消息组
            DateInfo dateInfo = new DateInfo(date, cloudMessageList);
            // Groups come out newest date first because the list was sorted in descending order,
            // which matches DateInfo.compareTo. An empty message list gives an empty group list.
            alarmGroup.add(dateInfo);
        }
        return alarmGroup;
    }

    /**
     * [方式]获取语音留言消息列表 - 按照日期进行归组 [注意]需要根据mMsgChildType筛选处纯语音消息！
     *
     * @return 按照日期分组后的语音留言消息列表
     */
    @Override
    public synchronized ArrayList<DateInfo> getVoiceGroup() {
        // 1 过滤, 只选取纯语音留言消息
        ArrayList<CloudMessage> voiceMessageList = new ArrayList<>();
        // Only child type VOICE_LEAVE_MESSAGE_TYPE (1) is kept. Video leave messages (child type
        // 2) and any other child type stay in the manager but are left out of these groups.
        for (CloudMessage msg : mVoiceMsgList) {
            if (msg.getMsgChildType() == VOICE_LEAVE_MESSAGE_TYPE) {
                voiceMessageList.add(msg);
            }
        }

        // 2 对所有语音留言消息进行排序
        Collections.sort(voiceMessageList);

        // 3 按照日期进行归组
        ArrayList<DateInfo> voiceGroup = new ArrayList<>();
        // The filtered copy is sorted on its own, leaving mVoiceMsgList untouched. Grouping then
        // follows the same index walk as getAlarmGroup.
        int i = 0;
        while (i < voiceMessageList.size()) {
            // 获取当前的消息
            CloudMessage message = voiceMessageList.get(i);

            // 构建新的消息组
            String date = message.getMsgDate();
            ArrayList<CloudMessage> cloudMessageList = new ArrayList<>();

            // 将同一天的消息全部添加到消息组中, 遇到不同日期的消息时停下, 由下一组处理
            while (message.getMsgDate().equals(date)) {
                cloudMessageList.add(message);
                i++;
                // 说明消息达到最后
                if (i >= voiceMessageList.size()) {
                    break;
                }
                // 否则说明没有达到最后，继续获取下一条消息
                message = voiceMessageList.get(i);
            }

            // 保存该日期的消息组
            DateInfo dateInfo = new DateInfo(date, cloudMessageList);
            // Each DateInfo gets a fresh ArrayList, but the messages in it are the stored objects,
            // not copies.
            voiceGroup.add(dateInfo);
        }
        return voiceGroup;
    }

    /**
     * [方式]获取通知消息列表 - 按照日期进行归组
     *
     * @return 按照日期分组后的通知消息列表
     */
    @Override
    public synchronized ArrayList<DateInfo> getNoticeGroup() {
        // 1 对所有通知消息进行排序
        Collections.sort(mNoticeMsgList);

        // 2 按照日期进行归组
        ArrayList<DateInfo> noticeGroup = new ArrayList<>();
        // Unlike the voice groups, the stored notice list itself was sorted in place just before
        // this walk.
        int i = 0;
        while (i < mNoticeMsgList.size()) {
            // 获取当前的消息
            CloudMessage message = mNoticeMsgList.get(i);

            // 构建新的消息组
            String date = message.getMsgDate();
            ArrayList<CloudMessage> cloudMessageList = new ArrayList<>();

            // 将同一天的消息全部添加到消息组中, 遇到不同日期的消息时停下, 由下一组处理
            while (message.getMsgDate().equals(date)) {
                cloudMessageList.add(message);
                i++;
                // 说明消息达到最后
                if (i >= mNoticeMsgList.size()) {
                    break;
                }
                // 否则说明没有达到最后，继续获取下一条消息
                message = mNoticeMsgList.get(i);
            }

            // 保存该日期的消息组
            DateInfo dateInfo = new DateInfo(date, cloudMessageList);
            noticeGroup.add(dateInfo);
        }
        // A new list is built on each call, so after adds or deletes the caller must call again to
        // see the change.
        return noticeGroup;
    }

    /**********************************************************************************************
     *  获取消息类型描述信息
     *********************************************************************************************/

    /**
     * [方式]获取报警信息的类型的描述信息, 供列表界面展示用
     * <p>
     * 先获取的是大类型mMsgType([1]报警消息/[2]留言消息), 当消息为报警消息是[1]会再细分类型mMsgChildType
     *
     * @param message: 用户消息
     * @return 描述信息
     */
    @Override
    public String getTypeName(CloudMessage message) {
        // 1 参数检查
        if (message == null) {
            ErrorsManager.getInstance().setLastError(ERROR_BAD_PARAM);
            return null;
        }

        // 2 根据“消息类型”和“消息详细类型”进行分类
        String typeName;
        // This method is not synchronized because it reads only the given message and the
        // application's resources, never the manager's lists.
        Resources resources = MasterApplication.getIns().getApplicationContext().getResources();
        int msgType = message.getMsgType();
        // Leave messages get the voice label whatever their child type, so a video leave message
        // is also labeled with kVoiceMessage.
        if (msgType == LEAVE_MESSAGE_TYPE) {
            typeName = resources.getString(R.string.kVoiceMessage);
        } else if (msgType == ALARM_MESSAGE_TYPE) {
            int msgChildType = message.getMsgChildType();
            if (msgChildType == ALARM_BODY_FELL) {
                typeName = resources.getString(R.string.kBodyFeelAlarm);
            } else if (msgChildType == ALARM_REMOTE_CONTROL) {
                typeName = resources.getString(R.string.kRemoteControlAlarm);
            } else if (msgChildType == ALARM_MOTION_DETECTION) {
                typeName = resources.getString(R.string.kMotionDetectionAlarm);
            } else if (msgChildType == ALARM_BABY_CRY) {
                typeName = resources.getString(R.string.kBabyCryAlarm);
            } else if (msgChildType == ALARM_DOOR) {
                // [关键]判断是否为锁报警
                if ((message.getCustomType() != null) && (message.getCustomInfo() != null) && (!message.getCustomInfo().equals(""))) {
                    // Example: child type ALARM_DOOR with custom type "3" and custom info "X"
                    // returns "X" directly. With custom info "" or a null custom type, it falls
                    // through to the kDoorAlarm label below. The custom type's value itself is
                    // never examined.
                    String alarmDescribe = message.getCustomInfo();
                    typeName = alarmDescribe;
                    return typeName;
                }
                typeName = resources.getString(R.string.kDoorAlarm);
            } else if (msgChildType == ALARM_BODY) {
                typeName = resources.getString(R.string.kBodyAlarm);
            } else if (msgChildType == ALARM_DOORBELL) {
                typeName = resources.getString(R.string.kDoorbellAlarm);
            } else if (msgChildType == ALARM_SMOKE) {
                typeName = resources.getString(R.string.kSmokeAlarm);
            } else if (msgChildType == ALARM_GAS) {
                typeName = resources.getString(R.string.kGasAlarm);
            } else if (msgChildType == ALARM_WATER) {
                typeName = resources.getString(R.string.kWaterAlarm);
            } else if (msgChildType == ALARM_URGENT_BUTTON) {
                typeName = resources.getString(R.string.kUrgentButtonAlarm);
            } else {
                // Any alarm child type not listed above, such as 10007 or the default 0, gets the
                // generic kAlarm label.
                typeName = resources.getString(R.string.kAlarm);
            }
        } else {
            // A message that is neither alarm nor leave, such as one with the default type 0, gets
            // its child type as a decimal string: child type 5 is labeled "5".
            typeName = String.valueOf(message.getMsgChildType());
        }
        return typeName;
    }

}
