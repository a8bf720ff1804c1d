/*
 * Animates a vertical strand that reaches upward from the start cell's centre to the bottom edge
 * of the end cell. Only actual.top moves, between size.bottom and size.top, driven by elapsed time
 * over frameTimeIn or frameTimeOut. grabRetract lifts the grabbed block along with the claw and
 * lets adjustGrabbed hold it above masterBlock. The state methods reset actual and set ropeState,
 * with endExpansion passing on to startGrab.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Canvas;
import android.graphics.Rect;

public class StrandU extends Strand
{
	/**
	 * This class's own distance, set to the vertical span in the constructor.
	 */
	int distance = 0;
	StrandU(Vec2d apshotGrid,Vec2d apshotGrid2)
	{
		super(apshotGrid,apshotGrid2);
		// The snapshot is taken before the bounds are computed, unlike in the horizontal strands;
		// no time passes between the two, so the timing is the same.
		snapshotTime=currentTime;
	    int left,right,top,bottom;
	    
	    left=Grid.getPOSx(endGrid.x)+Grid.gridSizeX/2;
	    top=Grid.getPOSy(endGrid.y)+Grid.gridSizeY;
	    right=Grid.getPOSx(startGrid.x)+Grid.gridSizeX/2;
	    bottom=Grid.getPOSy(startGrid.y)+Grid.gridSizeY/2;
	    // Width is the span between the two column centres, padded 5*stretchX on each side.
	    size=new Rect(left-(int)(5*PopActivity.stretchX),top,right+(int)(5*PopActivity.stretchX),bottom);
		actual=new Rect(left-(int)(5*PopActivity.stretchX),top,right+(int)(5*PopActivity.stretchX),bottom);
	    // bottom minus top, which is positive when the end cell lies above the start cell.
	    distance=(bottom-top);
	    soloSpeedIn=(distance/frameTimeIn)>2?(distance/frameTimeIn):2;
	    soloSpeedOut=(distance/frameTimeOut)>2?(distance/frameTimeOut):2;
	}
	@Override
	public boolean fullExpand()
	{
		// Moves X and always reports false; the caller decides when to stop.
		X-=soloSpeedOut;
		return false;
	}
	public void adjustGrabbed()
	{
		if(grabbedBlock!=null&&grabbedBlock.POS.y>=Grid.getPOSy(masterBlock.gridLOC.y)-(Grid.gridSizeY/2))
		{
			grabbedBlock.POS.x=Grid.getPOSx(masterBlock.gridLOC.x)+(Grid.gridSizeX/2);
			// Centres the block on masterBlock's column, half a cell above masterBlock's row top,
			// once it has risen that far.
			grabbedBlock.POS.y=Grid.getPOSy(masterBlock.gridLOC.y)-(Grid.gridSizeY/2);
		}
	}
	@Override
	public Vec2d getFinalGridLOC()
	{
		// The row above startGrid in the same column.
		return new Vec2d(startGrid.x,startGrid.y-1);
	}
	public boolean grabRetract()
	{
		boolean t=retract();
		if(grabbedBlock!=null)
		{
			// Keeps the block five sixths of the claw height above the tip.
			grabbedBlock.POS.y=actual.top-(BitmapManager.returnBitmap(BitmapManager.G_CLAW3).getHeight()/2)-(BitmapManager.returnBitmap(BitmapManager.G_CLAW3).getHeight()/3);
			adjustGrabbed();
		}
		return t;
	}
	public boolean fullRetract()
	{
		X+=soloSpeedIn;
		return false;
	}
	public boolean retract()
	{
		currentDifference=(currentTime-snapshotTime);
		percent=currentDifference/(float)frameTimeIn;
		percent=1-percent;
		if(percent<0)
		{
			percent=0;
		}
		adjustPercent();
		// percent 1 puts the tip at size.top and 0 puts it at size.bottom; for example, top 100,
		// bottom 400 and percent 0.5 give 400 - 150 = 250.
		actual.top=size.bottom+(int)((size.top-size.bottom)*percent);
		if(actual.top>=size.bottom)
			return true;
		return false;
	}
	public boolean expand()
	{
		currentDifference=(currentTime-snapshotTime);
		percent=currentDifference/(float)frameTimeOut;
		if(percent>1)
		{
			percent=1;
		}
		adjustPercent();
		actual.top=size.bottom+(int)((size.top-size.bottom)*percent);
		// Done when the tip reaches the end cell's bottom edge.
		if(actual.top<=size.top)
			return true;
		return false;
	}
	public void startExpansion()
	{
		// A top one past the bottom makes the Rect empty until expand assigns top.
		actual=new Rect(size.left,size.bottom+1,size.right,size.bottom);
		ropeState=RopeState.expanding;
	}
	public void startFullExpansion()
	{
		actual.left=size.left;
		actual.right=size.right;
		actual.top=size.top;
		actual.bottom=size.bottom;
		ropeState=RopeState.fullExpanding;
	}
	public void endExpansion()
	{
		actual.left=size.left;
		actual.right=size.right;
		actual.top=size.top;
		actual.bottom=size.bottom;
		ropeState=RopeState.stopped;
		// Leaves the strand in grabPaused with counter at 0, not stopped.
		startGrab();
	}
	public void endFullExpansion()
	{
		actual.left=size.left;
		actual.right=size.right;
		actual.top=size.top;
		actual.bottom=size.bottom;
		ropeState=RopeState.stopped;
	}
	public void startRetraction()
	{
		actual.left=size.left;
		actual.right=size.right;
		actual.top=size.top;
		actual.bottom=size.bottom;
		ropeState=RopeState.retraction;
	}
	public void startGrab()
	{
		actual.left=size.left;
		actual.right=size.right;
		actual.top=size.top;
		actual.bottom=size.bottom;
		counter=0;
		ropeState=RopeState.grabPaused;
	}
	@Override
	public void endRetraction()
	{
		ropeState=RopeState.stopped;
	}
	public void startFullRetraction()
	{
		actual.left=size.left;
		actual.right=size.right;
		actual.top=size.top;
		actual.bottom=size.bottom;
		ropeState=RopeState.fullRetraction;
	}
	@Override
	public void draw(Canvas c)
	{
		super.draw(c);
		if(front)
			c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.G_CLAW3), actual.left-(BitmapManager.returnBitmap(BitmapManager.G_CLAW3).getWidth()/2)+(int)(7*PopActivity.stretchX), actual.top-BitmapManager.returnBitmap(BitmapManager.G_CLAW3).getHeight()+(int)(5*PopActivity.stretchY), null);
	}
}
