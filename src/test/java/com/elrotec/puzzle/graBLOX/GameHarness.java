/*
 * Drives PopActivity under Robolectric for the game tests. The constructor resets static game
 * state left by an earlier test, builds the activity, gives it window focus, and polls until the
 * title loop has built and activated a fresh main menu. Polling helpers advance the main looper
 * and also sleep real time, because the game runs on its own thread. settle instead calls
 * Grid.update and Grid.draw itself once drivePlaying has stopped that thread. The remaining
 * helpers read private statics by reflection, send taps as MotionEvents or as direct grid input,
 * and find dialog views by their label.
 */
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
		// The game keeps its state in statics, which outlive an activity as they outlive one on a
		// device. A test starts the game as a new process would: on the main menu.
		if (PopActivity.appInstance != null) {
			MenuSystem.returnW = 0;
			MenuSystem.clearCopy();
			Grid.DialogUtility.showingDialog = false;
			MenuSystem.clearOverlays();
			MenuZone.isZooming = false;
			MenuZone.zoomToLevel1 = false;
			Grid.resetCustomFlags();
			Level.clearAndSetCurrentLevel(0, false);
			setField(Grid.AuthorAttributionAnimations.class, "drawBannerBitmap", false);
			setField(MenuSystem.class, "zoomOutId", -1);
			setField(PopActivity.class, "adInitialShown", false);
			setField(PopActivity.class, "adInitialSkipped", false);
			PopActivity.AppPausedForAd = false;
			PopActivity.MusicPausedForAd = false;
			// adControl may be null, so it is only touched when present.
			if (PopActivity.adControl != null) PopActivity.adControl.internalAdShowing = false;
			// Creation then starts at the first layout, as in a new process, so the window has
			// focus before it ends. Started from onCreate, it could end inside setup() and pause
			// the game thread for good.
			setField(PopActivity.class, "measured", false);
		}
		// The title loop builds a new main menu when it starts.
		Object oldMainMenu = PopActivity.appInstance == null ? null : mainMenu();
		controller = Robolectric.buildActivity(PopActivity.class).setup();
		activity = controller.get();
		// Window focus is given before waiting for the game object, which is the order the reset
		// comment above depends on.
		controller.windowFocusChanged(true);
		// game is set by the creation thread. A minute covers a slow first start, and idleUntil
		// fails with the current state if that passes.
		idleUntil(() -> activity.game != null, 60000);
		// Calls surfaceCreated with the view's own holder; where DrawnSurfaceView is configured,
		// that is its bitmap holder.
		activity.game.surfaceCreated(activity.game.getHolder());
		// The menu is built before it becomes the active zone, which until then is the last test's.
		idleUntil(() -> !activity.blocked && Main.gameState == Main.GameState.TITLE && mainMenu() != null && mainMenu() != oldMainMenu
				&& activeZone() == mainMenu(), 60000);
		// A page change rebuilds the menu on the title loop's next update.
		idleUntil(() -> !(Boolean) field(MenuSystem.class, null, "invalidate"), 10000);
	}

	/**
	 * Finds only fields declared on type itself, not inherited ones, with private ones included.
	 * owner is null for statics. Any reflection failure becomes an AssertionError, so the test
	 * fails at once.
	 */
	static Object field(Class<?> type, Object owner, String name) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void setField(Class<?> type, String name, Object value) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			// Always passes a null owner, so this only works for static fields.
			f.set(null, value);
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

	/**
	 * Each round advances the looper clock 50 ms and sleeps 20 ms of real time, so the game thread
	 * also runs. The timeout counts wall time, not looper time. The failure message reports game
	 * state, active zone, zoom and level.
	 */
	static void idleUntil(java.util.function.BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out: state " + Main.gameState + ", zone "
					+ field(MenuSystem.class, null, "activeZone") + ", zooming " + MenuZone.isZooming + ", level " + Level.currentLevel());
			idle(50);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/**
	 * Ends the game thread so that a test drives the game loop itself: gameState PLAYING,
	 * Grid.processInput for a touch, Grid.update and Grid.draw for each frame.
	 */
	void drivePlaying() {
		// Stopping the thread first means update, draw and processInput are called only from the
		// test, never from two threads.
		activity.game.stopThread();
		// As the game thread does on each change of state; it turned the sound off as it ended.
		SoundManager2.toggleSound(PopActivity.settings.getBoolean("SOUND_PREF", true));
		Main.gameState = Main.GameState.PLAYING;
		// One looper second lets pending main-thread work finish before the test sends input.
		idle(1000);
	}

	/** Loads a level definition the way Level.loadLevel does and lets it come to rest. */
	void play(String level) {
		Level.clearAndSetCurrentLevel(1, false);
		Level.load(level);
		settle();
	}

	static Vec2d cell(int x, int y) {
		// Converts a grid cell to the screen point where the grid draws it.
		return Grid.POSfromGridLOC(new Vec2d(x, y));
	}

	/** The middle of a button drawn at x, y with width w and height h. */
	static Vec2d center(float x, float y, float w, float h) {
		// Sums are truncated when stored: center(10, 0, 31, 0) gives x 25.5, stored as 25.
		return new Vec2d(x + w / 2, y + h / 2);
	}

	void tap(int x, int y) {
		// Bypasses the view's touch queue by calling Grid.processInput directly, then runs frames
		// until the grid is still.
		Grid.processInput(cell(x, y));
		settle();
	}

	void touch(Vec2d point) {
		Grid.processInput(point);
		settle();
	}

	/**
	 * A shared canvas for settle's frames; the pixels drawn on it are never read.
	 */
	static final android.graphics.Canvas canvas = new android.graphics.Canvas(
			android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));

	/** Runs frames until no strand, animation or dying block is left for ten frames in a row. */
	static void settle() {
		// Counts consecutive quiet frames. Any busy frame resets the count to 0, so ten still
		// frames in a row are needed. The 20-second wall limit reports the blocks on failure.
		int still = 0;
		long end = System.currentTimeMillis() + 20000;
		while (still < 10) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the grid did not come to rest: " + blocks());
			Grid.update();
			Grid.draw(canvas);
			idle(30);
			// Busy means a strand controller, a block animation, grid animation, a pending kill, a
			// KIA entry or a queued chain remains.
			boolean busy = !StrandController.controllers.isEmpty() || Burstables.checkAnimate()
					|| (Boolean) field(Grid.class, null, "animating") || (Boolean) field(Grid.class, null, "killFlag")
					|| !((java.util.List<?>) field(Grid.class, null, "KIA")).isEmpty()
					|| !((java.util.List<?>) field(Grid.class, null, "chainQueue")).isEmpty();
			// An overlay or a dialog holds the game still.
			busy &= !Grid.showingOverlay() && !Grid.DialogUtility.showingDialog;
			still = busy ? 0 : still + 1;
		}
	}

	/** The live blocks as "x,y,type" sorted, for comparing grids. */
	static String blocks() {
		java.util.TreeSet<String> s = new java.util.TreeSet<String>();
		// Iterates over a copy so the list can change underneath without breaking the loop.
		// TreeSet sorts the entries as strings and drops duplicates; 5,7 and 2,2 give [2,2,normal,
		// 5,7,normal], and 10,... would sort before 2,....
		for (Burstables b : new java.util.ArrayList<Burstables>(Grid.burstables))
			if (!b.dying) s.add(b.gridLOC.x + "," + b.gridLOC.y + "," + Burstables.typeNames[b.getTypeIndex()]);
		return s.toString();
	}

	/** One touch event on the game view, which the game thread takes from its input queue. */
	static void touchEvent(int action, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0. dispatchTouchEvent hands the
		// event to the game view as the window would.
		PopActivity.appInstance.game.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger's tap on the game view. */
	static void tapMenu(float x, float y) {
		// Touches are dropped for half a second after a dialog opens.
		idleUntil(() -> !Grid.DialogUtility.isWaitingForDialog(), 2000);
		touchEvent(android.view.MotionEvent.ACTION_DOWN, x, y);
		touchEvent(android.view.MotionEvent.ACTION_UP, x, y);
		// 50 ms of looper time plus 300 ms of real time give the game thread time to take both
		// events from its queue.
		idle(50);
		try { Thread.sleep(300); } catch (InterruptedException e) { throw new AssertionError(e); }
	}

	static android.app.Dialog dialog() {
		// Lets a posted dialog appear first. The result is whatever was shown last, which can be
		// an earlier dialog if no new one opened.
		idle(100);
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	static String text(android.app.Dialog d, int id) {
		return ((android.widget.TextView) d.findViewById(id)).getText().toString();
	}

	/** Clicks the button or text with this label in the dialog. */
	static void click(android.app.Dialog d, String label) {
		// Buttons are searched before other text views, so a button wins when both carry the
		// label. Only exact text matches count.
		android.view.View b = find(d.getWindow().getDecorView(), label, android.widget.Button.class);
		if (b == null) b = find(d.getWindow().getDecorView(), label, android.widget.TextView.class);
		if (b == null) throw new AssertionError("no " + label);
		b.performClick();
		idle(100);
	}

	static android.widget.CheckBox findCheckBox(android.app.Dialog d) {
		return (android.widget.CheckBox) findType(d.getWindow().getDecorView(), android.widget.CheckBox.class);
	}

	private static android.view.View findType(android.view.View v, Class<?> type) {
		// A depth-first search in child order that returns the first view of the type, or null.
		if (type.isInstance(v)) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View f = findType(((android.view.ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		return null;
	}

	private static android.view.View find(android.view.View v, String label, Class<?> type) {
		// The cast relies on type being TextView or a subclass of it.
		if (type.isInstance(v) && label.equals(((android.widget.TextView) v).getText().toString())) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), label, type);
				if (f != null) return f;
			}
		return null;
	}

	static String string(int id, Object... args) {
		// With no arguments the plain lookup is used, so a string holding a literal percent sign
		// is not passed through formatting.
		return args.length == 0 ? PopActivity.appInstance.getString(id) : PopActivity.appInstance.getString(id, args);
	}

	/** A link opened while the game is in front: Android pauses it, hands it the intent and resumes it. */
	void open(android.content.Intent intent) {
		controller.pause().newIntent(intent).resume();
		idle(100);
	}

	static MenuZone activeZone() {
		return (MenuZone) field(MenuSystem.class, null, "activeZone");
	}

	static void tapMyWorldButton() {
		// Taps the centre of the My World button, computed from its adjusted position and size.
		tapMenu(MenuSystem.xCustomAdj + MenuSystem.wCustomAdj / 2, MenuSystem.yCustomAdj + MenuSystem.hCustomAdj / 2);
	}

	/** Opens My World as its button does after the first visit. */
	static MenuZoneCustom openMyWorld() {
		// Marks the play-before-build dialog as seen, so the tap goes straight to My World instead
		// of opening it.
		PopActivity.settings.edit().putBoolean("PLAY_BEFORE_BUILD_SHOWN", true).commit();
		tapMyWorldButton();
		idleUntil(() -> activeZone() instanceof MenuZoneCustom && slot(1) != null && !MenuZone.isZooming, 10000);
		return (MenuZoneCustom) activeZone();
	}

	static Button slot(int level) {
		// Reads the active zone's private button list. Returns the button whose id is the slot
		// number, or null while the zone has no such button.
		for (Object b : (java.util.List<?>) field(MenuZone.class, activeZone(), "buttons"))
			if (((Button) b).id == level) return (Button) b;
		return null;
	}

	static void tapSlot(int level) {
		// Throws NullPointerException if the slot is absent, so callers wait for the slot buttons
		// first.
		android.graphics.Rect r = slot(level).area;
		tapMenu(r.centerX(), r.centerY());
	}

	/** A touch in a level, then time for the game thread to play a few frames. */
	static void tapGrid(Vec2d point) {
		// As a player waits for the blocks to stop before the next tap.
		idleUntil(() -> !Grid.DialogUtility.isWaitingForDialog() && !Burstables.checkAnimate(), 5000);
		tapMenu(point.x, point.y);
		// 150 ms of real time on top of tapMenu's wait lets the game thread play the frames after
		// the tap.
		try { Thread.sleep(150); } catch (InterruptedException e) { throw new AssertionError(e); }
	}

	/** Opens the editor on an empty slot and closes the builder's help that the first visit brings. */
	static void openEditor(int level) {
		openBuilderHelp(level);
		// A tap at the back corner closes the builder's help.
		tapGrid(new Vec2d(5, 5));
	}

	/** Opens the editor on an empty slot and waits for the builder's help that the first visit brings. */
	static void openBuilderHelp(int level) {
		openMyWorld();
		tapSlot(level);
		// The editor counts as open only when play state, custom mode and the help overlay are all
		// reported.
		idleUntil(() -> Main.gameState == Main.GameState.PLAYING && Grid.isCustom() && Grid.displayHelp, 10000);
	}

	/** Builds level one's plus in the open editor and switches to solve mode. */
	static void buildPlusAndSolveMode() {
		// Places the centre block 3,5, then 3,1, 0,5, 6,5 and 3,9 around it, one tap each.
		for (int[] c : new int[][] { { 3, 5 }, { 3, 1 }, { 0, 5 }, { 6, 5 }, { 3, 9 } })
			tapGrid(cell(c[0], c[1]));
		tapSolveMode();
	}

	/** The Solve tab in the middle of the editor's top bar. */
	static void tapSolveMode() {
		// y is half the level bar's bottom edge; a bar from 20 to 80 gives y 40.
		tapGrid(new Vec2d(PopActivity.width / 2, (Grid.yLevelAdj + Grid.hLevelAdj) / 2));
	}

	void close() {
		// game is checked for null, and its thread is stopped before the lifecycle is taken down
		// to destroy.
		if (activity.game != null) activity.game.stopThread();
		controller.pause().stop().destroy();
	}
}
