/*
 * Wraps the EZOpenSDK message calls behind a synchronized singleton. It fetches leave (voice)
 * messages and alarms in 7-day windows, turns each SDK record into a CloudMessage and stores it in
 * CloudMessageManager, and marks, deletes and counts messages on the server. The "latest" fetches
 * end the window now and replace the cached list. The "early" fetches end it at the last cached
 * entry and append, so paging backwards starts from a latest call. Voice playback is asynchronous:
 * getLeaveMessageData stores the Handler, the SDK delivers bytes to onData, and playMp3 plays them
 * and reports to that Handler.
 */
package com.hikvision.master.msgcenter.business;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.component.error.LastErrorCode;
import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.base.CloudMessageConstant;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.util.Logger;
import com.videogo.exception.BaseException;
import com.videogo.main.EZLeaveMsgController;
import com.videogo.openapi.EZAlarmInfo;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZLeaveMessage;
import com.videogo.openapi.bean.EZTransferMessageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the SDK's leave-message data callback, so downloaded voice bytes arrive in onData.
 */
public class MessageConfigBusiness implements EZLeaveMsgController.EZLeaveMsgGetDataCb {
	private static final String TAG = "MessageConfigBusiness";
	/**
	 * Created lazily by getInstance; this one instance holds the mediaPlayer and mHandler shared
	 * by every playback.
	 */
	private static MessageConfigBusiness mSingleton = null;
	/**
	 * getIntercomMessage matches these by substring; the suffixes :0, :1 and :2 map to child types
	 * 0, 1 and 2.
	 */
	private static final String HUNG_UP_MESSAGE_TYPE = "com.hikvision.4530.ring:1";
	private static final String CALL_IN_MESSAGE_TYPE = "com.hikvision.4530.ring:0";
	private static final String RESPONSE_MESSAGE_TYPE = "com.hikvision.4530.ring:2";
	private static final String EMPITY_STRING = "";
	/**
	 * Player for the current voice clip; playMp3 releases it before each new clip, so at most one
	 * plays at a time, and it is null when nothing is loaded.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Set by getLeaveMessageData and read later by playMp3's listeners, so playback events go to
	 * the Handler of the most recent request.
	 */
	private Handler mHandler;
	private static final int MESSAGE_COUNT = 15;

	/**
	 * The method is synchronized, so two threads cannot both see null and create two instances.
	 */
	public static synchronized MessageConfigBusiness getInstance() {
		if (mSingleton == null) {
			mSingleton = new MessageConfigBusiness();
		}

		return mSingleton;
	}

	/**
	 * 获取云留言数据
	 */
	public synchronized int getLatestLeaveMessageList() {

		// getAllLeaveMessageListBefore makes the window run from 7 days before this moment up to
		// now.
		Calendar endTime = Calendar.getInstance();

		ArrayList<CloudMessage> list = getAllLeaveMessageListBefore(endTime);
		// A failed fetch returns before the clear, so the previously cached messages stay; the
		// error code is already in ErrorsManager.
		if (list == null) {
			return -1;
		}

		// 先清空之前获取的云留言数据
		CloudMessageManager.getInstance().clearAllVoiceMessage();
		// 添加云留言信息
		CloudMessageManager.getInstance().addVoiceMessageList(list);

		// Count of messages fetched, which is 0 when the window had none.
		return list.size();
	}

	/**
	 * 获取云留言数据
	 */
	public synchronized int getEarlyLeaveMessageList() {

		Calendar endTime = Calendar.getInstance();
		// The date and time of the last cached leave message become the end of the next 7-day
		// window. If parsing fails, the window still ends now.
		if (!CloudMessageManager.getInstance().getAllVoiceMsgWithClone()
				.isEmpty()) {
			CloudMessage cloudMessage = (CloudMessage) CloudMessageManager
					.getInstance().getAllVoiceMsgWithClone().getLast();
			// The pattern rejoins, with a space, the yyyy-MM-dd and HH:mm:ss strings that
			// getAllLeaveMessageListBefore wrote.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			try {
				Date date = df.parse(cloudMessage.getMsgDate() + " "
						+ cloudMessage.getMsgTime());
				endTime.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Results are appended rather than replacing the cache, so each call extends the cached
		// list one window further back.
		ArrayList<CloudMessage> list = getAllLeaveMessageListBefore(endTime);
		if (list == null) {
			return -1;
		}

		// 添加云留言信息
		CloudMessageManager.getInstance().addVoiceMessageList(list);

		return list.size();
	}

	/**
	 * Returns null when there is no network or the SDK throws, and an empty list when the SDK
	 * returns null.
	 */
	private ArrayList<CloudMessage> getAllLeaveMessageListBefore(
			Calendar endTime) {

		if (!HttpUtil.isNetWorkConnected()) {
			ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
			return null;
		}

		Logger.e("aaaaaaaaaa", "leave  endtime" + endTime.toString());

		// Works on a copy so that subtracting 7 days leaves the caller's endTime unchanged; the
		// start has the same clock time, 7 calendar days earlier.
		Calendar beginTime = Calendar.getInstance();
		beginTime.setTime(endTime.getTime());
		beginTime.add(Calendar.DAY_OF_MONTH, -7);

		ArrayList<CloudMessage> messageList = new ArrayList<CloudMessage>();
		try {
			// Requests page 0 with a page size of 100.
			List<EZLeaveMessage> ezMessage = EZOpenSDK.getInstance()
					.getLeaveMessageList("", 0, 100, beginTime,
							endTime);

			if (ezMessage == null) {
				return messageList;
			}

			// Splits the creation time into the date and time strings that the early-fetch methods
			// later join and parse.
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss",
					Locale.getDefault());

			for (EZLeaveMessage message : ezMessage) {
				CloudMessage msg = new CloudMessage();

				msg.setMsgId(message.getMsgId());
				msg.setDeviceSerialNo(message.getDeviceSerial());
				msg.setDeviceName(message.getDeviceName());
				msg.setChannelNo(message.getChannelNo());
				// Type 2 tags leave messages; alarms get 1 and intercom messages get 99.
				msg.setMsgType(2);

				int messageType = message.getContentType();
				msg.setMsgChildType(messageType);
				msg.setMsgDate(format1.format(message.getCreateTime().getTime()));
				msg.setMsgTime(format2.format(message.getCreateTime().getTime()));
				msg.setMsgDuration(message.getDuration());

				msg.setEZLeaveMessage(message);
				// Any nonzero status counts as read.
				msg.setRead(message.getMsgStatus() != 0);

				messageList.add(msg);
			}
		} catch (BaseException e) {
			e.printStackTrace();
			// Records the SDK's own error code; the null return makes the public callers return -1
			// and keep their cache.
			ErrorsManager.getInstance().setLastError(e.getErrorCode());
			return null;
		}

		return messageList;
	}

	/**
	 * 获取报警消息数据
	 */
	public synchronized int getLatestAlarmList() {

		Calendar endTime = Calendar.getInstance();

		// Same window and replace-on-success flow as getLatestLeaveMessageList, applied to the
		// alarm cache.
		ArrayList<CloudMessage> list = getAllAlarmListBefore(endTime);
		if (list == null) {
			return -1;
		}

		// 先清空之前获取的报警信息
		CloudMessageManager.getInstance().clearAllAlarmMessage();
		// 添加报警信息
		CloudMessageManager.getInstance().addAlarmMessageList(list);

		return list.size();
	}

	/**
	 * 获取报警消息数据
	 */
	public synchronized int getEarlyAlarmList() {

		Calendar endTime = Calendar.getInstance();
		// Ends the window at the date and time of the last cached alarm, and keeps now if parsing
		// fails.
		if (!CloudMessageManager.getInstance().getAllAlarmMsgWithClone()
				.isEmpty()) {

			CloudMessage cloudMessage = (CloudMessage) CloudMessageManager
					.getInstance().getAllAlarmMsgWithClone().getLast();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			try {
				Date date = df.parse(cloudMessage.getMsgDate() + " "
						+ cloudMessage.getMsgTime());
				endTime.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		ArrayList<CloudMessage> list = getAllAlarmListBefore(endTime);
		if (list == null) {
			return -1;
		}

		// 添加报警信息
		CloudMessageManager.getInstance().addAlarmMessageList(list);

		return list.size();
	}

	private ArrayList<CloudMessage> getAllAlarmListBefore(Calendar endTime) {

		if (!HttpUtil.isNetWorkConnected()) {
			ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
			return null;
		}
		Logger.e("aaaaaaaaaa", "alarm  endtime" + endTime.toString());

		Calendar startTime = Calendar.getInstance();
		startTime.setTime(endTime.getTime());
		startTime.add(Calendar.DAY_OF_MONTH, -7);

		ArrayList<CloudMessage> messageList = new ArrayList<CloudMessage>();
		try {
			// Alarms use a page size of 15, against 100 for leave messages.
			List<EZAlarmInfo> ezMessage = EZOpenSDK.getInstance().getAlarmList(
					"", 0, 15, startTime, endTime);

			if (ezMessage == null) {
				return messageList;
			}

			for (EZAlarmInfo message : ezMessage) {
				CloudMessage msg = new CloudMessage();
				msg.setMsgId(message.getAlarmId());
				msg.setDeviceSerialNo(message.getDeviceSerial());
				msg.setDeviceName(message.getDeviceName());
				msg.setChannelNo(message.getChannelNo());
				msg.setMsgType(1);
				msg.setMsgChildType(message.getAlarmType());

				// The start-time text is split as "date time": the first 10 characters give the
				// date, and everything from index 11 gives the time. Text shorter than 10
				// characters throws StringIndexOutOfBoundsException, which the BaseException
				// handler does not catch.
				msg.setMsgDate(message.getAlarmStartTime().trim()
						.substring(0, 10));
				msg.setMsgTime(message.getAlarmStartTime().trim().substring(11));

				// Both a null value and the literal text "null" leave the custom field unset.
				if (message.getCustomerType() != null
						&& !message.getCustomerType().equals("null")) {
					msg.setCustomType(message.getCustomerType());
				}

				if (message.getCustomerInfo() != null
						&& !message.getCustomerInfo().equals("null")) {
					msg.setCustomInfo(message.getCustomerInfo());
				}

				msg.setRead(message.getIsRead() != 0);

				messageList.add(msg);
			}
		} catch (BaseException e) {
			e.printStackTrace();
			ErrorsManager.getInstance().setLastError(e.getErrorCode());
			return null;
		}

		return messageList;
	}

	/**
	 * 获取语音留言数据
	 */
	public synchronized boolean getLeaveMessageData(CloudMessage message,
			Handler handler) {
		// The network check comes before mHandler is replaced, so a failure here leaves the
		// previous Handler in place.
		if (!HttpUtil.isNetWorkConnected()) {
			ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
			return false;
		}

		mHandler = handler;

		EZLeaveMessage ezMsg = message.getEZLeaveMessage();
		if (ezMsg != null) {
			// Passing this as the callback sends the downloaded bytes to onData, which plays them.
			// The SDK's boolean is returned as is.
			return EZOpenSDK.getInstance().getLeaveMessageData(handler, ezMsg,
					this);
		}

		return false;
	}

	/**
	 * Fetches a transfer message by id and builds a type-99 CloudMessage holding only the serial
	 * and child type. It returns null for a missing record, an empty serial or type, an
	 * unrecognised type, or a BaseException; only the last of these records an error code.
	 */
	public synchronized CloudMessage getIntercomMessage(String messageId) {

		try {
			EZTransferMessageInfo message = EZOpenSDK.getInstance()
					.getTransferMessageInfo(messageId);

			if (message == null) {
				return null;
			}

			String deviceSerial = message.getDeviceSerial();
			String type = message.getMsgType();

			if ((deviceSerial == null) || (deviceSerial.equals(EMPITY_STRING))) {
				return null;
			}

			if ((type == null) || (type.equals(EMPITY_STRING))) {
				return null;
			}

			CloudMessage msg = new CloudMessage();
			msg.setMsgType(99);
			msg.setDeviceSerialNo(deviceSerial);

			// Checked in the order :0, :1, :2 using contains, so type strings carrying extra text
			// around the marker still match.
			if (type.contains(CALL_IN_MESSAGE_TYPE)) {
				msg.setMsgChildType(0);
			} else if (type.contains(HUNG_UP_MESSAGE_TYPE)) {
				msg.setMsgChildType(1);
			} else if (type.contains(RESPONSE_MESSAGE_TYPE)) {
				msg.setMsgChildType(2);
			} else {
				return null;
			}

			return msg;
		} catch (BaseException e) {
			e.printStackTrace();
			ErrorsManager.getInstance().setLastError(e.getErrorCode());
			return null;
		}
	}

	/**
	 * Unlike the delete methods there is no network check, so false comes only from a
	 * BaseException. The local cached entry is not changed.
	 */
	public synchronized boolean setLeaveMessageRead(CloudMessage message) {

		try {
			ArrayList<String> msgIds = new ArrayList<String>();
			msgIds.add(message.getMsgId());
			EZOpenSDK.getInstance().setLeaveMessageStatus(msgIds,
					EZConstants.EZMessageStatus.EZMessageStatusRead);
		} catch (BaseException e) {
			ErrorsManager.getInstance().setLastError(e.getErrorCode());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public synchronized boolean setAlarmMessageRead(CloudMessage message) {
		try {
			ArrayList<String> msgIds = new ArrayList<String>();
			msgIds.add(message.getMsgId());
			EZOpenSDK.getInstance().setAlarmStatus(msgIds,
					EZConstants.EZAlarmStatus.EZAlarmStatusRead);
		} catch (BaseException e) {
			ErrorsManager.getInstance().setLastError(e.getErrorCode());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Only the server copy is deleted; the caller must remove the cached CloudMessageManager
	 * entry.
	 */
	public synchronized boolean deleteLeaveMessage(CloudMessage message) {
		try {
			if (!HttpUtil.isNetWorkConnected()) {
				ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
				return false;
			}

			ArrayList<String> msgIds = new ArrayList<String>();
			msgIds.add(message.getMsgId());
			EZOpenSDK.getInstance().deleteLeaveMessages(msgIds);
			return true;
		} catch (BaseException e) {
			ErrorsManager.getInstance().setLastError(e.getErrorCode());
			e.printStackTrace();
		}
		return false;
	}

	public synchronized boolean deleteAlarmMessage(CloudMessage message) {

		try {
			if (!HttpUtil.isNetWorkConnected()) {
				ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
				return false;
			}

			ArrayList<String> msgIds = new ArrayList<String>();
			msgIds.add(message.getMsgId());
			EZOpenSDK.getInstance().deleteAlarm(msgIds);
			return true;
		} catch (BaseException e) {
			ErrorsManager.getInstance().setLastError(e.getErrorCode());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * -1 signals an SDK error, kept distinct from a real count of 0.
	 */
	public synchronized int getUnreadLeaveMessageCount() {

		try {
			return EZOpenSDK.getInstance().getUnreadMessageCount("",
					EZConstants.EZMessageType.EZMessageTypeLeave);
		} catch (BaseException e) {
			ErrorsManager.getInstance().setLastError(e.getErrorCode());
			e.printStackTrace();
		}
		return -1;
	}

	public synchronized int getUnreadAlarmMessageCount() {
		try {
			return EZOpenSDK.getInstance().getUnreadMessageCount("",
					EZConstants.EZMessageType.EZMessageTypeAlarm);
		} catch (BaseException e) {
			ErrorsManager.getInstance().setLastError(e.getErrorCode());
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The whole clip is played right away, replacing any clip that is already playing.
	 */
	@Override
	public void onData(byte[] data) {
		Logger.i(TAG, "onData: size " + data.length);
		playMp3(data);
	}

	/**
	 * 释放MediaPlayer
	 */
	public void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			try {
				// stop throws IllegalStateException in some player states, for example after a
				// failed prepare. It is caught so that reset and release still run and the field
				// is cleared.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 播放mp3格式语音
	 */
	private void playMp3(byte[] mp3SoundByteArray) {
		// Releases the previous player first, so only the new clip plays and the old native
		// resources are freed.
		releaseMediaPlayer();

		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			// Create a temp file to write the input stream to (will throw an
			// IOException if can't write for some reason).
			// 改成以收到的音频数据的长度命名来生成语音文件
			File tempWaw = File.createTempFile("temp" + mp3SoundByteArray.length, "mp3",
					MasterApplication.getIns().getCacheDir());
			// createTempFile puts random characters between the prefix and the suffix, so clips of
			// the same length still get separate files.
			tempWaw.deleteOnExit();
			// FileOutputStream is unbuffered, so the bytes are in the file once write returns,
			// even though the stream is closed only in finally.
			fos = new FileOutputStream(tempWaw);

			// Write mp3 data to temp file..
			fos.write(mp3SoundByteArray);

			// Always null after releaseMediaPlayer, so each clip gets a new player.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			fis = new FileInputStream(tempWaw);
			// The listeners are registered before prepare so that onPrepared fires for this
			// synchronous prepare and sends MSG_VOICE_PLAY_SUCCESS.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					Logger.e(TAG, "onPrepared");
					Message message = mHandler
							.obtainMessage(CloudMessageConstant.MSG_VOICE_PLAY_SUCCESS);
					mHandler.sendMessage(message);
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					Logger.e(TAG, "onCompletion");
					Message message = mHandler
							.obtainMessage(CloudMessageConstant.MSG_VOICE_PLAY_COMPLETION);
					mHandler.sendMessage(message);
				}
			});
			// MediaPlayer lets the caller close the descriptor once setDataSource returns, which
			// the finally block does.
			mediaPlayer.setDataSource(fis.getFD());

			// prepare blocks until the file is ready. start then begins playback, and
			// MSG_VOICE_PLAY_COMPLETION arrives later through the completion listener.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (final Exception e) {
			e.printStackTrace();
			// Any failure sends MSG_VOICE_PLAY_COMPLETION, as completion does, so the caller still
			// sees playback end.
			Message message = mHandler.obtainMessage(CloudMessageConstant.MSG_VOICE_PLAY_COMPLETION);
			mHandler.sendMessage(message);
		} finally {
			// Close the streams.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
