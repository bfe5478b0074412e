/*
 * Dagger Factory giving out the MqttView produced by MqttModule, with one module call per get().
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.ui.live.MqttView;

import dagger.internal.Factory;

public final class MqttModule_ProvideMqttViewFactory implements Factory<MqttView> {
    private final MqttModule module;

    public MqttModule_ProvideMqttViewFactory(MqttModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public MqttView get() {
        // Nothing is cached here; a null view from the module becomes a NullPointerException at
        // injection time.
        MqttView provided = module.provideMqttView();
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<MqttView> create(MqttModule module) {
        return new MqttModule_ProvideMqttViewFactory(module);
    }
}
