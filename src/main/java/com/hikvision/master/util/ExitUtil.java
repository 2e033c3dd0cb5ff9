/*
 * Implements press back twice to exit. The first press records the time and shows a hint, and a
 * second press less than 600 ms later calls ActivityUtil.exit.
 */
package com.hikvision.master.util;

import android.app.Activity;

import com.hikvision.master.R;

/**
 * 连续按两次返回键，退出应用程序
 */
public class ExitUtil {
    private static final long EXIT_TIME_LEN = 600;

    private static ExitUtil ins = null;

    private static long lastBackKeyPressTimeMillis = 0;

    private ExitUtil() {
    }

    public static synchronized ExitUtil getIns() {
        if (ins == null) {
            ins = new ExitUtil();
        }

        return ins;
    }

    /**
     * 返回键被按下，判断退出程序 
     * @param activity
     */
    public void backKeyDoublePressed(Activity activity) {
        if (activity == null) {
            return;
        }

        if (0 == lastBackKeyPressTimeMillis) {
            lastBackKeyPressTimeMillis = System.currentTimeMillis();
            Toaster.showShort(activity, R.string.press_back_again_to_exit);
            return;
        }

        // If the first press was at 1000 ms, a press at 1400 ms (400 < 600) exits. A press at 1700
        // ms (700 ms later) restarts the window at 1700 and shows the hint again.
        if ((System.currentTimeMillis() - lastBackKeyPressTimeMillis) < EXIT_TIME_LEN) {
            ActivityUtil.exit();
        } else {
            lastBackKeyPressTimeMillis = System.currentTimeMillis();
            Toaster.showShort(activity, R.string.press_back_again_to_exit);
        }

    }

}
