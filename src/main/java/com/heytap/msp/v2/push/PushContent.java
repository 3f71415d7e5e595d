/*
 * Parcelable payload of two strings, a message target and a message, carried inside a push
 * message.
 */
package com.heytap.msp.v2.push;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class PushContent implements Parcelable {

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<PushContent> CREATOR = new Creator<PushContent>() {
        @Override
        public PushContent createFromParcel(Parcel parcel) {
            return new PushContent(parcel);
        }

        @Override
        public PushContent[] newArray(int i) {
            return new PushContent[i];
        }
    };
    public String msgTarget;
    public String msg;

    public PushContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor: msgTarget, then msg.
        parcel.writeString(this.msgTarget);
        parcel.writeString(this.msg);
    }

    protected PushContent(Parcel parcel) {
        this.msgTarget = parcel.readString();
        this.msg = parcel.readString();
    }
}
