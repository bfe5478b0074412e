/*
 * Fragment base that fetches a typed component from its host activity through HasComponent; a
 * wrong activity or type throws ClassCastException.
 */
package com.duanqu.qupai.internal;

import android.support.v4.app.Fragment;

public class DaggerBaseFragment extends Fragment {

    protected <T> T getComponent(Class<T> type) {
        return type.cast(((HasComponent<T>) getActivity()).getComponent());
    }
}
