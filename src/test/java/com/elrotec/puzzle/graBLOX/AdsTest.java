/*
 * Exercises PopActivity's static ad counters and the house ad view under Robolectric. Every test
 * starts from reset counters and a launch that is not the first of its version. Tests either call
 * adLevelSolved, adLevelRetry and displayAd directly, or play level one through GameHarness and
 * look for R.id.adLayout among the activity's views. The main looper's clock, advanced with
 * idleFor, supplies the passing time that the time rule needs.
 */
package com.elrotec.puzzle.graBLOX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game's ad pacing and house ad, through the ad service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class AdsTest {
	private GameHarness game;

	@Before
	public void start() {
		game = new GameHarness();
		// The counters are statics. Clearing them makes each test begin from the same thresholds,
		// whatever ran before.
		PopActivity.adCountersReset();
		// With this flag true, displayAd refuses every ad, as noAdWhileBuilding shows, so the
		// other tests switch it off.
		PopActivity.firstLaunchOfVersion = false;
	}

	@After
	public void stop() {
		game.close();
	}

	private boolean houseAdShown() {
		// Lets queued main-thread work run before the lookup, so an ad just shown or hidden is
		// reflected. A null lookup means no house ad is on screen.
		GameHarness.idle(100);
		return game.activity.findViewById(R.id.adLayout) != null;
	}

	@Test
	public void theFirstAdComesAfterTheInitialThresholdsThenEveryTenLevels() {
		// A fresh state gives no ad. One solved level then reaches the first threshold, and the
		// house ad is the network chosen.
		assertFalse(PopActivity.displayAd());
		PopActivity.adLevelSolved();
		assertTrue(PopActivity.displayAd());
		assertTrue(PopActivity.adControl.internalAdShowing);
		assertEquals("Internal", PopActivity.adControl.getLastAdNet());
		assertTrue(houseAdShown());
		// Skipping with a null view closes the ad. After that, nine solves stay below the
		// ten-level interval and the tenth brings the next ad.
		game.activity.internalAdSkipAction(null);
		assertFalse(houseAdShown());

		for (int level = 1; level < 10; level++) {
			PopActivity.adLevelSolved();
			assertFalse(PopActivity.displayAd());
		}
		PopActivity.adLevelSolved();
		assertTrue(PopActivity.displayAd());
	}

	@Test
	public void retriesAndTimeAlsoBringAnAd() {
		// adLevelRetry returns true on a fresh state and again after five minutes of looper time,
		// but false straight after an ad. The third retry makes displayAd show one.
		assertTrue(PopActivity.adLevelRetry());
		assertFalse(PopActivity.displayAd());
		PopActivity.adLevelRetry();
		PopActivity.adLevelRetry();
		assertTrue(PopActivity.displayAd());
		assertFalse(PopActivity.adLevelRetry());
		assertFalse(PopActivity.displayAd());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(PopActivity.adLevelRetry());
		assertTrue(PopActivity.displayAd());
	}

	@Test
	public void noAdWhileBuildingNorOnTheFirstCheckAfterAnUpdate() {
		PopActivity.adLevelSolved();
		// With CUSTOM_WORLD as the return world, displayAd refuses. It is set back to 0 before the
		// first-launch case.
		MenuSystem.returnW = MenuSystem.CUSTOM_WORLD;
		assertFalse(PopActivity.displayAd());
		MenuSystem.returnW = 0;
		PopActivity.firstLaunchOfVersion = true;
		assertFalse(PopActivity.displayAd());
		assertFalse(houseAdShown());
	}

	@Test
	public void solvingALevelAndGoingOnShowsTheHouseAdWithMusicPaused() {
		game.drivePlaying();
		Level.loadLevel(1);
		GameHarness.settle();
		// One tap on cell (3, 5) solves level one. The next touch lands on the centre of the won
		// screen's Next button, and the ad comes with it.
		game.touch(Grid.POSfromGridLOC(new Vec2d(3, 5)));
		game.touch(GameHarness.center(Grid.xWonNext, Grid.yWonNext, Grid.wWonNext, Grid.hWonNext));
		assertTrue(houseAdShown());
		assertTrue(PopActivity.MusicPausedForAd);
		GameHarness.idle(100);
		// Back is consumed by the activity while the ad is up. It closes the ad and clears the
		// music pause.
		assertTrue(game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(houseAdShown());
		assertFalse(PopActivity.MusicPausedForAd);
	}

	@Test
	public void aLevelIsSolvedWhenTheAdServiceFailedToStart() {
		game.drivePlaying();
		Level.loadLevel(1);
		GameHarness.settle();
		// adControl is null here. Five minutes later a solve must still mark the level complete,
		// and displayAd must report false.
		PopActivity.adControl = null;
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		game.touch(Grid.POSfromGridLOC(new Vec2d(3, 5)));
		assertTrue(Level.isComplete(1));
		assertFalse(PopActivity.displayAd());
	}

	@Test
	public void clickingTheHouseAdOpensItsTargetOrTheBackupPage() {
		PopActivity.adLevelSolved();
		PopActivity.adControl.currentInternalURL = "market://details?id=com.example.game";
		PopActivity.adControl.backupInternalURL = "https://localhost:8443/game";
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(PopActivity.adControl.currentInternalURL));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "Store";
		store.isDefault = true;
		// Registering a default handler for this exact market intent makes the click open the
		// market link itself, not the backup page.
		shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(market, store);
		assertTrue(PopActivity.displayAd());
		assertTrue(houseAdShown());
		game.activity.findViewById(R.id.adLayout).performClick();
		Intent opened = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(market.getData(), opened.getData());
		assertFalse(PopActivity.adControl.internalAdShowing);

		// Nothing is registered for this target, so the click loads the backup address into the
		// activity's web view. The five minutes first let the time rule allow another ad.
		PopActivity.adControl.currentInternalURL = "house-ad";
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(PopActivity.displayAd());
		game.activity.findViewById(R.id.adLayout).performClick();
		WebView page = (WebView) GameHarness.field(PopActivity.class, game.activity, "webView");
		assertEquals("https://localhost:8443/game", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theHouseAdCountsGoToAnalyticsOnStop() {
		// Analytics starts with a return to the game.
		game.controller.pause().stop().restart().resume();
		PopActivity.adLevelSolved();
		PopActivity.displayAd();
		GameHarness.idle(100);
		// adButton closes the ad without following it. The counts this leaves are what the stop
		// reports below.
		game.activity.findViewById(R.id.adButton).performClick();
		assertNull(game.activity.findViewById(R.id.adLayout));
		// Earlier events are cleared, so the IAd lookup can only find the one sent by this stop.
		FlurryAgent.events.clear();
		FlurryAgent.eventParams.clear();
		game.controller.pause().stop();
		int iad = FlurryAgent.events.indexOf("IAd");
		assertTrue(FlurryAgent.events.toString(), iad >= 0);
		assertEquals("1", FlurryAgent.eventParams.get(iad).get("D"));
		assertEquals("0", FlurryAgent.eventParams.get(iad).get("C"));
		// Leaves the activity resumed again, since close() in stop() pauses it.
		game.controller.restart().resume();
	}
}
