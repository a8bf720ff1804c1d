package com.cyreno.advertising;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad mediation service's activity contract: what the service asks of the
 * activity that hosts its ads.
 */
public interface MWActivity {
	boolean isTablet();
	boolean isLandscape();
	boolean crashReporting();
	void setNoStartStop();
	void internalAdSkipAction(View view);
	boolean isAmazon();
	long availFSSpace();
	boolean isTV();
	boolean isPlayStorePresent();
	ViewGroup getViewGroup();
	boolean isSoundOn();
	int getInternalAdLayoutId();
	int getInternalAdLayout();
	int getInternalAdButton();
	void sendOrderedAudioBroadcast(Intent intent, boolean ordered);
}
