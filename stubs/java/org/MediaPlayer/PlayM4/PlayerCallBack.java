/*
 * Stand-in for the file player library (org.MediaPlayer.PlayM4): the callbacks Player calls.
 */
package org.MediaPlayer.PlayM4;

public final class PlayerCallBack {

    private PlayerCallBack() {
    }

    /** The file is read and indexed (after openFile). */
    public interface PlayerFileRefCB {
        void onFileRefDone(int port);
    }

    /** Playback reached the end of the file (set with setFileEndCB). */
    public interface PlayerPlayEndCB {
        void onPlayEnd(int port);
    }
}
