package com.elrotec.puzzle.graBLOX;

public class BurstBubble extends Burstables
{
	BurstBubble(Vec2d gridLOC, int direction)
	{
		super(gridLOC, direction);
	}
	
	protected void finishConstruction()
	{
		bitBurst = BitmapManager.returnBitmap(1029);
		bitPopped = BitmapManager.returnBitmap(1043);
		lilShadow = BitmapManager.returnBitmap(1030);
		updateRec();
	}
	

	/**
	 * Pops on touch: plays the pop sound, kills itself and reports the touch as handled.
	 */
	public boolean touched()
	{
		SoundManager2.playFx(R.raw.fx_pop);
		kill();
		return true;
	}
}
