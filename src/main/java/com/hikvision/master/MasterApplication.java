/*
 * Sets up process-wide state at app start and sends incoming cloud call-in messages to the call
 * screen. onCreate runs initapps, which stores the singleton that getIns returns and creates the
 * main-thread Handler and ScreenInitControl. It then configures image loading, EZOpenSDK,
 * HCNetSDK, the crash handler and a screen wake lock, and registers call-in and hang-up listeners
 * with CloudMessageManager. Each call-in is checked on LIMITED_TASK_EXECUTOR. A busy phone or an
 * ongoing call sends busy back to the device; otherwise caller info is fetched and
 * CallInFromOutDoorActivity starts.
 */
package com.hikvision.master;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.pelnezo.application.Initializer;
import com.hikvision.master.callin.CallInFromOutDoorActivity;
import com.hikvision.master.callin.bean.CallerInfo;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.live.base.IndoorDevice;
import com.hikvision.master.live.business.InstantSignalBusiness;
import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.business.CloudMessageManager;
import com.hikvision.master.msgcenter.interfaces.ICloudMessageManager;
import com.hikvision.master.util.CrashHandler;
import com.hikvision.master.util.Logger;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_SDKLOCAL_CFG;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 全局管理器
 */
public class MasterApplication extends Application {
    // 调试TAG
    private static final String TAG = MasterApplication.class.getName();
    /** 定义一个全局application对象 */
    private static MasterApplication instance;

    /**
     * Holds display metrics read once at startup; other screens reach it through
     * getScreenInitControl to read and store layout sizes.
     */
    private ScreenInitControl mScreenInitControl = null;

    // ImageLoader 显示图片用到的配置
    private DisplayImageOptions options = null;

    // 以下是WakeLock的引用
    private PowerManager mPowerManager;
    /**
     * Made with SCREEN_BRIGHT_WAKE_LOCK and ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the
     * screen on and keeps it bright. keepScreenOn and cancleKeepScreenOn check isHeld first, so
     * repeated calls do not stack acquisitions or release a lock that is not held.
     */
    private PowerManager.WakeLock mWakeLock;
    // 该业务是否解锁了屏幕(和键盘)
    private boolean mIsUnLockScreen = false;

    /**
     * Starts at -1 until setCloudMessageType is called; this class only stores and returns it.
     */
    private int mCloudMessageType = -1;
    // 主线程handler
    private Handler mHandler;

    /**
     * While true, every incoming call is answered busy. It is set when a call-in is accepted and
     * cleared only through setSpeakingStatus().
     */
    private volatile boolean mIsSpeaking = false;
    /**
     * Fixed pool of 15 threads that runs the call-in checks, so at most 15 checks run at once and
     * any further ones wait in the pool's queue.
     */
    public static final ExecutorService LIMITED_TASK_EXECUTOR = Executors
            .newFixedThreadPool(15);
    /**
     * Kept in fields so that releaseResource can unregister the same listener objects that
     * setListener registered.
     */
    private ICloudMessageManager.OnCallInMessageListener mCallInMessageListener = null;
    private ICloudMessageManager.OnHungUpMessageListener mHungUpMessageListener = null;
    /**
     * Written by the call-in background check. It is null before any call is handled, or when the
     * lookup failed, in which case only the error code is logged.
     */
    private CallerInfo mCallerInfo = null;
    /**
     * Reset to false on each call-in and set to true by the hang-up listener.
     */
    private boolean mIsAleadyHungUp = false;

    /**
     * Returns the object stored at the start of initapps, or null if onCreate has not run yet.
     */
    public static MasterApplication getIns() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 做一个全局初始化
        initapps();

        // Analytics debug mode and scenario type are set after the whole initapps sequence has
        // finished.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.setScenarioType(this,
                MobclickAgent.EScenarioType.E_UM_NORMAL);

    }

    private void initapps() {
        // Stored first so that anything triggered by the later setup steps can already reach the
        // application through getIns.
        instance = this;

        // 初始化主线程handler
        mHandler = new Handler();
        // 初始化屏幕分辨率配置
        mScreenInitControl = new ScreenInitControl(this);

        Initializer.initialize(this);

        // 图片缓存
        initImageLoader();

        // 萤石开发平台
        EZOpenSDK.initLib(this, "YOUR_EZVIZ_APP_KEY", null);

        // 初始化SDK
        initHCNet();

        // 添加异常处理
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        // 以下是WakeLock的引用
        mPowerManager = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass()
                        .getName());

        // Runs after the handler and singleton exist, because the listeners it registers use this
        // instance to read system services and start activities.
        setListener();
        // 初始化
        getScreenInitControl();
    }

    /**
     * 主线程handler
     *
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 初始化ImageLoader
     *
     */
    private void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                getApplicationContext());
        // Loader threads run two steps below normal priority (5 - 2 = 3) so they yield to UI work.
        // Only one size of each image is kept in memory, memory entries are held weakly, and disk
        // files are named by MD5 in a 50 MB cache (50 * 1024 * 1024 = 52,428,800 bytes). With
        // LIFO, the most recently queued request is served first.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCache(new WeakMemoryCache());
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // The loader must be initialised before any display call uses ImageLoader.getInstance().
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 初始化ImageLoader显示图片的配置
     *
     */
    private void initImageLoaderDisplayOptions() {
        // One loading drawable covers both the in-progress and empty-URI cases. Results are cached
        // in memory and on disk, EXIF orientation is applied, and bitmaps decode at ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_load_fail).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * 返回DisplayImageOptions
     *
     * @return DisplayImageOptions
     */
    public DisplayImageOptions getImageLoaderOptions() {
        // Built on the first request and reused afterwards, so every caller gets the same options
        // object.
        if (options == null) {
            initImageLoaderDisplayOptions();
        }
        return options;
    }

    /**
     * 返回屏幕配置
     *
     * @return 屏幕配置
     */
    public ScreenInitControl getScreenInitControl() {
        return mScreenInitControl;
    }

    /**
     * 获取应用程序名称
     */
    public String getAppName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getPackageManager();
            // Looks up this package's own ApplicationInfo with no extra flags and returns its
            // label cast to String.
            applicationInfo = packageManager.getApplicationInfo(getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /** 取消注册锁屏广播接收器 */
    public void unregisterLockScreenReceiver() {
        // Only writes a log line; no receiver is unregistered here.
        Logger.i(TAG, "unregisterLockScreenReceiver");
    }

    public String getCurVersionName() {
        // "2.0.0" is returned only if the package lookup throws; otherwise the installed
        // versionName is returned.
        String versionName = "2.0.0";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Opens the installed APK as a zip and uses the modification time of its classes.dex entry as
     * the update time. It returns the current time if that entry is missing and 0 if any step
     * throws. The finally block closes the zip on both paths.
     */
    public static long getApkUpdateTime(Context context) {
        ZipFile zipFile = null;
        try {
            PackageManager pm = context.getPackageManager();
            long time;
            final PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), 0);
            zipFile = new ZipFile(packageInfo.applicationInfo.sourceDir);

            // 以classes.dex的修改时间作为安装包更新时间
            ZipEntry ze = zipFile.getEntry("classes.dex");
            if (ze != null) {
                time = ze.getTime();
            } else {
                time = System.currentTimeMillis();
            }
            return time;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    private void initHCNet() {
        /* 海康 */
        // 初始化
        HCNetSDK.getInstance().NET_DVR_Init();
        String path = getPackageResourcePath();
        Logger.i("Application Net", "--------------->>>MasterApplication" + path);
        HCNetSDK.getInstance().NET_DVR_SetSimAbilityPath(
                path,
                android.os.Environment.getExternalStorageDirectory().getPath());
        // Reads the SDK's current local config, changes one field and writes it back, so every
        // other setting keeps the value the SDK already held.
        NET_DVR_SDKLOCAL_CFG struSdkCfg = new NET_DVR_SDKLOCAL_CFG();
        HCNetSDK.getInstance().NET_DVR_GetSDKLocalConfig(struSdkCfg);
        // 启用能力集解析
        struSdkCfg.byEnableAbilityParse = 1;
        HCNetSDK.getInstance().NET_DVR_SetSDKLocalConfig(struSdkCfg);
        // 设置连接超时时间
        HCNetSDK.getInstance().NET_DVR_SetConnectTime(8000);
        // Only when Constants.DEBUG is set are SDK logs written to a netsdklog folder under
        // external storage, with the level and flag shown.
        if (Constants.DEBUG) {
            String path1 = android.os.Environment
                    .getExternalStorageDirectory().getPath();
            HCNetSDK.getInstance().NET_DVR_SetLogToFile(3,
                    path1 + "/netsdklog/", true);
        }
    }

    /**
     * Safe to call repeatedly: the lock is acquired only when it is not already held.
     */
    public void keepScreenOn() {
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    public void cancleKeepScreenOn() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Asks for up to 100 running tasks. It returns true on the first task whose top and base
     * activities both belong to this package, and false if there are none or the list is null.
     */
    public boolean isRunning() {
        boolean isRunning = false;
        Context ctx = getApplicationContext();
        String packageName = ctx.getPackageName();// 获取包名
        ActivityManager activityManager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 获得启动task的最大个数
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
                .getRunningTasks(100);

        if (tasksInfo != null) {
            for (ActivityManager.RunningTaskInfo info : tasksInfo) {
                if (info.topActivity.getPackageName().equals(packageName)
                        && info.baseActivity.getPackageName()
                        .equals(packageName)) {
                    isRunning = true;
                    break;
                }
            }
        }

        return isRunning;
    }

    /** 解除锁屏 */
    public void cancelLockScreen() {
        // mIsUnLockScreen makes the keyguard disable run once per process; nothing in this class
        // re-enables it.
        if (!mIsUnLockScreen) {
            KeyguardManager mKeyguardManager = (KeyguardManager) this
                    .getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager.newKeyguardLock(TAG);
            mKeyguardLock.disableKeyguard();
            mIsUnLockScreen = true;
        }
    }

    /**
     * Undoes the HCNetSDK init and detaches the two listener objects that setListener registered.
     */
    public void releaseResource() {
        // 释放海康平台库对象
        HCNetSDK.getInstance().NET_DVR_Cleanup();
        CloudMessageManager.getInstance().unregisterCallInMessageListener(
                mCallInMessageListener);
        CloudMessageManager.getInstance().unregisterHungupMessageListener(
                mHungUpMessageListener);
    }

    public void setCloudMessageType(int type) {
        mCloudMessageType = type;
    }

    public int getCloudMessageType() {
        return mCloudMessageType;
    }

    private void setListener() {
        /** 来电消息监听 */
        mCallInMessageListener = new ICloudMessageManager.OnCallInMessageListener() {
            @Override
            public void notifyCallIn(final CloudMessage message) {
                // Cleared for every new call-in, before the background check starts.
                mIsAleadyHungUp = false;
                // 检查当前手机是否正在通话中
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        IndoorDevice device = null;
                        try {
                            device = new IndoorDevice(
                                    EZOpenSDK.getInstance()
                                            .getDeviceInfoBySerial(
                                                    message.getDeviceSerialNo()));
                        } catch (BaseException e1) {
                            e1.printStackTrace();

                        }
                        // If the lookup by serial throws, device stays null and the call-in is
                        // dropped without sending busy.
                        if (device == null)
                            return false;
                        TelephonyManager tm = (TelephonyManager) MasterApplication.this
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        // Any non-idle phone state, ringing or off-hook, counts as busy.
                        if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                            // 手机通话中
                            Logger.i(TAG, "Mobile is Calling");
                            // 返回busy
                            InstantSignalBusiness.getInstance().sendBusyCommand(
                                    device);
                            return false;
                        }
                        // 手机没有通话的话
                        boolean alreadySpeaking;
                        // Reading and setting mIsSpeaking under the application's lock makes the
                        // check and set atomic. When two call-ins race on the pool, only the first
                        // sees false; the second answers busy.
                        synchronized (MasterApplication.this) {
                            alreadySpeaking = mIsSpeaking;
                            mIsSpeaking = true;
                        }
                        if (alreadySpeaking) {
                            Logger.w(TAG, "Already Speaking");
                            // 返回busy
                            InstantSignalBusiness.getInstance().sendBusyCommand(
                                    device);
                            return false;
                        }
                        // 到此刻为止，没有APP通话和手机通话，获取呼叫者信息
                        mCallerInfo = (InstantSignalBusiness.getInstance())
                                .getCallerInfo(device);
                        // A null result does not stop the call screen: true is still returned, and
                        // getCallerInfo will return null.
                        if (mCallerInfo == null) {
                            int errorCode = ErrorsManager.getInstance()
                                    .getLastError();
                            Logger.e(TAG, "Get call info failed : " + errorCode);
                        }
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        // Runs on the main thread. FLAG_ACTIVITY_NEW_TASK is required because the
                        // activity starts from the application context, not from an activity.
                        if (result) {
                            // 启动呼叫提示的界面
                            Intent i = new Intent(MasterApplication.this, CallInFromOutDoorActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("notification_device_serial",
                                    message.getDeviceSerialNo());
                            i.putExtra("notification_channel_number",
                                    message.getChannelNo());
                            // 标识不是从登录界面进入
                            i.putExtra("FROM_LOGIN_ACTIVITY", false);
                            startActivity(i);
                        }

                    }
                }.executeOnExecutor(LIMITED_TASK_EXECUTOR);
            }
        };
        CloudMessageManager.getInstance().registerCallInMessageListener(
                mCallInMessageListener);

        mHungUpMessageListener = new ICloudMessageManager.OnHungUpMessageListener() {

            @Override
            public void notifyHungUp(CloudMessage message) {
                // 记录手机端已经挂机
                mIsAleadyHungUp = true;
            }
        };
        CloudMessageManager.getInstance().registerHungUpMessageListener(
                mHungUpMessageListener);

    }

    /**
     * Plain volatile write with no lock; the next call-in's synchronized check-and-set sees it.
     */
    public void setSpeakingStatus(boolean status) {
        mIsSpeaking = status;
    }

    public boolean getSpeakingStatus() {
        return mIsSpeaking;
    }
    public CallerInfo getCallerInfo() {
        return mCallerInfo;
    }
}
