/*
 * Plays a cloud camera live through EZOpenSDK's EZPlayer, switches its sound and records its
 * stream to local storage. startRealPlay checks the network, reads the device info synchronously
 * and requires the device to be online. It then creates a player, attaches the Handler and
 * SurfaceView, starts it and stores it on the EZVIZCamera. The sound and record methods fetch that
 * stored player and fail with ERRO when there is none. Recording writes stream chunks from the
 * player's callback into a per-camera FileOutputStream in mOs until stopRecord closes it.
 */
package com.hikvision.master.live.business;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hik.streamconvert.StreamConvertCB;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.component.capture.CaptureBusiness;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.component.error.LastErrorCode;
import com.hikvision.master.live.base.EZVIZCamera;
import com.hikvision.master.live.base.EZVIZDevice;
import com.hikvision.master.live.interfaces.ILiveViewBusiness;
import com.hikvision.master.util.LocalFileUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UtilSDCard;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LiveViewBusiness implements ILiveViewBusiness {
  private static final String TAG = LiveViewBusiness.class.getSimpleName();
  private static LiveViewBusiness mSingleton;

  /**
   * Generic code stored in ErrorsManager when no more specific code applies.
   */
  private static final int ERRO = -1;

  private LiveViewBusiness() {}

  public static synchronized LiveViewBusiness getInstance() {
    if (mSingleton == null) {
      synchronized (LiveViewBusiness.class) {
        if (mSingleton == null) {
          mSingleton = new LiveViewBusiness();
        }
      }
    }
    return mSingleton;
  }

  /**
   * Delegates with isN false, so the player is created from the device serial and channel.
   */
  @Override
  public synchronized boolean startRealPlay(
      SurfaceView surfaceView, EZVIZCamera ezvizCamera, Context context, Handler handler) {

    return startRealPlay(surfaceView, ezvizCamera, context, handler, false);
  }

  /**
   * Each failure after the player exists releases it before returning, and the camera receives the
   * player only after playback has started. A failed network check stores
   * ERROR_NETWORK_NOT_REACHABLE; an offline device stores 5609; every other failure stores ERRO.
   */
  public synchronized boolean startRealPlay(
      SurfaceView surfaceView,
      EZVIZCamera ezvizCamera,
      Context context,
      Handler handler,
      Boolean isN) {

    boolean isStartRealPlaySuccess = false;
    // 判断网络是否连接正常
    if (!HttpUtil.isNetWorkConnected(context)) {
      ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
      return isStartRealPlaySuccess;
    }
    if (ezvizCamera == null) {
      ErrorsManager.getInstance().setLastError(ERRO);
      return isStartRealPlaySuccess;
    }
    String cameraDeviceSerial = ezvizCamera.getDeviceSerial();
    // 同步取数据
    EZVIZDevice device = null;
    try {
      // A blocking call to the cloud service; a BaseException is only printed, which leaves device
      // null and leads to ERRO.
      EZDeviceInfo ezDeviceInfo =
          EZOpenSDK.getInstance().getDeviceInfoBySerial(cameraDeviceSerial);
      device = new EZVIZDevice(ezDeviceInfo);

    } catch (BaseException e) {
      e.printStackTrace();
    }
    if (device == null) {
      ErrorsManager.getInstance().setLastError(ERRO);
      return isStartRealPlaySuccess;
    }

    boolean isOnline = device.isOnline();
    if (!isOnline) {
      ErrorsManager.getInstance().setLastError(5609);
      return isStartRealPlaySuccess;
    }

    EZPlayer player;
    // When isN is true, the player is built from the camera id converted by Utils.getCameraId;
    // otherwise it is built from serial, channel number and source number 2.
    if (isN) // create the player by camera id
    {
      String cameraId = Utils.getCameraId(ezvizCamera.getCameraId());
      player = EZOpenSDK.getInstance().createPlayer(context, cameraId);
    } else {
      int channelNo = ezvizCamera.getChannelNo();
      int sourceNo = 2;
      player =
          EZOpenSDK.getInstance()
              .createPlayerWithDeviceSerial(context, cameraDeviceSerial, channelNo, sourceNo);
    }
    if (player == null) {
      ErrorsManager.getInstance().setLastError(ERRO);
      return isStartRealPlaySuccess;
    }
    boolean isSetHandlerSuccess = player.setHandler(handler);
    if (!isSetHandlerSuccess) {
      EZOpenSDK.getInstance().releasePlayer(player);
      ErrorsManager.getInstance().setLastError(ERRO);
      return isStartRealPlaySuccess;
    }

    SurfaceHolder realPlaySurfaceHolder = surfaceView.getHolder();
    boolean isSurfaceHoldSucess = player.setSurfaceHold(realPlaySurfaceHolder);
    if (!isSurfaceHoldSucess) {
      EZOpenSDK.getInstance().releasePlayer(player);
      ErrorsManager.getInstance().setLastError(ERRO);
      return isStartRealPlaySuccess;
    }

    boolean isStartSuccess = player.startRealPlay();
    // 辅助判断是否开启实况成功，由于没有错误码，因此作此辅助
    if (!isStartSuccess) {
      EZOpenSDK.getInstance().releasePlayer(player);
      ErrorsManager.getInstance().setLastError(ERRO);
      return isStartRealPlaySuccess;
    } else {
      isStartRealPlaySuccess = true;
      // Sound is switched on right after a successful start, and its result does not affect the
      // return value.
      player.openSound();
    }
    ezvizCamera.setLiveViewPlayer(player);
    return isStartRealPlaySuccess;
  }

  @Override
  public synchronized void stopRealPlay(EZVIZCamera ezvizCamera) {
    if (ezvizCamera == null) {
      return;
    }
    EZPlayer player = ezvizCamera.getLiveViewPlayer();
    if (player == null) {
      return;
    }
    player.stopRealPlay();
    player.setHandler(null);
    player.setSurfaceHold(null);
    EZOpenSDK.getInstance().releasePlayer(player);
    ezvizCamera.setLiveViewPlayer(null);
  }

  @Override
  public synchronized boolean openSound(EZVIZCamera cameraDevice) {
    boolean isOpenSoundSuccess = false;
    EZPlayer player = cameraDevice.getLiveViewPlayer();
    if (player == null) {
      ErrorsManager.getInstance().setLastError(ERRO);
      return false;
    }
    isOpenSoundSuccess = player.openSound();
    return isOpenSoundSuccess;
  }

  @Override
  public synchronized boolean closeSound(EZVIZCamera cameraDevice) {
    boolean isCloseSoundSuccess = false;
    EZPlayer player = cameraDevice.getLiveViewPlayer();
    if (player == null) {
      ErrorsManager.getInstance().setLastError(ERRO);
      return false;
    }
    isCloseSoundSuccess = player.closeSound();
    return isCloseSoundSuccess;
  }

  @Override
  public boolean startRecord(EZVIZCamera cameraDevice, Context context) {
    boolean isStartRecordSuccess = true;
    if (!UtilSDCard.isSDCardUsable()) {
      Toaster.showLong(
          MasterApplication.getIns().getApplicationContext(), R.string.sd_disable);
      return false;
    }
    long remainSize = UtilSDCard.getSDCardRemainSize();
    if (remainSize <= 256 * 1024 * 1024) {
      Toaster.showLong(
          MasterApplication.getIns().getApplicationContext(),
          R.string.sd_insufficientspace);
      return false;
    }
    EZPlayer player = cameraDevice.getLiveViewPlayer();
    if (player == null) {
      ErrorsManager.getInstance().setLastError(ERRO);
      return false;
    }
    Bitmap bmp = player.capturePicture();
    String cameraName = cameraDevice.getCameraName();
    String fileName = LocalFileUtil.getFormatedFileName(cameraName);
    final String filePath = LocalFileUtil.getRecordFileFullPath(fileName, true);
    String thumbnailsFilePath =
        LocalFileUtil.getThumbnailsFileFullPath(fileName, true);
    boolean isSuccess = CaptureBusiness.getInstance()
        .createThumbnailsPicture(bmp, thumbnailsFilePath);
    if (!isSuccess) {
      return false;
    }
    // The camera is registered before the player starts emitting, so the first chunk already finds
    // its entry.
    synchronized (mOsLock) {
      mOs.put(cameraDevice, null);
    }
    player.startLocalRecord(
        new StreamConvertCB.OutputDataCB() {
          @Override
          public void onOutputData(byte[] data, int dataLen, int type, byte[] sysHeader) {
            synchronized (mOsLock) {
              // Chunks that arrive after stopRecord has removed the camera are dropped.
              if (!mOs.containsKey(cameraDevice)) {
                return;
              }
              try {
                // The file is opened on the first chunk. If opening fails, the entry stays null
                // and each later chunk tries to open it again.
                if (mOs.get(cameraDevice) == null) {
                  File file = new File(filePath);
                  mOs.put(cameraDevice, new FileOutputStream(file));
                }
              } catch (FileNotFoundException e) {
                e.printStackTrace();
              }
              // the stream stays null if the record file could not be opened
              FileOutputStream os = mOs.get(cameraDevice);
              if (os == null) {
                return;
              }
              try {
                // Only dataLen bytes of the chunk are written; a write error is printed, that
                // chunk is lost and recording continues.
                os.write(data, 0, dataLen);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        });
    return isStartRecordSuccess;
  }

  /**
   * The record stream of each camera between startRecord and stopRecord, null until its first
   * data chunk, so two cameras recording at once write two files; guarded by mOsLock.
   */
  private final Map<EZVIZCamera, FileOutputStream> mOs = new HashMap<EZVIZCamera, FileOutputStream>();
  private final Object mOsLock = new Object();

  @Override
  public boolean stopRecord(EZVIZCamera cameraDevice) {
    boolean isStopRecordSuccess = false;

    // The stream is closed even when the player is already gone. Callbacks arriving after this
    // point are dropped, so the finished file is not reopened.
    synchronized (mOsLock) {
      FileOutputStream os = mOs.remove(cameraDevice);
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    EZPlayer player = cameraDevice.getLiveViewPlayer();
    if (player == null) {
      ErrorsManager.getInstance().setLastError(ERRO);
      return false;
    }
    isStopRecordSuccess = player.stopLocalRecord();
    return isStopRecordSuccess;
  }
}
