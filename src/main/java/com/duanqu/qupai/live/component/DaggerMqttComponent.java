package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.modules.MqttModule;
import com.duanqu.qupai.live.modules.MqttModule_ProvideMqttPresenterFactory;
import com.duanqu.qupai.live.modules.MqttModule_ProvideMqttViewFactory;
import com.duanqu.qupai.live.presenters.MqttPresenter;
import com.duanqu.qupai.live.ui.live.MqttView;

import javax.inject.Provider;

/**
 * Exposes an MqttPresenter built from an MqttModule. It has no injection targets.
 */
public final class DaggerMqttComponent implements MqttComponent {
  private Provider<MqttView> provideMqttViewProvider;

  private Provider<MqttPresenter> provideMqttPresenterProvider;

  private DaggerMqttComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Unscoped, so every getMqttPresenter() call creates a new view and presenter.
    // DaggerLiveRecordComponent calls it on each injection.
    this.provideMqttViewProvider = MqttModule_ProvideMqttViewFactory.create(builder.mqttModule);
    this.provideMqttPresenterProvider =
        MqttModule_ProvideMqttPresenterFactory.create(builder.mqttModule, provideMqttViewProvider);
  }

  @Override
  public MqttPresenter getMqttPresenter() {
    return provideMqttPresenterProvider.get();
  }

  public static final class Builder {
    private MqttModule mqttModule;

    private Builder() {}

    /**
     * Fails if the module was never set. The setter already rejects null.
     */
    public MqttComponent build() {
      if (mqttModule == null) {
        throw new IllegalStateException("mqttModule must be set");
      }
      return new DaggerMqttComponent(this);
    }

    public Builder mqttModule(MqttModule mqttModule) {
      if (mqttModule == null) {
        throw new NullPointerException("mqttModule");
      }
      this.mqttModule = mqttModule;
      return this;
    }
  }
}
