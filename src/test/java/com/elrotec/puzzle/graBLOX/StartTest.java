/*
 * Checks several things after the harness starts the game. The game object exists, the state is
 * TITLE and input is unblocked. The main menu builds at least nine buttons within five seconds
 * while the game thread is alive. Closing the harness then ends that thread.
 */
package com.elrotec.puzzle.graBLOX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class StartTest {
	@Test
	public void theGameStartsToTheTitleScreenAndItsThreadEndsWithIt() {
		GameHarness game = new GameHarness();
		// The thread is kept before close so the last assertion checks this very thread, whatever
		// close does to Main.thread.
		Thread thread = Main.thread;
		try {
			assertNotNull(game.activity.game);
			assertEquals(Main.GameState.TITLE, Main.gameState);
			assertFalse(game.activity.blocked);
			List<?> buttons = (List<?>) GameHarness.field(MenuZone.class, GameHarness.mainMenu(), "buttons");
			// The buttons list is private to MenuZone and fills after start-up, so it is read by
			// reflection and polled, not checked once.
			GameHarness.idleUntil(() -> buttons.size() >= 9, 5000);
			assertTrue(Main.thread.isAlive());
		} finally {
			game.close();
		}
		assertFalse(thread.isAlive());
	}
}
