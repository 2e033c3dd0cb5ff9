/*
 * Tests the appointment rules and the helpers behind them. It covers the form checks that stop a
 * save before anything reaches the server, and the server refusing to modify an order that was
 * cancelled meanwhile. It also covers AppointmentBusiness grouping items into day groups titled
 * today, yesterday or a date, and the time dialog's year and day ranges. Server state is queried
 * directly with post, so the tests can show that no appointment was added.
 */
package com.hikvision.master.appointment;

import static com.hikvision.master.AccountsSupport.click;
import static com.hikvision.master.AccountsSupport.loginToHome;
import static com.hikvision.master.AccountsSupport.open;
import static com.hikvision.master.AccountsSupport.toast;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static com.hikvision.master.appointment.AppointmentAddActivityTest.pickTime;
import static com.hikvision.master.appointment.AppointmentSupport.PASSWORD;
import static com.hikvision.master.appointment.AppointmentSupport.USER;
import static com.hikvision.master.appointment.AppointmentSupport.openListFromHome;
import static com.hikvision.master.appointment.AppointmentSupport.post;
import static com.hikvision.master.appointment.AppointmentSupport.row;
import static com.hikvision.master.appointment.AppointmentSupport.tapRow;
import static com.hikvision.master.appointment.AppointmentSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.hikvision.master.AccountsSupport;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.appointment.bean.AppointmentInfoParam;
import com.hikvision.master.server.stub.PlatformServer;
import com.hikvision.master.widget.VisitTimePickDialog;
import com.hikvision.master.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppointmentRulesTest {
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
    public void formChecksStopBadInputBeforeAnythingIsSent() throws Exception {
        loginToHome(USER, PASSWORD);
        AppointmentAddActivity add = open(AppointmentAddActivity.class, null);
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Valid next-year times are set first, so the earlier checks are the ones that fail.
        pickTime(add, R.id.item_start_time, nextYear, 5, 1, 9, 0);
        pickTime(add, R.id.item_end_time, nextYear, 5, 1, 10, 0);

        // Each save must stop at the next unmet rule with its own toast: incomplete input, phone,
        // car number, visitor count, start time, then end time. Correcting one input moves the
        // form on to the next.
        save(add, add.getString(R.string.appointment_add_text_not_completely_input));
        field(add, R.id.item_name).setText("王小明");
        // Eleven digits yet refused, so the phone check covers more than the length.
        field(add, R.id.item_phone).setText("12345678901");
        save(add, add.getString(R.string.visitor_phone_num_illegal));
        field(add, R.id.item_phone).setText("13912345678");
        ((EditText) add.findViewById(R.id.appoint_car_num_no_province)).setText("A1");
        save(add, add.getString(R.string.visitor_car_num_illegal));
        ((EditText) add.findViewById(R.id.appoint_car_num_no_province)).setText("b12345");
        // Lower-case b12345 gets past the car check, since the next toast is about the visitor
        // count.
        save(add, add.getString(R.string.appointment_add_text_empty_population));
        click(add, R.id.v_add);
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        // Calendar.MONTH is 0-based, hence +1 for pickTime's 1-based month; a start an hour in the
        // past is refused.
        pickTime(add, R.id.item_start_time, hourAgo.get(Calendar.YEAR), hourAgo.get(Calendar.MONTH) + 1,
                hourAgo.get(Calendar.DAY_OF_MONTH), hourAgo.get(Calendar.HOUR_OF_DAY), hourAgo.get(Calendar.MINUTE));
        save(add, add.getString(R.string.appointment_add_start_time_error));
        // A start at 11:00 now lies after the 10:00 end chosen above.
        pickTime(add, R.id.item_start_time, nextYear, 5, 1, 11, 0);
        save(add, add.getString(R.string.appointment_add_end_time_error));

        assertFalse(add.isFinishing());
        // The total is still the two seeded appointments, so no failed save reached the server.
        assertEquals(2, post("getVisitorList", "userID", Config.getIns().getUserID(),
                "sessionID", Config.getIns().getSessionID()).getAsJsonObject("Params").get("total").getAsInt());
    }

    @Test
    public void editSendsModifyWithTheOrderAndShowsTheServersRefusal() throws Exception {
        AppointmentMainActivity list = openListFromHome();
        waitForRows(list, 2);
        String orderId = row(list, "赵敏").getOrderID();
        tapRow(list, "赵敏");
        AppointmentInfoActivity info = open(AppointmentInfoActivity.class, waitForStart(list, AppointmentInfoActivity.class));
        click(info, R.id.btn_appointment_info_edit);
        Intent editIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        final AppointmentAddActivity edit = open(AppointmentAddActivity.class, editIntent);

        // Cancelled elsewhere meanwhile: a modify (type 1) of that order is refused, a new one (type 0) would pass.
        post("cancelVisitorAppoint", "userID", Config.getIns().getUserID(), "sessionID", Config.getIns().getSessionID(),
                "orderID", orderId, "operateType", "2");
        click(edit, R.id.appointment_add_save);
        // The refusal text comes from the server's reply and is shown as a toast.
        waitUntil("the server's refusal", () -> "该预约已失效,不能修改".equals(toast()));
        assertFalse(edit.isFinishing());
        // Still two orders: the refused modify added nothing.
        assertEquals(2, post("getVisitorList", "userID", Config.getIns().getUserID(),
                "sessionID", Config.getIns().getSessionID()).getAsJsonObject("Params").get("total").getAsInt());
    }

    @Test
    public void dayGroupingTitlesTodayYesterdayAndDates() {
        Calendar now = Calendar.getInstance();
        Calendar yesterday = day(-1);
        // Two items today (hours 2 and 1), then one each yesterday, ten days ago and 400 days ago,
        // giving group sizes 2, 1, 1, 1.
        List<AppointmentInfoParam> items = Arrays.asList(item(day(0), 2), item(day(0), 1), item(yesterday, 1),
                item(day(-10), 1), item(day(-400), 1));
        List<String> titles = new ArrayList<>();
        ArrayList<ArrayList<AppointmentInfoParam>> groups = new ArrayList<>();
        AppointmentBusiness.getIns().groupAppointmentInfoByDay(items, titles, groups);

        assertEquals(Arrays.asList(2, 1, 1, 1), sizes(groups));
        String today = RuntimeEnvironment.getApplication().getString(R.string.today);
        // "Yesterday" is recognised within the current month; across a month it is a date.
        String expectedYesterday = yesterday.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                ? RuntimeEnvironment.getApplication().getString(R.string.yesterday) : title(yesterday, now);
        // Dates in the current year are titled MM-dd and others yyyy-MM-dd. day(-400) always falls
        // in an earlier year, while day(-10) may too in early January, which title handles.
        assertEquals(Arrays.asList(today, expectedYesterday, title(day(-10), now), title(day(-400), now)), titles);

        groups.clear();
        titles.clear();
        // Item 4, the one from 400 days ago, grouped alone forms a single group.
        AppointmentBusiness.getIns().groupAppointmentInfoByDay(items.subList(4, 5), titles, groups);
        assertEquals(Arrays.asList(1), sizes(groups));
    }

    @Test
    public void timeWheelReachesNextYearAndFitsDaysToTheMonth() {
        // Opened without an intent, only as the host context for the dialog.
        AppointmentAddActivity add = open(AppointmentAddActivity.class, null);
        VisitTimePickDialog picker = new VisitTimePickDialog(add);
        final String[] picked = new String[1];
        // The listener keeps the formatted time so it can be asserted after ok.
        picker.setOnOkClickListener((strTime, time) -> picked[0] = strTime);
        picker.show();
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        picker.setWheelTime(nextYear + "-04-12 08:05:00");
        WheelView day = (WheelView) picker.findViewById(R.id.guest_time_day);
        // The day wheel is fitted to April, which has 30 days.
        assertEquals(30, day.getAdapter().getItemsCount());
        day.setCurrentItem(30);
        picker.findViewById(R.id.guest_time_ok).performClick();
        assertEquals(nextYear + "-04-30 08:05:00", picked[0]);
    }

    /**
     * Clicks save and asserts the latest toast, the only sign of which check stopped the save.
     */
    private static void save(AppointmentAddActivity add, String expectedToast) {
        click(add, R.id.appointment_add_save);
        assertEquals(expectedToast, toast());
    }

    private static EditText field(AppointmentAddActivity add, int item) {
        return (EditText) add.findViewById(item).findViewById(R.id.guest_quick_register_edit_item_value);
    }

    /**
     * Midnight today shifted by offset days. Adding to DAY_OF_MONTH rolls over months and years,
     * e.g. -1 on the 1st gives the last day of the previous month.
     */
    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    private static AppointmentInfoParam item(Calendar day, int hour) {
        // %<t reuses the Calendar for the month and the day, and the hour fills %02d, e.g. day(0)
        // and 2 give today's date followed by " 02:00:00".
        String start = String.format("%tY-%<tm-%<td %02d:00:00", day, hour);
        // Built through Gson, so only visitorStatus and startTime are set, with status "1" as for
        // an upcoming visit.
        return new Gson().fromJson("{\"visitorStatus\":\"1\",\"startTime\":\"" + start + "\"}", AppointmentInfoParam.class);
    }

    private static String title(Calendar day, Calendar now) {
        // Same-year dates drop the year, matching the titles the grouping is expected to give.
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? String.format("%tm-%<td", day)
                : String.format("%tY-%<tm-%<td", day);
    }

    /**
     * Reduces the groups to their sizes so they can be compared with one list.
     */
    private static List<Integer> sizes(List<ArrayList<AppointmentInfoParam>> groups) {
        List<Integer> sizes = new ArrayList<>();
        for (List<AppointmentInfoParam> g : groups) {
            sizes.add(g.size());
        }
        return sizes;
    }
}
