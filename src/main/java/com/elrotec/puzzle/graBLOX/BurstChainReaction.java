/*
 * Chain block that opens four grabbing strands when triggered through open(); touching it does
 * nothing and it has no animation of its own. The used flag lets each chain fire once until
 * resetChains() clears it on every chain block in Grid.burstables.
 */
package com.elrotec.puzzle.graBLOX;

import java.util.ArrayList;

public class BurstChainReaction extends Burstables
{
	public Burstables masterBlock;
	public boolean used = false;
	
	BurstChainReaction(Vec2d gridLOC, int direction)
	{
		super(gridLOC, direction);
	}
	
	public static void resetChains()
	{
		for (Burstables b : Grid.burstables)
			if (b instanceof BurstChainReaction)
				((BurstChainReaction)b).used = false;
	}
	
	@Override
	protected void finishConstruction()
	{
		this.bitBurst = BitmapManager.returnBitmap(BitmapManager.GRAB_CHAIN);
		this.bitPopped = BitmapManager
				.returnBitmap(BitmapManager.GRAB_CHAIN_POPPED);
	}

	public void animate()
	{
	}
	
	/**
	 * Spawns strands in all four directions and returns the blocks they grabbed
	 * that are not yet at their final position.
	 */
	public ArrayList<Burstables> open(Burstables master) {
		synchronized (Burstables.class) {
			ArrayList<Burstables> grabbedBurstables = new ArrayList<Burstables>();
			// Nothing opens if the chain is already used or is held by a block other than master;
			// the empty list is returned then.
			if (used || (grabbed && (master != grabber)))
				return grabbedBurstables;
			used = true;
			StrandController temp = StrandController.addSC(this, true, true);
			Strand[] strands = {temp.upStrands[0],temp.rightStrands[0],temp.downStrands[0],temp.leftStrands[0]};
			// Only the first strand of each direction is read, and blocks already at their
			// strand's final cell are left out of the result.
			for (Strand strand : strands)
				if ((strand.grabbedBlock != null) && (!strand.getFinalGridLOC().equals(strand.grabbedBlock.gridLOC)))
					grabbedBurstables.add(strand.grabbedBlock);
			return grabbedBurstables;
		}
	}
	
	public boolean touched()
	{
		return false;
	}
	
	public boolean grabble(Burstables grabber, int i)
	{
		synchronized (Burstables.class) {
			if (masterBlock == null)
				return super.grabble(grabber, i);
			else
				return false;
		}
	}

}
