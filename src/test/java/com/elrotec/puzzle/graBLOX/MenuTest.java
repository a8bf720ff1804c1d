/*
 * Tests the title screen's menus end to end. Taps go in through GameHarness as MotionEvents and
 * keys through dispatchKeyEvent, while the game thread keeps running and drawing on
 * DrawnSurfaceView's bitmap with native graphics. Button positions come from MenuSystem's adjusted
 * coordinates and from zone button areas. These are set as menus are drawn, so tests wait with
 * untilDrawn before reading them. Each test starts past the first-run tutorial on the main menu.
 * It checks MenuSystem statics, saved settings, the playing music or the intents started.
 */
package com.elrotec.puzzle.graBLOX;

import static com.elrotec.puzzle.graBLOX.GameHarness.activeZone;
import static com.elrotec.puzzle.graBLOX.GameHarness.dialog;
import static com.elrotec.puzzle.graBLOX.GameHarness.string;
import static com.elrotec.puzzle.graBLOX.GameHarness.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The title screen's menus, from touches and keys as the title loop takes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = DrawnSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	private GameHarness game;

	@Before
	public void start() {
		// Every sound the game plays is a short placeholder.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		game = new GameHarness();
		// The first-run tutorial takes the first touch.
		tapMenu(PopActivity.width / 2, 5);
		// The tutorial closes on the game thread, so the flag is polled before it is asserted.
		GameHarness.idleUntil(() -> !MenuSystem.displayHelp, 5000);
		assertFalse(MenuSystem.displayHelp);
	}

	@After
	public void stop() {
		game.close();
	}


	/** Waits while the game thread plays and draws its frames; zooms advance as they are drawn. */
	private void untilDrawn(java.util.function.BooleanSupplier done) {
		// Twenty seconds of wall time, longer than other waits, since zooms finish only as frames
		// are drawn.
		GameHarness.idleUntil(done, 20000);
	}

	/** The rows of the settings overlay, once it has been drawn whole. */
	private Rect[] settingsRows() {
		untilDrawn(() -> {
			Rect[] rows = (Rect[]) GameHarness.field(MenuSystem.class, null, "settingsRect");
			// Rows are filled as the overlay draws, so a non-null last row means every row has its
			// rectangle.
			return rows != null && rows[rows.length - 1] != null;
		});
		return (Rect[]) GameHarness.field(MenuSystem.class, null, "settingsRect");
	}

	private void tapButton(MenuZone zone, int id) {
		// A missing button id fails here with NullPointerException.
		Rect r = zone.findButtonById(id).area;
		tapMenu(r.centerX(), r.centerY());
	}

	/** A key pressed and released, as the window hands it to the activity. */
	private void key(int code) {
		// Both down and up go through dispatchKeyEvent, so the activity sees a complete press.
		game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		GameHarness.idle(100);
	}

	private void openWorldOne() {
		tapButton(GameHarness.mainMenu(), 1);
		// Waits for both the level zone and the end of the zoom before the caller taps a level
		// button.
		untilDrawn(() -> activeZone() instanceof MenuZoneLevel && !MenuZone.isZooming);
	}

	@Test
	public void thePageArrowsTurnTheWorldPagesAndALockedWorldDoesNothing() {
		// The next arrow is tapped at its centre and the previous arrow at x 5; the world page
		// goes to 1, then back to 0.
		tapMenu(MenuSystem.xNextAdj + MenuSystem.wNextAdj / 2, MenuSystem.yNextAdj + MenuSystem.hNextAdj / 2);
		assertEquals(1, MenuSystem.getSubW());
		tapMenu(5, MenuSystem.yPrevAdj + MenuSystem.hPrevAdj / 2);
		assertEquals(0, MenuSystem.getSubW());
		// World 2 is locked on a fresh start, so tapping it leaves the main menu active.
		tapButton(GameHarness.mainMenu(), 2);
		assertSame(GameHarness.mainMenu(), activeZone());
	}

	@Test
	public void anOpenWorldZoomsToItsLevelsAndALevelStartsPlay() {
		openWorldOne();
		tapButton(activeZone(), 1);
		untilDrawn(() -> Main.gameState == Main.GameState.PLAYING);
		assertEquals(1, Level.currentLevel());
	}

	@Test
	public void backLeavesALevelThenTheWorldThenTheGameAndClosesAnOverlayFirst() {
		openWorldOne();
		tapButton(activeZone(), 1);
		// Level one brings the help for its block type: Back closes it first.
		untilDrawn(() -> Main.gameState == Main.GameState.PLAYING && Grid.displayHelp);
		// The first Back only closes the help, and the state stays PLAYING. The second returns to
		// the world's level zone, and the back arrow then zooms out to the main menu.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(Grid.displayHelp);
		assertEquals(Main.GameState.PLAYING, Main.gameState);
		key(KeyEvent.KEYCODE_BACK);
		untilDrawn(() -> Main.gameState == Main.GameState.TITLE && activeZone() instanceof MenuZoneLevel && !MenuZone.isZooming);
		tapMenu(MenuSystem.xBackAdj + MenuSystem.wBackAdj / 2, MenuSystem.yBackAdj + MenuSystem.hBackAdj / 2);
		untilDrawn(() -> activeZone() == GameHarness.mainMenu() && !MenuZone.isZooming);
		// Credits is an overlay. Back closes it without finishing, and only the next Back on the
		// bare main menu finishes the activity.
		tapMenu(MenuSystem.xInfoAdj + MenuSystem.wInfoAdj / 2, MenuSystem.yInfoAdj + MenuSystem.hInfoAdj / 2);
		assertTrue(MenuSystem.displayCredits);
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(MenuSystem.displayCredits);
		assertFalse(game.activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.activity.isFinishing());
	}

	/** The music playing now, or 0. */
	private static int music() {
		android.media.MediaPlayer player = (android.media.MediaPlayer) GameHarness.field(MusicManager.class, null, "mp");
		// No player, or a player that is not playing, counts as silence.
		if (player == null || !player.isPlaying()) return 0;
		// The text after the last slash of the data source is parsed as the resource id, which the
		// tests compare with R.raw values.
		String source = (String) GameHarness.field(org.robolectric.shadows.util.DataSource.class, shadowOf(player).getDataSource(), "dataSource");
		return Integer.parseInt(source.substring(source.lastIndexOf('/') + 1));
	}

	@Test
	public void theMenuAndEachWorldHaveTheirMusicWhichStopsWithTheSoundAndTheActivity() {
		untilDrawn(() -> music() == R.raw.music_intro);
		openWorldOne();
		tapButton(activeZone(), 1);
		untilDrawn(() -> Main.gameState == Main.GameState.PLAYING && music() == R.raw.music_game);
		// Pausing must stop the music. After resuming, sound is switched off, and playMusic must
		// then start nothing.
		game.controller.pause();
		untilDrawn(() -> music() == 0);
		game.controller.resume();
		SoundManager2.toggleSound(false);
		MusicManager.playMusic();
		assertEquals(0, music());
	}

	@Test
	public void settingsToggleAndAreSavedAndTheMenuKeyOpensThem() {
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(MenuSystem.displaySettings);
		Rect[] rows = settingsRows();
		// The rows used are 0 sound, 1 music, 2 effects and 4 grid, as the saved key checked after
		// each tap shows.
		tapMenu(rows[1].centerX(), rows[1].centerY());
		assertFalse(PopActivity.settings.getBoolean("MUSIC_ON", true));
		tapMenu(rows[4].centerX(), rows[4].centerY());
		assertTrue(PopActivity.settings.getBoolean("GRID_ON_BOOL", false));
		tapMenu(rows[0].centerX(), rows[0].centerY());
		assertFalse(PopActivity.settings.getBoolean("SOUND_PREF", true));
		assertFalse(SoundManager2.soundOn);
		tapMenu(rows[2].centerX(), rows[2].centerY());
		// With sound off the effects row is greyed, so the tap leaves FX_ON at its default.
		assertTrue("greyed while sound is off", PopActivity.settings.getBoolean("FX_ON", true));
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(MenuSystem.displaySettings);

		// restoreSettings must bring back the saved values. soundOn, forced true, goes off again,
		// and the grid switched on above reads back as 1.
		SoundManager2.soundOn = true;
		MenuSystem.restoreSettings();
		assertFalse(SoundManager2.soundOn);
		assertEquals(1, Grid.gridOn);
	}

	@Test
	public void theGridCannotBeSwitchedOffWhileBuildingAndSaysSo() {
		GameHarness.openEditor(1);
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(Grid.displaySettings);
		Rect grid = settingsRows()[4];
		// Row 4 is the grid switch. In the editor it brings a dialog whose message view has id
		// 1001, and no grid setting is written.
		tapMenu(grid.centerX(), grid.centerY());
		assertEquals(string(R.string.toastGridWhileBuilding), GameHarness.text(dialog(), 1001));
		assertFalse(PopActivity.settings.contains("GRID_ON_BOOL"));
	}

	@Test
	public void theCopyButtonCopiesABuiltInLevelIntoMyWorld() {
		GameHarness.openMyWorld();
		// My World's help, shown on the first visit, takes the first touch.
		tapMenu(PopActivity.width - 2, 2);
		tapMenu(PopActivity.width - 2, 2);
		untilDrawn(() -> MenuSystem.displayCopy && activeZone() == GameHarness.mainMenu() && !MenuZone.isZooming);
		openWorldOne();
		// In copy mode a level tap returns to My World instead of playing it. Tapping slot 3 there
		// stores level one in that slot.
		tapButton(activeZone(), 1);
		untilDrawn(() -> activeZone() instanceof MenuZoneCustom && !MenuZone.isZooming && GameHarness.slot(3) != null);
		tapButton(activeZone(), 3);
		java.util.ArrayList<Burstables> levelOne = Grid.burstablesFromString(Level.levels[1], false);
		// The expected string is level one parsed and sorted with Grid.compSort, the form the copy
		// is saved in.
		java.util.Collections.sort(levelOne, Grid.compSort);
		assertEquals(Grid.burstablesToString(levelOne), PopActivity.settings.getString("CUSTOM_LEVEL_3", ""));
	}

	@Test
	public void theHelpButtonShowsTheTutorialAndATapClosesIt() {
		tapMenu(MenuSystem.xHelpAdj + MenuSystem.wHelpAdj / 2, MenuSystem.yHelpAdj + MenuSystem.hHelpAdj / 2);
		assertTrue(MenuSystem.displayHelp);
		// A tap near the top edge at mid-screen, the same spot start() uses to close the tutorial.
		tapMenu(PopActivity.width / 2, 5);
		assertFalse(MenuSystem.displayHelp);
	}

	@Test
	public void moreAppsFallsBackToItsWebAddress() {
		// checkActivities makes startActivity fail for intents nothing resolves. Only the
		// registered browser intent for the alternative address can start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(string(R.string.moreAppsWebAddressAlt)));
		android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		tapMenu(MenuSystem.xInfoAdj + MenuSystem.wInfoAdj / 2, MenuSystem.yInfoAdj + MenuSystem.hInfoAdj / 2);
		// After the info tap opens the credits, this taps the More button at mid-screen.
		tapMenu(PopActivity.width / 2, MenuSystem.yMoreAdj + MenuSystem.buttonH / 2);
		assertEquals(web.getData(), shadowOf(game.activity).getNextStartedActivity().getData());
	}

	@Test
	public void theSoundButtonTurnsSoundOffAndOn() {
		float x = MenuSystem.xSoundAdj + MenuSystem.wSoundAdj / 2, y = MenuSystem.ySoundAdj + MenuSystem.hSoundAdj / 2;
		tapMenu(x, y);
		assertFalse(SoundManager2.soundOn);
		assertFalse(PopActivity.settings.getBoolean("SOUND_PREF", true));
		tapMenu(x, y);
		assertTrue(SoundManager2.soundOn);
	}

	@Test
	public void theCreditsButtonsSendTheirIntents() {
		float info = MenuSystem.xInfoAdj + MenuSystem.wInfoAdj / 2, infoY = MenuSystem.yInfoAdj + MenuSystem.hInfoAdj / 2;
		// Y positions of Tell, Support, Store, More and Privacy, in that order. Each round reopens
		// the credits, taps one button, records the started intent and clears the overlay.
		float[][] buttons = { { MenuSystem.yTellAdj }, { MenuSystem.ySupportAdj }, { MenuSystem.yStoreAdj },
				{ MenuSystem.yMoreAdj }, { MenuSystem.yPrivacyAdj } };
		Intent[] sent = new Intent[buttons.length];
		for (int i = 0; i < buttons.length; i++) {
			tapMenu(info, infoY);
			tapMenu(PopActivity.width / 2, buttons[i][0] + MenuSystem.buttonH / 2);
			sent[i] = shadowOf(game.activity).getNextStartedActivity();
			MenuSystem.clearOverlays();
		}
		// Tell and Support go through a chooser, so their intent is its EXTRA_INTENT. The other
		// three carry their link directly as data.
		Intent tell = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, sent[0].getAction());
		assertTrue(tell.getStringExtra(Intent.EXTRA_TEXT).contains(string(R.string.friendWebAddress)));
		Intent support = sent[1].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:", support.getDataString());
		assertEquals(string(R.string.supportSubject), support.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(support.getStringExtra(Intent.EXTRA_TEXT).startsWith(string(R.string.emailProblem)));
		assertEquals(string(R.string.storeLink), sent[2].getDataString());
		assertEquals(string(R.string.moreAppsWebAddress), sent[3].getDataString());
		assertEquals(string(R.string.privacyLink), sent[4].getDataString());
	}
}
