/*
 * Robolectric tests for ParkActivity against a local PlatformServer, with the user signed in
 * before each test. One test checks the portal URL the server hands back. The other drives the
 * find-car path: the page's bridge, a Bluetooth enable request, the download of the park's
 * beacons, the map page, and the end of the beacon scan once the page leaves the map.
 */
package com.hikvision.master.park;

import static com.hikvision.master.AccountsSupport.loginToHome;
import static com.hikvision.master.AccountsSupport.startServer;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hikvision.master.R;
import com.hikvision.master.server.stub.PlatformServer;
import com.pelnezo.db.DbService;
import com.pelnezo.park2_6_2.WebAppInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ParkActivityTest {
    /**
     * Asset URL of the map page, compared with the WebView's last loaded URL.
     */
    private static final String MAP = "file:///android_asset/ol3/ol3.html";
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // the parking calls carry the signed-in user's session
        loginToHome("13800000001", "Abc12345");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void otherVersionLoadsThePortalPageTheServerNames() throws Exception {
        ParkActivity park = Robolectric.buildActivity(ParkActivity.class).setup().get();
        final WebView page = (WebView) park.findViewById(R.id.wv_park_map);

        // The portal URL comes from the server, so the test waits for a load before reading it.
        waitUntil("the portal page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("https://127.0.0.1:" + server.port() + "/portal/app_index.html",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void foundCarWaitsForBluetoothThenShowsTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declaring BLE support and disabling the adapter makes the activity ask for Bluetooth
        // before it shows the map.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().disable();
        ParkActivity park = Robolectric.buildActivity(ParkActivity.class).setup().get();
        final WebView page = (WebView) park.findViewById(R.id.wv_park_map);
        waitUntil("the portal page", () -> shadowOf(page).getLastLoadedUrl() != null);

        // the portal page finds the car in park 1
        WebAppInterface bridge =
                (WebAppInterface) shadowOf(page).getJavascriptInterface("HIKVISION_PARK_LIB_ANDROID");
        // searchCar is called the way the portal page would call it, with the park ids and the
        // record of the car.
        bridge.searchCar("{\"parkingId\":1,\"parkID\":1,\"recordSyscode\":\"R1\"}");
        // Idling runs the posted work that issues the enable request.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult ask = shadowOf(park).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());

        BluetoothAdapter.getDefaultAdapter().enable();
        // The adapter is enabled before RESULT_OK is delivered, so Bluetooth is already on when
        // the activity handles the result.
        shadowOf(park).receiveResult(ask.intent, Activity.RESULT_OK, null);
        // the map shows a second after the park's beacons come
        waitUntil("the map page", () -> {
            // Each poll advances the main looper by 100 ms so that the delayed switch to the map
            // page can run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return MAP.equals(shadowOf(page).getLastLoadedUrl());
        });
        // with the five beacons of park 1 stored for locating the phone
        assertEquals(5, DbService.getInstance().loadAllIBeaconCollect().size());

        // following a link off the map stops the beacon scan
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Exactly one LE scan callback is registered while the map is shown.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, MAP);
        String portal = "https://127.0.0.1:" + server.port() + "/portal/app_index.html";
        // Leaving the map is played the way the WebViewClient sees it: the map finishes loading, a
        // navigation to the portal follows, and then the portal finishes; after that no scan
        // callback remains.
        client.shouldOverrideUrlLoading(page, portal);
        client.onPageFinished(page, portal);
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
    }
}
