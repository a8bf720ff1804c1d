/*
 * Builds MnectarMoPubInterstitial over the MoPub classes and reads their package-private fields
 * directly. The test therefore sits in com.mopub.mobileads. It checks that the interstitial view
 * carries the ad unit, has autorefresh off, and uses an MnectarAdViewController bound to mNectar's
 * ad host.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MnectarMoPubInterstitialTest {
	@Test
	public void theInterstitialViewCarriesItsAdUnitAndAnMnectarController() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MnectarMoPubInterstitial interstitial = new MnectarMoPubInterstitial(activity, "unit-1");
		MoPubView view = interstitial.mInterstitialView;
		assertEquals("unit-1", view.mAdUnitId);
		assertFalse(view.mAutorefreshEnabled);
		assertTrue(view.mAdViewController instanceof MnectarAdViewController);
		assertEquals("ads.mnectar.com", ((MnectarAdViewController) view.mAdViewController).mServerHostname);
	}
}
