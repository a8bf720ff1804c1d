/*
 * A push block: when touched, it sends a shockwave out in each of the four directions and spins
 * itself once. On each side it slides the nearest block along until that block meets the next
 * block or reaches the board edge. touched() scans the neighbours and fills per-direction arrays
 * indexed 0 up, 1 right, 2 down, 3 left. animate() moves the shockwaves each frame, carries each
 * pushed block along and commits it to the grid. update() winds down the spin and drawMe() draws
 * the shockwaves and the spinning block. Animation stops, and Grid.setKillFlag() is called, only
 * once the spin, every shockwave and every pushed block have finished.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Arrays;

public class BurstPush extends Burstables{
	
	private static final int speed = 20;
	private static final int speedX = Grid.scaleX(speed), speedY = Grid.scaleY(speed);		
	/**
	 * Per-direction tables in NESW order: nextLOCOffset is the one-cell step back toward the
	 * pusher, so a pushed block stops beside its blocker; animSpeed is each shockwave's screen
	 * move per frame, so index 0 moves up (negative y).
	 */
	private static final Vec2d[] nextLOCOffset = new Vec2d[4],
								 animSpeed = new Vec2d[4];				
	private static Bitmap[] shockwaves = new Bitmap[4];
	private static Vec2d[] shockwaveDrawOffset = new Vec2d[4];
	private static final Paint paint = Grid.newPaintBase();
	
	static {
		nextLOCOffset[0] = new Vec2d(0, 1);// down
		nextLOCOffset[1] = new Vec2d(-1, 0);// left
		nextLOCOffset[2] = new Vec2d(0, -1);// up
		nextLOCOffset[3] = new Vec2d(1, 0);// right
		animSpeed[0] = new Vec2d(0, -speedY);
		animSpeed[1] = new Vec2d(speedX, 0);
		animSpeed[2] = new Vec2d(0, speedY);
		animSpeed[3] = new Vec2d(-speedX, 0);
		// The image is sized from the three-character string at full text size, then filled with
		// three single characters of growing size, each drawn further right.
		String text = ")))";
		float textSize = Grid.gridSizeY;
		paint.setTextSize(textSize);
	    paint.setColor(Color.rgb(255, 0, 255)); //TODO change to rgb(255,255,255)?
        Bitmap b = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)), (int) Math.ceil(paint.getTextSize()), Bitmap.Config.ARGB_8888);				
        Canvas c = new Canvas(b);
        text = ")";
        paint.setTextSize(0.8f*textSize);
        c.drawText(text, 0, b.getHeight()-Grid.scaleY(13), paint);
        paint.setTextSize(0.9f*textSize);
        c.drawText(text, Grid.scaleX(10), b.getHeight()-Grid.scaleY(12), paint);
        paint.setTextSize(textSize);
        c.drawText(text, Grid.scaleX(20), b.getHeight()-Grid.scaleY(11), paint);
        // The unrotated image faces right (index 1); rotating it by 90, 180 and 270 degrees gives
        // the down, left and up images, matching the NESW index order.
        shockwaves[1] = b;
        Matrix m = new Matrix();
		m.setRotate(90); 
		shockwaves[2] = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		m.setRotate(180); 
		shockwaves[3] = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		m.setRotate(270); 
		shockwaves[0] = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		// Each offset places its image just ahead of the shockwave position in its direction of
		// travel, centred across that direction.
		shockwaveDrawOffset[0] = new Vec2d(-shockwaves[0].getWidth()/2, -shockwaves[0].getHeight());
		shockwaveDrawOffset[1] = new Vec2d(0, -shockwaves[1].getHeight()/2);
		shockwaveDrawOffset[2] = new Vec2d(-shockwaves[2].getWidth()/2, 0);
		shockwaveDrawOffset[3] = new Vec2d(-shockwaves[3].getWidth(), -shockwaves[3].getHeight()/2);
		paint.setDither(false);
	}
	/**
	 * NESW holds the neighbour being pushed on each side and nextNESW the block beyond it;
	 * pushLOCStart and pushLOCDest are its start and target cells; animPOS and animLOC are the
	 * shockwave's screen position and cell.
	 */
	private Burstables[] NESW = new Burstables[4], nextNESW = new Burstables[4];
	private Vec2d[] pushLOCStart = new Vec2d[4], pushLOCDest = new Vec2d[4], animPOS = new Vec2d[4], animLOC = new Vec2d[4];
	/**
	 * animCountdown is the number of frames a pushed block is held on its target cell before it is
	 * committed.
	 */
	private int[] animCountdown = new int[4];
	private boolean[] shockwaveEnded = new boolean[4];
	private Matrix m = new Matrix();
	/**
	 * Degrees of spin still to run; set to 360 on touch.
	 */
	private int spin = 0;
	
	
	BurstPush(Vec2d gridLOC, int direction) {
		super(gridLOC, direction);
		// Allocated once so that touched() and animate() can update them in place.
		for (int i = 0; i < animPOS.length; ++i)
		{
			animPOS[i] = new Vec2d();
			animLOC[i] = new Vec2d();
		}
	}
	
	protected void finishConstruction()
	{
		bitBurst = BitmapManager.returnBitmap(BitmapManager.GRAB_PUSH);
		bitPopped = BitmapManager.returnBitmap(BitmapManager.GRAB_PUSH_POPPED);
		lilShadow = null;
		updateRec();
	}
	
	@Override
	public synchronized void animate()
	{		
		if (animating)
		{
		for (int i = 0; i < animPOS.length; ++i)
		{			
			// All four shockwaves move every frame, including those on sides with no neighbour.
			animPOS[i].add(animSpeed[i]);
			animLOC[i].set(Grid.gridLOCfromPOS(animPOS[i]));
		}
		boolean oldShockwaveEnded;
		
		// if a shockwave hits its starting destination, set flag.
		for (int i = 0; i < shockwaveEnded.length; ++i){
			if (shockwaveEnded[i] == false)
			{
			// With no neighbour on that side, the shockwave runs until animLOC.isVoid() is true;
			// otherwise it stops on the neighbour's starting cell, even when that neighbour does
			// not move.
			oldShockwaveEnded = shockwaveEnded[i];	
			if (pushLOCStart[i] == null)
				shockwaveEnded[i] = animLOC[i].isVoid();
			else
				shockwaveEnded[i] = animLOC[i].equals(pushLOCStart[i]);
			if (oldShockwaveEnded != shockwaveEnded[i]) {// shockwave just ended
				// If the neighbour will move, the position jumps to the neighbour's own screen
				// position so it slides from where it stands, and it is drawn on top while moving.
				if (pushLOCStart[i] != null && NESW[i] != null) {
					animPOS[i].set(NESW[i].POS);
					NESW[i].topmost = true;
					}
				}
			}
			}
				
		
		//if a pushed block reaches its destination, hold it for a frame,
		//and then snap it to the gridLOC, update the grid, set it to topmost=false
		for (int i = 0; i < NESW.length; ++i)
		{
			if (NESW[i] == null || pushLOCDest[i] == null)
				continue;
			if (!animLOC[i].equals(pushLOCDest[i]))
			{
				if (shockwaveEnded[i]) //move NESW along with the shockwave position
					NESW[i].POS.set(animPOS[i]);
			}else
			{
				// animCountdown starts at 1: on the first frame at the target it drops to 0 and
				// the position is still copied; on the next frame the block is committed.
				// touched() resets it to 1.
				if (animCountdown[i]-- > 0)
					NESW[i].POS.set(animPOS[i]);
				else
				{
					if (!(NESW[i] instanceof BurstGravity))
						SoundManager2.playFx(R.raw.fx_thud);
					// Clearing NESW and pushLOCDest marks this side as done for the completion
					// check below.
					Grid.updateBurstGridLOC(NESW[i], pushLOCDest[i], true);
					NESW[i].topmost = false;
					NESW[i] = null;
					pushLOCDest[i] = null;
				}
			}
		}
		// all done?
		boolean stillAnimating = (spin > 0) ? true : false; 
		for (int i = 0; !stillAnimating && i < NESW.length; ++i){
			if(shockwaveEnded[i] == false)
			{stillAnimating = true; break;}
			else if (NESW[i] != null)
			{stillAnimating = true; break;}
			}
		
		if (!stillAnimating)
			{animating = false; Grid.setKillFlag();}
		}
	}
	
	@Override
	public synchronized void drawMe(Canvas c)
	{
		if (animating)
		{
			// Only shockwaves still travelling are drawn.
			for (int i = 0; i < shockwaveEnded.length; ++i){
				if (shockwaveEnded[i] == false)
					c.drawBitmap(shockwaves[i], animPOS[i].x+shockwaveDrawOffset[i].x, animPOS[i].y+shockwaveDrawOffset[i].y, null);
			}
			if (spin > 0)
			{
				// spin the block around its center while the push is under way
				m.reset();
				// The angle 360-spin grows from 0 toward 360 as spin falls; the rotation is about
				// the bitmap centre, then translated so that centre lands on POS.
				m.setRotate((360-spin), recBurst.width()/2f, recBurst.height()/2f);
				m.postTranslate(POS.x-sizeX/2, POS.y-sizeY/2);				
				c.drawBitmap(getBitmap(), m, paint);		
				// The shadow comes back only in the last stretch of the spin (spin at most 60).
				drawShadow = spin <= 60;
			}else
			super.drawMe(c);			
		}
		else
			super.drawMe(c);		
	}
	
	@Override
	public void update()
	{
		super.update();
		// At 21 per update, 360 falls to 3 after 17 updates and to -18 after 18, which ends the
		// spin phase.
		if (animating && spin > 0)
			spin = spin - 21; //TODO calc properly (depends on speed)
	}
	
	@Override /*OnClick method*/
	public synchronized boolean touched()
	{
		// A touch while already animating is ignored and returns false.
		if (animating == false)
		{
			animating = true;
			SoundManager2.playFx(R.raw.fx_push_block);		
			for (int i = 0; i < animPOS.length; ++i){
				// Every shockwave starts from this block's own position and cell.
				animPOS[i].set(POS);
				animLOC[i].set(gridLOC);}
			Arrays.fill(animCountdown, 1);
			// SCAN	the four sides around the block to see if there is a burstable they can push
			NESW[0] = Grid.whatsAboveMe(this, false); 	NESW[1] = Grid.whatsRightofMe(this, false);
			NESW[2] = Grid.whatsBelowMe(this, false);  	NESW[3] = Grid.whatsLeftofMe(this, false);
			Arrays.fill(nextNESW, null);
			// For each neighbour, the next block further along the same direction decides where
			// the push stops.
			for (int i = 0; i < NESW.length; ++i)
				if (NESW[i] != null)
				{
					Burstables b = null;
					switch (i) {
					case 0:	b = Grid.whatsAboveMe(NESW[0], false); break;
					case 1: b = Grid.whatsRightofMe(NESW[1], false); break;
					case 2: b = Grid.whatsBelowMe(NESW[2], false); break;
					case 3: b = Grid.whatsLeftofMe(NESW[3], false); break;
					}
					nextNESW[i] = b;
				}
					
			
			// COMPUTE	the location of where to place the shifted, pushed block
			Arrays.fill(pushLOCDest, null);
			for (int i = 0; i < NESW.length; ++i)
			{
				if (NESW[i] != null)
				{ 
					// Example on the up side: a neighbour at (3,5) with a block at (3,2) gets
					// (3,2)+(0,1) = (3,3); with nothing above, it goes to (3,0).
					Vec2d dest = new Vec2d();
					// There's another burstable further along; stop right next to it
					if (nextNESW[i] != null)  
					{
						dest.set(nextNESW[i].gridLOC);
						dest.add(nextLOCOffset[i]);
					}
					// nothing further along, slide to the edge of the gameboard
					else 
					{
						// The board edges are fixed here at columns 0 and 7 and rows 0 and 11.
						switch (i) {
						case 0: dest.set(NESW[0].gridLOC.x, 0); break;	// NORTH
						case 1: dest.set(7, NESW[1].gridLOC.y); break;	// EAST
						case 2: dest.set(NESW[2].gridLOC.x, 11); break;	// SOUTH
						case 3: dest.set(0, NESW[3].gridLOC.y); break;	// WEST
						}
						
					}
					
					pushLOCDest[i] = dest;
				}					
			}
				
			Arrays.fill(pushLOCStart, null);
			for (int i = 0; i < pushLOCDest.length; ++i)
				if (NESW[i] != null)
				{
					// The start cell is recorded for every neighbour so its shockwave stops there;
					// a neighbour already on its target is dropped from NESW and pushLOCDest, so
					// it gets a shockwave but does not move.
					pushLOCStart[i] = new Vec2d(NESW[i].gridLOC);
					if (pushLOCDest[i].equals(NESW[i].gridLOC))
					{
						pushLOCDest[i] = null;
						NESW[i] = null;
					}
				}
			Arrays.fill(shockwaveEnded, false);
			spin = 360;
			return true;
		}		
		return false;
	}
	
	
	
}
