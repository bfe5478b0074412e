/*
 * Shows a one-button message dialog whose text comes from a string resource id. The dialog is
 * hosted in the calling activity's support fragment manager, and its confirm button dismisses it.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.base.BaseActivity;

public class RechargePayDialog {

    /**
     * Holds the dialog from the latest showPayDialog call; each call overwrites it.
     */
    private static MessageSingleDialog paySuccess;

    public static void showPayDialog(Context context, int resId) {
        // One-element holder that lets the anonymous listener reach the dialog, which is assigned
        // only after build() returns.
        final MessageSingleDialog[] built = new MessageSingleDialog[1];
        paySuccess = built[0] =
            new MessageSingleDialog.Builder()
                .setMessage(context.getString(resId))
                .setPositiveText(context.getString(R.string.live_str_buy_ring_confirm))
                .setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int which) {
                        // This reads the local holder, so the button closes the dialog
                        // built by this call of showPayDialog.
                        built[0].dismiss();
                    }
                })
                .build();
        // The cast requires context to be a BaseActivity; any other Context throws
        // ClassCastException here.
        FragmentManager fm = ((BaseActivity) context).getSupportFragmentManager();
        paySuccess.show(fm, "showPaySuccess");
    }
}
