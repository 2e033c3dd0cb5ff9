/*
 * Stand-in for the stream conversion library (com.hik.streamconvert): the callback a recording player
 * hands its output stream to.
 *
 * Stream these stand-ins write and read (big-endian): a header chunk of "EZRF", int frames per second,
 * int width, int height; then one data chunk per frame: int length, JPEG bytes of that length.
 * Written as is, the chunks make the record file that org.MediaPlayer.PlayM4.Player plays.
 */
package com.hik.streamconvert;

public interface StreamConvertCB {

    String MAGIC = "EZRF";
    int TYPE_HEADER = 1;
    int TYPE_DATA = 2;

    interface OutputDataCB {
        void onOutputData(byte[] data, int dataLen, int type, byte[] sysHeader);
    }
}
