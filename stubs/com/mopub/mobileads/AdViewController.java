package com.mopub.mobileads;

import android.content.Context;

/**
 * Stand-in for the MoPub SDK's controller of one ad view; it makes no requests.
 */
public class AdViewController {
	final MoPubView mMoPubView;

	public AdViewController(Context context, MoPubView view) {
		mMoPubView = view;
	}
}
