/*
 * Checks the push receiver. Pushes come either from the CloudWorld fake (an alarm or a voice
 * message) or as hand-built broadcasts carrying a message_extra string, and each accepted push
 * posts a notification. The helpers wait for an exact notification count, read the notification's
 * text, and follow its content intent into MessageActivity to see which ViewPager page opens.
 * Setup signs in on a fresh world through IntercomSupport.
 */
package com.hikvision.master.ys7;

import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.hikvision.master.R;
import com.hikvision.master.live.IntercomSupport;
import com.hikvision.master.msgcenter.MessageActivity;
import com.videogo.openapi.CloudWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Alarm and voice-message pushes: each posts a notification whose tap opens the message centre
 * on its page; the push text (message_extra) is read field by field.
 */
@RunWith(RobolectricTestRunner.class)
public class EzvizBroadcastReceiverTest {

    /**
     * Serial carried in the third field of every push; the notification text names the device it
     * belongs to.
     */
    private static final String UNIT = "512345678";

    private Context mApp;
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        IntercomSupport.freshWorld();
        IntercomSupport.signIn();
        mApp = RuntimeEnvironment.getApplication();
        // Robolectric's shadow keeps every posted notification, and waitForNotification counts
        // them.
        mNotifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        // Later tests (of other screens too) find the cloud of cloud.json.
        CloudWorld.reset();
    }

    private Notification waitForNotification(final int count) throws Exception {
        waitUntil(count + " notifications", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so an extra notification from a push that should
                // be refused makes the wait fail.
                return mNotifications.getAllNotifications().size() == count;
            }
        });
        List<Notification> all = mNotifications.getAllNotifications();
        // The newest notification is the last one in the list.
        return all.get(all.size() - 1);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Taps the notification: the message centre it opens, on its page. */
    private static int openedPage(Notification notification) {
        // The saved intent is the one the PendingIntent would start when tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), tap.getComponent().getClassName());
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class, tap).setup().get();
        return ((ViewPager) centre.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private void push(String messageExtra) {
        Intent push = new Intent("com.ezviz.push.sdk.android.intent.action.MESSAGE");
        // Limiting the broadcast to this package sends it only to the app's own receivers.
        push.setPackage(mApp.getPackageName());
        push.putExtra("message_extra", messageExtra);
        mApp.sendBroadcast(push);
    }

    @Test
    public void alarmPushNotifiesAndOpensTheAlarmPage() throws Exception {
        CloudWorld.raiseAlarm(UNIT, 1, 10004);
        Notification alarm = waitForNotification(1);
        String door = mApp.getString(R.string.kDoorAlarm);
        assertTrue(text(alarm).startsWith("客厅室内机 发生" + door + "("));
        // Alarms open page 0 of the message centre.
        assertEquals(0, openedPage(alarm));
    }

    @Test
    public void voicePushNotifiesAndOpensTheVoicePage() throws Exception {
        CloudWorld.leaveVoiceMessage(UNIT, 2, 5);
        Notification voice = waitForNotification(1);
        assertTrue(text(voice).contains(mApp.getString(R.string.kVoiceMessage)));
        // Voice messages open page 1.
        assertEquals(1, openedPage(voice));
    }

    @Test
    public void pushTextNeedsFiveFieldsAndTenForTheLockInfo() throws Exception {
        // Only four fields, so no notification is posted.
        push("1,2026-01-05 08:30:00," + UNIT + ",1");
        // Five fields, but the first one is not a number, so this push is dropped too.
        push("x,2026-01-05 08:30:00," + UNIT + ",1,10004");
        push("1,2026-01-05 08:30:00," + UNIT + ",1,10004,0,0,指纹开锁,7,0");
        Notification lock = waitForNotification(1);
        // With ten fields, the eighth field's text replaces the alarm name, and the second field's
        // time goes in brackets.
        assertEquals("客厅室内机 发生指纹开锁(2026-01-05 08:30:00)", text(lock));
        // Nine fields are too few for the lock text, so the standard door-alarm text is used.
        push("1,2026-01-05 08:31:00," + UNIT + ",1,10004,0,0,指纹开锁,7");
        Notification door = waitForNotification(2);
        assertEquals("客厅室内机 发生" + mApp.getString(R.string.kDoorAlarm) + "(2026-01-05 08:31:00)",
                text(door));
    }
}
