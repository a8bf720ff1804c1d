/*
 * Holds the close button's width and height, which the click-video activity multiplies by screen
 * density, and the delay in seconds before the button appears, parcelled as three ints.
 */
package com.lanvaza.android.publisher;

import android.os.Parcel;
import android.os.Parcelable;

public class LanvaZaAdsCloseButtonAttributes implements Parcelable {
  int width;
  int height;
  int waitTime;
  
  LanvaZaAdsCloseButtonAttributes(int width, int height, int waitTime) {
    this.width    = width;
    this.height   = height;
    this.waitTime = waitTime;
  }
  
  public int describeContents() {
    return 0;
}

public void writeToParcel(Parcel pc, int flags) {
    pc.writeInt(height);
    pc.writeInt(width);
    pc.writeInt(waitTime);
}

/**
 * Reads height, width, then wait time, matching the write order; changing only one side would swap
 * width and height.
 */
public LanvaZaAdsCloseButtonAttributes(Parcel pc) {
  height = pc.readInt();
  width = pc.readInt();
  waitTime = pc.readInt();
}

public static final Parcelable.Creator<LanvaZaAdsCloseButtonAttributes> CREATOR = new Parcelable.Creator<LanvaZaAdsCloseButtonAttributes>() {
    public LanvaZaAdsCloseButtonAttributes createFromParcel(Parcel pc) {
        return new LanvaZaAdsCloseButtonAttributes(pc);
    }

    public LanvaZaAdsCloseButtonAttributes[] newArray(int size) {
        return new LanvaZaAdsCloseButtonAttributes[size];
    }
};
}
