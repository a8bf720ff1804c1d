/*
 * Animates one rope segment as a per-frame state machine. update() switches on ropeState and calls
 * overridable hooks such as expand, retract and grabRetract. Its return code tells the owner
 * whether the strand is still running (1), finished with nothing pulled in (0), or finished after
 * pulling a block in (2). Timing compares the static currentTime, which the controller sets once
 * per frame, with each strand's snapshotTime. Subclasses keep the full extent in size and the
 * animated part in actual, which draw fills white and outlines in black.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class Strand {
	public static enum RopeState {expanding, fullExpanding, retraction, fullRetraction, grabRetraction, stopped, grabPaused};

	public RopeState ropeState = RopeState.stopped;
	public boolean animating = true;

	/**
	 * Static, so every strand updated in one frame sees the same clock value;
	 * StrandController.updateAll writes it before any strand updates.
	 */
	protected static long currentTime = 0;
	public static int speed = 5;
	int soloSpeedIn = 10;
	int soloSpeedOut = 10;

	long snapshotTime = 0;
	Long currentDifference;
	float percent;

	/**
	 * frameTimeOut and frameTimeIn are in milliseconds (StrandD divides elapsed time by them),
	 * while framePauseTime counts update calls.
	 */
	public static int frameTimeOut = 200;
	public static int framePauseTime = 4;
	public static int frameTimeIn = 425;
	int distance = 0; 
	public static int ropeBuffer = 750;

	Vec2d startGrid;
	Vec2d endGrid;

	Rect size;
	int startGridX;
	int startGridY;
	int endGridX;
	int endGridY;
	int direction;

	Rect actual;

	public Burstables grabbedBlock;
	public Burstables masterBlock;

	Canvas canvas;

	public int X = 0;

	public boolean front = true;

	public int counter = 0;

	Strand(Vec2d startGrid, Vec2d endGrid) {
		this.startGrid = startGrid;
		this.endGrid = endGrid;
	}

	private final int percentResolution = 5; //resolution of the rope movements
	/**
	 * Returns 1 unless a finishing state changes it; the stopped state falls through with 1.
	 */
	public int update() {
		int returnValue = 1;

		switch(ropeState)
		{
		case expanding: 
			animating = true;
			if(expand()) {
				endExpansion();
			}
		break;
		case fullExpanding: 
			animating = true;
			fullExpand(); 
		break;
		// A finished plain retraction reports 0 so the controller drops the strand.
		case retraction: 
			animating = true;
			if(retract()) {
				returnValue = 0;
			}
		break;
		case fullRetraction: 
			animating = true;
			fullRetract(); 
		break;
		case grabRetraction: 
			animating = true;
			// When the pull-in completes, the block's final grid cell is written before it is
			// queued or updated, and returning 2 marks the strand as having grabbed.
			if(grabRetract())
			{
				this.animating = false;

				if(grabbedBlock != null) {
					adjustFinalGrab();

					if(grabbedBlock instanceof BurstChainReaction) {
						Grid.addChainQueue((BurstChainReaction)grabbedBlock, masterBlock);
					}

					returnValue = 2;
					grabbedBlock.topmost = false;
					grabbedBlock.onUpdate();
				} else returnValue = 0;
			}
		break;
		case grabPaused: 
			// counter starts at 0 from startGrab, so with framePauseTime 4 the fifth call (counter
			// 5) switches state. snapshotTime is reset so the retraction's elapsed time starts
			// from zero.
			counter++;

			if(counter > framePauseTime) {
				ropeState = RopeState.grabRetraction;
				snapshotTime = currentTime;
			}

			// While paused, the grabbed block is flagged topmost unless it is a BurstSplit; the
			// flag is cleared again once the grab completes.
			if(grabbedBlock!=null&&!(grabbedBlock instanceof BurstSplit))
				grabbedBlock.topmost = true;
		break;
		}

		return returnValue;
	}

	// Rounds percent down to a multiple of percentResolution (in percent points)
	protected void adjustPercent() {
		// Example: percent 0.37 gives 37, then 37 / 5 = 7, then 35, so percent becomes 0.35.
		int adjustedPercent = (int)(percent * 100.0f) / percentResolution * percentResolution;

		percent = adjustedPercent / 100.0f;
	}

	/**
	 * Default hooks return false, so a strand that does not override them never reports completion
	 * from these states.
	 */
	public boolean fullExpand() { return false; }
	public boolean expand() { return false; }
	public boolean retract() { return false; }
	public boolean fullRetract() { return false; }
	public boolean grabRetract() { return false; }

	public void startExpansion() { }
	public void startFullExpansion() { }
	public void endExpansion() { }
	public void endFullExpansion() { }
	public void startRetraction() { }
	public void endRetraction() { }
	public void startFullRetraction() { }
	public void startGrab() { }
	public void adjustGrabbed( ) { }
	public abstract Vec2d getFinalGridLOC();

	public void adjustFinalGrab() {
		if(grabbedBlock!=null) {
			Grid.updateBurstGridLOC(grabbedBlock, getFinalGridLOC());
		}
	}

	public void draw(Canvas c) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);

		c.drawRect(actual, paint);

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((int)(2 * PopActivity.stretchX));

		c.drawRect(actual, paint);
	}

	/**
	 * One Paint is shared by all strands, so draw resets style and colour on each call.
	 */
	static Paint paint = Grid.newPaintBase();
}
