/*
 * Dagger component that builds an AnchorDealMissionPresenter from an AnchorDealMissionModule. The
 * builder must receive the module before build(). initialize wires a view provider, then a
 * presenter provider that takes the module and that view provider. Neither provider is scoped, so
 * every getAnchorDealMissionPresenter call runs the module's provide methods again and nothing is
 * cached.
 */
package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.modules.AnchorDealMissionModule;
import com.duanqu.qupai.live.modules.AnchorDealMissionModule_ProvideAnchorDealMissionPresenterFactory;
import com.duanqu.qupai.live.modules.AnchorDealMissionModule_ProvideAnchorDealMissionViewFactory;
import com.duanqu.qupai.live.presenters.AnchorDealMissionPresenter;
import com.duanqu.qupai.live.ui.adapter.LiveMissionAdapterView;

import javax.inject.Provider;

public final class DaggerAnchorDealMissionComponent implements AnchorDealMissionComponent {
  private Provider<LiveMissionAdapterView> provideAnchorDealMissionViewProvider;

  private Provider<AnchorDealMissionPresenter> provideAnchorDealMissionPresenterProvider;

  private DaggerAnchorDealMissionComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // The view provider is created first because the presenter factory below takes it as an
    // argument.
    this.provideAnchorDealMissionViewProvider =
        AnchorDealMissionModule_ProvideAnchorDealMissionViewFactory.create(
            builder.anchorDealMissionModule);
    this.provideAnchorDealMissionPresenterProvider =
        AnchorDealMissionModule_ProvideAnchorDealMissionPresenterFactory.create(
            builder.anchorDealMissionModule, provideAnchorDealMissionViewProvider);
  }

  @Override
  public AnchorDealMissionPresenter getAnchorDealMissionPresenter() {
    // Unscoped, so each call asks the module for a presenter and a view again.
    return provideAnchorDealMissionPresenterProvider.get();
  }

  public static final class Builder {
    private AnchorDealMissionModule anchorDealMissionModule;

    private Builder() {}

    public AnchorDealMissionComponent build() {
      // Fails at build time rather than later with a null module inside the factories.
      if (anchorDealMissionModule == null) {
        throw new IllegalStateException("anchorDealMissionModule must be set");
      }
      return new DaggerAnchorDealMissionComponent(this);
    }

    public Builder anchorDealMissionModule(AnchorDealMissionModule anchorDealMissionModule) {
      // Null is rejected immediately, naming the argument in the exception.
      if (anchorDealMissionModule == null) {
        throw new NullPointerException("anchorDealMissionModule");
      }
      this.anchorDealMissionModule = anchorDealMissionModule;
      return this;
    }
  }
}
