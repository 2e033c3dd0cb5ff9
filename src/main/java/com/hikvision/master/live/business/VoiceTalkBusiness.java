/*
 * Runs a voice-talk session for one camera through an EZOpenSDK player. startVoiceTalk creates a
 * player for the camera's id, binds the caller's Handler and starts talk. It stores the player on
 * the EZVIZCamera only when all three steps succeed, and setVoiceTalkStatus and stopVoiceTalk
 * later find it there. The EZVIZCamera is the only state, so a session is started, optionally
 * given a new audio status, then stopped on the same camera object.
 */
package com.hikvision.master.live.business;

import android.content.Context;
import android.os.Handler;

import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.component.error.LastErrorCode;
import com.hikvision.master.live.base.EZVIZCamera;
import com.hikvision.master.live.interfaces.IVoiceTalkBusiness;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.util.Logger;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.util.Utils;

/**
 * 
 * @description 开启，关闭语音对讲
 */
public class VoiceTalkBusiness implements IVoiceTalkBusiness {

    private final static String TAG = VoiceTalkBusiness.class.getSimpleName();

    /**
     * Private so the single shared instance comes only from getInstance.
     */
    private VoiceTalkBusiness() {

    }
    private static VoiceTalkBusiness mSingleton = null;

    public static synchronized VoiceTalkBusiness getInstance() {
        if (mSingleton == null) {
            synchronized (VoiceTalkBusiness.class) {
                if (mSingleton == null) {
                    mSingleton = new VoiceTalkBusiness();
                }
            }
        }
        return mSingleton;
    }

    /**
     * Any failing step returns false. Only the network check also records a reason in
     * ErrorsManager. A player created before a later failure is released before returning.
     */
    @Override
    public boolean startVoiceTalk(EZVIZCamera cameraInfo, Context context, Handler handler) {
        if (!HttpUtil.isNetWorkConnected()) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
            return false;
        }

        String cameraId = Utils.getCameraId(cameraInfo.getCameraId());
        EZPlayer player = EZOpenSDK.getInstance().createPlayer(context,cameraId);

        if (player == null) {
            return false;
        }

        if (!player.setHandler(handler)) {
            EZOpenSDK.getInstance().releasePlayer(player);
            return false;
        }

        if (!player.startVoiceTalk()) {
            EZOpenSDK.getInstance().releasePlayer(player);
            return false;
        }

        player.setVoiceTalkStatus(true);
        // Stored only after talk has started, so a non-null getVoiceTalkPlayer means a running
        // session.
        cameraInfo.setVoiceTalkPlayer(player);
        return true;
    }

    @Override
    public void setVoiceTalkStatus(EZVIZCamera cameraInfo, boolean audio) {
        EZPlayer player = cameraInfo.getVoiceTalkPlayer();

        if (player != null) {
            player.setVoiceTalkStatus(audio);
        }
    }

    @Override
    public void stopVoiceTalk(EZVIZCamera cameraInfo) {
        EZPlayer player = cameraInfo.getVoiceTalkPlayer();
        if (player != null) {
            player.stopVoiceTalk();
            EZOpenSDK.getInstance().releasePlayer(player);
            // Clearing the reference makes a repeated stop call do nothing.
            cameraInfo.setVoiceTalkPlayer(null);
            Logger.i(TAG, "stop voicetalk");
        }
    }

}
