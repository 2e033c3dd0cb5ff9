/*
 * Stand-in for the cloud camera SDK's player (com.videogo.openapi.EZPlayer): live view, talk, snapshot
 * and local recording of one channel of a device in the cloud account (CloudWorld). Results reach the
 * app's Handler from the player's own thread: 102/103 live view started/failed, 113/114 talk
 * started/failed, 107/108 recording started/failed; arg1 carries the cloud's error code.
 */
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.hik.streamconvert.StreamConvertCB;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class EZPlayer {

    public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    public static final int MSG_REALPLAY_PLAY_FAIL = 103;
    public static final int MSG_START_RECORD_SUCCESS = 107;
    public static final int MSG_START_RECORD_FAIL = 108;
    public static final int MSG_REALPLAY_VOICETALK_SUCCESS = 113;
    public static final int MSG_REALPLAY_VOICETALK_FAIL = 114;

    private static final int RECORD_FPS = 4;
    private static final int RECORD_WIDTH = 320;
    private static final int RECORD_HEIGHT = 180;

    private final String mSerial;
    private final int mChannelNo;
    private volatile Handler mHandler;
    private volatile SurfaceHolder mHolder;
    private volatile boolean mPlaying;
    private volatile boolean mLive;
    private volatile boolean mTalking;
    private final Object mRecordLock = new Object();
    private boolean mRecording;

    EZPlayer(String serial, int channelNo) {
        mSerial = serial;
        mChannelNo = channelNo;
    }

    public boolean setHandler(Handler handler) {
        mHandler = handler;
        return true;
    }

    public boolean setSurfaceHold(SurfaceHolder holder) {
        mHolder = holder;
        return true;
    }

    public boolean startRealPlay() {
        if (mPlaying) {
            return false;
        }
        mPlaying = true;
        start("live-" + mSerial, () -> {
            int error = CloudWorld.streamError(mSerial, mChannelNo);
            if (error != 0) {
                mPlaying = false;
                post(MSG_REALPLAY_PLAY_FAIL, error);
                return;
            }
            mLive = mPlaying;
            if (mLive) {
                post(MSG_REALPLAY_PLAY_SUCCESS, 0);
            }
            while (mPlaying) {
                render();
                sleep(200);
            }
            mLive = false;
        });
        return true;
    }

    public boolean stopRealPlay() {
        boolean was = mPlaying;
        mPlaying = false;
        mLive = false;
        stopLocalRecord();
        return was;
    }

    /**
     * openSound and closeSound only return true here and change nothing; in the SDK they turn the
     * live view's audio on and off.
     */
    public boolean openSound() {
        return true;
    }

    public boolean closeSound() {
        return true;
    }

    public boolean startVoiceTalk() {
        if (mTalking) {
            return false;
        }
        mTalking = true;
        start("talk-" + mSerial, () -> {
            int error = CloudWorld.streamError(mSerial, 1);
            if (error != 0) {
                mTalking = false;
                post(MSG_REALPLAY_VOICETALK_FAIL, error);
            } else {
                post(MSG_REALPLAY_VOICETALK_SUCCESS, 0);
            }
        });
        return true;
    }

    public boolean stopVoiceTalk() {
        boolean was = mTalking;
        mTalking = false;
        return was;
    }

    /** Half-duplex talk: true while the phone side speaks. */
    public void setVoiceTalkStatus(boolean sending) {
    }

    /** The current picture of the live view, or null when nothing plays. */
    public Bitmap capturePicture() {
        // The picture is drawn here from the serial, channel and clock, not taken from the
        // device's decoded video as in the SDK.
        return mLive ? drawFrame(640, 360) : null;
    }

    public boolean startLocalRecord(final StreamConvertCB.OutputDataCB callback) {
        synchronized (mRecordLock) {
            if (mRecording || callback == null) {
                return false;
            }
            if (!mLive) {
                post(MSG_START_RECORD_FAIL, -1);
                return false;
            }
            mRecording = true;
        }
        start("record-" + mSerial, () -> record(callback));
        return true;
    }

    /** After this returns no more data reaches the callback. */
    public boolean stopLocalRecord() {
        synchronized (mRecordLock) {
            boolean was = mRecording;
            mRecording = false;
            return was;
        }
    }

    void release() {
        stopRealPlay();
        mTalking = false;
        mHandler = null;
        mHolder = null;
    }

    private void record(StreamConvertCB.OutputDataCB callback) {
        byte[] header = ByteBuffer.allocate(16).put(StreamConvertCB.MAGIC.getBytes(Charset.forName("US-ASCII")))
                .putInt(RECORD_FPS).putInt(RECORD_WIDTH).putInt(RECORD_HEIGHT).array();
        if (!emit(callback, header, StreamConvertCB.TYPE_HEADER, header)) {
            return;
        }
        post(MSG_START_RECORD_SUCCESS, 0);
        while (mLive) {
            Bitmap frame = drawFrame(RECORD_WIDTH, RECORD_HEIGHT);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 60, jpeg);
            frame.recycle();
            byte[] chunk = ByteBuffer.allocate(4 + jpeg.size()).putInt(jpeg.size()).put(jpeg.toByteArray()).array();
            if (!emit(callback, chunk, StreamConvertCB.TYPE_DATA, header)) {
                return;
            }
            sleep(1000 / RECORD_FPS);
        }
        stopLocalRecord();
    }

    private boolean emit(StreamConvertCB.OutputDataCB callback, byte[] data, int type, byte[] header) {
        synchronized (mRecordLock) {
            if (!mRecording) {
                return false;
            }
            callback.onOutputData(data, data.length, type, header);
            return true;
        }
    }

    /** A picture of the channel: a door, a moving marker, serial, channel and time. */
    private Bitmap drawFrame(int width, int height) {
        long now = System.currentTimeMillis();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(0xFF26323D);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFF5B7083);
        c.drawRect(width * 0.4f, height * 0.25f, width * 0.6f, height, p);
        p.setColor(0xFFE8A33D);
        float x = (now / 20 % 1000) * width / 1000f;
        c.drawRect(x, height * 0.94f, x + width / 10f, height, p);
        p.setColor(Color.WHITE);
        p.setTextSize(height / 12f);
        c.drawText(mSerial + " #" + mChannelNo, width / 30f, height / 9f, p);
        c.drawText(CloudWorld.format(now), width / 30f, height * 2 / 9f, p);
        return bmp;
    }

    private void render() {
        SurfaceHolder holder = mHolder;
        if (holder == null) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                Bitmap frame = drawFrame(canvas.getWidth(), canvas.getHeight());
                canvas.drawBitmap(frame, 0, 0, null);
                frame.recycle();
            }
        } catch (RuntimeException e) {
            // no surface (yet): nothing to draw on
        } finally {
            if (canvas != null) {
                try {
                    holder.unlockCanvasAndPost(canvas);
                } catch (RuntimeException ignored) {
                    // surface went away meanwhile
                }
            }
        }
    }

    private void post(int what, int arg1) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, arg1, 0));
        }
    }

    private static void start(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
