/*
 * Routes SDK and connectivity broadcasts by action: a successful OAuth opens the visual intercom
 * screen, a connectivity change refreshes the SDK's network state, and a push message is parsed
 * from its comma-separated extra. Types 1 and 2 become alarm messages, which get a device name in
 * the background and then go to notifications and alarm listeners. Type 99 carries a message id,
 * which is looked up in the background and dispatched by child type. Background work runs on the
 * application's limited executor, and results are handled in onPostExecute on the main thread.
 */
package com.hikvision.master.ys7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.callin.CallInFromOutDoorActivity;
import com.hikvision.master.live.VisualIntercomActivity;
import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.business.CloudMessageManager;
import com.hikvision.master.msgcenter.business.MessageConfigBusiness;
import com.hikvision.master.util.Logger;
import com.hikvision.master.ys7.buiness.Notifier;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZDeviceInfo;

/**
 * Description: 〈推送广播〉<br>
 */
public class EzvizBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals("com.videogo.action.OAUTH_SUCCESS_ACTION")) {
            Intent toIntent = new Intent(context, VisualIntercomActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toIntent);

        } else if (action.equals("com.ezviz.push.sdk.android.intent.action.MESSAGE")) {
            String ext = intent.getStringExtra("message_extra");
            if (null != ext) {
                Log.i(TAG, "message----------" + ext);
                /**************************** 处理服务端的推送消息 ****************************/
                //得到消息的类型
                int messageType = parseMessageType(ext);
                // -1 marks an extra whose first field is not an integer; such messages are
                // ignored.
                if (-1 != messageType) {
                    //根据消息的类型进行不同的业务处理
                    String msgId;
                    if (1 == messageType || 2 == messageType) {
                        //获取消息的组合结构体
                        final CloudMessage message = parseMessage(ext, messageType);
                        // A null message means the extra had fewer than five fields or a number
                        // failed to parse, and the message is dropped.
                        if (null == message) {
                            return;
                        }
                        if (MasterApplication.getIns().isRunning()) {
                            new AsyncTask<Void, Void, Boolean>() {

                                @Override
                                protected Boolean doInBackground(Void... voids) {
                                    //通过序列号获取设备信息名称
                                    EZDeviceInfo deviceInfo = null;
                                    try {
                                        deviceInfo = EZOpenSDK.getInstance()
                                                .getDeviceInfoBySerial(
                                                        message.getDeviceSerialNo());
                                        // The name is set on the same message object in the
                                        // background, while the alarm listeners below are called
                                        // at once, so they may see the message before the name is
                                        // set.
                                        message.setDeviceName(deviceInfo.getDeviceName());
                                    } catch (BaseException e) {
                                        e.printStackTrace();
                                    }
                                    // True only when the SDK returned device info, which gates the
                                    // notification in onPostExecute.
                                    return null != deviceInfo;

                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {
                                    super.onPostExecute(aBoolean);
                                    if (aBoolean) {
                                        Notifier.getInstance().notify(message);
                                    }
                                }
                            }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
                        }
                        /**************************** 通知消息的监听者 ****************************/
                        if (MasterApplication.getIns().isRunning()) {
                            CloudMessageManager.getInstance().notifyAlarmMessageListener(message);
                        }
                    }
                    if (99 == messageType) {
                        // For type 99 the second field is the message id; with fewer than two
                        // fields nothing happens.
                        String[] params = ext.split(",");
                        if (params.length >= 2) {
                            msgId = params[1];
                            new HandleTranparentMessageAsyncTask(msgId).executeOnExecutor(
                                    MasterApplication.LIMITED_TASK_EXECUTOR);
                        }
                    }
                }

            }
        } else if (action.equals("com.videogo.action.ADD_DEVICE_SUCCESS_ACTION")) {
            intent.getStringExtra("com.videogo.EXTRA_DEVICE_ID");
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            EzvizAPI.getInstance().refreshNetwork();
        }

    }

    /**
     * 根据推送消息扩展信息，获取消息组合结构体
     * CloudMessage
     *
     * @param s
     * @param messageType
     * @return
     */
    private CloudMessage parseMessage(String s, int messageType) {

        // Fields are expected as type, date-time, serial, channel and child type, so "1,<date>
        // <time>,SERIAL,1,0" gives channel 1 and child type 0.
        String[] strArray = s.split(",");
        if (strArray.length < 5) {
            return null;
        }
        String strCustomType = "";
        String strCustomInfo = "";
        String strMsgDate;
        String strMsgTime;
        String strDeviceSerialNo;
        int channelNo;
        int msgChildType;
        if (messageType == 1 || messageType == 2) {
            try {
                // The date-time field is split by position: characters 0 to 9 are the date and
                // everything from index 11 is the time, so index 10 must be the separator.
                strMsgDate = strArray[1].trim().substring(0, 10);
                strMsgTime = strArray[1].trim().substring(11);
                strDeviceSerialNo = strArray[2];
                channelNo = Integer.parseInt(strArray[3]);
                msgChildType = Integer.parseInt(strArray[4]);
                // Only a type 1 extra with exactly ten fields supplies custom info and type from
                // fields 7 and 8; otherwise both stay empty.
                if (messageType == 1 && strArray.length == 10) {
                    strCustomInfo = strArray[7];
                    strCustomType = strArray[8];
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        CloudMessage message = new CloudMessage();
        message.setMsgType(messageType);
        message.setMsgChildType(msgChildType);
        message.setMsgDate(strMsgDate);
        message.setMsgTime(strMsgTime);
        message.setCustomType(strCustomType);
        message.setCustomInfo(strCustomInfo);
        message.setDeviceSerialNo(strDeviceSerialNo);
        message.setChannelNo(channelNo);

        return message;
    }

    /**
     * 根据推送消息的扩展信息，获取消息的类型
     * 
     * @param notificationExt
     * @return
     */
    private int parseMessageType(String notificationExt) {
        // For example, "99,abc" gives 99, while "x,1" fails to parse and returns -1.
        int messageType = -1;

        String[] strArray = notificationExt.split(",");
        if (strArray.length != 0) {
            try {
                messageType = Integer.parseInt(strArray[0]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return messageType;
    }

    /**
     * Looks up a type-99 message by id off the main thread, posts a notification, then either
     * forwards it to listeners or, when the application is not running, opens the incoming-call
     * screen for a call.
     */
    class HandleTranparentMessageAsyncTask extends AsyncTask<Void, Void, CloudMessage> {

        private final String messageId;

        public HandleTranparentMessageAsyncTask(String msgId) {
            this.messageId = msgId;
        }

        @Override
        protected CloudMessage doInBackground(Void... voids) {

            // A null result skips all handling in onPostExecute.
            CloudMessage message = MessageConfigBusiness.getInstance()
                    .getIntercomMessage(messageId);
            return message;
        }

        @Override
        protected void onPostExecute(CloudMessage intercomMessage) {
            super.onPostExecute(intercomMessage);
            if (null != intercomMessage) {
                Logger.e(TAG, "ChannelNo---" + intercomMessage.getChannelNo());

                // The notification is posted whether or not the application is running; only the
                // follow-up depends on that.
                Notifier.getInstance().notify(intercomMessage);

                if ((MasterApplication.getIns()).isRunning()) {
                    int childType = intercomMessage.getMsgChildType();
                    // Child type 0 goes to call listeners, 1 to hang-up listeners and 2 to
                    // response listeners; any other value reaches none.
                    if (childType == 0) {
                        CloudMessageManager.getInstance().notifyCallMessageListener(intercomMessage);
                    } else if (1 == childType) {
                        CloudMessageManager.getInstance()
                                .notifyHungUpMessageListener(intercomMessage);
                    } else if (2 == childType) {
                        CloudMessageManager.getInstance()
                                .notifyResponseMessageListener(intercomMessage);
                    }
                } else {
                    int childType = intercomMessage.getMsgChildType();
                    // When the application is not running, only child type 0 starts
                    // CallInFromOutDoorActivity, with the message fields passed as extras; other
                    // child types are only notified.
                    if (childType == 0) {
                        Intent i = new Intent(MasterApplication.getIns().getApplicationContext(),
                                CallInFromOutDoorActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("IS_FROM_CLOUDMESSAGE", true);
                        i.putExtra("notification_message_alarm_id", intercomMessage.getMsgId());
                        i.putExtra("notification_device_serial",
                                intercomMessage.getDeviceSerialNo());
                        i.putExtra("notification_channel_number", intercomMessage.getChannelNo());
                        i.putExtra("notification_message_type", intercomMessage.getMsgType());
                        i.putExtra("notification_message_child_type",
                                intercomMessage.getMsgChildType());
                        i.putExtra("notification_message_time", intercomMessage.getMsgTime());
                        i.putExtra("notification_message_read_status",
                                intercomMessage.isRead());
                        MasterApplication.getIns().getApplicationContext().startActivity(i);
                    }
                }
            }
        }
    }
}
