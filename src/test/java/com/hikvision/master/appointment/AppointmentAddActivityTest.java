/*
 * Robolectric test that books a visitor appointment end to end against a local PlatformServer,
 * started before each test and stopped after it. The test opens the appointment list from home and
 * fills the add form from a history visitor, an identity, a province and wheel-picked times. It
 * then saves and checks the info screen, the stored AppointmentInfoParam and the QR picture. The
 * helpers read fields inside compound form items, tap adapter items by their visible text and
 * drive the time dialog; tapItem and pickTime idle the main looper after each tap so that dialogs
 * and posted work settle before the next read.
 */
package com.hikvision.master.appointment;

import static com.hikvision.master.AccountsSupport.click;
import static com.hikvision.master.AccountsSupport.open;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static com.hikvision.master.appointment.AppointmentSupport.openListFromHome;
import static com.hikvision.master.appointment.AppointmentSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.R;
import com.hikvision.master.appointment.bean.AppointmentInfoParam;
import com.hikvision.master.server.stub.PlatformServer;
import com.hikvision.master.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppointmentAddActivityTest {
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
    public void newAppointmentFromHistoryIdentityProvinceAndTimesOpensItsQrCode() throws Exception {
        AppointmentMainActivity list = openListFromHome();
        waitForRows(list, 2);
        click(list, R.id.imgview_appointment_add);
        // The add screen is built from the intent the list actually started, not from a new one.
        final AppointmentAddActivity add = open(AppointmentAddActivity.class, waitForStart(list, AppointmentAddActivity.class));

        // History visitors from getHistoryVisitor; a tap fills the form.
        final GridView history = (GridView) add.findViewById(R.id.appointment_add_history_gridview);
        waitUntil("the history visitors", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Null is checked first because the grid may have no adapter yet.
                return history.getAdapter() != null && history.getAdapter().getCount() == 2;
            }
        });
        tapItem(history, "李四");
        assertEquals("李四", value(add, R.id.item_name));
        assertEquals("13900000001", value(add, R.id.item_phone));
        assertEquals("浙", text(add, R.id.appoint_car_num_province));
        assertEquals("A12345", text(add, R.id.appoint_car_num_no_province));
        // A visitor without a plate keeps none of the last one's.
        tapItem(history, "赵敏");
        assertEquals("", text(add, R.id.appoint_car_num_no_province));
        // Tapping 李四 again shows that his plate and identity come back after switching to a
        // visitor without a plate.
        tapItem(history, "李四");
        assertEquals("A12345", text(add, R.id.appoint_car_num_no_province));
        assertEquals("亲友", text(add, R.id.guest_quick_register_identity_title));

        // Identity from getIdentityList in the list dialog.
        click(add, R.id.guest_quick_register_identity_btn);
        waitUntil("the identity dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // A dialog counts only while it is showing and holds the list view, so an earlier
                // dialog cannot end the wait.
                return d != null && d.isShowing() && d.findViewById(R.id.widget_listview) != null;
            }
        });
        Dialog identities = ShadowDialog.getLatestDialog();
        tapItem((ListView) identities.findViewById(R.id.widget_listview), "快递");
        identities.findViewById(R.id.ok).performClick();
        assertEquals("快递", text(add, R.id.guest_quick_register_identity_title));

        // Province from the province dialog.
        click(add, R.id.appoint_car_num_province);
        tapItem((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.province_gridview), "苏");
        assertEquals("苏", text(add, R.id.appoint_car_num_province));

        // Times from the wheel dialog, next year (the year wheel reaches it).
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pickTime(add, R.id.item_start_time, nextYear, 3, 10, 9, 30);
        pickTime(add, R.id.item_end_time, nextYear, 3, 10, 11, 0);
        // Stored times use zero-padded yyyy-MM-dd HH:mm:ss, so 9 and 30 read 09:30:00.
        assertEquals(nextYear + "-03-10 09:30:00", value(add, R.id.item_start_time));

        // Two visitors, male (unchecked).
        click(add, R.id.v_add);
        // The two taps give the 2人 count that the info screen shows below.
        click(add, R.id.v_add);
        ((EditText) add.findViewById(R.id.item_reason).findViewById(R.id.guest_quick_register_edit_item_value)).setText("送货");

        click(add, R.id.appointment_add_save);
        // Saving counts as a success only if the add screen starts AppointmentInfoActivity with
        // title key 1 and finishes itself.
        Intent success = waitForStart(add, AppointmentInfoActivity.class);
        assertEquals(1, success.getIntExtra("AppointmentInfoTitleKey", 0));
        assertTrue(add.isFinishing());

        AppointmentInfoActivity info = open(AppointmentInfoActivity.class, success);
        assertEquals(info.getString(R.string.appointment_success), text(info, R.id.activity_head_title));
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_appointment_result_success).getVisibility());
        assertEquals("李四", text(info, R.id.item_appointment_name));
        assertEquals("2人", text(info, R.id.item_appointment_count));
        // The plate joins the picked province 苏 with the history plate A12345, which shows that
        // the province change survived.
        assertEquals("苏A12345", text(info, R.id.item_appointment_car));
        assertEquals("送货", text(info, R.id.item_appointment_reason));
        // Identity and end time are checked on the request held by AppointmentBusiness, since the
        // screen assertions above do not cover them.
        AppointmentInfoParam booked = AppointmentBusiness.getIns().getmAppointmentInfoParam();
        assertEquals("快递", booked.getIdentityName());
        assertEquals(nextYear + "-03-10 11:00:00", booked.getEndTime());
        waitForQrCode(info);
    }

    /** The QR picture from getPic shows and is saved for sharing. */
    static void waitForQrCode(AppointmentInfoActivity info) throws Exception {
        final ImageView qr = (ImageView) info.findViewById(R.id.img_appointment_result_code);
        final File saved = new File(Environment.getExternalStorageDirectory(), "Download/visitor_qrcode.png");
        waitUntil("the QR picture shown and saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // File.length is 0 for a missing file, so a positive length means the save has
                // written bytes.
                return qr.getDrawable() != null && saved.length() > 0;
            }
        });
    }

    /**
     * Opens the wheel dialog of one form item and sets each wheel by index: the year index is year
     * - 1950, the month and day are one less than their values, and the hour and minute are their
     * own indexes, so month 3, day 10, hour 9, minute 30 give 2, 9, 9 and 30. The looper is idled
     * after opening so getLatestDialog returns the new dialog, and again after OK so the form
     * field is updated.
     */
    static void pickTime(AppointmentAddActivity add, int item, int year, int month, int day, int hour, int minute) {
        add.findViewById(item).findViewById(R.id.guest_quick_register_edit_item_value).performClick();
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.guest_time_year)).setCurrentItem(year - 1950);
        ((WheelView) picker.findViewById(R.id.guest_time_month)).setCurrentItem(month - 1);
        ((WheelView) picker.findViewById(R.id.guest_time_day)).setCurrentItem(day - 1);
        ((WheelView) picker.findViewById(R.id.guest_time_hour)).setCurrentItem(hour);
        ((WheelView) picker.findViewById(R.id.guest_time_minute)).setCurrentItem(minute);
        picker.findViewById(R.id.guest_time_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row or cell whose text is the given one. */
    static void tapItem(AdapterView<?> view, String label) {
        // Robolectric does not lay out adapter views, so populateItems creates the children that
        // the loop reads. The index i is passed as both position and id, and an unknown label
        // fails the test instead of tapping nothing.
        shadowOf(view).populateItems();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (label.equals(firstText(child))) {
                view.performItemClick(child, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /**
     * Searches depth first for the first TextView and returns its text even when it is empty, so a
     * blank first label hides later labels in the same item.
     */
    private static String firstText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = firstText(g.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Form rows are compound items, so the text is read from the child
     * guest_quick_register_edit_item_value inside the given item id.
     */
    static String value(android.app.Activity a, int item) {
        return ((TextView) a.findViewById(item).findViewById(R.id.guest_quick_register_edit_item_value)).getText().toString();
    }
}
