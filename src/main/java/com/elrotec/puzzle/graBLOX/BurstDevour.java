/*
 * Devour block: the first touch kills every living block sharing its row or column. It then shakes
 * and draws vertical and horizontal blast bitmaps for half a second before killing itself.
 * touched() starts the timer that animate() checks on each call, and later touches return false.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Canvas;

public class BurstDevour extends Burstables
{
	Long timeStamp;
	
	BurstDevour(Vec2d gridLOC, int direction)
	{
		super(gridLOC, direction);
	}
	
	@Override
	protected void finishConstruction()
	{
		lilShadow = null;
		playedDeathCap = true;
		bitBurst = BitmapManager.returnBitmap(BitmapManager.GRAB_DEVOUR);
		bitPopped = BitmapManager.returnBitmap(BitmapManager.GRAB_DEVOUR_POPPED);
		updateRec();
	}
	
	public void animate()
	{
		if (!animating) return;
		shake = true;
		rector = 10;
		// Wall-clock time is used here rather than Strand.currentTime; after 500 ms the animation
		// ends.
		if (System.currentTimeMillis() - timeStamp > 500)
		{
			animating = false;
			kill();
		}
	}
	
	public boolean touched()
	{
		if (!touched)
		{
			touched = true;
			animating = true;
			topmost = true;
			dying = true;
			SoundManager2.playFx(R.raw.fx_devour);
			// kill every living block in this row and column
			for (Burstables b : Grid.burstables)
			{
				// Blocks already dying are skipped, and so is this block, which is itself already
				// marked dying.
				if (b == null || b == this || b.dying)
					continue;
				if (b.gridLOC.equals(gridLOC) || b.gridLOC.y == gridLOC.y || b.gridLOC.x == gridLOC.x)
					b.kill();
			}
			timeStamp = System.currentTimeMillis();
			return true;
		}
		return false;
	}
	
	public void drawMe(Canvas c)
	{
		if (invis)
			return;
		
		updateRec();
		recBurst.offsetTo((int) POS.x - (recBurst.width() / 2), (int) POS.y
				- (recBurst.height() / 2));
		if (!animating)
		{
			super.drawMe(c);
		}
		else
		{
			// While blasting, the rectangle is moved back by half of OFFSET and both blast bitmaps
			// are centred on it with fixed scaled nudges, the vertical one raised half a cell.
			recBurst.offsetTo(
					((int) POS.x - (bitBurst.getWidth() / 2)) - ((int) OFFSET / 2),
					((int) POS.y - (bitBurst.getHeight() / 2)) - ((int) OFFSET / 2));
			
			c.drawBitmap(
					BitmapManager.returnBitmap(BitmapManager.GRAB_DEVOUR_BLAST_V),
					(recBurst.centerX() - (BitmapManager
							.returnBitmap(BitmapManager.GRAB_DEVOUR_BLAST_V).getWidth() / 2))
							+ ((int) (PopActivity.stretchMin * 0.61f)),
							(recBurst.centerY() - (BitmapManager
									.returnBitmap(BitmapManager.GRAB_DEVOUR_BLAST_V).getHeight() / 2))
									- (Grid.gridSizeY / 2), null);
			c.drawBitmap(
					BitmapManager.returnBitmap(BitmapManager.GRAB_DEVOUR_BLAST_H),
					((recBurst.centerX() - (BitmapManager
							.returnBitmap(BitmapManager.GRAB_DEVOUR_BLAST_H).getWidth() / 2))
							- (Grid.scaleMin(50f) / 2))
							+ ((int) (PopActivity.stretchMin * 2f)),
							recBurst.centerY()
							- (BitmapManager.returnBitmap(BitmapManager.GRAB_DEVOUR_BLAST_H)
									.getHeight() / 2), null);
		}
	}
}
