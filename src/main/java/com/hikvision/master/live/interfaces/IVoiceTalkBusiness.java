/*
 * Declares starting, setting the audio status of, and stopping a voice-talk session held on one
 * EZVIZCamera; only start reports success.
 */
package com.hikvision.master.live.interfaces;

import android.content.Context;
import android.os.Handler;

import com.hikvision.master.live.base.EZVIZCamera;

/**
 * 
 * @description 开启，关闭语音对讲
 */
public interface IVoiceTalkBusiness {
    public boolean startVoiceTalk(EZVIZCamera cameraInfo, Context context, Handler handler);

    public void setVoiceTalkStatus(EZVIZCamera cameraInfo, boolean audio);

    public void stopVoiceTalk(EZVIZCamera cameraInfo);

}
