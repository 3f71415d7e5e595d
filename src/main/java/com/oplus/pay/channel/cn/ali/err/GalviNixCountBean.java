/*
 * Carries an error key and its count as a Parcelable so the pair can be passed through Bundles and
 * Intents. writeToParcel writes the two fields, and CREATOR rebuilds an instance through the
 * Parcel constructor, which reads them back in the same order.
 */
package com.oplus.pay.channel.cn.ali.err;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class GalviNixCountBean implements Parcelable {
  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * Package-private with no accessors, so only code in this package can read or set these fields.
   */
  String errKey;
  int errCount;

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    if (PatchProxy.proxy(new Object[]{parcel, new Integer(i)}, this, changeQuickRedirect, false, 2108, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).isSupported) {
      return;
    }
    // The write order must match the read order in GalviNixCountBean(Parcel): errKey first, then
    // errCount. Reordering one side corrupts both fields.
    parcel.writeString(errKey);
    parcel.writeInt(errCount);
  }

  @Override
  public int describeContents() {
    // Returns 0 because the parcel holds no file descriptors.
    return 0;
  }

  public static final Parcelable.Creator<GalviNixCountBean> CREATOR
      = new Parcelable.Creator<GalviNixCountBean>() {

    @Override
    public GalviNixCountBean createFromParcel(Parcel parcel) {
      PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parcel}, this, changeQuickRedirect, false, 2110, new Class[]{Parcel.class}, GalviNixCountBean.class);
      if (proxyResult.isSupported) {
        return (GalviNixCountBean) proxyResult.result;
      }
      return new GalviNixCountBean(parcel);
    }

    @Override
    public GalviNixCountBean[] newArray(int i) {
      // Used by Parcel when reading arrays of this type.
      return new GalviNixCountBean[i];
    }
  };

  /**
   * Leaves errKey null and errCount 0; a null errKey is written by writeString and read back as
   * null.
   */
  public GalviNixCountBean() {
  }

  public GalviNixCountBean(Parcel parcel) {
    this.errKey = parcel.readString();
    this.errCount = parcel.readInt();
  }
}
