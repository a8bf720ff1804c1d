package com.elrotec.puzzle.graBLOX;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Turns Android touch events into either a single press or a drag (move), read by another thread
 * through the synchronized getters.
 */
public class UserInput {
	private static final int longTimeTol = 1000;	// max time between down and up for a press
	private static final int moveTimeTol = 300;		// threshold of time to disable moving
	private static final int moveTol = Grid.scaleX(10);	// threshold of distance to disable moving
	private long startTime;
	private Vec2d mCurrentTouch = new Vec2d();
	private Vec2d startTouch = new Vec2d();
	private Vec2d moveTouch = new Vec2d();
	private Vec2d endTouch = new Vec2d();
	private boolean moving = false;
	
	public UserInput() {
		mCurrentTouch.setVoid();
		startTouch.setVoid();
		moveTouch.setVoid();
		endTouch.setVoid();
	}
	
	/**
	 * A press needs release within 1000 ms and within three times moveTol of the down point. A
	 * drag starts once the touch passes 300 ms or moveTol from the down point, and only while
	 * playing a custom level.
	 */
	public synchronized void UpdateInput(MotionEvent event) {
		// release any overlays that are displaying if user touches screen
		Grid.DialogUtility.showingDialog = false;
		Button.startFading = true;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// reject touches if there's already a move or press
			if (hasPress() || hasMove()) {
				break;
			}
			clear();
			startTouch.set(event.getX(), event.getY());
			startTime = System.currentTimeMillis();
			break;
			
		case MotionEvent.ACTION_UP:		// fall through
		case MotionEvent.ACTION_CANCEL:
			// Cancel also ends a drag rather than discarding it, so the drag is always closed with
			// an end point.
			if (moving) {		// if currently moving anything
				// must set end move rather than cancel it
				endTouch.set(event.getX(), event.getY());
				moving = false;
				break;
			}
			long endTime = System.currentTimeMillis();	// record end time
			
			// a press only counts if released within the time limit
			if (withinTol(endTime, startTime, longTimeTol)) {
				// if the release point is outside the tolerance zone
				if (!withinTol((int) event.getX(), startTouch.x, moveTol * 3) || 
						!withinTol((int) event.getY(), startTouch.y, moveTol * 3)) {
					clear();	// clear out any touch data
				} else {	// press success
					mCurrentTouch.set(event.getX(), event.getY());
				}
			} else {
				clear();
			}		
			break;
		case MotionEvent.ACTION_MOVE:
			endTime = System.currentTimeMillis();	// record current time
			// unless we're not moving, it hasn't been too long since we pressed down and we're still within tolerance distance
			if (moving || !withinTol(endTime, startTime, (long) moveTimeTol) || 
					!withinTol((int) event.getX(), startTouch.x, moveTol) ||
					!withinTol((int) event.getY(), startTouch.y, moveTol)) {
				// start moving
				if (Main.gameState == Main.GameState.PLAYING && Grid.isCustom()) {
					// if we are in a custom game
					moving = true;
					moveTouch.set(event.getX(), event.getY());
				}
			}
			break;
		}
	}
	
	/**
	 * Absolute difference compared strictly, e.g. 1300 vs 1000 with tol 300 is outside. Order of
	 * arguments doesn't matter.
	 */
	private static boolean withinTol(long endTime, long startTime, long tol) {
		if (endTime < startTime) {
			return startTime - endTime < tol;
		} 
		return endTime - startTime < tol;
	}
	
	public synchronized void clear() {
		mCurrentTouch.setVoid();
		startTouch.setVoid();
		moveTouch.setVoid();
		endTouch.setVoid();
		moving = false;
	}
	
	// returns a copy of the current press position
	synchronized public Vec2d getPress() {
		return mCurrentTouch.copy();
	}
	
	synchronized public boolean hasPress() {
		return !mCurrentTouch.isVoid();
	}
	
	public synchronized boolean isMoving() {
		return moving;
	}
	synchronized public boolean hasMove() {
		// A finished drag still counts until clear(), so the consumer can read its end point.
		return moving || !endTouch.isVoid();
	}
	
	// returns startPos, updatePos, endPos
	synchronized public Vec2d[] getMove() {
		Vec2d[] move = new Vec2d[3];
		move[0] = startTouch.copy();
		move[1] = moveTouch.copy();
		move[2] = endTouch.copy();
		return move;
	}
	
	/**
	 * Returns true when the key is consumed. Overlays and blocking states take priority over the
	 * back and menu handling.
	 */
	public synchronized boolean processKeyDown(int keyCode, KeyEvent key) {
		Button.startFading = true;
		MenuSystem.disableZoom = false;
		
		// if what's new is being displayed
		if (MenuSystem.WhatsNew.displayWhatsNew) {
			if (MenuSystem.WhatsNew.displayCloseButton) {
				MenuSystem.WhatsNew.endAnimation();
			}
			return true;
		}
		
		if (Grid.displaySpinner) {
			return true;	// ignore all input
		}
		
		// if level zooming out, we ignore all cross-level inputs (key press, touch)
		if (MenuZone.zoomToLevel1) {
			return true;
		}
		
		// if currently responding to swiping input, we can't press buttons
		if (hasMove()) {
			return true;
		}
		
		// only process back key if it's not a repeat key
		if (keyCode == KeyEvent.KEYCODE_BACK && key.getRepeatCount() == 0) {
			if (Main.gameState == Main.GameState.PLAYING && Grid.showingOverlay()) {
				// if we're displaying overlay, clear display overlay
				if (Grid.isCustom() && Grid.displaySelector && Grid.displayHelp) {
					Grid.clearHelpOnce = true;
					return true;
				}
				Grid.clearOverlays();
				return true;
			}
			// otherwise let the menu system handle back
			boolean handled = MenuSystem.back();
			clear();
			return handled;
		} else if (keyCode == KeyEvent.KEYCODE_MENU && key.getRepeatCount() == 0 && !MenuSystem.beatTheGame) {
			switch (Main.gameState) {
			case TITLE:
				if (MenuSystem.showingOverlay()) {
					MenuSystem.clearOverlays();
				} else {
					MenuSystem.displaySettings = MenuSystem.canDisplaySettings();
				}
				break;
			case PLAYING:
				// The custom-level help over the selector is flagged to clear on a later pass, not
				// cleared here.
				if (Grid.isCustom() && Grid.displaySelector && Grid.displayHelp) {
					Grid.clearOverlaysOnce = true;
				} else if (Grid.showingOverlay()) {
					Grid.clearOverlays();
				} else {
					Grid.displaySettings = Grid.canDisplaySettings();
				}
				break;
			default:
				// ignore
				break;
			}
		}
		return false;
	}
}
