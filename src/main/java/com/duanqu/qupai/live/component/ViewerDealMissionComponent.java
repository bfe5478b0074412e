package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.presenters.ViewerDealMissionPresenter;

/**
 * Provision only: it exposes a presenter but injects no class.
 */
public interface ViewerDealMissionComponent {

    ViewerDealMissionPresenter getViewerDealMissionPresenter();
}
