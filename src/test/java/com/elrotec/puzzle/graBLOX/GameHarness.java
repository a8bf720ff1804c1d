package com.elrotec.puzzle.graBLOX;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts PopActivity the way Android does and waits for its creation thread to finish.
 */
final class GameHarness {
	final ActivityController<PopActivity> controller;
	final PopActivity activity;

	GameHarness() {
		controller = Robolectric.buildActivity(PopActivity.class).setup();
		activity = controller.get();
		controller.windowFocusChanged(true);
		idleUntil(() -> activity.game != null, 60000);
		activity.game.surfaceCreated(activity.game.getHolder());
		idleUntil(() -> !activity.blocked && Main.gameState == Main.GameState.TITLE && mainMenu() != null, 60000);
	}

	static Object field(Class<?> type, Object owner, String name) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static MenuZone mainMenu() {
		return (MenuZone) field(MenuSystem.class, null, "MainMenu");
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void idleUntil(java.util.function.BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle(50);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	void close() {
		activity.game.stopThread();
		controller.pause().stop().destroy();
	}
}
