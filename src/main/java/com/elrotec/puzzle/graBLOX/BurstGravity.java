/*
 * Gravity block with direction 0 right, 1 down, 2 left and 3 up. onUpdate() and checkAllFalling()
 * reach checkFalling, which starts a fall when isFallingAllowed agrees and the next cell is free.
 * update() then runs continueFalling each tick, and endFalling once the block settles. Rotated
 * bitmaps are cached per direction in static arrays shared by every gravity block.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Burstable block that falls towards the direction denoted by its
 * {@link #direction} field until it hits another block or the grid edge.
 */
public class BurstGravity extends Burstables {
	public static final int GRID_SPEED_DIVISOR = 2;
	/**
	 * Filled lazily by updateDirection and reused by every gravity block facing the same way.
	 */
	private static Bitmap[] gravities = new Bitmap[4];
	private static Bitmap[] shadows = new Bitmap[4];
	/**
	 * Sentinel that nextBlox returns past the grid edge, so isNextFull treats the edge as a full
	 * cell.
	 */
	private static Burstables BurstEndPoint = Dummy();
	private int freeFall = 0;
	int speedX = 0;
	int speedY = 0;
	int xOffset = 0;
	int yOffset = 0;
	boolean falling = false;

	BurstGravity(Vec2d gridLOC, int direction) {
		super(gridLOC, direction);
	}

	public static boolean checkAnimate() {
		// true if any gravity block in the grid is falling
		synchronized (Grid.class) {
			for (Burstables b : Grid.burstables) {
				if ((b instanceof BurstGravity) && ((BurstGravity) b).falling)
					return true;
			}
			return false;
		}
	}

	
	protected void finishConstruction() {
		bitPopped = BitmapManager
				.returnBitmap(BitmapManager.GRAB_GRAVITY_POPPED);
		updateDirection(this.direction);
	}

	
	public void updateDirection(int direction)
	{
		super.updateDirection(direction);
		// The bounded direction kept by super indexes the cache and sets the rotation; direction 2
		// turns the bitmap 180 degrees.
		direction = this.direction;
		if ((gravities[direction] == null) || (shadows[direction] == null))
		{
			Bitmap b = BitmapManager.returnBitmap(BitmapManager.GRAB_GRAVITY),
					s = BitmapManager.returnBitmap(BitmapManager.GRAB_GRAVITY_SHADOW);
			Matrix m = new Matrix();
			m.postRotate(90 * (direction));
			bitBurst = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
			lilShadow = Bitmap.createBitmap(s, 0, 0, s.getWidth(), s.getHeight(), m, true);
			gravities[direction] = bitBurst;
			shadows[direction] = lilShadow;
		}
		else
		{
			bitBurst = gravities[direction];
			lilShadow = shadows[direction];
		}
		updateRec();
	}

	public Bitmap scaleVectorFromDisk(int w, int h) {
		// Quarter turns swap the axes, so the source is scaled with width and height exchanged and
		// the rotated result comes out w by h.
		if (direction == 1 || direction == 3) // up or down
		{
			int temp = w;
			w = h;
			h = temp;
		}
		Bitmap b = super.scaleVectorFromDisk(w, h);
		if ((direction != 0) && (direction != Integer.MAX_VALUE))
		{
			Matrix m = new Matrix();
			m.postRotate(90 * (direction));
			b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m,
					true);
		}
		return b;
	}

	public int getBoundedDirection(int direction) {
		if (direction < 0 || direction > 3)
			direction = 1;
		return direction;
	}

	/**
	 * Called from Grid to check if the Gravity objects have some free gridLOC's
	 * to slide through.
	 */

	public static synchronized void checkAllFalling(boolean ignoreChainAnimating) {
		if (!isFallingAllowed(ignoreChainAnimating))
			return;
		synchronized (Grid.class) {
			for (Burstables b : Grid.burstables) {
				if (b instanceof BurstGravity)
					((BurstGravity) b).checkFalling(ignoreChainAnimating);
			}
		}
	}

	private void startFalling() {
		animating = true;
		falling = true;
		topmost = true;
		speedX = 0;
		speedY = 0;
		xOffset = 0;
		yOffset = 0;
		// Grants one extra move after the next cell turns out to be full.
		freeFall = 1;
		// 0 right, 1 down, 2 left, 3 up
		switch (direction) {
		case 0:
			// Half a cell per update, so gridSizeY 100 gives speedY 50 and two updates per cell.
			speedX = Grid.gridSizeX / GRID_SPEED_DIVISOR;
			break;
		case 1:
			speedY = Grid.gridSizeY / GRID_SPEED_DIVISOR;
			break;
		case 2:
			speedX = -Grid.gridSizeX / GRID_SPEED_DIVISOR;
			xOffset = -1;
			break;
		case 3:
			speedY = -Grid.gridSizeY / GRID_SPEED_DIVISOR;
			yOffset = -1;
			break;
		}
	}

	/**
	 * @return false when it's time to re-enter the grid
	 */
	private boolean continueFalling() {
		boolean nextFull;
		animating = true;
		nextFull = (isNextFull(gridLOC) || dying || invis);
		if (!nextFull || freeFall > 0) {
			POS.x += speedX;
			POS.y += speedY;
			Vec2d posAdj = new Vec2d(POS).add(xOffset, yOffset);
			Vec2d newLOC = Grid.getBoundedLOC(posAdj);
			if (!nextFull) {
				// While the path is free, the block is re-registered at its new cell without the
				// final flag and the check is redone from there.
				Grid.updateBurstGridLOC(this, newLOC, false);
				nextFull = isNextFull(newLOC);
			} else
				freeFall--;
		}
		// Trace: the call whose move reveals a full next cell keeps falling because freeFall is
		// still 1. The next call moves once more, drops freeFall to 0 and registers the block with
		// the final flag.
		if (nextFull && freeFall <= 0) {
			Grid.updateBurstGridLOC(this, gridLOC, true);
			return false;
		}
		return true;
	}

	public boolean isNextFull(Vec2d curLOC)
	{
		boolean result = false;
		Burstables b = nextBlox(curLOC);
		boolean nextAlive = ((b != null) && !b.dying && !b.invis);
		boolean nextSplit = (b instanceof BurstSplit);
		// A living, visible BurstSplit stops the fall only when it lies across the fall axis
		// (different direction parity). One on the same axis is passed, and so is any dying or
		// invisible block.
		boolean splitStop = (nextAlive && nextSplit && (b.direction % 2 != direction % 2));
		boolean bloxStop = (!nextSplit && nextAlive);
		return (b == BurstEndPoint || splitStop || bloxStop) ? true : result;
	}

	/**
	 * @return the neighbor next to the Vec2d given in the direction of this
	 *         object's gravity
	 */
	private Burstables nextBlox(Vec2d curLOC) {
		Burstables b = null;
		boolean endPoint = false;
		switch (direction) {
		case 0:
			endPoint = (curLOC.x >= 7);
			b = (endPoint) ? BurstEndPoint : Grid.getGrid(curLOC.x + 1, curLOC.y);
			break;
		case 2:
			endPoint = (curLOC.x <= 0);
			b = (endPoint) ? BurstEndPoint : Grid.getGrid(curLOC.x - 1, curLOC.y);
			break;
		case 1:
			endPoint = (curLOC.y >= 11);
			b = (endPoint) ? BurstEndPoint : Grid.getGrid(curLOC.x, curLOC.y + 1);
			break;
		case 3:
			endPoint = (curLOC.y <= 0);
			b = (endPoint) ? BurstEndPoint : Grid.getGrid(curLOC.x, curLOC.y - 1);
			break;
		}
		return b;
	}

	private void endFalling() {
		Burstables b = nextBlox(gridLOC);
		// Thud unless the neighbour is a gravity block that is still animating.
		if (b != null && !((b instanceof BurstGravity) && b.animating))
			SoundManager2.playFx(R.raw.fx_thud);
		// Landing against a chain block queues it in Grid together with this block.
		if (b instanceof BurstChainReaction)
			Grid.addChainQueue((BurstChainReaction)b, this);
		animating = false;
		falling = false;
		topmost = false;
		Grid.setKillFlag();
	}
	
	public void onUpdate()
	{
		super.onUpdate();
		checkFalling(false);
	}

	private void checkFalling(boolean ignoreChainAnimating) {
		if (!grabbed && isFallingAllowed(ignoreChainAnimating)
				&& Grid.gridLOCinGrid(gridLOC) && !isNextFull(gridLOC)
				&& !dying && !invis)
			startFalling();
	}

	private static boolean isFallingAllowed(boolean ignoreChainAnimating) {
		// Falls are never allowed on a custom grid. Otherwise the grid must be idle, or
		// isInitialAnimatingSolo must hold for the gravity types, or for ChainReaction plus them
		// when ignoreChainAnimating is set.
		return !Grid.isCustom()
				&& (!Grid.isAnimating() || Grid
						.isInitialAnimatingSolo(BurstType.Gravity,
								BurstType.Gravity1, BurstType.Gravity2,
								BurstType.Gravity3)
						|| (ignoreChainAnimating && Grid
								.isInitialAnimatingSolo(BurstType.ChainReaction,
										BurstType.Gravity, BurstType.Gravity1,
										BurstType.Gravity2, BurstType.Gravity3)));
	}

	public void update() {
		super.update();
		if (!falling)
			return;
		if (continueFalling())
			return;
		endFalling();
	}

	public synchronized boolean grabble(Burstables grabber, int i) {
		// A falling block cannot be grabbed.
		return (!falling) ? super.grabble(grabber, i) : false;
	}

	public boolean touched() {
		return false;
	}
}
