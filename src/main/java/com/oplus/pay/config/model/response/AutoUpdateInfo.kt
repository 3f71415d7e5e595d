/*
 * Auto-update details passed between Android components as a Parcelable. writeToParcel writes the
 * two nullable flags as a marker and value, then the four strings. AutoUpdateInfoCreator, exposed
 * as CREATOR, reads them back in the same order, so both sides must change together.
 */
package com.oplus.pay.config.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AutoUpdateInfo(

    var needUpdate: Boolean? = false,

    var forceUpdate: Boolean? = false,
    
    var fromAppVersion: String? = null,
    
    var toAppVersion: String? = null,
    
    var prompt: String? = null,
    
    var updateType: String? = null

) : Parcelable
{
   
    class AutoUpdateInfoCreator : Parcelable.Creator<AutoUpdateInfo>{

        override fun createFromParcel(parcel: Parcel): AutoUpdateInfo {
            // Each flag reads a second int only when its marker is nonzero: true is written as 1,1
            // and comes back true, while null is a lone 0 and stays null.
            return AutoUpdateInfo(
                needUpdate = if(parcel.readInt() == 0) null else parcel.readInt() != 0,
                forceUpdate = if(parcel.readInt() == 0) null else parcel.readInt() != 0,
                fromAppVersion = parcel.readString(),
                toAppVersion = parcel.readString(),
                prompt = parcel.readString(),
                updateType = parcel.readString()
            )
        }

        /**
         * Returns an all-null array of the requested size.
         */
        override fun newArray(size: Int): Array<AutoUpdateInfo?> {
            return arrayOfNulls(size)
        }

    }

    // Zero means no file descriptors are written.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable Boolean is preceded by a 0/1 marker telling whether a value follows.
        if (needUpdate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (needUpdate == true) 1 else 0)
        }
        if (forceUpdate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (forceUpdate == true) 1 else 0)
        }
        parcel.writeString(fromAppVersion)
        parcel.writeString(toAppVersion)
        parcel.writeString(prompt)
        parcel.writeString(updateType)
    }

    companion object {

         /**
          * JvmField makes CREATOR a plain static field, which is the form Android looks up when
          * unparcelling.
          */
         @JvmField
         val CREATOR:Parcelable.Creator<AutoUpdateInfo> = AutoUpdateInfoCreator()

    }
}
