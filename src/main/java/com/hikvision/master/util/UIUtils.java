/*
 * Dialog helpers: one shared loading dialog kept in a static field, replaced whenever a new one is
 * shown and cleared by cancelProgressDialog. There is also a wait dialog that the caller owns, and
 * a dp-to-pixel conversion.
 */
package com.hikvision.master.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.master.R;

/**
 * 界面工具：全局共用一个加载进度框
 */
public class UIUtils {

    private static final String TAG = UIUtils.class.getSimpleName();

    /**
     * At most one loading dialog exists; the field keeps the context it was shown in until it is
     * cancelled.
     */
    private static Dialog sProgressDialog;

    public static void showLoadingProgressDialog(Context context, int resId) {
        if (context != null) {
            showLoadingProgressDialog(context, context.getString(resId));
        }
    }

    /**
     * 显示加载框，已显示的加载框先关闭
     */
    public static void showLoadingProgressDialog(Context context, String msg) {
        // Showing a dialog in a finishing activity can fail, so that case is skipped.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Closing any current dialog first keeps only one loading dialog on screen.
        cancelProgressDialog();
        View view = LayoutInflater.from(context).inflate(R.layout.pelnezo_progress_dialog, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        ((TextView) view.findViewById(R.id.tipTextView)).setText(msg);
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        // Not cancelable, so back does not close it; only cancelProgressDialog does.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
        sProgressDialog = dialog;
    }

    public static void cancelProgressDialog() {
        if (sProgressDialog != null) {
            try {
                // dismiss can throw if the owning window is already gone; the field is cleared
                // either way.
                sProgressDialog.dismiss();
            } catch (Exception e) {
                Logger.e(TAG, "cancelProgressDialog: " + e.getMessage());
            }
            sProgressDialog = null;
        }
    }

    /**
     * 显示一个等待框并返回，由调用者关闭
     */
    public static AlertDialog showWaitDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
        // This dialog isn't tracked in sProgressDialog, so cancelProgressDialog won't close it.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(new ProgressBar(context)).create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 is 4.5, and
        // 5.0 truncates to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
