/*
 * Robolectric tests of RegisterActivity against a local PlatformServer stub, started before and
 * stopped after each test. The full path opens registration from the login screen and requests an
 * SMS code. It reads that code back from the stub, passes the phone step, checks the resident
 * details shown on the account step, creates the account and reaches home from the success page.
 * The second test shows that a wrong SMS code keeps the flow on the first step.
 */
package com.hikvision.master.login;

import static com.hikvision.master.AccountsSupport.click;
import static com.hikvision.master.AccountsSupport.toast;
import static com.hikvision.master.AccountsSupport.type;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.server.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Used as the phone number for the SMS lookup and also as the new username.
     */
    private static final String PHONE = "13800000003";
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
    public void smsCodeThenAccountThenSuccessOpensHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_register);
        // AccountsSupport.open builds RegisterActivity from the Intent that the login screen
        // started.
        final RegisterActivity register = AccountsSupport.open(RegisterActivity.class, waitForStart(login, RegisterActivity.class));

        type(register, R.id.register_cell, PHONE);
        click(register, R.id.register_verify_code_tip);
        final TextView codeTip = (TextView) register.findViewById(R.id.register_verify_code_tip);
        waitUntil("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ends once the stub has recorded a code for this phone and the tip is no longer
                // clickable, i.e. the resend countdown has begun.
                return server.lastSmsCode(PHONE) != null && !codeTip.isClickable();
            }
        });
        // While counting down, the tip shows the remaining seconds, at most 60.
        assertTrue(Integer.parseInt(codeTip.getText().toString()) <= 60);

        // The code is read from the stub, the same code the app asked the server to send.
        type(register, R.id.register_verify_code, server.lastSmsCode(PHONE));
        click(register, R.id.register_verify_cell_next);
        waitUntil("the account step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The account step's views appear in the same activity, so the wait polls for its
                // submit view.
                return register.findViewById(R.id.register_account_submit) != null;
            }
        });
        // The floor and name come from the server's answer for this phone number.
        assertEquals("2幢1单元303室", ((TextView) register.findViewById(R.id.register_account_floor_tip)).getText().toString());
        assertEquals("王五", ((TextView) register.findViewById(R.id.register_account_name_tip)).getText().toString());

        type(register, R.id.register_account_username, PHONE);
        type(register, R.id.register_account_psd, "Wang2024!");
        type(register, R.id.register_account_psd2, "Wang2024!");
        click(register, R.id.register_account_submit);
        waitUntil("the success page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.findViewById(R.id.register_success_start) != null;
            }
        });
        assertEquals(PHONE, Config.getIns().getUsername());
        // A finished registration saves the username and turns on automatic login.
        assertTrue(Config.getIns().isAutoLogin());

        click(register, R.id.register_success_start);
        waitForStart(register, MainActivity.class);
    }

    @Test
    public void wrongSmsCodeStaysOnFirstStep() throws Exception {
        // Built directly, without going through the login screen.
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_cell, PHONE);
        type(register, R.id.register_verify_code, "000000");
        click(register, R.id.register_verify_cell_next);
        final String wrong = register.getString(R.string.verify_captcha_error);
        waitUntil("the server's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wrong.equals(toast());
            }
        });
        // The account step's submit view never appears after the refused code.
        assertFalse(register.findViewById(R.id.register_account_submit) != null);
    }
}
