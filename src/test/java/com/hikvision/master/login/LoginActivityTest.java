/*
 * Robolectric tests of LoginActivity against a local PlatformServer stub that is started before
 * and stopped after each test. AccountsSupport.submitLogin types the credentials and submits them.
 * Results are read from the Config singleton, the latest toast and the activities that get
 * started. The tests cover a successful login, automatic login on the next start, refusals before
 * sending, and the captcha that appears after repeated failures.
 */
package com.hikvision.master.login;

import static com.hikvision.master.AccountsSupport.click;
import static com.hikvision.master.AccountsSupport.submitLogin;
import static com.hikvision.master.AccountsSupport.toast;
import static com.hikvision.master.AccountsSupport.type;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.server.stub.PlatformServer;
import com.hikvision.master.util.StringUtil;
import com.hikvision.master.widget.verifycodeview.VerifyCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A fresh stub per test, so failure counters and sessions do not carry over between tests.
     */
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
    public void rightLoginSavesSessionAndOpensHome() throws Exception {
        LoginActivity login = submitLogin("13800000001", "Abc12345");
        waitForStart(login, MainActivity.class);
        // LoginActivity finishes itself once home is started.
        assertTrue(login.isFinishing());
        Config config = Config.getIns();
        assertEquals("13800000001", config.getUsername());
        // The stored password is the MD5 hash of the typed one, not the plain text.
        assertEquals(StringUtil.MD5Encrypt("Abc12345"), config.getPassword());
        // The session id saved from the server reply is 32 characters long.
        assertEquals(32, config.getSessionID().length());
        assertEquals("张三", config.getUserRealname());
        assertTrue(config.getAppoimentAvaiable() && config.getLiveAvaiable() && config.getParkAvaiable());
    }

    @Test
    public void nextStartLogsInAgainWithStoredPassword() throws Exception {
        LoginActivity first = submitLogin("13800000001", "Abc12345");
        waitForStart(first, MainActivity.class);
        String firstSession = Config.getIns().getSessionID();

        // Building a second LoginActivity with the stored credentials shows the auto-login screen
        // instead of the form.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(next.findViewById(R.id.login_submit));   // the auto-login screen shows instead
        waitForStart(next, MainActivity.class);
        // The automatic login fetches a new session instead of reusing the stored one.
        assertNotEquals(firstSession, Config.getIns().getSessionID());
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedOnScreen() {
        // The checks run in order: an empty username first, then a username that is not a phone
        // number, then an empty password.
        LoginActivity login = submitLogin("", "");
        assertEquals(login.getString(R.string.login_username_empty), toast());
        type(login, R.id.login_username_et, "zhangsan");
        click(login, R.id.login_submit);
        assertEquals(login.getString(R.string.login_username_error), toast());
        type(login, R.id.login_username_et, "13800000001");
        click(login, R.id.login_submit);
        assertEquals(login.getString(R.string.login_psd_empty), toast());
        // None of these attempts reached the server, so the session id stays empty.
        assertEquals("", Config.getIns().getSessionID());
    }

    @Test
    public void failedLoginsBringTheCaptchaWhichRefreshesAndIsSent() throws Exception {
        final LoginActivity login = submitLogin("13800000001", "Wrong123");
        View captchaRow = login.findViewById(R.id.layout_verify_code);
        // The first failure shows the 208 toast while the captcha row stays hidden.
        waitForToast(login, R.string.login_logon_err_208);
        assertEquals(View.GONE, captchaRow.getVisibility());
        submitAndWaitForToast(login, R.string.login_logon_err_208);
        submitAndWaitForToast(login, R.string.login_logon_err_208);
        // After three failed attempts the captcha row becomes visible.
        assertEquals(View.VISIBLE, captchaRow.getVisibility());
        final VerifyCodeView code = (VerifyCodeView) login.findViewById(R.id.verify_code);
        final String shown = code.getVerifyCode();
        assertTrue(shown.length() >= 4);

        // Tapping the captcha asks for a new one; the wait ends once the shown code differs from
        // the old one.
        click(login, R.id.verify_code);
        waitUntil("a new captcha", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown.equals(code.getVerifyCode());
            }
        });
        // From now on the right password needs the captcha too: a wrong one is answered 211.
        final String refreshed = code.getVerifyCode();
        type(login, R.id.login_psd_et, "Abc12345");
        type(login, R.id.edt_verify_code, "1111");
        submitAndWaitForToast(login, R.string.login_logon_err_208_captch);
        // A rejected captcha is replaced by a new code.
        assertNotEquals(refreshed, code.getVerifyCode());

        // Typing the currently shown code together with the right password lets the login through
        // to home.
        type(login, R.id.edt_verify_code, code.getVerifyCode());
        click(login, R.id.login_submit);
        waitForStart(login, MainActivity.class);
    }

    private static void submitAndWaitForToast(LoginActivity login, int resId) throws Exception {
        // Clears earlier toasts so that the same text left over from the previous attempt cannot
        // end the wait at once.
        shadowOf(login.getApplication()).getShownToasts().clear();
        click(login, R.id.login_submit);
        waitForToast(login, resId);
    }

    private static void waitForToast(LoginActivity login, int resId) throws Exception {
        // The resource string is resolved once and compared with the latest toast on each poll.
        final String text = login.getString(resId);
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }
}
