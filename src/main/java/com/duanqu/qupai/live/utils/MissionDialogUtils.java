/*
 * Keeps one process-wide instance that shows the mission dialog for a live and remembers the last
 * dialog shown and the dismiss listener. The dialog is held weakly. The listener stored in the
 * singleton is reapplied to each new dialog.
 */
package com.duanqu.qupai.live.utils;

import android.support.v4.app.FragmentActivity;

import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.ui.dialog.BottomLiveTaskDialog;
import com.duanqu.qupai.live.ui.record.LiveDialogDismissListener;

import java.lang.ref.WeakReference;

/**
 * Shows the mission list dialog of a live for a viewer.
 */
public class MissionDialogUtils {

    private static final String TAG = BottomLiveTaskDialog.class.getName();

    private static final MissionDialogUtils INSTANCE = new MissionDialogUtils();

    /**
     * Weak, so the singleton does not by itself keep a closed dialog reachable after its fragment
     * is gone.
     */
    private WeakReference<BottomLiveTaskDialog> mDialog;
    private LiveDialogDismissListener mDismissListener;

    private MissionDialogUtils() {
    }

    public static MissionDialogUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing while the dialog is already shown.
     */
    public void showMissionDialog(FragmentActivity activity, NewLiveForm liveForm) {
        BottomLiveTaskDialog dialog = mDialog == null ? null : mDialog.get();
        // isAdded is true while the dialog fragment is attached, which blocks a second copy on
        // repeated taps.
        if (activity == null || liveForm == null || (dialog != null && dialog.isAdded())) {
            return;
        }
        dialog = BottomLiveTaskDialog.newInstance(liveForm.getId());
        dialog.setOnDismissListener(mDismissListener);
        mDialog = new WeakReference<>(dialog);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Applies to the dialog now shown and to later ones.
     */
    public void setOnDismissListener(LiveDialogDismissListener listener) {
        mDismissListener = listener;
        BottomLiveTaskDialog dialog = mDialog == null ? null : mDialog.get();
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }
}
