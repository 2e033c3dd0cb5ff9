/*
 * Builds the data and drives the UI for the message-centre tests. Static builders turn message
 * fields into JSON fragments, and world loads them into the cloud world. An instance logs in,
 * opens the home and message screens by real clicks, and keeps their controllers so back or
 * destroyAll can tear them down. Gestures are sent as motion events with the looper idled between
 * them, and settle draws frames before views are read. Tests call world before loginToHome, and
 * loginToHome before openMessages, which reads the home field loginToHome sets.
 */
package com.hikvision.master.msgcenter;

import static com.hikvision.master.AccountsSupport.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.R;
import com.hikvision.master.login.LoginActivity;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.main.bean.HomeItemInfo;
import com.videogo.openapi.CloudWorld;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Test helpers for the message centre: a cloud world with the messages a test puts in it, the home
 * screen and the message centre opened the way a user does, and finger gestures on the lists and
 * the pager.
 */
final class MessageCenterSupport {
    /**
     * The device, every alarm and every voice entry share this serial, so all messages belong to
     * the one unit in the world.
     */
    static final String SERIAL = "512345678";

    /** Activities opened by a test, destroyed after it so that their listeners leave the singletons. */
    final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    MainActivity home;

    private MessageCenterSupport() {
    }

    static MessageCenterSupport create() {
        return new MessageCenterSupport();
    }

    /** Loads a cloud world of one indoor unit holding the given alarm and voice message entries. */
    static void world(String alarms, String voices) {
        // The JSON is written with single quotes and turned into double quotes at the end; the
        // alarm and voice strings are spliced in as given, so an empty string gives an empty
        // array.
        CloudWorld.load(("{'user':'13800000001','devices':[{'serial':'" + SERIAL + "','verifyCode':'ABCDEF',"
                + "'model':'DS-KH6320-WTE1','name':'客厅室内机','added':true}],'alarms':[" + alarms
                + "],'voiceMessages':[" + voices + "]}").replace('\'', '"'));
    }

    static String alarm(String id, int type, long minutesAgo, boolean read) {
        // minutesAgo places the message relative to now; read sets its starting state in the
        // world.
        return "{'id':'" + id + "','serial':'" + SERIAL + "','type':" + type + ",'minutesAgo':" + minutesAgo
                + ",'read':" + read + "}";
    }

    static String voice(String id, int seconds, long minutesAgo, boolean read) {
        return "{'id':'" + id + "','serial':'" + SERIAL + "','seconds':" + seconds + ",'minutesAgo':" + minutesAgo
                + ",'read':" + read + "}";
    }

    /** The group label the lists show for a message that many minutes old: 今天 or its date. */
    static String day(long minutesAgo) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = f.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        // Both dates use yyyy-MM-dd, so any time since midnight gives 今天; at 09:00, day(600) is
        // ten hours back and gives the previous day's date.
        return date.equals(f.format(new Date())) ? "今天" : date;
    }

    /** Minutes since today's midnight, so that a test can place messages on days it knows. */
    static long today() {
        Calendar c = Calendar.getInstance();
        // At 14:25 this returns 14*60+25 = 865, and adding it to any offset moves that offset back
        // past midnight.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** Logs in as the user whose cloud account is bound (the login signs the cloud SDK in) and opens home. */
    MainActivity loginToHome() throws Exception {
        LoginActivity login = AccountsSupport.submitLogin("13800000001", "Abc12345");
        // Home is built from the intent the login screen started, so it gets the same extras.
        home = keep(Robolectric.buildActivity(MainActivity.class, waitForStart(login, MainActivity.class))).get();
        return home;
    }

    /** Taps the messages item of the home grid and opens the message centre it starts. */
    MessageActivity openMessages() throws Exception {
        GridView grid = (GridView) home.findViewById(R.id.main_grid);
        shadowOf(grid).populateItems();
        int position = messageItem(grid);
        // The position is passed as both the flat position and the id of the click.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = waitForStart(home, MessageActivity.class);
        return keep(Robolectric.buildActivity(MessageActivity.class, intent)).get();
    }

    static int messageItem(GridView grid) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((HomeItemInfo) grid.getItemAtPosition(i)).getTarget() == MessageActivity.class) {
                return i;
            }
        }
        throw new AssertionError("no messages item on the home grid");
    }

    private <T extends android.app.Activity> ActivityController<T> keep(ActivityController<T> controller) {
        // setup takes the activity through create, start, resume and visible, so it is ready for
        // clicks when returned.
        controller.setup();
        opened.add(controller);
        return controller;
    }

    /** Taps the message centre's back arrow and lets the system destroy the finished screen. */
    void back(MessageActivity messages) {
        // The back arrow is taken as the first child of the view two parents above the alarm tab,
        // so this depends on that layout nesting.
        View header = (View) messages.findViewById(R.id.alarm_message_title).getParent().getParent();
        ((android.view.ViewGroup) header).getChildAt(0).performClick();
        for (ActivityController<?> controller : opened) {
            // Only a finishing activity is torn down; if the tap did not finish it, the loop falls
            // through to the assertion.
            if (controller.get() == messages && messages.isFinishing()) {
                controller.pause().stop().destroy();
                // The method returns right after removing, so the loop never moves on after
                // changing the list.
                opened.remove(controller);
                return;
            }
        }
        throw new AssertionError("the message centre did not finish");
    }

    void destroyAll() {
        // Reverse order destroys later screens, such as the message centre, before the home screen
        // that opened them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * The window manager shows or hides the activity's window to the user. Robolectric leaves windows
     * app-invisible, so drawables in them (like the voice play animation) never run unless shown.
     */
    static void showWindow(android.app.Activity activity, boolean shown) {
        // Frames then come with the clock instead of moving it, so a running animation cannot hold it up.
        ShadowChoreographer.setPaused(shown);
        // dispatchAppVisibility is called by reflection on the decor view's view root, as the
        // public API offers no way to call it.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, shown));
        // Idling runs the work the visibility change queued before the caller reads any views.
        ShadowLooper.idleMainLooper();
    }

    /** Runs frames (clock steps and draw passes) so that scrolls and lay-outs settle. */
    static void settle(View any) {
        View decor = any.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty steps of 20 ms give 800 ms of clock time, with a draw pass after each step.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    /** Texts of the whole list, top to bottom: group dates and the rows' type labels. */
    static List<String> shown(ExpandableListView list, int dateId, int typeId) {
        // Settling first lets pending loads and lay-outs reach the adapter before it is read.
        settle(list);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each flat position gets a fresh view from the adapter, so rows scrolled off screen
            // are counted too.
            View row = list.getAdapter().getView(i, null, list);
            // A group row is itself the date view and a child row holds the type label; rows with
            // neither, such as the header and footer, give null and are skipped.
            TextView text = (TextView) (row.getId() == dateId ? row : row.findViewById(typeId));
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The row on screen of child {@code child} of group {@code group}, scrolled into view. */
    static View row(ExpandableListView list, int group, int child) {
        // The flat position counts group rows and list headers; for example, child 0 of group 1
        // comes after group 0's row and children.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        if (flat < list.getFirstVisiblePosition() || flat > list.getLastVisiblePosition()) {
            list.setSelection(flat);
        }
        settle(list);
        // The on-screen child index is the flat position minus the first visible one; flat 5 with
        // first visible 2 is child 3.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /** A finger pulls the list down (dy &gt; 0, refresh) or up (dy &lt; 0, load older) and lets go. */
    static void pull(View list, int dy) {
        // A pull starts 20 px inside the edge it moves away from; dy = 400 moves from 20 to 420 in
        // four 100 px steps.
        int y = dy > 0 ? 20 : list.getHeight() - 20;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() / 2, y);
        for (int step = 1; step <= 4; step++) {
            touch(list, MotionEvent.ACTION_MOVE, list.getWidth() / 2, y + dy * step / 4);
        }
        touch(list, MotionEvent.ACTION_UP, list.getWidth() / 2, y + dy);
    }

    /** A finger swipes across the pager by dx (negative: towards the next page). */
    static void swipe(View pager, int dx) {
        // A swipe starts 10 px inside the edge it moves away from and crosses in eight equal
        // steps.
        int x = dx < 0 ? pager.getWidth() - 10 : 10;
        int y = pager.getHeight() / 2;
        touch(pager, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 8; step++) {
            touch(pager, MotionEvent.ACTION_MOVE, x + dx * step / 8, y);
        }
        touch(pager, MotionEvent.ACTION_UP, x + dx, y);
        settle(pager);
    }

    private static void touch(View view, int action, int x, int y) {
        // Advancing 10 ms before each event spaces the event times, so velocity tracking sees
        // motion over time.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // recycle hands the obtained event back to its pool once dispatch is done.
        event.recycle();
    }
}
