package com.hikvision.master.park;

import static com.hikvision.master.AccountsSupport.startServer;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.hikvision.master.R;
import com.hikvision.master.server.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void otherVersionLoadsThePortalPageTheServerNames() throws Exception {
        ParkActivity park = Robolectric.buildActivity(ParkActivity.class).setup().get();
        final WebView page = (WebView) park.findViewById(R.id.wv_park_map);

        waitUntil("the portal page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("https://127.0.0.1:" + server.port() + "/portal/app_index.html",
                shadowOf(page).getLastLoadedUrl());
    }
}
