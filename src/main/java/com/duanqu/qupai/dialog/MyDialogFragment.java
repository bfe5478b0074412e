/*
 * Confirm dialog whose icon, title, message, button texts and cancelable flag travel in the
 * fragment arguments, while the content view and the click listeners live only in fields.
 * onCreateDialog reads the arguments back and adds each part only when it is set. Listeners must
 * be set before the dialog is created, because they are read only when the buttons are built.
 */
package com.duanqu.qupai.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

/**
 * Confirm dialog. Resource ids of -1 leave out the icon, title or button; a button without a
 * click listener only closes the dialog.
 */
public class MyDialogFragment extends DialogFragment {

    private static final String ARG_ICON = "icon";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEUTRAL = "neutral";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_CANCELABLE = "cancelable";

    /**
     * A null listener leaves a button that only dismisses the dialog.
     */
    private DialogInterface.OnClickListener mPositiveClick;
    private DialogInterface.OnClickListener mNegativeClick;
    private View mContentView;

    public static MyDialogFragment newInstance(int iconId, int titleId, String message, int positiveId,
                                               int neutralId, int negativeId, View contentView, boolean cancelable) {
        MyDialogFragment fragment = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ICON, iconId);
        args.putInt(ARG_TITLE, titleId);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_POSITIVE, positiveId);
        args.putInt(ARG_NEUTRAL, neutralId);
        args.putInt(ARG_NEGATIVE, negativeId);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        fragment.setArguments(args);
        // The content view is not in the Bundle, so it exists only on this instance.
        fragment.mContentView = contentView;
        // setCancelable governs the back key; touching outside follows the same flag in
        // onCreateDialog.
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public void setPositiveClick(DialogInterface.OnClickListener listener) {
        mPositiveClick = listener;
    }

    public void setNegativeClick(DialogInterface.OnClickListener listener) {
        mNegativeClick = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Any id of 0 or below, not only -1, leaves the part out.
        if (args.getInt(ARG_ICON) > 0) {
            builder.setIcon(args.getInt(ARG_ICON));
        }
        if (args.getInt(ARG_TITLE) > 0) {
            builder.setTitle(args.getInt(ARG_TITLE));
        }
        // A null or empty message shows no message line.
        if (!TextUtils.isEmpty(args.getString(ARG_MESSAGE))) {
            builder.setMessage(args.getString(ARG_MESSAGE));
        }
        if (mContentView != null) {
            builder.setView(mContentView);
        }
        if (args.getInt(ARG_POSITIVE) > 0) {
            builder.setPositiveButton(args.getInt(ARG_POSITIVE), mPositiveClick);
        }
        if (args.getInt(ARG_NEUTRAL) > 0) {
            // The neutral button never gets a listener, so it only dismisses the dialog.
            builder.setNeutralButton(args.getInt(ARG_NEUTRAL), null);
        }
        if (args.getInt(ARG_NEGATIVE) > 0) {
            builder.setNegativeButton(args.getInt(ARG_NEGATIVE), mNegativeClick);
        }
        Dialog dialog = builder.create();
        // Touching outside closes the dialog only when it was created as cancelable.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE));
        return dialog;
    }
}
