package com.hikvision.master.msgcenter.interfaces;

import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.base.DateInfo;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 消息管理Manager接口
 */

public interface ICloudMessageManager {

	/**
	 * 注册告警信息监听器
	 * 
	 * @param listener 接收信息回调
	 */
	public void registerAlarmMessageListener(
			OnAlarmMessageListener listener);

	/**
	 * 解除告警信息监听器
	 * 
	 * @param listener 接收信息回调
	 */
	public void unregisterAlarmMessageListener(
			OnAlarmMessageListener listener);

	/**
	 * 通知告警信息监听器
	 * 
	 * @param msg 告警信息
	 */
	public void notifyAlarmMessageListener(CloudMessage msg);

	/**
	 * 注册呼入信息监听器
	 * 
	 * @param listener 接收信息回调
	 */
	public void registerCallInMessageListener(
			OnCallInMessageListener listener);

	/**
	 * 解除呼入信息监听器
	 * 
	 * @param listener 呼入信息接收回调
	 */
	public void unregisterCallInMessageListener(
			OnCallInMessageListener listener);

	/**
	 * 抛出提醒用户接收呼叫的通知
	 * 
	 * @param msg 呼入信息
	 */
	public void notifyCallMessageListener(CloudMessage msg);

	/**
	 * 注册应答信息监听器
	 * 
	 * @param listener 接收信息回调
	 */
	public void registerResponseMessageListener(
			OnResponseMessageListener listener);

	/**
	 * 解除应答信息监听器
	 * 
	 * @param listener 应答信息接收回调
	 */
	public void unregisterResponseMessageListener(
			OnResponseMessageListener listener);

	/**
	 * 抛出提醒用户接收应答的通知
	 * 
	 * @param msg 应答信息
	 */
	public void notifyResponseMessageListener(CloudMessage msg);

	/**
	 * 注册挂断信息监听器
	 * 
	 * @param listener 接收信息回调
	 */
	public void registerHungUpMessageListener(
			OnHungUpMessageListener listener);

	/**
	 * 解除挂断信息监听器
	 * 
	 * @param listener 接收信息回调
	 */
	public void unregisterHungupMessageListener(
			OnHungUpMessageListener listener);

	/**
	 * 抛出提醒用户接收挂断的通知
	 * 
	 * @param msg 挂断信息
	 */
	public void notifyHungUpMessageListener(CloudMessage msg);

	/**
	 * 注册更新未读信息数监听器
	 * 
	 * @param listener 接收信息回调
	 */
	public void registerUpdateUnreadMessageCountListener(
			OnUpdateUnreadMessageCountListener listener);

	/**
	 * 解除更新未读信息数监听器
	 * 
	 * @param listener 接收信息回调
	 */
	public void unregisterUpdateUnreadMessageCountListener(
			OnUpdateUnreadMessageCountListener listener);

	/**
	 * 通知更新未读信息数监听器
	 * 
	 * @param type 信息类型
	 */
	public void notifyUpdateUnreadMessageCountListener(
			int type);

	/**
	 * 获取分好组的告警信息列表
	 * 
	 * @return 分组后的告警信息列表
	 */
	public ArrayList<DateInfo> getAlarmGroup();

	/**
	 * 获取全部告警信息的拷贝
	 * 
	 * @return 全部告警信息
	 */
	public LinkedList<CloudMessage> getAllAlarmMsgWithClone();

	/**
	 * 添加告警信息
	 * 
	 * @param msg 需要添加的告警信息
	 * @return true 添加成功, false 添加失败
	 */
	public boolean addAlarmMessage(CloudMessage msg);

	/**
	 * 添加告警信息List
	 * 
	 * @param msgList 需要添加的告警信息List
	 * @return true 添加成功, false 添加失败
	 */
	public boolean addAlarmMessageList(
			ArrayList<CloudMessage> msgList);

	/**
	 * 删除告警信息
	 * 
	 * @param msg 需要删除的告警信息
	 * @return true 删除成功, false 删除失败
	 */
	public boolean deleteAlarmMessage(CloudMessage msg);

	/**
	 * 清除所有的报警信息
	 */
	public void clearAllAlarmMessage();

	/**
	 * 获取分好组的通知信息列表
	 * 
	 * @return 分组后的通知信息列表
	 */
	public ArrayList<DateInfo> getNoticeGroup();

	/**
	 * 获取全部通知信息的拷贝
	 * 
	 * @return 全部通知信息
	 */
	public LinkedList<CloudMessage> getAllNoticeMsgWithClone();

	/**
	 * 添加通知信息
	 * 
	 * @param msg 需要添加的通知信息
	 * @return true 添加成功, false 添加失败
	 */
	public boolean addNoticeMessage(CloudMessage msg);

	/**
	 * 添加通知信息List
	 * 
	 * @param msgList 需要添加的通知信息List
	 * @return true 添加成功, false 添加失败
	 */
	public boolean addNoticeMessageList(
			ArrayList<CloudMessage> msgList);

	/**
	 * 删除通知信息
	 * 
	 * @param msg 需要删除的通知信息
	 * @return true 删除成功, false 删除失败
	 */
	public boolean deleteNoticeMessage(CloudMessage msg);

	/**
	 * 清除所有的通知信息
	 */
	public void clearAllNoticeMessage();

	/**
	 * 获取分好组的语音留言列表
	 * 
	 * @return 分组后的语音留言列表
	 */
	public ArrayList<DateInfo> getVoiceGroup();

	/**
	 * 获取全部语音留言的拷贝
	 * 
	 * @return 全部语音留言
	 */
	public LinkedList<CloudMessage> getAllVoiceMsgWithClone();

	/**
	 * 添加语音留言
	 * 
	 * @param msg 需要添加的语音留言
	 * @return true 添加成功, false 添加失败
	 */
	public boolean addVoiceMessage(CloudMessage msg);

	/**
	 * 添加语音信息List
	 * 
	 * @param msgList 需要添加的语音信息List
	 * @return true 添加成功, false 添加失败
	 */
	public boolean addVoiceMessageList(
			ArrayList<CloudMessage> msgList);

	/**
	 * 删除语音留言
	 * 
	 * @param msg 需要删除的语音留言
	 * @return true 删除成功, false 删除失败
	 */
	public boolean deleteVoiceMessage(CloudMessage msg);

	/**
	 * 清除所有的语音留言
	 */
	public void clearAllVoiceMessage();

	/**
	 * 获取消息类型的名称
	 */
	public String getTypeName(CloudMessage msg);

	/** 接受告警信息的回调 */
	public interface OnAlarmMessageListener {
		/**
		 * Callback side of registerAlarmMessageListener; it receives one CloudMessage per call,
		 * the same type that notifyAlarmMessageListener takes.
		 */
		public void notifyAlarmMessage(CloudMessage msg);
	}

	/** 接收呼入信息的回调 */
	public interface OnCallInMessageListener {
		/**
		 * Paired with registerCallInMessageListener and notifyCallMessageListener; the notify
		 * method drops the "In" from its name.
		 */
		public void notifyCallIn(CloudMessage msg);
	}

	/** 接收应答信息的回调 */
	public interface OnResponseMessageListener {
		/**
		 * Paired with registerResponseMessageListener and unregisterResponseMessageListener, and
		 * fed through notifyResponseMessageListener.
		 */
		public void notifyResponse(CloudMessage msg);
	}

	/** 接收挂断信息的回调 */
	public interface OnHungUpMessageListener {
		/**
		 * The matching removal method is spelled unregisterHungupMessageListener, with a lowercase
		 * u, unlike registerHungUpMessageListener and notifyHungUpMessageListener.
		 */
		public void notifyHungUp(CloudMessage msg);
	}

	/** 更新未读信息个数的回调 */
	public interface OnUpdateUnreadMessageCountListener {
		/**
		 * Only a type is passed, never a count or a delta, so a listener has to work out the new
		 * unread number itself. AlarmMessageViewHandler passes 1 after an alarm is marked read,
		 * after an unread alarm is deleted, and after every pull-to-refresh, even when that
		 * refresh fetched nothing or failed.
		 */
		public void notifyUpdateUnreadMessageCount(
				int type);
	}

}
