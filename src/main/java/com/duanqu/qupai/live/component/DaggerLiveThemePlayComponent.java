package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.modules.LiveThemePlayModule;
import com.duanqu.qupai.live.modules.LiveThemePlayModule_ProvideLiveThemePlayPresenterFactory;
import com.duanqu.qupai.live.modules.LiveThemePlayModule_ProvideLiveThemePlayViewFactory;
import com.duanqu.qupai.live.presenters.LiveThemePlayPresenter;
import com.duanqu.qupai.live.ui.live.LiveThemePlayBottomFragment;
import com.duanqu.qupai.live.ui.live.LiveThemePlayBottomFragment_MembersInjector;
import com.duanqu.qupai.live.ui.live.LiveThemePlayView;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Supplies LiveThemePlayBottomFragment and its presenter from a LiveThemePlayModule.
 */
public final class DaggerLiveThemePlayComponent implements LiveThemePlayComponent {
  private Provider<LiveThemePlayView> provideLiveThemePlayViewProvider;

  private Provider<LiveThemePlayPresenter> provideLiveThemePlayPresenterProvider;

  private MembersInjector<LiveThemePlayBottomFragment> liveThemePlayBottomFragmentMembersInjector;

  private DaggerLiveThemePlayComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Scoped, so there is one view and one presenter per component. The presenter injected into
    // the fragment is the same object getLiveThemePlayPresenter returns. The view is assigned
    // first because the presenter factory captures it.
    this.provideLiveThemePlayViewProvider =
        ScopedProvider.create(LiveThemePlayModule_ProvideLiveThemePlayViewFactory.create(builder.liveThemePlayModule));
    this.provideLiveThemePlayPresenterProvider =
        ScopedProvider.create(LiveThemePlayModule_ProvideLiveThemePlayPresenterFactory.create(builder.liveThemePlayModule, provideLiveThemePlayViewProvider));
    // No-op parent: the fragment's supertypes contribute no injected members.
    this.liveThemePlayBottomFragmentMembersInjector =
        LiveThemePlayBottomFragment_MembersInjector.create((MembersInjector)MembersInjectors.noOp(), provideLiveThemePlayPresenterProvider);
  }

  @Override
  public void inject(LiveThemePlayBottomFragment liveThemePlayBottomFragment) {
    liveThemePlayBottomFragmentMembersInjector.injectMembers(liveThemePlayBottomFragment);
  }

  @Override
  public LiveThemePlayPresenter getLiveThemePlayPresenter() {
    return provideLiveThemePlayPresenterProvider.get();
  }

  public static final class Builder {
    private LiveThemePlayModule liveThemePlayModule;

    private Builder() {}

    /**
     * Fails if the module was never set. Each call yields a new component with its own cached view
     * and presenter.
     */
    public LiveThemePlayComponent build() {
      if (liveThemePlayModule == null) {
        throw new IllegalStateException("liveThemePlayModule must be set");
      }
      return new DaggerLiveThemePlayComponent(this);
    }

    public Builder liveThemePlayModule(LiveThemePlayModule liveThemePlayModule) {
      if (liveThemePlayModule == null) {
        throw new NullPointerException("liveThemePlayModule");
      }
      this.liveThemePlayModule = liveThemePlayModule;
      return this;
    }
  }
}
