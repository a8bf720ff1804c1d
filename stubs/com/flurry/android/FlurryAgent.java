package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics service: nothing is sent; logged events are kept in memory.
 */
public final class FlurryAgent {
	public static final List<String> events = new ArrayList<String>();
	public static final List<Map<String, String>> eventParams = new ArrayList<Map<String, String>>();

	public static void setReportLocation(boolean report) {
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	/**
	 * Opens no session and ignores the API key, unlike Flurry, which starts an analytics session.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventName) {
		logEvent(eventName, null);
	}

	public static synchronized void logEvent(String eventName, Map<String, String> params) {
		events.add(eventName);
		eventParams.add(params);
	}
}
