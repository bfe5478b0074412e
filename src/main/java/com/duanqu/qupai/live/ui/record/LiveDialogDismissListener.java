/*
 * Callbacks a dialog fires when a mission is ignored and when the dialog shows or is dismissed.
 */
package com.duanqu.qupai.live.ui.record;

public interface LiveDialogDismissListener {
    void ignoreMission(int missionId);

    void dialogShow();

    void dialogDismiss();
}
