/*
 * Stand-in for the outside scanner library com.hikvision.simplezxinglib (camera part): opens the
 * back camera with android.hardware.Camera, shows its preview on the scanner's SurfaceView and
 * hands every preview frame to the registered Camera.PreviewCallback. Written from its callers.
 */
package com.hikvision.simplezxinglib.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraManager {
    private static final String TAG = "CameraManager";

    private Camera camera;
    private boolean previewing;
    private int previewWidth;
    private int previewHeight;

    /**
     * Opens the camera (once), shows its preview in holder and registers callback for every
     * preview frame (setPreviewCallback).
     */
    public synchronized void openDriver(SurfaceHolder holder, Camera.PreviewCallback callback)
            throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back-facing camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        }
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(callback);
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** The open camera, or null when none is open. */
    public synchronized Camera getCamera() {
        return camera;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /** Torch (or flash "on" where there is no torch mode); false when it cannot be set. */
    public synchronized boolean turnLightOn() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON);
    }

    public synchronized boolean turnLightOff() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_OFF, null);
    }

    private boolean setFlashMode(String mode, String fallback) {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null) {
                return false;
            }
            if (!modes.contains(mode)) {
                if (fallback == null || !modes.contains(fallback)) {
                    return false;
                }
                mode = fallback;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "setFlashMode " + mode + " failed: " + e);
            return false;
        }
    }
}
