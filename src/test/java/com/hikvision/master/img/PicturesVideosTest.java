/*
 * Drives the pictures-and-videos screens end to end under Robolectric. Each test writes picture
 * and video files through LocalFiles, logs in against a stub platform server and opens the manager
 * from the home side menu. It then checks the date-grouped list, edit-mode deletion, the viewer
 * and the local player. Helpers find the thumbnail cells by laying out the expandable list and
 * walking its views, and read the title or the bitmap path a screen shows. writeFiles must run
 * before openPictureManager, because the manager loads the storage while that helper waits for it.
 * Players opened by a test are kept so tearDown can destroy them before the server stops.
 */
package com.hikvision.master.img;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hikvision.master.AccountsSupport;
import com.hikvision.master.R;
import com.hikvision.master.img.activity.ImagesViewActivity;
import com.hikvision.master.img.activity.LocalPlayActivity;
import com.hikvision.master.img.bean.Image;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.menu.PictureVideoActivity;
import com.hikvision.master.server.stub.PlatformServer;
import com.hikvision.master.util.LocalFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures and videos from the side menu: the list by date, edit and delete, the viewer and the
 * recorded-video player, on files written where the app writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturesVideosTest {

    /**
     * Set by writeFiles; tests compare them with what the screens show and with what survives a
     * deletion.
     */
    private File mVideo;
    private File mPicture1;
    private File mPicture2;
    private File mPicture3;

    /** Players opened by a test; their progress task holds the AsyncTask queue until destroyed. */
    private final List<ActivityController<LocalPlayActivity>> mPlayers =
            new ArrayList<ActivityController<LocalPlayActivity>>();

    /**
     * Stub server started for each test; tearDown stops it only after every player has been
     * destroyed.
     */
    private PlatformServer mServer;

    @Before
    public void setUp() throws Exception {
        // Storage is prepared before the server, any screen or any file, since writeFiles and the
        // screens both use it.
        LocalFiles.roomyStorage();
        mServer = AccountsSupport.startServer();
    }

    @After
    public void tearDown() {
        // Each player runs pause, stop and destroy in lifecycle order; destroy ends its progress
        // task, so the next test's AsyncTasks are not left waiting behind it.
        for (ActivityController<LocalPlayActivity> player : mPlayers) {
            player.pause().stop().destroy();
        }
        mServer.stop();
    }

    /**
     * Four files over two days, newest first: two pictures on the later day, then a 60-second
     * video and a picture on the earlier day. The list therefore has two groups and the display
     * order picture1, picture2, video, picture3.
     */
    private void writeFiles() throws Exception {
        mPicture1 = LocalFiles.picture("door_1", "2024-05-02 10:00");
        mPicture2 = LocalFiles.picture("door_2", "2024-05-02 09:00");
        mVideo = LocalFiles.video("door_3", "2024-05-01 20:00", 60);
        mPicture3 = LocalFiles.picture("door_4", "2024-05-01 08:00");
    }

    /**
     * Polls the condition for up to 10 s of real time. Each try advances the paused main looper by
     * 20 ms and sleeps 10 ms so worker threads can post back. Once the deadline passes, the assert
     * fails the test; the final idle runs whatever the last successful call posted.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home screen, side menu, first row (pictures and videos); waits for the list to load. */
    private PictureVideoActivity openPictureManager() throws Exception {
        // The click on the head's back view brings up the side menu whose rows are used next.
        MainActivity home = AccountsSupport.loginToHome("13800000001", "Abc12345");
        home.findViewById(R.id.activity_head_back).performClick();
        ListView rows = (ListView) home.findViewById(R.id.sliding_menu_listview);
        // populateItems makes the ListView create its row views, so getChildAt(0) returns the
        // first row instead of null.
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final PictureVideoActivity activity = AccountsSupport.open(PictureVideoActivity.class,
                AccountsSupport.waitForStart(home, PictureVideoActivity.class));
        // Loading counts as finished once a date group exists or the empty text is visible, so one
        // wait serves both the filled and the empty case.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.images_listview);
                return list.getExpandableListAdapter().getGroupCount() > 0
                        || activity.findViewById(R.id.images_no_images_textview).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    /** The thumbnails shown in the list, in display order. */
    private static List<View> cells(Activity activity) {
        // Measures and lays out the list at 480 x 4000 px so the rows of every group are created;
        // without a layout the list has no child views to collect.
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.images_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> cells = new ArrayList<View>();
        collectCells(list, cells);
        return cells;
    }

    /**
     * Depth-first walk, so cells come out in on-screen order; the cell is the thumbnail's parent,
     * which also holds the video mark and the selection mark.
     */
    private static void collectCells(View view, List<View> cells) {
        if (view.getId() == R.id.images_item_thumbnail_imageview) {
            cells.add((View) view.getParent());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectCells(group.getChildAt(i), cells);
            }
        }
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.activity_head_title)).getText().toString();
    }

    /**
     * Reads the path the shown bitmap was decoded from, through the bitmap's shadow; the cast
     * fails if the drawable is not a BitmapDrawable.
     */
    private static String shownPath(Activity activity) {
        ImageView view = (ImageView) activity.findViewById(R.id.images_view_imageview);
        return shadowOf(((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap())
                .getCreatedFromPath();
    }

    @Test
    public void listsPicturesAndVideosByDate() throws Exception {
        writeFiles();
        PictureVideoActivity activity = openPictureManager();

        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.images_listview);
        // One group per day in writeFiles.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The empty text is hidden as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.images_no_images_textview).getVisibility());
        List<View> cells = cells(activity);
        // Index 2 is the video, following the order set up in writeFiles.
        assertEquals(4, cells.size());
        // the recording carries the video mark, pictures do not
        assertEquals(View.VISIBLE, cells.get(2).findViewById(R.id.images_item_video_imageview).getVisibility());
        assertEquals(View.GONE, cells.get(0).findViewById(R.id.images_item_video_imageview).getVisibility());
    }

    @Test
    public void showsTheEmptyTextWithoutFiles() throws Exception {
        // writeFiles is not called, so the storage has nothing to list.
        PictureVideoActivity activity = openPictureManager();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.images_no_images_textview).getVisibility());
        assertEquals(0, cells(activity).size());
    }

    @Test
    public void editModeDeletesTheSelectedFiles() throws Exception {
        writeFiles();
        PictureVideoActivity activity = openPictureManager();

        // The head menu button enters edit mode, where a click on a cell selects it instead of
        // opening it.
        activity.findViewById(R.id.activity_head_menu).performClick();
        List<View> cells = cells(activity);
        cells.get(1).performClick();
        cells.get(2).performClick();
        assertEquals(View.VISIBLE, cells.get(2).findViewById(R.id.images_item_selected_imageview).getVisibility());
        // The title gains the count of selected items in parentheses: 2 after picture2 and the
        // video.
        assertEquals(activity.getString(R.string.tx_img_manage) + "(2)", title(activity));

        View delete = activity.findViewById(R.id.images_manager_delete_btn);
        assertTrue(delete.isEnabled());
        delete.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming runs the deletion; idling lets the posted list update run before the files
        // and cells are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(mPicture2.exists());
        assertFalse(mVideo.exists());
        assertTrue(mPicture1.exists() && mPicture3.exists());
        // Two pictures remain, one from each day.
        assertEquals(2, cells(activity).size());
    }

    @Test
    public void opensAPictureAndMovesBetweenItems() throws Exception {
        writeFiles();
        PictureVideoActivity activity = openPictureManager();

        cells(activity).get(1).performClick();
        // The click only records an intent; the test builds the viewer from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesViewActivity.class.getName(), intent.getComponent().getClassName());
        ImagesViewActivity viewer = Robolectric.buildActivity(ImagesViewActivity.class, intent).setup().get();
        // The title is a one-based position over the count, so cell 1 shows 2/4.
        assertEquals("2/4", title(viewer));
        assertEquals(mPicture2.getPath(), shownPath(viewer));

        viewer.findViewById(R.id.images_view_next_btn).performClick();
        assertEquals("3/4", title(viewer));
        // At 3/4 the video is shown, so the play button is visible.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.images_view_play_btn).getVisibility());
        viewer.findViewById(R.id.images_view_next_btn).performClick();
        assertEquals(mPicture3.getPath(), shownPath(viewer));
        // At 4/4 next is disabled; three prev clicks then walk back from 4 to 1.
        assertFalse(viewer.findViewById(R.id.images_view_next_btn).isEnabled());
        viewer.findViewById(R.id.images_view_prev_btn).performClick();
        viewer.findViewById(R.id.images_view_prev_btn).performClick();
        viewer.findViewById(R.id.images_view_prev_btn).performClick();
        assertEquals(mPicture1.getPath(), shownPath(viewer));
    }

    @Test
    public void eachThumbnailOpensTheViewerOnThatFile() throws Exception {
        writeFiles();
        PictureVideoActivity activity = openPictureManager();
        // Display order produced by writeFiles.
        File[] order = {mPicture1, mPicture2, mVideo, mPicture3};

        List<View> cells = cells(activity);
        for (int i = 0; i < order.length; i++) {
            cells.get(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The index extra is zero-based while the title is one-based, hence i and i + 1.
            assertEquals(i, intent.getIntExtra("current_image_index", -1));
            ImagesViewActivity viewer = Robolectric.buildActivity(ImagesViewActivity.class, intent).setup().get();
            assertEquals((i + 1) + "/4", title(viewer));
            // A video is shown through its thumbnail in a thumbnails directory named after the
            // file; a picture is shown from its own path.
            String thumbnail = order[i] == mVideo ? "thumbnails/door_3.jpg" : order[i].getPath();
            assertTrue(shownPath(viewer).endsWith(thumbnail));
        }
    }

    /** From the list through the viewer to the player of the recording (list position 2). */
    private LocalPlayActivity openVideoPlayer() throws Exception {
        PictureVideoActivity activity = openPictureManager();
        cells(activity).get(2).performClick();
        ImagesViewActivity viewer = Robolectric.buildActivity(ImagesViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        viewer.findViewById(R.id.images_view_play_btn).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        // The player gets a one-based index (3 of 4) and the video path, and the viewer finishes
        // itself.
        assertEquals(3, intent.getIntExtra(LocalPlayActivity.CURRENT_INDEX_KEY, 0));
        assertEquals(4, intent.getIntExtra(LocalPlayActivity.ALL_COUNT_KEY, 0));
        assertEquals(mVideo.getPath(), intent.getStringExtra(LocalPlayActivity.FILE_PATH_KEY));
        assertTrue(viewer.isFinishing());

        ActivityController<LocalPlayActivity> controller =
                Robolectric.buildActivity(LocalPlayActivity.class, intent).setup();
        // Registered so tearDown destroys it and frees the AsyncTask queue.
        mPlayers.add(controller);
        LocalPlayActivity player = controller.get();
        // the start is posted 20 ms after onResume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return player;
    }

    @Test
    public void playsARecordedVideo() throws Exception {
        writeFiles();
        final LocalPlayActivity player = openVideoPlayer();
        final TextView played = (TextView) player.findViewById(R.id.localplay_played_time_textview);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.localplay_progress_seekbar);
        Button pause = (Button) player.findViewById(R.id.localplay_play_pause_btn);
        Button sound = (Button) player.findViewById(R.id.localplay_sound_btn);

        assertEquals("3/4", title(player));
        // 60 seconds formatted as hh:mm:ss; the seek bar's maximum is in seconds.
        assertEquals("00:01:00", ((TextView) player.findViewById(R.id.localplay_total_time_textview)).getText());
        assertEquals(60, seekBar.getMax());
        // Selected sound means the sound is on at start.
        assertTrue(sound.isSelected());

        // pause and resume
        pause.performClick();
        assertTrue(pause.isSelected());
        // Capture is disabled while playback is paused.
        assertFalse(player.findViewById(R.id.localplay_capture_btn).isEnabled());
        pause.performClick();
        assertFalse(pause.isSelected());

        // sound off and on
        sound.performClick();
        assertFalse(sound.isSelected());
        sound.performClick();
        assertTrue(sound.isSelected());

        // drag the seek bar to the middle
        SeekBar.OnSeekBarChangeListener seekListener = shadowOf(seekBar).getOnSeekBarChangeListener();
        seekListener.onStartTrackingTouch(seekBar);
        // Progress 30 of 60 is the middle. The played time then moves on through 00:00:3x, so the
        // wait matches that prefix rather than an exact second.
        seekBar.setProgress(30);
        seekListener.onStopTrackingTouch(seekBar);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return played.getText().toString().startsWith("00:00:3");
            }
        });

        // a snapshot becomes a new picture, listed first (today)
        player.findViewById(R.id.localplay_capture_btn).performClick();
        // The capture directory had three pictures and now has four; the manager counts 5 with the
        // video. The new picture takes index 0, which moves the recording from 3/4 to 4/5.
        File[] captures = LocalFileUtil.getDir(LocalFileUtil.CAPTURE_DIR).listFiles();
        assertEquals(4, captures.length);
        assertEquals(5, ImagesManager.getInstance().getImageCount());
        assertEquals(Image.ImageType.PICTURE, ImagesManager.getInstance().getImage(0).getType());
        assertEquals("4/5", title(player));

        // back: the viewer opens on the same recording
        player.findViewById(R.id.activity_head_back).performClick();
        // Back starts a new viewer and finishes the player; the viewer opens on the recording at
        // its new position, 4/5.
        Intent back = shadowOf(player).getNextStartedActivity();
        assertTrue(player.isFinishing());
        ImagesViewActivity viewer = Robolectric.buildActivity(ImagesViewActivity.class, back).setup().get();
        assertEquals("4/5", title(viewer));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.images_view_play_btn).getVisibility());
        assertTrue(shownPath(viewer).endsWith("thumbnails/door_3.jpg"));
    }

    @Test
    public void snapshotOnAnUnmountedCardShowsTheCardTextAndWritesNothing() throws Exception {
        writeFiles();
        LocalPlayActivity player = openVideoPlayer();
        // Unmounted after the player is open, so only the capture sees the missing card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        player.findViewById(R.id.localplay_capture_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(player.getString(R.string.sd_disable), ShadowToast.getTextOfLatestToast());
        // Still the three pictures from writeFiles, and the position is unchanged at 3/4.
        assertEquals(3, LocalFileUtil.getDir(LocalFileUtil.CAPTURE_DIR).listFiles().length);
        assertEquals("3/4", title(player));
    }

    @Test
    public void aRecordingThePlayerCannotReadReturnsToTheViewer() throws Exception {
        writeFiles();
        // Overwrites the video with text the player cannot parse, then restores its modified time
        // so it keeps its day and list position.
        FileOutputStream out = new FileOutputStream(mVideo);
        out.write("not a recording".getBytes("US-ASCII"));
        out.close();
        mVideo.setLastModified(LocalFiles.time("2024-05-01 20:00"));
        LocalPlayActivity player = openVideoPlayer();

        assertEquals(player.getString(R.string.tx_PlayFail), ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(player).getNextStartedActivity();
        // The viewer is restarted at zero-based index 2, the recording's position in the list.
        assertEquals(2, back.getIntExtra("current_image_index", -1));
        assertTrue(player.isFinishing());
    }
}
