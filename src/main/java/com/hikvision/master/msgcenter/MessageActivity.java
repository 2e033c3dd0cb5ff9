/*
 * Runs a two-page message center: a ViewPager whose page 0 is the alarm list and page 1 the
 * voice-message list, each driven by a view handler built in initPager. The shared field currIndex
 * records the page in view and decides which handler updateMessage refreshes. currIndex is set by
 * title taps, swipes, a launching or re-delivered intent, and alarm messages pushed through a
 * listener registered on CloudMessageManager. When scrolling settles, the activity reports the
 * shown message type to MasterApplication and the unread-count listeners.
 */
package com.hikvision.master.msgcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.msgcenter.adapter.MessageViewPagerAdapter;
import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.business.CloudMessageManager;
import com.hikvision.master.msgcenter.business.MessageConfigBusiness;
import com.hikvision.master.msgcenter.interfaces.ICloudMessageManager;
import com.hikvision.master.msgcenter.messageHandler.AlarmMessageViewHandler;
import com.hikvision.master.msgcenter.messageHandler.VoiceMessageViewHandler;
import com.hikvision.master.ys7.buiness.Notifier;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity {

    private ViewPager mPager;

    private LayoutInflater inflater;

    private TextView mVoiceMessageTitle;
    private TextView mAlarmMessageTitle;

    private AlarmMessageViewHandler mAlarmMessageViewHandler;
    private VoiceMessageViewHandler mVoiceMessageViewHandler;

    /**
     * Page in view: 0 for alarms and 1 for voice, matching the order pages are added in initPager;
     * starts at 0, the first page shown.
     */
    private int currIndex;

    /**
     * Kept so onDestroy can unregister the same instance setListener registered.
     */
    private ICloudMessageManager.OnAlarmMessageListener mAlarmMessageListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        // initView must run first because initPager and refreshData use mPager; setListener comes
        // after initPager since its callback reaches both view handlers.
        initView();
        initPager();
        setListener();

        Notifier.getInstance().resetNotification();

        Boolean isFromNotify = getIntent().getBooleanExtra("IS_FROM_CLOUDMESSAGE", false);//判断是否来自通知栏
        if (isFromNotify) {
            int msgType = getIntent().getIntExtra("notification_message_type", 1);
            // Types are 1-based and pages 0-based: type 1 opens index 0, type 2 index 1, and a
            // missing extra counts as type 1.
            refreshData(msgType - 1);
        } else {
            updateMessage();
        }

    }

    /**
     * 设置监听
     */
    private void setListener() {
        //有新的告警信息
        mAlarmMessageListener = new ICloudMessageManager.OnAlarmMessageListener() {
            @Override
            public void notifyAlarmMessage(CloudMessage cloudMessage) {
                // Uses the same type-minus-one page mapping as notification intents, then
                // refreshes that page.
                int msgType = cloudMessage.getMsgType();
                int offSet = 1;
                refreshData(msgType - offSet);
            }
        };
        CloudMessageManager.getInstance().registerAlarmMessageListener(mAlarmMessageListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent that first started the
        // activity, so the extras read below would be stale.
        setIntent(intent);

        Boolean isFromNotify = getIntent().getBooleanExtra("IS_FROM_CLOUDMESSAGE", false);//判断是否来自通知栏
        if (isFromNotify) {
            int msgType = getIntent().getIntExtra("notification_message_type", 1);
            refreshData(msgType - 1);
        } else {
            updateMessage();
        }
    }

    private void initPager() {
        ArrayList<View> mViewList = new ArrayList<View>();
        inflater = LayoutInflater.from(this);
        //设备告警界面
        View mAlarmMessageView = inflater.inflate(R.layout.alarm_message_layout,
                null);
        //语音留言界面
        View mVoiceMessageView = inflater.inflate(R.layout.voice_message_layout,
                null);

        // The list order below (alarm, then voice) fixes the page indices 0 and 1 that currIndex,
        // txListener and updateMessage rely on.
        mAlarmMessageViewHandler = new AlarmMessageViewHandler(mAlarmMessageView, this);
        mVoiceMessageViewHandler = new VoiceMessageViewHandler(mVoiceMessageView, this);

        mViewList.add(mAlarmMessageView);
        mViewList.add(mVoiceMessageView);
        mPager.setAdapter(new MessageViewPagerAdapter(mViewList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void refreshData(int index) {
        // Set here rather than left to onPageSelected, because setCurrentItem reports no selection
        // when the pager is already on that page, and updateMessage still needs the right index.
        currIndex = index;
        mPager.setCurrentItem(currIndex);
        updateMessage();
    }

    private void initView() {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mAlarmMessageTitle = (TextView) findViewById(R.id.alarm_message_title);
        mVoiceMessageTitle = (TextView) findViewById(R.id.voice_message_title);

        mAlarmMessageTitle.setOnClickListener(new txListener(0));
        mVoiceMessageTitle.setOnClickListener(new txListener(1));
    }

    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // While dragging or settling, both handlers' auto list views are disabled; at idle
            // they are re-enabled and the page in view is refreshed.
            if (state != ViewPager.SCROLL_STATE_IDLE) {
                mAlarmMessageViewHandler.disableAutoListView();
                mVoiceMessageViewHandler.disableAutoListView();
            } else {//state = 0
                mAlarmMessageViewHandler.enableAutoListView();
                mVoiceMessageViewHandler.enableAutoListView();
                updateMessage();

                // onPageSelected normally updates currIndex before idle, so this reports the page
                // now shown: 0 resets voice playback and reports 1, 1 reports 2, anything else
                // resets playback and reports -1 and 4.
                if (currIndex == 0) {
                    mVoiceMessageViewHandler.resetPlayStatus();
                    MasterApplication.getIns().setCloudMessageType(1);
                    CloudMessageManager.getInstance().notifyUpdateUnreadMessageCountListener(1);
                } else if (currIndex == 1) {
                    MasterApplication.getIns().setCloudMessageType(2);
                    CloudMessageManager.getInstance().notifyUpdateUnreadMessageCountListener(2);
                } else {
                    mVoiceMessageViewHandler.resetPlayStatus();
                    MasterApplication.getIns().setCloudMessageType(-1);
                    CloudMessageManager.getInstance().notifyUpdateUnreadMessageCountListener(4);
                }
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // The selected title gets red text and its selected background, the other white text
            // and its unselected background; any other index only turns both texts black.
            currIndex = arg0;
            if (currIndex == 1) {
                mAlarmMessageTitle.setTextColor(0xFFFFFFFF);
                mAlarmMessageTitle.setBackgroundResource(R.drawable.txt_alarm_unselected);
                mVoiceMessageTitle.setTextColor(getResources().getColor(R.color.common_red));
                mVoiceMessageTitle.setBackgroundResource(R.drawable.txt_leave_selected);
            } else if (currIndex == 0) {
                mVoiceMessageTitle.setTextColor(0xFFFFFFFF);
                mVoiceMessageTitle.setBackgroundResource(R.drawable.txt_leave_unselected);
                mAlarmMessageTitle.setTextColor(getResources().getColor(R.color.common_red));
                mAlarmMessageTitle.setBackgroundResource(R.drawable.txt_alarm_selected);
            } else {
                mAlarmMessageTitle.setTextColor(0xFF000000);
                mVoiceMessageTitle.setTextColor(0xFF000000);
            }
        }

    }

    public void finishSelf(View v) {
        finish();
        // Releases the media player right after finish instead of waiting for onDestroy, which
        // calls it again.
        MessageConfigBusiness.getInstance().releaseMediaPlayer();
    }

    private void updateMessage() {
        // Only the page in view is refreshed; the other is refreshed when the user moves to it.
        if (currIndex == 0) {
            mAlarmMessageViewHandler.refresh();
        } else if (currIndex == 1) {
            mVoiceMessageViewHandler.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CloudMessageManager.getInstance().unregisterAlarmMessageListener(mAlarmMessageListener);
        MessageConfigBusiness.getInstance().releaseMediaPlayer();
    }
}
