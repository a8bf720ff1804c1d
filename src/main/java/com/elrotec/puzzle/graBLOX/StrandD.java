/*
 * Animates a strand that runs downward from the master block's cell. The constructor turns the
 * grid cells into pixels: size is the full extent, a column 10 * stretchX wide from the centre of
 * the start cell to the top edge of the end cell, and actual is the part shown. expand grows
 * actual.bottom over frameTimeOut milliseconds; endExpansion then goes straight into the grab
 * pause. grabRetract shrinks the rope over frameTimeIn milliseconds, dragging the grabbed block
 * with it until adjustGrabbed pins the block to the cell below the master.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Canvas;
import android.graphics.Rect;

public class StrandD extends Strand {
	
	StrandD(Vec2d from, Vec2d to) {
		super(from, to);
		// Expansion timing starts at the shared clock value when the strand is built.
		snapshotTime = currentTime;
		
		int tempSTARTx = Grid.getPOSx(startGrid.x) + Grid.gridSizeX / 2;
		int tempSTARTy = Grid.getPOSy(startGrid.y) + Grid.gridSizeY / 2;
		int tempENDx = Grid.getPOSx(endGrid.x) + Grid.gridSizeX / 2;
		int tempENDy = Grid.getPOSy(endGrid.y);
		
		// size and actual are separate Rect objects, so animating actual never changes size.
		size = new Rect( tempSTARTx - (int)(5 * PopActivity.stretchX) , tempSTARTy, 
				tempENDx + (int)(5 * PopActivity.stretchX), tempENDy + 1 );
		actual = new Rect( tempSTARTx - (int)(5 * PopActivity.stretchX) , tempSTARTy, 
				tempENDx + (int)(5 * PopActivity.stretchX), tempENDy + 1 );
		
		// This assigns the distance field declared in StrandD, which hides Strand's field of the
		// same name.
		distance = tempENDy - tempSTARTy;

		// The integer division is floored at 2. Example: distance 900 gives 900 / 425 = 2, so
		// soloSpeedIn is 2, and 900 / 200 = 4, so soloSpeedOut is 4.
		soloSpeedIn = distance / frameTimeIn > 2 ? distance / frameTimeIn : 2;
		soloSpeedOut = distance / frameTimeOut > 2 ? distance / frameTimeOut : 2;
	}

	int distance = 0; 

	@Override
	public Vec2d getFinalGridLOC() {
		// The grabbed block ends in the cell directly below the start cell.
		return new Vec2d(startGrid.x, startGrid.y+1);
	}
	
	public boolean fullExpand()
	{
		X+=soloSpeedOut;
		return false;
	}

	@Override
	public boolean grabRetract() {
		// percent runs from 1 down to 0 as elapsed time goes from 0 to frameTimeIn. Example: 170
		// ms gives 1 - 0.4 = 0.6, so with a height of 300 the bottom sits at top + 180. Snapping
		// sends any value below 0.05 to 0, so completion comes once elapsed time exceeds about 404
		// ms.
		currentDifference = currentTime - snapshotTime;

		percent = currentDifference / (float)(frameTimeIn);
		percent = 1 - percent;

		if(percent < 0)
			percent = 0;

		adjustPercent();

		actual.bottom = (int)((size.bottom - size.top) * percent) + size.top;

		if(grabbedBlock !=null) {
			// The block is placed below the rope's end by half plus a third of the claw bitmap
			// height, then clamped by adjustGrabbed.
			grabbedBlock.POS.y = actual.bottom +
				BitmapManager.returnBitmap(BitmapManager.G_CLAW1).getHeight()/2 + 
				BitmapManager.returnBitmap(BitmapManager.G_CLAW1).getHeight()/3;
			adjustGrabbed();
		}

		if(actual.bottom <= size.top)
			return true;
		else
			return false;
	}

	@Override
	public boolean fullRetract()
	{
		return false;
	}

	@Override
	public boolean retract()
	{
		return false;
	}

	@Override
	public boolean expand()
	{
		// Example: after 190 ms percent is 0.95, so the bottom is short of size.bottom and
		// expansion continues; 200 ms or more gives 1 and finishes.
		currentDifference = currentTime - snapshotTime;

		percent = currentDifference / (float)frameTimeOut;

		if(percent > 1)
			percent = 1;

		adjustPercent();

		actual.bottom = (int)((size.bottom - size.top) * percent) + size.top;

		if(actual.bottom >= size.bottom)
			return true;
		else
			return false;
	}

	@Override 
	public void startExpansion() 
	{
		// The rope starts one pixel tall at the top of its full extent.
		actual = new Rect( size.left, size.top, size.right, size.top + 1);
		ropeState = RopeState.expanding;
	}

	@Override 
	public void startFullExpansion() 
	{
		actual.left = size.left;
		actual.right = size.right;
		actual.top = size.top;
		actual.bottom = size.bottom;

		ropeState = RopeState.fullExpanding;
	}

	@Override 
	public void endExpansion() 
	{
		actual.left = size.left;
		actual.right = size.right;
		actual.top = size.top;
		actual.bottom = size.bottom;

		ropeState = RopeState.stopped;

		startGrab();
	}

	@Override 
	public void endFullExpansion() 
	{
		actual.left = size.left;
		actual.right = size.right;
		actual.top = size.top;
		actual.bottom = size.bottom;
	}

	@Override 
	public void startRetraction() {
		actual.left = size.left;
		actual.right = size.right;
		actual.top = size.top;
		actual.bottom = size.bottom;

		ropeState = RopeState.retraction;
	}

	@Override
	public void startGrab() {
		actual.left = size.left;
		actual.right = size.right;
		actual.top = size.top;
		actual.bottom = size.bottom;
		
		// Resetting counter makes the pause last framePauseTime + 1 update calls.
		counter = 0;

		ropeState = RopeState.grabPaused;
	}

	@Override 
	public void endRetraction() {}

	@Override 
	public void startFullRetraction() {
		actual.left = size.left;
		actual.right = size.right;
		actual.top = size.top;
		actual.bottom = size.bottom;

		ropeState = RopeState.fullRetraction;
	}

	public void adjustGrabbed( )
	{
		// Once the block has risen to or above the centre of the cell below the master, it is
		// pinned to that centre while the rope keeps shrinking.
		if(grabbedBlock!=null && grabbedBlock.POS.y <= Grid.getPOSy(masterBlock.gridLOC.y + 1) +  Grid.gridSizeY / 2)
		{
			grabbedBlock.POS.x =  Grid.getPOSx(masterBlock.gridLOC.x) + Grid.gridSizeX / 2;
			grabbedBlock.POS.y =  Grid.getPOSy(masterBlock.gridLOC.y + 1) + Grid.gridSizeY / 2;
		}
	}

	@Override
	public void draw(Canvas c)
	{
	 	super.draw(c);

	 	// The claw is drawn only on claw strands, placed from the rope's left edge and just above
	 	// its bottom.
	 	if(front) {
		 	c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.G_CLAW1), actual.left - 
		 		BitmapManager.returnBitmap(BitmapManager.G_CLAW1).getWidth()/2 + (int)(2 * PopActivity.stretchX), 
		 		actual.bottom - (int)(5 * PopActivity.stretchY), null);
	 	}
	}

}
