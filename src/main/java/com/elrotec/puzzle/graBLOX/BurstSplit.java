/*
 * A split block with two orientations, 0 and 1, toggled by touch. Each orientation has full,
 * popped and two reduced images, shared by all instances. On each update it first handles
 * transparency, then picks its image from the grid cell it stands on. It uses the full image when
 * it is the block the grid holds there, and a slightly smaller one otherwise. It uses a smaller
 * image aligned to the bottom-right when the cell holds a split block of the same orientation.
 * sortPriority travels in the compact extra data and is cleared whenever the block moves to
 * another cell.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BurstSplit extends Burstables{
	/**
	 * Static, so they are loaded once and shared by every instance.
	 */
	private static Bitmap[] bitBursts = new Bitmap[2], 
							bitPops = new Bitmap[2], 
							smallBitBursts = new Bitmap[2],
							smallestBitBursts = new Bitmap[2];
	public int sortPriority = 0;
	/**
	 * Arms a one-frame delay before the block leaves draw-behind mode.
	 */
	private boolean drawBehindDisableNextFrame = false; 
	
	
	BurstSplit(Vec2d gridLOC, int direction) {
		super(gridLOC, direction);
	}
	
	protected void finishConstruction(){
		// Runs only for the first instance built, while the shared images are still unloaded.
		if (bitBursts[0] == null){
		bitBursts[0] = BitmapManager.returnBitmap(BitmapManager.GRAB_SPLIT);
		bitBursts[1] = BitmapManager.returnBitmap(BitmapManager.GRAB_SPLIT1);
		bitPops[0] = BitmapManager.returnBitmap(BitmapManager.GRAB_SPLIT_POPPED);
		bitPops[1] = BitmapManager.returnBitmap(BitmapManager.GRAB_SPLIT1_POPPED);
		int xDecrease = Grid.scaleX(1),
   		    yDecrease = Grid.scaleY(1);
		// Small images are one scaled unit narrower and shorter than the full ones.
		smallBitBursts[0] = Bitmap.createScaledBitmap(bitBursts[0], bitBursts[0].getWidth()-xDecrease, bitBursts[0].getHeight()-yDecrease, true);
		smallBitBursts[1] = Bitmap.createScaledBitmap(bitBursts[1], bitBursts[1].getWidth()-xDecrease, bitBursts[1].getHeight()-yDecrease, true);
		Bitmap temp1 = Bitmap.createScaledBitmap(bitBursts[0], bitBursts[0].getWidth()-xDecrease*4, bitBursts[0].getHeight()-yDecrease*4, true);
		Bitmap temp2 = Bitmap.createScaledBitmap(bitBursts[1], bitBursts[1].getWidth()-xDecrease*4, bitBursts[1].getHeight()-yDecrease*4, true);
		
		// Smallest images keep the full canvas size with the picture shrunk by four scaled units
		// and drawn at the bottom-right; e.g. a 100x100 image with a 2-pixel unit gives 92x92
		// drawn at (8,8).
		smallestBitBursts[0] = Bitmap.createBitmap(bitBursts[0].getWidth(), bitBursts[0].getHeight(), bitBursts[0].getConfig());
		smallestBitBursts[1] = Bitmap.createBitmap(bitBursts[1].getWidth(), bitBursts[1].getHeight(), bitBursts[1].getConfig());
		Canvas c = new Canvas(smallestBitBursts[0]);
		    	c.drawBitmap(temp1, smallestBitBursts[0].getWidth()-temp1.getWidth(), smallestBitBursts[0].getHeight()-temp1.getHeight(), null);
		Canvas c1 = new Canvas(smallestBitBursts[1]);
		    	c1.drawBitmap(temp2, smallestBitBursts[1].getWidth()-temp2.getWidth(), smallestBitBursts[1].getHeight()-temp2.getHeight(), null);   			
		}  	    	
        lilShadow = null;
        updateDirection(direction);
	}
	
	@Override
	//return a scaled bitmap FROM DISK, to be used as a cached bitmap in memory
	public Bitmap scaleVectorFromDisk(int w, int h){
		// Orientation 1 loads its own vector asset; orientation 0 uses the base version.
		if (direction == 1)
			return BitmapManager.loadPictureAssetNoInterrupt("vector/images/split1.svg", w, h, false, false, PopActivity.appInstance);
		else
			return super.scaleVectorFromDisk(w, h);
	}
	
	@Override
	public void updateDirection(int direction){
		super.updateDirection(direction);
		// Reads this.direction after the base call has applied it.
		bitBurst = bitBursts[this.direction];
		bitPopped = bitPops[this.direction];
		updateRec();
	}
	
	public int getBoundedDirection(int direction)
	{
		// Anything outside 0..1 maps to 0; e.g. 2 or -1 gives 0.
		if (direction < 0 || direction > 1)
			return 0;
		else
			return direction;
	}
	
	@Override
	public boolean touched()
	{
		// Flips 0 to 1 and 1 to 0, and always reports the touch as handled.
		updateDirection((direction+1)%2);
		return true;
	}
	
	@Override
	public synchronized void setGridLOC(Vec2d l)
	{
		// Only a move to a different cell resets sortPriority; setting the same cell keeps it.
		if (!gridLOC.equals(l))
			sortPriority = 0;
		super.setGridLOC(l);
	}
	
	@Override
	public int getCompactExtraData(){
		// sortPriority is what this block stores as its compact extra data.
		return sortPriority;
	}
	@Override
	public void setCompactExtraData(int data){
		sortPriority = data;
	}
	
	@Override
	public void update(){
		updateTransparency();
		//if the grid isn't initially animating, compare the bitmap against the grid bitmap, and reset if necessary
		if(!Grid.isInitialAnimating(BurstType.Gravity))
		{if (Grid.gridMatch(this) == false){
				//if gridMatch() is false, this is the mini-version
				Burstables b = Grid.getGrid(gridLOC);
				// An empty cell returns here, which also skips the dying reset and super.update().
				if (b == null) //nothing on the grid here, skip this update
					return;
				if (b instanceof BurstSplit && b.direction == this.direction)
					bitBurst = smallestBitBursts[direction];
				else
					bitBurst = smallBitBursts[direction];
			}
			else
				bitBurst = bitBursts[direction];
			updateRec();
		}
		
		if (dying)
		{
			// A dying block is drawn with no shift offset.
			shiftX = 0;
			shiftY = 0;
		}
		
		super.update();
	}

	private void updateTransparency()	
	{
		// Nothing happens for ephemeral blocks or while gravity's initial animation runs.
		if (!Grid.isEphemeral(this) && !Grid.isInitialAnimating(BurstType.Gravity))
		{
			Burstables currentGrid = Grid.getGrid(gridLOC);
			boolean bGravAnimating = currentGrid instanceof BurstGravity && currentGrid.animating;
			
			//skip while a gravity block on this spot is still moving
			if (bGravAnimating ||
				(Grid.isInitialAnimating(BurstType.Push) && currentGrid instanceof BurstGravity
				&& !((BurstGravity) currentGrid).isNextFull(gridLOC)))
			{
				//moving objects don't need transparency
			}else if (currentGrid == null || currentGrid == this)
			{
				// Leaving draw-behind takes two consecutive frames with the cell empty or holding
				// this block: the first arms the flag, the second restores full alpha and starts a
				// bounce.
				if (drawBehind == true)
				{
					if (drawBehindDisableNextFrame == false)
						drawBehindDisableNextFrame = true;
					else
					{
						drawBehind = false;
						drawBehindDisableNextFrame = false;
						startBounce();
						bitBurstAlpha = 255;
					}
				}	
			}
			else if (!currentGrid.dying || (currentGrid.dying && dying)) 
			{
				// Another occupant that is alive, or both blocks dying, puts this block behind at
				// half alpha and cancels any pending exit.
				drawBehindDisableNextFrame = false;
				if (!drawBehind)
				{
					drawBehind = true;
					bitBurstAlpha = 128;
				}					
			}
		}			
	}// end updateTransparency
	
	
}
