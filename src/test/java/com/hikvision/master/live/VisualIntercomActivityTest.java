/*
 * Robolectric tests that drive VisualIntercomActivity against a simulated cloud:
 * IntercomSupport.freshWorld prepares it before each test, and CloudWorld.reset clears it
 * afterwards. The static helpers are shared by all the tests. openList and waitForRows poll until
 * a refresh has finished, then populate the list so that unit rows exist as child views. units
 * counts adapter entries without headers and footers, and row turns a unit position into a child
 * view. The tests cover opening the list from the home grid (with a token or via the SDK sign-in),
 * the empty view, rename and delete from the swipe menu, and launching LiveTalkActivity from a
 * station.
 */
package com.hikvision.master.live;

import static com.hikvision.master.live.IntercomSupport.clickDialogButton;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.R;
import com.hikvision.master.live.base.IndoorDevice;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.main.bean.HomeItemInfo;
import com.hikvision.master.server.stub.PlatformServer;
import com.videogo.openapi.CloudWorld;
import com.videogo.openapi.EZOpenSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;

/**
 * The indoor-unit list: cloud sign-in, loading, expand/collapse, empty view, rename and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class VisualIntercomActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the state IntercomSupport prepares
        // rather than from whatever an earlier test left behind.
        IntercomSupport.freshWorld();
    }

    @After
    public void tearDown() {
        // Later tests (of other screens too) find the cloud of cloud.json.
        CloudWorld.reset();
    }

    /**
     * Builds the activity through setup (create, start, resume) and returns only after the first
     * refresh has finished, whatever its size.
     */
    static VisualIntercomActivity openList() throws Exception {
        final VisualIntercomActivity activity =
                Robolectric.buildActivity(VisualIntercomActivity.class).setup().get();
        // -1 turns off the row-count check, so an empty result also counts as finished.
        waitForRows(activity, -1);
        return activity;
    }

    /** Waits for a finished refresh; with rows >= 0, for one that shows that many units. */
    static void waitForRows(final VisualIntercomActivity activity, final int rows) throws Exception {
        // The list is looked up once, outside the polled callable, because the same view instance
        // is read on every poll.
        final PullToRefreshSwipeMenuListView list = list(activity);
        waitUntil("the unit list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View empty = activity.findViewById(R.id.live_nodevice_lin);
                // A refresh counts as done when either unit rows exist or the empty view is
                // visible; both can mean the load has returned.
                boolean done = units(list) > 0 || empty.getVisibility() == View.VISIBLE;
                // With rows >= 0 the count must also match, so waitForRows(activity, 2) keeps
                // polling while only one unit is shown.
                return done && (rows < 0 || units(list) == rows);
            }
        });
        // Robolectric does not lay out list children by itself; populating after the wait lets
        // getChildAt return real row views.
        shadowOf(list).populateItems();
    }

    static PullToRefreshSwipeMenuListView list(VisualIntercomActivity activity) {
        return (PullToRefreshSwipeMenuListView) activity.findViewById(R.id.indoor_list);
    }

    static int units(PullToRefreshSwipeMenuListView list) {
        ListAdapter adapter = list.getAdapter();
        // The adapter count includes header and footer views, so they are subtracted: a count of 4
        // with one header and one footer gives 2 units. A null adapter counts as no units.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(VisualIntercomActivity activity, int position) {
        PullToRefreshSwipeMenuListView list = list(activity);
        shadowOf(list).populateItems();
        // List children include headers and start at the first visible position; unit 1 with one
        // header and first visible position 0 maps to child 2.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // not under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the home grid's intercom item. */
    private static void tapIntercomItem(MainActivity home) {
        GridView grid = (GridView) home.findViewById(R.id.main_grid);
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getCount(); i++) {
            // The item is found by its target class rather than by a fixed position, so a
            // reordered grid does not break the test.
            if (((HomeItemInfo) grid.getItemAtPosition(i)).getTarget() == VisualIntercomActivity.class) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        // Reached only when no grid item targets VisualIntercomActivity.
        throw new AssertionError("no intercom item");
    }

    @Test
    public void homeItemOpensTheUnitListWithTheLoginsCloudTokenOrAfterTheCloudSignIn() throws Exception {
        // The platform stub runs only for this test and is stopped in the finally block even when
        // an assertion fails.
        PlatformServer server = AccountsSupport.startServer();
        try {
            // The platform login answers an ezvizToken for this user, which signs the SDK in.
            MainActivity home = AccountsSupport.loginToHome("13800000001", "Abc12345");
            tapIntercomItem(home);
            // waitForStart returns the Intent that home started, and the list is built from it, so
            // any extras it carries reach the activity.
            Intent opened = waitForStart(home, VisualIntercomActivity.class);

            VisualIntercomActivity activity =
                    Robolectric.buildActivity(VisualIntercomActivity.class, opened).setup().get();
            // Waits for exactly two indoor units, the count the later row assertions depend on.
            waitForRows(activity, 2);
            View first = row(activity, 0);
            assertEquals("客厅室内机", text(first, R.id.list_dev_name));
            // The relative label is the resource string with the station count appended, here "2".
            assertEquals(activity.getString(R.string.relative_outdoor_count) + 2,
                    text(first, R.id.list_dev_relative));
            View stations = first.findViewById(R.id.lin_outdoor_list);
            assertEquals("1号门口机", text(((ViewGroup) stations).getChildAt(0), R.id.txt_outdoor));
            assertEquals("小区大门", text(row(activity, 1), R.id.txt_outdoor));

            // A tap on the unit collapses its stations, a second one expands them again.
            PullToRefreshSwipeMenuListView list = list(activity);
            // Item positions passed to performItemClick include header views, so the first unit
            // sits at position headers.
            int headers = list.getHeaderViewsCount();
            list.performItemClick(first, headers, headers);
            // The same stations view obtained before the click is checked, so the toggle acts on
            // the existing row, not on a rebuilt one.
            assertEquals(View.GONE, stations.getVisibility());
            list.performItemClick(first, headers, headers);
            assertEquals(View.VISIBLE, stations.getVisibility());

            // Without a cloud token the item opens the SDK's sign-in page, whose OAUTH_SUCCESS
            // broadcast the receiver turns into the list.
            EZOpenSDK.getInstance().logout();
            tapIntercomItem(home);
            waitForStart(null, VisualIntercomActivity.class);
            // A non-null access token after the second list start shows that the SDK is signed in
            // again through the sign-in page.
            assertNotNull(EZOpenSDK.getInstance().getEZAccessToken());
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyAccountShowsTheEmptyViewWhichRefreshesOnTap() throws Exception {
        // The world knows one indoor unit, but the account holds none yet, which is why the list
        // first shows the empty view.
        CloudWorld.load("{\"devices\":[{\"serial\":\"512345678\",\"verifyCode\":\"ABCDEF\","
                + "\"model\":\"DS-KH6320-WTE1\",\"name\":\"客厅室内机\"}]}");
        IntercomSupport.signIn();
        VisualIntercomActivity activity = openList();
        View empty = activity.findViewById(R.id.live_nodevice_lin);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Someone adds the unit to the account elsewhere; a tap on the empty view shows it.
        EZOpenSDK.getInstance().addDevice("512345678", "ABCDEF");
        // Tapping the empty view starts a new refresh, which now finds the unit added to the
        // account.
        empty.performClick();
        waitForRows(activity, 1);
        // Once rows arrive the empty view becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, empty.getVisibility());
    }

    @Test
    public void renameFromTheSwipeMenuChecksTheNameAndRenamesTheUnit() throws Exception {
        IntercomSupport.signIn();
        VisualIntercomActivity activity = openList();

        // Menu item 0 of row 0 is rename; the dialog's view is the EditText for the new name.
        list(activity).clickMenuItem(0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("客厅#1");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // "客厅#1" contains '#', which is refused with the rename_illegal toast.
        assertEquals(activity.getString(R.string.rename_illegal), ShadowToast.getTextOfLatestToast());

        list(activity).clickMenuItem(0, 0);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("主卧");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The row is fetched once and then polled, because the new name only shows after the
        // asynchronous rename returns.
        final View first = row(activity, 0);
        waitUntil("the new name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "主卧".equals(text(first, R.id.list_dev_name));
            }
        });
        // Checks the SDK side too, so the rename has really been stored for serial 512345678, not
        // only shown on screen.
        assertEquals("主卧", EZOpenSDK.getInstance().getDeviceInfoBySerial("512345678").getDeviceName());
        assertEquals(activity.getString(R.string.rename_device_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteFromTheSwipeMenuAsksAndRemovesTheUnit() throws Exception {
        IntercomSupport.signIn();
        final VisualIntercomActivity activity = openList();

        // Menu item 1 of row 0 is delete; the positive button confirms it.
        list(activity).clickMenuItem(0, 1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the row to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls because the row only goes once the asynchronous delete has returned, which
                // drops two units to one.
                return units(list(activity)) == 1;
            }
        });
        assertFalse(CloudWorld.isAdded("512345678"));
        // The remaining unit moves up to position 0.
        assertEquals("卧室室内机", text(row(activity, 0), R.id.list_dev_name));
        assertEquals(activity.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyIndoorUnitsAreListedAndEachKeepsItsOwnStations() throws Exception {
        IntercomSupport.signIn();
        VisualIntercomActivity activity = openList();
        // The camera (not DS-KH) of the account is left out.
        assertEquals(2, units(list(activity)));
        // Stations of the second unit map to its own numbers and names (device SDK 16035).
        View second = row(activity, 1);
        // The second unit's first station is a TextView that starts the live talk when clicked.
        TextView station = (TextView) second.findViewById(R.id.txt_outdoor);
        assertEquals("小区大门", station.getText().toString());
        station.performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveTalkActivity.class.getName(), live.getComponent().getClassName());
        // The station maps to channel 3 of its own unit; -1 would mean the extra was missing.
        assertEquals(3, live.getIntExtra("ext_outdoor_channl_no", -1));
        IndoorDevice unit = live.getParcelableExtra("ext_indoor_device");
        assertEquals("523456789", unit.getDeviceSerial());
        // The parceled unit carries only its own single station, none of the first unit's.
        assertEquals(1, unit.getAllOutDoorDeviceWithClone().size());
    }
}
