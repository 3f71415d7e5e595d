/*
 * Wraps a MediaPlayer behind a small integer state machine and pairs it with a SurfaceDisplay that
 * owns the on-screen surface. start(url) and start(VideoInfo) reset the player, set the source and
 * prepare asynchronously. The prepared listener then starts playback unless the state is paused.
 * Surface callbacks save the state when the surface is destroyed and resume when it is created
 * again. A main-thread runnable reports progress once a second during playback, listener events
 * update the state and are forwarded to an optional callback, and release hands the native release
 * to a background executor.
 */
package app.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.heytap.nearx.dynamicui.deobfuscated.media.IVideoPlayer;
import com.heytap.nearx.dynamicui.deobfuscated.media.OnPlayerCallback;
import com.heytap.nearx.dynamicui.internal.luajava.api.media.video.VideoInfo;

import logging.Logger;
import concurrent.executor.BackgroundExecutor;

/**
 * Description: 封装{@link MediaPlayer} 的Video播放类，VideoPlayer通过{@link VideoDisplay} 控制
 * Video的布局显示
 */
public class MediaVideoPlayer implements IVideoPlayer, SurfaceHolder.Callback {

    /**
     * Main / UI线程的消息处理：更新Video播放进度
     */
    private static Handler uiHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mediaPlayer;

    /**
     * Video显示控制
     */
    private final VideoDisplay displayController;

    /**
     * Video状态监听器，给上层Page使用
     */
    private OnPlayerCallback callback;

    /**
     * 当前Video的具体信息
     */
    private VideoInfo videoInfo;
    /*
     * 1.Player没有和SurfaceHolder绑定、 还没开始播放 0
     * 2.mediaPlayer start准备中 1
     * 3.mediaPlayer 准备完毕 2
     * 4.mediaPlayer start启动 3
     * 5.mediaPlayer pause暂停 4
     * 6.mediaPlayer stop暂停  5
     * 7.mediaPlayer complete 6
     * 8.start error 7
     * 9.release -1
     */
    private int state = 0;
    /*
     * 1.记录在surfaceDestroyed前，MediaPlayer状态
     */
    private int resumeState = 0;
    /**
     * Video Player是否已经和Page绑定
     */
    private boolean displayBound = false;
    /**
     * 播放的速度，默认原速
     */
    private float playSpeed = 1;

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (state == 3) {
                // uiHandler is static, so only this instance's queued tick is removed. While
                // playing, the tick schedules itself again every 1000 ms. In any
                // other state it runs once and stops.
                uiHandler.removeCallbacks(progressUpdater);
                uiHandler.postDelayed(progressUpdater, 1000);
            }
            // The position is cached in videoInfo; with no video set, the callback gets 0.
            if (videoInfo != null) {
                videoInfo.setCurrentPosition(mediaPlayer.getCurrentPosition());
            }
            if (callback != null) {
                callback.notifyProgressUpdate(videoInfo == null ? 0 : videoInfo.getCurrentPosition(),
                        mediaPlayer.getDuration());
            }
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // The size goes to videoInfo and to the display, whose layout waits until a size is
            // known.
            videoInfo.setVideoWidth(width);
            videoInfo.setVideoHeight(height);
            displayController.setVideoSize(width, height);
            if (callback != null) {
                MediaVideoPlayer.this.callback.onVideoSizeChanged(mp, width, height);
            }
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Moves to prepared (2); unless paused, it reapplies the last requested speed and
            // plays through start(), which accepts state 2.
            if (state != 4) {
                setState(2);
                setPlaySpeed(playSpeed);
                start();
            } else {
                setState(2);
            }
        }
    };


    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // An error state (7) is kept rather than being overwritten by completion.
            if (state != 7) setState(6);
            if (callback != null) callback.onCompletion(mp);
        }
    };

    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Posting the tick refreshes the position right after a seek even when paused; outside
            // state 3 the tick runs once and does not repeat.
            uiHandler.post(progressUpdater);
            if (callback != null) callback.onSeekComplete(mp);
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (callback != null) callback.onBufferingUpdate(mp, percent);
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            setState(7);
            if (callback != null) {
                // The platform's what and extra codes are not forwarded; the callback always gets
                // 1 and 0, and its return value tells MediaPlayer whether the error was handled.
                return callback.onError(mediaPlayer, 1, 0);
            }
            return false;
        }
    };

    public MediaVideoPlayer() {
        mediaPlayer = new MediaPlayer();
        // When the display creates the SurfaceView, it registers this player as the surface holder
        // callback.
        displayController = new SurfaceDisplay(this);
        mediaPlayer.setOnPreparedListener(preparedListener);
    }

    private void setState(int state) {
        // Every transition passes through here, so the callback sees each one, including -1 on
        // release.
        this.state = state;

        if (callback != null) callback.onStateChanged(state);
    }

    @Override
    public int getDisplayMode() {
        return displayController.getDisplayMode();
    }

    @Override
    public int getPlayerState() {
        return state;
    }

    @Override
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public void pause() {
        // Only a playing player (3) can pause; calls in other states are ignored.
        if (state == 3) {
            mediaPlayer.pause();
            setState(4);
        }
    }

    @Override
    public void release() {
        // State and callback are cleared on the calling thread, so no tick or callback
        // notification follows. The MediaPlayer release itself runs on a background thread.
        setState(-1);
        uiHandler.removeCallbacks(progressUpdater);
        displayController.detachView();

        callback = null;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mediaPlayer.release();
            }
        });
    }

    @Override
    public void reset() {
        // Returns to idle (0); start() then does nothing until a new source is prepared.
        setState(0);
        mediaPlayer.reset();
    }

    @Override
    public void seekTo(int ms) {
        // Seeking is skipped in the error, released, idle and preparing states, where MediaPlayer
        // cannot seek.
        if (state == 7 ||
                state == -1 ||
                state == 0 ||
                state == 1) return;
        // From API 26 SEEK_CLOSEST seeks to the exact position; older versions use the plain seek.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(ms, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo(ms);
        }
    }

    @Override
    public void setDisplayMode(int displayMode) {
        displayController.setDisplayMode(displayMode);
    }

    @Override
    public void setLooping(boolean loop) {
        mediaPlayer.setLooping(loop);
    }

    @Override
    public void setOnPlayerCallback(OnPlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setPlaySpeed(final float speed) {
        // Android 6.0 (API 23) 才支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs on a background thread and validates there, so a speed of 0 or less is logged
            // and dropped and playSpeed keeps its old value.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (speed <= 0.f) {
                        Logger.d("VideoPlayer", "setPlaySpeed: " + "speed should > 0.f", null);
                        return;
                    }

                    MediaVideoPlayer.this.playSpeed = speed;
                    try {
                        PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                        playbackParams.setSpeed(speed);
                        mediaPlayer.setPlaybackParams(playbackParams);
                        // Setting playback params can resume a paused player, so it is paused
                        // again when the state is 4.
                        if (state == 4) {
                            mediaPlayer.pause();
                        }
                    } catch (IllegalStateException e) {
                        Logger.d("VideoPlayer", "setPlaySpeed error: \n" + Log.getStackTraceString(e), null);
                    }
                }
            });
        } else {
            Logger.d("VideoPlayer", "setPlaySpeed: " + "not support setPlaySpeed, the android sdkInt should >= 23", null);
            return;
        }
    }

    @Override
    public void setVolume(float volumeLeft, float volumeRight) {
        // Each volume is clamped to 0..1, e.g. 1.5 and -0.2 become 1 and 0.
        float leftVolume = Math.min(Math.max(volumeLeft, 0f), 1F);
        float rightVolume = Math.min(Math.max(volumeRight, 0f), 1F);
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void start() {
        // Ignored in the error, released, idle, preparing and already-playing states; playback
        // starts from prepared (2), paused (4) or completed (6).
        if (state == 7 ||
                state == -1 ||
                state == 0 ||
                state == 3 ||
                state == 1) return;
        if (state == 5) {
            // A stopped player is prepared again; onPrepared then starts it.
            mediaPlayer.prepareAsync();
            setState(1);
            return;
        }

         mediaPlayer.start();
        setState(3);
        // Starts the once-a-second progress ticks.
        uiHandler.post(progressUpdater);
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
        setState(5);
    }

    @Override
    public void bindDisplayView(ViewGroup view) {
        // Always called; the display itself ignores a null parent or the parent it is already
        // attached to.
        displayController.attachToView(view);

        // bind once is enough
        if (!displayBound) {
            displayBound = true;
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            // Listeners are set on the first bind. The prepared listener is also set in the
            // constructor, so a source prepared before any bind still auto-starts.
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnSeekCompleteListener(seekListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnErrorListener(errorListener);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each surface change sets the holder again as the video output.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // In states where the player has a loaded video, it seeks to the current position on the
        // new surface.
        if (state == 2 || state == 3 || state == 4 || state == 6) {
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
        }
        // Resumes only if the player was playing (3) when the surface was destroyed.
        if (resumeState == 3) {
            start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The state is saved before pause() changes it to 4, so surfaceCreated can still tell that
        // it was playing.
        resumeState = state;
        if (resumeState == 3) {
            pause();
        }
    }

    @Override
    public void start(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.d("VideoPlayer", "start error, url = " + url, null);
            return;
        }
        VideoInfo video = new VideoInfo(url);
        start(video);
    }

    @Override
    public void start(VideoInfo video) {
        if (video == null || TextUtils.isEmpty(video.getAddress())) {
            Logger.d("VideoPlayer", "start error, info = " + video, null);
            return;
        }
        // Drops pending ticks from the previous video before the player is reset for the new one.
        uiHandler.removeCallbacks(progressUpdater);
        videoInfo = video;
        reset();

        try {
            // setDataSource can throw, e.g. for an unreadable address. The player then goes to
            // error (7), and the callback gets the same 1, 0 codes as from the error listener.
            mediaPlayer.setDataSource(video.getAddress());
            mediaPlayer.prepareAsync();
            setState(1);
        } catch (Exception e) {
            Logger.d("VideoPlayer", "start error: \n" + Log.getStackTraceString(e), null);
            setState(7);
            if (callback != null)
                callback.onError(mediaPlayer, 1, 0);
        }

    }
}
