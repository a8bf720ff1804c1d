package com.cyreno.advertising;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the ad mediation service's remote parameters. No server is asked: every value is
 * the default the caller gives, and wakeup() tells the listeners to read them again.
 */
public class AdParams {
	private final ArrayList<ParamListener> listeners = new ArrayList<ParamListener>();

	public AdParams(Context context, String appName) {
	}

	public void addListener(ParamListener listener) {
		listeners.add(listener);
	}

	public void wakeup() {
		for (ParamListener listener : listeners)
			listener.paramsChanged();
	}

	public int getInt(String key, int defaultValue) {
		return defaultValue;
	}
}
