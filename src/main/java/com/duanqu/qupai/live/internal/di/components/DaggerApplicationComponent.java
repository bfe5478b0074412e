/*
 * Builds the application-level Dagger component. A Builder takes an ApplicationModule, and the
 * component then wires a scoped Context provider from that module and a members injector for
 * BaseActivity. The calls must come in the order builder(), applicationModule(...), build(). After
 * that, context() and inject(...) serve values from the providers set up during construction.
 */
package com.duanqu.qupai.live.internal.di.components;

import android.content.Context;

import com.duanqu.qupai.live.app.Navigator_Factory;
import com.duanqu.qupai.live.internal.di.modules.ApplicationModule;
import com.duanqu.qupai.live.internal.di.modules.ApplicationModule_ProvideContextFactory;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<Context> provideContextProvider;

  private MembersInjector<BaseActivity> baseActivityMembersInjector;

  private DaggerApplicationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // ScopedProvider caches the first Context obtained from the module, so every later context()
    // call returns that same instance.
    this.provideContextProvider =
        ScopedProvider.create(ApplicationModule_ProvideContextFactory.create(builder.applicationModule));
    // noOp means no superclass members are injected. The Navigator factory is not wrapped in
    // ScopedProvider here, so no caching is added at this level.
    this.baseActivityMembersInjector =
        BaseActivity_MembersInjector.create(MembersInjectors.noOp(), Navigator_Factory.create());
  }

  @Override
  public Context context() {
    return provideContextProvider.get();
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    baseActivityMembersInjector.injectMembers(baseActivity);
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {}

    public ApplicationComponent build() {
      // Fails fast when no module was given, rather than creating a component whose Context
      // provider would have nothing to call.
      if (applicationModule == null) {
        throw new IllegalStateException("applicationModule must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // Rejects null at once, so a null module shows up at this call rather than at build().
      if (applicationModule == null) {
        throw new NullPointerException("applicationModule");
      }
      this.applicationModule = applicationModule;
      return this;
    }
  }
}
