/*
 * Wraps one Android MediaPlayer behind an integer state and forwards its events to a single
 * OnPlayerCallback. init() registers the listeners once. start(url) or start(MusicInfo) records
 * the track and prepares it on a background executor while holding the player's monitor, moving
 * from idle to prepared to playing. While playing, a main-thread task reports position and
 * duration every second. Every state change goes through setState, which also notifies the
 * callback, and pause, seekTo and start() read that state to decide whether to touch the player.
 */
package app.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.nearx.dynamicui.deobfuscated.media.IMusicPlayer;
import com.heytap.nearx.dynamicui.deobfuscated.media.OnPlayerCallback;
import com.heytap.nearx.dynamicui.internal.luajava.api.media.music.MusicInfo;

import logging.Logger;
import concurrent.executor.BackgroundExecutor;

public class MusicPlayer implements IMusicPlayer {
    private volatile MusicInfo musicInfo;
    // -1 released, 0 idle, 2 prepared, 3 playing, 4 paused, 5 stopped, 6 completed, 7 error
    private volatile int state = 0;
    private OnPlayerCallback callback;
    private boolean initialized = false;
    /**
     * Bound to the main looper and shared by every instance, so progress ticks always run on the
     * main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself every 1000 ms only while the state is playing (3).
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state == 3) {
                // Removing before posting keeps at most one tick pending when start() or a seek
                // posts another.
                mainHandler.removeCallbacks(progressTask);
                mainHandler.postDelayed(progressTask, 1000);
            }
            // Reports even when not playing, so the tick still pending after a pause or stop sends
            // one last update, and then the loop ends.
            if (callback != null) {
                callback.notifyProgressUpdate(player.getCurrentPosition(), player.getDuration());
            }
        }
    };
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Paused (4) means playback should stay paused, so the player is only marked prepared.
            // Any other state goes to prepared and then start().
            if (state != 4) {
                setState(2);
                start();
            } else {
                setState(2);
            }
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.
            OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            setState(6);
            if (callback != null) {
                callback.onCompletion(mp);
            }
        }
    };
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.
            OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mainHandler.post(progressTask);
            if (callback != null) {
                callback.onSeekComplete(mp);
            }
        }
    };
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer
            .OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (callback != null) {
                callback.onBufferingUpdate(mp, percent);
            }
        }
    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The real what and extra are dropped and the callback's answer is returned. Per
            // MediaPlayer, a false result makes it call the completion listener, which sets state
            // 6.
            if (callback != null) {
                return callback.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return false;
        }
    };

    /**
     * Runs on the caller's thread, which in start(MusicInfo) is the background executor, so
     * onStateChanged can arrive off the main thread.
     */
    private void setState(int s) {
        state = s;
        if (callback != null) {
            callback.onStateChanged(s);
        }
    }

    private final MediaPlayer player = new MediaPlayer();

    @Override
    public MusicInfo getMusicInfo() {
        return musicInfo;
    }

    @Override
    public int getPlayerState() {
        return state;
    }

    @Override
    public void init() {
        // Keeps the listeners from being registered twice. Without init(), completion, seek,
        // buffering and error events are not forwarded.
        if (initialized) {
            return;
        }
        initialized = true;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnSeekCompleteListener(seekCompleteListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        player.setOnErrorListener(errorListener);
    }

    @Override
    public void pause() {
        if (state == 3) {
            player.pause();
            setState(4);
        }
    }

    @Override
    public void release() {
        // The released state is published before the callback is cleared, so the callback still
        // hears -1. The player is released on the executor under its lock, which waits out any
        // prepare already running there.
        setState(-1);
        callback = null;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (player) {
                    player.release();
                }
            }
        });
    }

    @Override
    public void reset() {
        setState(0);
        player.reset();
    }

    @Override
    public void seekTo(int msec) {
        // Seeking is ignored in the error, released and idle states and in state 1. Prepared,
        // playing, paused, stopped and completed pass through.
        if (state == 7
                || state == -1
                || state == 0
                || state == 1) {
            return;
        }
        player.seekTo(msec);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void setOnPlayerCallback(OnPlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void start() {
        // Playback is only begun from prepared, paused or completed; a stopped player is prepared
        // again first. An already-playing player is left untouched, so the progress loop is not
        // posted twice.
        if (state == 5) {
            // If no track was ever stored, start(MusicInfo) receives null and only logs.
            start(musicInfo);
            return;
        }
        if (state == 7
                || state == -1
                || state == 0
                || state == 3
                || state == 1) {
            return;
        }
        player.start();
        setState(3);
        mainHandler.post(progressTask);
    }

    @Override
    public void stop() {
        // Unlike pause, stop applies in every state and leaves the progress loop to end on its
        // next tick.
        player.stop();
        setState(5);
    }

    @Override
    public void start(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.d("MusicPlayer", "start error, url = " + url, null);
            return;
        }
        start(new MusicInfo(url));
    }

    @Override
    public void start(final MusicInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAddress())) {
            Logger.d("MusicPlayer", "start error, info = " + info, null);
            return;
        }
        // Drops a pending tick of the previous track before the new one is prepared.
        mainHandler.removeCallbacks(progressTask);
        musicInfo = info;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (player) {
                    // A later start call replaces musicInfo, so a job that lost that race, or that
                    // runs after release(), does nothing.
                    if (musicInfo != info || state == -1) {
                        return;
                    }
                    try {
                        // reset() sets state 0 first, so a start() call made while the new source
                        // loads returns without starting anything.
                        reset();
                        player.setDataSource(info.getAddress());
                        player.prepare();
                        // prepare() blocks, and the track may have been replaced or the player
                        // released in the meantime.
                        if (musicInfo != info || state == -1) {
                            return;
                        }
                        setState(2);
                        // With state 2, start() calls player.start(), marks the player as playing
                        // and posts the first progress tick.
                        start();
                    } catch (Exception e) {
                        Logger.d("MusicPlayer", "start error: \n" + Log.getStackTraceString(e), null);
                        if (musicInfo != info || state == -1) {
                            return;
                        }
                        // Only the current track's failure is reported: the state becomes error
                        // (7) and the callback gets MEDIA_ERROR_UNKNOWN.
                        setState(7);
                        if (callback != null) {
                            callback.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                        }
                    }
                }
            }
        });
    }
}
