/*
 * Inert ball block, also spawned four at a time by BurstCannon; it loads its ball, popped and
 * shadow bitmaps and returns false from touched(), so touching it does nothing.
 */
package com.elrotec.puzzle.graBLOX;

public class BurstBall extends Burstables
{
	BurstBall(Vec2d gridLOC, int direction)
	{
		super(gridLOC, direction);
	}
	
	protected void finishConstruction()
	{
		bitBurst = BitmapManager.returnBitmap(BitmapManager.GRAB_BALL);
		bitPopped = BitmapManager.returnBitmap(BitmapManager.GRAB_BALL_POPPED);
		lilShadow = BitmapManager.returnBitmap(BitmapManager.GRAB_BALL_SHADOW);
		updateRec();
	}
	
	public boolean touched()
	{
		return false;
	}
}
