/*
 * Stand-in for the cloud camera SDK (com.videogo): the callback that receives a voice message's audio.
 */
package com.videogo.main;

public class EZLeaveMsgController {

    public interface EZLeaveMsgGetDataCb {
        void onData(byte[] data);
    }
}
