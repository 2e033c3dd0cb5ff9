/*
 * Drives the parking screens under Robolectric. openPark logs in, clicks the home grid's parking
 * entry, opens the ParkNewActivity that was started and waits until its WebView has loaded the
 * portal page under the given base URL. RecordingWebView keeps every loadUrl so that urls, lastUrl
 * and loaded can check what the app asked for, and pageLoaded replays the WebView callbacks of a
 * finished page. Every screen opened through open goes into one static list, which closeAll tears
 * down newest first, so a test should end with closeAll. portalData and record read the portal's
 * data.js over HTTP for the records that openMap hands to the JavaScript bridge, while bluetooth,
 * advertisement and showCode feed the beacon and scanner paths.
 */
package com.pelnezo.park1_1;

import static com.hikvision.master.AccountsSupport.loginToHome;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.hikvision.master.R;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.main.bean.HomeItemInfo;
import com.hikvision.master.park.ParkNewActivity;
import com.hikvision.simplezxinglib.activity.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Helpers for the parking tests: the park screen opened from the home item, the WebView's part
 * (pages finishing, every URL the app loads) and the camera's part (a frame showing a code).
 */
final class ParkingSupport {
    private ParkingSupport() {
    }

    /** A WebView that keeps every URL loaded into it, javascript: calls included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Appended in call order, so the last entry is the newest load; nothing clears it, so it
         * covers the whole life of the WebView.
         */
        final List<String> urls = new ArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            // Calling super keeps ShadowWebView's own bookkeeping, so getLastLoadedUrl and the
            // other shadow queries still work.
            super.loadUrl(url);
        }
    }

    static List<String> urls(WebView view) {
        // Shadow.extract returns the shadow Robolectric attached to the view; the cast throws
        // ClassCastException unless RecordingWebView is the WebView shadow in use.
        return ((RecordingWebView) Shadow.extract(view)).urls;
    }

    static String lastUrl(WebView view) {
        List<String> urls = urls(view);
        // Null when nothing was loaded yet, so a caller comparing with
        // constant.equals(lastUrl(...)) gets false instead of a NullPointerException.
        return urls.isEmpty() ? null : urls.get(urls.size() - 1);
    }

    /**
     * Matches any load, not just the newest: with prefix "javascript:" this stays true once any
     * script call was made, even if a page loaded after it.
     */
    static boolean loaded(WebView view, String prefix) {
        for (String url : urls(view)) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    static WebAppInterface bridge(WebView view) {
        // Returns the object the app registered under that name with addJavascriptInterface, or
        // null when none is registered yet; an object of another type under that name makes the
        // cast throw.
        return (WebAppInterface) shadowOf(view).getJavascriptInterface(WebAppInterface.HIKVISION_PARK_LIB_ANDROID);
    }

    /** What the WebView reports when a page has loaded: its title, then the page finished. */
    static void pageLoaded(WebView view, String url, String title) {
        // The history entry goes in first, so history state such as canGoBack already includes the
        // page when the app's client callbacks run.
        shadowOf(view).pushEntryToHistory(url);
        // Both clients are the ones the app set; before the screen has set them they are null and
        // this line throws NullPointerException.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    /**
     * Static, so screens left open carry over into the next test unless closeAll runs; entries are
     * kept in opening order.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** Opens a screen as the app starts it; closeAll() leaves it again at the end of the test. */
    static <T extends android.app.Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // screen is fully shown when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller;
    }

    /** The user leaves the parking screens, which stops what they started (the singletons stay). */
    static void closeAll() {
        // Walks backwards by index because close removes the entry from the list; a forward loop
        // would skip every other screen.
        for (int i = screens.size() - 1; i >= 0; i--) {
            close(screens.get(i));
        }
    }

    static void close(ActivityController<?> screen) {
        // Lifecycle order pause, stop, destroy, the same as when the user leaves the screen.
        screen.pause().stop().destroy();
        screens.remove(screen);
    }

    /** Logs in as the first seeded owner, taps the home screen's parking item and waits for the portal page. */
    static ParkNewActivity openPark(String base) throws Exception {
        MainActivity home = loginToHome("13800000001", "Abc12345");
        GridView grid = (GridView) home.findViewById(R.id.main_grid);
        // Makes the grid build its child views from the adapter; without it getChildAt below
        // returns null.
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getCount(); i++) {
            // Compares classes by identity and clicks every matching item; an adapter item that is
            // not a HomeItemInfo makes the cast throw, and if none matches, nothing is clicked.
            if (((HomeItemInfo) grid.getItemAtPosition(i)).getTarget() == ParkNewActivity.class) {
                // The position is passed as both the position and the id.
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        Intent intent = waitForStart(home, ParkNewActivity.class);
        final ParkNewActivity park = open(ParkNewActivity.class, intent).get();
        // Compared with equals, so the portal must be the newest load when checked; a query string
        // or a later javascript: load would not match.
        final String portal = base + "/portal/app_index.html";
        waitUntil("the portal page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return portal.equals(lastUrl(portalView(park)));
            }
        });
        return park;
    }

    static WebView portalView(android.app.Activity park) {
        return (WebView) park.findViewById(R.id.wv_park_map);
    }

    /** The portal's data (PARK.records, PARK.bills) as the pages get it from data.js. */
    static JsonObject portalData(String base) throws Exception {
        String js = fetch(base + "/portal/data.js");
        // Keeps the text from the first '{' to the last '}', so the JavaScript around the object
        // is cut away: "X={\"records\":[]};" gives {"records":[]}. Text with no such braces makes
        // substring throw StringIndexOutOfBoundsException.
        return new JsonParser().parse(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1)).getAsJsonObject();
    }

    static JsonObject record(String base, String plate) throws Exception {
        // Scans in file order, and the first record with that plateNo wins; a record without
        // plateNo makes getAsString throw NullPointerException.
        for (com.google.gson.JsonElement e : portalData(base).getAsJsonArray("records")) {
            if (plate.equals(e.getAsJsonObject().get("plateNo").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no record " + plate);
    }

    /** What app_find_car.html's pick() hands to the app for a record. */
    static String carInfo(JsonObject r) {
        JsonObject car = new JsonObject();
        // Gson's add stores JsonNull for a null value, so a field missing from the record appears
        // as null in the JSON.
        car.add("recordSyscode", r.get("recordSyscode"));
        car.add("mapType", r.get("mapType"));
        car.add("parkingId", r.get("parkingId"));
        car.add("parkID", r.get("parkID"));
        // A fixed start point of [0,0], not a value taken from the record.
        car.add("startLocation", new JsonParser().parse("[0,0]"));
        return car.toString();
    }

    /** The user picks a car on the find-car page; the map screen the portal starts is opened. */
    static ActivityController<MapParkActivity> openMap(ParkNewActivity park, JsonObject record) throws Exception {
        WebAppInterface portal = bridge(portalView(park));
        // Both calls go straight to the bridge object on the test thread, not through page
        // JavaScript; selectCar gets the whole record, searchCar only the fields that carInfo
        // keeps.
        portal.selectCar(record.toString());
        portal.searchCar(carInfo(record));
        // The map screen is built from the intent the park screen started and is registered for
        // closeAll.
        return open(MapParkActivity.class, waitForStart(park, MapParkActivity.class));
    }

    static String fetch(String url) throws Exception {
        // Try-with-resources closes the stream even when a read fails; an HTTP error surfaces as
        // an IOException from openStream.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end; the > 0 test also stops on a 0-byte read.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decodes only after all bytes are in, so a multi-byte UTF-8 character split across
            // two buffers is not broken.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static BluetoothAdapter bluetooth(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        // Declares the LE feature present, so code that checks hasSystemFeature before using
        // Bluetooth LE carries on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Turns the adapter on or off through its shadow and returns the same adapter for further
        // setup.
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data with uuid, major, minor, tx power. */
    static byte[] advertisement(String uuid, int major, int minor, int txPower) {
        // 30 bytes: a 3-byte structure whose length byte r[0]=2 covers r[1..2], then one whose
        // length byte r[3]=26 covers r[4..29].
        byte[] r = new byte[30];
        r[0] = 2; r[1] = 0x01; r[2] = 0x06;
        r[3] = 26; r[4] = (byte) 0xff; r[5] = 0x4c; r[6] = 0x00; r[7] = 0x02; r[8] = 0x15;
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits fills one byte in order: hex "ab12…" gives r[9]=(byte)0xab
            // and r[10]=0x12. Fewer than 32 hex digits throws StringIndexOutOfBoundsException, and
            // a non-hex digit throws NumberFormatException.
            r[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Big-endian with only the low 16 bits kept: major 258 (0x0102) gives r[25]=1 and r[26]=2.
        r[25] = (byte) (major >> 8); r[26] = (byte) major;
        r[27] = (byte) (minor >> 8); r[28] = (byte) minor;
        // The cast keeps the low 8 bits, so a negative power such as -59 is stored as its
        // two's-complement byte.
        r[29] = (byte) txPower;
        return r;
    }

    /** The camera sees a code: the scanner's surface comes up and one preview frame shows it. */
    static void showCode(CaptureActivity scanner, String text, BarcodeFormat format) throws Exception {
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.capture_preview);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric creates no real surface, so the callbacks registered on the preview's holder
        // are invoked by hand before the camera is read below.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = scanner.getCameraManager().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // Asks for a code three quarters of each side: a 640x480 preview requests 480x360.
        BitMatrix code = new MultiFormatWriter().encode(text, format, w * 3 / 4, h * 3 / 4);
        // w*h*3/2 is the size of an NV21 frame, a w*h luminance plane followed by half as much
        // chroma; only luminance is drawn, white (0xff) with black (0) code pixels. At 640x480
        // that is 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xff);
        // Centers the code: a 480-wide code in a 640-wide frame gives left = 80.
        int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * w + left + x] = 0;
                }
            }
        }
        // Hands the frame to the preview callback the scanner registered, as if the camera had
        // produced it.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
