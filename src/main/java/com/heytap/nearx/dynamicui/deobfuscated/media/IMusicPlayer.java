/*
 * Declares the calls a dynamic layout makes on its music player: setup, starting from a URL or
 * music info, pausing, seeking, looping, volume, state reporting and a callback for the player's
 * events.
 */
package com.heytap.nearx.dynamicui.deobfuscated.media;

import com.heytap.nearx.dynamicui.internal.luajava.api.media.music.MusicInfo;

/** The music player a dynamic layout drives. */
public interface IMusicPlayer {
    void init();

    void start();

    void start(String url);

    void start(MusicInfo info);

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(int msec);

    void setLooping(boolean looping);

    void setVolume(float leftVolume, float rightVolume);

    void setOnPlayerCallback(OnPlayerCallback callback);

    int getPlayerState();

    MusicInfo getMusicInfo();
}
