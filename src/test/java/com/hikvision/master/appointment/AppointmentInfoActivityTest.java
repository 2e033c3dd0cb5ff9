/*
 * Tests the appointment details screen opened from the list for the seeded 赵敏 appointment. One
 * test edits the appointment through AppointmentAddActivity. It checks that the phone, the QR code
 * on screen and in the saved file, and the list all reflect the same order. The other test shares
 * the QR picture, dismisses the cancel confirmation once, then confirms it and sees the row turn
 * cancelled. QR contents are decoded with ZXing, which needs real pixels, hence NATIVE graphics
 * mode on the edit test.
 */
package com.hikvision.master.appointment;

import static com.hikvision.master.AccountsSupport.click;
import static com.hikvision.master.AccountsSupport.open;
import static com.hikvision.master.AccountsSupport.toast;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static com.hikvision.master.appointment.AppointmentAddActivityTest.pickTime;
import static com.hikvision.master.appointment.AppointmentAddActivityTest.text;
import static com.hikvision.master.appointment.AppointmentAddActivityTest.value;
import static com.hikvision.master.appointment.AppointmentAddActivityTest.waitForQrCode;
import static com.hikvision.master.appointment.AppointmentSupport.openListFromHome;
import static com.hikvision.master.appointment.AppointmentSupport.row;
import static com.hikvision.master.appointment.AppointmentSupport.rows;
import static com.hikvision.master.appointment.AppointmentSupport.tapRow;
import static com.hikvision.master.appointment.AppointmentSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hikvision.master.AccountsSupport;
import com.hikvision.master.R;
import com.hikvision.master.server.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppointmentInfoActivityTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = AccountsSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens 赵敏's upcoming appointment from the list. */
    private static AppointmentInfoActivity openDetails(AppointmentMainActivity list) throws Exception {
        waitForRows(list, 2);
        tapRow(list, "赵敏");
        // waitForStart yields the intent the list started, and open builds the details activity
        // from it, since Robolectric records started activities without launching them.
        return open(AppointmentInfoActivity.class, waitForStart(list, AppointmentInfoActivity.class));
    }

    /** The details show the edited appointment and its new QR code (NATIVE graphics: real pixels to decode). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editFromDetailsChangesTheSameAppointmentAndItsQrCode() throws Exception {
        final AppointmentMainActivity list = openListFromHome();
        AppointmentInfoActivity info = openDetails(list);
        // Kept to prove at the end that the edit changed this order rather than adding a new one.
        String orderId = row(list, "赵敏").getOrderID();
        // The first QR code must be in place before editing, so the later wait sees its contents
        // change and not merely appear.
        waitForQrCode(info);

        click(info, R.id.btn_appointment_info_edit);
        // The edit screen is started for a result. Its intent is kept and handed back to
        // receiveResult so the result matches the request.
        Intent editIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        // Operate type 1 opens the form as a modify of the shown appointment.
        assertEquals(1, editIntent.getIntExtra("AppointmentOperateType", 0));
        AppointmentAddActivity edit = open(AppointmentAddActivity.class, editIntent);
        assertEquals(info.getString(R.string.appointment_info_edit), text(edit, R.id.activity_head_title));
        assertEquals("赵敏", value(edit, R.id.item_name));
        assertTrue(((CheckBox) edit.findViewById(R.id.appoint_gender_checkbox)).isChecked());
        assertEquals("13900000002", value(edit, R.id.item_phone));
        assertEquals("家政", text(edit, R.id.guest_quick_register_identity_title));
        assertEquals("1", ((EditText) edit.findViewById(R.id.edt_count)).getText().toString());

        ((EditText) edit.findViewById(R.id.item_phone).findViewById(R.id.guest_quick_register_edit_item_value))
                .setText("13900000009");
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pickTime(edit, R.id.item_end_time, nextYear, 3, 10, 11, 0);
        // Empties the queue of starts recorded so far, so the null check after saving proves the
        // save itself started no screen.
        while (shadowOf(edit).getNextStartedActivity() != null) {
            // drops the starts made so far
        }
        click(edit, R.id.appointment_add_save);
        waitUntil("the edit screen to close", () -> edit.isFinishing());
        // 901 is the result code the edit screen sets after the modify. The same code is delivered
        // to the details screen below, because Robolectric doesn't pass results between activities
        // itself.
        assertEquals(901, shadowOf(edit).getResultCode());
        assertNull(shadowOf(edit).getNextStartedActivity());

        shadowOf(info).receiveResult(editIntent, 901, null);
        assertEquals("13900000009", text(info, R.id.item_appointment_phone));
        final ImageView qr = (ImageView) info.findViewById(R.id.img_appointment_result_code);
        final File saved = new File(Environment.getExternalStorageDirectory(), "Download/visitor_qrcode.png");
        // The QR text must end with "&end=" plus the new end time, e.g. "&end=<nextYear>-03-10
        // 11:00:00". Both the bitmap on screen and the decoded saved file must carry it before the
        // wait ends.
        final String end = "&end=" + nextYear + "-03-10 11:00:00";
        waitUntil("the new QR code shown and saved", () -> qr.getDrawable() instanceof BitmapDrawable
                && qrText(((BitmapDrawable) qr.getDrawable()).getBitmap()).endsWith(end)
                && qrText(BitmapFactory.decodeFile(saved.getPath())).endsWith(end));

        // Back on the list: the same order changed, no new one.
        info.finish();
        // Calling onResume by hand makes the list reload as returning to it would.
        list.onResume();
        waitUntil("the changed phone in the list",
                () -> row(list, "赵敏") != null && "13900000009".equals(row(list, "赵敏").getPhoneNumber()));
        // Still two rows and the same order id: the modify changed the order in place.
        assertEquals(2, rows(list).size());
        assertEquals(orderId, row(list, "赵敏").getOrderID());
    }

    @Test
    public void detailsShowQrCodeShareItAndCancelAfterConfirmation() throws Exception {
        final AppointmentMainActivity list = openListFromHome();
        AppointmentInfoActivity info = openDetails(list);
        assertEquals(info.getString(R.string.appointment_info), text(info, R.id.activity_head_title));
        assertEquals("赵敏", text(info, R.id.item_appointment_name));
        assertEquals("1人", text(info, R.id.item_appointment_count));
        assertEquals("13900000002", text(info, R.id.item_appointment_phone));
        assertEquals("保洁", text(info, R.id.item_appointment_reason));
        waitForQrCode(info);

        click(info, R.id.activity_head_menu);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Share starts a chooser wrapping an ACTION_SEND whose stream is the saved picture. A
        // non-empty file at that Uri's path shows the picture was written before sharing.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(image.getPath()).length() > 0);

        click(info, R.id.btn_appointment_info_cancel);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // cancel_btn only closes the dialog; the appointment and the screen stay.
        confirm.findViewById(R.id.cancel_btn).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(info.isFinishing());

        click(info, R.id.btn_appointment_info_cancel);
        // confirm_btn sends the cancel. The screen finishes asynchronously, hence the wait before
        // the toast is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitUntil("the cancel to finish the screen", () -> info.isFinishing());
        assertEquals(info.getString(R.string.appointment_cancel_success), toast());

        list.onResume();
        // Status "4" is what the list row reports for the cancelled appointment.
        waitUntil("the cancelled status in the list", () -> "4".equals(status(list, "赵敏")));
        tapRow(list, "赵敏");
        // A cancelled row opens nothing when tapped.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** The text of the QR code in the picture, or "" when there is none. */
    private static String qrText(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Copies the pixels row by row (stride w) into one ARGB int array, the form
        // RGBLuminanceSource reads.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // HybridBinarizer turns luminance into black and white before QRCodeReader looks for a
            // code. A picture without a readable code throws ReaderException, which becomes "" so
            // a wait simply polls again.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (ReaderException e) {
            return "";
        }
    }

    private static String status(AppointmentMainActivity list, String name) {
        // Null while the row is absent, e.g. during a reload, so a wait keeps polling instead of
        // failing with NullPointerException.
        return row(list, name) == null ? null : row(list, name).getVisitorStatus();
    }
}
