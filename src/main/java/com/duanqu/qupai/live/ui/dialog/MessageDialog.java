/*
 * Shows a message with a negative and a positive button inside a BaseDialogFragment. Callers fill
 * a Builder, which puts the three texts into the fragment's arguments Bundle and hands the two
 * click listeners straight to the fragment. onViewCreated later reads the Bundle back into the
 * inflated views. A button tap is forwarded to its listener with NEGATIVE_BUTTON or
 * POSITIVE_BUTTON, and the dialog does not close itself, so the listener decides whether to
 * dismiss. On any dismissal, a VersionListener set through setDismissListener is told to finish
 * its activity.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.dialog.BaseDialogFragment;
import com.duanqu.qupai.live.update.UpdateManager;
import com.duanqu.qupai.utils.FontUtil;

/**
 * 功能描述：弹出Dialog通用widget:内容、两个按钮。
 */
public class MessageDialog extends BaseDialogFragment implements View.OnClickListener
{
    private static final String EXTRA_MESSAGE          = "message";
    private static final String EXTRA_NEGATIVE         = "negative";
    private static final String EXTRA_POSITIVE         = "positive";

    /**
     * Passed as the which argument of onButtonClick; MessageSingleDialog uses 0 for its only,
     * positive, button, so these values do not carry over between the two dialogs.
     */
    public static final int     NEGATIVE_BUTTON        = 0;
    public static final int     POSITIVE_BUTTON        = 1;

    private TextView            mTvMessage;
    private TextView            mTvCancel;
    private TextView            mTvConfirm;

    private OnButtonClickListener mCancelBtnListener;
    private OnButtonClickListener mConfirmBtnListener;

    /**
     * Read only in onDismiss, and stays null unless setDismissListener is called.
     */
    private UpdateManager.VersionListener mListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mTvMessage = (TextView) view.findViewById(R.id.tv_message);
        mTvCancel = (TextView) view.findViewById(R.id.tv_negative);
        mTvConfirm = (TextView) view.findViewById(R.id.tv_positive);

        // The message view also sends taps to onClick, but its id matches neither branch there, so
        // those taps dispatch nothing.
        mTvMessage.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);

        // Without arguments, for example when the fragment is not made through the Builder, every
        // view keeps the text from the layout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String tvMessage = bundle.getString(EXTRA_MESSAGE);
            mTvMessage.setText(tvMessage);

            String tvCancel = bundle.getString(EXTRA_NEGATIVE);
            // A null or empty button label keeps the layout's default text, while the message is
            // set even when null, which shows it as empty.
            if (!TextUtils.isEmpty(tvCancel)) {
                mTvCancel.setText(tvCancel);
            }

            String tvConfirm = bundle.getString(EXTRA_POSITIVE);
            if (!TextUtils.isEmpty(tvConfirm)) {
                mTvConfirm.setText(tvConfirm);
            }
        }
    }

    public void setNegativeButtonListener(OnButtonClickListener buttonListener)
    {
        mCancelBtnListener = buttonListener;
    }

    public void setPositiveButtonListener(OnButtonClickListener buttonListener)
    {
        mConfirmBtnListener = buttonListener;
    }

    @Override
    public void onClick(View v)
    {
        // A null listener for the tapped button makes the tap a no-op, and neither branch
        // dismisses the dialog.
        int id = v.getId();
        if (id == R.id.tv_negative) {
            if (mCancelBtnListener != null) {
                mCancelBtnListener.onButtonClick(v, NEGATIVE_BUTTON);
            }
        } else if (id == R.id.tv_positive) {
            if (mConfirmBtnListener != null) {
                mConfirmBtnListener.onButtonClick(v, POSITIVE_BUTTON);
            }
        }
    }

    public interface OnButtonClickListener
    {
        void onButtonClick(View v, int which);
    }

    public static class Builder
    {
        private MessageDialog messageDialog;
        private Bundle args = new Bundle();
        private OnButtonClickListener mNegativeButtonListener;
        private OnButtonClickListener mPositiveButtonListener;

        /**
         * Later calls reuse the same dialog: each call re-applies the one args Bundle and the
         * listeners held at that moment, so setters called between two builds change that single
         * instance.
         */
        public MessageDialog build()
        {
            if (messageDialog == null) {
                messageDialog = new MessageDialog();
            }
            messageDialog.setArguments(args);
            messageDialog.setNegativeButtonListener(mNegativeButtonListener);
            messageDialog.setPositiveButtonListener(mPositiveButtonListener);
            return messageDialog;
        }

        public Builder setMessage(String message)
        {
            args.putString(EXTRA_MESSAGE, message);
            return this;
        }

        public Builder setNegativeText(String message)
        {
            args.putString(EXTRA_NEGATIVE, message);
            return this;
        }

        public Builder setPositiveText(String message)
        {
            args.putString(EXTRA_POSITIVE, message);
            return this;
        }

        public Builder setNegativeButtonListener(OnButtonClickListener buttonListener)
        {
            mNegativeButtonListener = buttonListener;
            return this;
        }

        public Builder setPositiveButtonListener(OnButtonClickListener buttonListener)
        {
            mPositiveButtonListener = buttonListener;
            return this;
        }

    }

    /**
     * The activity is finished after the base dismissal for every kind of dismissal, including a
     * button listener calling dismiss.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if(mListener != null){
            mListener.finishActivity();
        }
    }

    public void setDismissListener(UpdateManager.VersionListener listener){
        this.mListener = listener;
    }
}
