/*
 * A timestamp is valid once it reaches invalidUntil, inclusive; ALWAYS_VALID uses 0, so any
 * non-negative timestamp passes.
 */
package com.lanvaza.android.publisher;

public class LanvaZaAdsTimeFlag {

	final long invalidUntil;

	LanvaZaAdsTimeFlag(long invalidUntil) {
		this.invalidUntil = invalidUntil;
	}

	public boolean isValidAtTime(long timeStamp) {
		return (timeStamp >= this.invalidUntil);
	}

	static final LanvaZaAdsTimeFlag ALWAYS_VALID = new LanvaZaAdsTimeFlag(
			0);
}
