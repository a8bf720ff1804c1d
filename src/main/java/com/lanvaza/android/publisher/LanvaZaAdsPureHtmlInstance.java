/*
 * Carries the HTML, impression URL and close-button settings for a single-HTML ad. The three
 * fields are written and read in the same order, impressionUrl, html, then closeButtonAttributes,
 * and both sides must stay in step.
 */
package com.lanvaza.android.publisher;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ad data for LanvaZaAdsPureHtmlActivity, passed as a Parcelable extra.
 */
public class LanvaZaAdsPureHtmlInstance implements Parcelable {

	String html;
	String impressionUrl;
	LanvaZaAdsCloseButtonAttributes closeButtonAttributes;

	LanvaZaAdsPureHtmlInstance(String impressionUrl, String html,
			LanvaZaAdsCloseButtonAttributes closeButtonAtributes) {
		this.impressionUrl = impressionUrl;
		this.html = html;
		this.closeButtonAttributes = closeButtonAtributes;
	}

	/**
	 * closeButtonAttributes is not part of validity, though the activity reads its width, height
	 * and waitTime.
	 */
	boolean isValid() {
		return (this.impressionUrl != null && this.html != null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.impressionUrl);
		parcel.writeString(this.html);
		parcel.writeParcelable(this.closeButtonAttributes, flags);
	}

	public static final Parcelable.Creator<LanvaZaAdsPureHtmlInstance> CREATOR = new Parcelable.Creator<LanvaZaAdsPureHtmlInstance>() {
		public LanvaZaAdsPureHtmlInstance createFromParcel(Parcel parcel) {
			return new LanvaZaAdsPureHtmlInstance(parcel);
		}

		public LanvaZaAdsPureHtmlInstance[] newArray(int size) {
			return new LanvaZaAdsPureHtmlInstance[size];
		}
	};

	public LanvaZaAdsPureHtmlInstance(Parcel parcel) {

		this.impressionUrl = parcel.readString();
		this.html = parcel.readString();

		// The attributes class's own loader is passed so the nested Parcelable can be resolved
		// while unparcelling.
		this.closeButtonAttributes = parcel
				.readParcelable(LanvaZaAdsCloseButtonAttributes.class
						.getClassLoader());
	}

}
