package com.elrotec.puzzle.graBLOX;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class LevelTest {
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
	public void loadingLevelOnePutsItsBlocksIntoTheGrid() {
		Level.loadLevel(1);
		int blocks = Level.levels[1].split("\\|").length;
		assertEquals(blocks, Grid.burstables.size());
	}
}
