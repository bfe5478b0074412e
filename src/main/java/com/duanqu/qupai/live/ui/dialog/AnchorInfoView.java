/*
 * Callbacks the presenter uses to push a loaded profile and the follow state into the dialog.
 */
package com.duanqu.qupai.live.ui.dialog;

import com.duanqu.qupai.live.dao.bean.ProfileHeaderForm;
import com.duanqu.qupai.live.ui.base.BaseView;

public interface AnchorInfoView extends BaseView{
    void showAnchorInfo(ProfileHeaderForm profileHeaderForm);
    void changeFollowButtonStyle(boolean isFollowed);
}
