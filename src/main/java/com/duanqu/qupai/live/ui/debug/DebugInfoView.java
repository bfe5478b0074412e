/*
 * Callback through which a presenter pushes periodic live-stream debug metrics.
 */
package com.duanqu.qupai.live.ui.debug;

import com.duanqu.qupai.live.dao.bean.LiveDebugDynamicForm;

public interface DebugInfoView {
    void updateDynamicInfo(LiveDebugDynamicForm info);
}
