/*
 * Tests adding an indoor unit to the cloud account from the unit list. One way hands a decoded QR
 * text to the scanner; the other types the serial and gives the verify code in a dialog. setUp
 * reloads the cloud world, signs in and opens the list, and tearDown resets CloudWorld. Since
 * adding finishes off the main thread, each test polls for RESULT_OK or a toast, then asks
 * CloudWorld whether the serial was added.
 */
package com.hikvision.master.live;

import static com.hikvision.master.live.IntercomSupport.clickDialogButton;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hikvision.master.R;
import com.videogo.openapi.CloudWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Adding an indoor unit: by its QR code (serial, verify code and model separated by "\r") and by
 * the typed serial with the verify code asked in a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AddIndoorUnitTest {

    private VisualIntercomActivity mList;

    @Before
    public void setUp() throws Exception {
        IntercomSupport.freshWorld();
        IntercomSupport.signIn();
        mList = VisualIntercomActivityTest.openList();
    }

    @After
    public void tearDown() {
        // Later tests (of other screens too) find the cloud of cloud.json.
        CloudWorld.reset();
    }

    /** Opens the scanner the way the list's add button does. */
    private AddEZQrcodeActivity openScanner() {
        mList.findViewById(R.id.img_addEZ).performClick();
        // The add button starts the scanner for a result with REQUEST_ADD_EZ_DEVICE; the test
        // builds the scanner from that recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(mList).getNextStartedActivityForResult();
        assertEquals(VisualIntercomActivity.REQUEST_ADD_EZ_DEVICE, started.requestCode);
        assertEquals(AddEZQrcodeActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddEZQrcodeActivity.class, started.intent).setup().get();
    }

    private static void waitForResultOk(final Activity activity) throws Exception {
        waitUntil("RESULT_OK", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both are needed: the activity finishes and has set RESULT_OK.
                return activity.isFinishing() && shadowOf(activity).getResultCode() == Activity.RESULT_OK;
            }
        });
    }

    private static void waitForToast(final String text) throws Exception {
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void qrCodeAddsTheUnitAndTheListShowsItOnReturn() throws Exception {
        AddEZQrcodeActivity scanner = openScanner();
        // The fields after the first are serial, verify code and model, matching the unit in WORLD
        // that is not yet added.
        scanner.decodeSuccess("ys7.com\r534567890\rNPQRST\rDS-KH6210-L");
        waitForResultOk(scanner);
        assertTrue(CloudWorld.isAdded("534567890"));

        // Delivering RESULT_OK makes the list reload; the new unit appears as the third row, index
        // 2.
        shadowOf(mList).receiveResult(new Intent(mList, AddEZQrcodeActivity.class), Activity.RESULT_OK, null);
        VisualIntercomActivityTest.waitForRows(mList, 3);
        assertEquals("书房室内机", VisualIntercomActivityTest.text(
                VisualIntercomActivityTest.row(mList, 2), R.id.list_dev_name));
    }

    @Test
    public void qrCodeWithAWrongVerifyCodeShowsItsError() throws Exception {
        AddEZQrcodeActivity scanner = openScanner();
        scanner.decodeSuccess("ys7.com\r534567890\rABCDEF\rDS-KH6210-L");
        // A wrong code gives its toast while the scanner stays open and nothing is added.
        waitForToast(scanner.getString(R.string.add_fail_verifycode_error));
        assertFalse(scanner.isFinishing());
        assertFalse(CloudWorld.isAdded("534567890"));
    }

    @Test
    public void qrTextNeedsFourFieldsANineDigitSerialAndAnIndoorModel() throws Exception {
        AddEZQrcodeActivity scanner = openScanner();
        String codeError = scanner.getString(R.string.live_code_error);
        // Only three fields, so the code error is shown.
        scanner.decodeSuccess("ys7.com\r534567890\rNPQRST");
        waitForToast(codeError);
        // Cleared so the next wait cannot be satisfied by the previous, identical toast.
        ShadowToast.reset();
        // Nine characters but one is not a digit, so the same error is shown.
        scanner.decodeSuccess("ys7.com\r53456789X\rNPQRST\rDS-KH6210-L");
        waitForToast(codeError);
        // Valid format, but the model in WORLD is a camera, so the not-indoor error is shown.
        scanner.decodeSuccess("ys7.com\r545678901\rUVWXYZ\rDS-2CD2T45");
        waitForToast(scanner.getString(R.string.add_fail_not_indoor));
        assertFalse(CloudWorld.isAdded("534567890"));
    }

    @Test
    public void typedSerialEnablesAddAtNineCharactersAndAsksForTheVerifyCode() throws Exception {
        AddEZQrcodeActivity scanner = openScanner();
        scanner.findViewById(R.id.add_by_input).performClick();
        ShadowActivity.IntentForResult started = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(SeriesNumSearchActivity.class.getName(), started.intent.getComponent().getClassName());
        SeriesNumSearchActivity search =
                Robolectric.buildActivity(SeriesNumSearchActivity.class, started.intent).setup().get();

        EditText serial = (EditText) search.findViewById(R.id.seriesNumberEt);
        serial.setText("53456789");
        // Eight characters keep add disabled; the ninth enables it.
        assertFalse(search.findViewById(R.id.btn_add).isEnabled());
        serial.setText("534567890");
        assertTrue(search.findViewById(R.id.btn_add).isEnabled());
        search.findViewById(R.id.btn_add).performClick();

        waitUntil("the verify code dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        // The code field is the second child of the dialog's custom view.
        ViewGroup form = (ViewGroup) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
        ((EditText) form.getChildAt(1)).setText("NPQRST");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForResultOk(search);
        assertTrue(CloudWorld.isAdded("534567890"));

        // The scanner passes the result on to the list.
        shadowOf(scanner).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
    }
}
