/*
 * Dagger component that builds an AnchorInfoPresenter from an AnchorInfoModule. Both the view and
 * presenter providers are wrapped in ScopedProvider, which caches the first result. Each component
 * instance therefore hands out one view and one presenter, and the presenter is built with that
 * same view. The builder must receive the module before build().
 */
package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.modules.AnchorInfoModule;
import com.duanqu.qupai.live.modules.AnchorInfoModule_ProvideAnchorInfoPresenterFactory;
import com.duanqu.qupai.live.modules.AnchorInfoModule_ProvideAnchorInfoViewFactory;
import com.duanqu.qupai.live.presenters.AnchorInfoPresenter;
import com.duanqu.qupai.live.ui.dialog.AnchorInfoView;

import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerAnchorInfoComponent implements AnchorInfoComponent {
  private Provider<AnchorInfoView> provideAnchorInfoViewProvider;

  private Provider<AnchorInfoPresenter> provideAnchorInfoPresenterProvider;

  private DaggerAnchorInfoComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Caches the first view, so later requests return the same view instead of asking the module
    // again.
    this.provideAnchorInfoViewProvider =
        ScopedProvider.create(
            AnchorInfoModule_ProvideAnchorInfoViewFactory.create(builder.anchorInfoModule));
    // Created after the view provider it depends on; also caches its first presenter.
    this.provideAnchorInfoPresenterProvider =
        ScopedProvider.create(
            AnchorInfoModule_ProvideAnchorInfoPresenterFactory.create(
                builder.anchorInfoModule, provideAnchorInfoViewProvider));
  }

  @Override
  public AnchorInfoPresenter getAnchorInfoPresenter() {
    // Returns the same presenter on every call for this component instance.
    return provideAnchorInfoPresenterProvider.get();
  }

  public static final class Builder {
    private AnchorInfoModule anchorInfoModule;

    private Builder() {}

    public AnchorInfoComponent build() {
      // A missing module fails here instead of inside the factories.
      if (anchorInfoModule == null) {
        throw new IllegalStateException("anchorInfoModule must be set");
      }
      return new DaggerAnchorInfoComponent(this);
    }

    public Builder anchorInfoModule(AnchorInfoModule anchorInfoModule) {
      if (anchorInfoModule == null) {
        throw new NullPointerException("anchorInfoModule");
      }
      this.anchorInfoModule = anchorInfoModule;
      return this;
    }
  }
}
