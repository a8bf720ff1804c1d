/*
 * Drives My World, the slot-based level builder, through real touches on the running game thread.
 * GameHarness opens the world or the editor, and taps go in as MotionEvents. Results are read back
 * from saved SharedPreferences keys (CUSTOM_LEVEL_n, its name and its solution), from the block
 * list GameHarness.blocks renders, and from Robolectric's latest dialog and started intents. Slots
 * are seeded in the stored form that compact yields. The game thread applies each touch on its own
 * time, so every check after a tap polls instead of asserting at once.
 */
package com.elrotec.puzzle.graBLOX;

import static com.elrotec.puzzle.graBLOX.GameHarness.activeZone;
import static com.elrotec.puzzle.graBLOX.GameHarness.center;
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
import android.view.MotionEvent;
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
		// The game thread saves the solution after the win, so it is polled for before the exact
		// value is compared.
		GameHarness.idleUntil(() -> !PopActivity.settings.getString("CUSTOM_LEVEL_SOLUTION_1", "").equals(""), 10000);
		assertEquals("F4", PopActivity.settings.getString("CUSTOM_LEVEL_SOLUTION_1", ""));
	}

	@Test
	public void undoAndResetInSolveModeBringBackTheBuiltLevel() {
		openEditor(1);
		GameHarness.buildPlusAndSolveMode();
		String built = GameHarness.blocks();
		// Undo and reset are tried in turn. A tap on 3,1 changes the grid, then the button must
		// restore exactly the blocks captured right after switching to solve mode.
		Vec2d[] buttons = { center(Grid.xUndoAdj, Grid.yUndoAdj, Grid.wUndoAdj, Grid.hUndoAdj),
				center(Grid.xResetAdj, Grid.yResetAdj, Grid.wResetAdj, Grid.hResetAdj) };
		for (Vec2d button : buttons) {
			tapGrid(GameHarness.cell(3, 1));
			GameHarness.idleUntil(() -> !GameHarness.blocks().equals(built), 5000);
			tapGrid(button);
			GameHarness.idleUntil(() -> GameHarness.blocks().equals(built), 5000);
		}
	}

	@Test
	public void afterAWinInPlayOnlyModeNextOpensTheNextBuiltLevel() {
		// Slot 1 holds a level that one tap on 3,5 solves, slot 2 stays empty and slot 3 holds a
		// single bubble, so Next must pass over slot 2.
		MenuZoneCustom.setCustomLevelDefinition(1, compact("3,5,normal|3,1,normal|0,5,normal|6,5,normal|3,9,normal|"));
		MenuZoneCustom.setCustomLevelDefinition(3, compact("1,1,bubble|"));
		// A player who has seen the builder's help: no help comes before the first move.
		PopActivity.settings.edit().putBoolean("BUILDER_HELP_SHOWN", true).commit();
		openMyWorld();
		tapSlot(1);
		click(dialog(), string(R.string.playPopup));
		GameHarness.idleUntil(() -> Main.gameState == Main.GameState.PLAYING && Grid.isCustomPlayOnly(), 10000);
		tapGrid(GameHarness.cell(3, 5));
		// customPlayWin is private, so it is read by reflection until the game thread sets it.
		GameHarness.idleUntil(() -> (Boolean) GameHarness.field(Grid.class, null, "customPlayWin"), 10000);
		tapGrid(center(Grid.xWonNext, Grid.yWonNext, Grid.wWonNext, Grid.hWonNext));
		assertEquals(3, Level.currentLevel());
		GameHarness.idleUntil(() -> GameHarness.blocks().equals("[1,1,bubble]"), 5000);
	}

	@Test
	public void aLevelThatSolvesItselfGivesItsDialog() {
		openEditor(1);
		// Places three blocks in a row at 2,2, 3,2 and 4,2; entering solve mode with them brings
		// the self-solving message.
		for (int x = 2; x <= 4; x++)
			tapGrid(GameHarness.cell(x, 2));
		GameHarness.tapSolveMode();
		GameHarness.idleUntil(() -> Grid.DialogUtility.showingDialog, 10000);
		assertEquals(string(R.string.selfSolvingMessage), GameHarness.text(dialog(), 1001));
	}

	@Test
	public void theEraserRemovesABlockAndUndoBringsItBack() {
		editTwoBlocks();
		tapGrid(center(Grid.xEraserAdj, Grid.yEraserAdj, Grid.wEraserAdj, Grid.hEraserAdj));
		// With the eraser chosen, a tap on 2,2 removes that block instead of placing one; the
		// editor's own undo then restores it.
		tapGrid(GameHarness.cell(2, 2));
		GameHarness.idleUntil(() -> GameHarness.blocks().equals("[5,7,normal]"), 5000);
		tapGrid(center(Grid.xUndoCustomAdj, Grid.yUndoCustomAdj, Grid.wUndoCustomAdj, Grid.hUndoCustomAdj));
		GameHarness.idleUntil(() -> GameHarness.blocks().equals("[2,2,normal, 5,7,normal]"), 5000);
	}

	/** Opens the editor on slot one and places two blocks. */
	private static void editTwoBlocks() {
		openEditor(1);
		tapGrid(GameHarness.cell(2, 2));
		tapGrid(GameHarness.cell(5, 7));
	}

	/** A finger pressed on one point, moved to another and lifted, each step taken by the game loop. */
	private void drag(Vec2d from, Vec2d to) {
		// Waits for blocks to stop, then sends down at from and move and up at to. Each event is
		// followed by 50 ms of looper time and 400 ms of real time, so the game loop takes one
		// step for each.
		GameHarness.idleUntil(() -> !Burstables.checkAnimate(), 5000);
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			Vec2d p = i == 0 ? from : to;
			GameHarness.touchEvent(actions[i], p.x, p.y);
			GameHarness.idle(50);
			try { Thread.sleep(400); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	@Test
	public void aDraggedBlockMovesToWhereItIsDroppedAndOffTheGridItIsDiscarded() {
		editTwoBlocks();
		// A dragged block is held above the finger, so the finger ends below the cell.
		Vec2d target = GameHarness.cell(4, 6);
		drag(GameHarness.cell(2, 2), new Vec2d(target.x, target.y + Grid.scaleY(40)));
		GameHarness.idleUntil(() -> GameHarness.blocks().equals("[4,6,normal, 5,7,normal]"), 5000);
		// Dropped at the top edge, outside the grid, the block is removed and only 4,6 is left.
		drag(GameHarness.cell(5, 7), new Vec2d(PopActivity.width / 2, 5));
		GameHarness.idleUntil(() -> GameHarness.blocks().equals("[4,6,normal]"), 5000);
	}

	private static float grid(String name) {
		// The selector's geometry fields are private floats read by reflection; the cast fails if
		// a field's type changes.
		return (Float) GameHarness.field(Grid.class, null, name);
	}

	/** Opens the selector and picks a block type from its three columns. */
	private static void pick(Burstables.BurstType type) {
		tapGrid(new Vec2d(grid("xSelectAdj") + Grid.wSelectAdj / 2, grid("ySelectAdj") + Grid.hSelectAdj / 2));
		int i = 0;
		while (Level.typeForLevel(Level.levelTypeKeys[i]) != type) i++;
		// Types are laid out three to a row, so index i sits in column i % 3 and row i / 3, and
		// the centre of that cell is tapped. For i = 4 that is column 1, row 1: 1.5 gaps across
		// and 1.5 gaps down.
		tapGrid(new Vec2d(grid("xSelectorAdj") + (i % 3 + 0.5f) * grid("SELECTOR_GAP_W"),
				grid("ySelectorAdj") + (i / 3 + 0.5f) * grid("SELECTOR_GAP_H")));
	}

	@Test
	public void tappingGravityOrSplitAgainTurnsItUntilItGoesAndATurnEndsTheRotateHint() {
		openEditor(1);
		pick(Burstables.BurstType.Gravity);
		tapGrid(GameHarness.cell(3, 3));
		Burstables gravity = Grid.getGrid(new Vec2d(3, 3));
		assertTrue(gravity.needsRotateOverlay);
		// The stored hint count is 1 after placing and 5 after the three turns below.
		assertEquals(1, PopActivity.settings.getInt("BUILDER_ROTATE_SHOWN", 0));
		String turns = "";
		// Each tap on the block turns it; the directions read 2, 3, 0, and a fourth tap removes
		// it.
		for (int i = 0; i < 3; i++) {
			tapGrid(GameHarness.cell(3, 3));
			turns += gravity.direction;
		}
		assertEquals("230", turns);
		assertEquals(5, PopActivity.settings.getInt("BUILDER_ROTATE_SHOWN", 0));
		tapGrid(GameHarness.cell(3, 3));
		GameHarness.idleUntil(() -> GameHarness.blocks().equals("[]"), 5000);

		pick(Burstables.BurstType.Split);
		tapGrid(GameHarness.cell(3, 3));
		Burstables split = Grid.getGrid(new Vec2d(3, 3));
		// A split block brings no rotate hint. One tap turns it to direction 1, and the next
		// removes it.
		assertFalse(split.needsRotateOverlay);
		tapGrid(GameHarness.cell(3, 3));
		assertEquals(1, split.direction);
		tapGrid(GameHarness.cell(3, 3));
		GameHarness.idleUntil(() -> GameHarness.blocks().equals("[]"), 5000);
	}

	@Test
	@Config(shadows = TextCanvas.class)
	public void myWorldsTitleIsTheNicknamesWorldOnceThereIsOne() {
		// Cleared first, so only strings drawn in this test count.
		TextCanvas.drawn.clear();
		openMyWorld();
		assertTrue(TextCanvas.drawn.contains(string(R.string.myWorld)));
		// An alias in MWALIAS_PREFS, followed by invalidating the custom zone, makes its next
		// drawing title the world with that alias and the word for world.
		game.activity.getSharedPreferences("MWALIAS_PREFS", 0).edit().putString("MWALIAS_ALIAS", "BOB").commit();
		MenuZoneCustom.invalidate();
		GameHarness.idleUntil(() -> TextCanvas.drawn.contains("BOB's " + string(R.string.worldLower)), 5000);
	}

	@Test
	public void theBuildersHelpPagesTurn() {
		GameHarness.openBuilderHelp(1);
		assertEquals(1, Grid.CustomHelpHelpers.currentHelpPage);
		// The arrows are tapped at the screen's right and left edges, at the heights
		// MenuZoneCustom gives its next and previous arrows. Turning pages keeps the help open.
		tapGrid(new Vec2d(PopActivity.width - 2, MenuZoneCustom.yNextAdj + MenuZoneCustom.hNextAdj / 2));
		assertEquals(2, Grid.CustomHelpHelpers.currentHelpPage);
		tapGrid(new Vec2d(2, MenuZoneCustom.yPrevAdj + MenuZoneCustom.hPrevAdj / 2));
		assertEquals(1, Grid.CustomHelpHelpers.currentHelpPage);
		assertTrue(Grid.displayHelp);
	}

	@Test
	public void myWorldTurnsItsPagesAndShowsItsHelp() {
		openMyWorld();
		// My World's help is cleared by hand so it does not take the arrow taps.
		MenuZoneCustom.displayCustomWorldHelp = false;
		tapMenu(PopActivity.width - 2, MenuZoneCustom.yNextAdj + MenuZoneCustom.hNextAdj / 2);
		assertEquals(1, MenuZoneCustom.getSubW());
		tapMenu(2, MenuZoneCustom.yPrevAdj + MenuZoneCustom.hPrevAdj / 2);
		assertEquals(0, MenuZoneCustom.getSubW());
		// x and y count back from the right and bottom edges by the back button's offsets plus
		// half the help button's size.
		tapMenu(PopActivity.width - MenuSystem.xBackAdj - MenuZoneCustom.wHelpAdj / 2, PopActivity.height - MenuSystem.yBackAdj - MenuZoneCustom.hHelpAdj / 2);
		assertTrue(MenuZoneCustom.displayCustomWorldHelp);
	}

	@Test
	public void clearingTheGridAsksFirstThenEmptiesIt() {
		editTwoBlocks();
		tapGrid(center(Grid.xResetAdj, Grid.yResetAdj, Grid.wResetAdj, Grid.hResetAdj));
		Dialog d = dialog();
		// The message view has id 1001, as in the other dialogs checked here.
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
		// The title button leaves the editor and saves the level. The saved string is parsed back
		// and its blocks counted instead of being compared as text.
		tapGrid(center(Grid.xTitleAdj, Grid.yTitleAdj, Grid.wTitleAdj, Grid.hTitleAdj));
		GameHarness.idleUntil(() -> Main.gameState == Main.GameState.TITLE, 10000);
		String saved = PopActivity.settings.getString("CUSTOM_LEVEL_1", "");
		assertEquals(2, Grid.burstablesFromString(saved, false).size());
	}

	@Test
	public void theFirstVisitAsksToPlayFirstAndBuildOpensMyWorld() {
		tapMyWorldButton();
		Dialog d = dialog();
		assertEquals(string(R.string.playBeforeBuildDialogMessage), GameHarness.text(d, 1001));
		// Build leads to My World and closes the dialog, where Play Now in the next test leads to
		// level one.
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
		// Parsing the readable x,y,type form and writing it back gives the stored form, so tests
		// can seed slots and compare saved values.
		return Grid.burstablesToString(Grid.burstablesFromString(level, false));
	}

	/**
	 * Set by levelMenu; tests compare saved slots with it.
	 */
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
		// Past 100 characters the name is cut, and the spaces the cut leaves at its end go.
		((EditText) rename.findViewById(1002)).setText("castle" + " ".repeat(94) + "x");
		click(rename, string(R.string.save));
		assertEquals("CASTLE", PopActivity.settings.getString("CUSTOM_LEVEL_NAME_1", ""));
		// The level menu comes back after saving. Erase asks first, and OK removes both the level
		// and its name.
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
		// The three blocks of LEVEL are loaded unchanged.
		assertEquals(3, Grid.burstables.size());
	}

	@Test
	public void buildOpensTheLevelInTheEditor() {
		click(levelMenu(1), string(R.string.buildPopup));
		GameHarness.idleUntil(() -> Main.gameState == Main.GameState.PLAYING && Grid.isCustom(), 10000);
		// Custom but not custom play: the editor in build mode, not solve mode.
		assertFalse(Grid.isCustomPlay());
		assertEquals(3, Grid.burstables.size());
	}

	@Test
	public void copyAndMovePickADestinationAndAnOccupiedOneAsksFirst() {
		click(levelMenu(1), string(R.string.copy));
		// Copy waits for a destination, and empty slot 2 takes the copy at once.
		tapSlot(2);
		assertEquals(LEVEL, PopActivity.settings.getString("CUSTOM_LEVEL_2", ""));
		String bubble = compact("1,1,bubble|");
		MenuZoneCustom.setCustomLevelDefinition(3, bubble);
		tapSlot(3);
		click(dialog(), string(R.string.move));
		// Moving onto occupied slot 2 asks first. After OK, slot 2 holds the bubble and slot 3 is
		// empty.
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
		// Opened as a VIEW intent, the link puts the game into destination choice, and tapping
		// slot 4 stores the level there.
		game.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		assertTrue(MenuSystem.displayCopyDestination);
		tapSlot(4);
		assertEquals(LEVEL, PopActivity.settings.getString("CUSTOM_LEVEL_4", ""));

		// Keeps the link up to its l= parameter and replaces the value with text that does not
		// decode, which must bring the corrupt-level dialog.
		game.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link.substring(0, link.indexOf("l=") + 2) + "zz99")));
		assertEquals(string(R.string.corruptLevelDialog), GameHarness.text(dialog(), 1001));
	}
}
