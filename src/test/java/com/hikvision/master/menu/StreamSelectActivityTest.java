/*
 * Drives the stream-quality screen end to end under Robolectric. A stub platform server is started
 * and a login lands on the home activity. The side-menu row labelled with the stream string is
 * clicked, and the stream screen is built from the intent that click started. The test checks the
 * default fluent choice, taps the high option, then expects the stored type, a refresh broadcast
 * and the screen finishing. The server is stopped in finally, so a failed assertion does not leave
 * it running.
 */
package com.hikvision.master.menu;

import static com.hikvision.master.AccountsSupport.loginToHome;
import static com.hikvision.master.AccountsSupport.open;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.Config;
import com.hikvision.master.Constants;
import com.hikvision.master.R;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.server.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamSelectActivityTest {

    @Test
    public void sideMenuStreamRowStoresChoiceSendsRefreshAndCloses() throws Exception {
        PlatformServer server = AccountsSupport.startServer();
        try {
            MainActivity home = loginToHome("13800000001", "Abc12345");
            ListView rows = (ListView) home.findViewById(R.id.sliding_menu_listview);
            // ListView rows exist as children only after the shadow populates them; without this,
            // getChildAt returns null and the click reaches nothing.
            shadowOf(rows).populateItems();
            // The row is found by its label rather than a fixed index; indexOf gives -1 if the
            // label is not in the menu array, and the click then fails.
            int row = Arrays.asList(home.getResources().getStringArray(R.array.slidingmenu_func_name_arr))
                    .indexOf(home.getString(R.string.tx_stream));
            rows.performItemClick(rows.getChildAt(row), row, row);
            StreamSelectActivity stream = open(StreamSelectActivity.class, waitForStart(home, StreamSelectActivity.class));
            assertEquals(home.getString(R.string.tx_stream), ((TextView) stream.findViewById(R.id.activity_head_title)).getText().toString());
            assertTrue(((RadioButton) stream.findViewById(R.id.rb_fluent)).isChecked());

            stream.findViewById(R.id.rb_high).performClick();
            assertEquals(1, Config.getIns().getStreamType());
            List<Intent> sent = shadowOf(stream).getBroadcastIntents();
            // Only the last broadcast is checked, so broadcasts sent earlier while the screens
            // opened do not affect the result.
            assertEquals(Constants.BroadcastAction.stream_type_refresh, sent.get(sent.size() - 1).getAction());
            assertTrue(stream.isFinishing());
        } finally {
            server.stop();
        }
    }

}
