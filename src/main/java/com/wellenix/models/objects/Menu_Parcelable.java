/*
 * Carries one int across an Android Parcel: writeToParcel writes mData and the private Parcel
 * constructor reads it back, so the two must stay in the same order.
 */
package com.wellenix.models.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Menu_Parcelable implements Parcelable{
  private int mData;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(mData);
  }

  /**
   * Android's unmarshalling finds this creator through the static CREATOR field, and it builds
   * instances from a Parcel.
   */
  public static final Parcelable.Creator<Menu_Parcelable> CREATOR
          = new Parcelable.Creator<Menu_Parcelable>() {
    public Menu_Parcelable createFromParcel(Parcel in) {
      return new Menu_Parcelable(in);
    }

    public Menu_Parcelable[] newArray(int size) {
      return new Menu_Parcelable[size];
    }
  };

  /**
   * Only constructor, so every instance comes from a Parcel.
   */
  private Menu_Parcelable(Parcel in) {
    mData = in.readInt();
  }
}
