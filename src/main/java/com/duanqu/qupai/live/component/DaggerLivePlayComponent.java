/*
 * Dagger component for the live play screen, built from a LiveVideoModule, a ModelModule and a
 * parent MqttComponent. Scoped providers cache one each of view, player, token client, play/pause
 * model and presenter per component. The presenter receives the cached view, player and model. The
 * MQTT presenter is fetched from the parent on each request. inject() fills a LivePlayActivity's
 * fields through a chain of members injectors that also covers LiveThemeActivity and BaseActivity.
 * The builder needs all three inputs before build().
 */
package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.app.Navigator_Factory;
import com.duanqu.qupai.live.models.LivePlayPauseModel;
import com.duanqu.qupai.live.modules.LiveVideoModule;
import com.duanqu.qupai.live.modules.LiveVideoModule_ProvideLiveVideoPresenterFactory;
import com.duanqu.qupai.live.modules.LiveVideoModule_ProvideLiveVideoViewFactory;
import com.duanqu.qupai.live.modules.LiveVideoModule_ProvideQuPlayerExtFactory;
import com.duanqu.qupai.live.modules.ModelModule;
import com.duanqu.qupai.live.modules.ModelModule_ProvideLivePlayPauseModelFactory;
import com.duanqu.qupai.live.modules.ModelModule_ProvideTokenClientFactory;
import com.duanqu.qupai.live.presenters.LiveVideoPresenter;
import com.duanqu.qupai.live.presenters.MqttPresenter;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.base.BaseActivity_MembersInjector;
import com.duanqu.qupai.live.ui.live.LiveThemeActivity;
import com.duanqu.qupai.live.ui.live.LiveVideoView;
import com.duanqu.qupai.live.ui.play.LivePlayActivity;
import com.duanqu.qupai.live.ui.play.LivePlayActivity_MembersInjector;
import com.duanqu.qupai.mediaplayer.QuPlayerExt;
import com.duanqu.qupai.support.http.token.TokenClient;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerLivePlayComponent implements LivePlayComponent {
  private Provider<LiveVideoView> provideLiveVideoViewProvider;

  private Provider<QuPlayerExt> provideQuPlayerExtProvider;

  private Provider<TokenClient> provideTokenClientProvider;

  private Provider<LivePlayPauseModel> provideLivePlayPauseModelProvider;

  private Provider<LiveVideoPresenter> provideLiveVideoPresenterProvider;

  private Provider<MqttPresenter> getMqttPresenterProvider;

  /**
   * Injector chain: LivePlayActivity delegates its superclass fields to LiveThemeActivity, which
   * delegates to BaseActivity.
   */
  private MembersInjector<LivePlayActivity> livePlayActivityMembersInjector;

  private MembersInjector<BaseActivity> baseActivityMembersInjector;

  private MembersInjector<LiveThemeActivity> liveThemeActivityMembersInjector;

  private DaggerLivePlayComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider is created before any provider that takes it as an argument. For
   * example, token client comes before play/pause model, which comes before presenter. Moving a
   * line earlier would pass a null provider.
   */
  private void initialize(final Builder builder) {
    this.provideLiveVideoViewProvider =
        ScopedProvider.create(
            LiveVideoModule_ProvideLiveVideoViewFactory.create(builder.liveVideoModule));
    this.provideQuPlayerExtProvider =
        ScopedProvider.create(
            LiveVideoModule_ProvideQuPlayerExtFactory.create(builder.liveVideoModule));
    this.provideTokenClientProvider =
        ScopedProvider.create(ModelModule_ProvideTokenClientFactory.create(builder.modelModule));
    this.provideLivePlayPauseModelProvider =
        ScopedProvider.create(
            ModelModule_ProvideLivePlayPauseModelFactory.create(
                builder.modelModule, provideTokenClientProvider));
    this.provideLiveVideoPresenterProvider =
        ScopedProvider.create(
            LiveVideoModule_ProvideLiveVideoPresenterFactory.create(
                builder.liveVideoModule,
                provideLiveVideoViewProvider,
                provideQuPlayerExtProvider,
                provideLivePlayPauseModelProvider));
    // BaseActivity has no injectable supertype, hence noOp, and receives a Navigator from an
    // unscoped factory, so each injection gets its own instance.
    this.baseActivityMembersInjector =
        BaseActivity_MembersInjector.create(
            MembersInjectors.noOp(),
            Navigator_Factory.create());
    // LiveThemeActivity adds no injected fields of its own and just runs BaseActivity's injection.
    this.liveThemeActivityMembersInjector =
        MembersInjectors.delegatingTo(baseActivityMembersInjector);
    // Not cached: each get() calls the parent component again.
    this.getMqttPresenterProvider =
        new Factory<MqttPresenter>() {
          // The parent is captured once from the builder when the component is initialized.
          private final MqttComponent mqttComponent = builder.mqttComponent;

          @Override
          public MqttPresenter get() {
            MqttPresenter provided = mqttComponent.getMqttPresenter();
            // Guards the contract that component methods not marked @Nullable never return null.
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };
    // The player passed here comes from the same scoped provider as the presenter's, so the
    // activity and presenter share one QuPlayerExt.
    this.livePlayActivityMembersInjector =
        LivePlayActivity_MembersInjector.create(
            liveThemeActivityMembersInjector,
            provideLiveVideoPresenterProvider,
            getMqttPresenterProvider,
            provideQuPlayerExtProvider);
  }

  @Override
  public LiveVideoPresenter getLiveVideoPresenter() {
    return provideLiveVideoPresenterProvider.get();
  }

  @Override
  public void inject(LivePlayActivity livePlayActivity) {
    // Populates the activity's injected fields, including the superclass fields reached through
    // the delegate chain.
    livePlayActivityMembersInjector.injectMembers(livePlayActivity);
  }

  @Override
  public QuPlayerExt quPlayerExt() {
    // Same cached instance that the presenter and injected activity receive.
    return provideQuPlayerExtProvider.get();
  }

  public static final class Builder {
    private LiveVideoModule liveVideoModule;

    private ModelModule modelModule;

    private MqttComponent mqttComponent;

    private Builder() {}

    /**
     * Each of the three inputs is checked, and the first missing one throws IllegalStateException
     * naming it.
     */
    public LivePlayComponent build() {
      if (liveVideoModule == null) {
        throw new IllegalStateException("liveVideoModule must be set");
      }
      if (modelModule == null) {
        throw new IllegalStateException("modelModule must be set");
      }
      if (mqttComponent == null) {
        throw new IllegalStateException("mqttComponent must be set");
      }
      return new DaggerLivePlayComponent(this);
    }

    /**
     * Null is rejected at once with a NullPointerException naming the argument; the same holds for
     * the other two setters.
     */
    public Builder liveVideoModule(LiveVideoModule liveVideoModule) {
      if (liveVideoModule == null) {
        throw new NullPointerException("liveVideoModule");
      }
      this.liveVideoModule = liveVideoModule;
      return this;
    }

    public Builder modelModule(ModelModule modelModule) {
      if (modelModule == null) {
        throw new NullPointerException("modelModule");
      }
      this.modelModule = modelModule;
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
