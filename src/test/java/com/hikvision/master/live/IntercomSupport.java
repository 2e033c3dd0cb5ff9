/*
 * Shared setup for the intercom tests. freshWorld loads the fixture account into CloudWorld and
 * makes the app's task appear to be running. signIn feeds a login reply to the account business
 * singleton and waits for the push service it starts. mountStorage gives the shadow external
 * storage room for snapshots and recordings. Tests call freshWorld before signIn, so the sign-in
 * meets the reloaded world. clickDialogButton taps the latest dialog and idles the main looper.
 */
package com.hikvision.master.live;

import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import com.hikvision.master.ys7.buiness.EZVIZAccountBusiness;
import com.videogo.openapi.CloudWorld;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Test helpers for the intercom screens: the cloud world (CloudWorld) reloaded for each test, the
 * app signed in to it the way the platform login does, and waiting for results that come back on
 * the main looper from worker and player threads.
 */
public final class IntercomSupport {
    private IntercomSupport() {
    }

    /** Two indoor units and a camera in the account, one unit not added yet. */
    public static final String WORLD = "{\"user\":\"13800000000\",\"devices\":["
            + "{\"serial\":\"512345678\",\"verifyCode\":\"ABCDEF\",\"model\":\"DS-KH6320-WTE1\","
            + "\"name\":\"客厅室内机\",\"added\":true,"
            + "\"stations\":[{\"no\":1,\"name\":\"1号门口机\"},{\"no\":2,\"name\":\"单元门口机\"}]},"
            + "{\"serial\":\"523456789\",\"verifyCode\":\"GHJKLM\",\"model\":\"DS-KH8520-WTE1\","
            + "\"name\":\"卧室室内机\",\"added\":true,\"stations\":[{\"no\":3,\"name\":\"小区大门\"}]},"
            + "{\"serial\":\"545678901\",\"verifyCode\":\"UVWXYZ\",\"model\":\"DS-2CD2T45\","
            + "\"name\":\"车库摄像机\",\"added\":true},"
            + "{\"serial\":\"534567890\",\"verifyCode\":\"NPQRST\",\"model\":\"DS-KH6210-L\","
            + "\"name\":\"书房室内机\",\"stations\":[{\"no\":1,\"name\":\"书房门口机\"}]}]}";

    /** Reloads the cloud world with WORLD; the app is on screen (as on its home screen). */
    public static void freshWorld() {
        // Replaces whatever the previous test left in the cloud world.
        CloudWorld.load(WORLD);
        // MasterApplication.isRunning() reads the running tasks.
        Context app = RuntimeEnvironment.getApplication();
        // One task whose base and top activity are both the main activity, so the app counts as
        // being on screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, "com.hikvision.master.main.MainActivity");
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Signs the cloud SDK in as the platform login does (the ezvizToken object of its reply) and
     * waits for the push service it starts.
     */
    public static void signIn() throws Exception {
        // Code 200 with an access token under data, the shape dealWithBOND reads.
        JSONObject reply = new JSONObject("{\"result\":{\"code\":200,\"msg\":\"操作成功\","
                + "\"data\":{\"accessToken\":\"at.test-token\"}}}");
        EZVIZAccountBusiness.getInstance().dealWithBOND(reply);
        // Sign-in starts the push service on another thread, so the flag is polled.
        waitUntil("push service", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CloudWorld.isPushStarted();
            }
        });
    }

    /** External storage mounted with 1 GiB free, as the snapshot and record checks need. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 262144 blocks at the shadow's 4096-byte block size give 1 GiB of total, free and
        // available space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    /** Taps a button of the dialog shown last. */
    public static void clickDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        // Idling runs the work the click posted, so callers can check its effects at once.
        ShadowLooper.idleMainLooper();
    }
}
