/*
 * Robolectric tests of the parking screens: the portal (ParkNewActivity), the map screen
 * (MapParkActivity) and the pay page, run against a PlatformServer that is started before each
 * test and stopped after it. Tests open the portal with openPark and, where a car is needed, fetch
 * that car's parking record by plate and open its map. They then act through the page bridges,
 * clicks or activity results, and assert on listener answers, toasts, dialogs, started intents,
 * loaded URLs or the stored beacon table. Asynchronous outcomes are polled with waitUntil, and
 * PayTask's forced result status is cleared after every test.
 */
package com.pelnezo.park1_1;

import static com.hikvision.master.AccountsSupport.toast;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static com.pelnezo.park1_1.ParkingSupport.advertisement;
import static com.pelnezo.park1_1.ParkingSupport.bluetooth;
import static com.pelnezo.park1_1.ParkingSupport.bridge;
import static com.pelnezo.park1_1.ParkingSupport.carInfo;
import static com.pelnezo.park1_1.ParkingSupport.lastUrl;
import static com.pelnezo.park1_1.ParkingSupport.openMap;
import static com.pelnezo.park1_1.ParkingSupport.openPark;
import static com.pelnezo.park1_1.ParkingSupport.portalView;
import static com.pelnezo.park1_1.ParkingSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.bluetooth.le.iBeaconClass;
import com.google.gson.JsonObject;
import com.hikvision.master.AccountsSupport;
import com.hikvision.master.park.ParkNewActivity;
import com.hikvision.master.park.ParkNewQrcodeScanActivity;
import com.hikvision.master.server.stub.PlatformServer;
import com.pelnezo.db.DbService;
import com.pelnezo.db.bean.IBeaconCollect;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.bussiness.ParkLocationBussiness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The rules the parking jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParkingSupport.RecordingWebView.class)
public class ParkingRulesTest {
    /**
     * Proximity UUID written into the test advertisement; the parser is expected to hand it back
     * in lower case.
     */
    private static final String UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
    private PlatformServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = AccountsSupport.startServer();
        base = "https://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer() {
        // The screens are closed before the server stops, so none of them is still open while its
        // server goes away.
        ParkingSupport.closeAll();
        // The forced PayTask status is static, so null clears the value the Alipay test set before
        // any later test pays.
        PayTask.setResultStatusForTest(null);
        server.stop();
    }

    @Test
    public void qrCodeIsTheTextAfterTheLastMarkerOrA32CharacterId() throws Exception {
        // Bluetooth is on before the map opens; the beacon test shows that with it off the map
        // first asks to enable it.
        bluetooth(true);
        MapParkActivity map = openMap(openPark(base), record(base, "浙A88888")).get();
        String id = "1f1d8a3d2ba045349cb6eefff0c305a4";
        // Text that is not a code, and a null content, both give isOk false with error code 2.
        assertEquals("[false 2]", check(map, "hello"));
        assertEquals("[false 2]", check(map, null));
        // The link holds two "qrcode=" markers; only the value after the last one, the
        // 32-character id, makes the check pass, so taking the first value, "0000", would fail.
        assertEquals("[true -1]", check(map, "https://a/?qrcode=0000&b=https://p/?qrcode=" + id));
        // A bare 32-character id passes as well; on success the error code is -1.
        assertEquals("[true -1]", check(map, id));
        // A well-formed code of the other park is refused by the platform.
        assertEquals("[false 2]", check(map, "d2a3d270cee545f8a0a47c30cfe01629"));
    }

    /**
     * Runs scanCodeSuccess with request 1 and a listener that appends "isOk errCode" to a list. It
     * waits until the list has an entry and returns the list's toString, so true with -1 gives
     * "[true -1]". A second answer arriving before the wait ends would show as "[true -1, ...]"
     * and fail the comparison.
     */
    private static String check(Activity map, String content) throws Exception {
        final List<String> answer = new ArrayList<String>();
        ParkLocationBussiness.getIns().scanCodeSuccess(map, 1, content, new ParkLocationBussiness.OnCodeInfoListener() {
            @Override
            public void onCodeInfoChecked(boolean isOk, int errCode) {
                answer.add(isOk + " " + errCode);
            }
        });
        // waitUntil polls the Callable; the text names what is awaited.
        waitUntil("the code checked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answer.isEmpty();
            }
        });
        return answer.toString();
    }

    @Test
    public void alipayResultCodesGiveTheirToastsAndPaidReloadsThePortal() throws Exception {
        ParkNewActivity park = openPark(base);
        final WebView portal = portalView(park);
        // Order JSON handed to the portal bridge's aliPay: a trade number and a fee.
        String order = "{\"out_trade_no\":\"BILL202401010001\",\"total_fee\":\"12.00\"}";
        // Each pair is a forced PayTask result status and the toast text expected for it, read
        // from string resources: 8000 paying, 4000 failure, 6001 cancelled by user, 9000 success.
        String[][] answers = {{"8000", park.getString(R.string.paying)}, {"4000", park.getString(R.string.pay_failure)},
                {"6001", park.getString(R.string.pay_cancelled_by_user)}, {"9000", park.getString(R.string.pay_success)}};
        for (final String[] answer : answers) {
            PayTask.setResultStatusForTest(answer[0]);
            bridge(portal).aliPay(order);
            // Each round waits for its own toast text. The four texts differ, so a toast left over
            // from the previous round cannot satisfy the wait.
            waitUntil(answer[1], new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return answer[1].equals(toast());
                }
            });
        }
        // After all four answers the portal holds exactly two loaded URLs, and the last is the
        // start page. The test name ties the reload to the paid (9000) answer.
        assertEquals(base + "/portal/app_index.html", lastUrl(portal));
        assertEquals(2, ParkingSupport.urls(portal).size());
    }

    @Test
    public void payWithoutARecordShowsThePlatformsMessage() throws Exception {
        bluetooth(true);
        // The record of plate 浙A66666 is the one whose pay click shows a dialog instead of opening
        // the pay page.
        MapParkActivity map = openMap(openPark(base), record(base, "浙A66666")).get();
        map.findViewById(R.id.payCar).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暂无待缴费用", ((TextView) dialog.findViewById(R.id.message_tv)).getText().toString());
        // The dialog's button must close the dialog and start nothing, so no pay page opens for a
        // car with nothing due.
        dialog.findViewById(R.id.btn_has_record).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void beaconsComeAfterTheBluetoothPromptAndReplaceTheLastParksTable() throws Exception {
        // The adapter starts off, so opening the map has to raise the enable prompt.
        BluetoothAdapter adapter = bluetooth(false);
        ParkNewActivity park = openPark(base);
        JsonObject first = record(base, "浙A88888");
        first.addProperty("img", "");
        bridge(portalView(park)).selectCar(first.toString());
        first.remove("parkID");
        bridge(portalView(park)).searchCar(carInfo(first));
        // waitForStart returns the intent the portal used to start MapParkActivity, and the map is
        // built from that intent.
        ActivityController<MapParkActivity> firstMap = ParkingSupport.open(MapParkActivity.class, waitForStart(park, MapParkActivity.class));
        MapParkActivity map = firstMap.get();
        // The prompt is a for-result start of ACTION_REQUEST_ENABLE. The beacon table is only
        // checked after its result returns.
        ShadowActivity.IntentForResult prompt = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());

        // The adapter is switched on before RESULT_OK is delivered, as when a user accepts the
        // prompt; the result goes back with the prompt's own intent.
        shadowOf(adapter).setEnabled(true);
        shadowOf(map).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        waitForTable(5, 1);

        // Back to the portal, another car.
        ParkingSupport.close(firstMap);
        openMap(park, record(base, "浙A66666"));
        // Four rows, all of park 2, with none of park 1 left, so opening another park's map
        // replaces the table rather than adding to it.
        waitForTable(4, 2);
    }

    /**
     * Polls the stored beacon table until it holds exactly size rows, all with parkID parkId. The
     * park check runs first, so a table mixing parks never passes even when its size matches. For
     * (4, 2), four rows of park 2 pass, while three of park 2 plus one of park 1 fail at the
     * park-1 row.
     */
    private static void waitForTable(final int size, final int parkId) throws Exception {
        waitUntil(size + " beacons of park " + parkId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<IBeaconCollect> all = DbService.getInstance().loadAllIBeaconCollect();
                for (IBeaconCollect beacon : all) {
                    if (beacon.getParkID() != parkId) {
                        return false;
                    }
                }
                return all.size() == size;
            }
        });
    }

    @Test
    public void theMapPagesBridgeActsOnTheMapScreen() throws Exception {
        bluetooth(true);
        MapParkActivity map = openMap(openPark(base), record(base, "浙A88888")).get();
        WebView web = (WebView) map.findViewById(R.id.wv_park_map);
        // Two history entries, so the map WebView has a page to go back to.
        shadowOf(web).pushEntryToHistory("file:///android_asset/ol3/ol3.html");
        shadowOf(web).pushEntryToHistory("file:///android_asset/ol3/ol3.html#route");
        bridge(web).goBack();
        // Idling the main looper first lets any work the bridge posted there run before the goBack
        // count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        bridge(web).scanCoupon();
        ShadowActivity.IntentForResult scan = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(MapQrcodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started for result with request code 101, the code its answer comes back
        // under.
        assertEquals(101, scan.requestCode);
        // nativeGoback answers true and finishes the map screen.
        assertTrue(bridge(web).nativeGoback());
        assertTrue(map.isFinishing());
    }

    @Test
    public void aCouponScannedOnThePayPageGoesBackIntoIt() throws Exception {
        bluetooth(true);
        MapParkActivity map = openMap(openPark(base), record(base, "浙A88888")).get();
        map.findViewById(R.id.payCar).performClick();
        // This car, unlike 浙A66666, opens the pay page on the pay click. The page is built from
        // the intent the map started.
        PayFreeActivity pay = Robolectric.buildActivity(PayFreeActivity.class, waitForStart(map, PayFreeActivity.class)).setup().get();
        WebView web = (WebView) pay.findViewById(R.id.park_webview);
        bridge(web).scanCoupon();
        ShadowActivity.IntentForResult scan = shadowOf(pay).getNextStartedActivityForResult();
        // The scanner is built from the intent the pay page started it with, so it sees the same
        // extras.
        MapQrcodeScanActivity scanner = Robolectric.buildActivity(MapQrcodeScanActivity.class, scan.intent).setup().get();
        scanner.decodeSuccess("COUPON7777");
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are handed to the pay page by hand, with the
        // request intent, as a return from the scanner would deliver them.
        shadowOf(pay).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The scanned code reaches the page as a javascript: URL calling inputCode with the code
        // in quotes.
        assertEquals("javascript:inputCode(\"COUPON7777\")", lastUrl(web));
    }

    @Test
    public void portalScanIconOpensTheScannerAndABlankPageKeepsTheParkTitle() throws Exception {
        ParkNewActivity park = openPark(base);
        park.findViewById(R.id.activity_head_menu).performClick();
        Intent scan = waitForStart(park, ParkNewQrcodeScanActivity.class);
        // The default of 0 makes a missing extra fail as well as a wrong one.
        assertEquals(1, scan.getIntExtra("CODE_SCAN_KEY", 0));

        WebView web = portalView(park);
        // A real title comes first and then about:blank. The head must show park_title, neither
        // "about:blank" nor the earlier "寻车".
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "寻车");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "about:blank");
        assertEquals(park.getString(R.string.park_title),
                ((TextView) park.findViewById(R.id.activity_head_title)).getText().toString());
    }

    @Test
    public void iBeaconAdvertisementsAreParsedOthersAreNot() {
        BluetoothAdapter adapter = bluetooth(true);
        // Scan data built for major 10001, minor 258 and measured power -59, received at RSSI -70.
        iBeaconClass.iBeacon beacon = iBeaconClass.fromScanData(adapter.getRemoteDevice("00:11:22:33:44:55"), -70,
                advertisement(UUID, 10001, 258, -59));
        assertEquals(UUID.toLowerCase(), beacon.proximityUuid);
        assertEquals(10001, beacon.major);
        assertEquals(258, beacon.minor);
        assertEquals(-59, beacon.txPower);
        assertEquals("00:11:22:33:44:55", beacon.bluetoothAddress);
        // An RSSI of -70 is weaker than the -59 measured power, so the distance estimate lies
        // beyond one metre.
        assertTrue(beacon.distance > 1);

        byte[] other = advertisement(UUID, 1, 1, -59);
        // Changing this single byte of an otherwise valid advertisement is enough for the parser
        // to return null.
        other[5] = 0x06;
        assertNull(iBeaconClass.fromScanData(null, -70, other));
        // Three bytes are too short to be an iBeacon advertisement and give null.
        assertNull(iBeaconClass.fromScanData(null, -70, new byte[] {2, 1, 6}));
    }
}
