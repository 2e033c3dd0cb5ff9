/*
 * Robolectric tests for the live view of a door station opened from the unit list. Each test
 * starts from a fresh CloudWorld, a signed-in user and mounted storage, then opens the first
 * station and waits until it plays. tearDown resets CloudWorld so that no state leaks into later
 * tests. The tests press the view's buttons and check the countdown text, the button alpha, the
 * door openings CloudWorld records, the toasts, and the files that ImagesManager and LocalFileUtil
 * find on disk.
 */
package com.hikvision.master.live;

import static com.hikvision.master.live.IntercomSupport.clickDialogButton;
import static com.hikvision.master.AccountsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.master.R;
import com.hikvision.master.img.ImagesManager;
import com.hikvision.master.img.bean.Image;
import com.hikvision.master.util.LocalFileUtil;
import com.videogo.openapi.CloudWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Live view of a door station opened from its row in the unit list: countdown, switching
 * stations, opening the door, snapshot, two-way talk and local recording.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTalkActivityTest {

    private LiveTalkActivity mLive;

    @Before
    public void setUp() throws Exception {
        IntercomSupport.freshWorld();
        IntercomSupport.signIn();
        IntercomSupport.mountStorage();
        // The first station ("1号门口机") of the first unit.
        mLive = openStation(0);
        waitForPlaying();
    }

    /**
     * Goes through the list screen instead of building an intent by hand, so the extras are the
     * ones the row click puts in; index picks a station within the first unit's row. setup runs
     * create, start and resume.
     */
    private static LiveTalkActivity openStation(int index) throws Exception {
        VisualIntercomActivity list = VisualIntercomActivityTest.openList();
        ViewGroup stations = (ViewGroup) VisualIntercomActivityTest.row(list, 0).findViewById(R.id.lin_outdoor_list);
        stations.getChildAt(index).findViewById(R.id.txt_outdoor).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(LiveTalkActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // Later tests (of other screens too) find the cloud of cloud.json.
        CloudWorld.reset();
    }

    private void waitForPlaying() throws Exception {
        waitUntil("live view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view counts as playing once the progress bar is hidden and the countdown
                // reads 00:ss.
                return mLive.findViewById(R.id.window_progressbar).getVisibility() == View.INVISIBLE
                        && text(R.id.txt_countdown).startsWith("00:");
            }
        });
    }

    private String text(int id) {
        return ((TextView) mLive.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        mLive.findViewById(id).performClick();
    }

    /**
     * Only the latest toast is compared, so a test that expects the same text twice has to reset
     * ShadowToast in between.
     */
    private static void waitForToast(final String text) throws Exception {
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void liveViewCountsDownSixtySecondsAndSwitchesStations() throws Exception {
        assertEquals("1号门口机", text(R.id.tv_outdoor_nam));
        // Ten seconds off a sixty-second countdown leave 00:50. After 51 more seconds, 61 in all,
        // the countdown has run out and the play icon is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("00:50", text(R.id.txt_countdown));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals(View.VISIBLE, mLive.findViewById(R.id.window_play_iv).getVisibility());

        // Next station, then back to the first one through the picker.
        click(R.id.btn_next);
        waitForPlaying();
        assertEquals("单元门口机", text(R.id.tv_outdoor_nam));
        // On the second station the next button is dimmed to 0.3, and after returning through the
        // name picker the previous button is dimmed on the first station.
        assertEquals(0.3f, mLive.findViewById(R.id.btn_next).getAlpha(), 0.01f);
        click(R.id.tv_outdoor_nam);
        // clickOnItem(0) picks the first entry of the station picker dialog.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        waitForPlaying();
        assertEquals("1号门口机", text(R.id.tv_outdoor_nam));
        assertEquals(0.3f, mLive.findViewById(R.id.btn_per).getAlpha(), 0.01f);
    }

    @Test
    public void openDoorAfterConfirmingUnlocksTheStationShown() throws Exception {
        click(R.id.btn_next);
        waitForPlaying();
        click(R.id.btn_door);
        // The dialog's negative button is the one labelled confirm.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitForToast(mLive.getString(R.string.kUnlockSuccess));
        List<CloudWorld.DoorOpening> openings = CloudWorld.getDoorOpenings();
        // Exactly one opening must reach CloudWorld, carrying the serial, index and command the
        // test expects for the second station.
        assertEquals(1, openings.size());
        assertEquals("512345678", openings.get(0).serial);
        assertEquals(2, openings.get(0).index);
        assertEquals(1, openings.get(0).command);
    }

    @Test
    public void snapshotWritesPictureAndThumbnailWhereThePicturesScreenLooks() throws Exception {
        click(R.id.btn_capture);
        waitForToast(mLive.getString(R.string.capture_success));
        assertEquals(View.VISIBLE, mLive.findViewById(R.id.img_capture).getVisibility());
        ImagesManager pictures = ImagesManager.getInstance();
        // loadLocalImages rescans storage, so the count shows what the snapshot wrote, as the
        // pictures screen would see it.
        pictures.loadLocalImages();
        assertEquals(1, pictures.getImageCount());
        Image picture = pictures.getImage(0);
        assertEquals(Image.ImageType.PICTURE, picture.getType());
        // The picture name starts with the station name and an underscore.
        assertTrue(picture.getName().startsWith("1号门口机_"));
        assertTrue(new File(picture.getThumbnailPath()).getParentFile()
                .equals(LocalFileUtil.getDir(LocalFileUtil.THUMBNAILS_DIR)));
    }

    @Test
    public void talkButtonStartsTalkOnThePlayersAnswerAndStopsIt() throws Exception {
        click(R.id.btn_talk);
        // The start-talking toast is awaited, while the stop toast is read right after the second
        // click.
        waitForToast(mLive.getString(R.string.start_talking));
        click(R.id.btn_talk);
        assertEquals(mLive.getString(R.string.stop_talk), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordButtonWritesTheStreamToAFileThePicturesScreenLists() throws Exception {
        click(R.id.btn_record);
        waitForToast(mLive.getString(R.string.start_record));
        assertEquals(View.VISIBLE, mLive.findViewById(R.id.img_record).getVisibility());
        final File dir = LocalFileUtil.getDir(LocalFileUtil.RECORD_DIR);
        waitUntil("recorded frames", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                File[] files = dir.listFiles();
                // A single file of more than 1000 bytes means that stream data is being written,
                // not just that an empty file was created.
                return files != null && files.length == 1 && files[0].length() > 1000;
            }
        });
        click(R.id.btn_record);
        assertEquals(mLive.getString(R.string.stop_record), ShadowToast.getTextOfLatestToast());
        // Stopping hides the record indicator and leaves an .mp4 file that ImagesManager lists as
        // a video.
        assertEquals(View.GONE, mLive.findViewById(R.id.img_record).getVisibility());
        ImagesManager videos = ImagesManager.getInstance();
        videos.loadLocalImages();
        assertEquals(1, videos.getImageCount());
        assertEquals(Image.ImageType.VIDEO, videos.getImage(0).getType());
        assertTrue(videos.getImage(0).getName().endsWith(".mp4"));
    }

    @Test
    public void twoStationsRecordedAtOnceGoToTwoFiles() throws Exception {
        click(R.id.btn_record);
        waitForToast(mLive.getString(R.string.start_record));
        // Clears the first start_record toast so that the second wait needs a new one.
        ShadowToast.reset();
        // The first activity is left recording while a second activity opens on station 1.
        mLive = openStation(1);
        waitForPlaying();
        click(R.id.btn_record);
        waitForToast(mLive.getString(R.string.start_record));
        final File dir = LocalFileUtil.getDir(LocalFileUtil.RECORD_DIR);
        waitUntil("a file for each station", () -> {
            File[] files = dir.listFiles();
            // Two files of more than 1000 bytes each show that every station writes its own file.
            return files != null && files.length == 2 && files[0].length() > 1000 && files[1].length() > 1000;
        });
    }
}
