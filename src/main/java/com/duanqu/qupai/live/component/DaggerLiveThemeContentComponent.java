package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.modules.LiveThemeContentModule;
import com.duanqu.qupai.live.modules.LiveThemeContentModule_ProvideLiveThemeContentPresenterFactory;
import com.duanqu.qupai.live.modules.LiveThemeContentModule_ProvideLiveThemeContentViewFactory;
import com.duanqu.qupai.live.presenters.LiveThemeContentPresenter;
import com.duanqu.qupai.live.ui.live.LiveThemeContentFragment;
import com.duanqu.qupai.live.ui.live.LiveThemeContentFragment_MembersInjector;
import com.duanqu.qupai.live.ui.live.LiveThemeContentView;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * Supplies LiveThemeContentFragment and its presenter from a LiveThemeContentModule.
 */
public final class DaggerLiveThemeContentComponent implements LiveThemeContentComponent {
  private Provider<LiveThemeContentPresenter> provideLiveThemeContentPresenterProvider;

  private Provider<LiveThemeContentView> provideLiveThemeContentViewProvider;

  private MembersInjector<LiveThemeContentFragment> liveThemeContentFragmentMembersInjector;

  private DaggerLiveThemeContentComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Neither provider is scoped, so each get() or injection builds a fresh view and presenter.
    // The fragment's presenter is therefore not the object getLiveThemePresenter returns.
    this.provideLiveThemeContentViewProvider =
        LiveThemeContentModule_ProvideLiveThemeContentViewFactory.create(builder.liveThemeContentModule);
    this.provideLiveThemeContentPresenterProvider =
        LiveThemeContentModule_ProvideLiveThemeContentPresenterFactory.create(builder.liveThemeContentModule, provideLiveThemeContentViewProvider);
    // No-op parent: the fragment's supertypes contribute no injected members.
    this.liveThemeContentFragmentMembersInjector =
        LiveThemeContentFragment_MembersInjector.create((MembersInjector)MembersInjectors.noOp(), provideLiveThemeContentPresenterProvider);
  }

  @Override
  public void inject(LiveThemeContentFragment livePlayFragment) {
    liveThemeContentFragmentMembersInjector.injectMembers(livePlayFragment);
  }

  @Override
  public LiveThemeContentPresenter getLiveThemePresenter() {
    return provideLiveThemeContentPresenterProvider.get();
  }

  public static final class Builder {
    private LiveThemeContentModule liveThemeContentModule;

    private Builder() {}

    /**
     * Fails if the module was never set. Each call makes a new component sharing the same module.
     */
    public LiveThemeContentComponent build() {
      if (liveThemeContentModule == null) {
        throw new IllegalStateException("liveThemeContentModule must be set");
      }
      return new DaggerLiveThemeContentComponent(this);
    }

    public Builder liveThemeContentModule(LiveThemeContentModule liveThemeContentModule) {
      if (liveThemeContentModule == null) {
        throw new NullPointerException("liveThemeContentModule");
      }
      this.liveThemeContentModule = liveThemeContentModule;
      return this;
    }
  }
}
