/*
 * Carries the portrait and landscape HTML of an ad plus the VAST data for its video, parcelled so
 * it can travel as an intent extra to the click-video activity. isValid needs both HTML strings
 * and a valid VAST instance. isLoaded is true only when resourcesLoadedCount equals
 * RESOURCES_READY_COUNT, which is 3.
 */
package com.lanvaza.android.publisher;

import android.os.Parcel;
import android.os.Parcelable;

public class LanvaZaAdsClickVideoInstance implements Parcelable {
    String verticalHtml;
    String horizontalHtml;
    /**
     * Not written to the parcel, so a copy rebuilt from a parcel starts again at 0.
     */
    int                         resourcesLoadedCount;
    LanvaZaAdsVastInstance     vastInstance;
    
    static int RESOURCES_READY_COUNT = 3;
    
    LanvaZaAdsClickVideoInstance (String verticalHtml, String horizontalHtml, LanvaZaAdsVastInstance vastInstance){
      this.verticalHtml = verticalHtml;
      this.horizontalHtml = horizontalHtml;
      this.vastInstance =vastInstance;
      resourcesLoadedCount = 0;
    }

    boolean isValid(){
      return vastInstance.isValid() && verticalHtml !=null && horizontalHtml != null;
    }
    
    boolean isLoaded(){
      return resourcesLoadedCount == RESOURCES_READY_COUNT;
    }
    
    
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel pc, int flags) {
      pc.writeString(verticalHtml);
      pc.writeString(horizontalHtml);
      pc.writeParcelable(vastInstance, flags);
    }

    /**
     * Reads in the order writeToParcel writes: vertical HTML, horizontal HTML, then the VAST
     * instance.
     */
    public LanvaZaAdsClickVideoInstance(Parcel pc) {
      verticalHtml = pc.readString();
      horizontalHtml = pc.readString();
      vastInstance = (LanvaZaAdsVastInstance)pc.readParcelable(LanvaZaAdsVastInstance.class.getClassLoader());
    }

    public static final Parcelable.Creator<LanvaZaAdsClickVideoInstance> CREATOR = new Parcelable.Creator<LanvaZaAdsClickVideoInstance>() {
        public LanvaZaAdsClickVideoInstance createFromParcel(Parcel pc) {
            return new LanvaZaAdsClickVideoInstance(pc);
        }

        public LanvaZaAdsClickVideoInstance[] newArray(int size) {
            return new LanvaZaAdsClickVideoInstance[size];
        }
    };

}
