/*
 * Wraps a QuPlayer in a small state machine so that prepare, start, pause, resume and stop reach
 * the player only in states where they fit, and are otherwise dropped silently. Each State object
 * forwards the allowed call to player and then reassigns the shared state field, while the public
 * methods just delegate to the current State. The path runs from idle to prepared to starting,
 * then alternates between paused and resumed. Stop leads to stoped, and from there prepare starts
 * the cycle over. Setters, seekTo, the stream calls and dispose go straight to the player in any
 * state.
 */
package com.duanqu.qupai.mediaplayer;

import android.view.Surface;

public class QuPlayerExt {
    /**
     * Initial state where only prepare acts. The state advances only when the player returns 0, so
     * a failed prepare stays idle and can be retried.
     */
    private final State idle = new State() {
        @Override
        public int prepare() {
            int rv = player.prepare();
            if (rv == 0)
                state = prepared;
            return rv;
        }

        @Override
        public void start() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void stop() {
        }
    };
    /**
     * Already prepared, so prepare reports 0 without calling the player. Pause and resume are
     * ignored until start has run.
     */
    private final State prepared = new State() {
        @Override
        public int prepare() {
            return 0;
        }

        @Override
        public void start() {
            player.start();
            state = starting;
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void stop() {
            player.stop();
            state = stoped;
        }
    };
    /**
     * Entered after start. A second start is ignored, and resume does nothing because playback is
     * not paused.
     */
    private final State starting = new State() {
        @Override
        public int prepare() {
            return 0;
        }

        @Override
        public void start() {
        }

        @Override
        public void pause() {
            player.pause();
            state = paused;
        }

        @Override
        public void resume() {
        }

        @Override
        public void stop() {
            player.stop();
            state = stoped;
        }
    };
    /**
     * Only resume and stop act here; start and a repeated pause are no-ops.
     */
    private final State paused = new State() {
        @Override
        public int prepare() {
            return 0;
        }

        @Override
        public void start() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
            player.resume();
            state = resumed;
        }

        @Override
        public void stop() {
            player.stop();
            state = stoped;
        }
    };
    /**
     * Mirrors starting. Pause returns to paused, so pause and resume can alternate any number of
     * times.
     */
    private final State resumed = new State() {
        @Override
        public int prepare() {
            return 0;
        }

        @Override
        public void start() {
        }

        @Override
        public void pause() {
            player.pause();
            state = paused;
        }

        @Override
        public void resume() {
        }

        @Override
        public void stop() {
            player.stop();
            state = stoped;
        }
    };
    /**
     * Reached by stop from prepared, starting, paused or resumed. Like idle, it needs a successful
     * prepare before start has any effect.
     */
    private final State stoped = new State() {
        @Override
        public int prepare() {
            int rv = player.prepare();
            if (rv == 0)
                state = prepared;
            return rv;
        }

        @Override
        public void start() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void stop() {
        }
    };
    private QuPlayer player;
    /**
     * Starts as idle and is reassigned only by the State objects after they forward a call.
     */
    private State state;

    public QuPlayerExt() {
        player = QuPlayer.Factory.newInstance();
        state = idle;
    }

    public void setErrorListener(QuPlayer.OnErrorListener listener) {
        player.setErrorListener(listener);
    }

    public void setInfoListener(QuPlayer.OnInfoListener listener) {
        player.setInfoListener(listener);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setDataSource(DataSpec source) {
        player.setDataSource(source);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setMute(boolean mute) {
        player.setMute(mute);
    }

    public void setVolume(int volume) {
        player.setVolumeLevel(volume);
    }

    public int getMaxVolumeLevel() {
        return player.getMaxVolumeLevel();
    }

    public int getMinVolumeLevel() {
        return player.getMinVolumeLevel();
    }

    public int getVolumeLevel() {
        return player.getVolumeLevel();
    }

    public void setDataCache(DataCache cache) {
        player.setDataCache(cache);
    }

    /**
     * Example: on a new object, a player result of 0 moves to prepared, and a second call then
     * returns 0 at once without calling the player again.
     */
    public int prepare() {
        return state.prepare();
    }

    public void startStream() {
        player.startStream();
    }

    public void stopStream() {
        player.stopStream();
    }

    public void start() {
        state.start();
    }

    public void pause() {
        state.pause();
    }

    public void seekTo(long positon) {
        player.seekTo(positon);
    }

    public void resume() {
        state.resume();
    }

    public void stop() {
        state.stop();
    }

    /**
     * Goes straight to the player; the state field is not changed.
     */
    public void dispose() {
        player.dispose();
    }
}
