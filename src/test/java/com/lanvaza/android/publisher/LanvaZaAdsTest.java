/*
 * Drives the LanvaZa SDK end to end against a local AdServer. Each test resets the singleton by
 * reflection, starts the SDK and offers an ad kind to the server. It then requests an ad and pumps
 * the main looper until the callback records an event. Callbacks append to the events list in
 * order, so tests assert on positions. Paths the server collects as beacons confirm impressions,
 * clicks and video tracking. A shown ad is read from the Intent the SDK starts, then built as a
 * real activity to exercise clicks, video start and closing.
 */
package com.lanvaza.android.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/**
 * The LanvaZa SDK as an app calls it, against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class LanvaZaAdsTest {
	private AdServer server;
	private Activity activity;
	/**
	 * Every callback appends a tag here in arrival order. Tests index into it, so a test that
	 * loads more than once clears it between loads.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		// Must run before anything touches LanvaZaAds, or the static instance from the previous
		// test would carry its old activity and callback into this one.
		forgetInstance();
		LanvaZaAds.disableGetNextAd();
		// The same ids and secret are given to the SDK in ads("secret-1"), so requests pass the
		// server's SHA-1 hash check. Any other secret makes the server reply invalid_hash.
		server = new AdServer("stubs/server/server.p12", "pub-1", "app-1", "secret-1");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The SDK is a singleton per process; each test starts it as a new process would. */
	private static void forgetInstance() throws ReflectiveOperationException {
		// tsAds is the private static field holding the singleton. If the SDK renames it, every
		// test here fails with NoSuchFieldException.
		java.lang.reflect.Field instance = LanvaZaAds.class.getDeclaredField("tsAds");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Alternates 50 ms of fake main-looper time with a 20 ms real sleep. Work on other threads,
	 * such as the HTTP calls to the server, gets wall time to finish, and the looper delivers what
	 * they post. Gives up after 20 s of wall time.
	 */
	private static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	private LanvaZaAds ads(String secret) {
		LanvaZaAds.start(activity, "pub-1", "app-1", secret);
		LanvaZaAds ads = LanvaZaAds.getInstance();
		// Replaces whatever callback the SDK held. Each method records a short tag; failures carry
		// the enum name of the code, e.g. "failed NO_FILL".
		ads.callback = new LanvaZaAdsCallback() {
			public void lanvaZaDidLoadAd() { events.add("loaded"); }
			public void lanvaZaDidFailToLoadAd(LanvaZaAdsErrorCode code) { events.add("failed " + code.name()); }
			public void lanvaZaAdWillAppear() { events.add("appear"); }
			public void lanvaZaAdDidDisappear() { events.add("disappear"); }
		};
		return ads;
	}

	/** Requests an ad of this kind and waits for the SDK to report it loaded. */
	private LanvaZaAds loaded(String kind) {
		LanvaZaAds ads = ads("secret-1");
		// The offer must come before the request: the server pops the oldest offered kind per
		// request and answers no_fill when none is left.
		server.offer(kind);
		assertTrue(ads.requestAd());
		// Waits for the first callback of any kind and only then asserts it is a load. A failure
		// shows as a mismatch naming the error, not as a timeout.
		idleUntil(() -> !events.isEmpty());
		assertEquals("loaded", events.get(0));
		assertTrue(ads.isReady());
		return ads;
	}

	private Intent shown(LanvaZaAds ads) {
		assertTrue(ads.showAd());
		// The SDK presents an ad by starting an activity from the test activity. Robolectric
		// returns that Intent, or null if showAd started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void awaitBeacon(String path) {
		// The server records only the request path, with no host or query, e.g. /imp/interstitial.
		idleUntil(() -> server.beacons.contains(path));
	}

	@Test
	public void startNeedsEveryArgument() {
		// Only a null activity and a null secret are checked; the other arguments have no null
		// case here.
		assertThrows(IllegalArgumentException.class, () -> LanvaZaAds.start(null, "pub-1", "app-1", "secret-1"));
		assertThrows(IllegalArgumentException.class, () -> LanvaZaAds.start(activity, "pub-1", "app-1", null));
	}

	@Test
	public void anInterstitialLoadsShowsWithItsCachedImageAndCountsItsImpression() {
		LanvaZaAds ads = loaded("interstitial");
		// The cache name is the last segment of the image URL the server writes into the ad HTML.
		// A change to the server's media naming breaks this lookup.
		File cached = LanvaZaAdsCacheManager.retrieveData(activity, "interstitial-vertical.png");
		assertTrue(cached.exists());
		Intent shown = shown(ads);
		assertEquals(LanvaZaAdsInterstitialActivity.class.getName(), shown.getComponent().getClassName());
		LanvaZaAdsInterstitialInstance instance = shown.getParcelableExtra("adInstanceParcel");
		// The shown HTML must reference the local file URI rather than the server URL, which
		// proves the image is served from the cache.
		assertTrue(instance.verticalHtml.contains(Uri.fromFile(cached).toString()));
		awaitBeacon("/imp/interstitial");
		// Index 1, because index 0 is the "loaded" event that loaded() already asserted.
		assertEquals("appear", events.get(1));
	}

	@Test
	public void eachOtherKindShowsItsOwnActivity() {
		// Each row holds the ad kind, the activity class expected to show it, and the beacon
		// proving its impression. The VAST ad reports through the Impression URL in its VAST XML,
		// which the server puts under /track/, not /imp/.
		String[][] kinds = { { "native_html", LanvaZaAdsPureHtmlActivity.class.getName(), "/imp/native_html" },
				{ "vast_ad", LanvaZaAdsVastActivity.class.getName(), "/track/impression" },
				{ "click_to_video", LanvaZaAdsClickVideoActivity.class.getName(), "/imp/click_to_video" } };
		for (String[] kind : kinds) {
			// loaded() asserts on events.get(0), so the list is emptied every pass. No reset
			// happens inside the loop, so start runs again on the existing singleton.
			events.clear();
			Intent shown = shown(loaded(kind[0]));
			// The kind is the assertion message, so a failure names the row.
			assertEquals(kind[0], kind[1], shown.getComponent().getClassName());
			awaitBeacon(kind[2]);
		}
		// The video name follows the MediaFile URL in the server's VAST for click_to_video, so
		// this checks that the video was preloaded too.
		assertTrue(LanvaZaAdsCacheManager.retrieveData(activity, "click_to_video-video.mp4").exists());
	}

	@Test
	public void noAdOrAWrongKeyGivesNoFill() throws Exception {
		LanvaZaAds ads = ads("secret-1");
		// Nothing was offered, so the server answers no_fill even though the hash is valid.
		ads.requestAd();
		idleUntil(() -> !events.isEmpty());
		assertEquals("failed NO_FILL", events.get(0));
		assertFalse(ads.isReady());

		// A fresh singleton is needed so start takes the wrong secret. The server then replies
		// invalid_hash, and the SDK is expected to report that as NO_FILL as well.
		forgetInstance();
		events.clear();
		server.offer("interstitial");
		ads("another secret").requestAd();
		idleUntil(() -> !events.isEmpty());
		assertEquals("failed NO_FILL", events.get(0));
	}

	@Test
	public void aClickPingsTheServerAndOpensTheAdvertiserAndClosingTellsTheApp() throws Exception {
		Intent shown = shown(loaded("interstitial"));
		// Same landing address as the server's final_url and the links in its HTML.
		Intent landing = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ads03.lanvaza.com/landing"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// Registers a handler so that a package-manager lookup for the landing intent finds one.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(landing, browser);

		org.robolectric.android.controller.ActivityController<LanvaZaAdsInterstitialActivity> ad =
				Robolectric.buildActivity(LanvaZaAdsInterstitialActivity.class, shown).setup();
		// portraitView is private, so reflection is used to reach the WebView whose client handles
		// link taps.
		java.lang.reflect.Field view = LanvaZaAdsInterstitialActivity.class.getDeclaredField("portraitView");
		view.setAccessible(true);
		WebView page = (WebView) view.get(ad.get());
		// Calling the WebViewClient directly imitates a tap on the link. True means the SDK took
		// over the URL instead of letting the WebView load it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://ads03.lanvaza.com/landing"));
		assertEquals(landing.getData(), shadowOf(ad.get()).getNextStartedActivity().getData());
		awaitBeacon("/click/interstitial");

		// The test expects pausing alone, with no close button tap, to finish the ad activity and
		// report disappear.
		ad.pause();
		idleUntil(() -> events.contains("disappear"));
		assertTrue(ad.get().isFinishing());
	}

	@Test
	public void aVideoAdReportsItsStartAndClose() {
		Intent shown = shown(loaded("vast_ad"));
		org.robolectric.android.controller.ActivityController<LanvaZaAdsVastActivity> ad =
				Robolectric.buildActivity(LanvaZaAdsVastActivity.class, shown).setup();
		// startVideo is called by hand rather than waiting for playback; the SDK must then hit the
		// VAST start tracker on the server.
		ad.get().startVideo();
		awaitBeacon("/track/start");
		ad.pause();
		// The close tracker is expected from the pause alone, before the disappear callback
		// arrives.
		awaitBeacon("/track/close");
		idleUntil(() -> events.contains("disappear"));
	}

	/**
	 * Builds a VAST ad without the server. The XML holds one start tracker and one progress
	 * tracker with a 2 s offset, and only the CTA text colour differs between callers.
	 */
	private static LanvaZaAdsVastInstance video(String ctaTextColor) {
		return new LanvaZaAdsVastInstance("<VAST version=\"3.0\"><Ad><InLine><Impression>https://ads03.lanvaza.com/track/impression</Impression>"
				+ "<Creatives><Creative><Linear><Duration>00:00:05</Duration><TrackingEvents>"
				+ "<Tracking event=\"start\">https://ads03.lanvaza.com/track/start</Tracking>"
				+ "<Tracking offset=\"00:00:02\" event=\"progress\">https://ads03.lanvaza.com/track/progress</Tracking>"
				+ "</TrackingEvents><VideoClicks><ClickThrough>https://ads03.lanvaza.com/landing</ClickThrough></VideoClicks>"
				+ "<MediaFiles><MediaFile>https://ads03.lanvaza.com/media/vast_ad-video.mp4</MediaFile></MediaFiles>"
				+ "</Linear></Creative></Creatives></InLine></Ad></VAST>", "Learn More", "com.example.advertiser",
				"https://ads03.lanvaza.com/click/vast_ad", "https://ads03.lanvaza.com/imp/vast_ad", true,
				new LanvaZaAdsCloseButtonAttributes(40, 40, 0), ctaTextColor, false);
	}

	@Test
	public void eachTrackingUrlIsKeptUnderItsOwnEvent() {
		LanvaZaAdsVastInstance vast = video(LanvaZaAdsVastInstance.DEFAULT_CTA_TEXT_COLOR_STRING);
		// Trackers are grouped into lists by their event attribute. The progress URL is kept under
		// "progress" even though that element also carries an offset attribute.
		assertEquals(Arrays.asList("https://ads03.lanvaza.com/track/start"), vast.trackingEvents.get("start"));
		assertEquals(Arrays.asList("https://ads03.lanvaza.com/track/progress"), vast.trackingEvents.get("progress"));
	}

	@Test
	public void aVideoAdThatCannotBeSetUpClosesInsteadOfCrashing() {
		ads("secret-1");
		// A hand-made Intent carries an unparsable CTA colour, so setting up the video fails.
		// ads() runs first so there is a callback to receive disappear.
		Intent shown = new Intent(activity, LanvaZaAdsVastActivity.class).putExtra("adInstanceParcel", video("not a colour"));
		org.robolectric.android.controller.ActivityController<LanvaZaAdsVastActivity> ad =
				Robolectric.buildActivity(LanvaZaAdsVastActivity.class, shown).setup();
		// setup() returned without throwing and the activity is finishing, so the failure was
		// caught and the activity closed itself.
		assertTrue(ad.get().isFinishing());
		ad.pause();
		idleUntil(() -> events.contains("disappear"));
	}

	@Test
	public void aResourceArrivingAfterAnotherFailedLoadsNoAd() {
		LanvaZaAds ads = ads("secret-1");
		// A failure followed by a late success must give exactly one PRELOADING_FAILURE and no
		// "loaded" event after it.
		ads.onPreloadFailure();
		ads.onPreloadSuccess();
		assertEquals(Arrays.asList("failed PRELOADING_FAILURE"), events);
	}

	@Test
	public void clearingTheCacheRemovesThePreloadedFiles() {
		LanvaZaAds ads = loaded("interstitial");
		assertTrue(LanvaZaAdsCacheManager.checkFileExist(activity, "interstitial-vertical.png"));
		// The two checks below require clearCache to delete the preloaded file and also drop the
		// ready ad.
		ads.clearCache();
		assertFalse(LanvaZaAdsCacheManager.checkFileExist(activity, "interstitial-vertical.png"));
		assertFalse(ads.isReady());
	}
}
