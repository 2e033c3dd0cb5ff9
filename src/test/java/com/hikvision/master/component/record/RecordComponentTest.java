/*
 * Exercises RecordComponent against real files in a temporary folder, with free space on the card
 * set through ShadowStatFs. The recorder writes the header given to startRecord, then each
 * inputData chunk, until stopRecord. A watchdog thread checks about once a second: when the file
 * is full it switches to the path the listener supplies, and when space runs low it calls
 * onNoSapce. The tests sleep or await on real time because of that thread.
 */
package com.hikvision.master.component.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.hikvision.master.component.error.LastErrorCode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A plain Application keeps the app's own application class from starting for these component
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordComponentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Free space on the SD card, in 4 KB blocks. */
    private static void freeBlocks(int blocks) {
        // Arguments are total, free and available block counts; with 4 KB blocks, for example,
        // 65536 blocks make 256 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, blocks, blocks);
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freeBlocks(100000); // about 400 MB
    }

    @Test
    public void recordingWritesTheStreamHeaderThenTheData() throws Exception {
        File file = new File(folder.getRoot(), "record.mp4");
        byte[] header = { 'I', 'M', 'K', 'H', 1, 2, 3, 4 };
        RecordComponent recorder = new RecordComponent();

        assertTrue(recorder.startRecord(file.getPath(), header, header.length, null));
        assertTrue(recorder.isRecording());
        recorder.inputData(new byte[] { 10, 11, 12 }, 3);
        // Only the first 2 bytes are written, so 99 never reaches the file: the length argument is
        // honored.
        recorder.inputData(new byte[] { 13, 14, 99 }, 2);
        assertTrue(recorder.stopRecord());

        assertArrayEquals(new byte[] { 'I', 'M', 'K', 'H', 1, 2, 3, 4, 10, 11, 12, 13, 14 },
                Files.readAllBytes(file.toPath()));
        // After stopRecord, inputData is refused and returns false.
        assertFalse(recorder.inputData(new byte[] { 15 }, 1));
    }

    @Test
    public void aFullFileIsFollowedByANewOneThatStartsWithTheHeader() throws Exception {
        File first = new File(folder.getRoot(), "a.mp4");
        final File second = new File(folder.getRoot(), "b.mp4");
        byte[] header = { 'I', 'M', 'K', 'H' };
        RecordComponent recorder = new RecordComponent();
        recorder.setRecordExceptionListener(new IRecordComponent.IRecordStatusListener() {
            @Override
            public String filePathOfSwitchingRecordForPlayComponent() {
                return second.getPath();
            }

            @Override
            public void onNoSapce() {
            }
        });
        assertTrue(recorder.startRecord(first.getPath(), header, header.length, null));
        try (RandomAccessFile full = new RandomAccessFile(first, "rw")) {
            // Grows the open file to 512 MiB so the watchdog sees it as full on its next check.
            full.setLength(512L << 20);
        }
        // the watchdog looks once a second
        Thread.sleep(2500);
        // This data lands in the second file, which starts again with the header, while the first
        // file keeps its size.
        assertTrue(recorder.inputData(new byte[] { 7, 8 }, 2));
        assertTrue(recorder.stopRecord());

        assertArrayEquals(new byte[] { 'I', 'M', 'K', 'H', 7, 8 }, Files.readAllBytes(second.toPath()));
        assertEquals(512L << 20, first.length());
    }

    @Test
    public void lowSpaceRefusesAStartAndIsReportedOnceWhileRecording() throws Exception {
        RecordComponent recorder = new RecordComponent();
        // Exactly 256 MB is refused, so a start needs more free space than that; 100000 blocks,
        // about 400 MB, are enough below.
        freeBlocks(65536); // exactly 256 MB
        assertFalse(recorder.startRecord(new File(folder.getRoot(), "a.mp4").getPath(), new byte[0], 0, null));
        assertEquals(LastErrorCode.ERROR_RECORD_FULL, recorder.getLastError());

        freeBlocks(100000);
        // The count starts at 2 so that a second report would bring it to zero and make await
        // return true.
        final CountDownLatch noSpace = new CountDownLatch(2);
        recorder.setRecordExceptionListener(new IRecordComponent.IRecordStatusListener() {
            @Override
            public String filePathOfSwitchingRecordForPlayComponent() {
                return null;
            }

            @Override
            public void onNoSapce() {
                noSpace.countDown();
            }
        });
        assertTrue(recorder.startRecord(new File(folder.getRoot(), "b.mp4").getPath(), new byte[0], 0, null));
        // 1000 blocks is about 4 MB, low enough to trigger the report while recording.
        freeBlocks(1000);
        // the watchdog looks once a second, and tells only once
        assertFalse(noSpace.await(2500, TimeUnit.MILLISECONDS));
        // One countdown left means onNoSapce was called exactly once.
        assertEquals(1, noSpace.getCount());
        assertTrue(recorder.stopRecord());
    }
}
