package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the MoPub SDK's ad view: it keeps its ad unit id and controller; it loads no ads.
 */
public class MoPubView extends FrameLayout {
	protected AdViewController mAdViewController;
	String mAdUnitId;
	boolean mAutorefreshEnabled = true;

	public MoPubView(Context context) {
		super(context);
		mAdViewController = new AdViewController(context, this);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAutorefreshEnabled(boolean enabled) {
		mAutorefreshEnabled = enabled;
	}
}
