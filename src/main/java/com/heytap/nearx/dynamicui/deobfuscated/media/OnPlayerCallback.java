package com.heytap.nearx.dynamicui.deobfuscated.media;

import android.media.MediaPlayer;

/** What a dynamic layout's player reports: state, progress and the media player's events. */
public interface OnPlayerCallback {
    void onStateChanged(int state);

    void notifyProgressUpdate(int position, int duration);

    void onBufferingUpdate(MediaPlayer player, int percent);

    void onCompletion(MediaPlayer player);

    void onSeekComplete(MediaPlayer player);

    boolean onError(MediaPlayer player, int what, int extra);

    void onVideoSizeChanged(MediaPlayer player, int width, int height);
}
