package com.hikvision.master.img;

import com.hikvision.master.img.bean.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the picture manager rests on: files the app wrote grouped by the day they were written,
 * newest first, and delete taking the files off the disk.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagesManagerTest {

    private final ImagesManager mManager = ImagesManager.getInstance();

    @Before
    public void setUp() {
        mManager.loadLocalImages();
    }

    private static List<String> names(List<Image> images) {
        List<String> names = new ArrayList<String>();
        for (Image image : images) {
            names.add(image.getName());
        }
        return names;
    }

    @Test
    public void groupsPicturesAndRecordingsByDayNewestFirst() throws Exception {
        File morning = LocalFiles.picture("door_1", "2024-05-01 09:00");
        File recording = LocalFiles.video("door_2", "2024-05-01 18:30", 4);
        File nextDay = LocalFiles.picture("door_3", "2024-05-02 08:00");
        File lateNextDay = LocalFiles.picture("door_4", "2024-05-02 23:59");

        mManager.loadLocalImages();

        assertEquals(Arrays.asList("2024-05-02", "2024-05-01"), mManager.getDateList());
        assertEquals(Arrays.asList(lateNextDay.getName(), nextDay.getName()),
                names(mManager.getImageListForDate("2024-05-02")));
        List<Image> firstDay = mManager.getImageListForDate("2024-05-01");
        assertEquals(Arrays.asList(recording.getName(), morning.getName()), names(firstDay));
        assertEquals(Image.ImageType.VIDEO, firstDay.get(0).getType());
        assertEquals(Image.ImageType.PICTURE, firstDay.get(1).getType());
        assertTrue(firstDay.get(0).getThumbnailPath().endsWith("thumbnails/door_2.jpg"));
        // the viewer's global order runs through the groups in the same order
        assertEquals(recording.getPath(), mManager.getImage(2).getFilePath());
    }

    @Test
    public void deleteRemovesSelectedFilesWithTheirThumbnails() throws Exception {
        File kept = LocalFiles.picture("door_1", "2024-05-02 08:00");
        File picture = LocalFiles.picture("door_2", "2024-05-01 09:00");
        File recording = LocalFiles.video("door_3", "2024-05-01 18:30", 4);
        mManager.loadLocalImages();

        List<Image> firstDay = mManager.getImageListForDate("2024-05-01");
        String recordingThumbnail = firstDay.get(0).getThumbnailPath();
        String pictureThumbnail = firstDay.get(1).getThumbnailPath();
        mManager.getImage("2024-05-01", picture.getName()).setSelected(true);
        mManager.getImage("2024-05-01", recording.getName()).setSelected(true);
        mManager.deleteSelectedImages();

        assertFalse(picture.exists());
        assertFalse(recording.exists());
        assertFalse(new File(pictureThumbnail).exists());
        assertFalse(new File(recordingThumbnail).exists());
        assertTrue(kept.exists());
        assertEquals(Arrays.asList("2024-05-02"), mManager.getDateList());
        mManager.loadLocalImages();
        assertEquals(1, mManager.getImageCount());
    }
}
