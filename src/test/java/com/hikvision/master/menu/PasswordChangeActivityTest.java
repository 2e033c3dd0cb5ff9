/*
 * Robolectric tests of PasswordChangeActivity against a local PlatformServer stub started before
 * and stopped after each test. In the first, a first-time login for 13800000002 shows a dialog
 * that forces a new password before home. In the second, the change starts from home and the
 * screen fetches the platform's required strength level. It rates each typed password live and
 * refuses one below that level before anything is sent. changePassword fills the three fields and
 * taps the title's operation button to submit.
 */
package com.hikvision.master.menu;

import static com.hikvision.master.AccountsSupport.click;
import static com.hikvision.master.AccountsSupport.loginToHome;
import static com.hikvision.master.AccountsSupport.open;
import static com.hikvision.master.AccountsSupport.submitLogin;
import static com.hikvision.master.AccountsSupport.toast;
import static com.hikvision.master.AccountsSupport.type;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.login.LoginActivity;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.server.stub.PlatformServer;
import com.hikvision.master.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeActivityTest {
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
    public void firstLoginForcesNewPasswordThenOpensHome() throws Exception {
        // The address set here is checked at the end to be in the stored server list after the
        // login.
        Config.getIns().setServerAddress("localhost");
        LoginActivity login = submitLogin("13800000002", "Init1234");
        waitUntil("the change password dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The forced-change dialog comes after the asynchronous login reply, so it is
                // polled for.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.login_pswd_login_first),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // Confirming the dialog opens the change screen, built from the Intent the login screen
        // started.
        dialog.findViewById(R.id.confirm_btn).performClick();

        PasswordChangeActivity change = open(PasswordChangeActivity.class, waitForStart(login, PasswordChangeActivity.class));
        changePassword(change, "Init1234", "Lina@2024x");
        waitForStart(change, MainActivity.class);
        // After the change, the stored password is the MD5 of the new one and a 32-character
        // session is saved.
        assertEquals(StringUtil.MD5Encrypt("Lina@2024x"), Config.getIns().getPassword());
        assertEquals(32, Config.getIns().getSessionID().length());
        assertTrue(Arrays.asList(Config.getIns().getServerAddrs()).contains("localhost"));
    }

    @Test
    public void sideMenuChangeChecksPlatformLevelThenOpensHome() throws Exception {
        MainActivity home = loginToHome("13800000001", "Abc12345");
        click(home, R.id.btn_change_pwd);
        final PasswordChangeActivity change = open(PasswordChangeActivity.class, waitForStart(home, PasswordChangeActivity.class));
        final TextView info = (TextView) change.findViewById(R.id.txt_pswd_level_info);
        final String platformMid = change.getString(R.string.change_pswd_info_mid);
        // The platform level arrives asynchronously; the wait ends when the info text shows the
        // mid requirement.
        waitUntil("the platform level", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return platformMid.equals(info.getText().toString());
            }
        });

        // '!', space and backslash are special characters too.
        TextView level = (TextView) change.findViewById(R.id.txt_level_pswd_name);
        type(change, R.id.edt_pswd_new, "abcdefg!");
        // Letters plus one '!' rate as mid.
        assertEquals(change.getString(R.string.pswd_level_mid), level.getText().toString());
        type(change, R.id.edt_pswd_new, "!! \\!!!!!");
        // A password made only of special characters rates as dangerous.
        assertEquals(change.getString(R.string.pswd_level_dangerous), level.getText().toString());

        // A low password is shown as such and refused before anything is sent.
        changePassword(change, "Abc12345", "abcd1234");
        // "abcd1234" rates low; the toast names the required mid level and the screen stays open.
        assertEquals(change.getString(R.string.pswd_level_low), level.getText().toString());
        assertEquals(String.format(change.getString(R.string.change_pswd_level_toast), change.getString(R.string.pswd_level_mid)), toast());
        assertFalse(change.isFinishing());

        changePassword(change, "Abc12345", "Abc@12345");
        // "Abc@12345" rates high, passes the check, and the change leads on to home.
        assertEquals(change.getString(R.string.pswd_level_high), level.getText().toString());
        waitForStart(change, MainActivity.class);
        assertEquals(StringUtil.MD5Encrypt("Abc@12345"), Config.getIns().getPassword());
    }

    private static void changePassword(PasswordChangeActivity change, String old, String fresh) {
        type(change, R.id.edt_pswd_origin, old);
        type(change, R.id.edt_pswd_new, fresh);
        type(change, R.id.edt_pswd_new_repeat, fresh);
        // The title bar's operation button submits the form.
        click(change, R.id.title_operation);
    }
}
