/*
 * Boots the game through GameHarness under Robolectric, prints its state to standard output and
 * renders one menu frame into a bitmap. The native graphics mode makes the Canvas really paint, so
 * the PNG holds actual pixels. The finally block closes the harness whatever step fails.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as Android would, on a 480x800 portrait screen, prints where it is and writes the
 * title screen to target/screen.png. Run it with the README's start command; the plain test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	@Test
	public void start() throws Exception {
		GameHarness game = new GameHarness();
		try {
			// The thread check tolerates a null Main.thread, so this line prints even when no game
			// thread exists.
			System.out.println("graBLOX: game state " + Main.gameState + ", world page " + MenuSystem.getSubW()
					+ ", input " + (game.activity.blocked ? "blocked" : "unblocked")
					+ ", game thread " + (Main.thread != null && Main.thread.isAlive() ? "running" : "stopped"));
			Bitmap screen = Bitmap.createBitmap(PopActivity.width, PopActivity.height, Bitmap.Config.ARGB_8888);
			MenuSystem.Draw(new Canvas(screen));
			File out = new File("target/screen.png");
			// try-with-resources closes the stream even if compress throws. The target directory
			// must already exist, or FileOutputStream throws. PNG is lossless, so the quality
			// argument of 100 has no effect.
			try (FileOutputStream stream = new FileOutputStream(out)) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("graBLOX: the title screen is up; picture in " + out.getPath());
		} finally {
			// Closing in finally keeps a failed step from leaving the game running into later
			// tests.
			game.close();
		}
	}
}
