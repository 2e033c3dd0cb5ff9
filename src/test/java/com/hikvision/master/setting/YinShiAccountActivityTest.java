/*
 * Tests the YinShiAccountActivity binding screen against the stub PlatformServer and the
 * CloudWorld fake, both reset or started fresh before each test. One test reaches the screen
 * through the home side menu, requests an SMS code, binds with it, and later clears the binding.
 * The other test drives save replies directly, checking the SMS prompt, the access-token swap and
 * the error toast. The helpers poll with waitUntil because replies arrive later, and they read the
 * sent codes back from CloudWorld.getSmsCode.
 */
package com.hikvision.master.setting;

import static com.hikvision.master.AccountsSupport.click;
import static com.hikvision.master.AccountsSupport.loginToHome;
import static com.hikvision.master.AccountsSupport.open;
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
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.server.stub.PlatformServer;
import com.videogo.openapi.CloudWorld;
import com.videogo.openapi.EZOpenSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class YinShiAccountActivityTest {
    /**
     * Phone used to log in; the screen shows it as the account to bind.
     */
    private static final String PHONE = "13800000001";
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        // Clears codes, tokens and push state left by earlier tests before the server starts.
        CloudWorld.reset();
        server = AccountsSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sideMenuCloudRowOpensServiceWithSmsCodeBindsThenClears() throws Exception {
        MainActivity home = loginToHome(PHONE, "Abc12345");
        YinShiAccountActivity account = openFromMenu(home);
        // Before any binding, the screen shows the login phone.
        assertEquals(PHONE, ((TextView) account.findViewById(R.id.yin_shi_account)).getText().toString());

        click(account, R.id.yin_shi_open);
        // Opening with an empty code field is refused with a toast.
        assertEquals(account.getString(R.string.yin_shi_smscode_empty), toast());

        click(account, R.id.btn_smscode);
        waitForSmsCode(account, PHONE);
        // The code is read back from CloudWorld, which recorded what it sent to this phone.
        type(account, R.id.yin_shi_smscode, CloudWorld.getSmsCode(PHONE));
        click(account, R.id.yin_shi_open);
        waitClosed(account);
        assertEquals(account.getString(R.string.yin_shi_save_success), toast());
        assertEquals(PHONE, Config.getIns().getYinShiAccount());
        // A successful bind also starts push.
        assertTrue(CloudWorld.isPushStarted());

        account = openFromMenu(home);
        click(account, R.id.yin_shi_clear);
        waitClosed(account);
        // Clearing drops the SDK access token and saves the account as an empty string, not null.
        assertNull(EZOpenSDK.getInstance().getEZAccessToken());
        assertEquals("", Config.getIns().getYinShiAccount());
    }

    /**
     * Bind replies: 10011 asks for an SMS code until the cloud checked one (leaving without it and
     * saving again asks again), 200 sets the token, any other code shows the message.
     */
    @Test
    public void bindAsksForSmsCodeUntilCheckedThenSetsTokenAndShowsOtherMessages() throws Exception {
        loginToHome(PHONE, "Abc12345");
        // Token set by the login; the asserts below show it stays in place until a bind succeeds.
        String loginToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
        String fresh = "13900000009";
        // A number whose code the cloud has not checked yet, so the first save must ask for one.
        Config.getIns().setYinShiAccount(fresh);

        YinShiAccountActivity left = Robolectric.buildActivity(YinShiAccountActivity.class).setup().get();
        click(left, R.id.yin_shi_save);
        waitForSmsCode(left, fresh);
        // Leaves without typing the code; the next screen must ask again instead of reusing the
        // earlier request.
        left.finish();

        YinShiAccountActivity account = Robolectric.buildActivity(YinShiAccountActivity.class).setup().get();
        View save = account.findViewById(R.id.yin_shi_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        click(account, R.id.yin_shi_save);
        waitForSmsCode(account, fresh);
        // Asking for a code hides the save button; the bind is finished through the open button
        // with the typed code.
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertEquals(loginToken, EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
        type(account, R.id.yin_shi_smscode, CloudWorld.getSmsCode(fresh));
        click(account, R.id.yin_shi_open);
        waitClosed(account);
        assertNotEquals(loginToken, EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
        assertEquals(fresh, Config.getIns().getYinShiAccount());

        String token = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
        // With an invalid session the server replies with an error, so its session-expired message
        // is toasted and nothing is saved.
        Config.getIns().setSessionID("expired");
        final YinShiAccountActivity again = Robolectric.buildActivity(YinShiAccountActivity.class).setup().get();
        click(again, R.id.yin_shi_save);
        waitUntil("the server's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "会话已过期,请重新登录".equals(toast());
            }
        });
        assertFalse(again.isFinishing());
        // After the failed save, both the screen and the token from the last bind stay as they
        // were.
        assertEquals(token, EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
    }

    private static YinShiAccountActivity openFromMenu(MainActivity home) throws Exception {
        ListView rows = (ListView) home.findViewById(R.id.sliding_menu_listview);
        shadowOf(rows).populateItems();
        // Finds the menu row by its label in the resource array instead of a fixed index, so
        // reordering the menu does not break the helper.
        int row = Arrays.asList(home.getResources().getStringArray(R.array.slidingmenu_func_name_arr))
                .indexOf(home.getString(R.string.yin_shi_sms));
        rows.performItemClick(rows.getChildAt(row), row, row);
        return open(YinShiAccountActivity.class, waitForStart(home, YinShiAccountActivity.class));
    }

    /** The cloud sent a code and the button counts down. */
    private static void waitForSmsCode(final YinShiAccountActivity account, final String phone) throws Exception {
        final TextView button = (TextView) account.findViewById(R.id.btn_smscode);
        waitUntil("SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold: a code was issued, the button is disabled, and its label
                // shows the countdown suffix. Checking only the code could pass before the screen
                // updates.
                return CloudWorld.getSmsCode(phone) != null && !button.isEnabled()
                        && button.getText().toString().endsWith("秒后可重发");
            }
        });
    }

    private static void waitClosed(final YinShiAccountActivity account) throws Exception {
        waitUntil("screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing becomes true once finish() is called; the tests treat it as the sign
                // that a bind or clear completed.
                return account.isFinishing();
            }
        });
    }
}
