/*
 * Fills LiveThemeRecordBottomFragment's injected fields. LiveThemeFragment members go in first,
 * and then both presenter fields are filled from the single LiveThemeRecordPresenter provider
 * given to create or the constructor.
 */
package com.duanqu.qupai.live.ui.record;

import com.duanqu.qupai.live.presenters.LiveThemeRecordPresenter;
import com.duanqu.qupai.live.ui.live.LiveThemeFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveThemeRecordBottomFragment_MembersInjector implements MembersInjector<LiveThemeRecordBottomFragment> {
  private final MembersInjector<LiveThemeFragment> supertypeInjector;
  private final Provider<LiveThemeRecordPresenter> getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider;

  public LiveThemeRecordBottomFragment_MembersInjector(
      MembersInjector<LiveThemeFragment> supertypeInjector,
      Provider<LiveThemeRecordPresenter> getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider) {  
    // Assertions only run when they are enabled; otherwise a null provider surfaces later, inside
    // injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider != null;
    this.getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider = getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider;
  }

  @Override
  public void injectMembers(LiveThemeRecordBottomFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited members are injected before the two presenter fields.
    supertypeInjector.injectMembers(instance);
    // The provider is asked once per field, so the two fields hold the same presenter only if the
    // binding returns a shared instance.
    instance.getmLiveThemeRecordPresenter = getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider.get();
    instance.mLiveThemeRecordPresenter = getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider.get();
  }

  public static MembersInjector<LiveThemeRecordBottomFragment> create(
      MembersInjector<LiveThemeFragment> supertypeInjector,
      Provider<LiveThemeRecordPresenter> getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider) {  
    return new LiveThemeRecordBottomFragment_MembersInjector(supertypeInjector, getmLiveThemeRecordPresenterAndMLiveThemeRecordPresenterProvider);
  }
}
