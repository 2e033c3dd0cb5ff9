/*
 * Checks the server-settings screen under Robolectric, starting from an app cleared by
 * AccountsSupport.resetApp. In the first test, LoginActivity sends a first start to
 * SetServerActivity, whose save action trims the address and port and stores them in Config. The
 * same test then picks an address in HistoryServerAddrListActivity and carries its result intent
 * back by hand. The second test enters bad values one at a time and reads each refusal from the
 * latest toast.
 */
package com.hikvision.master.server;

import static com.hikvision.master.AccountsSupport.click;
import static com.hikvision.master.AccountsSupport.open;
import static com.hikvision.master.AccountsSupport.toast;
import static com.hikvision.master.AccountsSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SetServerActivityTest {

    @Before
    public void clean() {
        // Runs before each test so no saved address survives; the first test needs this for
        // LoginActivity to ask for a server at all.
        AccountsSupport.resetApp();
    }

    @Test
    public void firstStartAsksForServerSavesItAndOffersHistory() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SetServerActivity setServer = open(SetServerActivity.class, AccountsSupport.waitForStart(login, SetServerActivity.class));
        // The spaces are typed on purpose: the values asserted after saving have none.
        type(setServer, R.id.server_config_adderss, " 192.168.1.20 ");
        type(setServer, R.id.server_config_port, "8443 ");
        // The header menu acts as the save button; a successful save finishes the screen.
        click(setServer, R.id.activity_head_menu);
        assertTrue(setServer.isFinishing());
        assertEquals("192.168.1.20", Config.getIns().getServerAddress());
        assertEquals("8443", Config.getIns().getServerPort());

        // A later visit lists the addresses used before and fills in the one tapped.
        Config.getIns().setServerAddrs("10.0.0.5");
        SetServerActivity again = Robolectric.buildActivity(SetServerActivity.class).setup().get();
        click(again, R.id.iv_history);
        ShadowActivity.IntentForResult request = shadowOf(again).getNextStartedActivityForResult();
        HistoryServerAddrListActivity history = open(HistoryServerAddrListActivity.class, request.intent);
        ListView list = (ListView) history.findViewById(R.id.list_view);
        // Robolectric builds list rows only on request; without this call getChildCount is 0 and
        // no row would be clicked.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.tv_server_addr);
            if ("10.0.0.5".equals(row.getText().toString())) {
                // Position and id are both i; every row whose text matches is clicked.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        Intent result = shadowOf(history).getResultIntent();
        // Robolectric does not pass results between activities, so the history screen's result is
        // handed to the settings screen by hand.
        shadowOf(again).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("10.0.0.5", ((EditText) again.findViewById(R.id.server_config_adderss)).getText().toString());
    }

    @Test
    public void malformedAddressOrPortIsRefused() {
        SetServerActivity setServer = Robolectric.buildActivity(SetServerActivity.class).setup().get();
        // With both fields empty, the empty-address message is the one shown.
        click(setServer, R.id.activity_head_menu);
        assertEquals(setServer.getString(R.string.server_address_empty), toast());
        // An octet above 255 fails the address format check.
        type(setServer, R.id.server_config_adderss, "300.1.1.1");
        click(setServer, R.id.activity_head_menu);
        assertEquals(setServer.getString(R.string.server_address_format_err), toast());
        // A host name is accepted as an address, so the port above 65535 is what gets refused
        // here.
        type(setServer, R.id.server_config_adderss, "platform.example");
        type(setServer, R.id.server_config_port, "70000");
        click(setServer, R.id.activity_head_menu);
        assertEquals(setServer.getString(R.string.server_port_format_err), toast());
        assertFalse(setServer.isFinishing());
        // None of the refused saves stored an address in Config.
        assertFalse(Config.getIns().hasConfigAddress());
    }
}
