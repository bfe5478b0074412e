/*
 * Handles the close button of a live recording. onClose shows a confirmation dialog, and
 * confirming it disables the button and sends a CloseLiveLoader request for the current live id.
 * The result goes to LiveRecordActivity.liveClose: likes, comments, viewers and end minus begin
 * time from a returned NewLiveForm, or zeros when the result is of another type or the load fails.
 * Both outcomes re-enable the button, and onStop cancels a pending request.
 */
package com.duanqu.qupai.live.ui.record;

import android.view.View;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.CloseLiveLoader;
import com.duanqu.qupai.live.ui.dialog.MessageDialog;
import com.duanqu.qupai.live.ui.live.LiveThemeCloseFragment;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;

import java.util.ArrayList;
import java.util.List;

public class LiveThemeRecordCloseFragment extends LiveThemeCloseFragment implements MessageDialog.OnButtonClickListener, LoadListener {
    public static final String TAG = LiveThemeRecordCloseFragment.class.getName();

    private MessageDialog mCloseDialog;

    private CloseLiveLoader mCloseLiveLoader;

    public static LiveThemeRecordCloseFragment newInstance(int theme, NewLiveForm liveForm) {
        LiveThemeRecordCloseFragment fragment = new LiveThemeRecordCloseFragment();
        fragment.setArgs(theme, liveForm);
        return fragment;
    }

    @Override
    public void onClose() {
        // The dialog is built once and reused on every later close tap.
        if (mCloseDialog == null) {
            this.mCloseDialog = new MessageDialog.Builder().setMessage(getString(R.string.live_tips_close))
                    .setNegativeText(getString(R.string.live_cancel))
                    .setPositiveText(getString(R.string.live_ok))
                    .setNegativeButtonListener(this)
                    .setPositiveButtonListener(this).build();
        }

        mCloseDialog.show(getFragmentManager(), TAG);
    }

    @Override
    public void onButtonClick(View v, int buttonId) {
        // buttonId 1 starts the close request, 0 only dismisses the dialog, and any other id is
        // ignored.
        switch (buttonId) {
            case 0:
                mCloseDialog.dismiss();
                break;
            case 1:
                mCloseDialog.dismiss();
                // The button stays disabled until onLoadEnd or onLoadError re-enables it, which
                // blocks repeated requests.
                closeButtonEnable(false);
                sendCloseRequest();
                break;
        }

    }

    private void sendCloseRequest() {
        // The loader is created and given the live id only once; later attempts reuse it with
        // those same parameters.
        if(mCloseLiveLoader == null) {
            mCloseLiveLoader = new CloseLiveLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
            List<Object> list = new ArrayList<>();
            list.add(mLiveForm.getId());
            mCloseLiveLoader.init(this, null, list);
        }
        mCloseLiveLoader.loadData();
    }

    @Override
    public void onLoadEnd(Object v, int resultCode, DataLoader.LoadType operation) {
        // The duration is getEndTime() minus getBeginTime() of the returned form; any result that
        // is not a NewLiveForm reports all zeros.
        if(v != null && v instanceof NewLiveForm) {
            NewLiveForm form = (NewLiveForm) v;
            ((LiveRecordActivity) getActivity()).liveClose(form.getLikeNum(),
                    form.getCommentNum(),
                    form.getViewerNum(),
                    form.getEndTime() - form.getBeginTime());

        } else {
            ((LiveRecordActivity) getActivity()).liveClose(0, 0, 0, 0);
        }
        closeButtonEnable(true);
    }

    @Override
    public void onLoadError(int statusCode, Object object, DataLoader.LoadType operation) {
        ((LiveRecordActivity) getActivity()).liveClose(0, 0, 0, 0);
        closeButtonEnable(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mCloseLiveLoader != null) {
            // Cancelling here keeps a request that finishes after the stop from calling back into
            // the activity.
            mCloseLiveLoader.cancel(true);
        }
    }
}
