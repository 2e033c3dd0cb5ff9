package com.hikvision.master.callin;

import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.live.IntercomSupport;
import com.hikvision.master.server.stub.PlatformServer;
import com.videogo.openapi.CloudWorld;
import com.videogo.openapi.EZOpenSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Calls from a door station, pushed by the cloud while the app runs: the call screen rings,
 * answers, refuses, opens the door, hangs up, ends on the remote hang-up or after 40 s, and a
 * call that cannot be taken is answered busy.
 */
@RunWith(RobolectricTestRunner.class)
public class CallInFromOutDoorActivityTest {

    /**
     * Device serials known to CloudWorld; OTHER_UNIT places the second, concurrent call.
     */
    private static final String UNIT = "512345678";
    private static final String OTHER_UNIT = "523456789";

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh world and a signed-in state; only the first test also
        // starts the platform server.
        IntercomSupport.freshWorld();
        IntercomSupport.signIn();
    }

    @After
    public void tearDown() {
        // Later tests (of other screens too) find the cloud of cloud.json.
        CloudWorld.reset();
    }

    /** Station 1 of the unit calls; returns the call screen the app opens. */
    private static CallInFromOutDoorActivity ring() throws Exception {
        // Rings as station 1 of UNIT, which is why the caller's device number is checked to be 1
        // later.
        assertTrue(CloudWorld.ring(UNIT, 1));
        // No source activity is passed, since the push opens the screen rather than a screen the
        // test holds.
        Intent callIn = waitForStart(null, CallInFromOutDoorActivity.class);
        // setup() runs the screen through create, start and resume, so its ring timer and views
        // are live.
        return Robolectric.buildActivity(CallInFromOutDoorActivity.class, callIn).setup().get();
    }

    /**
     * The recorded list must equal the given commands exactly and in order, so an extra or
     * reordered command keeps the wait going.
     */
    private static void waitForCommands(final String serial, final Integer... commands) throws Exception {
        waitUntil("commands " + Arrays.toString(commands), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CloudWorld.getCallCommands(serial).equals(Arrays.asList(commands));
            }
        });
    }

    /**
     * Only the latest toast is compared, so a later toast hides an earlier one.
     */
    private static void waitForToast(final String text) throws Exception {
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * After this the command list is [2], so later waits on the same unit start with 2.
     */
    private static void answer(CallInFromOutDoorActivity call) throws Exception {
        call.findViewById(R.id.accpet_lin).performClick();
        waitForToast(call.getString(R.string.kAnswerSuccess));
        waitForCommands(UNIT, 2);
    }

    /**
     * A call counts as ended only when the screen is finishing and the application no longer
     * reports speaking.
     */
    private static void assertEnded(CallInFromOutDoorActivity call) {
        assertTrue(call.isFinishing());
        assertFalse(MasterApplication.getIns().getSpeakingStatus());
    }

    @Test
    public void answeredCallShowsTheStationTalksAndHangsUpFromTheApp() throws Exception {
        // The server is stopped in finally even if signing in or ringing fails; the call screen
        // itself keeps running afterwards.
        PlatformServer server = AccountsSupport.startServer();
        CallInFromOutDoorActivity call;
        try {
            // On the home screen after the platform login, whose cloud token signs the SDK in.
            AccountsSupport.loginToHome("13800000001", "Abc12345");
            call = ring();
        } finally {
            server.stop();
        }
        // While ringing, the talk layout is hidden and only appears once the call is answered.
        assertEquals(View.INVISIBLE, call.findViewById(R.id.calling_layout).getVisibility());
        assertEquals(1, MasterApplication.getIns().getCallerInfo().getDeviceNo());

        answer(call);
        assertEquals(View.VISIBLE, call.findViewById(R.id.calling_layout).getVisibility());
        // The accept button is removed from the view tree after answering, not just hidden.
        assertNull(call.findViewById(R.id.accpet_lin));
        // The live view of the calling station (channel 65534) plays.
        final View progress = call.findViewById(R.id.progressview);
        waitUntil("the calling station's video", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress.getVisibility() == View.INVISIBLE;
            }
        });
        TextView timer = (TextView) call.findViewById(R.id.calling_played_txt);
        assertEquals("00:00", timer.getText().toString());
        // The talk timer counts wall-clock seconds, once a second.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", timer.getText().toString());

        call.findViewById(R.id.calling_refuse_lin).performClick();
        // Hanging up after answering appends 5 to the earlier 2, and CloudWorld then marks the
        // call over.
        waitForCommands(UNIT, 2, 5);
        assertEnded(call);
        assertEquals(CloudWorld.CALL_OVER, CloudWorld.getCallStatus(UNIT));
    }

    @Test
    public void refusedCallSendsTheRefuseCommand() throws Exception {
        CallInFromOutDoorActivity call = ring();
        call.findViewById(R.id.refuse_lin).performClick();
        // Refusing before answering sends only 3.
        waitForCommands(UNIT, 3);
        assertEnded(call);
    }

    @Test
    public void slideToUnlockOpensTheDoorOfTheCallingStation() throws Exception {
        CallInFromOutDoorActivity call = ring();
        answer(call);
        View slider = call.findViewById(R.id.slideUnlockView);
        // A wider-than-tall slider shows it was laid out horizontally, so a drag from x = 5 to the
        // full width crosses the whole track.
        assertTrue(slider.getWidth() > slider.getHeight());
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        waitForToast(call.getString(R.string.kUnlockSuccess));
        List<CloudWorld.DoorOpening> openings = CloudWorld.getDoorOpenings();
        assertEquals(1, openings.size());
        assertEquals(UNIT, openings.get(0).serial);
        // The door opened belongs to the calling unit, at the station index given to ring (1).
        assertEquals(1, openings.get(0).index);
    }

    @Test
    public void remoteHangUpEndsTheCall() throws Exception {
        CallInFromOutDoorActivity call = ring();
        answer(call);
        // Hangs up from the station side, without the app sending any command.
        assertTrue(CloudWorld.hangUp(UNIT));
        waitForToast(call.getString(R.string.kAlreadyHungUp));
        assertEnded(call);
    }

    @Test
    public void unansweredCallEndsAfterFortySeconds() throws Exception {
        CallInFromOutDoorActivity call = ring();
        // At 39 s the call still rings; 2 s more takes it past the 40 s limit, to 41 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(call.getString(R.string.callin_over_time), ShadowToast.getTextOfLatestToast());
        // The timeout ends the call by sending the refuse command 3.
        waitForCommands(UNIT, 3);
        assertEnded(call);
    }

    @Test
    public void answerChecksTheCallStatusFirst() throws Exception {
        // Taken by another indoor unit meanwhile (status 3).
        CallInFromOutDoorActivity call = ring();
        // The app reads the call status before answering and ends the call without sending 2.
        CloudWorld.answerElsewhere(UNIT);
        call.findViewById(R.id.accpet_lin).performClick();
        waitForToast(call.getString(R.string.kErrorIsCallingNow));
        assertEnded(call);
        assertFalse(CloudWorld.getCallCommands(UNIT).contains(2));

        // Over, with the hang-up push lost (status 1).
        call = ring();
        // With the push service stopped, the app only learns that the call is over through the
        // status check made when answering.
        EZOpenSDK.getInstance().stopPushService();
        CloudWorld.hangUp(UNIT);
        call.findViewById(R.id.accpet_lin).performClick();
        waitForToast(call.getString(R.string.kErrorNoCalling));
        assertEnded(call);
        assertFalse(CloudWorld.getCallCommands(UNIT).contains(2));
    }

    @Test
    public void secondCallDuringACallIsAnsweredBusy() throws Exception {
        ring();
        // The second call, from station 3 of OTHER_UNIT, gets only 6. No new screen starts, the
        // first unit gets no command, and the caller info still shows station 1.
        assertTrue(CloudWorld.ring(OTHER_UNIT, 3));
        waitForCommands(OTHER_UNIT, 6);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Collections.emptyList(), CloudWorld.getCallCommands(UNIT));
        assertEquals(1, MasterApplication.getIns().getCallerInfo().getDeviceNo());
    }

    @Test
    public void turnedScreenKeepsTheCallAndAClosedOneEndsIt() throws Exception {
        assertTrue(CloudWorld.ring(UNIT, 1));
        Intent callIn = waitForStart(null, CallInFromOutDoorActivity.class);
        ActivityController<CallInFromOutDoorActivity> screen =
                Robolectric.buildActivity(CallInFromOutDoorActivity.class, callIn).setup();
        // Recreating stands in for a screen turn; the call is answered on the new instance.
        screen.recreate();
        answer(screen.get());
        // The first screen's 40 s timer does not refuse the call answered on the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertTrue(MasterApplication.getIns().getSpeakingStatus());

        // Tearing down the screen that holds the answered call hangs it up, so 5 follows the 2.
        screen.pause().stop().destroy();
        waitForCommands(UNIT, 2, 5);
        assertFalse(MasterApplication.getIns().getSpeakingStatus());
    }

    @Test
    public void callWhileThePhoneIsInACallIsAnsweredBusy() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The phone is off-hook, so a call from the station is answered 6 without opening the
        // screen or starting to speak.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(CloudWorld.ring(UNIT, 1));
        waitForCommands(UNIT, 6);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(MasterApplication.getIns().getSpeakingStatus());
    }
}
