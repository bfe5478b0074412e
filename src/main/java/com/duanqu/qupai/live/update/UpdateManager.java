/*
 * Shared single instance that shows the new-version dialog. showNoticeDialog builds a
 * MessageDialog whose positive button opens the app's market page and whose negative button only
 * dismisses. A forced update also makes the dialog non-cancellable and routes its dismissal to the
 * listener. openMarket survives a device with no market app.
 */
package com.duanqu.qupai.live.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.duanqu.qupai.live.ui.dialog.MessageDialog;

/**
 * Offers a new app version. "Update now" opens the app's page in the installed app market.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    private static final UpdateManager INSTANCE = new UpdateManager();

    public interface VersionListener {
        void finishActivity();
    }

    private UpdateManager() {
    }

    public static UpdateManager getUpdateManager() {
        return INSTANCE;
    }

    /**
     * For a forced update the dialog cannot be cancelled, and any way of closing it (either
     * button) ends with listener.finishActivity().
     */
    public void showNoticeDialog(final FragmentActivity activity, String message, VersionForm form,
                                 boolean force, VersionListener listener) {
        // The button listeners are created before the dialog exists, so they reach it through this
        // one-slot final array, which is filled once build returns.
        final MessageDialog[] holder = new MessageDialog[1];
        MessageDialog dialog = new MessageDialog.Builder()
                .setMessage(message)
                .setNegativeText("以后再说")
                .setPositiveText("立即更新")
                .setPositiveButtonListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int which) {
                        openMarket(activity);
                        // openMarket catches its own failure, so the dialog is dismissed even when
                        // no market app opens.
                        holder[0].dismiss();
                    }
                })
                .setNegativeButtonListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int which) {
                        holder[0].dismiss();
                    }
                })
                .build();
        holder[0] = dialog;
        if (force) {
            dialog.setCancelable(false);
            // Without force no dismiss listener is set, so closing the dialog leaves the activity
            // running.
            dialog.setDismissListener(listener);
        }
        // form may be null; the log prints "null" for the version in that case.
        Log.d(TAG, "new version " + (form == null ? null : form.getAppVersion()) + ", force " + force);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    private static void openMarket(FragmentActivity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // NEW_TASK opens the market app in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app market installed", e);
        }
    }
}
