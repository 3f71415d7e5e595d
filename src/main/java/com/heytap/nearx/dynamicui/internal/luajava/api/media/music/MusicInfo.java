/*
 * Serializable record of one music track handed to the scripting API, holding a title, an address,
 * a playback position and a duration. Identity rests on the address alone: two instances with the
 * same address are equal whatever their title or progress.
 */
package com.heytap.nearx.dynamicui.internal.luajava.api.media.music;

import java.io.Serializable;
import java.util.Objects;

import app.modules.PublicApi;

@PublicApi
public class MusicInfo implements Serializable {
    private int mCurrentPosition;
    private int mDuration;
    private String mAddress;
    private String mTitle;

    public MusicInfo(String title, String address) {
        mTitle = title;
        mAddress = address;
    }

    /**
     * The title stays null with this constructor.
     */
    public MusicInfo(String address) {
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
        MusicInfo that = (MusicInfo) o;
        // Only addresses are compared, and two null addresses count as equal.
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

    @Override
    public int hashCode() {
        // Hashes the address alone, so changing the position or duration does not move an entry
        // held in a HashSet or used as a map key.
        return Objects.hash(mAddress);
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public String toString() {
        // The label reads "MediaInfo" rather than the class name.
        return "MediaInfo{" +
                "mTitle='" + mTitle + '\'' +
                ", mAddress='" + mAddress + '\'' +
                ", mCurrentPosition=" + mCurrentPosition +
                ", mDuration=" + mDuration +
                '}';
    }
}
