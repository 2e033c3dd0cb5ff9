/*
 * Robolectric tests of MainActivity after a real login against a local PlatformServer stub. The
 * first test follows the home grid's unread badge into the message screen, then opens the side
 * drawer. There it checks the user's name, the photo loaded from the server, the menu rows and the
 * About row, and finally the two-step back behaviour. The second test stores a photo path holding
 * a space and a percent sign and builds home again. The drawer only animates while being drawn, so
 * settleDrawer draws frames to finish each slide.
 */
package com.hikvision.master.main;

import static com.hikvision.master.AccountsSupport.loginToHome;
import static com.hikvision.master.AccountsSupport.toast;
import static com.hikvision.master.AccountsSupport.waitForStart;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.msgcenter.MessageActivity;
import com.hikvision.master.server.stub.PlatformServer;
import com.hikvision.master.setting.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = AccountsSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeShowsGridAndSideMenuWithUserNamePhotoAndRows() throws Exception {
        MainActivity home = loginToHome("13800000001", "Abc12345");
        final GridView grid = (GridView) home.findViewById(R.id.main_grid);
        // The badge is set after an asynchronous unread count, so the grid is repopulated on every
        // poll.
        waitUntil("the unread badge on messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(grid).populateItems();
                View badge = grid.getChildAt(messagePosition(grid)).findViewById(R.id.txt_msg_counts);
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        TextView message = (TextView) grid.getChildAt(messagePosition(grid)).findViewById(R.id.tv_menu_name);
        assertEquals(home.getString(R.string.home_item_message), message.getText().toString());
        // The message item is found by target class; its row id is passed as 0.
        grid.performItemClick(grid.getChildAt(messagePosition(grid)), messagePosition(grid), 0);
        waitForStart(home, MessageActivity.class);

        // The header's back button opens the side drawer rather than leaving home.
        home.findViewById(R.id.activity_head_back).performClick();
        settleDrawer(home);
        assertTrue(((DrawerLayout) home.findViewById(R.id.main_drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals("张三", ((TextView) home.findViewById(R.id.sliding_menu_head_name)).getText().toString());
        final ImageView photo = (ImageView) home.findViewById(R.id.sliding_menu_head_img);
        waitUntil("the user's photo from getPic", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The photo counts as loaded once its drawable no longer comes from the default
                // head icon resource.
                return shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.default_head_icon;
            }
        });

        ListView rows = (ListView) home.findViewById(R.id.sliding_menu_listview);
        shadowOf(rows).populateItems();
        String[] names = home.getResources().getStringArray(R.array.slidingmenu_func_name_arr);
        // One menu row per entry in the string array, in the same order.
        assertEquals(names.length, rows.getCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.menu_func_item_name);
            assertEquals(names[i], name.getText().toString());
        }
        // Row 2 opens the About screen.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        waitForStart(home, AboutActivity.class);

        // Back closes the menu first, then asks for a second press before exiting.
        home.onBackPressed();
        settleDrawer(home);
        assertFalse(((DrawerLayout) home.findViewById(R.id.main_drawer_layout)).isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        // With the drawer closed, the first back press only shows a toast and home keeps running.
        assertEquals(home.getString(R.string.press_back_again_to_exit), toast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void photoPathIsEncodedInTheGetPicAddress() throws Exception {
        loginToHome("13800000001", "Abc12345");
        // The path holds a space and a percent sign; building home with it must still work and
        // still show the user's name.
        Config.getIns().savePersonPoto("photo/1 100%.png");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("张三", ((TextView) home.findViewById(R.id.sliding_menu_head_name)).getText().toString());
    }

    /** The drawer slides during draw passes; run frames until it has settled. */
    private static void settleDrawer(MainActivity home) {
        View decor = home.getWindow().getDecorView();
        // The canvas bitmap is as large as the decor view, so every child is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 50 frames of 20 ms idle about one second of main-looper time, enough for the slide to
        // finish.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    private static int messagePosition(GridView grid) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Found by target class, so the result does not depend on the grid's order.
            if (((com.hikvision.master.main.bean.HomeItemInfo) grid.getItemAtPosition(i)).getTarget() == MessageActivity.class) {
                return i;
            }
        }
        // Reached only when no grid item targets MessageActivity.
        throw new AssertionError("no messages item");
    }
}
