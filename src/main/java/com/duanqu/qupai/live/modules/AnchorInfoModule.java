/*
 * Holds the anchor info view given at construction. Each presenter request builds a new
 * AnchorInfoPresenterImpl around the view passed in, not the stored field.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.AnchorInfoPresenter;
import com.duanqu.qupai.live.presenters.impl.AnchorInfoPresenterImpl;
import com.duanqu.qupai.live.ui.dialog.AnchorInfoView;

public class AnchorInfoModule {
    private AnchorInfoView mView;

    public AnchorInfoModule(AnchorInfoView view) {
        mView = view;
    }

    public AnchorInfoView provideAnchorInfoView() {
        return mView;
    }

    public AnchorInfoPresenter provideAnchorInfoPresenter(AnchorInfoView anchorInfoView) {
        return new AnchorInfoPresenterImpl(anchorInfoView);
    }
}
