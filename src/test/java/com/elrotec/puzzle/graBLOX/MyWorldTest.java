package com.elrotec.puzzle.graBLOX;

import static com.elrotec.puzzle.graBLOX.GameHarness.click;
import static com.elrotec.puzzle.graBLOX.GameHarness.dialog;
import static com.elrotec.puzzle.graBLOX.GameHarness.string;
import static com.elrotec.puzzle.graBLOX.GameHarness.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * My World and its dialogs, from the touches that open them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class MyWorldTest {
	private GameHarness game;

	@Before
	public void start() {
		game = new GameHarness();
	}

	@After
	public void stop() {
		game.close();
	}

	private static MenuZone activeZone() {
		return (MenuZone) GameHarness.field(MenuSystem.class, null, "activeZone");
	}

	private static void tapMyWorldButton() {
		tapMenu(MenuSystem.xCustomAdj + MenuSystem.wCustomAdj / 2, MenuSystem.yCustomAdj + MenuSystem.hCustomAdj / 2);
	}

	/** Opens My World as its button does after the first visit. */
	private static MenuZoneCustom openMyWorld() {
		PopActivity.settings.edit().putBoolean("PLAY_BEFORE_BUILD_SHOWN", true).commit();
		tapMyWorldButton();
		GameHarness.idleUntil(() -> activeZone() instanceof MenuZoneCustom && slot(1) != null, 10000);
		return (MenuZoneCustom) activeZone();
	}

	private static Button slot(int level) {
		for (Object b : (java.util.List<?>) GameHarness.field(MenuZone.class, activeZone(), "buttons"))
			if (((Button) b).id == level) return (Button) b;
		return null;
	}

	private static void tapSlot(int level) {
		android.graphics.Rect r = slot(level).area;
		tapMenu(r.centerX(), r.centerY());
	}

	/** A touch in a level, then time for the game thread to play a few frames. */
	private static void tapGrid(Vec2d point) {
		Grid.processInput(point);
		GameHarness.idle(100);
		try { Thread.sleep(400); } catch (InterruptedException e) { throw new AssertionError(e); }
	}

	@Test
	public void anEmptySlotOpensTheEditorAndTheBuiltLevelIsSavedOnLeaving() {
		openMyWorld();
		tapSlot(1);
		// The builder's help opens on the first visit; a tap at the back corner closes it.
		GameHarness.idleUntil(() -> Main.gameState == Main.GameState.PLAYING && Grid.isCustom() && Grid.displayHelp, 10000);
		tapGrid(new Vec2d(5, 5));
		tapGrid(GameHarness.cell(2, 2));
		tapGrid(GameHarness.cell(4, 6));
		assertEquals("[2,2,normal, 4,6,normal]", GameHarness.blocks());
		tapGrid(new Vec2d(Grid.xTitleAdj + Grid.wTitleAdj / 2, Grid.yTitleAdj + Grid.hTitleAdj / 2));
		GameHarness.idleUntil(() -> Main.gameState == Main.GameState.TITLE, 10000);
		String saved = PopActivity.settings.getString("CUSTOM_LEVEL_1", "");
		assertEquals(2, Grid.burstablesFromString(saved, false).size());
	}

	@Test
	public void theFirstVisitAsksToPlayFirstAndBuildOpensMyWorld() {
		tapMyWorldButton();
		Dialog d = dialog();
		assertEquals(string(R.string.playBeforeBuildDialogMessage), GameHarness.text(d, 1001));
		click(d, string(R.string.build));
		assertTrue(activeZone() instanceof MenuZoneCustom);
		assertFalse(d.isShowing());
	}

	@Test
	public void playNowZoomsIntoTheFirstLevel() {
		tapMyWorldButton();
		click(dialog(), string(R.string.playNow));
		GameHarness.idleUntil(() -> Main.gameState == Main.GameState.PLAYING, 20000);
		assertEquals(1, Level.currentLevel());
	}
}
