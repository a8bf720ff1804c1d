/*
 * Cannon block: a touch finds the last free cell before the nearest block or grid edge in each
 * direction, hides the cannon and spawns four BurstBall children in its cell. animate() pushes
 * each ball outward until it passes its end cell, then end() places it in the grid with a thud.
 * Once all four have landed, the cannon kills itself.
 */
package com.elrotec.puzzle.graBLOX;

public class BurstCannon extends Burstables
{
	private Burstables tempBlock;
	private static final int speed = 15;
	/**
	 * Per-call ball step: the base speed of 15 scaled to the screen on each axis.
	 */
	private static final int speedX = Grid.scaleX((float) speed);
	private static final int speedY = Grid.scaleY((float) speed);
	private Burstables leftB, rightB, topB, downB;
	private Vec2d end0, end1, end2, end3;
	private Burstables endOverlap;

	private boolean left, top, right, bottom;

	BurstCannon(Vec2d gridLOC, int direction)
	{
		super(gridLOC, direction);
		end0 = new Vec2d();
		end1 = new Vec2d();
		end2 = new Vec2d();
		end3 = new Vec2d();
		endOverlap = null;
		left = false;
		top = false;
		right = false;
		bottom = false;
	}

	@Override
	protected void finishConstruction()
	{
		this.bitBurst = BitmapManager
				.returnBitmap(BitmapManager.GRAB_CANNON);
		this.bitPopped = BitmapManager
				.returnBitmap(BitmapManager.GRAB_CANNON_POPPED);
		lilShadow = BitmapManager
				.returnBitmap(BitmapManager.GRAB_CANNON_SHADOW);
		updateRec();
	}

	/*
	 * Finds the end position in each of the four directions (the cell before
	 * the nearest block, or the grid edge) and spawns four balls that fly
	 * from this cell towards those end positions.
	 */
	public boolean touched()
	{
		//find loc 0
		tempBlock = Grid.whatsRightofMe(this, false);
		// end0 is the right end, end2 the left, end3 the top and end1 the bottom; with no blocking
		// neighbour, the edge column 7 or 0, or row 11 or 0, is used.
		if (tempBlock != null)
			end0 = new Vec2d(tempBlock.gridLOC.x - 1, tempBlock.gridLOC.y);
		else
			end0 = new Vec2d(7, gridLOC.y);
		
		tempBlock = null;
		tempBlock = Grid.whatsLeftofMe(this, false);
		if (tempBlock != null)
			end2 = new Vec2d(tempBlock.gridLOC.x + 1, tempBlock.gridLOC.y);
		else
			end2 = new Vec2d(0, gridLOC.y);
		
		tempBlock = null;
		tempBlock = Grid.whatsAboveMe(this, false);
		if (tempBlock != null)
			end3 = new Vec2d(tempBlock.gridLOC.x, tempBlock.gridLOC.y + 1);
		else
			end3 = new Vec2d(gridLOC.x, 0);
		
		tempBlock = null;
		tempBlock = Grid.whatsBelowMe(this, false);
		if (tempBlock != null)
			end1 = new Vec2d(tempBlock.gridLOC.x, tempBlock.gridLOC.y - 1);
		else
			end1 = new Vec2d(gridLOC.x, 11);
		
		tempBlock = null;
		leftB = new BurstBall(gridLOC, 0);
		rightB = new BurstBall(gridLOC, 0);
		topB = new BurstBall(gridLOC, 0);
		downB = new BurstBall(gridLOC, 0);
		
		leftB.parent = this;
		rightB.parent = this;
		topB.parent = this;
		downB.parent = this;
		leftB.topmost = true;
		rightB.topmost = true;
		topB.topmost = true;
		downB.topmost = true;
		
		animating = true;
		dying = true;
		invis = true;
		lilShadow = null;
		return true;
	}

	public void animate()
	{
		if (animating)
		{
			if (!left)
				leftB.POS.x -= speedX;
			if (!right)
				rightB.POS.x += speedX;
			if (!top)
				topB.POS.y -= speedY;
			if (!bottom)
				downB.POS.y += speedY;

			// A ball stops on the first call where it reaches its end cell's grid position plus
			// half a cell; its flag then halts movement and keeps end() from running twice.
			if (leftB.POS.x <= (Grid.getPOSx(end2.x) + (Grid.gridSizeX / 2))
					&& !left)
			{
				left = true;
				Grid.updateBurstGridLOC(leftB, end2);
				end(leftB);
			}
			if (rightB.POS.x >= (Grid.getPOSx(end0.x) + (Grid.gridSizeX / 2))
					&& !right)
			{
				right = true;
				Grid.updateBurstGridLOC(rightB, end0);
				end(rightB);
			}
			if (downB.POS.y >= (Grid.getPOSy(end1.y) + (Grid.gridSizeY / 2))
					&& !bottom)
			{
				bottom = true;
				Grid.updateBurstGridLOC(downB, end1);
				end(downB);
			}
			if (topB.POS.y <= (Grid.getPOSy(end3.y) + (Grid.gridSizeY / 2))
					&& !top)
			{
				top = true;
				Grid.updateBurstGridLOC(topB, end3);
				end(topB);
			}
			if (left && right && top && bottom)
			{
				animating = false;
				kill();
			}
		}
	}

	private void end(Burstables b)
	{
		// When a neighbour sits right beside the cannon, that ball ends in the cannon's own cell.
		// The first such ball is kept as endOverlap; a later one re-places endOverlap and is
		// killed, so only one ball stays there.
		if (b.gridLOC.equals(this.gridLOC))
		{
			if (endOverlap != null)
			{
				Grid.updateBurstGridLOC(endOverlap);
				b.kill();
				return;
			}
			else
				endOverlap = b;
		}
		SoundManager2.playFx(R.raw.fx_thud);
		b.topmost = false;
		b.parent = null;
		Grid.updateBurstGridLOC(b);
	}
}
