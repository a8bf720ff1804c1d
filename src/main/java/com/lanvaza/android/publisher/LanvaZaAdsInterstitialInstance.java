/*
 * Holds one interstitial ad's data: portrait and landscape HTML, click and impression URLs, the
 * advertiser app, an optional final URL and intent name, its size and close-button settings. The
 * object travels between components as a Parcelable. writeToParcel and the Parcel constructor must
 * keep the same field order, since the parcel stores no field names.
 */
package com.lanvaza.android.publisher;

import android.os.Parcel;
import android.os.Parcelable;

public class LanvaZaAdsInterstitialInstance implements Parcelable {

	String verticalHtml;
	String horizontalHtml;
	String finalUrl;
	String intent;
	String clickUrl;
	String advertiserApp;
	String impressionUrl;
	int width;
	int height;
	LanvaZaAdsCloseButtonAttributes closeButtonAttributes;

	/**
	 * The parameter order differs from the field order, and height comes before width here.
	 */
	LanvaZaAdsInterstitialInstance(String impressionUrl,
			String verticalHtml, String horizontalHtml,
			String clickUrl, String advertiserApp, String finalUrl,
			String intent, int height, int width,
			LanvaZaAdsCloseButtonAttributes closeButtonAtributes) {
		this.impressionUrl = impressionUrl;
		this.verticalHtml = verticalHtml;
		this.horizontalHtml = horizontalHtml;
		this.clickUrl = clickUrl;
		this.advertiserApp = advertiserApp;
		this.finalUrl = finalUrl;
		this.intent = intent;
		this.height = height;
		this.width = width;
		this.closeButtonAttributes = closeButtonAtributes;
	}

	/**
	 * finalUrl and intent are not checked because getIntentForClick handles them being null;
	 * closeButtonAttributes is not checked either.
	 */
	boolean isValid() {
		return (this.impressionUrl != null && this.verticalHtml != null
				&& this.horizontalHtml != null && this.clickUrl != null && this.advertiserApp != null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		parcel.writeString(this.impressionUrl);
		parcel.writeString(this.verticalHtml);
		parcel.writeString(this.horizontalHtml);
		parcel.writeString(this.clickUrl);
		parcel.writeString(this.advertiserApp);
		// These two use writeValue, which prefixes a type tag, so the Parcel constructor must read
		// them with readValue and not readString.
		parcel.writeValue(this.finalUrl);
		parcel.writeValue(this.intent);
		parcel.writeInt(this.height);
		parcel.writeInt(this.width);
		parcel.writeParcelable(this.closeButtonAttributes, flags);
	}

	public static final Parcelable.Creator<LanvaZaAdsInterstitialInstance> CREATOR = new Parcelable.Creator<LanvaZaAdsInterstitialInstance>() {

		@Override
		public LanvaZaAdsInterstitialInstance createFromParcel(Parcel parcel) {
			return new LanvaZaAdsInterstitialInstance(parcel);
		}

		@Override
		public LanvaZaAdsInterstitialInstance[] newArray(int size) {
			return new LanvaZaAdsInterstitialInstance[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel wrote them, so adding a field means changing
	 * both methods in step.
	 */
	public LanvaZaAdsInterstitialInstance(Parcel parcel) {

		this.impressionUrl = parcel.readString();
		this.verticalHtml = parcel.readString();
		this.horizontalHtml = parcel.readString();
		this.clickUrl = parcel.readString();
		this.advertiserApp = parcel.readString();
		this.finalUrl = (String) parcel.readValue(String.class.getClassLoader());
		this.intent = (String) parcel.readValue(String.class.getClassLoader());
		this.height = parcel.readInt();
		this.width = parcel.readInt();

		this.closeButtonAttributes = parcel
				.readParcelable(LanvaZaAdsCloseButtonAttributes.class
						.getClassLoader());
	}
}
