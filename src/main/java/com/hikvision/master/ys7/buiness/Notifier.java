/*
 * Singleton that posts a system notification for each cloud message. Intercom messages (type 99)
 * get a call-in or hang-up title and are posted at once under the current id without moving the id
 * counter. Every other type gets a title from a string resource (type 2) or from
 * CloudMessageManager, plus a tap target into MessageActivity that carries the message fields as
 * extras. These posts rotate through a small ring of notification ids, and resetNotification
 * clears every notification and restarts the rotation.
 */
package com.hikvision.master.ys7.buiness;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.msgcenter.MessageActivity;
import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.business.CloudMessageManager;

import java.util.Random;

/**
 * 推送通知
 */
public class Notifier {
  /**
   * Seeded with the time; supplies a request code for each message's PendingIntent, so
   * FLAG_UPDATE_CURRENT does not overwrite the extras held by earlier notifications.
   */
  private final static Random mRandom = new Random(System.currentTimeMillis());
  private final Context mContext;
  private final NotificationManager mNotificationManager;
  /**
   * Id for the next post; static, so it is shared across calls.
   */
  private static int mTemp = 1;

  private static Notifier mSingleton = null;

  public static synchronized Notifier getInstance() {
    if (mSingleton == null) {
      mSingleton = new Notifier();
    }
    return mSingleton;
  }

  private Notifier() {
    mContext = MasterApplication.getIns().getApplicationContext();
    // "notification" is the value of Context.NOTIFICATION_SERVICE.
    mNotificationManager = ((NotificationManager) mContext.getSystemService("notification"));
  }

  /**
   * Becomes true after the first wrap of the id counter; from then on, each post cancels the
   * notification holding its id before reusing it.
   */
  private static boolean mMessageNoLint = false;     // 刷新时判断
  /**
   * When the counter reaches this value it wraps to 0.
   */
  private static final int MESSAGE_NO = 5;  // 通知ID循环上限

  public void resetNotification() {
    // Clears every notification from this app, so the restart at id 1 with no cancelling cannot
    // collide with a notification still showing.
    mNotificationManager.cancelAll();
    mMessageNoLint = false;
    mTemp = 1;
  }

  public void notify(CloudMessage cloudMessage) {

    String appName = MasterApplication.getIns().getAppName(); // 软件名称

    Notification.Builder mBuilder = new Notification.Builder(mContext);
    mBuilder.setSmallIcon(R.drawable.logo);
    mBuilder.setWhen(System.currentTimeMillis());
    String typeName = "";

    if (cloudMessage.getMsgType() == 2) {    // 语音提醒消息
      typeName = mContext.getString(R.string.kVoiceMessage);
    } else if (cloudMessage.getMsgType() == 99) { // 对讲消息

      // Blank intent used for call-in and for any child type other than 1; only a hang-up swaps in
      // the app's launch intent.
      Intent intent = new Intent();
      // Request code 0 with FLAG_CANCEL_CURRENT, so each intercom post replaces the previous
      // intercom PendingIntent.
      PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

      if (cloudMessage.getMsgChildType() == 0) {    // 呼入
        typeName = mContext.getString(R.string.callinMessage);

      } else if (cloudMessage.getMsgChildType() == 1) { // 挂断
        typeName = mContext.getString(R.string.hungupMessage);

        // 跳转到软件
        intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
      }

      mBuilder.setContentText(appName);
      mBuilder.setContentTitle(typeName);
      mBuilder.setContentIntent(pi);

      Notification notification = mBuilder.getNotification();
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      // mTemp is not advanced, so the next cloud message reuses this id: after a message at id 1,
      // mTemp is 2, the intercom post takes id 2, and the next message replaces it there.
      mNotificationManager.notify(mTemp, notification);     // 第一个参数和第二个参数 第一个是id
      return;
    } else {

      typeName = CloudMessageManager.getInstance().getTypeName(cloudMessage);
    }

    mBuilder.setTicker(typeName);

    // 下面具体推送数据
    String msgTypeStr = typeName;
    String deviceName = cloudMessage.getDeviceName();
    // Body reads like "<device> 发生<type>(<date> <time>)".
    String msgTimeStr = cloudMessage.getMsgDate() + " " + cloudMessage.getMsgTime();
    String context = deviceName + " 发生" + msgTypeStr + "(" + msgTimeStr + ")";

    // 跳转 消息界面
    Intent intent = new Intent(mContext, MessageActivity.class);
    intent.putExtra("IS_FROM_CLOUDMESSAGE", true); // 云消息标示

    intent.putExtra("notification_message_alarm_id", cloudMessage.getMsgId());
    intent.putExtra("notification_device_serial", cloudMessage.getDeviceSerialNo());
    intent.putExtra("notification_device_name", cloudMessage.getDeviceName());
    intent.putExtra("notification_channel_number", cloudMessage.getChannelNo());
    intent.putExtra("notification_message_type", cloudMessage.getMsgType());
    intent.putExtra("notification_message_child_type", cloudMessage.getMsgChildType());
    intent.putExtra("notification_message_time", cloudMessage.getMsgTime());
    intent.putExtra("notification_message_read_status", cloudMessage.isRead());

    // 获取PendingIntent到消息界面
    PendingIntent pi = PendingIntent.getActivity(mContext, mRandom.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

    mBuilder.setContentText(context);
    mBuilder.setContentTitle(appName);
    mBuilder.setContentIntent(pi);

    Notification notification = mBuilder.getNotification();
    // Removes the notification when the user taps it.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    // Trace: ids 1 to 4 are used first; at 5 the counter becomes 0 and cancelling starts, so later
    // posts cycle through ids 0 to 4 and at most five stay visible.
    if (mTemp == MESSAGE_NO) {   // 刷新时候
      mTemp = 0;
      mMessageNoLint = true;
    }
    if (mMessageNoLint) {
      // Removes the older notification holding this id before the new one is posted.
      mNotificationManager.cancel(mTemp);
    }
    mNotificationManager.notify(mTemp, notification);     // 第一个参数和第二个参数 第一个是id
    mTemp++;
  }
}
