/*
 * Process-wide player for two bundled sounds that holds at most one MediaPlayer. playAudioFile
 * maps a type code to a raw resource, stops and releases any current player, then builds, prepares
 * and starts a new one on the calling thread. stopAudioPlay releases the player. Both methods are
 * synchronized on the single instance, so a start and a stop can't interleave.
 */
package com.hikvision.master.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.hikvision.master.R;

/**
 * 提示音播放：1 抓图快门声，5 来电铃声（循环）
 */
public class AudioPlayUtil {

    private static final String TAG = AudioPlayUtil.class.getSimpleName();

    public static final int CAPTURE_SOUND = 1;
    public static final int RING_SOUND = 5;

    private static AudioPlayUtil ins;

    private final Context mContext;
    private MediaPlayer mMediaPlayer;

    private AudioPlayUtil(Context context) {
        // Holding the application context keeps the long-lived singleton from retaining an
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call; later calls ignore it.
     */
    public static synchronized AudioPlayUtil getInstance(Context context) {
        if (ins == null) {
            ins = new AudioPlayUtil(context);
        }
        return ins;
    }

    public synchronized void playAudioFile(int type) {
        int resId;
        if (type == CAPTURE_SOUND) {
            resId = R.raw.paizhao;
        } else if (type == RING_SOUND) {
            resId = R.raw.ring;
        } else {
            // Unknown types return before the stop, so a sound that is already playing carries on.
            return;
        }
        // The old player is released first, so a capture sound cuts off a looping ring.
        stopAudioPlay();
        AssetFileDescriptor file = null;
        try {
            file = mContext.getResources().openRawResourceFd(resId);
            mMediaPlayer = new MediaPlayer();
            // The ring uses the ring stream and loops until stopAudioPlay; the capture sound uses
            // the music stream and plays once.
            mMediaPlayer.setAudioStreamType(type == RING_SOUND ? AudioManager.STREAM_RING : AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            mMediaPlayer.setLooping(type == RING_SOUND);
            // prepare is synchronous, so this call blocks until the player is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // On failure the partly built player stays in mMediaPlayer and is released by the next
            // stopAudioPlay.
            Logger.e(TAG, "playAudioFile fail: " + e.getMessage());
        } finally {
            // The descriptor can be closed once setDataSource has returned, and it is closed on
            // both the success and the failure path.
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
            }
        }
    }

    public synchronized void stopAudioPlay() {
        if (mMediaPlayer != null) {
            try {
                // stop throws IllegalStateException when the player never reached a playable
                // state, for example after a failed prepare; release still runs.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.e(TAG, e.getMessage());
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

}
