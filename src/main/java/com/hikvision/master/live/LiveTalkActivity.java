/*
 * Shows a live video preview of a door-station camera and lets the user capture stills, record,
 * talk by voice and unlock the door. The activity reads the indoor device and the starting channel
 * from its intent, starts the preview on each resume and stops it on each stop. Long device calls
 * run on a shared executor through AsyncTasks; results come back either in onPostExecute or as
 * numbered messages that handleMessage routes to handlers, which update the isPaly, isTalking and
 * isRecording flags. Switching outdoor units always stops the current stream before starting the
 * next one.
 */
package com.hikvision.master.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.component.capture.CaptureBusiness;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.live.base.EZVIZCamera;
import com.hikvision.master.live.base.IndoorDevice;
import com.hikvision.master.live.base.OutdoorDevice;
import com.hikvision.master.live.business.InstantSignalBusiness;
import com.hikvision.master.live.business.LiveViewBusiness;
import com.hikvision.master.live.business.VoiceTalkBusiness;
import com.hikvision.master.util.AudioPlayUtil;
import com.hikvision.master.util.LocalFileUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.videogo.openapi.EZPlayer;

import java.util.ArrayList;

public class LiveTalkActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Shows the remaining preview time while the countdown runs; stopping or failing the preview
     * blanks it.
     */
    private TextView txt_count;
    /**
     * 监控画面
     */
    private SurfaceView mSurfaceView;

    /**
     * 录制中标识
     */
    private View mRecordingImg;

    /**
     * window_surfaceview加载框
     */
    private ProgressBar mLoadProgressBar;

    /**
     * 画面开始播放按钮
     */
    private View mPalyBtn;

    /**
     * 音频播放工具类
     */
    private AudioPlayUtil mAudioPlayUtil;

    /**
     * 抓拍图片
     */
    private ImageView mImgCapture;

    /**
     * 抓拍成功动画
     */
    private Animation mCaptureAnimation;

    /**
     * 开门按钮
     */
    private ImageView mOpenDoorBtn;

    /**
     * Device read from the intent extras in initData; its camera info and outdoor list drive
     * everything else.
     */
    private IndoorDevice mIndoorDevice;

    /**
     * Camera whose name and channel number are rewritten whenever the selected outdoor unit
     * changes; each device call passes it as the target.
     */
    private EZVIZCamera mCamera;

    /**
     * 当前室外机
     */
    private OutdoorDevice mCurOutdoorDevice;

    /**
     * Copy of the indoor device's outdoor units, indexed by mIndexOutdoor; null or empty disables
     * switching.
     */
    private ArrayList<OutdoorDevice> mOutdoorsList;

    private View mSelectOutdoorView;
    private TextView mOutName;

    /**
     * True when the indoor model does not start with the fixed prefix checked in initData; such
     * devices get no outdoor selector, no enabled door button and no countdown timer.
     */
    private boolean isNumDevice;
    /**
     * 对讲中
     */
    private boolean isTalking;
    /**
     * 录像中
     */
    private boolean isRecording;

    /**
     * 播放中
     */
    private boolean isPaly;

    private View mCaptureBg;
    /**
     * Position of the current outdoor unit in mOutdoorsList; stays -1 when no unit matches the
     * starting channel number.
     */
    private int mIndexOutdoor = -1;

    private View mPerBtn;
    private View mNextBtn;

    /**
     * Built on the thread that creates the activity, so the messages it receives, including
     * capture's 109 and 110, are handled on the UI thread by handleMessage.
     */
    private final Handler mHandler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        initHeadView();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the preview starts on its own without a
        // tap on the play button.
        startLiveView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops talk, recording and preview whenever the activity leaves the screen; onResume
        // starts the preview again.
        stopLive();
    }

    private void initView() {

        txt_count = (TextView) findViewById(R.id.txt_countdown);
        mOutName = (TextView) findViewById(R.id.tv_outdoor_nam);
        mSurfaceView = (SurfaceView) findViewById(R.id.window_surfaceview);
        // The surface stays hidden until startLiveView shows it 200 ms after a start is requested.
        mSurfaceView.setVisibility(View.GONE);
        mRecordingImg = findViewById(R.id.img_record);
        mLoadProgressBar = (ProgressBar) findViewById(R.id.window_progressbar);
        mPalyBtn = findViewById(R.id.window_play_iv);
        mImgCapture = (ImageView) findViewById(R.id.img_capture);
        mCaptureBg = findViewById(R.id.ll_img_capture);
        mOpenDoorBtn = (ImageView) findViewById(R.id.btn_door);
        mSelectOutdoorView = findViewById(R.id.ll_select_outdoor);
        mPerBtn = findViewById(R.id.btn_per);
        mNextBtn = findViewById(R.id.btn_next);
        View capture = findViewById(R.id.btn_capture);
        mOpenDoorBtn.setOnClickListener(this);
        mPalyBtn.setOnClickListener(this);
        mOutName.setOnClickListener(this);
        mPerBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        capture.setOnClickListener(this);
        findViewById(R.id.btn_talk).setOnClickListener(this);
        findViewById(R.id.btn_record).setOnClickListener(this);
    }

    @Override
    protected void initHeadView() {
        super.initHeadView();
    }

    /**
     * Copies the camera name into both the title bar and the outdoor name label, or clears both
     * when there is no camera.
     */
    private void initTitleNam() {
        if (mCamera == null) {
            setTitleText("");
            mOutName.setText("");
        } else {
            setTitleText(mCamera.getCameraName());
            mOutName.setText(mCamera.getCameraName());
        }
    }

    /**
     * Sets up the capture animation and screen wake, then reads the intent extras and configures
     * the outdoor selector and countdown. Order matters: getOutdoorByNo must fill
     * mCurOutdoorDevice before the camera is renamed, and mIndexOutdoor must be set before
     * initChangBtn dims the arrows.
     */
    private void initData() {
        mCaptureAnimation = AnimationUtils.loadAnimation(this, R.anim.capture_animation);
        LinearInterpolator interpolator = new LinearInterpolator();
        mCaptureAnimation.setInterpolator(interpolator);
        MasterApplication.getIns().keepScreenOn();
        mAudioPlayUtil = AudioPlayUtil.getInstance(MasterApplication.getIns());
        Bundle bundle = getIntent().getExtras();
        // Channel number of the outdoor unit to show first; defaults to 0 when the extra is
        // absent.
        int channlno = bundle.getInt("ext_outdoor_channl_no", 0);
        mIndoorDevice = bundle.getParcelable("ext_indoor_device");
        // Decides the device kind from its model string alone; this flag gates the selector, the
        // door button and the countdown below.
        isNumDevice = !mIndoorDevice.getModel().startsWith("DS-KH");

        mCamera = mIndoorDevice.getCameraInfo();
        mSelectOutdoorView.setVisibility(isNumDevice ? View.GONE : View.VISIBLE);
        mOpenDoorBtn.setEnabled(!isNumDevice);
        if (!isNumDevice) {

            getOutdoorByNo(mIndoorDevice, channlno);

            if (mCamera != null) {
                // Names the camera after the matched outdoor unit, or empties the name when no
                // unit matched the channel.
                mCamera.setCameraName(mCurOutdoorDevice == null ? "" : mCurOutdoorDevice.getDeviceName());
            }

            if (mOutdoorsList != null && mOutdoorsList.size() > 0) {
                mSelectOutdoorView.setVisibility(View.VISIBLE);
            } else {
                mSelectOutdoorView.setVisibility(View.GONE);
            }
            if (countDownTimer == null) {
                // Counts down from 60 000 ms in one-second ticks; it is started only by
                // handleLiveViewSuccess, and its finish stops the whole preview.
                countDownTimer = new CountDownTimer(PREVIEW_TIME, 1000) {
                    @Override
                    public void onTick(long l) {
                        // Converts remaining milliseconds to whole seconds; for example 59 500 ms
                        // becomes 59 and shows "00:59".
                        txt_count.setText(String.format("00:%02d", l / 1000));
                    }

                    @Override
                    public void onFinish() {
                        stopLive();
                        txt_count.setText("");
                    }
                };
            }
        }
        mCamera.setChannelNo(channlno);
        initTitleNam();
        initChangBtn();
    }

    /**
     * Loads the outdoor list and finds the unit whose device number equals the channel. The loop
     * does not break, so with duplicate numbers the last match wins; with no match the current
     * unit stays null and the index stays -1.
     */
    private void getOutdoorByNo(IndoorDevice indoorDevice, int no) {
        if (indoorDevice != null) {
            mOutdoorsList = indoorDevice.getAllOutDoorDeviceWithClone();
            if (mOutdoorsList == null) {
                return;
            }
            for (int i = 0; i < mOutdoorsList.size(); i++) {
                if (no == mOutdoorsList.get(i).getDeviceNo()) {
                    mCurOutdoorDevice = mOutdoorsList.get(i);
                    mIndexOutdoor = i;
                }
            }
        }
    }

    /**
     * 切换室外机
     *
     * @param isNext 是否下一个
     */
    private void changeOutDoor(boolean isNext) {
        // With fewer than two units there is nothing to switch to, so both arrows are dimmed to
        // half opacity.
        if (mOutdoorsList == null || mOutdoorsList.size() <= 1) {
            mPerBtn.setAlpha(0.5f);
            mNextBtn.setAlpha(0.5f);
            return;
        }
        // At the last unit "next" does nothing, and at the first unit "previous" does nothing; for
        // example with three units and index 2, next returns here.
        if (isNext && mIndexOutdoor == mOutdoorsList.size() - 1) {
            return;
        }
        if (!isNext && mIndexOutdoor == 0) {
            return;
        }
        // Stops the running preview first; otherwise startLiveView below would return early
        // because isPaly is still true.
        relaseData();
        if (isNext) {
            mIndexOutdoor++;
        } else {
            mIndexOutdoor--;
        }
        if (mIndexOutdoor < 0) {
            mIndexOutdoor = mOutdoorsList.size() - 1;
        }
        if (mIndexOutdoor >= mOutdoorsList.size()) {
            mIndexOutdoor = 0;
        }
        mCurOutdoorDevice = mOutdoorsList.get(mIndexOutdoor);
        // Points the camera at the new unit by name and channel before restarting the preview on
        // it.
        mCamera.setCameraName(mCurOutdoorDevice.getDeviceName());
        mCamera.setChannelNo(mCurOutdoorDevice.getDeviceNo());

        initTitleNam();
        startLiveView();
        initChangBtn();
    }

    /**
     * Dims the previous arrow at index 0 and the next arrow at the last index or when there is no
     * list; an index of -1 leaves both arrows at full opacity when a list exists.
     */
    private void initChangBtn() {
        if (mIndexOutdoor == 0) {
            mPerBtn.setAlpha(0.3f);
        } else {
            mPerBtn.setAlpha(1.0f);
        }

        if (mOutdoorsList == null || mIndexOutdoor == mOutdoorsList.size() - 1) {
            mNextBtn.setAlpha(0.3f);
        } else {
            mNextBtn.setAlpha(1.0f);
        }
    }

    /**
     * Lists outdoor units by name with the current one checked; picking one re-targets the camera
     * and restarts the preview on it.
     */
    private void showOutDoorListDialog() {
        String[] items = getOutDoorNames();
        // No list or an empty list gives null names, so no dialog is shown.
        if (items == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_outdoors)
                .setSingleChoiceItems(items, mIndexOutdoor, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int item) {
                    mIndexOutdoor = item;
                    mCurOutdoorDevice = mOutdoorsList.get(mIndexOutdoor);
                    if (mCamera != null) {
                        mCamera.setCameraName(mCurOutdoorDevice.getDeviceName());
                        mCamera.setChannelNo(mCurOutdoorDevice.getDeviceNo());
                    }
                    initChangBtn();
                    // stopLive clears isPaly, which has to happen before startLiveView or the
                    // restart would be skipped.
                    stopLive();
                    initTitleNam();
                    startLiveView();
                    initChangBtn();
                    dialog.cancel();
                  }
                }).show();
    }

    /**
     * Returns the unit names in list order so that a dialog position maps straight to an index in
     * mOutdoorsList.
     */
    private String[] getOutDoorNames() {
        String[] names = null;
        if (mOutdoorsList != null && mOutdoorsList.size() > 0) {
            int size = mOutdoorsList.size();
            names = new String[size];
            for (int i = 0; i < size; i++) {
                names[i] = mOutdoorsList.get(i).getDeviceName();
            }
        }
        return names;
    }

    /**
     * Shows a non-cancelable wait dialog, asks the signal business to unlock through the current
     * channel off the UI thread, then dismisses the dialog and toasts success or failure.
     */
    private void openDoor() {
        final AlertDialog waitDia = UIUtils.showWaitDialog(this, false, false);
        new AsyncTask<Void, Void, Boolean>() {

            int errorCode = 0;

            @Override
            protected Boolean doInBackground(Void... voids) {
                // The channel number comes from the camera, so the unlock goes to whichever
                // outdoor unit is currently selected.
                boolean unlockState = InstantSignalBusiness.getInstance().liveViewUnlock(mIndoorDevice ,mCamera.getChannelNo());
                if (!unlockState) {
                    // The last error is read right after the failed call, before other work can
                    // replace it.
                    errorCode = ErrorsManager.getInstance().getLastError();
                }
                return unlockState;
            }

            @Override
            protected void onPostExecute(Boolean unlock) {
                waitDia.dismiss();
                if (unlock) {
                    Toaster.showLong(LiveTalkActivity.this, R.string.kUnlockSuccess);
                } else {
                    Toaster.showLong(LiveTalkActivity.this, R.string.kControlLockFailed);
                }
            }
        }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
    }

    /**
     * 启动监控画面
     */
    private void startLiveView() {
        // Returns if playback is already confirmed; isPaly only becomes true when
        // handleLiveViewSuccess runs.
        if (isPaly) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mLoadProgressBar.setVisibility(View.VISIBLE);
                mPalyBtn.setVisibility(View.INVISIBLE);

                // Shows the surface after a 200 ms delay, once the progress bar is up and the play
                // button is hidden.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSurfaceView.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Starts real play on the surface, handing over mHandler and the device-kind flag;
                // a false result is handled in onPostExecute on the UI thread.
                boolean liveViewState = LiveViewBusiness.getInstance().startRealPlay(mSurfaceView, mCamera, LiveTalkActivity.this, mHandler,isNumDevice);
                return liveViewState;
            }

            @Override
            protected void onPostExecute(Boolean startSucess) {

                if (!startSucess) {
                    handleLiveViewFailed();
                }
            }
        }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
    }

    /**
     * 抓拍
     */
    private void capture() {
        // Only warns when the preview is not playing; the capture below still goes ahead.
        if (!isPaly) {//监控画面没有播放
            Toaster.showLong(this, R.string.live_is_stop);
        }
        // Plays a feedback sound before the capture starts.
        mAudioPlayUtil.playAudioFile(1);
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                if (mCamera == null) {
                    return false;
                }
                // Without a camera or a live player there is nothing to grab, so the task reports
                // failure.
                EZPlayer messageHandler = mCamera.getLiveViewPlayer();
                if (messageHandler == null) {
                    return false;
                }
                Bitmap cameraShot = messageHandler.capturePicture();
                String captureName = LocalFileUtil.getFormatedFileName(mCamera.getCameraName());
                String fullPath = LocalFileUtil.getCaptureFileFullPath(captureName, true);
                String thumbnailsFileFullPath = LocalFileUtil.getThumbnailsFileFullPath(captureName, true);

                // Writes the thumbnail first; the full picture is written only when the thumbnail
                // succeeded and a full path was obtained, so either failure yields false.
                boolean captureBitmapSucess = CaptureBusiness.getInstance().createThumbnailsPicture(cameraShot, thumbnailsFileFullPath);
                if (fullPath == null) {
                    captureBitmapSucess = false;
                }
                if (captureBitmapSucess) {

                    captureBitmapSucess = CaptureBusiness.getInstance().createPicture(cameraShot, fullPath);
                }

                return captureBitmapSucess;
            }

            @Override
            protected void onPostExecute(Boolean captureResult) {
                // Routes the result through the handler so handleMessage picks the success or
                // failure handler.
                mHandler.sendEmptyMessage(captureResult ? 109 : 110);
            }

        }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
    }

    /**
     * Stops real play and resets the view to the idle state, with the play button shown and the
     * loader and countdown text cleared.
     */
    private void stopLiveView() {
        txt_count.setText("");
        LiveViewBusiness.getInstance().stopRealPlay(mCamera);
        isPaly = false;
        mLoadProgressBar.setVisibility(View.INVISIBLE);
        mSurfaceView.setVisibility(View.INVISIBLE);
        mSurfaceView.setVisibility(View.VISIBLE);
        mPalyBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 开始双向语音对讲
     */
    private void startVoiceTalk() {
        // Warns when the preview is stopped but still tries to start the talk.
        if (!isPaly) {//监控画面没有播放
            Toaster.showShort(this, R.string.live_is_stop);
        }
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                // The handler is passed along; isTalking becomes true only when
                // handleVoiceTalkSuccess runs, not when this call returns.
                boolean voiceTalkSuccess = VoiceTalkBusiness.getInstance().startVoiceTalk(mCamera, LiveTalkActivity.this, mHandler);
                return voiceTalkSuccess;
            }

            @Override
            protected void onPostExecute(Boolean startSuccess) {
                if (!startSuccess) {
                    handleVoiceTalkFailed();
                }
            }
        }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
    }

    /**
     * 停止语音对讲
     */
    private void stopVoiceTalk() {
        // Stops the talk and clears isTalking right away, without waiting for a confirmation.
        VoiceTalkBusiness.getInstance().stopVoiceTalk(mCamera);
        isTalking = false;
        Toaster.showShort(this, R.string.stop_talk);
    }

    /**
     * 开始录像
     */
    private void startRecord() {
        if (!isPaly) {
            Toaster.showShort(this, R.string.live_is_stop);
        }
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                // isRecording is set only by handleRecordSuccess; a false return here goes to
                // handleRecordFailed.
                return LiveViewBusiness.getInstance().startRecord(mCamera, LiveTalkActivity.this);
            }

            @Override
            protected void onPostExecute(Boolean startSucess) {
                if (!startSucess) {
                    handleRecordFailed();
                }
            }
        }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
    }

    /**
     * 停止录像
     */
    private void stopRecord() {
        isRecording = false;
        Toaster.showShort(this, R.string.stop_record);
        mRecordingImg.setVisibility(View.GONE);
        LiveViewBusiness.getInstance().stopRecord(mCamera);
    }

    /**
     * Tears everything down in order: countdown, then talk and recording if active, then the
     * stream itself, so recording and talk end before real play stops.
     */
    private void stopLive() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        txt_count.setText("00:00");
        if (isTalking) {
            stopVoiceTalk();
        }
        if (isRecording) {
            stopRecord();
        }
        stopLiveView();
    }

    /**
     * 释放资源
     */
    private void relaseData() {
        stopLive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        relaseData();
        MasterApplication.getIns().cancleKeepScreenOn();
    }

    /**
     * Back from the header: runs the back action, then releases the stream and lets the screen
     * sleep again.
     */
    private void onFinish() {
        onClickBack();
        relaseData();
        MasterApplication.getIns().cancleKeepScreenOn();
    }

    /**
     * 预览倒计时，一分钟后停止监控
     */
    private CountDownTimer countDownTimer;

    /**
     * Preview length in milliseconds: 60 × 1000 = 60 000, one minute.
     */
    private final static int PREVIEW_TIME = 60 * 1000;


    /**
     * Routes each button to its action; the talk and record buttons toggle on the current
     * isTalking and isRecording flags.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_head_back:
                onFinish();
                break;
            case R.id.btn_per:
                changeOutDoor(false);
                break;
            case R.id.tv_outdoor_nam:
                showOutDoorListDialog();
                break;
            case R.id.btn_next:
                changeOutDoor(true);
                break;
            case R.id.btn_capture:
                capture();
                break;
            case R.id.btn_talk:
                if (isTalking) {
                    stopVoiceTalk();
                } else {
                    startVoiceTalk();
                }
                break;
            case R.id.btn_door:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.kPrompt);
                builder.setMessage(R.string.confirm_opendoor);
                // The positive button carries the cancel label and does nothing; the negative
                // button carries the confirm label and is the one that opens the door.
                builder.setPositiveButton(R.string.kCancel, null);
                builder.setNegativeButton(R.string.kConfirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDoor();
                    }
                });
                builder.show();
                break;
            case R.id.btn_record:
                if (isRecording) {
                    stopRecord();
                } else {
                    startRecord();
                }
                break;
            case R.id.window_play_iv:
                startLiveView();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (!isFinishing()) {
            switch (message.what) {
                case 113: {
                    handleVoiceTalkSuccess();
                }
                break;
                case 114:
                case 115: {
                    handleVoiceTalkFailed();
                }
                break;
                case 102: {
                    handleLiveViewSuccess();
                }
                break;
                case 103: {
                    handleLiveViewFailed();
                }
                break;
                case 109: {
                    handleCaptureBmpSuccess();
                }
                break;
                case 110: {
                    handleCaptureBmpFiale();
                }
                break;
                case 107: {
                    handleRecordSuccess();
                }
                break;
                case 108: {
                    handleRecordFailed();
                }
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage run too.
        return false;
    }

    /**
     * Shows the bitmap held by the capture business, not the shot taken in capture(); a null
     * bitmap is treated as a failure.
     */
    private void handleCaptureBmpSuccess() {
        Toaster.showLong(this, R.string.capture_success);
        Bitmap captureBitmap = CaptureBusiness.getInstance().getBitmap();
        if (captureBitmap == null) {
            handleCaptureBmpFiale();
        } else {
            mCaptureBg.setVisibility(View.VISIBLE);
            mImgCapture.setVisibility(View.VISIBLE);
            mImgCapture.setImageBitmap(captureBitmap);
            // Keeps the preview on screen for 1400 ms, then starts the animation and hides the
            // image and its background.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCaptureAnimation != null) {
                        mImgCapture.startAnimation(mCaptureAnimation);
                        mImgCapture.setVisibility(View.GONE);
                        mCaptureBg.setVisibility(View.GONE);
                    }
                }
            }, 1400);
        }
    }

    private void handleCaptureBmpFiale() {
        mImgCapture.setVisibility(View.GONE);
        Toaster.showLong(this, R.string.capture_faile);
    }

    private void handleVoiceTalkSuccess() {
        isTalking = true;
        Toaster.showShort(this, R.string.start_talking);
    }

    private void handleVoiceTalkFailed() {
        isTalking = false;
        Toaster.showShort(this, R.string.start_talking_fail);
    }

    /**
     * Marks playback live, hides the loader and play button, and starts the one-minute countdown
     * where one exists.
     */
    private void handleLiveViewSuccess() {
        isPaly = true;
        if (mLoadProgressBar != null) {
            mLoadProgressBar.setVisibility(View.INVISIBLE);
            if (countDownTimer != null) {
                countDownTimer.start();
            }
        }
        if (mPalyBtn != null) {
            mPalyBtn.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Resets the view to idle and clears the playing flag. stopRealPlay runs on a plain thread so
     * the UI thread is not blocked while the failed stream is torn down.
     */
    private void handleLiveViewFailed() {
        mLoadProgressBar.setVisibility(View.INVISIBLE);
        mPalyBtn.setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LiveViewBusiness.getInstance().stopRealPlay(mCamera);
            }
        }).start();
        isPaly = false;
        // Cancels the countdown so its onFinish does not later call stopLive on a stream that
        // never started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        txt_count.setText("");
    }

    private void handleRecordSuccess() {
        isRecording = true;
        mRecordingImg.setVisibility(View.VISIBLE);
        Toaster.showLong(this, R.string.start_record);
    }

    /**
     * 录像失败
     */
    private void handleRecordFailed() {
        isRecording = false;
        mRecordingImg.setVisibility(View.GONE);
        //失败后调用停止录像接口
        new Thread(new Runnable() {
            @Override
            public void run() {
                LiveViewBusiness.getInstance().stopRecord(mCamera);
            }
        }).start();
    }
}
