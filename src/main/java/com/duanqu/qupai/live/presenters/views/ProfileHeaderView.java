/*
 * BaseView extension that receives profile header data and the current follow state as a boolean.
 */
package com.duanqu.qupai.live.presenters.views;

import com.duanqu.qupai.live.dao.bean.ProfileHeaderForm;
import com.duanqu.qupai.live.ui.base.BaseView;

public interface ProfileHeaderView extends BaseView {
    void updateHeaderInfo(ProfileHeaderForm form);

    void notifyFollowState(boolean followed);
}
