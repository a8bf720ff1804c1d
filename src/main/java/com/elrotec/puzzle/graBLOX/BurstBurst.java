/*
 * Bomb block: a touch hides it and launches four BurstFlame children from its cell, one per
 * direction. animate() advances them and updateFlame checks each new cell they enter, passing hits
 * to endFlame. A flame reaching another bomb arms that bomb's touchTime, which update() turns into
 * a detonation, so blasts chain. The bomb kills itself once no flame is alive.
 */
package com.elrotec.puzzle.graBLOX;

/**
 * The bomb burstable
 */
public class BurstBurst extends Burstables
{
	public static final int GRID_SPEED_DIVISOR = 5;
	/**
	 * A fifth of a cell per animate() call, so with gridSizeX 100 a flame moves 20 per call.
	 */
	private static final int speedX = Grid.gridSizeX / GRID_SPEED_DIVISOR;
	private static final int speedY = Grid.gridSizeY / GRID_SPEED_DIVISOR;
	/**
	 * Flame i gets direction[i] and speed[i]: flame 0 has direction 3 and moves up, then right,
	 * down and left.
	 */
	private static int[] direction = {3, 0, 1, 2};
	private static Vec2d[] speed = {new Vec2d(0l, -speedY), new Vec2d(speedX, 0l), new Vec2d(0l, speedY), new Vec2d(-speedX, 0l)};
	private long touchTime = -1;
	private int touchDelay = 1; // updates to wait before exploding
	private BurstFlame[] flamesNESW = new BurstFlame[4];
	private Vec2d[] lastCheckedGridLOC = new Vec2d[4];
	
	BurstBurst(Vec2d gridLOC, int direction)
	{
		super(gridLOC, direction);
	}
	
	@Override
	protected void finishConstruction()
	{
		lilShadow = null;
		bitBurst = BitmapManager.returnBitmap(BitmapManager.GRAB_BURST);
		bitPopped = BitmapManager.returnBitmap(BitmapManager.GRAB_BURST_POPPED);
		updateRec();
	}

	public boolean touched()
	{
		if (touched) return false;
		animating = true;
		touched = true;
		invis = true;
		dying = true;
		lilShadow = null;
		SoundManager2.playFx(SoundManager2.fireballs[rand.nextInt(SoundManager2.fireballs.length)]);
		for (int i = 0; i < flamesNESW.length; i++)
		{
			flamesNESW[i] = new BurstFlame(gridLOC, direction[i]);
			flamesNESW[i].parent = this;
		}
		flamesNESW[0].POS.y -= 1;
		flamesNESW[3].POS.x -= 1;
		return true;
	}

	/**
	 * updates the {@link BurstFlame}s spawned
	 */
	public void animate()
	{
		if (!animating || !touched) return;
		boolean stillAnimating = false;
		for (int i = 0; i < flamesNESW.length; i++)
			if (flamesNESW[i] != null && !flamesNESW[i].dying)
			{
				flamesNESW[i].POS.add(speed[i]);
				updateFlame(flamesNESW[i]);
				if (!flamesNESW[i].dying)
					stillAnimating = true;
			}
		if (!stillAnimating)
		{
			animating = false;
			kill();
		}
	}
	
	/**
	 * updates this Burstables information
	 */
	public void update()
	{
		super.update();
		// An armed bomb waits for an update after the arming tick; with touchDelay 1 the first
		// such update drops it to 0 and the next one calls touched().
		if (!touched && touchTime > -1 && touchTime < Strand.currentTime)
		{
			if (touchDelay == 0)
				touched();	
			else
				touchDelay--;
		}
	}
	
	/**
	 * Checks that the given BurstFlame needs to be killed based on the Grid, or a generic {@link Burstables}, or another {@link BurstBurst}.
	 */
	private void updateFlame(BurstFlame f)
	{
		if (f == null || f.dying) return;
		Vec2d currentLOC = Grid.gridLOCfromPOS(f.POS);
		// Each flame is tested once per cell it enters.
		if (currentLOC.equals(lastCheckedGridLOC[f.direction])) return;
		lastCheckedGridLOC[f.direction] = currentLOC;
		if (!currentLOC.isVoid())
		{
			Burstables b = Grid.getGrid(currentLOC);
			// A hit needs a live block, or one blasted this same tick, outside the bomb's own
			// cell, that is neither a flame nor a BurstSplit on the flame's axis.
			if (b != null && (b.dying ==false || b.burstBurstTime == Strand.currentTime) && !currentLOC.equals(gridLOC) && !(b instanceof BurstFlame) && !(b instanceof BurstSplit && f.direction%2 == b.direction%2))
				endFlame(f,b);
		}
		else
			endFlame(f,null);
	}
	/**
	 * Ends the {@link BurstFlame} according to what its interaction was with its parent, or the generic {@link Burstables} that it collided with
	 */
	private void endFlame(BurstFlame f, Burstables target)
	{
		f.parent = null;
		if (target instanceof BurstBurst)
		{
			BurstBurst bb = (BurstBurst)target;
			// A bomb armed on an earlier tick leaves the flame running.
			if (bb.touchTime == -1 || bb.touchTime == Strand.currentTime)
			{
				f.kill();
				bb.touchTime = Strand.currentTime;
				bb.animating = true;
			}
		}
		else
		{
			Grid.addKIA(f);
			if (target != null)
			{
				if (target.burstBurstTime == -1)
				{
					Grid.addKIA(target);
					target.burstBurstTime = Strand.currentTime;
				}
			}
			else
				f.animating = false;
		}

	}
}
