/*
 * Fills a LiveRecordActivity's injected fields. The LiveThemeActivity injector runs first for
 * inherited members, and then mqttPresenter and mRecordPresenter are taken from their providers.
 * Instances come from the static create factory or the constructor. The providers are stored once
 * and queried again on every injectMembers call.
 */
package com.duanqu.qupai.live.ui.record;

import com.duanqu.qupai.live.presenters.LiveRecordPresenter;
import com.duanqu.qupai.live.presenters.MqttPresenter;
import com.duanqu.qupai.live.ui.live.LiveThemeActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveRecordActivity_MembersInjector implements MembersInjector<LiveRecordActivity> {
  private final MembersInjector<LiveThemeActivity> supertypeInjector;
  private final Provider<MqttPresenter> mqttPresenterProvider;
  private final Provider<LiveRecordPresenter> mRecordPresenterProvider;

  public LiveRecordActivity_MembersInjector(
      MembersInjector<LiveThemeActivity> supertypeInjector,
      Provider<MqttPresenter> mqttPresenterProvider,
      Provider<LiveRecordPresenter> mRecordPresenterProvider) {  
    // These null checks are Java assertions, so they only run when assertions are enabled;
    // otherwise a null provider fails later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mqttPresenterProvider != null;
    this.mqttPresenterProvider = mqttPresenterProvider;
    assert mRecordPresenterProvider != null;
    this.mRecordPresenterProvider = mRecordPresenterProvider;
  }

  @Override
  public void injectMembers(LiveRecordActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited members are injected before this class's two fields, so the superclass state is
    // already in place when the presenters are assigned.
    supertypeInjector.injectMembers(instance);
    // Each injection asks the provider again; whether that yields a new presenter or a shared one
    // depends on how the provider is bound.
    instance.mqttPresenter = mqttPresenterProvider.get();
    instance.mRecordPresenter = mRecordPresenterProvider.get();
  }

  public static MembersInjector<LiveRecordActivity> create(
      MembersInjector<LiveThemeActivity> supertypeInjector,
      Provider<MqttPresenter> mqttPresenterProvider,
      Provider<LiveRecordPresenter> mRecordPresenterProvider) {  
    return new LiveRecordActivity_MembersInjector(
        supertypeInjector, mqttPresenterProvider, mRecordPresenterProvider);
  }
}
