/*
 * Base parameter holder that carries the SurfaceHolder a play component renders onto.
 */
package com.hikvision.master.component;

import android.view.SurfaceHolder;

public class BasePCParam {

    private SurfaceHolder mSurfaceHolder = null;

    /**
     * Package-private, so parameters are created only through subclasses such as FilePCParam.
     */
    BasePCParam(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }
}
