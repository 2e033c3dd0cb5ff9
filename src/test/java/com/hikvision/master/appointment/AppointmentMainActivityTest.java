/*
 * Tests the appointment list. It covers paging by pull-to-refresh and pull-to-load-more, grouping
 * rows by day, which rows open details, and the empty state for a user without appointments. Ten
 * extra appointments are booked on the stub server with AppointmentSupport.book. pull simulates
 * the drag with touch events, so the list's own refresh and load-more paths run.
 */
package com.hikvision.master.appointment;

import static com.hikvision.master.AccountsSupport.open;
import static com.hikvision.master.AccountsSupport.toast;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static com.hikvision.master.appointment.AppointmentSupport.book;
import static com.hikvision.master.appointment.AppointmentSupport.listView;
import static com.hikvision.master.appointment.AppointmentSupport.openListFromHome;
import static com.hikvision.master.appointment.AppointmentSupport.post;
import static com.hikvision.master.appointment.AppointmentSupport.rows;
import static com.hikvision.master.appointment.AppointmentSupport.tapRow;
import static com.hikvision.master.appointment.AppointmentSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;
import com.hikvision.master.AccountsSupport;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.appointment.bean.AppointmentInfoParam;
import com.hikvision.master.server.stub.PlatformServer;
import com.hikvision.master.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppointmentMainActivityTest {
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
    public void listPagesByTenGroupsByDayAndOpensOnlyOpenItems() throws Exception {
        final AppointmentMainActivity list = openListFromHome();
        waitForRows(list, 2);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 10; i++) {
            // Each booked time steps back one second from now, close enough that the test expects
            // them all in today's group.
            book("访客" + i, now - i * 1000L);
        }

        // Two seeded plus ten booked appointments make twelve. The refresh shows the first page of
        // ten, and one load-more adds the remaining two.
        pull(list, true);
        waitForRows(list, 10);
        pull(list, false);
        waitForRows(list, 12);

        // Groups newest day first; each group holds one day and is titled by it.
        ExpandableListAdapter adapter = listView(list).getExpandableListAdapter();
        String lastDay = null;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // The day is the yyyy-MM-dd prefix of the group's first start time; every child of the
            // group must share it.
            String day = ((AppointmentInfoParam) adapter.getChild(g, 0)).getStartTime().substring(0, 10);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                AppointmentInfoParam p = (AppointmentInfoParam) adapter.getChild(g, c);
                assertEquals(day, p.getStartTime().substring(0, 10));
                if (p.getVisitorName().startsWith("访客")) {
                    assertEquals(list.getString(R.string.today), adapter.getGroup(g));
                }
            }
            // On yyyy-MM-dd strings, text order is date order, so strictly smaller means an older
            // day and no day appears in two groups.
            assertTrue(lastDay == null || day.compareTo(lastDay) < 0);
            lastDay = day;
        }
        // The last group isn't today, so at least one seeded appointment lies on an earlier day.
        assertNotEquals(list.getString(R.string.today), adapter.getGroup(adapter.getGroupCount() - 1));

        // With all twelve loaded, a further pull brings the no-more-data toast and adds no rows.
        pull(list, false);
        assertEquals(list.getString(R.string.no_more_data), toast());
        assertEquals(12, rows(list).size());

        // 李四's visit has ended (status 3): no details. 赵敏's is upcoming (status 1).
        tapRow(list, "李四");
        assertNull(shadowOf(list).getNextStartedActivity());
        tapRow(list, "赵敏");
        Intent details = waitForStart(list, AppointmentInfoActivity.class);
        // Title key 2 marks details opened from the list, as against 1 after a save.
        assertEquals(2, details.getIntExtra("AppointmentInfoTitleKey", 0));
        AppointmentInfoActivity info = open(AppointmentInfoActivity.class, details);
        assertEquals("赵敏", ((android.widget.TextView) info.findViewById(R.id.item_appointment_name)).getText().toString());
    }

    @Test
    public void listWithoutAppointmentsShowsTheEmptyText() throws Exception {
        // The second seeded user has none; the server wants a password change first.
        JsonObject login = post("updatePwdAndLoginForC", "userName", "13800000002",
                "oldPassword", "0cb5996deaf41d2dd4cfa5d6971c5111", "newPassword", StringUtil.MD5Encrypt("Xyz12345"));
        // The login reply's Params carry the userId and sessionID that Config needs for the list
        // to query as this user.
        JsonObject params = login.getAsJsonObject("Params");
        Config.getIns().setUserID(params.get("userId").getAsString());
        Config.getIns().setSessionID(params.get("sessionID").getAsString());

        // Opened directly rather than from home, since Config already holds this user's session.
        final AppointmentMainActivity list = open(AppointmentMainActivity.class, null);
        waitUntil("the empty text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.txt_empty).getVisibility() == View.VISIBLE
                        && listView(list).getExpandableListAdapter() != null;
            }
        });
        assertEquals(0, rows(list).size());
        // An empty list view is hidden, leaving only the empty text.
        assertEquals(View.GONE, listView(list).getVisibility());
    }

    /** Drags the list down from its top (fromStart) or up from its end, as a user pulls it. */
    static void pull(AppointmentMainActivity list, boolean fromStart) {
        ExpandableListView view = listView(list);
        // Scrolls to the first or last item first, because the drag is meant to start from that
        // edge of the list.
        view.setSelection(fromStart ? 0 : view.getCount() - 1);
        ShadowLooper.idleMainLooper();
        View pullView = list.findViewById(R.id.list_appointment_main);
        float y = pullView.getHeight() / 2f;
        // 200 dp in pixels through the display density, downward (+) for a refresh and upward (−)
        // for load-more; at density 1.5 this is ±300 px.
        float dy = (fromStart ? 1 : -1) * 200 * list.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, two moves at half and full distance, then up, 10 ms apart, the sequence a finger
        // drag produces; idling afterwards runs what the release posted.
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + dy / 2, 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y + dy, 0));
        ShadowLooper.idleMainLooper();
    }
}
