/*
 * Exposes the anchor mission presenter from a Dagger graph.
 */
package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.presenters.AnchorDealMissionPresenter;

public interface AnchorDealMissionComponent {
    AnchorDealMissionPresenter getAnchorDealMissionPresenter();
}
