package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the Crashlytics crash reporting service: it reports nothing.
 */
public final class Crashlytics {
	/**
	 * The empty body installs no crash handler and sends nothing, unlike Crashlytics, which starts
	 * recording crashes for its service.
	 */
	public static void start(Context context) {
	}
}
