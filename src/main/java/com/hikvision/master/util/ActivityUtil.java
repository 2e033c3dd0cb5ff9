/*
 * Keeps a static list of the app's live activities, with helpers that start, track and close them.
 * Screens join with addActivity and leave with removeActivity. exit finishes every listed screen
 * and ends the process. exitToLogin clears the stored login except the username and finishes every
 * listed screen that is not a LoginActivity.
 */
package com.hikvision.master.util;

import android.app.Activity;
import android.content.Intent;

import com.hikvision.master.Config;
import com.hikvision.master.MasterApplication;
import com.hikvision.master.login.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * activity管理类工具类，提供添加、删除activity的方法 <br>
 * 提供启动新的activity的工具方法
 */
public class ActivityUtil {
    private ActivityUtil() {}

    private static final String TAG = ActivityUtil.class.getSimpleName();

    /**
     * All methods share this list. It keeps insertion order, and one activity can appear more than
     * once because addActivity does not check for duplicates.
     */
    private static final ArrayList<Activity> activityList = new ArrayList<Activity>();

    /**
     * 启动一个新的activity
     * 
     * @param curActivity
     *            当前activity
     * @param targetCls
     *            目标activity
     */
    public static void startActivity(Activity curActivity,
            Class<?> targetCls) {
        // A null argument makes the call do nothing instead of throwing.
        if (curActivity == null || targetCls == null) {
            return;
        }

        curActivity.startActivity(new Intent(curActivity, targetCls));
    }

    /**
     * 向activity管理队列添加activity
     * 
     * @param activity
     */
    public static void addActivity(Activity activity) {
        if (activity != null) {
            activityList.add(activity);
        }
    }

    /**
     * 清除activity队列
     */
   public static void clean(){
 	  // Only empties the list; the activities themselves are not finished.
 	  Iterator<Activity> iterator = activityList.iterator();
       while (iterator.hasNext()){
     	  iterator.next();
     	  iterator.remove();
       }
   }

    /**
     * 从activity队列中移除指定的activity
     * 
     * @param activity
     */
    public static void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        Activity mActivity;
        Iterator<Activity> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            mActivity = iterator.next();
            // Compares references, not equals, and stops at the first match, so a screen added
            // twice leaves one copy in the list.
            if (mActivity != null && mActivity == activity) {
                iterator.remove();                
                break;
            }
        }
    }

    /**
     * 退出应用程序
     */
    public static void exit() {
        for (Activity activity: activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
        MasterApplication.getIns().unregisterLockScreenReceiver();
        System.exit(0);
       
    }

    /**
     * 退出回到登录界面，或画面中为登录界面
     */
    public static void exitToLogin() {
        // The username is read before clearUserInfo so it can be written back afterwards; doing
        // these steps in the other order would lose it.
        Config config = Config.getIns();
        String username = config.getUsername();              

        // 清除用户信息，保留用户名
       config.clearUserInfo();
       config.setUsername(username);

        for (Activity activity: activityList) {
            Logger.i(TAG, ">>>>>in exit: activity is "
                    + ((activity != null) ? activity.getClass().getName()
                            : "null"));
            // Finished screens stay in the list; only removeActivity or clean takes them out.
            if (activity != null && !(activity instanceof LoginActivity)) {
                activity.finish();
                Logger.i(TAG, "exitToLogin:name="+activity.getClass().getName());
            }
        }
    }
}
