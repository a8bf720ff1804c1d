/*
 * Parses a VAST XML string into impression, click-tracking and per-event tracking URLs, a media
 * file URL, a click-through URL and a duration. It keeps these alongside the CTA, mute, toolbar
 * and close-button settings from the caller and carries everything as a Parcelable. The
 * constructor stores its arguments and then runs parseVast, and isValid afterwards decides whether
 * enough was found. Parse errors are swallowed, so a malformed document leaves whatever fields
 * were filled before the failure. writeToParcel and the Parcel constructor must list fields in the
 * same order.
 */
package com.lanvaza.android.publisher;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LanvaZaAdsVastInstance implements Parcelable {

	final List<String> impressionUrls = new ArrayList<String>();
	final List<String> clickTrackingUrls = new ArrayList<String>();
	/**
	 * Maps each Tracking event attribute to all URLs seen for it, in document order; a Tracking
	 * element without the attribute is stored under a null key.
	 */
	final Map<String, List<String>> trackingEvents = new HashMap<String, List<String>>();
	String mediaFileUrl;
	String clickThroughUrl;
	float durationInSeconds;
	final String advertiserApp;
	final String lanvaZaClickUrl;
	final String lanvaZaImpressionUrl;
	final boolean shouldMute;
	LanvaZaAdsCloseButtonAttributes closeButtonAttributes;

	final String callToActionButtonText;
	final String ctaTextColorString;
	final boolean showToolBar;

	static int DEFAULT_CLOSE_BUTTON_WAIT_TIME_SEC = 0;
	static String DEFAULT_CTA_TEXT_COLOR_STRING = "#009ACD";
	static String DEFAULT_CALL_TO_ACTION_BUTTON_TEXT = "Learn More";

	LanvaZaAdsVastInstance(String vastData, String callToActionButtonText,
			String advertiserApp, String lanvaZaClickUrl,
			String lanvaZaImpressionUrl, boolean muteAudio,
			LanvaZaAdsCloseButtonAttributes closeButtonAttributes,
			String ctaTextColorString, boolean showToolBar) {
		this.advertiserApp = advertiserApp;
		this.callToActionButtonText = callToActionButtonText;
		this.lanvaZaClickUrl = lanvaZaClickUrl;
		this.lanvaZaImpressionUrl = lanvaZaImpressionUrl;
		this.shouldMute = muteAudio;
		this.closeButtonAttributes = closeButtonAttributes;
		this.ctaTextColorString = ctaTextColorString;
		this.showToolBar = showToolBar;
		parseVast(vastData);
	}

	/**
	 * Needs at least one impression URL, a click-through URL and a non-empty media file URL;
	 * tracking events, click-tracking URLs and duration are optional.
	 */
	boolean isValid() {
		return (this.impressionUrls != null
				&& this.impressionUrls.size() > 0
				&& this.clickThroughUrl != null
				&& this.mediaFileUrl != null && this.mediaFileUrl.length() > 0);
	}

	void parseVast(String vastData) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(vastData));
			// currentTag holds the name of the latest start tag and is cleared on any END_TAG, so
			// text after a nested child closes, but before its parent closes, is ignored.
			String currentTag = null;
			// Keeps the last Tracking event name until the next Tracking start tag replaces it.
			String currentEventTrackingStatus = null;

			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp
					.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					currentTag = xpp.getName();

					if ("Tracking".equals(currentTag)) {
						// The event attribute may stand anywhere among the attributes.
						currentEventTrackingStatus = xpp.getAttributeValue(null, "event");
					}

				} else if (eventType == XmlPullParser.TEXT) {
					if (currentTag == null) {
						continue;
					}

					// Text is stored as is, without trimming, so a URL wrapped in spaces or
					// newlines keeps them.
					if ("Impression".equals(currentTag))
						this.impressionUrls.add(xpp.getText());
					else if ("Duration".equals(currentTag)) {
						this.durationInSeconds = getDurationInSeconds(xpp
								.getText());
					} else if ("Tracking".equals(currentTag)) {
						List<String> eventTrackingUrls = trackingEvents
								.get(currentEventTrackingStatus);

						if (eventTrackingUrls == null)
							eventTrackingUrls = new ArrayList<String>();
						eventTrackingUrls.add(xpp.getText());
						// The put stores a newly created list the first time an event name
						// appears; for a known name it re-stores the same list.
						this.trackingEvents.put(currentEventTrackingStatus,
								eventTrackingUrls);
					} else if ("ClickThrough".equals(currentTag)) {
						// A later ClickThrough or MediaFile overwrites an earlier one, so the last
						// in the document wins, while Impression and ClickTracking values
						// accumulate.
						this.clickThroughUrl = xpp.getText();
					} else if ("ClickTracking".equals(currentTag)) {
						this.clickTrackingUrls.add(xpp.getText());
					} else if ("MediaFile".equals(currentTag)) {
						this.mediaFileUrl = xpp.getText();
					}
				} else if (eventType == XmlPullParser.END_TAG)
					currentTag = null;
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} catch (NullPointerException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	/**
	 * Reads "HH:MM:SS" as hours*3600 + minutes*60 + seconds, and fractional seconds are allowed:
	 * "00:01:30.5" gives 0 + 60 + 30.5 = 90.5.
	 */
	private float getDurationInSeconds(String duration) {

		// A value with fewer than three colon-separated parts throws
		// ArrayIndexOutOfBoundsException, which parseVast catches, ending parsing with the later
		// elements unread.
		String[] timeComponents = duration.split(":");
		return Float.parseFloat(timeComponents[0]) * 60.0F * 60.0F + 60.0F
				* Float.parseFloat(timeComponents[1])
				+ Float.parseFloat(timeComponents[2]);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// writeList and writeMap tag each element with its type, so the String lists and the map
		// of String lists can be restored by readList and readMap.
		parcel.writeList(this.impressionUrls);
		parcel.writeList(this.clickTrackingUrls);
		parcel.writeString(this.clickThroughUrl);
		parcel.writeMap(this.trackingEvents);
		parcel.writeString(this.mediaFileUrl);
		parcel.writeFloat(this.durationInSeconds);
		parcel.writeString(this.callToActionButtonText);
		parcel.writeString(this.ctaTextColorString);
		parcel.writeString(this.advertiserApp);
		parcel.writeString(this.lanvaZaClickUrl);
		parcel.writeString(this.lanvaZaImpressionUrl);
		parcel.writeInt(this.shouldMute ? 1 : 0);
		parcel.writeInt(this.showToolBar ? 1 : 0);
		parcel.writeParcelable(this.closeButtonAttributes, flags);
	}

	public static final Parcelable.Creator<LanvaZaAdsVastInstance> CREATOR = new Parcelable.Creator<LanvaZaAdsVastInstance>() {

		@Override
		public LanvaZaAdsVastInstance createFromParcel(Parcel parcel) {
			return new LanvaZaAdsVastInstance(parcel);
		}

		@Override
		public LanvaZaAdsVastInstance[] newArray(int size) {
			return new LanvaZaAdsVastInstance[size];
		}
	};

	public LanvaZaAdsVastInstance(Parcel parcel) {
		// The final list and map are still empty here, and readList and readMap fill them in
		// place; a null loader is enough since the values are Strings and Lists of Strings.
		parcel.readList(this.impressionUrls, null);
		parcel.readList(this.clickTrackingUrls, null);
		this.clickThroughUrl = parcel.readString();
		parcel.readMap(this.trackingEvents, null);
		this.mediaFileUrl = parcel.readString();
		this.durationInSeconds = parcel.readFloat();
		this.callToActionButtonText = parcel.readString();
		this.ctaTextColorString = parcel.readString();
		this.advertiserApp = parcel.readString();
		this.lanvaZaClickUrl = parcel.readString();
		this.lanvaZaImpressionUrl = parcel.readString();
		// Booleans travel as ints, with 1 for true, and any non-zero value reads back as true.
		this.shouldMute = (parcel.readInt() != 0);
		this.showToolBar = (parcel.readInt() != 0);
		this.closeButtonAttributes = parcel
				.readParcelable(LanvaZaAdsCloseButtonAttributes.class
						.getClassLoader());
	}
}
