/*
 * Dagger members injector for the bottom fragment, run by the component's inject call in its
 * onCreate. It first lets the supertype injector fill the LiveThemeFragment fields, then sets
 * mLiveThemePlayPresenter from its provider. The presenter field is protected rather than private
 * so that this class, which is in the same package, can assign it.
 */
package com.duanqu.qupai.live.ui.live;

import com.duanqu.qupai.live.presenters.LiveThemePlayPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveThemePlayBottomFragment_MembersInjector implements MembersInjector<LiveThemePlayBottomFragment> {
  private final MembersInjector<LiveThemeFragment> supertypeInjector;
  private final Provider<LiveThemePlayPresenter> mLiveThemePlayPresenterProvider;

  public LiveThemePlayBottomFragment_MembersInjector(
      MembersInjector<LiveThemeFragment> supertypeInjector,
      Provider<LiveThemePlayPresenter> mLiveThemePlayPresenterProvider) {  
    // These checks only run when JVM assertions are enabled. Otherwise a null is stored here and
    // fails later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mLiveThemePlayPresenterProvider != null;
    this.mLiveThemePlayPresenterProvider = mLiveThemePlayPresenterProvider;
  }

  @Override
  public void injectMembers(LiveThemePlayBottomFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // A fresh get() is made on every injection. Whether it returns a shared instance depends on
    // the provider's scope.
    instance.mLiveThemePlayPresenter = mLiveThemePlayPresenterProvider.get();
  }

  public static MembersInjector<LiveThemePlayBottomFragment> create(
      MembersInjector<LiveThemeFragment> supertypeInjector,
      Provider<LiveThemePlayPresenter> mLiveThemePlayPresenterProvider) {  
    return new LiveThemePlayBottomFragment_MembersInjector(supertypeInjector, mLiveThemePlayPresenterProvider);
  }
}
