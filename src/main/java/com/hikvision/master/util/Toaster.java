package com.hikvision.master.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.hikvision.master.component.error.ErrorsManager;

import java.text.MessageFormat;

/**
 * 功能描述: 统一 展示 Toaster 的用法: showLong Activity.this, R.string.hello_toaster;
 * 注意varags 必须与MessageFormat.format相同,如显示日期Toaster.show(this, "INDEX: {0,
 * number,#},DATE: {1,date}", 100, new Date()); 数字1, 2, 3, ...{0, number, #}
 * 日期格式 :{0, date,MM/dd/yyyy}
 */
public class Toaster {

    /**
     * One Toast is shared by every call, so a new message replaces the text on screen instead of
     * queuing. The Toast is built from the first call's context and keeps that call's duration.
     * Later durations are ignored.
     */
    private static Toast toast;

    /**
     * Display the given message on Toaster.
     * @param mact
     *            Activity
     * @param resId
     *            resource Id
     * @param duration
     *            Toast.LENGTH_LONG, Toast.LENGTH_SHORT
     */
    private static void show(final Activity activity, final int resId, final int duration) {
        // A finishing activity is skipped. A resource string is not checked for emptiness here.
        if ((activity == null) || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, activity.getString(resId), duration);
            }
        });
    }
    
    /**
     * Display the error info for code.
     * @param mact
     *            Activity
     * @param errorCode
     *            error code
     */
    public static void showErrorInfo(final Activity activity, final int errorCode) {
        if ((activity == null) || activity.isFinishing()) {
            return;
        }
        // The error text is looked up on the caller's thread before posting.
        final String str = ErrorsManager.getInstance().getErrorString(errorCode);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, str, Toast.LENGTH_SHORT);
            }
        });
    }
    
    /**
     * This touches the shared toast without locking, so it must run on the main thread. The
     * Activity overloads post through runOnUiThread for that reason.
     */
    private static void showToast(Context context, String str, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, str, duration);
        } else {
            toast.setText(str);
        }
        toast.show();
    }

    /**
     * Display the given str on Toaster.
     * @param mact
     *            Activity
     * @param str
     *            string to show
     * @param duration
     *            Toast.LENGTH_LONG, Toast.LENGTH_SHORT
     */
    private static void show(final Activity activity, final String str, final int duration) {
        if ((activity == null) || activity.isFinishing() || TextUtils.isEmpty(str)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, str, duration);
            }
        });
    }

    /**
     * Display the given str on Toaster.
     * @param mact
     *            Activity
     * @param str
     *            string to show
     * @param duration
     *            Toast.LENGTH_LONG, Toast.LENGTH_SHORT
     */
    private static void show(final Context context, final String str, final int duration) {
        // Unlike the Activity overloads, this calls showToast directly, so callers must already be
        // on the main thread.
        if ((context == null) || TextUtils.isEmpty(str)) {
            return;
        }
        showToast(context, str, duration);
    }
    
    /**
     * Helper method to display the resource string on Toaster if the
     * <code>activity</code> is new and not do something.
     * @param mact
     *            Activity
     * @param resId
     *            String resId
     */
    public static void showLong(final Activity activity, final int resId) {
        // A call with no format arguments binds to this fixed-arity overload, not the varargs one
        // below.
        show(activity, resId, Toast.LENGTH_LONG);
    }

    /**
     * Helper method to display the resource string on Toaster if the
     * <code>activity</code> is new and not do something.
     * @param mact
     *            Activity
     * @param resId
     *            String resId
     */
    public static void showShort(final Activity activity, final int resId) {
        show(activity, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Helper method to display the string on Toaster.
     * @param mact
     *            Activity
     * @param str
     *            String
     */
    public static void showLong(final Activity activity, final String str) {
        show(activity, str, Toast.LENGTH_LONG);
    }

    /**
     * Display the resource string with any context (e.g. the application context), posted to the
     * main thread.
     * @param context
     *            Context
     * @param resId
     *            String resId
     */
    public static void showLong(final Context context, final int resId) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(context, context.getString(resId), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Helper method to display the string on Toaster.
     * @param mact
     *            Activity
     * @param str
     *            String
     */
    public static void showLong(final Context context, final String str) {
        show(context, str, Toast.LENGTH_LONG);
    }
    
    /**
     * Helper method to display the string on Toaster.
     * @param mact
     *            Activity
     * @param str
     *            String
     */
    public static void showShort(final Activity activity, final String str) {
        show(activity, str, Toast.LENGTH_SHORT);
    }

    /**
     * Helper method to display the string on Toaster.
     * @param mact
     *            Activity
     * @param str
     *            String
     */
    public static void showShort(final Context context, final String str) {
        show(context, str, Toast.LENGTH_SHORT);
    }
    

    /**
     * show long msg
     * @param mact
     *            Activity
     * @param mid
     *            message
     * @param args
     *            var
     */
    private static void showLong(final Activity activity, final String mid, final Object... args) {
        // MessageFormat treats a single quote as an escape, so a literal apostrophe in mid must be
        // written twice. Placeholders look like {0}, {1,number,#} or {0,date,MM/dd/yyyy}.
        String str = MessageFormat.format(mid, args);
        show(activity, str, Toast.LENGTH_LONG);
    }

    /**
     * show short msg
     * @param mact
     *            Activity
     * @param mid
     *            message
     * @param args
     *            var
     */
    private static void showShort(final Activity activity, final String mid, final Object... args) {
        final String str = MessageFormat.format(mid, args);
        show(activity, str, Toast.LENGTH_SHORT);
    }

    /**
     * show long msg.
     * @param mact
     *            Activity
     * @param mid
     *            message
     * @param args
     *            var
     */
    public static void showLong(final Activity activity, final int resId, final Object... args) {
        // Only null is checked here. A finishing activity is caught later in show.
        if (activity == null) {
            return;
        }

        final String mid = activity.getString(resId);
        showLong(activity, mid, args);
    }

    /**
     * show short msg.
     * @param mact
     *            Activity
     * @param mid
     *            message
     * @param args
     *            var
     */
    public static void showShort(final Activity activity, final int resId, final Object... args) {
        if ((activity == null) || activity.isFinishing()) {
            return;
        }
        final String mid = activity.getString(resId);
        showShort(activity, mid, args);
    }
}
