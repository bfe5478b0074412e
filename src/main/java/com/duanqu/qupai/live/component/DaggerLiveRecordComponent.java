package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.app.Navigator_Factory;
import com.duanqu.qupai.live.modules.LiveRecordModule;
import com.duanqu.qupai.live.modules.LiveRecordModule_ProvideLiveRecordPresenterFactory;
import com.duanqu.qupai.live.modules.LiveRecordModule_ProvideLiveRecordViewFactory;
import com.duanqu.qupai.live.modules.LiveRecordModule_ProvideMediaRecorderFactory;
import com.duanqu.qupai.live.presenters.LiveRecordPresenter;
import com.duanqu.qupai.live.presenters.MqttPresenter;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.base.BaseActivity_MembersInjector;
import com.duanqu.qupai.live.ui.live.LiveThemeActivity;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity_MembersInjector;
import com.duanqu.qupai.live.ui.record.LiveRecordView;
import com.duanqu.qupai.sdk.qupailiverecord.live.DQLiveMediaRecorder;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Wires LiveRecordActivity from a LiveRecordModule plus a separate MqttComponent. Each build()
 * call yields an independent instance.
 */
public final class DaggerLiveRecordComponent implements LiveRecordComponent {
  private Provider<MqttPresenter> getMqttPresenterProvider;

  private Provider<DQLiveMediaRecorder> provideMediaRecorderProvider;

  private Provider<LiveRecordView> provideLiveRecordViewProvider;

  private Provider<LiveRecordPresenter> provideLiveRecordPresenterProvider;

  private MembersInjector<BaseActivity> baseActivityMembersInjector;

  private MembersInjector<LiveThemeActivity> liveThemeActivityMembersInjector;

  private MembersInjector<LiveRecordActivity> liveRecordActivityMembersInjector;

  private DaggerLiveRecordComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters. Each provider is handed by value to the ones built after it, so a
   * dependency must be assigned before anything that uses it.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // BaseActivity inherits no injected members, hence the no-op parent. Its navigator comes from
    // Navigator_Factory.
    this.baseActivityMembersInjector =
        BaseActivity_MembersInjector.create(
            (MembersInjector)MembersInjectors.noOp(), Navigator_Factory.create());
    // LiveThemeActivity adds no injected members of its own, so it reuses BaseActivity's injector
    // unchanged.
    this.liveThemeActivityMembersInjector =
        MembersInjectors.<LiveThemeActivity>delegatingTo(this.baseActivityMembersInjector);
    // Not cached here. Every get() asks the MqttComponent again, so whether the presenter is
    // shared depends on that component.
    this.getMqttPresenterProvider =
        new Factory<MqttPresenter>() {
          // Captured once when initialize runs. Changing the builder afterwards does not affect
          // this component.
          private final MqttComponent mqttComponent = builder.mqttComponent;

          @Override
          public MqttPresenter get() {
            // A null result fails injection with NullPointerException rather than leaving the
            // field null.
            MqttPresenter provided = mqttComponent.getMqttPresenter();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
    // ScopedProvider keeps one recorder, one view and one presenter per component instance. The
    // presenter and every later injection therefore share them.
    this.provideMediaRecorderProvider =
        ScopedProvider.create(LiveRecordModule_ProvideMediaRecorderFactory.create(builder.liveRecordModule));
    this.provideLiveRecordViewProvider =
        ScopedProvider.create(LiveRecordModule_ProvideLiveRecordViewFactory.create(builder.liveRecordModule));
    this.provideLiveRecordPresenterProvider =
        ScopedProvider.create(LiveRecordModule_ProvideLiveRecordPresenterFactory.create(builder.liveRecordModule, provideMediaRecorderProvider, provideLiveRecordViewProvider));
    this.liveRecordActivityMembersInjector =
        LiveRecordActivity_MembersInjector.create(this.liveThemeActivityMembersInjector, getMqttPresenterProvider, provideLiveRecordPresenterProvider);
  }

  @Override
  public void inject(LiveRecordActivity liveRecordActivity) {
    liveRecordActivityMembersInjector.injectMembers(liveRecordActivity);
  }

  public static final class Builder {
    private LiveRecordModule liveRecordModule;

    private MqttComponent mqttComponent;

    private Builder() {}

    /**
     * Both inputs are required. A missing one fails here rather than at first injection.
     */
    public LiveRecordComponent build() {
      if (liveRecordModule == null) {
        throw new IllegalStateException("liveRecordModule must be set");
      }
      if (mqttComponent == null) {
        throw new IllegalStateException("mqttComponent must be set");
      }
      return new DaggerLiveRecordComponent(this);
    }

    /**
     * Null is rejected at once. A second call replaces the earlier module.
     */
    public Builder liveRecordModule(LiveRecordModule liveRecordModule) {
      if (liveRecordModule == null) {
        throw new NullPointerException("liveRecordModule");
      }
      this.liveRecordModule = liveRecordModule;
      return this;
    }

    public Builder mqttComponent(MqttComponent mqttComponent) {
      if (mqttComponent == null) {
        throw new NullPointerException("mqttComponent");
      }
      this.mqttComponent = mqttComponent;
      return this;
    }
  }
}
