/*
 * Stand-in for the file player library (org.MediaPlayer.PlayM4.Player): plays the record files the cloud
 * player writes (format described in com.hik.streamconvert.StreamConvertCB) onto a SurfaceHolder, with
 * pause, seek, times in seconds, frame counts and a JPEG of the current frame.
 */
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.hik.streamconvert.StreamConvertCB;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Player {

    public static final int MAX_PORT = 16;

    // Error numbers of this library.
    public static final int PLAYM4_PARA_OVER = 1;
    public static final int PLAYM4_ORDER_ERROR = 2;
    public static final int PLAYM4_OPEN_FILE_ERROR = 3;
    public static final int PLAYM4_FORMAT_ERROR = 4;
    public static final int PLAYM4_NO_PORT = 5;
    public static final int PLAYM4_BUF_OVER = 6;

    /** An int passed by reference. */
    public static class MPInteger {
        public int value;
    }

    private static final class Port {
        List<byte[]> frames;
        int fps = 1;
        int width;
        int height;
        int current;
        boolean playing;
        boolean paused;
        boolean ended;
        SurfaceHolder holder;
        PlayerCallBack.PlayerFileRefCB refCB;
        PlayerCallBack.PlayerPlayEndCB endCB;
        int error;
    }

    private static final Player INSTANCE = new Player();

    private final Port[] mPorts = new Port[MAX_PORT];
    private int mLastError;
    private int mSoundPort = -1;

    public static Player getInstance() {
        return INSTANCE;
    }

    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORT; i++) {
            if (mPorts[i] == null) {
                mPorts[i] = new Port();
                return i;
            }
        }
        mLastError = PLAYM4_NO_PORT;
        return -1;
    }

    public synchronized boolean freePort(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.playing = false;
        mPorts[port] = null;
        if (mSoundPort == port) {
            mSoundPort = -1;
        }
        return true;
    }

    public synchronized int getLastError(int port) {
        return port >= 0 && port < MAX_PORT && mPorts[port] != null ? mPorts[port].error : mLastError;
    }

    private Port port(int port) {
        if (port < 0 || port >= MAX_PORT || mPorts[port] == null) {
            mLastError = PLAYM4_PARA_OVER;
            return null;
        }
        return mPorts[port];
    }

    /** The port with an open file, or null with the error set. */
    private Port opened(int port) {
        Port p = port(port);
        if (p != null && p.frames == null) {
            p.error = PLAYM4_ORDER_ERROR;
            return null;
        }
        return p;
    }

    private static boolean fail(Port p, int error) {
        p.error = error;
        return false;
    }

    public synchronized boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB callback) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.refCB = callback;
        return true;
    }

    /**
     * Loads every frame into memory from a file of length-prefixed JPEG frames after a four-byte
     * tag and an fps, width and height header. The real library instead opens a recorded video
     * stream and decodes it natively, so this stub's errors and timing say nothing about it.
     */
    public boolean openFile(int port, String path) {
        PlayerCallBack.PlayerFileRefCB done;
        synchronized (this) {
            Port p = port(port);
            if (p == null) {
                return false;
            }
            if (p.frames != null) {
                return fail(p, PLAYM4_ORDER_ERROR);
            }
            List<byte[]> frames = new ArrayList<byte[]>();
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
                byte[] magic = new byte[4];
                in.readFully(magic);
                if (!StreamConvertCB.MAGIC.equals(new String(magic, Charset.forName("US-ASCII")))) {
                    return fail(p, PLAYM4_FORMAT_ERROR);
                }
                p.fps = in.readInt();
                p.width = in.readInt();
                p.height = in.readInt();
                if (p.fps <= 0) {
                    return fail(p, PLAYM4_FORMAT_ERROR);
                }
                while (true) {
                    byte[] frame;
                    try {
                        int length = in.readInt();
                        if (length < 0 || length > (16 << 20)) {
                            return fail(p, PLAYM4_FORMAT_ERROR);
                        }
                        frame = new byte[length];
                        in.readFully(frame);
                    } catch (EOFException e) {
                        break; // end of file, or a last frame cut short by the recorder
                    }
                    frames.add(frame);
                }
            } catch (IOException e) {
                return fail(p, PLAYM4_OPEN_FILE_ERROR);
            }
            p.frames = frames;
            p.current = 0;
            p.ended = false;
            done = p.refCB;
        }
        if (done != null) {
            done.onFileRefDone(port);
        }
        return true;
    }

    public synchronized boolean play(final int port, SurfaceHolder holder) {
        final Port p = opened(port);
        if (p == null) {
            return false;
        }
        if (p.playing) {
            return fail(p, PLAYM4_ORDER_ERROR);
        }
        p.holder = holder;
        p.playing = true;
        p.paused = false;
        p.ended = false;
        Thread t = new Thread(() -> run(port, p), "playm4-" + port);
        t.setDaemon(true);
        t.start();
        return true;
    }

    private void run(int port, Port p) {
        while (true) {
            byte[] frame = null;
            PlayerCallBack.PlayerPlayEndCB end;
            SurfaceHolder holder;
            long period;
            synchronized (this) {
                if (!p.playing || p.frames == null) {
                    return;
                }
                if (!p.paused) {
                    if (p.current >= p.frames.size()) {
                        p.playing = false;
                        p.ended = true;
                    } else {
                        frame = p.frames.get(p.current++);
                    }
                }
                end = p.ended ? p.endCB : null;
                holder = p.holder;
                period = 1000 / p.fps;
            }
            if (frame == null && end != null) {
                end.onPlayEnd(port);
                return;
            }
            if (frame != null) {
                draw(holder, frame);
            }
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void draw(SurfaceHolder holder, byte[] jpeg) {
        if (holder == null) {
            return;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bmp == null) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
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
            bmp.recycle();
        }
    }

    public boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB callback) {
        boolean endedAlready;
        synchronized (this) {
            Port p = port(port);
            if (p == null) {
                return false;
            }
            p.endCB = callback;
            endedAlready = p.ended;
        }
        if (endedAlready && callback != null) {
            callback.onPlayEnd(port);
        }
        return true;
    }

    /** pause 1 pauses, 0 resumes. */
    public synchronized boolean pause(int port, int pause) {
        Port p = opened(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, PLAYM4_ORDER_ERROR);
        }
        p.paused = pause != 0;
        return true;
    }

    public synchronized boolean stop(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.playing = false;
        p.paused = false;
        p.ended = false;
        p.current = 0;
        return true;
    }

    public synchronized boolean closeFile(int port) {
        if (!stop(port)) {
            return false;
        }
        mPorts[port].frames = null;
        return true;
    }

    public synchronized boolean setCurrentFrameNum(int port, int frame) {
        Port p = opened(port);
        if (p == null) {
            return false;
        }
        if (frame < 0 || frame > p.frames.size()) {
            return fail(p, PLAYM4_PARA_OVER);
        }
        p.current = frame;
        return true;
    }

    /** Seconds, or -1. */
    public synchronized long getFileTime(int port) {
        Port p = opened(port);
        return p == null ? -1 : p.frames.size() / p.fps;
    }

    /** Seconds, or -1. */
    public synchronized int getPlayedTime(int port) {
        Port p = opened(port);
        return p == null ? -1 : p.current / p.fps;
    }

    public synchronized int getFileTotalFrames(int port) {
        Port p = opened(port);
        return p == null ? -1 : p.frames.size();
    }

    /** Sound follows one port at a time; the record files carry no audio track, so it stays silent. */
    public synchronized boolean playSound(int port) {
        if (opened(port) == null) {
            return false;
        }
        mSoundPort = port;
        return true;
    }

    public synchronized boolean stopSound() {
        mSoundPort = -1;
        return true;
    }

    /** Copies the JPEG of the frame on screen into buffer; jpegSize gets its length. */
    public synchronized boolean getJPEG(int port, byte[] buffer, int bufferSize, MPInteger jpegSize) {
        Port p = opened(port);
        if (p == null) {
            return false;
        }
        if (p.frames.isEmpty()) {
            return fail(p, PLAYM4_ORDER_ERROR);
        }
        // Copies the stored JPEG bytes of the frame last drawn, or of the first frame before any
        // has played; with current at 5 it returns frame 4. The real library encodes the decoded
        // picture instead.
        byte[] frame = p.frames.get(Math.min(Math.max(p.current - 1, 0), p.frames.size() - 1));
        if (buffer == null || bufferSize < frame.length || buffer.length < frame.length) {
            return fail(p, PLAYM4_BUF_OVER);
        }
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        jpegSize.value = frame.length;
        return true;
    }

    public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        Port p = opened(port);
        if (p == null) {
            return false;
        }
        width.value = p.width;
        height.value = p.height;
        return true;
    }
}
