/*
 * Builds an MqttPresenter by fetching the view from its provider and passing it to
 * MqttModule.provideMqttPresenter on every get(). A null result raises a NullPointerException, and
 * create() wraps the constructor.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.MqttPresenter;
import com.duanqu.qupai.live.ui.live.MqttView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MqttModule_ProvideMqttPresenterFactory implements Factory<MqttPresenter> {
    private final MqttModule module;

    private final Provider<MqttView> mqttViewProvider;

    public MqttModule_ProvideMqttPresenterFactory(
            MqttModule module, Provider<MqttView> mqttViewProvider) {
        // These checks run only when assertions are enabled; otherwise a null provider fails on
        // the first get().
        assert module != null;
        this.module = module;
        assert mqttViewProvider != null;
        this.mqttViewProvider = mqttViewProvider;
    }

    @Override
    public MqttPresenter get() {
        MqttPresenter provided = module.provideMqttPresenter(mqttViewProvider.get());
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<MqttPresenter> create(
            MqttModule module, Provider<MqttView> mqttViewProvider) {
        return new MqttModule_ProvideMqttPresenterFactory(module, mqttViewProvider);
    }
}
