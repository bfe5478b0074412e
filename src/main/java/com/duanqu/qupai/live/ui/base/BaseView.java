package com.duanqu.qupai.live.ui.base;

/**
 * BaseView interface for views that show toast messages
 */
public interface BaseView {

    /**
     * Resource overload; the implementation resolves the string itself.
     */
    void showToastInfo(int resId);

    void showToastInfo(String info);

}
