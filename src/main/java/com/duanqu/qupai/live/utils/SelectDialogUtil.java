/*
 * Shows a confirm dialog warning that playback will use mobile data. Only the positive button
 * reaches the caller, through SelectDialogListener.
 */
package com.duanqu.qupai.live.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks before going on over a mobile (non Wi-Fi) network.
 */
public final class SelectDialogUtil {

    public interface SelectDialogListener {
        void PositiveClick();
    }

    private SelectDialogUtil() {
    }

    /**
     * "Continue" calls listener.PositiveClick; "Cancel" only closes the dialog.
     */
    public static void showSelectDialog(Context context, final SelectDialogListener listener) {
        // Cancelling with the back key or the negative button calls nothing, so the caller only
        // hears about the positive choice.
        new AlertDialog.Builder(context)
                .setMessage("当前为非WiFi网络，继续观看将消耗手机流量，是否继续？")
                .setNegativeButton("取消", null)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before PositiveClick runs; with a null listener the
                        // tap only closes it.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.PositiveClick();
                        }
                    }
                })
                .show();
    }
}
