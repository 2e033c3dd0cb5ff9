/*
 * Builds, but does not show, a confirmation dialog for deleting images. Cancel only dismisses it,
 * and Confirm calls the listener's onDeleteImage, which is where the actual deletion must happen.
 */
package com.hikvision.master.img;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hikvision.master.R;

/**
 * 批量删除图片的确认对话框
 */
public class BuildDeleteImageDialog {

    public static AlertDialog buildDeleteImageDialog(Activity activity, final OnDeleteImageListener listener) {
        // The returned dialog is only created, so the caller must still call show on it.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.kPrompt)
                .setMessage(R.string.images_delete_confirm)
                .setNegativeButton(R.string.kCancel, null)
                .setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed. Confirm then just closes the dialog.
                        if (listener != null) {
                            listener.onDeleteImage();
                        }
                    }
                })
                .create();
    }
}
