/*
 * Close control for a viewer in a live room. onClose records a tracking event and disables the
 * close button. If a live form is present, it sends a quit request for that live's id and then
 * finishes the host activity straight away. The load callbacks only log the outcome, so a failed
 * quit request does not stop the activity from closing.
 */
package com.duanqu.qupai.live.ui.live;

import android.util.Log;

import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.QuitLiveLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;

import java.util.ArrayList;
import java.util.List;

public class LiveThemePlayCloseFragment extends LiveThemeCloseFragment implements LoadListener {
    public static final String TAG = LiveThemePlayCloseFragment.class.getName();
    private QuitLiveLoader mQuitLiveLoader;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     * Arguments are set through newInstance instead.
     */
    public LiveThemePlayCloseFragment() {

    }

    public static LiveThemePlayCloseFragment newInstance(int layoutId, NewLiveForm newLiveForm) {
        LiveThemePlayCloseFragment fragment = new LiveThemePlayCloseFragment();
        fragment.setArgs(layoutId, newLiveForm);
        return fragment;
    }

    @Override
    public void onClose() {
        UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_close");
        closeButtonEnable(false);
        if (null != mLiveForm) {
            // The loader is created lazily, with this fragment as listener and the live id as its
            // only argument. Later calls reuse it with the id captured the first time.
            if (null == mQuitLiveLoader) {
                mQuitLiveLoader = new QuitLiveLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
                List<Object> args = new ArrayList<Object>();
                args.add(mLiveForm.getId());
                mQuitLiveLoader.init(this, null, args);
            }
            mQuitLiveLoader.loadData();
        }
        // The activity finishes whether or not a form was present, and without waiting for the
        // request's callbacks.
        if (null != getActivity()) getActivity().finish();
    }

    @Override
    public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
        Log.d(TAG, "======= viewer exit live success ======");
    }

    @Override
    public void onLoadError(int statecode, Object obj, DataLoader.LoadType operation) {
        Log.d(TAG, "======= viewer exit live failed ======");
    }
}
