package com.heytap.nearx.dynamicui.deobfuscated.media;

import android.view.ViewGroup;

import com.heytap.nearx.dynamicui.internal.luajava.api.media.video.VideoInfo;

/** The video player a dynamic layout drives, shown in the view it is bound to. */
public interface IVideoPlayer {
    void bindDisplayView(ViewGroup view);

    void start();

    void start(String url);

    void start(VideoInfo video);

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(int ms);

    void setLooping(boolean loop);

    void setVolume(float volumeLeft, float volumeRight);

    void setPlaySpeed(float speed);

    void setDisplayMode(int displayMode);

    int getDisplayMode();

    void setOnPlayerCallback(OnPlayerCallback callback);

    int getPlayerState();

    VideoInfo getVideoInfo();
}
