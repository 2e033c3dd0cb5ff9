/*
 * Parameters for file playback: the inherited SurfaceHolder plus the path FilePC opens.
 */
package com.hikvision.master.component;

import android.view.SurfaceHolder;

/**
 * PlayComponentFactory builds a FilePC for this type.
 */
public class FilePCParam extends BasePCParam {

    private String mFilePath = null;

    public FilePCParam(SurfaceHolder holder, String filePath) {
        super(holder);
        this.mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
