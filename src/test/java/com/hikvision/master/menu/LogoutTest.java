/*
 * Robolectric test of logging out from home against a local PlatformServer stub. The last
 * side-menu row and the exit button both open the same confirm dialog. Cancelling keeps the
 * session; confirming returns to the login screen with the username kept and the session and
 * auto-login cleared.
 */
package com.hikvision.master.menu;

import static com.hikvision.master.AccountsSupport.loginToHome;
import static com.hikvision.master.AccountsSupport.open;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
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
    public void menuRowAndExitButtonLogOutToLoginKeepingUserName() throws Exception {
        MainActivity home = loginToHome("13800000001", "Abc12345");
        ListView rows = (ListView) home.findViewById(R.id.sliding_menu_listview);
        shadowOf(rows).populateItems();
        // The logout row is the last one in the side menu.
        int last = rows.getCount() - 1;
        rows.performItemClick(rows.getChildAt(last), last, last);
        // The dialog is shown through the main looper, so idling it is needed before
        // getLatestDialog can return it.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.cancel_btn).performClick();
        // Cancel only closes the dialog; home and the session stay.
        assertFalse(dialog.isShowing());

        home.findViewById(R.id.btn_exit_login).performClick();
        // Same idle step as for the menu row: the dialog is only shown once the looper has run.
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_btn).performClick();

        // Confirming starts LoginActivity, built here from the started Intent.
        LoginActivity login = open(LoginActivity.class, waitForStart(home, LoginActivity.class));
        assertTrue(home.isFinishing());
        // The username survives logout while the session is emptied and auto-login turned off, so
        // the form is filled in but nothing logs in by itself.
        assertEquals("13800000001", Config.getIns().getUsername());
        assertEquals("", Config.getIns().getSessionID());
        assertFalse(Config.getIns().isAutoLogin());
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.login_username_et)).getText().toString());
        // The password field starts empty.
        assertEquals("", ((EditText) login.findViewById(R.id.login_psd_et)).getText().toString());
    }
}
