package com.cyreno.advertising;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad mediation service. It has no ad networks: displayAd() shows the house ad,
 * the layout the activity names through MWActivity.
 */
public class AdControl {
	public MWActivity activity;
	public boolean crashed;
	public boolean internalAdShowing;
	public String currentInternalURL = "";
	public String backupInternalURL = "";
	public long lastAdTime;
	private String lastAdNet = "No ad";
	private View internalAd;

	public AdControl(MWActivity activity, AdParams params, Object unused) {
		this.activity = activity;
	}

	public void reInitAdNets() {
	}

	public void adcResume() {
	}

	public void adcPause() {
	}

	public void adcDestroy(MWActivity activity) {
		internalAdDismiss();
	}

	public String getLastAdNet() {
		return lastAdNet;
	}

	/**
	 * Shows the house ad on the UI thread; may be called from any thread.
	 */
	public boolean displayAd() {
		final Activity a = (Activity) activity;
		internalAdShowing = true;
		lastAdTime = SystemClock.uptimeMillis();
		lastAdNet = "Internal";
		a.runOnUiThread(new Runnable() {
			public void run() {
				if (internalAd != null && internalAd.getParent() != null)
					((ViewGroup) internalAd.getParent()).removeView(internalAd);
				internalAd = a.getLayoutInflater().inflate(activity.getInternalAdLayout(), null);
				a.addContentView(internalAd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
		return true;
	}

	public void internalAdDismiss() {
		internalAdShowing = false;
		final View ad = internalAd;
		if (ad == null) return;
		((Activity) activity).runOnUiThread(new Runnable() {
			public void run() {
				if (ad.getParent() != null)
					((ViewGroup) ad.getParent()).removeView(ad);
			}
		});
	}
}
