/*
 * Serializable record of one video handed to the scripting API, holding a title, an address, a
 * playback position, a duration and the frame size. Equality and hashing use only the address, so
 * the same address with different progress or size still counts as one video.
 */
package com.heytap.nearx.dynamicui.internal.luajava.api.media.video;

import java.io.Serializable;
import java.util.Objects;

import app.modules.PublicApi;

@PublicApi
public class VideoInfo implements Serializable {
    private int mCurrentPosition;
    private int mDuration;
    private int mVideoHeight;
    private int mVideoWidth;
    private String mAddress;
    private String mTitle;

    public VideoInfo(String title, String address) {
        mTitle = title;
        mAddress = address;
    }

    /**
     * The title stays null with this constructor.
     */
    public VideoInfo(String address) {
        mAddress = address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VideoInfo that = (VideoInfo) o;
        // Title, size and progress are ignored here; two null addresses count as equal.
        return Objects.equals(mAddress, that.mAddress);
    }

    public String getAddress() {
        return mAddress;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the address, so the mutable fields can change while the
        // object sits in a hash-based collection.
        return Objects.hash(mAddress);
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Width and height are stored without checks and default to 0 until set.
     */
    public void setVideoHeight(int videoHeight) {
        mVideoHeight = videoHeight;
    }

    public void setVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }

    @Override
    public String toString() {
        // The label reads "MediaInfo", the same as the music record.
        return "MediaInfo{" +
                "mTitle='" + mTitle + '\'' +
                ", mAddress='" + mAddress + '\'' +
                ", mVideoHeight=" + mVideoHeight +
                ", mVideoWidth=" + mVideoWidth +
                ", mCurrentPosition=" + mCurrentPosition +
                ", mDuration=" + mDuration +
                '}';
    }
}
