package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.modules.ViewerDealMissionModule;
import com.duanqu.qupai.live.modules.ViewerDealMissionModule_ProvideViewerDealMissionPresenterFactory;
import com.duanqu.qupai.live.modules.ViewerDealMissionModule_ProvideViewerDealMissionViewFactory;
import com.duanqu.qupai.live.presenters.ViewerDealMissionPresenter;
import com.duanqu.qupai.live.ui.adapter.LiveMissionAdapterView;

import javax.inject.Provider;

/**
 * Exposes a ViewerDealMissionPresenter built from a ViewerDealMissionModule. It injects nothing.
 */
public final class DaggerViewerDealMissionComponent implements ViewerDealMissionComponent {
  private Provider<LiveMissionAdapterView> provideViewerDealMissionViewProvider;

  private Provider<ViewerDealMissionPresenter> provideViewerDealMissionPresenterProvider;

  private DaggerViewerDealMissionComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Unscoped, so each getViewerDealMissionPresenter() call yields a new presenter with a new
    // LiveMissionAdapterView. The view provider is assigned first because the presenter factory
    // captures it.
    this.provideViewerDealMissionViewProvider =
        ViewerDealMissionModule_ProvideViewerDealMissionViewFactory.create(builder.viewerDealMissionModule);
    this.provideViewerDealMissionPresenterProvider =
        ViewerDealMissionModule_ProvideViewerDealMissionPresenterFactory.create(builder.viewerDealMissionModule, provideViewerDealMissionViewProvider);
  }

  @Override
  public ViewerDealMissionPresenter getViewerDealMissionPresenter() {
    return provideViewerDealMissionPresenterProvider.get();
  }

  public static final class Builder {
    private ViewerDealMissionModule viewerDealMissionModule;

    private Builder() {}

    /**
     * Fails if the module was never set. The setter already rejects null.
     */
    public ViewerDealMissionComponent build() {
      if (viewerDealMissionModule == null) {
        throw new IllegalStateException("viewerDealMissionModule must be set");
      }
      return new DaggerViewerDealMissionComponent(this);
    }

    public Builder viewerDealMissionModule(ViewerDealMissionModule viewerDealMissionModule) {
      if (viewerDealMissionModule == null) {
        throw new NullPointerException("viewerDealMissionModule");
      }
      this.viewerDealMissionModule = viewerDealMissionModule;
      return this;
    }
  }
}
