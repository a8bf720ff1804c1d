package com.elrotec.puzzle.graBLOX;

/**
 * Plain block: touching it does nothing, so it only moves or dies through other blocks.
 */
public class BurstBall extends Burstables
{
	BurstBall(Vec2d gridLOC, int direction)
	{
		super(gridLOC, direction);
	}
	
	protected void finishConstruction()
	{
		bitBurst = BitmapManager.returnBitmap(1025);
		bitPopped = BitmapManager.returnBitmap(1040);
		lilShadow = BitmapManager.returnBitmap(1026);
		updateRec();
	}
	
	public boolean touched()
	{
		return false;
	}
}
