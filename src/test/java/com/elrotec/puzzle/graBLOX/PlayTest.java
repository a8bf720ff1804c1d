/*
 * Block behaviour is exercised through a GameHarness that is built fresh and driven into the
 * playing state before each test and closed after it. Most tests load a level from a
 * pipe-separated string of "x,y,type" entries, tap one grid cell, and compare GameHarness.blocks()
 * with the expected listing. Private static Grid state, such as the move history and the won flag,
 * is read by reflection through grid(). Sounds are checked on the Robolectric shadow of
 * SoundManager2's pool. solve() replays a level's stored solution as touches, and the won-screen,
 * undo, reset and help tests touch the centers of the game's button rectangles.
 */
package com.elrotec.puzzle.graBLOX;

import static com.elrotec.puzzle.graBLOX.GameHarness.center;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Levels played the way the game loop plays them: Level.load, Grid.processInput for a touch,
 * Grid.update and Grid.draw for each frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
	/**
	 * Replaced for every test. Grid, Level and SoundManager2 are used through static members, so a
	 * test that changes one of their flags restores it itself.
	 */
	private GameHarness game;

	@Before
	public void start() {
		game = new GameHarness();
		game.drivePlaying();
	}

	@After
	public void stop() {
		game.close();
	}

	/**
	 * Lets a single-tap scenario be one expression: it loads the level, taps the cell, then
	 * returns the listing of the blocks that are left.
	 */
	private String after(String level, int x, int y) {
		game.play(level);
		game.tap(x, y);
		return GameHarness.blocks();
	}

	/**
	 * A null instance makes the reflective read take the static field of Grid with that name.
	 */
	private static Object grid(String name) {
		return GameHarness.field(Grid.class, null, name);
	}

	/**
	 * Counts moves as the length of Grid's burstHistory list. Undo removes one entry and reset
	 * empties the list, as the undo test checks.
	 */
	private static int moves() {
		return ((List<?>) grid("burstHistory")).size();
	}

	/**
	 * Level.solutions[level] is a comma-separated list of encoded grid locations. Each one is
	 * decoded, turned into a screen position and touched in order.
	 */
	private void solve(int level) {
		for (String move : Level.solutions[level].split(","))
			game.touch(Grid.POSfromGridLOC(Burstables.decodeGridLOC(move)));
	}

	/** The author's banner that Reset and Next bring: a tap speeds it up, then it flies off. */
	private void skipBanner() {
		// Touches cell (0,0) to set off the speed-up, then runs frames until the banner flag
		// clears.
		Grid.processInput(GameHarness.cell(0, 0));
		// The 20-second wall-clock deadline turns a banner that never leaves into a failure
		// instead of a hung test.
		long end = System.currentTimeMillis() + 20000;
		while ((Boolean) GameHarness.field(Grid.AuthorAttributionAnimations.class, null, "drawBannerBitmap")) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the banner stayed");
			// Each pass runs one frame the way the game loop does, then lets the main looper and
			// real time both move on by 15 ms.
			Grid.update();
			Grid.draw(GameHarness.canvas);
			GameHarness.idle(15);
			try { Thread.sleep(15); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	@Test
	public void aTappedNormalBlockPullsTheNearestBlockNextToItAndAPairOnlyShakes() {
		// The block at 3,8 is pulled up to 3,6, next to the tapped block. The block at 3,11 lies
		// beyond it and stays. The resulting pair is not destroyed, yet one move is still
		// recorded.
		assertEquals("[3,11,normal, 3,5,normal, 3,6,normal]", after("3,5,normal|3,8,normal|3,11,normal|", 3, 5));
		assertEquals(1, moves());
	}

	/**
	 * played(WINS) is true if any one of these was played, so the test holds whichever win sound
	 * the game chose.
	 */
	private static final int[] WINS = { R.raw.win_1, R.raw.win_2, R.raw.win_3, R.raw.win_4, R.raw.win_5 };

	/** Whether the game played any of these sounds since the sound pool's record was cleared. */
	private static boolean played(int... resources) {
		// The pool is a static field of SoundManager2, and its shadow records every resource
		// played through it.
		SoundPool sounds = (SoundPool) GameHarness.field(SoundManager2.class, null, "mSoundPool");
		for (int r : resources)
			if (shadowOf(sounds).wasResourcePlayed(r)) return true;
		return false;
	}

	@Test
	public void levelOnePullsFourBlocksIntoAPlusThatIsDestroyed() {
		Level.loadLevel(1);
		GameHarness.settle();
		solve(1);
		assertEquals("[]", GameHarness.blocks());
		assertTrue((Boolean) grid("won"));
		assertTrue(played(WINS) && played(R.raw.fx_pop));
	}

	@Test
	public void effectsAndVoicesSwitchedOffStaySilentThroughAWin() {
		// The finally block turns both switches back on even when an assertion fails, so later
		// tests start with sound.
		SoundManager2.fxOn = false;
		SoundManager2.voicesOn = false;
		try {
			Level.loadLevel(1);
			GameHarness.settle();
			solve(1);
			assertTrue((Boolean) grid("won"));
			assertFalse(played(WINS));
			assertFalse(played(R.raw.fx_pop, R.raw.voice_1, R.raw.voice_2, R.raw.voice_3, R.raw.voice_4, R.raw.voice_5));
		} finally {
			SoundManager2.fxOn = true;
			SoundManager2.voicesOn = true;
		}
	}

	@Test
	public void ballGravityAndChainRefuseATap() {
		SoundPool sounds = (SoundPool) GameHarness.field(SoundManager2.class, null, "mSoundPool");
		for (String type : new String[] { "ball", "gravity", "chain" }) {
			// The record is cleared for each type, so the fx_error check only covers that type's
			// own tap.
			shadowOf(sounds).clearPlayed();
			String level = "3,11," + type + "|";
			assertEquals(type, "[3,11," + type + "]", after(level, 3, 11));
			// The touched cell is still recorded in vecTouch, even though the tap makes no move.
			assertEquals(type, new Vec2d(3, 11), grid("vecTouch"));
			assertEquals(type, 0, moves());
			assertTrue(type, shadowOf(sounds).wasResourcePlayed(R.raw.fx_error));
		}
	}

	@Test
	public void aBubblePops() {
		assertEquals("[0,0,normal]", after("3,5,bubble|0,0,normal|", 3, 5));
	}

	@Test
	public void aBurstDestroysTheFirstBlockInEachLineAndSetsOffOtherBursts() {
		// First case: the burst clears 3,1, 0,5, 6,5 and 3,9, the first block on each side. 3,0 is
		// behind 3,1 and survives. Second case: the burst at 3,2 lies in line, so it goes off too
		// and clears 0,2. 7,7 is in neither block's lines.
		assertEquals("[3,0,normal]", after("3,5,burst|3,1,normal|0,5,normal|6,5,normal|3,9,normal|3,0,normal|", 3, 5));
		assertEquals("[7,7,normal]", after("3,5,burst|3,2,burst|0,2,normal|7,7,normal|", 3, 5));
	}

	@Test
	public void aCannonFiresBallsToTheCellBeforeTheNearestBlockOrTheEdge() {
		// With a block at 3,1, the ball going up stops at 3,2. The other balls reach the edges at
		// 3,11, 0,5 and 7,5, and the cannon itself is no longer listed.
		assertEquals("[0,5,ball, 3,1,normal, 3,11,ball, 3,2,ball, 7,5,ball]", after("3,5,cannon|3,1,normal|", 3, 5));
	}

	@Test
	public void aDevourKillsEveryOtherBlockInItsRowAndColumn() {
		// The devour and every block sharing row 5 or column 3 are gone. Only 5,7, which shares
		// neither, is left.
		assertEquals("[5,7,normal]", after("3,5,devour|3,1,normal|0,5,normal|5,7,normal|", 3, 5));
	}

	@Test
	public void aPushMovesTheNearestBlockOnEachSideToTheNextBlockOrTheEdge() {
		// 3,3 is pushed up until it stops below 3,0, at 3,1. 1,5 is pushed left to the edge at
		// 0,5. 3,0 is already the last block upward and stays.
		assertEquals("[0,5,normal, 3,0,normal, 3,1,normal, 3,5,push]", after("3,5,push|3,3,normal|3,0,normal|1,5,normal|", 3, 5));
	}

	@Test
	public void gravityFallsInItsDirectionUntilItLands() {
		// Without a direction, gravity falls to the bottom row, 11. With direction 3 it moves
		// toward row 0 and lands at 3,2, next to 3,1.
		game.play("3,2,gravity|");
		assertEquals("[3,11,gravity]", GameHarness.blocks());
		game.play("3,8,gravity,3|3,1,normal|");
		assertEquals("[3,1,normal, 3,2,gravity]", GameHarness.blocks());
	}

	@Test
	public void aChainReactionFiresWhenPulledOrLandedOn() {
		// Either way, being pulled to 3,6 or landed on at 3,8, the chain fires and no block is
		// left, including the normal block at column 0 of its row.
		assertEquals("[]", after("3,5,normal|3,8,chain|0,6,normal|", 3, 5));
		game.play("3,2,gravity|3,8,chain|0,8,normal|");
		assertEquals("[]", GameHarness.blocks());
	}

	@Test
	public void aSplitTurnsOnATapAndLetsThingsThroughOnlyAlongItsAxis() {
		// One tap turns the split from direction 0 to 1.
		game.play("3,5,split|");
		game.tap(3, 5);
		assertEquals(1, Grid.getGrid(3, 5).direction);
		// In direction 0 the split stops a falling block at 3,5. In direction 1 the block passes
		// through to 3,11.
		game.play("3,2,gravity|3,6,split|");
		assertEquals("[3,5,gravity, 3,6,split]", GameHarness.blocks());
		game.play("3,2,gravity|3,6,split,1|");
		assertEquals("[3,11,gravity, 3,6,split]", GameHarness.blocks());
		// In direction 0 the split is itself pulled to 3,3 and 3,9 stays. In direction 1, 3,9 is
		// pulled through the split to 3,3 and the split does not move. A burst likewise reaches
		// 3,9 through a direction-1 split.
		assertEquals("[3,2,normal, 3,3,split, 3,9,normal]", after("3,2,normal|3,6,split|3,9,normal|", 3, 2));
		assertEquals("[3,2,normal, 3,3,normal, 3,6,split]", after("3,2,normal|3,6,split,1|3,9,normal|", 3, 2));
		assertEquals("[3,6,split]", after("3,2,burst|3,6,split,1|3,9,normal|", 3, 2));
	}

	@Test
	public void tappingAnEmptyCellHighlightsItWithoutAMove() {
		// Cell 1,1 is empty. The tap only moves gridHighlight and records no move.
		assertEquals("[3,5,normal]", after("3,5,normal|", 1, 1));
		assertEquals(new Vec2d(1, 1), grid("gridHighlight"));
		assertEquals(0, moves());
	}

	@Test
	public void winningRecordsTheLevelAndTheWonScreenButtonsWork() {
		Level.loadLevel(1);
		GameHarness.settle();
		solve(1);
		// The win is saved in settings as HIGHEST_LEVEL 1 and LEVEL_COMPLETION_1 equal to 1.
		assertTrue(Level.isComplete(1));
		assertEquals(1, PopActivity.settings.getInt("HIGHEST_LEVEL", 0));
		assertEquals(1, PopActivity.settings.getInt("LEVEL_COMPLETION_1", 0));

		// Reset on the won screen reloads level 1 with all five of its blocks. The banner is
		// skipped before the solution is replayed.
		game.touch(center(Grid.xWonReset, Grid.yWonReset, Grid.wWonReset, Grid.hWonReset));
		assertEquals(1, Level.currentLevel());
		assertEquals(5, Grid.burstables.size());
		skipBanner();
		solve(1);
		game.touch(center(Grid.xWonNext, Grid.yWonNext, Grid.wWonNext, Grid.hWonNext));
		assertEquals(2, Level.currentLevel());
		assertFalse((Boolean) grid("won"));

		// Help is closed first, so the tap in skipBanner and the solution touches reach the banner
		// and the grid.
		Grid.clearHelp();
		skipBanner();
		solve(2);
		game.touch(center(Grid.xWonTitle, Grid.yWonTitle, Grid.wWonTitle, Grid.hWonTitle));
		assertEquals(Main.GameState.TITLE, Main.gameState);
	}

	@Test
	public void finishingTheLastLevelOfAWorldUnlocksTheNext() {
		// Levels 1 to 24 are marked won with value 1. That leaves world 2 locked until level 25 is
		// actually solved.
		for (int level = 1; level < 25; level++)
			Level.won(level, 1);
		assertTrue(Level.worldIsLocked(2));
		Level.loadLevel(25);
		GameHarness.settle();
		solve(25);
		assertFalse(Level.worldIsLocked(2));
		assertTrue(Main.unlockNewWorld);
	}

	@Test
	public void undoRestoresTheGridBeforeTheLastMoveAndResetReloads() {
		// Touches go to the center of each adjusted button rectangle.
		Vec2d undo = center(Grid.xUndoAdj, Grid.yUndoAdj, Grid.wUndoAdj, Grid.hUndoAdj);
		Vec2d reset = center(Grid.xResetAdj, Grid.yResetAdj, Grid.wResetAdj, Grid.hResetAdj);
		String level = "3,5,normal|3,8,normal|0,0,bubble|";
		game.play(level);
		String start = GameHarness.blocks();
		// The first tap pulls 3,8 to 3,6. The second tap pops the bubble, making two moves.
		game.tap(3, 5);
		game.tap(0, 0);
		String afterTwo = GameHarness.blocks();
		assertEquals(2, moves());
		game.touch(undo);
		assertEquals("[0,0,bubble, 3,5,normal, 3,6,normal]", GameHarness.blocks());
		assertEquals(1, moves());
		game.touch(reset);
		assertEquals(start, GameHarness.blocks());
		assertEquals(0, moves());
		// After the reset there is one move. The second undo finds an empty history and leaves the
		// start layout unchanged.
		game.tap(0, 0);
		game.touch(undo);
		game.touch(undo);
		assertEquals(start, GameHarness.blocks());
		assertFalse(start.equals(afterTwo));
	}

	@Test
	public void theMoveCounterShowsMovesAgainstPar() {
		final List<String> texts = new ArrayList<String>();
		// Records each drawText string instead of drawing it, so the frame's text can be searched.
		Canvas recording = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		Level.loadLevel(2);
		GameHarness.settle();
		Grid.clearHelp();
		// Makes only the first move of level 2's solution.
		game.touch(Grid.POSfromGridLOC(Burstables.decodeGridLOC(Level.solutions[2].split(",")[0])));
		Grid.draw(recording);
		// The counter reads moves over par. After one move it is "1/" followed by
		// solutionLengths[2].
		assertTrue(texts.toString(), texts.contains("1/" + Level.solutionLengths[2]));
	}

	@Test
	public void aLevelWithANewBlockTypeOpensItsHelpAndItsPagesTurn() {
		Level.loadLevel(1);
		// Level 1's lowest type with no help yet opens help at page 1 and records
		// HELP_SHOWN_TYPE_n in settings.
		Grid.findLowestUnhelpedType(Grid.burstablesToCompact(), true);
		assertTrue(Grid.displayHelp);
		assertEquals(1, Grid.helpLevel);
		assertTrue(PopActivity.settings.getBoolean("HELP_SHOWN_TYPE_n", false));
		Grid.processInput(center(MenuZoneCustom.xNextAdj, MenuZoneCustom.yNextAdj, MenuZoneCustom.wNextAdj, MenuZoneCustom.hNextAdj));
		assertEquals(Level.nextHelpLevel(1), Grid.helpLevel);
		Grid.processInput(center(MenuZoneCustom.xPrevAdj, MenuZoneCustom.yPrevAdj, MenuZoneCustom.wPrevAdj, MenuZoneCustom.hPrevAdj));
		assertEquals(1, Grid.helpLevel);
		// Levels 1 and 2 lead to the same next help page. The last level has none, which is shown
		// as -1.
		assertEquals(Level.nextHelpLevel(1), Level.nextHelpLevel(2));
		assertEquals(-1, Level.nextHelpLevel(Level.levelCount()));
		// A touch at (10,10), away from the page buttons, closes help.
		Grid.processInput(new Vec2d(10, 10));
		assertFalse(Grid.displayHelp);
	}

	@Test
	public void aLevelWithAnAuthorShowsItsBanner() {
		// highestLevel is raised past 201 before that level is loaded.
		Level.highestLevel = 300;
		Level.loadLevel(201);
		Grid.AuthorAttributionAnimations.initializePlaneAnimation();
		assertTrue((Boolean) GameHarness.field(Grid.AuthorAttributionAnimations.class, null, "drawBannerBitmap"));
		// The second load of the same level draws no banner and sets the toast flag instead.
		Level.loadLevel(201);
		Grid.AuthorAttributionAnimations.initializePlaneAnimation();
		assertFalse((Boolean) GameHarness.field(Grid.AuthorAttributionAnimations.class, null, "drawBannerBitmap"));
		assertTrue((Boolean) GameHarness.field(Grid.AuthorAttributionAnimations.class, null, "showAuthorAttributionToast"));
	}
}
