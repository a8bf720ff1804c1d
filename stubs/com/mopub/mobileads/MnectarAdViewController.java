package com.mopub.mobileads;

import android.content.Context;

/**
 * Stand-in for mNectar's ad view controller: it keeps the ad server host it is bound to.
 */
public class MnectarAdViewController extends AdViewController {
	final String mServerHostname;

	public MnectarAdViewController(Context context, MoPubView view, String serverHostname) {
		super(context, view);
		mServerHostname = serverHostname;
	}
}
