/*
 * Shared helpers for account-screen tests. startServer resets the app's singletons, starts a
 * PlatformServer and stores its address and port in Config. The other helpers build activities,
 * type into fields, click, read toasts and wait on the main looper. waitUntil idles the looper and
 * polls a condition, waitForStart uses it to catch the intent of a newly started activity, and
 * loginToHome chains submitLogin, waitForStart and open to reach the home screen.
 */
package com.hikvision.master;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.hikvision.master.login.LoginActivity;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.server.stub.PlatformServer;
import com.hikvision.master.util.ActivityUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Test helpers for the account screens: a fresh platform server per test, the app pointed at it
 * the way SetServerActivity stores it, and waiting for answers delivered on the main looper.
 */
public final class AccountsSupport {
    private AccountsSupport() {
    }

    /** Clears what earlier tests left in the app's singletons, starts a server and points Config at it. */
    public static PlatformServer startServer() throws Exception {
        resetApp();
        // Asks for port 0 and reads the real port back from server.port(), so Config stores
        // whichever port the server is actually using.
        PlatformServer server = PlatformServer.start(0);
        Config.getIns().setServerAddress("127.0.0.1");
        Config.getIns().setServerPort(String.valueOf(server.port()));
        return server;
    }

    public static void resetApp() {
        Config.getIns().clearUserInfo();
        Config.getIns().clearServerInfo();
        Config.isClickLogout();
        ActivityUtil.clean();
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s (counted in sleeps: the
     * clock of the app's classes only moves when a test moves it).
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep give the 10 s limit; the condition is checked right after
        // each idle, so a condition that already holds returns after one idle with no sleep.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws, so waitUntil either returns with the condition met or does not return at
        // all.
        fail("timed out waiting for " + what);
    }

    /** Waits until the activity (or the application, for null) starts an activity of that class. */
    public static Intent waitForStart(final Activity from, Class<?> target) throws Exception {
        final Intent[] started = new Intent[1];
        final String name = target.getName();
        waitUntil(name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Drains every started-activity intent recorded so far and keeps the last one
                // whose class matches; intents for other classes are consumed and are gone for
                // later calls.
                while ((next = from == null
                        ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                        : shadowOf(from).getNextStartedActivity()) != null) {
                    // Intents without a component are skipped.
                    if (next.getComponent() != null && name.equals(next.getComponent().getClassName())) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling the main looper runs the work the click posted there before the caller checks the
        // result.
        ShadowLooper.idleMainLooper();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(Activity activity, int resId) {
        return activity.getString(resId);
    }

    /** Opens the login screen, types the user name and password and taps the login button. */
    public static LoginActivity submitLogin(String user, String password) {
        // A new login activity is built on each call, so typed text never carries over from an
        // earlier login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username_et, user);
        type(login, R.id.login_psd_et, password);
        click(login, R.id.login_submit);
        return login;
    }

    /** Logs in through the login screen and opens the home screen it starts. */
    public static MainActivity loginToHome(String user, String password) throws Exception {
        LoginActivity login = submitLogin(user, password);
        // Waits on the intents started by that login activity, then builds MainActivity from the
        // captured intent so any extras it carries reach the home screen.
        return open(MainActivity.class, waitForStart(login, MainActivity.class));
    }
}
