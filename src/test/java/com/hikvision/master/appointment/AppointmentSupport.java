/*
 * Test helpers for the appointment screens. openListFromHome signs in, finds the home grid item
 * whose target is the appointment screen, clicks it and returns the started activity. rows, row,
 * waitForRows and tapRow all read that activity's ExpandableListView through listView. book and
 * post skip the UI and send form requests straight to the server configured in Config, using the
 * session the sign-in stored there, so they only work after a sign-in.
 */
package com.hikvision.master.appointment;

import static com.hikvision.master.AccountsSupport.loginToHome;
import static com.hikvision.master.AccountsSupport.open;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.appointment.bean.AppointmentInfoParam;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.main.bean.HomeItemInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Test helpers for the appointment screens: signing in and opening the list from the home item,
 * reading the list, and calling the platform server directly for data a test needs beforehand.
 */
final class AppointmentSupport {
    /**
     * Credentials handed to loginToHome; the server the tests run against must accept this pair.
     */
    static final String USER = "13800000001";
    static final String PASSWORD = "Abc12345";

    private AppointmentSupport() {
    }

    /** Signs in as the seeded user and opens the visitor list from its home item. */
    static AppointmentMainActivity openListFromHome() throws Exception {
        MainActivity home = loginToHome(USER, PASSWORD);
        GridView grid = (GridView) home.findViewById(R.id.main_grid);
        // Makes the shadow lay out the grid's child views, so getChildAt(i) below returns a view
        // for the click instead of null.
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getCount(); i++) {
            // The item is matched by its target class rather than by position, so reordering the
            // home items does not break the lookup.
            if (((HomeItemInfo) grid.getItemAtPosition(i)).getTarget() == AppointmentMainActivity.class) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                // waitForStart yields the Intent the home screen fired, and open turns it into the
                // running AppointmentMainActivity.
                return open(AppointmentMainActivity.class, waitForStart(home, AppointmentMainActivity.class));
            }
        }
        throw new AssertionError("no visitors item on the home screen");
    }

    static ExpandableListView listView(AppointmentMainActivity list) {
        // The pull-to-refresh widget wraps the real ExpandableListView, which is the view that
        // holds the adapter.
        return ((PullToRefreshExpandableListView) list.findViewById(R.id.list_appointment_main)).getRefreshableView();
    }

    /** The appointments shown, group by group, in order. */
    static List<AppointmentInfoParam> rows(AppointmentMainActivity list) {
        List<AppointmentInfoParam> rows = new ArrayList<>();
        ExpandableListAdapter adapter = listView(list).getExpandableListAdapter();
        // Before the first load the adapter can be null; the list is then empty instead of
        // throwing, so waitForRows simply keeps polling.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add((AppointmentInfoParam) adapter.getChild(g, c));
            }
        }
        return rows;
    }

    /**
     * Waits for exactly count rows: more rows keep it waiting just as fewer do.
     */
    static void waitForRows(final AppointmentMainActivity list, final int count) throws Exception {
        waitUntil(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).size() == count;
            }
        });
    }

    /**
     * Returns the first match in group order, or null when no row has that name; visitorName must
     * not be null.
     */
    static AppointmentInfoParam row(AppointmentMainActivity list, String visitorName) {
        for (AppointmentInfoParam p : rows(list)) {
            if (visitorName.equals(p.getVisitorName())) {
                return p;
            }
        }
        return null;
    }

    /** Taps the row of the visitor, as a user does. */
    static void tapRow(AppointmentMainActivity list, String visitorName) {
        ExpandableListView view = listView(list);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        // Unlike rows, there is no null check here, so the list must already have an adapter.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (visitorName.equals(((AppointmentInfoParam) adapter.getChild(g, c)).getVisitorName())) {
                    // The flat position counts the group header rows above the child; for example,
                    // with group 0 expanded and no list headers, group 0 child 0 sits at flat
                    // position 1.
                    int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // No child view is passed; the click listener gets the flat position and the
                    // child index c as the id.
                    view.performItemClick((View) null, flat, c);
                    return;
                }
            }
        }
        throw new AssertionError("no row for " + visitorName);
    }

    static String time(long millis) {
        // Formats in the JVM's default time zone; the fixed locale keeps the digits and fields
        // independent of the device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** Books an appointment straight on the server, with the app's session. */
    static JsonObject book(String visitorName, long startMillis) throws Exception {
        // The end time is always one hour after the start (3600000 ms); userID and sessionID come
        // from Config, so a sign-in must have happened first.
        return post("visitorAppoint", "userID", Config.getIns().getUserID(), "sessionID", Config.getIns().getSessionID(),
                "operateType", "0", "visitorName", visitorName, "visitorSex", "1", "visitorPopulation", "1",
                "startTime", time(startMillis), "endTime", time(startMillis + 3600000L));
    }

    /** A form POST to the platform server the app is pointed at; returns its JSON reply. */
    static JsonObject post(String name, String... keyValues) throws Exception {
        URL url = new URL("https://" + Config.getIns().getServerAddress() + ":" + Config.getIns().getServerPort()
                + "/msp/mobile/" + name);
        // The body always starts with mimeType=json. The rest comes from keyValues as key/value
        // pairs, so the array must have even length or keyValues[i + 1] throws.
        StringBuilder body = new StringBuilder("mimeType=json");
        for (int i = 0; i < keyValues.length; i += 2) {
            // Only values are URL-encoded in UTF-8, so "a b" is sent as "a+b"; keys are appended
            // as given.
            body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body must be written before getInputStream, which sends the request and throws an
        // IOException on an error status.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
        }
        // The reply must be a JSON object, or getAsJsonObject throws.
        return JsonParser.parseString(reply.toString("UTF-8")).getAsJsonObject();
    }
}
