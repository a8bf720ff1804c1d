package com.elrotec.puzzle.graBLOX;

import static com.elrotec.puzzle.graBLOX.GameHarness.activeZone;
import static com.elrotec.puzzle.graBLOX.GameHarness.click;
import static com.elrotec.puzzle.graBLOX.GameHarness.dialog;
import static com.elrotec.puzzle.graBLOX.GameHarness.openEditor;
import static com.elrotec.puzzle.graBLOX.GameHarness.openMyWorld;
import static com.elrotec.puzzle.graBLOX.GameHarness.string;
import static com.elrotec.puzzle.graBLOX.GameHarness.tapGrid;
import static com.elrotec.puzzle.graBLOX.GameHarness.tapMenu;
import static com.elrotec.puzzle.graBLOX.GameHarness.tapMyWorldButton;
import static com.elrotec.puzzle.graBLOX.GameHarness.tapSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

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

	@Test
	public void aBuiltLevelSolvedInSolveModeKeepsItsSolution() {
		openEditor(1);
		GameHarness.buildPlusAndSolveMode();
		assertTrue(Grid.isCustomPlay());
		tapGrid(GameHarness.cell(3, 5));
		GameHarness.idleUntil(() -> !PopActivity.settings.getString("CUSTOM_LEVEL_SOLUTION_1", "").equals(""), 10000);
		assertEquals("F4", PopActivity.settings.getString("CUSTOM_LEVEL_SOLUTION_1", ""));
	}

	@Test
	public void aLevelThatSolvesItselfGivesItsDialog() {
		openEditor(1);
		for (int x = 2; x <= 4; x++)
			tapGrid(GameHarness.cell(x, 2));
		GameHarness.tapSolveMode();
		GameHarness.idleUntil(() -> Grid.DialogUtility.showingDialog, 10000);
		assertEquals(string(R.string.selfSolvingMessage), GameHarness.text(dialog(), 1001));
	}

	@Test
	public void theEraserRemovesABlockAndUndoBringsItBack() {
		openEditor(1);
		tapGrid(GameHarness.cell(2, 2));
		tapGrid(GameHarness.cell(5, 7));
		tapGrid(new Vec2d(Grid.xEraserAdj + Grid.wEraserAdj / 2, Grid.yEraserAdj + Grid.hEraserAdj / 2));
		tapGrid(GameHarness.cell(2, 2));
		GameHarness.idleUntil(() -> GameHarness.blocks().equals("[5,7,normal]"), 5000);
		tapGrid(new Vec2d(Grid.xUndoCustomAdj + Grid.wUndoCustomAdj / 2, Grid.yUndoCustomAdj + Grid.hUndoCustomAdj / 2));
		GameHarness.idleUntil(() -> GameHarness.blocks().equals("[2,2,normal, 5,7,normal]"), 5000);
	}

	@Test
	public void theBuildersHelpPagesTurn() {
		GameHarness.openBuilderHelp(1);
		assertEquals(1, Grid.CustomHelpHelpers.currentHelpPage);
		tapGrid(new Vec2d(PopActivity.width - 2, MenuZoneCustom.yNextAdj + MenuZoneCustom.hNextAdj / 2));
		assertEquals(2, Grid.CustomHelpHelpers.currentHelpPage);
		tapGrid(new Vec2d(2, MenuZoneCustom.yPrevAdj + MenuZoneCustom.hPrevAdj / 2));
		assertEquals(1, Grid.CustomHelpHelpers.currentHelpPage);
		assertTrue(Grid.displayHelp);
	}

	@Test
	public void myWorldTurnsItsPagesAndShowsItsHelp() {
		openMyWorld();
		MenuZoneCustom.displayCustomWorldHelp = false;
		tapMenu(PopActivity.width - 2, MenuZoneCustom.yNextAdj + MenuZoneCustom.hNextAdj / 2);
		assertEquals(1, MenuZoneCustom.getSubW());
		tapMenu(2, MenuZoneCustom.yPrevAdj + MenuZoneCustom.hPrevAdj / 2);
		assertEquals(0, MenuZoneCustom.getSubW());
		tapMenu(PopActivity.width - MenuSystem.xBackAdj - MenuZoneCustom.wHelpAdj / 2, PopActivity.height - MenuSystem.yBackAdj - MenuZoneCustom.hHelpAdj / 2);
		assertTrue(MenuZoneCustom.displayCustomWorldHelp);
	}

	@Test
	public void clearingTheGridAsksFirstThenEmptiesIt() {
		openEditor(1);
		tapGrid(GameHarness.cell(2, 2));
		tapGrid(GameHarness.cell(5, 7));
		tapGrid(new Vec2d(Grid.xResetAdj + Grid.wResetAdj / 2, Grid.yResetAdj + Grid.hResetAdj / 2));
		Dialog d = dialog();
		assertEquals(string(R.string.clearGridDialog), GameHarness.text(d, 1001));
		click(d, string(R.string.ok));
		GameHarness.idleUntil(() -> GameHarness.blocks().equals("[]"), 5000);
	}

	@Test
	public void anEmptySlotOpensTheEditorAndTheBuiltLevelIsSavedOnLeaving() {
		openEditor(1);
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

	/** A level as My World stores it: four characters a block. */
	private static String compact(String level) {
		return Grid.burstablesToString(Grid.burstablesFromString(level, false));
	}

	private String LEVEL;

	/** Opens the level menu of a slot holding LEVEL. */
	private Dialog levelMenu(int level) {
		LEVEL = compact("3,5,normal|3,8,normal|0,0,ball|");
		MenuZoneCustom.setCustomLevelDefinition(level, LEVEL);
		openMyWorld();
		tapSlot(level);
		return dialog();
	}

	@Test
	public void theLevelMenuRenamesAndErasesALevel() {
		click(levelMenu(1), string(R.string.customLevelIndicator));
		Dialog rename = dialog();
		((EditText) rename.findViewById(1002)).setText("castle");
		click(rename, string(R.string.save));
		assertEquals("CASTLE", PopActivity.settings.getString("CUSTOM_LEVEL_NAME_1", ""));
		click(dialog(), string(R.string.erase));
		click(dialog(), string(R.string.ok));
		assertFalse(PopActivity.settings.contains("CUSTOM_LEVEL_1"));
		assertFalse(PopActivity.settings.contains("CUSTOM_LEVEL_NAME_1"));
	}

	@Test
	public void playOpensTheLevelInPlayOnlyMode() {
		click(levelMenu(1), string(R.string.playPopup));
		GameHarness.idleUntil(() -> Main.gameState == Main.GameState.PLAYING, 10000);
		assertTrue(Grid.isCustomPlayOnly());
		assertEquals(3, Grid.burstables.size());
	}

	@Test
	public void buildOpensTheLevelInTheEditor() {
		click(levelMenu(1), string(R.string.buildPopup));
		GameHarness.idleUntil(() -> Main.gameState == Main.GameState.PLAYING && Grid.isCustom(), 10000);
		assertFalse(Grid.isCustomPlay());
		assertEquals(3, Grid.burstables.size());
	}

	@Test
	public void copyAndMovePickADestinationAndAnOccupiedOneAsksFirst() {
		click(levelMenu(1), string(R.string.copy));
		tapSlot(2);
		assertEquals(LEVEL, PopActivity.settings.getString("CUSTOM_LEVEL_2", ""));
		String bubble = compact("1,1,bubble|");
		MenuZoneCustom.setCustomLevelDefinition(3, bubble);
		tapSlot(3);
		click(dialog(), string(R.string.move));
		tapSlot(2);
		click(dialog(), string(R.string.ok));
		assertEquals(bubble, PopActivity.settings.getString("CUSTOM_LEVEL_2", ""));
		assertEquals("", PopActivity.settings.getString("CUSTOM_LEVEL_3", ""));
	}

	@Test
	public void aLevelSentToAFriendImportsIntoAnotherSlot() {
		click(levelMenu(1), string(R.string.emailToFriend));
		Intent chooser = org.robolectric.Shadows.shadowOf(game.activity).getNextStartedActivity();
		String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		String link = body.substring(body.indexOf("http://"), body.indexOf("\n"));
		game.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		assertTrue(MenuSystem.displayCopyDestination);
		tapSlot(4);
		assertEquals(LEVEL, PopActivity.settings.getString("CUSTOM_LEVEL_4", ""));

		game.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link.substring(0, link.indexOf("l=") + 2) + "zz99")));
		assertEquals(string(R.string.corruptLevelDialog), GameHarness.text(dialog(), 1001));
	}
}
