/*
 * Drives groups of strands fired from one master block toward its four neighbours. Every instance
 * registers itself in the static controllers list. Once per frame, updateAll sets the shared
 * strand clock, updates each controller and drops those whose strands have all finished;
 * Grid.canPress is re-enabled only when none remain. Each direction keeps a fixed array plus a
 * count that holds the index of the last used slot (-1 when empty). Finished strands are set to
 * null rather than removed, so loops run to count inclusive and skip null slots.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class StrandController {
	public static ArrayList<StrandController> controllers = new ArrayList<StrandController>();
	/**
	 * Reused each frame to collect finished controllers, so controllers is never modified while it
	 * is being iterated.
	 */
	private static ArrayList<StrandController> dead = new ArrayList<StrandController>();
	/**
	 * The most recently created controller; addSC compares against it to turn a second press on
	 * the same block into a grab.
	 */
	public static StrandController currentStrandC = null;

	Burstables tempBlock;
	Burstables masterBlock;

	/**
	 * Latches across frames once any strand returns 2, so the controller can still report a grab
	 * after that strand's slot has been nulled.
	 */
	boolean grabbed = false;

	StrandController(Burstables b, boolean toLaunch, boolean hasClaw) {
		this.masterBlock = b;
		controllers.add(this);
		StrandController.currentStrandC = this;
		if(toLaunch)
			launchAll(hasClaw);
	}

	/**
	 * stubLength is how many cells a claw-less strand reaches; endOffset is how many cells past
	 * the grid limit a claw strand reaches when nothing stops it.
	 */
	int stubLength = 1;
	int endOffset = 1;

	Strand []  rightStrands = new Strand[100];
	int rightCount = -1;
	Strand [] leftStrands = new Strand[100];
	int leftCount = -1;
	Strand [] downStrands = new Strand[100];
	int downCount = -1;
	Strand []  upStrands = new Strand[100];
	int upCount = -1;

	/**
	 * Returns null when it reuses the current controller, so callers get a new controller only
	 * when the block differs or no controller is current.
	 */
	public static StrandController addSC(Burstables b, boolean toLaunch, boolean hasClaw) {
		if(currentStrandC != null && currentStrandC.masterBlock == b){
			currentStrandC.grabAll();
			return null;
		} else {
			return new StrandController(b, toLaunch, hasClaw);
		}
	}

	public static synchronized void drawAll(Canvas c) {
		for(StrandController sc: controllers)
			sc.draw(c);
	}

	/**
	 * Returns the largest code among all controllers, or -1 when there are none. For example, one
	 * controller still running (1) and one finished with a grab (2) give 2.
	 */
	public static synchronized int updateAll() {
		int returnValue = -1;

		dead.clear();

		Strand.currentTime = System.currentTimeMillis();

		// A ConcurrentModificationException ends the loop early; controllers not yet reached skip
		// this frame, and those already collected are still removed.
		try{
			for(StrandController sc: controllers) {
				int temp = sc.update();

				if(temp == 0 || temp == 2) {
					dead.add(sc);
				}

				returnValue = Math.max(returnValue, temp);
			}
		} catch(ConcurrentModificationException cme) {
		}

		// Clearing this makes the next addSC on the same block create a fresh controller instead
		// of grabbing.
		if(dead.contains(currentStrandC)) {
			currentStrandC = null;
		}

		controllers.removeAll(dead);

		dead.clear();

		Grid.canPress = controllers.isEmpty();

		return returnValue;
	}

	/**
	 * Starts retraction on every live strand of every controller.
	 */
	public static void retract() {
		for(StrandController sc: controllers) {

			for(int counter = 0; counter <= sc.rightCount; counter++)				
				if(sc.rightStrands[counter] != null)
					sc.rightStrands[counter].startRetraction();

			for(int counter = 0; counter <= sc.leftCount; counter++)				
				if(sc.leftStrands[counter] != null)
					sc.leftStrands[counter].startRetraction();

			for(int counter = 0; counter <= sc.downCount; counter++)				
				if(sc.downStrands[counter] != null)
					sc.downStrands[counter].startRetraction();

			for(int counter = 0; counter <= sc.upCount; counter++)				
				if(sc.upStrands[counter] != null)
					sc.upStrands[counter].startRetraction();
		}
	}

	public void launchAll(boolean hasClaw)
	{	
		// Plays the sound chosen by the master block's type, then fires all four directions and
		// blocks further presses until updateAll finds no controllers left.
		if(masterBlock instanceof BurstNormal) {
			SoundManager2.playFx(R.raw.fx_woosh5);
		} else if(masterBlock instanceof BurstChainReaction){
			SoundManager2.playFx(R.raw.fx_reaction2);
		}

		launchRight(hasClaw);
		launchLeft(hasClaw);
		launchDown(hasClaw);
		launchUp(hasClaw);

		Grid.canPress = false;
	}

	/**
	 * Forces every live strand of this controller straight into the grab pause, whatever state it
	 * was in.
	 */
	private void grabAll() {
		for(int counter = 0; counter <= this.rightCount; counter++)				
			if(rightStrands[counter] != null)
				rightStrands[counter].startGrab();

		for(int counter = 0; counter <= this.leftCount; counter++)				
			if(leftStrands[counter] != null)
				leftStrands[counter].startGrab();

		for(int counter = 0; counter <= this.downCount; counter++)				
			if(downStrands[counter] != null)
				downStrands[counter].startGrab();

		for(int counter = 0; counter <= this.upCount; counter++)				
			if(upStrands[counter] != null)
				upStrands[counter].startGrab();
	}

	/**
	 * The count is incremented first, so it always holds the index of the newest strand. The
	 * linked block is attached only for a claw strand, and front (which StrandD uses to decide
	 * whether to draw the claw) follows the same flag.
	 */
	private void addRight(Vec2d from, Vec2d to, Burstables toLink, boolean isHookClaw) {
		rightCount++;

		Strand s = new StrandR(from, to);
		s.startExpansion();
		s.animating = true;

		if(isHookClaw)
			s.grabbedBlock = toLink;

		s.masterBlock = masterBlock;
		s.front = isHookClaw;

		rightStrands[rightCount] = s;
	}

	private void addLeft(Vec2d from, Vec2d to, Burstables toLink, boolean isHookClaw) {
		leftCount++;

		Strand s = new StrandL(from, to);

		s.startExpansion();
		s.animating = true;


		if(isHookClaw)
			s.grabbedBlock = toLink;

		s.masterBlock = masterBlock;
		s.front = isHookClaw;

		leftStrands[leftCount] = s;
	}

	private void addDown(Vec2d from, Vec2d to, Burstables toLink, boolean isHookClaw) {
		downCount++;

		StrandD s = new StrandD(from, to);

		s.startExpansion();
		s.animating = true;

		if(isHookClaw)
			s.grabbedBlock = toLink;

		s.masterBlock = masterBlock;
		s.front = isHookClaw;

		downStrands[downCount] = s;
	}

	private void addUp(Vec2d from, Vec2d to, Burstables toLink, boolean isHookClaw) {
		upCount++;

		Strand s = new StrandU(from, to);		

		s.startExpansion();
		s.animating = true;

		if(isHookClaw)
			s.grabbedBlock = toLink;

		s.masterBlock = masterBlock;
		s.front = isHookClaw;

		upStrands[upCount] = s;
	}

	/**
	 * The direction code passed to grabble differs by side: 2 right, 0 left, 1 down, 3 up. Without
	 * a claw the strand is always a stub one cell long, and the neighbour passed in is not stored.
	 */
	public void launchRight(boolean isHookClaw)
	{	
		tempBlock = Grid.whatsRightofMe(masterBlock, false);

		if(tempBlock != null && tempBlock.grabble(masterBlock, 2))
		{
			if(!isHookClaw)
				addRight(masterBlock.gridLOC, new Vec2d(masterBlock.gridLOC.x 
						+ stubLength, masterBlock.gridLOC.y), tempBlock, isHookClaw);
			else
				addRight(masterBlock.gridLOC, tempBlock.gridLOC, tempBlock, isHookClaw);
		}
		else
		{
			if(!isHookClaw) {
				addRight(	masterBlock.gridLOC, new Vec2d(masterBlock.gridLOC.x 
						+ stubLength, masterBlock.gridLOC.y), tempBlock, isHookClaw);
			} else {
				// With a claw but nothing grabbable, the rope stops at the blocking neighbour's
				// column. If there is no neighbour it reaches 8 - 1 + endOffset, which is column 8
				// with endOffset 1, and it links no block.
				addRight(masterBlock.gridLOC, new Vec2d( tempBlock != null ? tempBlock.gridLOC.x :
					(8 - 1 + endOffset), masterBlock.gridLOC.y), null, isHookClaw);
			}
		}
	}

	public void launchLeft(boolean isHookClaw)
	{
		tempBlock = Grid.whatsLeftofMe(masterBlock, false);

		if(tempBlock != null && tempBlock.grabble(masterBlock, 0))
		{
			if(!isHookClaw)	{
				addLeft(masterBlock.gridLOC, new Vec2d(masterBlock.gridLOC.x 
						- stubLength, masterBlock.gridLOC.y), tempBlock, isHookClaw);
			} else {
				addLeft(masterBlock.gridLOC, tempBlock.gridLOC, tempBlock, isHookClaw);
			}
		}
		else
		{
			if(!isHookClaw) {
				addLeft(masterBlock.gridLOC, new Vec2d(masterBlock.gridLOC.x 
						- stubLength, masterBlock.gridLOC.y), tempBlock, isHookClaw);
			} else {
				// With no neighbour the end column is 0 - endOffset, which is -1 with endOffset 1.
				addLeft(masterBlock.gridLOC, new Vec2d(tempBlock != null ? tempBlock.gridLOC.x :
					(0 - endOffset), masterBlock.gridLOC.y), null, isHookClaw);
			}
		}
	}

	public void launchDown(boolean isHookClaw)
	{
		tempBlock = Grid.whatsBelowMe(masterBlock, false);

		if(tempBlock != null && tempBlock.grabble(masterBlock, 1))
		{
			if(!isHookClaw) {
				addDown(masterBlock.gridLOC, new Vec2d(masterBlock.gridLOC.x, 
						masterBlock.gridLOC.y + stubLength), tempBlock, isHookClaw);
			} else {
				addDown(masterBlock.gridLOC, tempBlock.gridLOC, tempBlock, isHookClaw);
			}
		}
		else
		{
			if(!isHookClaw) {
				addDown(masterBlock.gridLOC, new Vec2d(masterBlock.gridLOC.x, 
						masterBlock.gridLOC.y + stubLength), tempBlock, isHookClaw);
			} else {
				// With no neighbour the end row is 12 - 1 + endOffset, which is row 12 with
				// endOffset 1.
				addDown(masterBlock.gridLOC, new Vec2d(masterBlock.gridLOC.x, 
						tempBlock != null ? tempBlock.gridLOC.y : (12 - 1 + endOffset)), null, isHookClaw);
			}
		}
	}

	public void launchUp(boolean isHookClaw)
	{
		tempBlock = Grid.whatsAboveMe(masterBlock,false);

		if(tempBlock != null && tempBlock.grabble(masterBlock, 3))
		{
			if(!isHookClaw) {
				addUp(masterBlock.gridLOC, new Vec2d(masterBlock.gridLOC.x, 
						masterBlock.gridLOC.y - stubLength), tempBlock, isHookClaw);
			} else {
				addUp(masterBlock.gridLOC, tempBlock.gridLOC, tempBlock, isHookClaw);
			}
		}
		else
		{
			if(!isHookClaw) {
				addUp(masterBlock.gridLOC, new Vec2d(masterBlock.gridLOC.x, 
						masterBlock.gridLOC.y - stubLength), tempBlock, isHookClaw);
			} else {
				// With no neighbour the end row is 0 - endOffset, which is -1 with endOffset 1.
				addUp(masterBlock.gridLOC, new Vec2d(masterBlock.gridLOC.x, 
						tempBlock != null ? tempBlock.gridLOC.y : (0 - endOffset)), null, isHookClaw);
			}
		}
	}

	/**
	 * Starts at 0, meaning everything is finished and nothing was grabbed. canRemove stays true
	 * only if every remaining strand returned 0 or 2 this frame.
	 */
	private int update()
	{
		boolean canRemove = true;
		int returnValue = 0;

		for(int counter = 0; counter <= rightCount; counter++)
		{
			if(rightStrands[counter] != null)
			{
				int stranUpdate = rightStrands[counter].update();

				if(stranUpdate == 0 || stranUpdate == 2) {
					rightStrands[counter] = null;
					if(stranUpdate == 2)
						grabbed = true;
				} else {
					canRemove = false;
				}
			}
		}

		for(int counter = 0; counter <= leftCount; counter++)
		{
			if(leftStrands[counter] != null)
			{
				int stranUpdate = leftStrands[counter].update();

				if(stranUpdate == 0 || stranUpdate == 2)
				{
					leftStrands[counter] = null;
					if(stranUpdate == 2)
						grabbed = true;
				}
				else
					canRemove = false;
			}
		}

		for(int counter = 0; counter <= downCount; counter++)
		{
			if(downStrands[counter] != null)
			{
				int stranUpdate = downStrands[counter].update();

				if(stranUpdate == 0 || stranUpdate == 2)
				{
					downStrands[counter] = null;
					if(stranUpdate == 2)
						grabbed = true;
				}
				else
					canRemove = false;
			}
		}

		for(int counter = 0; counter <= upCount; counter++)
		{
			if(upStrands[counter] != null)
			{
				int stranUpdate = upStrands[counter].update();

				if(stranUpdate == 0 || stranUpdate == 2)
				{
					upStrands[counter] = null;
					if(stranUpdate == 2)
						grabbed = true;
				}
				else
					canRemove = false;
			}
		}

		// Result: 2 if all strands are done and some strand grabbed in this or an earlier frame, 1
		// if any strand is still running, otherwise 0. Example: one strand returns 2 one frame
		// while another returns 1 (result 1); when the second later returns 0, the latch gives 2.
		if(canRemove && grabbed) {
			returnValue = 2;
			Grid.clearGridHighlight();
			grabbed = false;
		} else if(!canRemove)
			returnValue = 1;

		return returnValue;
	}

	/**
	 * Strands are drawn first so the master block is painted over their start points.
	 */
	public void draw(Canvas c)
	{
		for(int counter = 0; counter <= rightCount; counter++)
			if(rightStrands[counter] != null)
				rightStrands[counter].draw(c);

		for(int counter = 0; counter <= leftCount; counter++)
			if(leftStrands[counter] != null)
				leftStrands[counter].draw(c);

		for(int counter = 0; counter <= downCount; counter++)
			if(downStrands[counter] != null)
				downStrands[counter].draw(c);

		for(int counter = 0; counter <= upCount; counter++)
			if(upStrands[counter] != null)
				upStrands[counter].draw(c);

		masterBlock.drawMe(c);
	}

	/**
	 * Empties only the list; currentStrandC keeps its reference.
	 */
	public static synchronized void clear() {
		StrandController.controllers.clear();
	}

}
