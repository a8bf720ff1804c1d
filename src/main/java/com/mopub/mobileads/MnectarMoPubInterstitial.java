/*
 * Builds a MoPub interstitial whose view has auto-refresh off and uses an ad controller aimed at a
 * given server host, with a built-in default host when none is passed. The view is created and
 * given the ad unit ID before it is handed to the superclass.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

public final class MnectarMoPubInterstitial extends MoPubInterstitial {

	private static final String DEFAULT_SERVER_HOSTNAME = "ads.mnectar.com";
	private String serverHostname;
	private MoPubInterstitialView moPubInterstitialView;

	public MnectarMoPubInterstitial(Activity activity, String adUnitId) {
		this(activity, adUnitId, DEFAULT_SERVER_HOSTNAME);
	}

	public MnectarMoPubInterstitial(Activity activity, String adUnitId, String serverHostname) {
		super(activity, adUnitId);
		this.serverHostname = serverHostname;
		moPubInterstitialView = new MnectarMoPubInterstitialView(activity, serverHostname);
		moPubInterstitialView.setAdUnitId(adUnitId);
		super.setInterstitialView(moPubInterstitialView);
	}
	
	public final class MnectarMoPubInterstitialView extends MoPubInterstitial.MoPubInterstitialView {

		public MnectarMoPubInterstitialView(Context context, String serverHostname) {
			super(context);
			super.setAutorefreshEnabled(false);
			// Assigned after the super constructor returns, so this is the controller the view
			// keeps.
			mAdViewController = new MnectarAdViewController(context, this, serverHostname);
		}

	}

}
