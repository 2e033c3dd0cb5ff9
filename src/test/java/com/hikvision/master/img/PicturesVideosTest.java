package com.hikvision.master.img;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.master.R;
import com.hikvision.master.img.activity.ImagesViewActivity;
import com.hikvision.master.menu.PictureVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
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

    private File mVideo;
    private File mPicture1;
    private File mPicture2;
    private File mPicture3;

    @Before
    public void setUp() throws Exception {
        LocalFiles.roomyStorage();
    }

    private void writeFiles() throws Exception {
        mPicture1 = LocalFiles.picture("door_1", "2024-05-02 10:00");
        mPicture2 = LocalFiles.picture("door_2", "2024-05-02 09:00");
        mVideo = LocalFiles.video("door_3", "2024-05-01 20:00", 60);
        mPicture3 = LocalFiles.picture("door_4", "2024-05-01 08:00");
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picture manager, opened the way the side menu opens it; waits for the list to load. */
    private PictureVideoActivity openPictureManager() throws Exception {
        ActivityController<PictureVideoActivity> controller =
                Robolectric.buildActivity(PictureVideoActivity.class).setup();
        final PictureVideoActivity activity = controller.get();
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
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.images_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> cells = new ArrayList<View>();
        collectCells(list, cells);
        return cells;
    }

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
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.images_no_images_textview).getVisibility());
        List<View> cells = cells(activity);
        assertEquals(4, cells.size());
        // the recording carries the video mark, pictures do not
        assertEquals(View.VISIBLE, cells.get(2).findViewById(R.id.images_item_video_imageview).getVisibility());
        assertEquals(View.GONE, cells.get(0).findViewById(R.id.images_item_video_imageview).getVisibility());
    }

    @Test
    public void showsTheEmptyTextWithoutFiles() throws Exception {
        PictureVideoActivity activity = openPictureManager();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.images_no_images_textview).getVisibility());
        assertEquals(0, cells(activity).size());
    }

    @Test
    public void editModeDeletesTheSelectedFiles() throws Exception {
        writeFiles();
        PictureVideoActivity activity = openPictureManager();

        activity.findViewById(R.id.activity_head_menu).performClick();
        List<View> cells = cells(activity);
        cells.get(1).performClick();
        cells.get(2).performClick();
        assertEquals(View.VISIBLE, cells.get(2).findViewById(R.id.images_item_selected_imageview).getVisibility());
        assertEquals(activity.getString(R.string.tx_img_manage) + "(2)", title(activity));

        View delete = activity.findViewById(R.id.images_manager_delete_btn);
        assertTrue(delete.isEnabled());
        delete.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(mPicture2.exists());
        assertFalse(mVideo.exists());
        assertTrue(mPicture1.exists() && mPicture3.exists());
        assertEquals(2, cells(activity).size());
    }

    @Test
    public void opensAPictureAndMovesBetweenItems() throws Exception {
        writeFiles();
        PictureVideoActivity activity = openPictureManager();

        cells(activity).get(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesViewActivity.class.getName(), intent.getComponent().getClassName());
        ImagesViewActivity viewer = Robolectric.buildActivity(ImagesViewActivity.class, intent).setup().get();
        assertEquals("2/4", title(viewer));
        assertEquals(mPicture2.getPath(), shownPath(viewer));

        viewer.findViewById(R.id.images_view_next_btn).performClick();
        assertEquals("3/4", title(viewer));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.images_view_play_btn).getVisibility());
        viewer.findViewById(R.id.images_view_next_btn).performClick();
        assertEquals(mPicture3.getPath(), shownPath(viewer));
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
        File[] order = {mPicture1, mPicture2, mVideo, mPicture3};

        List<View> cells = cells(activity);
        for (int i = 0; i < order.length; i++) {
            cells.get(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(i, intent.getIntExtra("current_image_index", -1));
            ImagesViewActivity viewer = Robolectric.buildActivity(ImagesViewActivity.class, intent).setup().get();
            assertEquals((i + 1) + "/4", title(viewer));
            String thumbnail = order[i] == mVideo ? "thumbnails/door_3.jpg" : order[i].getPath();
            assertTrue(shownPath(viewer).endsWith(thumbnail));
        }
    }
}
