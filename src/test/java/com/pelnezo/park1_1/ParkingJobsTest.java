/*
 * Robolectric tests of the parking screens reached from home, run against a local PlatformServer
 * on 127.0.0.1. The server starts before each test and stops after ParkingSupport has closed its
 * screens. WebViews are shadowed by ParkingSupport.RecordingWebView, and the ParkingSupport
 * helpers open screens, play page loads, call the page bridge, fetch server pages and read
 * recorded URLs. The tests cover portal titles and the back key, finding a car by beacons,
 * locating by QR code, scanning a coupon, paying, and reserving spaces until the park is full.
 */
package com.pelnezo.park1_1;

import static com.hikvision.master.AccountsSupport.toast;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static com.pelnezo.park1_1.ParkingSupport.advertisement;
import static com.pelnezo.park1_1.ParkingSupport.bluetooth;
import static com.pelnezo.park1_1.ParkingSupport.bridge;
import static com.pelnezo.park1_1.ParkingSupport.fetch;
import static com.pelnezo.park1_1.ParkingSupport.lastUrl;
import static com.pelnezo.park1_1.ParkingSupport.loaded;
import static com.pelnezo.park1_1.ParkingSupport.openMap;
import static com.pelnezo.park1_1.ParkingSupport.openPark;
import static com.pelnezo.park1_1.ParkingSupport.pageLoaded;
import static com.pelnezo.park1_1.ParkingSupport.portalData;
import static com.pelnezo.park1_1.ParkingSupport.portalView;
import static com.pelnezo.park1_1.ParkingSupport.record;
import static com.pelnezo.park1_1.ParkingSupport.showCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.hikvision.master.AccountsSupport;
import com.hikvision.master.park.ParkNewActivity;
import com.hikvision.master.park.ParkNewQrcodeScanActivity;
import com.hikvision.master.server.stub.PlatformServer;
import com.pelnezo.db.DbService;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.bean.CarInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The parking jobs from the home screen's parking item, against the platform server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParkingSupport.RecordingWebView.class)
public class ParkingJobsTest {
    private PlatformServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = AccountsSupport.startServer();
        // Base URL of the server, put in front of every expected portal and API URL.
        base = "https://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer() {
        // Screens are closed before the server is stopped.
        ParkingSupport.closeAll();
        server.stop();
    }

    @Test
    public void portalPageTitlesFollowThePageAndBackLeavesOnTheHomePage() throws Exception {
        ParkNewActivity park = openPark(base);
        WebView web = portalView(park);
        // The first page the portal loads must mention app_find_car.html.
        assertTrue(fetch(lastUrl(web)).contains("app_find_car.html"));
        TextView title = (TextView) park.findViewById(R.id.activity_head_title);

        pageLoaded(web, base + "/portal/app_index.html", "智慧停车");
        // On app_index.html the header shows the app's park_title instead of the page title 智慧停车;
        // on other pages the header shows the page title.
        assertEquals(park.getString(R.string.park_title), title.getText().toString());
        pageLoaded(web, base + "/portal/app_find_car.html", "寻车");
        assertEquals("寻车", title.getText().toString());
        // a link to another site opens in the browser, not in the page that holds the app's bridge
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/"));
        // The browser intent carries the exact URL that was refused.
        assertEquals("https://example.com/", shadowOf(park).getNextStartedActivity().getDataString());

        // The first back press goes from the find-car page to the index page instead of closing,
        // and a back press on the index page finishes the screen.
        park.onBackPressed();
        assertFalse(park.isFinishing());
        assertEquals(base + "/portal/app_index.html", web.getUrl());
        pageLoaded(web, base + "/portal/app_index.html", "智慧停车");
        park.onBackPressed();
        assertTrue(park.isFinishing());
    }

    @Test
    public void findMyCarDownloadsBeaconsLocatesByBluetoothAndDrawsTheRoute() throws Exception {
        // bluetooth(true) gives an enabled adapter, so the map can scan without asking the user
        // first.
        BluetoothAdapter adapter = bluetooth(true);
        ParkNewActivity park = openPark(base);
        MapParkActivity map = openMap(park, record(base, "浙A88888")).get();
        final WebView web = (WebView) map.findViewById(R.id.wv_park_map);
        assertEquals("浙A88888", ((TextView) map.findViewById(R.id.car_numbers_tv)).getText().toString());
        // The location line is the record's spot B1-023 followed by the nearby suffix.
        assertEquals("B1-023" + map.getString(R.string.nearby),
                ((TextView) map.findViewById(R.id.car_location_tv)).getText().toString());
        assertEquals("file:///android_asset/ol3/ol3.html", web.getUrl());
        // The five beacons arrive asynchronously, so the test waits for the table to fill.
        waitUntil("the park's beacons in the table", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DbService.getInstance().loadAllIBeaconCollect().size() == 5;
            }
        });

        // Four beacons of floor 1 are heard; the 1.5 s tick hands them to the map, which asks the page.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // minor runs from 1 to 4, giving device addresses ending 01 to 04: four beacons heard at
        // -65 with the same UUID, major and tx power.
        for (int minor = 1; minor <= 4; minor++) {
            scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:0" + minor), -65,
                    advertisement("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", 10001, minor, -59));
        }
        // Advancing 1.5 s fires the tick, after which the last URL is the direction request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("javascript:transferMapDirection()", lastUrl(web));

        // The page answers with its direction: the first fix asks for the route and the page draws it.
        bridge(web).setMapDirection("0");
        // Waits until searchBluetooth has reached the page, which is the call that draws the
        // route.
        waitUntil("the route drawn", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded(web, "javascript:Hik.ParkingMapTool.searchBluetooth()");
            }
        });
        // getBluetooth gives the route that the page draws: its first point is 120.2103, 30.2003
        // and its last starts with 120.21048.
        CarInfo car = JSON.parseObject(bridge(web).getBluetooth(), CarInfo.class);
        assertEquals(120.2103, car.getRoute().get(0).get(0), 1e-6);
        assertEquals(30.2003, car.getRoute().get(0).get(1), 1e-6);
        assertEquals(120.21048, car.getRoute().get(car.getRoute().size() - 1).get(0), 1e-9);
        assertEquals("寻车", ((TextView) map.findViewById(R.id.activity_head_title)).getText().toString());

        // A later fix moves the marker.
        bridge(web).setMapDirection("0");
        // Idling lets the second fix run, which animates the marker and centres the map on the
        // first route point.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded(web, "javascript:Hik.ParkingMapTool.setMoveAnimation("));
        assertEquals("javascript:Hik.ParkingMapTool.setMapCenter([120.2103,30.2003])", lastUrl(web));

        // The arrow hides the panel, stays on screen with 展开, and brings the panel back with 收起.
        View panel = map.findViewById(R.id.park_all_bottom_title_rl);
        ImageView arrow = (ImageView) map.findViewById(R.id.park_bottom_title_rl);
        assertEquals(R.drawable.arrow_ups, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        arrow.performClick();
        // Waiting 300 ms lets the panel animation finish before its visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertTrue(arrow.isShown());
        assertEquals(R.drawable.arrow_downs, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        arrow.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(panel.isShown());
        assertEquals(R.drawable.arrow_ups, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void locateByQrCodeFromTheMapRescansABadCode() throws Exception {
        bluetooth(true);
        MapParkActivity map = openMap(openPark(base), record(base, "浙A88888")).get();
        final WebView web = (WebView) map.findViewById(R.id.wv_park_map);
        map.findViewById(R.id.current_location_ll).performClick();
        Intent intent = waitForStart(map, ParkQrcodeScanActivity.class);
        // The map opens the scanner with CODE_SCAN_KEY 1.
        assertEquals(1, intent.getIntExtra("CODE_SCAN_KEY", 0));
        final ParkQrcodeScanActivity scanner = Robolectric.buildActivity(ParkQrcodeScanActivity.class, intent).setup().get();

        // The first code is refused with park_code_error, and the scanner stays open for another
        // try.
        showCode(scanner, "https://park.example/qr?qrcode=0123456789abcdef0123456789abcdef", BarcodeFormat.QR_CODE);
        waitUntil("the bad code refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.getString(R.string.park_code_error).equals(toast());
            }
        });
        assertFalse(scanner.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        showCode(scanner, "https://park.example/qr?qrcode=1f1d8a3d2ba045349cb6eefff0c305a4", BarcodeFormat.QR_CODE);
        waitUntil("the scanner closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
        // An accepted code closes the scanner and sends codeSearchMap to the page.
        assertTrue(loaded(web, "javascript:Hik.ParkingMapTool.codeSearchMap("));
        CarInfo car = JSON.parseObject(bridge(web).getCodeSuccess(), CarInfo.class);
        // getStartLocation holds 30.20012 first and 120.21012 second, the reverse of the order the
        // route points use.
        assertEquals(30.20012, car.getStartLocation().get(0), 1e-9);
        assertEquals(120.21012, car.getStartLocation().get(1), 1e-9);
        assertEquals(120.21048, car.getRoute().get(car.getRoute().size() - 1).get(0), 1e-9);
    }

    @Test
    public void couponScannedFromThePortalGoesIntoThePage() throws Exception {
        ParkNewActivity park = openPark(base);
        bridge(portalView(park)).scanCoupon();
        Intent intent = waitForStart(park, ParkNewQrcodeScanActivity.class);
        // The portal's scanner is opened with CODE_SCAN_KEY 2 and the pay-scan title.
        assertEquals(2, intent.getIntExtra("CODE_SCAN_KEY", 0));
        final ParkNewQrcodeScanActivity scanner = Robolectric.buildActivity(ParkNewQrcodeScanActivity.class, intent).setup().get();
        assertEquals(park.getString(R.string.title_pay_scan_code),
                ((TextView) scanner.findViewById(R.id.activity_head_title)).getText().toString());

        // A CODE_128 barcode is accepted as well, and the page receives the code quoted, as
        // inputCode("COUPON8888").
        showCode(scanner, "COUPON8888", BarcodeFormat.CODE_128);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals("javascript:inputCode(\"COUPON8888\")", lastUrl(portalView(park)));
    }

    @Test
    public void payByAlipayAndWeChatAnswersUnpaidAndQueriesTheWeChatOrder() throws Exception {
        bluetooth(true);
        MapParkActivity map = openMap(openPark(base), record(base, "浙A88888")).get();
        map.findViewById(R.id.payCar).performClick();
        ActivityController<PayFreeActivity> controller = Robolectric.buildActivity(PayFreeActivity.class,
                waitForStart(map, PayFreeActivity.class)).setup();
        final PayFreeActivity pay = controller.get();
        WebView web = (WebView) pay.findViewById(R.id.park_webview);
        JsonObject bill = portalData(base).getAsJsonArray("bills").get(0).getAsJsonObject();
        // PayFreeActivity loads the pay page for the record of the first bill that the portal data
        // lists.
        assertEquals(base + "/portal/app_pay.html?record=" + bill.get("recordSyscode").getAsString(), web.getUrl());

        // The bill's ali element is passed as JSON text, and the answer is the toast for a payment
        // cancelled by the user.
        bridge(web).aliPay(bill.get("ali").toString());
        waitUntil("Alipay's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.getString(R.string.pay_cancelled_by_user).equals(toast());
            }
        });

        // WeChat has to be installed before weChatPay is called, because PayFreeActivity checks
        // for it during that call to decide whether to query on resume.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        bridge(web).weChatPay(bill.get("wx").toString());
        // The prepay id sent to WeChat is wx followed by the bill's billIndexCode.
        assertEquals("wx" + bill.get("billIndexCode").getAsString(),
                ((PayReq) WXAPIFactory.getLastSentReqForTest()).prepayId);
        // Back from WeChat: the result is confirmed with the platform.
        controller.pause().resume();
        // Calling pause and then resume plays the return from WeChat: onResume has switched to the
        // pay_result layout, which shows the paying tip.
        assertEquals(pay.getString(R.string.paying), ((TextView) pay.findViewById(R.id.tipTextView)).getText().toString());
        waitUntil("the order query", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The order query reports 订单未支付, and the screen then closes.
                return "订单未支付".equals(toast()) && pay.isFinishing();
            }
        });
    }

    /** The page's reserve button sends the park with the owner from the bridge; a full park refuses. */
    @Test
    public void reservingASpaceLowersTheFreeSpacesUntilNoneIsLeft() throws Exception {
        ParkNewActivity park = openPark(base);
        // reservedParking returns the signed-in user's identification code and owner name.
        JsonObject me = JsonParser.parseString(bridge(portalView(park)).reservedParking()).getAsJsonObject();
        assertEquals("{\"identificationCode\":\"13800000001\",\"owner\":\"张三\"}", me.toString());
        assertTrue(fetch(base + "/portal/app_order_carport.html").contains("/msp/mobile/orderCarport"));
        // The owner name is Chinese text, so it is URL-encoded as UTF-8.
        String reserve = base + "/msp/mobile/orderCarport?parkId=1&identificationCode="
                + me.get("identificationCode").getAsString() + "&owner=" + URLEncoder.encode(me.get("owner").getAsString(), "UTF-8");

        int free = freeSpaces();
        // Status 200 means the space is reserved, and one free space is gone.
        assertEquals(200, JsonParser.parseString(fetch(reserve)).getAsJsonObject().get("Status").getAsInt());
        assertEquals(free - 1, freeSpaces());
        // After the first reservation, free - 1 more calls use up the rest: with free = 3, the
        // first call leaves 2 and the loop's two calls leave 0.
        for (int i = 1; i < free; i++) {
            fetch(reserve);
        }
        // One more reservation on the full park answers Status 202 with 暂无空余车位, and the count
        // stays at 0.
        JsonObject full = JsonParser.parseString(fetch(reserve)).getAsJsonObject();
        assertEquals(202, full.get("Status").getAsInt());
        assertEquals("暂无空余车位", full.get("Description").getAsString());
        assertEquals(0, freeSpaces());
    }

    /** The first park's free spaces as the carport page lists them on its next visit. */
    private int freeSpaces() throws Exception {
        return portalData(base).getAsJsonArray("parks").get(0).getAsJsonObject().get("freeSpaces").getAsInt();
    }
}
