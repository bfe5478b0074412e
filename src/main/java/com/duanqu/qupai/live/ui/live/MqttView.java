/*
 * Callbacks reporting whether a connection was created or failed.
 */
package com.duanqu.qupai.live.ui.live;

import com.duanqu.qupai.live.ui.base.BaseView;

/**
 * View Methods：回调方法，包括所有需要在Activity调用的接口
 */
public interface MqttView extends BaseView {

    void onConnectCreated();

    void onConnectFailed();
}
