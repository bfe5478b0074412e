/*
 * A one-button variant of MessageDialog: a Builder stores the message and button text in the
 * arguments Bundle and passes the listener directly to the fragment, and onViewCreated copies the
 * Bundle into the inflated views. Tapping the positive view calls the listener with
 * POSITIVE_BUTTON, which is 0 here, and the dialog stays open unless the listener dismisses it.
 * Its OnButtonClickListener is a separate nested type from MessageDialog's, so a listener written
 * for one dialog cannot be passed to the other.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.dialog.BaseDialogFragment;
import com.duanqu.qupai.utils.FontUtil;

/**
 * 功能描述：弹出Dialog通用widget:内容、一个按钮。
 */
public class MessageSingleDialog extends BaseDialogFragment implements View.OnClickListener
{
    private static final String EXTRA_MESSAGE          = "message";
    private static final String EXTRA_POSITIVE         = "positive";

    public static final int     POSITIVE_BUTTON        = 0;

    private TextView            mTvMessage;
    private TextView            mTvConfirm;

    private OnButtonClickListener mConfirmBtnListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_message_single, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mTvMessage = (TextView) view.findViewById(R.id.tv_message);
        mTvConfirm = (TextView) view.findViewById(R.id.tv_positive);

        // Taps on the message also reach onClick, but only the positive id is handled there.
        mTvMessage.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String tvMessage = bundle.getString(EXTRA_MESSAGE);
            mTvMessage.setText(tvMessage);
            // An empty or missing button text leaves the layout's label, whereas the message is
            // set even when null, clearing it.
            String tvConfirm = bundle.getString(EXTRA_POSITIVE);
            if (!TextUtils.isEmpty(tvConfirm)) {
                mTvConfirm.setText(tvConfirm);
            }
        }
    }

    public void setPositiveButtonListener(OnButtonClickListener buttonListener)
    {
        mConfirmBtnListener = buttonListener;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.tv_positive) {
            // With no listener set, tapping the button does nothing.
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
        private MessageSingleDialog messageDialog;
        private Bundle args = new Bundle();
        private OnButtonClickListener mPositiveButtonListener;

        /**
         * A second build returns the same instance, with the shared args Bundle and the listener
         * held at that moment applied again.
         */
        public MessageSingleDialog build()
        {
            if (messageDialog == null) {
                messageDialog = new MessageSingleDialog();
            }
            messageDialog.setArguments(args);
            messageDialog.setPositiveButtonListener(mPositiveButtonListener);
            return messageDialog;
        }

        public Builder setMessage(String message)
        {
            args.putString(EXTRA_MESSAGE, message);
            return this;
        }

        public Builder setPositiveText(String message)
        {
            args.putString(EXTRA_POSITIVE, message);
            return this;
        }

        public Builder setPositiveButtonListener(OnButtonClickListener buttonListener)
        {
            mPositiveButtonListener = buttonListener;
            return this;
        }

    }
}
