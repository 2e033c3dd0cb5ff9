/*
 * Runs one check on two HikParkingActivity classes, this package's and park1_1's. Each opens on
 * the ol3 map page and answers a click on pos_go_right with a toast giving the Alipay account
 * check result. Each must also end up finishing with no LE scan callback registered, once queued
 * background tasks and the main looper have run.
 */
package com.pelnezo.park2_6_2;

import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.pelnezo.park.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HikParkingActivityTest {

    private static void opensTheMapAndChecksTheAlipayAccount(Class<? extends Activity> copy, String answer)
            throws Exception {
        Activity map = Robolectric.buildActivity(copy).setup().get();
        WebView page = (WebView) map.findViewById(R.id.wv_park_map);
        assertEquals("file:///android_asset/ol3/ol3.html", shadowOf(page).getLastLoadedUrl());

        map.findViewById(R.id.pos_go_right).performClick();
        // Waits for any toast, then compares its text with the expected one.
        waitUntil("the account check", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(answer, ShadowToast.getTextOfLatestToast());

        // without BLE on this device the screen closes, and no beacon scan starts once tasks ran
        CountDownLatch tasksRan = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in queue order, so once this countdown
        // runs, every task queued before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(tasksRan::countDown);
        tasksRan.await(5, TimeUnit.SECONDS);
        // Runs what those tasks posted back to the main thread, before the screen's state is read.
        ShadowLooper.idleMainLooper();
        assertTrue(map.isFinishing());
        assertEquals(0, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
    }

    @Test
    public void bothCopiesOpenTheMapPageAndCheckTheAlipayAccount() throws Exception {
        // no Alipay account on this device
        opensTheMapAndChecksTheAlipayAccount(HikParkingActivity.class, "检查结果为：false");
        // The second run's wait only needs some toast, so without this reset the first copy's
        // toast would satisfy it at once.
        ShadowToast.reset();
        // The two copies word the toast differently ("检查结果为：" against "检查结果：").
        opensTheMapAndChecksTheAlipayAccount(com.pelnezo.park1_1.HikParkingActivity.class, "检查结果：false");
    }
}
