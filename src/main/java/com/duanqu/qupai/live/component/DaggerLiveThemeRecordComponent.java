package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.modules.LiveThemeRecordModule;
import com.duanqu.qupai.live.modules.LiveThemeRecordModule_ProvideLiveThemeRecordPresenterFactory;
import com.duanqu.qupai.live.modules.LiveThemeRecordModule_ProvideLiveThemeRecordViewFactory;
import com.duanqu.qupai.live.presenters.LiveThemeRecordPresenter;
import com.duanqu.qupai.live.ui.record.LiveThemeRecordBottomFragment;
import com.duanqu.qupai.live.ui.record.LiveThemeRecordBottomFragment_MembersInjector;
import com.duanqu.qupai.live.ui.record.LiveThemeRecordView;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Supplies LiveThemeRecordBottomFragment and its presenter from a LiveThemeRecordModule.
 */
public final class DaggerLiveThemeRecordComponent implements LiveThemeRecordComponent {
  private Provider<LiveThemeRecordView> provideLiveThemeRecordViewProvider;

  private Provider<LiveThemeRecordPresenter> provideLiveThemeRecordPresenterProvider;

  private MembersInjector<LiveThemeRecordBottomFragment> liveThemeRecordBottomFragmentMembersInjector;

  private DaggerLiveThemeRecordComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Scoped, so there is one view and one presenter per component. The fragment receives the same
    // presenter that getLiveThemeRecordPresenter returns. The view is assigned first because the
    // presenter factory captures it.
    this.provideLiveThemeRecordViewProvider =
        ScopedProvider.create(LiveThemeRecordModule_ProvideLiveThemeRecordViewFactory.create(builder.liveThemeRecordModule));
    this.provideLiveThemeRecordPresenterProvider =
        ScopedProvider.create(LiveThemeRecordModule_ProvideLiveThemeRecordPresenterFactory.create(builder.liveThemeRecordModule, provideLiveThemeRecordViewProvider));
    // No-op parent: the fragment's supertypes contribute no injected members.
    this.liveThemeRecordBottomFragmentMembersInjector =
        LiveThemeRecordBottomFragment_MembersInjector.create((MembersInjector)MembersInjectors.noOp(), provideLiveThemeRecordPresenterProvider);
  }

  @Override
  public void inject(LiveThemeRecordBottomFragment liveThemeRecordBottomFragment) {
    liveThemeRecordBottomFragmentMembersInjector.injectMembers(liveThemeRecordBottomFragment);
  }

  @Override
  public LiveThemeRecordPresenter getLiveThemeRecordPresenter() {
    return provideLiveThemeRecordPresenterProvider.get();
  }

  public static final class Builder {
    private LiveThemeRecordModule liveThemeRecordModule;

    private Builder() {}

    /**
     * Fails if the module was never set. Each call yields a new component with its own cached view
     * and presenter.
     */
    public LiveThemeRecordComponent build() {
      if (liveThemeRecordModule == null) {
        throw new IllegalStateException("liveThemeRecordModule must be set");
      }
      return new DaggerLiveThemeRecordComponent(this);
    }

    public Builder liveThemeRecordModule(LiveThemeRecordModule liveThemeRecordModule) {
      if (liveThemeRecordModule == null) {
        throw new NullPointerException("liveThemeRecordModule");
      }
      this.liveThemeRecordModule = liveThemeRecordModule;
      return this;
    }
  }
}
