/*
 * BaseView extension that is told whether to display the followed state.
 */
package com.duanqu.qupai.live.presenters.views;

import com.duanqu.qupai.live.ui.base.BaseView;

public interface RelationChangeView extends BaseView {
    void updateFollowView(boolean isFollow);
}
