/*
 * Parcelable push message holding dates, ids, a type, a package name, text fields and a nested
 * PushContent, so it can be passed between processes or components as a Parcel.
 */
package com.heytap.msp.v2.push;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class PushMsg implements Parcelable {

    /**
     * Android uses this to rebuild PushMsg from a Parcel and to create arrays of the right size.
     */
    public static final Creator<PushMsg> CREATOR = new Creator<PushMsg>() {
        @Override
        public PushMsg createFromParcel(Parcel parcel) {
            return new PushMsg(parcel);
        }

        @Override
        public PushMsg[] newArray(int i) {
            return new PushMsg[i];
        }
    };
    public String startDate;
    public String endDate;
    public String msgId;
    public int msgType;
    public String appPackage;
    public String title;
    public String content;
    public String globalId;
    public String desc;
    public PushContent pushContent;

    /**
     * Assigns each argument to its field as given, with no checks.
     */
    public PushMsg(String startDate, String endDate, String msgId, int msgType, String appPackage, String title, String content, String globalId, String desc, PushContent pushContent) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.msgId = msgId;
        this.msgType = msgType;
        this.appPackage = appPackage;
        this.title = title;
        this.content = content;
        this.globalId = globalId;
        this.desc = desc;
        this.pushContent = pushContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order and types here must match the Parcel constructor exactly, because reading is
     * positional. A mismatch misreads every field after it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.startDate);
        parcel.writeString(this.endDate);
        parcel.writeString(this.msgId);
        parcel.writeInt(this.msgType);
        parcel.writeString(this.appPackage);
        parcel.writeString(this.title);
        parcel.writeString(this.globalId);
        parcel.writeString(this.desc);
        // Writes the nested object's class name before its data, or a null marker when pushContent
        // is null.
        parcel.writeParcelable(this.pushContent, i);
    }

    protected PushMsg(Parcel parcel) {
        this.startDate = parcel.readString();
        this.endDate = parcel.readString();
        this.msgId = parcel.readString();
        this.msgType = parcel.readInt();
        this.appPackage = parcel.readString();
        this.title = parcel.readString();
        this.globalId = parcel.readString();
        this.desc = parcel.readString();
        // PushContent's class loader lets the reader find its CREATOR. A null marker yields null.
        this.pushContent = (PushContent) parcel.readParcelable(PushContent.class.getClassLoader());
    }
}
