/*
 * Exposes the anchor info presenter from a Dagger graph.
 */
package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.presenters.AnchorInfoPresenter;

public interface AnchorInfoComponent {
    AnchorInfoPresenter getAnchorInfoPresenter();
}
