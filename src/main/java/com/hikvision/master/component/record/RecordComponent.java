/*
 * Writes a recorded media stream to files at caller-given paths after checking SD-card state and
 * space. Each file begins with the stream header passed to startRecord, followed by the chunks fed
 * to inputData. While recording, a callback registered with the shared RecordTimer runs about once
 * a second on the timer thread. It reports low free space to the listener once. When the current
 * file reaches 512 MB, it asks the listener for a new path and hands it to inputData through the
 * volatile mNextFile. Calls must go start, input, stop; out-of-order calls fail with
 * ERROR_CONSECUTION_ERROR, readable through getLastError.
 */
package com.hikvision.master.component.record;

import com.hikvision.master.component.PCErrorCode;
import com.hikvision.master.component.error.LastErrorCode;
import com.hikvision.master.util.UtilSDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RecordComponent implements IRecordComponent {
    /**
     * Set last in startRecord and cleared in stopRecord; startRecord, inputData and stopRecord
     * each check it first.
     */
    private boolean mIsRecording = false;

    private FileOutputStream mRecordFileOutputStream;

    /**
     * The file the open stream writes to; the timer reads its length to decide when to switch and
     * nulls it when a switch begins.
     */
    private File mCurrentFile = null;

    /** Stream header given to startRecord; every file of the recording starts with it. */
    private byte[] mStreamHead = new byte[0];

    /** File chosen on the timer thread; inputData switches to it under the lock. */
    private volatile File mNextFile = null;

    // 录像大于512M则新建文件
    private static final long MAX_RECORD_FILE_SIZE = 1024 * 1024 * 1024 / 2;
    // 磁盘小于256M停止录像
    private static final long MIN_FREE_SPACE_SIZE = 1024 * 1024 * 256;

    private IRecordStatusListener mListener = null;

    private RecordTimer.IRecordTimerCallback mRecordTimerCallback = null;

    /**
     * A plain field, not per thread like ErrorsManager, so any thread calling in may overwrite it.
     */
    private int mLastError = 0;

    /**
     * Latches the low-space report so the listener hears it once per recording; startRecord clears
     * it.
     */
    private boolean mIsSpaceFull = false;


    public RecordComponent() {
        init();
    }

    private void init() {
        // Built once per instance, so the same object is registered and later unregistered;
        // RecordTimer removes it with equals, which is identity for this anonymous class.
        mRecordTimerCallback = new RecordTimer.IRecordTimerCallback() {

            @Override
            public void OnRecordTimerCallback() {
                if (UtilSDCard.getSDCardRemainSize() < MIN_FREE_SPACE_SIZE) {
                    // After the first low-space report, every later tick returns here, so the
                    // size-based file switch below does not run again until startRecord clears the
                    // flag.
                    if (mIsSpaceFull == true) {
                        return;
                    } else {
                        mIsSpaceFull = true;
                    }
                    if (mListener != null) {
                        mListener.onNoSapce();
                    }
                }

                // The threshold is 1024*1024*1024/2 = 536870912 bytes, compared against the file's
                // length on disk.
                if (mCurrentFile != null && mCurrentFile.length() >= MAX_RECORD_FILE_SIZE) {
                    // Cleared first so later ticks skip this check until inputData applies the new
                    // file and sets mCurrentFile again.
                    mCurrentFile = null;
                    if (mListener != null) {
                        // A null path leaves writing in the old stream; only a non-null path
                        // schedules a switch.
                        String nextFilePath = mListener.filePathOfSwitchingRecordForPlayComponent();
                        if (nextFilePath != null) {
                            switchRecordFile(nextFilePath);
                        }
                    }
                }
            }
        };

    }

    @Override
    public boolean isRecording() {
        return mIsRecording;
    }

    @Override
    public synchronized boolean stopRecord() {
        if (mIsRecording == false) {
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }

        // If this is the last callback, RecordTimer joins its thread here, so this call can block
        // for about a second while holding this object's lock.
        unRegistRecordTimerCallback();

        mIsRecording = false;

        // 关闭本次录像的输出流，下次录像写入新文件
        if (mRecordFileOutputStream != null) {
            // Close failures are ignored; the stream is dropped either way, so the next
            // startRecord opens a fresh file.
            try {
                mRecordFileOutputStream.close();
            } catch (IOException e) {
            }
            mRecordFileOutputStream = null;
        }

        // Clearing mNextFile drops any switch the timer scheduled that inputData never applied.
        mCurrentFile = null;
        mNextFile = null;

        return true;
    }

    @Override
    public synchronized boolean inputData(byte[] dataBuffer, int dataLen) {
        // Data arriving before startRecord or after stopRecord is rejected with the same sequence
        // error.
        if (mIsRecording == false) {
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }

        try {
            // A file chosen by switchRecordFile replaces the open stream here and starts with the
            // stream header, like the first file.
            if (mNextFile != null) {
                // Example: the timer sees 512 MB and the listener returns a path. The next
                // inputData closes the old stream, opens the new path (FileOutputStream(File)
                // truncates an existing file), writes mStreamHead, then this chunk.
                if (mRecordFileOutputStream != null) {
                    mRecordFileOutputStream.close();
                }
                mRecordFileOutputStream = null;
                mCurrentFile = mNextFile;
                mNextFile = null;
                mRecordFileOutputStream = new FileOutputStream(mCurrentFile);
                mRecordFileOutputStream.write(mStreamHead);
            }
            // Opens mCurrentFile if startRecord left no stream; a null mCurrentFile makes the
            // constructor throw, and the catch below turns that into false.
            if (mRecordFileOutputStream == null) {
                mRecordFileOutputStream = new FileOutputStream(mCurrentFile);
            }

            mRecordFileOutputStream.write(dataBuffer, 0, dataLen);
        } catch (Exception e) {
            // A failure here leaves mLastError unchanged; the caller only sees false.
            return false;
        }

        // A failed open or write returns false.
        return true;
    }

    @Override
    public void setRecordExceptionListener(IRecordStatusListener listener) {
        mListener = listener;
    }

    @Override
    public boolean startRecord(String filePath, byte[] didDataBuffer, int didDataLen, String password) {
        // The checks run in order: already recording, SD card unusable, then free space at or
        // below 256 MB, each with its own last-error code.
        if (mIsRecording == true) {
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        } else if (!UtilSDCard.isSDCardUsable()) {
            setLastError(PCErrorCode.ERROR_SDCARD_DISABLE);
            return false;
        } else if (UtilSDCard.getSDCardRemainSize() <= MIN_FREE_SPACE_SIZE) {
            setLastError(LastErrorCode.ERROR_RECORD_FULL);
            return false;
        }

        // Cleared so a new recording can report low space again.
        mIsSpaceFull = false;

        mCurrentFile = new File(filePath);

        try {
            // Copies exactly didDataLen bytes into a new array of that length, so mStreamHead does
            // not share the caller's buffer; a negative length or one past the buffer throws here.
            ByteBuffer mStreamHeadDataBuffer = ByteBuffer.allocate(didDataLen);
            mStreamHeadDataBuffer.put(didDataBuffer, 0, didDataLen);

            byte[] tempByte = mStreamHeadDataBuffer.array();
            mStreamHead = tempByte;

            // stopRecord nulls the stream, so a new recording normally opens filePath here.
            if (mRecordFileOutputStream == null) {
                mRecordFileOutputStream = new FileOutputStream(mCurrentFile);
            }

            mRecordFileOutputStream.write(tempByte, 0, tempByte.length);
        } catch (Exception e) {
        }

        // The timer callback is registered before mIsRecording is set.
        registRecordTimerCallback();

        mIsRecording = true;

        return true;
    }

    private void registRecordTimerCallback() {
        if (mRecordTimerCallback != null) {
            RecordTimer.getInstance().registerRecordTimerCallback(mRecordTimerCallback);
        }
    }

    private void unRegistRecordTimerCallback() {
        if (mRecordTimerCallback != null) {
            RecordTimer.getInstance().unregisterRecordTimerCallback(mRecordTimerCallback);
        }
    }

    @Override
    public int getLastError() {
        return mLastError;
    }

    /**
     * 调用时已经确保newFilePath不为null
     *
     * @param newFilePath
     * @return
     */
    private boolean switchRecordFile(String newFilePath) {
        // Runs on the timer thread, which must not take this lock: stopRecord holds it while
        // removing the timer callback. inputData closes the old stream and opens the new file.
        mNextFile = new File(newFilePath);
        // The switch takes effect on the next inputData call, not here.
        return true;
    }

    private void setLastError(int error) {
        mLastError = error;
    }
}
