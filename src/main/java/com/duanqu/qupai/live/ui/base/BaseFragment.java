package com.duanqu.qupai.live.ui.base;

import android.support.v4.app.Fragment;

import com.duanqu.qupai.live.utils.ToastUtil;

/**
 * Base fragment; gives subclasses the toast methods of BaseView, like BaseActivity.
 */
public class BaseFragment extends Fragment {

    public void showToastInfo(int resId) {
        ToastUtil.showToast(getActivity(), getString(resId));
    }

    public void showToastInfo(String info) {
        ToastUtil.showToast(getActivity(), info);
    }
}
