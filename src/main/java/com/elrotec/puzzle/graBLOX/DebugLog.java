/*
 * Sends each given message to the Android debug log under one fixed tag.
 */
package com.elrotec.puzzle.graBLOX;

import android.util.Log;

public class DebugLog {

	public static void log (String s) {
		Log.d("graBLOX", s);
	}
}
