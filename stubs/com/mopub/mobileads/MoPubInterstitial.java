package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the MoPub SDK's interstitial: it holds its view; it loads and shows no ads.
 */
public class MoPubInterstitial {
	MoPubInterstitialView mInterstitialView;

	/**
	 * Ignores both arguments and leaves mInterstitialView null until setInterstitialView, unlike
	 * MoPub's, which builds the view for this ad unit.
	 */
	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	protected void setInterstitialView(MoPubInterstitialView view) {
		mInterstitialView = view;
	}

	public class MoPubInterstitialView extends MoPubView {
		public MoPubInterstitialView(Context context) {
			super(context);
		}
	}
}
