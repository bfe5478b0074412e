/*
 * Builds a LiveVideoPresenter by pulling the view, player and play-pause model from three
 * providers and handing them to LiveVideoModule.provideLiveVideoPresenter. The constructor only
 * stores the module and providers. All the work happens in get(), which repeats it on each call,
 * and create() is a static alternative to the constructor.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.models.LivePlayPauseModel;
import com.duanqu.qupai.live.presenters.LiveVideoPresenter;
import com.duanqu.qupai.live.ui.live.LiveVideoView;
import com.duanqu.qupai.mediaplayer.QuPlayerExt;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveVideoModule_ProvideLiveVideoPresenterFactory
  implements Factory<LiveVideoPresenter>
{
    private final LiveVideoModule module;

    private final Provider<LiveVideoView> liveVideoViewProvider;

    private final Provider<QuPlayerExt> quPlayerExtProvider;

    private final Provider<LivePlayPauseModel> playPauseModelProvider;

    public LiveVideoModule_ProvideLiveVideoPresenterFactory(
       LiveVideoModule module,
       Provider<LiveVideoView> liveVideoViewProvider,
       Provider<QuPlayerExt> quPlayerExtProvider, Provider<LivePlayPauseModel> playPauseModelProvider) {
      // Assertions guard against null only when enabled. A null that slips past here fails as an
      // exception once get() dereferences it.
      assert module != null;
      this.module = module;
      assert liveVideoViewProvider != null;
      this.liveVideoViewProvider = liveVideoViewProvider;
      assert quPlayerExtProvider != null;
      this.quPlayerExtProvider = quPlayerExtProvider;
      assert playPauseModelProvider != null;
      this.playPauseModelProvider = playPauseModelProvider;
    }

    @Override
    public LiveVideoPresenter get() {
      // Arguments are evaluated left to right, so the view provider is queried before the player
      // and model providers.
      LiveVideoPresenter provided =
              module.provideLiveVideoPresenter(
                      liveVideoViewProvider.get(), quPlayerExtProvider.get(), playPauseModelProvider.get());
      // A null presenter is rejected with a NullPointerException rather than handed to the caller.
      if (provided == null) {
        throw new NullPointerException(
           "Cannot return null from a non-@Nullable @Provides method");
      }
      return provided;
    }

    public static Factory<LiveVideoPresenter> create(
       LiveVideoModule module,
       Provider<LiveVideoView> liveVideoViewProvider,
       Provider<QuPlayerExt> quPlayerExtProvider, Provider<LivePlayPauseModel> playPauseModelProvider) {
      return new LiveVideoModule_ProvideLiveVideoPresenterFactory(
         module, liveVideoViewProvider, quPlayerExtProvider, playPauseModelProvider);
    }
}
