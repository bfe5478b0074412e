/*
 * Dagger members injector for LiveThemeContentFragment: it first runs the injector for the
 * LiveThemeFragment superclass, then assigns the presenter field from its provider, so inherited
 * fields are set before the fragment's own. The constructor's asserts check for null arguments
 * only when Java assertions are enabled. A null instance passed to injectMembers always throws
 * NullPointerException.
 */
package com.duanqu.qupai.live.ui.live;

import com.duanqu.qupai.live.presenters.LiveThemeContentPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveThemeContentFragment_MembersInjector implements
    MembersInjector<LiveThemeContentFragment> {
  private final MembersInjector<LiveThemeFragment> supertypeInjector;
  private final Provider<LiveThemeContentPresenter> mLiveThemePresenterProvider;

  public LiveThemeContentFragment_MembersInjector(
      MembersInjector<LiveThemeFragment> supertypeInjector,
      Provider<LiveThemeContentPresenter> mLiveThemePresenterProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mLiveThemePresenterProvider != null;
    this.mLiveThemePresenterProvider = mLiveThemePresenterProvider;
  }

  @Override
  public void injectMembers(LiveThemeContentFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Calls get on the provider for each injection, so whether fragments share one presenter
    // depends on that provider's scope.
    instance.mLiveThemePresenter = mLiveThemePresenterProvider.get();
  }

  public static MembersInjector<LiveThemeContentFragment> create(
      MembersInjector<LiveThemeFragment> supertypeInjector,
      Provider<LiveThemeContentPresenter> mLiveThemePresenterProvider) {
    return new LiveThemeContentFragment_MembersInjector(
        supertypeInjector, mLiveThemePresenterProvider);
  }
}
