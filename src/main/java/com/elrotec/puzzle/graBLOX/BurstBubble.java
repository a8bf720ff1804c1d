/*
 * Bubble block that pops on touch: touched() plays the pop effect, kills the block and returns
 * true, while finishConstruction loads its three bitmaps and sizes its rectangle.
 */
package com.elrotec.puzzle.graBLOX;

public class BurstBubble extends Burstables
{
	BurstBubble(Vec2d gridLOC, int direction)
	{
		super(gridLOC, direction);
	}
	
	protected void finishConstruction()
	{
		bitBurst = BitmapManager.returnBitmap(BitmapManager.GRAB_BUBBLE);
		bitPopped = BitmapManager.returnBitmap(BitmapManager.GRAB_BUBBLE_POPPED);
		lilShadow = BitmapManager.returnBitmap(BitmapManager.GRAB_BUBBLE_SHADOW);
		updateRec();
	}
	

	public boolean touched()
	{
		SoundManager2.playFx(R.raw.fx_pop);
		kill();
		return true;
	}
}
