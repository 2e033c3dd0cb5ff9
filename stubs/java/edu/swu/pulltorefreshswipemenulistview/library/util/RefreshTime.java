/*
 * Stand-in for the outside library PullToRefreshSwipeMenuListView
 * (edu.swu.pulltorefreshswipemenulistview.library): keeps the last refresh time text.
 */
package edu.swu.pulltorefreshswipemenulistview.library.util;

import android.content.Context;
import android.content.SharedPreferences;

public class RefreshTime {
    private static final String PREFS = "pulltorefresh_refresh_time";
    private static final String KEY = "refresh_time";

    public static void setRefreshTime(Context context, String time) {
        prefs(context).edit().putString(KEY, time).apply();
    }

    public static String getRefreshTime(Context context) {
        return prefs(context).getString(KEY, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
