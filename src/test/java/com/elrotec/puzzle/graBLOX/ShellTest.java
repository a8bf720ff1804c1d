/*
 * Covers what happens around play: the rate and tell-a-friend prompts, saving and restoring state
 * across leaving the game, and recovery on startup. Most tests seed SharedPreferences first and
 * only then build a GameHarness, so the activity's startup reads the seeded values. Leaving and
 * returning is simulated with Robolectric's activity controller, and outcomes are read from
 * preferences, from the static flags of Main, MenuSystem and Level, and from the activities the
 * application started.
 */
package com.elrotec.puzzle.graBLOX;

import static com.elrotec.puzzle.graBLOX.GameHarness.click;
import static com.elrotec.puzzle.graBLOX.GameHarness.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.cyreno.advertising.AppRater;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's shell: prompts, saved state, crash recovery and the banners of a new version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class ShellTest {
	/**
	 * One day in milliseconds, used to backdate firstLaunch.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private GameHarness game;

	@After
	public void stop() {
		// The harness is built inside each test, so it is still null if a test fails before
		// creating it.
		if (game != null) game.close();
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** Lets the store's page resolve, as on a device with the store installed. */
	private static void storeInstalled() {
		// Without a matching ResolveInfo, Robolectric's package manager finds no handler for the
		// store-page view intent.
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "Store";
		store.isDefault = true;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elrotec.puzzle.graBLOX")), store);
	}

	/** Leaves the game and comes back to it. */
	private void returnToGame() {
		// Runs a full pause, stop, restart and resume, then idles 100 ms for the work it posts.
		game.controller.pause().stop().restart().resume();
		GameHarness.idle(100);
	}

	private Dialog afterEvents(int events) {
		// Records one significant event per pass and returns the newest dialog, or null if none
		// has been shown.
		for (int i = 0; i < events; i++)
			PopActivity.newSignificantEvent();
		GameHarness.idle(100);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theRatePromptComesAfterItsDaysLaunchesAndEventsAndRateOpensTheStore() {
		storeInstalled();
		// firstLaunch is three days back and the launch count is 2. After the return, four events
		// bring no prompt and the fifth brings it.
		prefs("apprater").edit().putLong("firstLaunch", System.currentTimeMillis() - 3 * DAY).putInt("launchCount", 2).commit();
		game = new GameHarness();
		returnToGame();
		assertNull(afterEvents(4));
		Dialog rate = afterEvents(1);
		assertNotNull(rate);
		click(rate, string(R.string.rate) + " " + string(R.string.app_name));
		// Rate starts the store's view intent and sets dontshowagain.
		assertEquals("market://details?id=com.elrotec.puzzle.graBLOX", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(prefs("apprater").getBoolean("dontshowagain", false));
	}

	@Test
	public void remindMeLaterStartsTheCountsAgainAndNoThanksEndsThePrompt() {
		storeInstalled();
		game = new GameHarness();
		// With these arguments a single significant event is enough to show the prompt.
		AppRater rater = new AppRater(game.activity, 0, 0, 1);
		assertTrue(rater.newSignificantEvent());
		click(ShadowDialog.getLatestDialog(), string(R.string.remindmelater));
		// Remind-me-later resets sigEvents to 0 and does not set dontshowagain, so the next event
		// prompts again.
		assertEquals(0, prefs("apprater").getInt("sigEvents", -1));
		assertFalse(prefs("apprater").getBoolean("dontshowagain", false));
		assertTrue(rater.newSignificantEvent());
		click(ShadowDialog.getLatestDialog(), string(R.string.nothanks));
		assertTrue(prefs("apprater").getBoolean("dontshowagain", false));
		// Once declined, newSignificantEvent returns false.
		assertFalse(rater.newSignificantEvent());
	}

	@Test
	public void theTellAFriendPromptComesAfterItsCountsAndSendsTheMail() {
		// Eight days and 13 launches are seeded. After the return, nine events bring no prompt and
		// the tenth does.
		prefs("tellafriendprompter").edit().putLong("firstLaunch", System.currentTimeMillis() - 8 * DAY).putInt("launchCount", 13).commit();
		game = new GameHarness();
		returnToGame();
		assertNull(afterEvents(9));
		Dialog tell = afterEvents(1);
		assertNotNull(tell);
		click(tell, string(R.string.tellFriend));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started activity is a chooser, and the mail intent is carried in its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(string(R.string.friendEmailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(prefs("tellafriendprompter").getBoolean("dontshowagain", false));
	}

	@Test
	public void aLevelInPlayIsSavedOnPauseAndComesBack() {
		game = new GameHarness();
		game.drivePlaying();
		Level.loadLevel(3);
		GameHarness.settle();
		// Stopping saves the PLAYING ordinal and level 3 under the game's preference keys.
		game.controller.pause().stop();
		assertEquals(Main.GameState.PLAYING.ordinal(), PopActivity.settings.getInt(PopActivity.PREFS_GAME_STATE, -1));
		assertEquals(3, PopActivity.settings.getInt(PopActivity.PREFS_SAVED_LEVEL, -1));
		// Forcing the title screen shows that restarting, not leftover state, brings back play on
		// level 3.
		Main.gameState = Main.GameState.TITLE;
		game.controller.restart().resume();
		assertEquals(Main.GameState.PLAYING, Main.gameState);
		assertEquals(3, Level.currentLevel());
	}

	@Test
	public void overlaysCloseAfterFiveMinutesAway() {
		game = new GameHarness();
		MenuSystem.displayCredits = true;
		returnToGame();
		assertTrue(MenuSystem.displayCredits);
		game.controller.pause().stop();
		// Six minutes pass on the main looper while stopped, which is past the five-minute limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		game.controller.restart().resume();
		assertFalse(MenuSystem.displayCredits);
	}

	@Test
	public void aCrashInTheLastRunClearsTheWebViewCache() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File cached = new File(app.getCacheDir(), "webviewCache/page");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		// Running left at true makes the previous run count as one that did not end cleanly.
		app.getSharedPreferences(PopActivity.PREFS_NAME, 0).edit().putBoolean("Running", true).commit();
		game = new GameHarness();
		assertFalse(cached.exists());
	}

	@Test
	@Config(shadows = MissingLogo.class)
	public void aDamagedInstallSaysSoAndQuits() throws Exception {
		// setup runs creation, and the check waits up to 60 seconds on the activity's
		// creationThread.
		org.robolectric.android.controller.ActivityController<PopActivity> controller = org.robolectric.Robolectric.buildActivity(PopActivity.class).setup();
		((Thread) GameHarness.field(PopActivity.class, controller.get(), "creationThread")).join(60000);
		assertEquals("This application may be corrupted, you may need to reinstall it.",
				shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Ten seconds of idle time let the queued quit run, which kills the process.
		GameHarness.idle(10000);
		assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
		controller.pause().stop().destroy();
	}

	@Test
	public void whatsNewShowsOncePerVersion() {
		// Seeding both shown versions at 1 makes the current WHATS_NEW_VERSION new. Startup shows
		// it and saves that version.
		prefs(PopActivity.PREFS_NAME).edit().putInt("TUTORIAL_SHOWN_VERSION", 1).putInt(PopActivity.PREFS_WHATS_NEW_SHOWN_VERSION, 1).commit();
		game = new GameHarness();
		assertTrue(MenuSystem.WhatsNew.displayWhatsNew);
		assertEquals(MenuSystem.WhatsNew.WHATS_NEW_VERSION, PopActivity.settings.getInt(PopActivity.PREFS_WHATS_NEW_SHOWN_VERSION, 0));
		// After the animation ends, a second harness reads the saved version and shows nothing.
		MenuSystem.WhatsNew.endAnimation();
		game.close();
		game = new GameHarness();
		assertFalse(MenuSystem.WhatsNew.displayWhatsNew);
	}

	@Test
	public void solvingTheLastLevelShowsYouWonTheGame() {
		game = new GameHarness();
		game.drivePlaying();
		// Every level but the last is marked won. Solving the last one sets beatTheGame and
		// returnToMain.
		for (int level = 1; level < Level.levelCount(); level++)
			Level.won(level, 1);
		Level.loadLevel(Level.levelCount());
		GameHarness.settle();
		Grid.clearHelp();
		for (String move : Level.solutions[Level.levelCount()].split(","))
			game.touch(Grid.POSfromGridLOC(Burstables.decodeGridLOC(move)));
		assertTrue(MenuSystem.beatTheGame);
		assertTrue(Main.returnToMain);
	}
}
