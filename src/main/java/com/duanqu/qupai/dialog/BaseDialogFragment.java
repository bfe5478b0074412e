package com.duanqu.qupai.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs: no title bar unless a subclass sets another style.
 */
public class BaseDialogFragment extends DialogFragment {

    public BaseDialogFragment() {
        setStyle(STYLE_NO_TITLE, 0);
    }
}
