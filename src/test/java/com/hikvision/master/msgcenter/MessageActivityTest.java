/*
 * Exercises the message centre through its screens. Each test fills the cloud world with alarms
 * and voice messages, logs in and opens the centre from the home grid. It then drives the lists
 * with taps, long presses and pull gestures, checking both what the lists show and what the cloud
 * SDK reports. A stub server runs per test; afterwards every opened activity is destroyed, the
 * server stopped and the world reset, so no listener or message carries into the next test.
 * Loading is asynchronous, so checks poll through waitUntil rather than asserting at once.
 */
package com.hikvision.master.msgcenter;

import static com.hikvision.master.AccountsSupport.toast;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static com.hikvision.master.msgcenter.MessageCenterSupport.SERIAL;
import static com.hikvision.master.msgcenter.MessageCenterSupport.today;
import static com.hikvision.master.msgcenter.MessageCenterSupport.alarm;
import static com.hikvision.master.msgcenter.MessageCenterSupport.day;
import static com.hikvision.master.msgcenter.MessageCenterSupport.pull;
import static com.hikvision.master.msgcenter.MessageCenterSupport.row;
import static com.hikvision.master.msgcenter.MessageCenterSupport.settle;
import static com.hikvision.master.msgcenter.MessageCenterSupport.showWindow;
import static com.hikvision.master.msgcenter.MessageCenterSupport.shown;
import static com.hikvision.master.msgcenter.MessageCenterSupport.swipe;
import static com.hikvision.master.msgcenter.MessageCenterSupport.voice;
import static com.hikvision.master.msgcenter.MessageCenterSupport.world;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.R;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.server.stub.PlatformServer;
import com.hikvision.master.widget.AutoListView;
import com.videogo.openapi.CloudWorld;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZLeaveMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The message centre's jobs, run from the home screen's messages item on messages put in the cloud world. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private PlatformServer server;
    /**
     * One support object per test instance; it records the activities it opens so stopAll can
     * destroy them.
     */
    private final MessageCenterSupport app = MessageCenterSupport.create();

    @Before
    public void startServer() throws Exception {
        server = AccountsSupport.startServer();
    }

    @After
    public void stopAll() {
        // Activities go first, so they are gone before the server and cloud world they talk to are
        // torn down.
        app.destroyAll();
        server.stop();
        CloudWorld.reset();
    }

    @Test
    public void alarmsOfTheLastWeekGroupedByDateRefreshedAndOlderLoaded() throws Exception {
        // today is minutes since midnight, so today/3 and today*2/3 fall earlier today, today+600
        // always falls on the previous day, and today+7*1440 a week before that; at 09:00, today
        // is 540, A1 is 180 minutes old and A3 is 1140.
        final long today = today();
        world(alarm("A1", 10004, today / 3, false) + "," + alarm("A2", 10005, today * 2 / 3, true) + ","
                + alarm("A3", 10005, today + 600, false) + "," + alarm("A4", 10004, today + 7 * 1440, true), "");
        app.loginToHome();
        final AutoListView list = (AutoListView) app.openMessages().findViewById(R.id.alarm_list);
        final String yesterday = day(today + 600);
        // A1 is newer than A2, so its 10004 label comes first; A4 is more than a week old and is
        // absent from the first load.
        expect(list, "今天", "门窗磁报警", "烟感报警", yesterday, "烟感报警");

        // Another phone deleted A2: pulling the list down shows the cloud's alarms again.
        EZOpenSDK.getInstance().deleteAlarm(Collections.singletonList("A2"));
        // A positive dy pulls down from near the top, which the list handles as a refresh.
        pull(list, 400);
        expect(list, "今天", "门窗磁报警", yesterday, "烟感报警");

        // Pulling up at the end loads the week before the oldest alarm shown.
        pull(list, -400);
        // Pulling up from the bottom loads the older page, which brings in A4 under its own date
        // group.
        expect(list, "今天", "门窗磁报警", yesterday, "烟感报警", day(today + 7 * 1440), "门窗磁报警");
    }

    @Test
    public void tappingAnAlarmMarksItReadAndLongPressDeletesAfterConfirmingUntilTheListIsEmpty() throws Exception {
        final long today = today();
        world(alarm("A1", 10004, today / 2, false) + "," + alarm("A3", 10005, today + 600, false), "");
        app.loginToHome();
        final AutoListView list = (AutoListView) app.openMessages().findViewById(R.id.alarm_list);
        expect(list, "今天", "门窗磁报警", day(today + 600), "烟感报警");

        // Child 0 of group 0 is the newest alarm of the newest date, scrolled into view by row.
        View a1 = row(list, 0, 0);
        list.performItemClick(a1, list.getPositionForView(a1), 0);
        waitUntil("A1 read in the cloud and on screen", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both alarms start unread, so marking A1 read must leave the cloud's unread alarm
                // count at 1 and hide A1's unread mark.
                return unread(EZConstants.EZMessageType.EZMessageTypeAlarm) == 1
                        && row(list, 0, 0).findViewById(R.id.alarm_unread_status_mark).getVisibility() != View.VISIBLE;
            }
        });

        // The pull-to-refresh header and the load-more footer are not messages: a long press does nothing.
        list.getChildAt(0).performLongClick();
        list.getChildAt(list.getChildCount() - 1).performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Group 1 holds only A3, so deleting it removes the whole previous-day group.
        deleteByLongPress(list, 1, 0);
        expect(list, "今天", "门窗磁报警");
        deleteByLongPress(list, 0, 0);
        // With no texts given, the list must end up showing nothing.
        expect(list);
        assertEquals(0, EZOpenSDK.getInstance().getAlarmList("", 0, 15, null, null).size());
        // The empty-state layout is looked up in the list's parent, not in the list itself.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.no_alarm_layout).getVisibility());

        // Refreshing an empty list says there are no alarms.
        pull(list, 400);
        waitUntil("the no-alarm toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "暂无报警消息".equals(toast());
            }
        });
    }

    @Test
    public void voiceMessagesListedPlayedWhenTappedRefreshedLoadedOlderAndDeleted() throws Exception {
        final long today = today();
        // V1 is the only unread voice message; V2 is from the previous day and V3 is more than a
        // week old, so the first load shows V1 and V2.
        world(alarm("A1", 10004, today / 2, true), voice("V1", 3, today / 3, false) + ","
                + voice("V2", 5, today + 300, true) + "," + voice("V3", 4, today + 7 * 1440, true));
        // Every source reports 3000 ms to the shadow player, so playback ends once 3 s of looper
        // time have passed.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        app.loginToHome();
        MessageActivity messages = app.openMessages();
        // Tapping the voice tab brings the voice list into view before it is read.
        messages.findViewById(R.id.voice_message_title).performClick();
        final AutoListView list = (AutoListView) messages.findViewById(R.id.voice_list);
        final String yesterday = day(today + 300);
        expect(list, "今天", "留言消息(3s)", yesterday, "留言消息(5s)");

        // The play animation runs only in a window shown to the user; see showWindow.
        showWindow(messages, true);
        View v1 = row(list, 0, 0);
        list.performItemClick(v1, list.getPositionForView(v1), 0);
        waitUntil("V1 read and playing", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                View play = row(list, 0, 0).findViewById(R.id.voice_message_play_imageview);
                // V1 was the only unread voice message, so the unread leave count must drop to 0.
                return unread(EZConstants.EZMessageType.EZMessageTypeLeave) == 0 && play.getVisibility() == View.VISIBLE
                        && ((AnimationDrawable) play.getBackground()).isRunning();
            }
        });
        // The 3 s message plays to its end, then the animation stops.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        View play = row(list, 0, 0).findViewById(R.id.voice_message_play_imageview);
        assertEquals(View.INVISIBLE, play.getVisibility());
        assertFalse(((AnimationDrawable) play.getBackground()).isRunning());
        // Hiding the window unpauses the choreographer, so later settles move the clock again.
        showWindow(messages, false);

        // A visitor leaves a new message; pulling down shows it. Pulling up loads the older one on this page.
        CloudWorld.leaveVoiceMessage(SERIAL, 1, 7);
        pull(list, 400);
        // The message left just now is the newest, so it heads today's group above V1.
        expect(list, "今天", "留言消息(7s)", "留言消息(3s)", yesterday, "留言消息(5s)");
        pull(list, -400);
        expect(list, "今天", "留言消息(7s)", "留言消息(3s)", yesterday, "留言消息(5s)", day(today + 7 * 1440), "留言消息(4s)");
        // The voice refreshes must leave the alarm list on the other page unchanged.
        assertEquals(Arrays.asList("今天", "门窗磁报警"),
                shown((AutoListView) messages.findViewById(R.id.alarm_list), R.id.alarm_date_textview, R.id.alarm_type_textview));

        // Group 1 is the previous day, holding only the 5 s message, so that date group
        // disappears.
        deleteByLongPress(list, 1, 0);
        expect(list, "今天", "留言消息(7s)", "留言消息(3s)", day(today + 7 * 1440), "留言消息(4s)");
        // The cloud held four voice messages (3, 5, 4 and 7 s); deleting the 5 s one leaves three.
        assertEquals(3, EZOpenSDK.getInstance().getLeaveMessageList("", 0, 100, null, null).size());

        // The message long-pressed is the one deleted, also when a refresh moves the rows before Confirm.
        row(list, 0, 1).performLongClick();
        // message times are whole seconds: the 8 s message is left a second after the 7 s one
        Thread.sleep(1000);
        CloudWorld.leaveVoiceMessage(SERIAL, 1, 8);
        pull(list, 400);
        // The refresh reloads only the latest week, so the older 4 s message drops out and the 3 s
        // message moves to child 2.
        expect(list, "今天", "留言消息(8s)", "留言消息(7s)", "留言消息(3s)");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the 3 s message deleted in the cloud", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<Integer> left = new ArrayList<>();
                for (EZLeaveMessage m : EZOpenSDK.getInstance().getLeaveMessageList("", 0, 100, null, null)) {
                    left.add(m.getDuration());
                }
                // The cloud held 8, 7, 3 and 4 s messages, so the confirm must remove the 3 s one
                // and leave three others.
                return left.size() == 3 && !left.contains(3);
            }
        });
    }

    @Test
    public void homeBadgeFollowsTheUnreadCountWhenMessagesAreReadOrArrive() throws Exception {
        final long today = today();
        // A1 is the only unread message, so the home badge should show after login.
        world(alarm("A1", 10005, today / 2, false), voice("V1", 3, today / 3, true));
        // The system lists the app's task as running, so pushes reach the message listeners.
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(context, MainActivity.class);
        // The shadow activity manager reports this single task as the running one.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        final MainActivity home = app.loginToHome();
        waitForBadge(home, View.VISIBLE);
        MessageActivity messages = app.openMessages();
        AutoListView list = (AutoListView) messages.findViewById(R.id.alarm_list);
        expect(list, "今天", "烟感报警");
        View a1 = row(list, 0, 0);
        list.performItemClick(a1, list.getPositionForView(a1), 0);
        // Reading the only unread message must hide the badge.
        waitForBadge(home, View.INVISIBLE);
        // Leaving the centre through its back arrow destroys it, so home alone is left to react to
        // the push.
        app.back(messages);

        waitUntil("the push service", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CloudWorld.isPushStarted();
            }
        });
        assertTrue(CloudWorld.leaveVoiceMessage(SERIAL, 1, 6));
        // The new unread voice message must bring the badge back.
        waitForBadge(home, View.VISIBLE);
    }

    @Test
    public void pagesSwitchByTabAndBySwipe() throws Exception {
        final long today = today();
        world(alarm("A1", 10004, today / 2, false), voice("V1", 3, today / 3, false));
        app.loginToHome();
        MessageActivity messages = app.openMessages();
        ViewPager pager = (ViewPager) messages.findViewById(R.id.viewpager);
        TextView alarmTab = (TextView) messages.findViewById(R.id.alarm_message_title);
        TextView voiceTab = (TextView) messages.findViewById(R.id.voice_message_title);
        int red = messages.getResources().getColor(R.color.common_red);

        // A negative dx swipes leftwards from near the right edge by three quarters of the width,
        // which is far enough to move to page 1.
        swipe(pager, -pager.getWidth() * 3 / 4);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(red, voiceTab.getCurrentTextColor());
        // The unselected tab is expected in opaque white, the selected one in the common red.
        assertEquals(0xFFFFFFFF, alarmTab.getCurrentTextColor());
        expect((AutoListView) messages.findViewById(R.id.voice_list), "今天", "留言消息(3s)");

        alarmTab.performClick();
        // A tab click scrolls the pager over time; settle runs frames so getCurrentItem reports
        // where the scroll ends.
        settle(pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(red, alarmTab.getCurrentTextColor());

        voiceTab.performClick();
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        // A positive dx swipes from near the left edge back to page 0.
        swipe(pager, pager.getWidth() * 3 / 4);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0xFFFFFFFF, voiceTab.getCurrentTextColor());
    }

    private static int unread(EZConstants.EZMessageType type) throws Exception {
        // Reads the count from the cloud SDK, so the test checks what the cloud recorded rather
        // than what the screen shows.
        return EZOpenSDK.getInstance().getUnreadMessageCount("", type);
    }

    /** Waits until the list shows these group dates and type labels, top to bottom. */
    private static void expect(final AutoListView list, String... texts) throws Exception {
        final List<String> expected = Arrays.asList(texts);
        // Alarm and voice rows use different date and type view ids, so the list's id picks the
        // pair to read.
        final boolean alarms = list.getId() == R.id.alarm_list;
        // A one-element array lets the anonymous Callable record the texts it last read, for use
        // in the failure message.
        final List<?>[] last = new List<?>[1];
        try {
            waitUntil("the list to show " + expected, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    last[0] = alarms ? shown(list, R.id.alarm_date_textview, R.id.alarm_type_textview)
                            : shown(list, R.id.voice_date_textview, R.id.voice_type_textview);
                    return expected.equals(last[0]);
                }
            });
        } catch (AssertionError e) {
            // Swaps waitUntil's timeout error for one naming the texts last shown, which says
            // where the list differed.
            throw new AssertionError("list shows " + last[0] + ", expected " + expected);
        }
    }

    /** Long-presses the message's row and confirms the delete dialog. */
    private static void deleteByLongPress(AutoListView list, int group, int child) {
        row(list, group, child).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is checked before confirming, so a different dialog is never confirmed
        // by mistake.
        assertEquals("确定删除该消息吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing the record stops a later getLatestAlertDialog from returning this dismissed
        // dialog.
        ShadowAlertDialog.reset();
    }

    private static void waitForBadge(final MainActivity home, final int visibility) throws Exception {
        final GridView grid = (GridView) home.findViewById(R.id.main_grid);
        waitUntil("the messages badge " + (visibility == View.VISIBLE ? "shown" : "hidden"), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid is populated on every poll, so the badge read comes from the adapter's
                // current items.
                shadowOf(grid).populateItems();
                // messageItem finds the position by target class; after populateItems that
                // position matches the child index.
                View item = grid.getChildAt(MessageCenterSupport.messageItem(grid));
                return item.findViewById(R.id.txt_msg_counts).getVisibility() == visibility;
            }
        });
    }
}
