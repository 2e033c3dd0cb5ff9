/*
 * Runs an incoming door-station call: a waiting fragment rings and offers accept or refuse, and
 * accepting starts live video and two-way voice at the same time. The device lookup in initData
 * runs in the background, and every background task that needs mChannel or mDevice first blocks on
 * it through waitForDevice. Two timers bound the call. A CountDownTimer refuses a call left
 * unanswered for 40 seconds, and a Handler tick chain shows elapsed time and enforces the answer
 * and talk limits. Every exit path funnels into handleExit, which runs once and sends a refuse or
 * hang-up command from a background thread.
 */
package com.hikvision.master.callin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.callin.bean.CallerInfo;
import com.hikvision.master.callin.interfaces.OnAnswerListener;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.live.base.EZVIZCamera;
import com.hikvision.master.live.base.IndoorDevice;
import com.hikvision.master.live.business.InstantSignalBusiness;
import com.hikvision.master.live.business.LiveViewBusiness;
import com.hikvision.master.live.business.VoiceTalkBusiness;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.business.CloudMessageManager;
import com.hikvision.master.msgcenter.interfaces.ICloudMessageManager;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.hikvision.master.widget.SlideUnlockView;
import com.hikvision.master.ys7.buiness.Notifier;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

/**
 * 门口机呼叫
 */

public class CallInFromOutDoorActivity extends FragmentActivity implements
        OnAnswerListener, Handler.Callback {
    private static final String TAG = "CallInFromOutDoorActivity";
    /**
     * The ringing screen, shown at start and removed on accept.
     */
    private Fragment_WaitForListen frag_WaitFor;
    private FragmentManager fragmentManager;

    private ImageView imgPlay;

    private View calling_layout;//视频和对讲时的layout

    private SurfaceView surfaceView;
    private ProgressBar progressBar;
    private SlideUnlockView unlockView;
    private TextView playedTime;

    /**
     * Null until the device lookup succeeds and stays null if it fails; startLiveView overwrites
     * its channel number.
     */
    private EZVIZCamera mChannel;
    private IndoorDevice mDevice;
    /**
     * Fills mChannel and mDevice; background work that uses them waits for it (waitForDevice).
     */
    private AsyncTask<Void, Void, Boolean> mDeviceLookup;

    /**
     * Starts at -1, the same value as ANSWER_FAIL_EXCEPTION, so until startVoiceTalk stores the
     * real status, handleExit treats it as an exception result.
     */
    private int mCallStatus = -1;

    private AudioManager mAudioManager = null;
    /**
     * Door station number passed to the unlock command; stays 0 when no caller info is available.
     */
    private int mDeviceNo = 0;

    private boolean mHasAnswered = false;               //是否已经接听了
    private boolean mIsSpeaking = false;                //是否处于通话状态

    private ICloudMessageManager.OnHungUpMessageListener mHungUpListener;

    /**
     * In seconds, like the call timer it is compared with; the CountDownTimer gets it in
     * milliseconds.
     */
    private static final int MAX_WAITING_ANSWER_SECONDS = 40;        //40s秒未接听通话被挂断
    private static final int MAX_INTERCOM_SECONDS = 1800;               //最大允许通话时长 30分钟（1800s）
    /**
     * Must differ from the what codes 102, 103, 113 and 114 that handleMessage also receives on
     * mHandler.
     */
    private static final int MSG_UPDATE_TIMER_MESSAGE = 1;              //page counter timed messageID
    /**
     * The ANSWER_* values are what getCallStatus returns, checked in startVoiceTalk and
     * handleExit.
     */
    private static final int ANSWER_SUCCESS = 2;                        //answer success
    private static final int ANSWER_FAIL_OVER = 1;                      //answer fail because call overed,maybe because hung up
    private static final int ANSWER_FAIL_ALREADY = 3;                   //answer fail because call is calling,maybe because has been answered by other indoor devices
    private static final int ANSWER_FAIL_EXCEPTION = -1;                //answer fail because exception happened

    /**
     * Created with the activity on the main thread, so every message, including those posted by
     * the live view and voice talk businesses, is handled in handleMessage on the main thread.
     */
    private final Handler mHandler = new Handler(this);

    /**
     * Set on live view success and set again on answer success, so the shown time restarts at
     * 00:00 when talking begins.
     */
    private long mStartTimeMillis;                //根据系统时间计算时分秒数

    /**
     * Makes handleExit run only once and silences toasts after exit has begun.
     */
    private boolean mExit = false;          //退出标志
    private boolean mIsStopLiveView = false;    //close current liveview flag,if the flag when db thread  callback is true,
    // don't play even though liveview success
    private boolean mIsPlaying = false;         //is request liveview succeed
    private CountDownTimer timeOutUp;           //计时器,挂断

    /**
     * Set only by the tick timer; it stops handleExit from sending a refuse unless the call status
     * is still the exception value.
     */
    private boolean mIsAnswerTimeOut = false;   //是否接听超时
    private boolean mIsFromLoginActivtiy = false;//是否从登录界面进入的


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the call screen appear over the lock screen, wake the display and keep
        // it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_call_in_from_out_door);

        // Views must exist before initData starts the timer and before the listeners that use
        // them.
        initViews();
        initFragment();
        initData();
        setListener();
        MasterApplication.getIns().keepScreenOn();
        MasterApplication.getIns().cancelLockScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Notifier.getInstance().resetNotification();
    }

    /**
     * The listener registered here is removed in handleExit, or in onDestroy on a configuration
     * change.
     */
    private void setListener() {
        mHungUpListener = new ICloudMessageManager.OnHungUpMessageListener() {
            @Override
            public void notifyHungUp(CloudMessage cloudMessage) {
                // Exits only while ringing or while talking; between accept and a successful
                // answer command, a remote hang-up is ignored.
                if (!mHasAnswered || mIsSpeaking) {
                    if (!mExit) {
                        Toaster.showShort(CallInFromOutDoorActivity.this, getString(R.string.kAlreadyHungUp));
                    }
                    handleExit();
                }
            }
        };
        CloudMessageManager.getInstance().registerHungUpMessageListener(mHungUpListener);
    }


    private void initViews() {
        imgPlay = (ImageView) findViewById(R.id.btn_play);

        calling_layout = findViewById(R.id.calling_layout);
        // Stays hidden until onAccepted.
        calling_layout.setVisibility(View.INVISIBLE);

        surfaceView = (SurfaceView) findViewById(R.id.callin_surfaceView);
        progressBar = (ProgressBar) findViewById(R.id.progressview);
        unlockView = (SlideUnlockView) findViewById(R.id.slideUnlockView);
        playedTime = (TextView) findViewById(R.id.calling_played_txt);
        View view_refused = findViewById(R.id.calling_refuse_lin);
        // A completed slide runs onUnlock, and that task resets the slider when it finishes.
        unlockView.setOnUnLockListener(new SlideUnlockView.OnUnLockListener() {
            @Override
            public void setUnLocked(boolean curUnLock) {
                if (curUnLock) {
                    onUnlock();
                }
            }
        });
        view_refused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit();
            }
        });

        // Retries live view after a failure or a stop; the progress bar stays until a result
        // message or a failed start.
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                imgPlay.setVisibility(View.INVISIBLE);
                surfaceView.setVisibility(View.VISIBLE);
                startLiveView();
            }
        });

    }

    private void initData() {
        Intent intent = getIntent();
        final String deviceSerial = intent.getStringExtra("notification_device_serial");
        // Channel 0 is used when the extra is missing.
        final int channelNo = intent.getIntExtra("notification_channel_number", 0);

        // mChannel and mDevice are filled in the background and stay null if the lookup fails.
        // The tasks that use them wait for this lookup first (waitForDevice).
        mDeviceLookup = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // A null camera info ends the lookup with false and leaves both fields null.
                    if (EZOpenSDK.getInstance().getCameraInfo(deviceSerial) == null) {
                        return false;
                    }
                    mChannel = new EZVIZCamera(EZOpenSDK.getInstance().getCameraInfo(deviceSerial));
                    mChannel.setChannelNo(channelNo);
                    // If this call throws, mChannel is already set but mDevice stays null and the
                    // lookup still reports false.
                    EZDeviceInfo deviceInfo = EZOpenSDK.getInstance().getDeviceInfoBySerial(deviceSerial);
                    mDevice = new IndoorDevice(deviceInfo);
                } catch (BaseException e) {
                    e.printStackTrace();
                    Logger.e(TAG, e.getMessage());
                    return false;
                }
                return true;
            }

            // Does nothing with the result; callers read it through get in waitForDevice.
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
            }
        }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);


        CallerInfo callerInfo = MasterApplication.getIns().getCallerInfo();
        // Without caller info mDeviceNo keeps its default of 0.
        if (callerInfo != null) {
            mDeviceNo = callerInfo.getDeviceNo();
        }

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int nMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setSpeakerphoneOn(true);
        // Integer math: a maximum of 15 gives 15 * 3 / 4 = 11.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nMaxVolume * 3 / 4, 0);

        mIsFromLoginActivtiy = intent.getBooleanExtra("FROM_LOGIN_ACTIVITY", false);

        // 40 * 1000L = 40000 ms, with ticks every second that do nothing; only onFinish acts.
        timeOutUp = new CountDownTimer(MAX_WAITING_ANSWER_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Accepting cancels the timer, and this check covers an accept that races with
                // expiry.
                if (!mHasAnswered) {
                    Toaster.showShort(CallInFromOutDoorActivity.this, R.string.callin_over_time);
                    onRefused();
                }
            }
        }.start();
    }

    /**
     * Waits, off the main thread, for the device lookup of initData; true when it found the
     * device and its channel.
     */
    private boolean waitForDevice() {
        // get blocks the calling thread until the lookup ends, so only background threads call
        // this; interruption, cancellation or an exception inside the lookup all give false.
        try {
            return mDeviceLookup.get();
        } catch (Exception e) {
            Logger.e(TAG, "device lookup: " + e.getMessage());
            return false;
        }
    }

    private void initFragment() {

        frag_WaitFor = new Fragment_WaitForListen();
        fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss keeps the commit from throwing if the state has already been
        // saved.
        fragmentManager.beginTransaction()
                .replace(R.id.callin_main_container, frag_WaitFor)
                .commitAllowingStateLoss();
    }

    @Override
    public void onAccepted() {
        // Removing the fragment runs its onStop, which stops the ringtone.
        fragmentManager.beginTransaction().remove(frag_WaitFor)
                .commitAllowingStateLoss();

        calling_layout.setVisibility(View.VISIBLE);

        // mHasAnswered blocks a second accept; live view and voice talk then start in parallel on
        // the shared executor.
        if (!mHasAnswered) {
            mHasAnswered = true;
            timeOutUp.cancel();
            startLiveView();
            startVoiceTalk();
        }

    }

    /**
     * Reached from message 114 or when startVoiceTalk could not start the talk.
     */
    private void handleVoiceTalkFailed() {
        if (!mExit) {
            Toaster.showShort(CallInFromOutDoorActivity.this, getString(R.string.kErrorCommunication));
        }
        handleExit();
    }

    @Override
    public void onRefused() {
        handleExit();
    }

    @Override
    public void onUnlock() {
        new AsyncTask<Void, Void, Boolean>() {
            // The dialog is built on the main thread when the task is created, and it is shown in
            // onPreExecute.
            final AlertDialog waitDialog = UIUtils.showWaitDialog(CallInFromOutDoorActivity.this, false, false);
            int errorCode;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isSuccess = false;
                // A failed device lookup skips the command, so the lock-failed toast is shown.
                if (waitForDevice()) {
                    isSuccess = InstantSignalBusiness.getInstance().liveViewUnlock(mDevice, mDeviceNo);
                    if (!isSuccess) {
                        errorCode = ErrorsManager.getInstance().getLastError();
                    }
                }
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                // A failed cancel is only logged, so the toast and the slider reset still run.
                try {
                    waitDialog.cancel();
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                }
                if (isSuccess) {
                    Toaster.showShort(CallInFromOutDoorActivity.this, getString(R.string.kUnlockSuccess));
                } else {
                    Toaster.showShort(CallInFromOutDoorActivity.this, getString(R.string.kControlLockFailed));
                }
                // Puts the slider back so the user can slide again.
                unlockView.reset();
            }
        }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
    }

    /**
     * Everything here runs once; the main thread cancels the timer, restores the audio mode,
     * unregisters the listener and stops live view before the activity finishes.
     */
    private void handleExit() {
        if (!mExit) {
            timeOutUp.cancel();
            mExit = true;
            mAudioManager.setMode(AudioManager.MODE_NORMAL);

            CloudMessageManager.getInstance().unregisterHungupMessageListener(mHungUpListener);
            MasterApplication.getIns().cancleKeepScreenOn();
            LiveViewBusiness.getInstance().stopRealPlay(mChannel);

            // A separate thread is used because waitForDevice blocks until the lookup ends.
            new Thread(new Runnable() {
                public void run() {
                    waitForDevice();
                    // Voice talk is stopped only if the call was accepted and the channel was
                    // found.
                    if (mHasAnswered && mChannel != null) {
                        VoiceTalkBusiness.getInstance().stopVoiceTalk(mChannel);
                    }
                    // Not talking means the call is refused; talking means it is hung up.
                    if (!mIsSpeaking) {
                        //接听超时且已获取过呼叫状态时不再发送拒绝命令
                        if (mCallStatus == ANSWER_FAIL_EXCEPTION || !mIsAnswerTimeOut) {
                            // Skipped only when the tick timer timed out and a real call status
                            // came back; for example, a status of 1 after a timeout sends nothing,
                            // while the starting -1 still sends the refuse.
                            InstantSignalBusiness.getInstance().sendRefuseCommand(mDevice);
                        }
                    } else {
                        InstantSignalBusiness.getInstance().sendHungUpCommand(mDevice);
                    }
                }
            }).start();
            MasterApplication.getIns().setSpeakingStatus(false);
            // The thread started above may still be running and reading fields after finish.
            finish();

            //从LoginActivity中带出来的点接听的时候直接跳转到Main
            if (mIsFromLoginActivtiy) {
                // A call opened from the login screen continues to the main screen when it ends.
                Intent i = new Intent(CallInFromOutDoorActivity.this, MainActivity.class);
                startActivity(i);
            }

        }

    }

    @Override
    public void onBackPressed() {
        Logger.i(TAG, "backPressed");
        String message;
        if (mIsSpeaking) {
            message = getString(R.string.kConfirmExitSpeaking);
        } else {
            message = getString(R.string.kConfirmExitButNotAnswer);
        }

        // Only the confirm button exits; cancel closes the dialog and the call goes on.
        new AlertDialog.Builder(this).setTitle(R.string.kPrompt).setMessage(message).setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleExit();
            }
        }).setNegativeButton(R.string.kCancel, null).show();
    }

    private void sendUpdateTimerMessage() {
        // obtainMessage(0) gives a message from the pool, and its what is then set to the tick id;
        // the first tick comes one second later.
        Message message = mHandler.obtainMessage(0);
        message.what = MSG_UPDATE_TIMER_MESSAGE;
        mHandler.sendMessageDelayed(message, 1000);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after finish has been called are dropped.
        if (isFinishing()) {
            return false;
        }
        // The numeric cases are results posted by the live view and voice talk businesses through
        // mHandler.
        switch (msg.what) {
            case 113:   // 对讲成功
                handleVoiceTalkSuccess();
                break;
            case 114:   // 对讲失败
                handleVoiceTalkFailed();
                break;

            case 102:   // 预览成功
                handleLiveViewSuccess();
                // Counting starts when the video first plays, not when the call arrives.
                mStartTimeMillis = System.currentTimeMillis();
                sendUpdateTimerMessage();
                break;
            case 103:   // 预览失败
                handleLiveViewFailed();
                break;
            case MSG_UPDATE_TIMER_MESSAGE:
                if (!mExit) {
                    // Whole seconds since mStartTimeMillis.
                    int period = getTimePeriodSecond(mStartTimeMillis, System.currentTimeMillis());
                    // For example, 41 seconds after video start with no accept, the call exits and
                    // mIsAnswerTimeOut is set; after the answer, talking ends once 1800 seconds
                    // pass.
                    if (period > MAX_WAITING_ANSWER_SECONDS && !mHasAnswered) {
                        // exit no talk
                        mIsAnswerTimeOut = true;
                        Toaster.showShort(this, getString(R.string.kAnswerTimeOut));
                        handleExit();
                        break;
                    } else if (period > MAX_INTERCOM_SECONDS && mIsSpeaking) {
                        // exit talking
                        Toaster.showShort(this, getString(R.string.kIntercomEnd));
                        handleExit();
                        break;
                    }
                    // For example, 125 seconds shows as "02:05".
                    String timeStr = formatCallTime(period);
                    playedTime.setText(timeStr);

                    // The chain keeps itself going only while not exiting; the exit branches above
                    // break out before reaching this step, which ends the chain.
                    Message message = mHandler.obtainMessage(0);
                    message.what = MSG_UPDATE_TIMER_MESSAGE;
                    mHandler.sendMessageDelayed(message, 1000);
                }

                break;
            default:
                break;
        }
        return false;
    }

    private void handleLiveViewSuccess() {
        // A result that arrives after stopLiveView is ignored.
        if (!mIsStopLiveView) {
            playedTime.setVisibility(View.VISIBLE);
            mIsPlaying = true;
            progressBar.setVisibility(View.INVISIBLE);
            imgPlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 计算从开始计时到当前的秒数
     *
     * @return 距离开始计时的时间间隔（秒）
     */
    private int getTimePeriodSecond(long startTime, long currentTime) {
        long timePeriod = currentTime - startTime;
        // Truncates, so 1999 ms counts as 1 second.
        return (int) (timePeriod / 1000);
    }

    private String formatCallTime(int duration) {
        // Minutes are not wrapped into hours, so 3725 seconds gives "62:05".
        int minutes = duration / 60;
        int seconds = duration % 60;
        String timeFormat = String.format("%02d:%02d", minutes, seconds);
        return timeFormat;
    }


    private void handleLiveViewFailed() {
        // If playback had been running, the video is stopped as abnormal; if it never started, the
        // view falls back to the play button.
        if (!mIsStopLiveView) {
            if (mIsPlaying) {
                Toaster.showShort(this, getString(R.string.kLiveViewAbnormal));
                stopLiveView();
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                LiveViewBusiness.getInstance().stopRealPlay(mChannel);

                Toaster.showShort(this, getString(R.string.kStartLiveViewFailed));
                surfaceView.setVisibility(View.INVISIBLE);
                playedTime.setVisibility(View.INVISIBLE);
                imgPlay.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // On rotation or another configuration change, only this screen's timer and listener are
        // dropped; the call itself goes on.
        if (isChangingConfigurations()) {
            // The recreated screen registers its own listener and timer for this call.
            timeOutUp.cancel();
            CloudMessageManager.getInstance().unregisterHungupMessageListener(mHungUpListener);
        } else {
            // This does nothing if the call has already exited.
            handleExit();
        }
        super.onDestroy();
    }


    /**
     * close liveview,and update views
     */
    private void stopLiveView() {
        // This flag makes later success or failure messages be ignored until startLiveView clears
        // it.
        mIsStopLiveView = true;
        mIsPlaying = false;
        playedTime.setVisibility(View.INVISIBLE);
        LiveViewBusiness.getInstance().stopRealPlay(mChannel);
        progressBar.setVisibility(View.INVISIBLE);
        imgPlay.setVisibility(View.VISIBLE);
    }

    private void handleVoiceTalkSuccess() {
        // Sends the answer command in the background; success marks the call as talking and
        // restarts the elapsed time.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isSuccess = InstantSignalBusiness.getInstance().sendAnswerCommand(mDevice);
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                // Closes the shared progress dialog from UIUtils, if one is open.
                UIUtils.cancelProgressDialog();

                if (!isSuccess) {
                    Toaster.showShort(CallInFromOutDoorActivity.this, getString(R.string.kAnswerFailed));
                    handleExit();
                } else {
                    mIsSpeaking = true;
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    Toaster.showShort(CallInFromOutDoorActivity.this, getString(R.string.kAnswerSuccess));
                    playedTime.setVisibility(View.VISIBLE);
                    playedTime.setText("00:00");
                    mStartTimeMillis = System.currentTimeMillis();
                }
            }
        }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
    }

    private void startLiveView() {
        // Cleared before the task starts so that its result messages are acted on.
        mIsStopLiveView = false;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (!waitForDevice()) {
                    return false;
                }
                // Replaces the channel number stored by the lookup with a fixed value before play
                // starts.
                mChannel.setChannelNo(65534);
                return LiveViewBusiness.getInstance().startRealPlay(surfaceView, mChannel, CallInFromOutDoorActivity.this, mHandler);
            }

            @Override
            protected void onPostExecute(Boolean bSuccess) {
                // Only a false start is handled here; success and later failures arrive as
                // messages 102 and 103.
                if (!bSuccess) {
                    handleLiveViewFailed();
                }
            }
        }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
    }

    private void startVoiceTalk() {
        // Playback only begins if getCallStatus returns ANSWER_SUCCESS; any other status shows a
        // matching toast and exits. If the status is fine but the talk does not start,
        // handleVoiceTalkFailed runs, and a working talk goes on through message 113.
        new AsyncTask<Void, Void, Void>() {
            boolean isSuccess = false;

            @Override
            protected Void doInBackground(Void... params) {
                // The result is ignored, so mDevice and mChannel may be null for the calls below.
                waitForDevice();
                // Written on a background thread; handleExit reads it later on its own thread.
                mCallStatus = InstantSignalBusiness.getInstance().getCallStatus(mDevice);
                if (mCallStatus == ANSWER_SUCCESS) {
                    isSuccess = VoiceTalkBusiness.getInstance().startVoiceTalk(mChannel, CallInFromOutDoorActivity.this, mHandler);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mCallStatus != ANSWER_SUCCESS) {
                    switch (mCallStatus) {
                        case ANSWER_FAIL_EXCEPTION:
                            Toaster.showShort(CallInFromOutDoorActivity.this, getResources().getString(R.string.kErrorCommunication));
                            break;
                        case ANSWER_FAIL_OVER:
                            Toaster.showShort(CallInFromOutDoorActivity.this, getResources().getString(R.string.kErrorNoCalling));
                            break;
                        case ANSWER_FAIL_ALREADY:
                            Toaster.showShort(CallInFromOutDoorActivity.this, getResources().getString(R.string.kErrorIsCallingNow));
                            break;
                        default:
                            Toaster.showShort(CallInFromOutDoorActivity.this, getResources().getString(R.string.kErrorCommunication));
                            break;
                    }

                    handleExit();
                } else {
                    if (!isSuccess) {
                        handleVoiceTalkFailed();
                    }
                }
            }
        }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
        // Runs on the main thread right after the task is queued, without waiting for it.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }

}
