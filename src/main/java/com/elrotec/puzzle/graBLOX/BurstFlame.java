/*
 * Flame sprite that a bomb moves across the grid. It cannot be saved and ignores touches, and once
 * dying it cycles through three direction-specific frames at 12 frames per second.
 */
package com.elrotec.puzzle.graBLOX;

/**
 * Flame spawned by a {@link BurstBurst} @see {@link BurstBurst#touched()}
 */
public class BurstFlame extends Burstables
{
	int currentFrame = 0;
	private final static int FPS = 12, FRAME_COUNT = 3, milliFrame = (1000/FPS);
	long lastTime = -1;

	public BurstFlame(Vec2d gridLOC, int direction)
	{
		super(gridLOC, direction);
		this.canSave = false;
	}
	@Override
	protected void finishConstruction()
	{
		// A random start frame keeps the four flames of one blast out of step.
		currentFrame = rand.nextInt(FRAME_COUNT);
		updateBitmap();
		updateRec();
		shake = true;
		topmost = true;
		animating = true;
		lilShadow = null;
		playedDeathCap = true;
	}

	public int getBoundedDirection(int direction)
	{
		// Out-of-range directions fall back to 0.
		if (direction < 0 || direction > 3) direction = 0;
		return direction;
	}
	
	private void updateBitmap()
	{
		// Three frames per direction in a row, from GRAB_BURST_FLAME_R_0 (1083): direction 2,
		// frame 1 gives 1083 + 6 + 1 = 1090.
		int val = BitmapManager.GRAB_BURST_FLAME_R_0 + (direction*FRAME_COUNT) + currentFrame;
		bitBurst = BitmapManager.returnBitmap(val);
		bitPopped = bitBurst;
	}
	@Override
	public boolean touched()
	{
		return false;
	}
	
	@Override
	public void animate()
	{
		super.animate();
		if (dying)
		{
			if (lastTime == -1)
				lastTime = Strand.currentTime;
			// milliFrame is 1000/12 = 83 ms in integer maths, so each frame lasts just over 83 ms
			// of Strand time.
			if (Strand.currentTime - lastTime > milliFrame)
			{
				currentFrame = (currentFrame + 1) % FRAME_COUNT;
				lastTime = Strand.currentTime;
				updateBitmap();
			}
		}
	}
}
