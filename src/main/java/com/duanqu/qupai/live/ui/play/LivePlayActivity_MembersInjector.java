/*
 * Fills the injectable fields of a LivePlayActivity for Dagger. The fields LivePlayActivity
 * inherits from LiveThemeActivity are handed to a separate supertype injector first. After that,
 * the activity's own three fields are filled from their providers. Instances are built through the
 * static create factory, which takes the same four dependencies as the constructor.
 */
package com.duanqu.qupai.live.ui.play;

import com.duanqu.qupai.live.presenters.LiveVideoPresenter;
import com.duanqu.qupai.live.presenters.MqttPresenter;
import com.duanqu.qupai.live.ui.live.LiveThemeActivity;
import com.duanqu.qupai.mediaplayer.QuPlayerExt;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LivePlayActivity_MembersInjector implements MembersInjector<LivePlayActivity> {
  private final MembersInjector<LiveThemeActivity> supertypeInjector;
  private final Provider<LiveVideoPresenter> mLiveVideoPresenterProvider;
  private final Provider<MqttPresenter> mqttPresenterProvider;
  private final Provider<QuPlayerExt> mQuPlayerExtProvider;

  public LivePlayActivity_MembersInjector(
      MembersInjector<LiveThemeActivity> supertypeInjector,
      Provider<LiveVideoPresenter> mLiveVideoPresenterProvider,
      Provider<MqttPresenter> mqttPresenterProvider,
      Provider<QuPlayerExt> mQuPlayerExtProvider) {  
    // These asserts run only when the JVM has assertions enabled, so a null dependency may
    // otherwise go unnoticed until injectMembers runs.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert mLiveVideoPresenterProvider != null;
    this.mLiveVideoPresenterProvider = mLiveVideoPresenterProvider;  
    assert mqttPresenterProvider != null;
    this.mqttPresenterProvider = mqttPresenterProvider;  
    assert mQuPlayerExtProvider != null;
    this.mQuPlayerExtProvider = mQuPlayerExtProvider;
  }

  @Override
  public void injectMembers(LivePlayActivity instance) {
    // A null instance fails fast with a clear message instead of failing later on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are filled before the subclass fields, so the base-class state is in place
    // first.
    supertypeInjector.injectMembers(instance);
    // Each get() asks the provider again, so whether the activity receives a shared or a fresh
    // presenter depends on how that binding is scoped.
    instance.mLiveVideoPresenter = mLiveVideoPresenterProvider.get();
    instance.mqttPresenter = mqttPresenterProvider.get();
    instance.mQuPlayerExt = mQuPlayerExtProvider.get();
  }

  /**
   * The generated graph calls this static factory rather than the constructor directly.
   */
  public static MembersInjector<LivePlayActivity> create(
      MembersInjector<LiveThemeActivity> supertypeInjector,
      Provider<LiveVideoPresenter> mLiveVideoPresenterProvider,
      Provider<MqttPresenter> mqttPresenterProvider,
      Provider<QuPlayerExt> mQuPlayerExtProvider) {  
    return new LivePlayActivity_MembersInjector(supertypeInjector, mLiveVideoPresenterProvider, mqttPresenterProvider, mQuPlayerExtProvider);
  }
}
