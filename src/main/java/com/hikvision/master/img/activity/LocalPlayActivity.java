/*
 * Plays one local video file on a SurfaceView through FilePlayBusiness, with a seek bar, elapsed
 * and total time labels, and pause, capture and sound buttons, then returns to ImagesViewActivity
 * when the file ends or the user goes back. onCreate reads the index, count and path from the
 * intent extras, and onResume schedules startPlay. startPlay starts the business object and a
 * LocalPlayTask that calls updatePlayProgress on the UI thread every 200 ms. The play status from
 * mPlayBusiness (0, 1 or 2, handled here as idle, playing and paused) drives every button handler
 * and playbackStatusChanged. mStartTimeInMillis is refreshed on each touch, which lets the
 * progress loop hide the controls after 10 s without a touch.
 */
package com.hikvision.master.img.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.master.Constants;
import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.img.bussiness.FilePlayBusiness;
import com.hikvision.master.util.Toaster;

import java.io.IOException;
import java.util.Calendar;

public class LocalPlayActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {

    /**
     * Extra keys read in onCreate; the title shows mCurrentIndex/mAllCount and the return path
     * sends mCurrentIndex - 1.
     */
    public static final String CURRENT_INDEX_KEY = "current_index";
    public static final String ALL_COUNT_KEY = "all_count";
    public static final String FILE_PATH_KEY = "file_path";

    /**
     * In portrait the play window height is this times the screen width, e.g. 1080 px wide gives
     * 810 px.
     */
    private static final float SURFACEVIEW_RATIO = 0.75f;
    /**
     * Milliseconds the progress task sleeps between ticks, so the time label and seek bar refresh
     * about five times a second.
     */
    private static final int TASK_LOOP_INTERVAL = 200;
    /**
     * Controls hide once this many ms have passed since the last touch; the check runs only on
     * progress ticks, so hiding can lag by up to one tick.
     */
    private static final int HIDE_TIMEOUT_IN_MS = 10000;
    private static final int ANIMATION_DURATION = 300;

    private int mCurrentIndex = 0;
    private int mAllCount = 0;
    private String mFilePath;

    /**
     * Toggled by root-layout clicks and set by the idle timeout; it decides whether a root click
     * hides or shows the bars.
     */
    private boolean mIsViewsHidden = false;
    /**
     * True while the user drags the seek bar, so progress ticks leave the thumb where the finger
     * put it.
     */
    private boolean mSeekbarStartTouch = false;

    private SeekBar mProgressBar;
    private TextView mPlayedTimeTextView;
    private TextView mTotalTimeTextView;
    private RelativeLayout mRootLayout;

    private SurfaceView mSurfaceView;
    private ImageView mFlashView;
    private LocalPlayTask mPlayTask;
    private Handler mHandler;

    private Button mStartPlayButton;
    private Button mPauseButton;
    private Button mCaptureButton;
    private Button mSoundButton;

    /**
     * Portrait height of the navigation bar, read in findViews before layoutViews changes it;
     * landscape uses half of this value.
     */
    private int mTitlePortraitHeight;

    private RelativeLayout mNavigationBarLayout;
    private LinearLayout mProgressBarLayout;
    private LinearLayout mToolbarLayout;
    private RelativeLayout mPlayWindowLayout;
    private LinearLayout mToolbarBlankLayoutLeft;
    private LinearLayout mToolbarBlankLayoutRight;

    /**
     * Time of the last touch, compared against HIDE_TIMEOUT_IN_MS in updatePlayProgress.
     */
    private long mStartTimeInMillis;

    private final FilePlayBusiness mPlayBusiness = new FilePlayBusiness();

    /**
     * Set only when onPause pauses a playing file, so onResume resumes that case but leaves a
     * pause the user made in place.
     */
    private boolean mPausedInBackground = false;
    /**
     * Guards capture re-entry; it is set and cleared around the capture call in the same method.
     */
    private boolean mIsCapturing = false;
    /**
     * Fades the flash view from fully opaque to transparent after a capture.
     */
    private final Animation mFlashAnimation = new AlphaAnimation(1.0f, 0.0f);
    /**
     * One player reused for every shutter sound; takePictureSound resets it before each use.
     */
    private final MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Seek bar maximum, equal to the file length in seconds after startPlay; starting at 1 keeps
     * the ratio in onStopTrackingTouch finite before playback starts.
     */
    private int mProgressBarMaxValue = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.localplay_activity);

        initHeadView();

        //获取上一个界面传过来的intent中的数据。
        Bundle bd = getIntent().getExtras();
        // Without extras the index and count stay 0 and mFilePath stays null, so the title reads
        // 0/0.
        if (bd != null) {
            mCurrentIndex = bd.getInt(CURRENT_INDEX_KEY);
            mAllCount = bd.getInt(ALL_COUNT_KEY);
            mFilePath = bd.getString(FILE_PATH_KEY);
        }

        mFlashAnimation.setDuration(ANIMATION_DURATION);
        mHandler = new Handler();

        // findViews must run before setListeners, which uses the view fields it fills.
        findViews();
        setListeners();
        // Starts the idle countdown from creation, so controls hide 10 s after opening if nothing
        // is touched.
        resetStartTime(); // Reset idle time to last touch time

        // 收到电话状态广播时关闭声音
        IntentFilter mIntentFilter = new IntentFilter(Constants.BroadcastAction.phone_state);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mPhoneBroadcastReceiver, mIntentFilter);
    }


    /**
     * 初始化头部栏
     */
    @Override
    protected void initHeadView() {
        super.initHeadView();
        setTitle(R.string.tx_img_manage);
    }

    @Override
    public void onStart() {
        super.onStart();
        layoutViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Status 0 means nothing is loaded, as on first resume; the start is posted 20 ms later,
        // and if it fails the screen goes back to the image list.
        if (0 == mPlayBusiness.getPlayStatus()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!startPlay()) {
                        backImageViewActivity();
                    }
                }
            }, 20);
        } else if (mPausedInBackground) {
            // Only a pause made by onPause is undone here; the flag is cleared so a later resume
            // does not repeat it.
            resumePlay();
            mPausedInBackground = false;
        }
    }

    @Override
    protected void onPause() {
        // Only a playing file is paused and flagged; a file the user already paused is left
        // unflagged.
        if (1 == mPlayBusiness.getPlayStatus()) {
            pausePlay();
            mPausedInBackground = true;
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 处理左上角返回键的点击事件
     */
    @Override
    protected void onClickBack() {
        onBackButtonClick();
    }

    @Override
    protected void onDestroy() {
        // Stops loaded or paused playback, which also cancels the progress task before the
        // receiver is unregistered.
        if (mPlayBusiness.getPlayStatus() != 0) {
            stopPlay();
            mPausedInBackground = false;
        }
        unregisterReceiver(mPhoneBroadcastReceiver);
        super.onDestroy();
    }

    //横屏全屏，竖屏非全屏等一些工作
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sets the window flags and progress-bar rule for the new orientation; layoutViews then
        // repeats these and also resizes the title bar and play window.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏全屏显示
            // 设置全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 清除非全屏显示
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // 设置进度条布局新
            RelativeLayout.LayoutParams progressLayoutParams = (RelativeLayout.LayoutParams) mProgressBarLayout.getLayoutParams();
            progressLayoutParams.addRule(RelativeLayout.BELOW, R.id.localplay_navigationbar_layout);
        } else {
            // 竖屏非全屏显示
            // 设置非全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // 清除全屏显示
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // 设置进度条布局新
            RelativeLayout.LayoutParams progressLayoutParams = (RelativeLayout.LayoutParams) mProgressBarLayout.getLayoutParams();
            progressLayoutParams.addRule(RelativeLayout.BELOW, R.id.localplay_playwindow_layout);
        }
        layoutViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch restarts the idle countdown before dispatch, including touches that child
        // views consume.
        resetStartTime();
        return super.dispatchTouchEvent(ev);
    }

    private void resetStartTime() {
        mStartTimeInMillis = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 实例化ui
     */
    private void findViews() {
        mPlayedTimeTextView = (TextView) findViewById(R.id.localplay_played_time_textview);
        mTotalTimeTextView = (TextView) findViewById(R.id.localplay_total_time_textview);
        mProgressBar = (SeekBar) findViewById(R.id.localplay_progress_seekbar);
        mRootLayout = (RelativeLayout) findViewById(R.id.localplay_root_layout);
        mSurfaceView = (SurfaceView) findViewById(R.id.localplay_surfaceview);
        mFlashView = (ImageView) findViewById(R.id.localplay_flash_imageview);
        mStartPlayButton = (Button) findViewById(R.id.localplay_startplaybtn);
        mPauseButton = (Button) findViewById(R.id.localplay_play_pause_btn);

        mCaptureButton = (Button) findViewById(R.id.localplay_capture_btn);
        mSoundButton = (Button) findViewById(R.id.localplay_sound_btn);

        mNavigationBarLayout = (RelativeLayout) findViewById(R.id.localplay_navigationbar_layout);
        mProgressBarLayout = (LinearLayout) findViewById(R.id.localplay_progress_layout);
        mToolbarLayout = (LinearLayout) findViewById(R.id.localplay_toolbar_layout);
        mPlayWindowLayout = (RelativeLayout) findViewById(R.id.localplay_playwindow_layout);
        mToolbarBlankLayoutLeft = (LinearLayout) findViewById(R.id.localplay_toolbar_blank_layout_left);
        mToolbarBlankLayoutRight = (LinearLayout) findViewById(R.id.localplay_toolbar_blank_layout_right);

        //将标题文字设置为 当前序号/总数
        String titleString = String.format("%d/%d", mCurrentIndex, mAllCount);
        setTitleText(titleString);

        RelativeLayout.LayoutParams titlebarLayoutParam =
                (RelativeLayout.LayoutParams) mNavigationBarLayout.getLayoutParams();
        // Captured once here, while the params still hold the layout's portrait value.
        mTitlePortraitHeight = titlebarLayoutParam.height;
    }

    /**
     * 添加监听器
     */
    private void setListeners() {
        mStartPlayButton.setOnClickListener(this);
        mStartPlayButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);

        mCaptureButton.setOnClickListener(this);
        mSoundButton.setOnClickListener(this);
        mRootLayout.setOnClickListener(this);

        mProgressBar.setOnSeekBarChangeListener(this);
        mFlashAnimation.setAnimationListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        // The end of the file calls playbackFinished, which leaves this screen.
        mPlayBusiness.SetFilePlayEndListener(new FilePlayBusiness.onFilePlayEndListener() {
            @Override
            public void onFilePlayEnd() {
                playbackFinished();
            }
        });
    }

    private void layoutViews() {
        // Only landscape and portrait are handled; any other orientation value leaves the layout
        // untouched.
        if (getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE) {
            // 横屏全屏显示
            // 设置全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 清除非全屏显示
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // 设置顶部导航栏布局高度
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mNavigationBarLayout.getLayoutParams();
            // E.g. a 96 px portrait bar becomes 48 px in landscape.
            titleLayoutParams.height = mTitlePortraitHeight / 2;

            getLeftBtn().setVisibility(View.GONE);

            // 设置进度条布局新
            RelativeLayout.LayoutParams progressLayoutParams = (RelativeLayout.LayoutParams) mProgressBarLayout.getLayoutParams();
            progressLayoutParams.addRule(RelativeLayout.BELOW, R.id.localplay_navigationbar_layout);

            // 设置播放窗口大小布局新
            RelativeLayout.LayoutParams surfaceViewLayoutParams = (RelativeLayout.LayoutParams) mPlayWindowLayout.getLayoutParams();
            surfaceViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mPlayWindowLayout.setLayoutParams(surfaceViewLayoutParams);

            // 设置底部留白layout
            mToolbarBlankLayoutLeft.setVisibility(View.INVISIBLE);
            mToolbarBlankLayoutRight.setVisibility(View.INVISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT) {
            // 竖屏非全屏显示
            // 设置非全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // 清除全屏显示
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // 设置顶部导航栏布局高度
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mNavigationBarLayout.getLayoutParams();
            titleLayoutParams.height = mTitlePortraitHeight;
            getLeftBtn().setVisibility(View.VISIBLE);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // 设置播放窗口大小布局新
            RelativeLayout.LayoutParams surfaceViewLayoutParams = (RelativeLayout.LayoutParams) mPlayWindowLayout.getLayoutParams();
            surfaceViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // E.g. a 720 px wide screen gives a 540 px tall play window.
            surfaceViewLayoutParams.height = (int) (SURFACEVIEW_RATIO * dm.widthPixels);
            mPlayWindowLayout.setLayoutParams(surfaceViewLayoutParams);

            // 设置进度条布局新
            RelativeLayout.LayoutParams progressLayoutParams = (RelativeLayout.LayoutParams) mProgressBarLayout.getLayoutParams();
            progressLayoutParams.addRule(RelativeLayout.BELOW, R.id.localplay_playwindow_layout);

            mToolbarBlankLayoutLeft.setVisibility(View.GONE);
            mToolbarBlankLayoutRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A root-layout click toggles the bars; each button id goes to its own handler and other
        // ids are ignored.
        switch (v.getId()) {
            case R.id.localplay_root_layout:
                onRootLayoutClick();
                break;
            case R.id.localplay_startplaybtn:
                onStartPlayButtonClick();
                break;
            case R.id.localplay_capture_btn:
                onCaptureButtonClick();
                break;
            case R.id.localplay_play_pause_btn: {
                onPauseButtonClick();
                break;
            }
            case R.id.localplay_sound_btn:
                onSoundButtonClick();
                break;
            default:
                break;
        }
    }

    private void onBackButtonClick() {
        backImageViewActivity();
    }

    private void onStartPlayButtonClick() {
        // The start button is visible only in statuses 0 and 2 (see playbackStatusChanged); paused
        // resumes, anything else starts from the beginning.
        if (2 == mPlayBusiness.getPlayStatus()) {
            resumePlay();
        } else {
            startPlay();
        }
    }

    private void onPauseButtonClick() {
        // Toggles between status 1 and 2; with status 0 nothing happens.
        if (1 == mPlayBusiness.getPlayStatus()) {
            pausePlay();
        } else if (2 == mPlayBusiness.getPlayStatus()) {
            resumePlay();
        }
    }

    private void onCaptureButtonClick() {
        // Capture needs a loaded file, playing or paused.
        if (mPlayBusiness.getPlayStatus() != 0) {
            if (!mIsCapturing) {
                mIsCapturing = true;
                boolean result = mPlayBusiness.capturePictrue();
                mIsCapturing = false;
                if (result) {
                    // 将标题文字设置为拍照后的序号/总数
                    String titleString = String.format("%d/%d", ++mCurrentIndex, ++mAllCount);
                    setTitleText(titleString);
                } else {
                    Toaster.showLong(this, R.string.tx_capture_fail);
                }
                // The flash and shutter sound play whether the capture succeeded or not.
                mFlashView.startAnimation(mFlashAnimation);
                takePictureSound();
            }
        }
    }

    /**
     * 声音开启时，点击后关闭声音；
     * 声音关闭时，点击后开启声音。
     */
    private void onSoundButtonClick() {
        // The selected state mirrors whether sound is on, and it changes only when the business
        // call reports success.
        if (mSoundButton.isSelected()) {
            if (mPlayBusiness.closeSound()) {
                mSoundButton.setSelected(false);
            }
        } else {
            if (mPlayBusiness.openSound()) {
                mSoundButton.setSelected(true);
            }
        }
    }

    private void onRootLayoutClick() {
        if (!mIsViewsHidden) {
            hideViews();
        } else {
            showViews();
        }
    }

    private void showViews() {
        mNavigationBarLayout.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mToolbarLayout.setVisibility(View.VISIBLE);
        mIsViewsHidden = false;
        mRootLayout.setBackgroundColor(getResources().getColor(R.color.list_bg_white));
    }

    private void hideViews() {
        mNavigationBarLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
        mToolbarLayout.setVisibility(View.GONE);
        mIsViewsHidden = true;
        mRootLayout.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * Returns false and toasts when the file cannot start; on success it sets up sound, the time
     * labels and the seek bar, then starts the progress task.
     */
    private boolean startPlay() {
        boolean result = true;
        if (!mPlayBusiness.startPlay(mFilePath, mSurfaceView.getHolder())) {
            Toast.makeText(this, R.string.tx_PlayFail, Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            // Toggles sound; with the button in its initial unselected state this opens the sound
            // at the start of playback.
            onSoundButtonClick();
            // The file length is used as the seek bar maximum and as the total-time label, and
            // getTimeString reads it as seconds.
            mProgressBarMaxValue = (int) mPlayBusiness.getFileTime();
            mTotalTimeTextView.setText(getTimeString(mProgressBarMaxValue));
            mProgressBar.setMax(mProgressBarMaxValue);
            playbackStatusChanged();
            // A new task per start; stopPlay cancels it.
            mPlayTask = new LocalPlayTask();
            mPlayTask.execute();
        }

        return result;
    }

    private void stopPlay() {
        if (mPlayTask != null) {
            // cancel(false) does not interrupt the sleep; the loop sees the cancel at its next
            // check and exits within one interval.
            mPlayTask.cancel(false);
            mPlayTask = null;
        }

        if (mPlayBusiness.getPlayStatus() != 0) {
            mPlayBusiness.stop();
            playbackStatusChanged();
        }
    }

    private void pausePlay() {
        // The UI refreshes only when the business object reports that the pause worked; resumePlay
        // follows the same rule.
        if (mPlayBusiness.pause()) {
            playbackStatusChanged();
        }
    }

    private void resumePlay() {
        if (mPlayBusiness.resume()) {
            playbackStatusChanged();
        }
    }

    /**
     * 根据播放状态更新开始播放按钮、播放时间显示以及"暂停""截取""声音"按钮的状态
     */
    private void playbackStatusChanged() {
        int playStatus = mPlayBusiness.getPlayStatus();
        switch (playStatus) {
            // Status 0 hides both time labels but leaves the capture and sound enabled states as
            // they were.
            case 0: {
                mStartPlayButton.setVisibility(View.VISIBLE);
                mPlayedTimeTextView.setVisibility(View.INVISIBLE);
                mTotalTimeTextView.setVisibility(View.INVISIBLE);
                mPauseButton.setSelected(false);
                break;
            }
            case 1: {
                mStartPlayButton.setVisibility(View.INVISIBLE);
                mPlayedTimeTextView.setVisibility(View.VISIBLE);
                mTotalTimeTextView.setVisibility(View.VISIBLE);
                mPauseButton.setSelected(false);
                mCaptureButton.setEnabled(true);
                mSoundButton.setEnabled(true);
                break;
            }
            // Paused keeps the time labels from status 1 and disables capture and sound until
            // playback resumes.
            case 2: {

                mStartPlayButton.setVisibility(View.VISIBLE);
                mPauseButton.setSelected(true);
                mCaptureButton.setEnabled(false);
                mSoundButton.setEnabled(false);
                break;
            }
            default:
                break;
        }
    }

    private void updatePlayProgress() {
        // The time label and seek bar move only while playing, so they stay frozen while paused.
        if (1 == mPlayBusiness.getPlayStatus()) {
            int playedTime = mPlayBusiness.getPlayedTime();
            String timeString = getTimeString(playedTime);
            mPlayedTimeTextView.setText(timeString);
            // Skipping setProgress while dragging stops the tick from fighting the user's thumb.
            if (!mSeekbarStartTouch) {
                mProgressBar.setProgress(playedTime);
            }
        }

        // The idle hide runs in any status, but only while the progress task is running.
        if (!mIsViewsHidden) {
            long timeNow = Calendar.getInstance().getTimeInMillis();
            if (timeNow - mStartTimeInMillis >= HIDE_TIMEOUT_IN_MS) {
                hideViews();
            }
        }
    }

    private void playbackFinished() {
        backImageViewActivity();
    }

    private String getTimeString(long timeInSeconds) {
        // E.g. 3725 s gives 1 h, 2 min and 5 s, which formats as "01:02:05"; hours are not
        // wrapped, so 100 h prints "100".
        int hours = (int) (timeInSeconds / 3600L);
        int minutes = (int) (timeInSeconds % 3600L / 60L);
        int seconds = (int) (timeInSeconds % 60L);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    //以下是SeekBar转动时的回调。
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * 开始触摸播放进度条
     *
     * @see #mSeekbarStartTouch
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Paired with the flag reset in onStopTrackingTouch.
        mSeekbarStartTouch = true;
    }

    /**
     * 完成对播放进度条的拖动
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = mProgressBar.getProgress();
        // The seek is passed as a fraction of the maximum, e.g. progress 30 of 120 gives 0.25.
        mPlayBusiness.setPlayProgress(progress * 1.0 / mProgressBarMaxValue);
        try {
            // The 400 ms sleep blocks the UI thread before the drag flag clears, so the next tick
            // reads the played time only after the seek has had that long; an interrupt just ends
            // the wait early.
            Thread.sleep(400);
        } catch (InterruptedException ex) {
        }

        mSeekbarStartTouch = false;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // Hides the flash view again so it does not cover the video between captures.
        mFlashView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationStart(Animation arg0) {
        // The view must be visible for the fade to show.
        mFlashView.setVisibility(View.VISIBLE);
    }

    /**
     * 该类被startPlay方法调用。
     */
    private class LocalPlayTask extends AsyncTask<Void, Void, Void> {
        /**
         * Sleeps 200 ms, checks for a cancel again so a cancel made during the sleep gives no
         * extra tick, then publishes an empty progress; onProgressUpdate turns this into an
         * updatePlayProgress call on the UI thread. Interrupts are ignored.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            while (!isCancelled()) {
                try {
                    Thread.sleep(TASK_LOOP_INTERVAL);
                } catch (InterruptedException ex) {
                }
                if (isCancelled()) {
                    break;
                }
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updatePlayProgress();
        }
    }

    private void takePictureSound() {
        AssetFileDescriptor file = null;
        try {
            // Reset returns the shared player to idle so setDataSource can be called again on each
            // capture.
            mMediaPlayer.reset();
            file = getResources().openRawResourceFd(R.raw.paizhao);
            // A raw resource sits inside the package file, so its offset and length are passed
            // along with the descriptor.
            mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception ice) {
            // Any failure to load or play the sound is only logged, and the capture itself is
            // unaffected.
            ice.printStackTrace();
        } finally {
            // The descriptor is closed after prepare and start, whether they succeeded or threw.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back goes to the image list through backImageViewActivity instead of the default finish.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            backImageViewActivity();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void backImageViewActivity() {
        Bundle bundle = new Bundle();
        // Sends the index one lower than the title shows, e.g. title 4/11 sends 3; a new
        // image-list activity is started and this one finishes.
        bundle.putInt("current_image_index", mCurrentIndex - 1);
        Intent intent = new Intent(this, ImagesViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private final BroadcastReceiver mPhoneBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On the phone-state action sound is turned off, and the button is unselected only if
            // closeSound reports success; playback itself is not paused.
            if (intent.getAction() != null && intent.getAction().length() > 0) {
                if (intent.getAction().equals(Constants.BroadcastAction.phone_state)) {
                    if (mPlayBusiness != null) {
                        if (mPlayBusiness.closeSound()) {
                            if (mSoundButton != null) {
                                mSoundButton.setSelected(false);
                            }
                        }
                    }
                }
            }
        }
    };
}
