/*
 * Checks that a session the server rejects with status 206 sends the app back to login. Each test
 * signs in against a fresh server stub, then overwrites the stored session ID with one the server
 * never issued. It triggers a request in one of two ways: a direct visitor-list call, or the
 * confirm dialog from the sliding menu. It then waits for LoginActivity and checks the shared
 * outcome in assertExpired.
 */
package com.hikvision.master.asynchttp;

import static com.hikvision.master.AccountsSupport.loginToHome;
import static com.hikvision.master.AccountsSupport.toast;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.login.LoginActivity;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.server.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A session the server no longer knows (as after a server restart) is answered with Status 206.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = AccountsSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void textReplyWith206ReturnsToLogin() throws Exception {
        MainActivity home = loginToHome("13800000001", "Abc12345");
        // A well-formed session ID the server did not issue, so the next request is answered with
        // 206.
        Config.getIns().setSessionID("0123456789abcdef0123456789abcdef");
        // The anonymous subclass adds nothing, so any handling of the 206 comes from NetCallBack
        // itself.
        HttpBussiness.getIns().getVisitorList(1, 10, new NetCallBack(home) {
        });
        waitForStart(home, LoginActivity.class);
        assertExpired(home);
    }

    @Test
    public void jsonReplyWith206ReturnsToLogin() throws Exception {
        MainActivity home = loginToHome("13800000001", "Abc12345");
        Config.getIns().setSessionID("0123456789abcdef0123456789abcdef");
        ListView rows = (ListView) home.findViewById(R.id.sliding_menu_listview);
        shadowOf(rows).populateItems();
        // The last sliding-menu item opens a confirmation dialog; confirming it sends the request
        // whose JSON reply carries the 206.
        int last = rows.getCount() - 1;
        rows.performItemClick(rows.getChildAt(last), last, last);
        // Runs the pending main-thread work so the dialog exists before getLatestDialog is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_btn).performClick();
        waitForStart(home, LoginActivity.class);
        assertExpired(home);
    }

    /**
     * An expired session must show the timeout toast, finish the home screen, empty the stored
     * session ID and turn auto-login off.
     */
    private static void assertExpired(MainActivity home) {
        assertEquals(home.getString(R.string.session_time_out), toast());
        assertTrue(home.isFinishing());
        assertEquals("", Config.getIns().getSessionID());
        assertFalse(Config.getIns().isAutoLogin());
    }
}
