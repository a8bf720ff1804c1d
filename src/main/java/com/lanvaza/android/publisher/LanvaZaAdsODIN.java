/*
 * Looks up the ANDROID_ID through LanvaZaAdsUtils and hashes it with getSha1, returning null
 * without hashing when the ID is absent.
 */
package com.lanvaza.android.publisher;

import android.content.Context;

/**
 * ODIN-1, the open device identifier: the lower-case hex SHA-1 of the device's ANDROID_ID.
 */
class LanvaZaAdsODIN {

	/**
	 * Returns null where there is no ANDROID_ID or it cannot be hashed; it never throws.
	 */
	static String getODIN1(Context context) {
		try {
			String androidId = LanvaZaAdsUtils.getAndroidID(context);
			return androidId == null ? null : LanvaZaAdsUtils.getSha1(androidId);
		} catch (Exception e) {
			return null;
		}
	}
}
