/*
 * Animates a horizontal strand that runs from the start cell's centre out to the end cell's right
 * edge, along with the claw drawn at its moving left tip and any block it pulls back. The
 * constructor fixes the full extent in size. expand and retract then move actual.left between
 * size.right and size.left, based on elapsed time over frameTimeOut or frameTimeIn. The start and
 * end methods reset actual and set ropeState, and endExpansion chains straight into startGrab.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Canvas;
import android.graphics.Rect;

public class StrandL extends Strand
{
	StrandL(Vec2d apshotGrid,Vec2d apshotGrid2)
	{
		super(apshotGrid,apshotGrid2);
	    int left,right,top,bottom;
	    
	    left=Grid.getPOSx(startGrid.x)+Grid.gridSizeX/2;
	    top=Grid.getPOSy(startGrid.y)+Grid.gridSizeY/2;
	    right=Grid.getPOSx(endGrid.x)+Grid.gridSizeX;
	    bottom=Grid.getPOSy(endGrid.y)+Grid.gridSizeY/2;
	    // The Rect's left is the end cell's right edge and its right is the start cell's centre,
	    // padded 5*stretchY above and below the row centre; actual starts as a second Rect with
	    // the same bounds.
	    size=new Rect(right,top-(int)(5*PopActivity.stretchY),left,bottom+(int)(5*PopActivity.stretchY));
		actual=new Rect(right,top-(int)(5*PopActivity.stretchY),left,bottom+(int)(5*PopActivity.stretchY));
		snapshotTime=currentTime;
		distance=Math.abs(left-right);
		// Step for fullRetract and fullExpand, never below 2, so a very short strand still moves.
		soloSpeedIn=(distance/frameTimeIn)>2?(distance/frameTimeIn):2;
		soloSpeedOut=(distance/frameTimeOut)>2?(distance/frameTimeOut):2;
	}
	public void adjustGrabbed()
	{
		if(grabbedBlock!=null&&grabbedBlock.POS.x>=Grid.getPOSx(masterBlock.gridLOC.x)-(Grid.gridSizeX/2))
		{
			// Once the dragged block reaches half a cell left of masterBlock's column, it is held
			// there and centred on masterBlock's row, so it stops following the claw.
			grabbedBlock.POS.x=Grid.getPOSx(masterBlock.gridLOC.x)-(Grid.gridSizeX/2);
			grabbedBlock.POS.y=Grid.getPOSy(masterBlock.gridLOC.y)+(Grid.gridSizeY/2);
		}
	}
	@Override
	public Vec2d getFinalGridLOC()
	{
		return new Vec2d(startGrid.x-1,startGrid.y);
	}
	@Override
	public boolean fullExpand()
	{
		X-=soloSpeedOut;
		return false;
	}
	public boolean grabRetract()
	{
		boolean t=retract();
		if(grabbedBlock!=null)
		{
			// Trails the claw tip by half plus a third of the claw width; with a 60-pixel claw the
			// block sits 50 pixels left of actual.left.
			grabbedBlock.POS.x=actual.left-(BitmapManager.returnBitmap(BitmapManager.G_CLAW2).getWidth()/2)-(BitmapManager.returnBitmap(BitmapManager.G_CLAW2).getWidth()/3);
			adjustGrabbed();
		}
		return t;
	}
	@Override
	public boolean fullRetract()
	{
		X+=soloSpeedIn;
		return false;
	}
	@Override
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
		// After adjustPercent, percent 1 gives size.left (full length) and 0 gives size.right
		// (empty); for example, size.left 100, size.right 300 and percent 0.25 put the tip at 250.
		actual.left=size.right-(int)((size.right-size.left)*percent);
		// True once the tip is back at the anchor; the caller has to make the state change.
		if(actual.left>=size.right)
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
		// Same mapping as retract, but percent rises from 0, so the tip walks from size.right
		// toward size.left.
		actual.left=size.right-(int)((size.right-size.left)*percent);
		if(actual.left<=size.left)
			return true;
		return false;
	}
	public void startExpansion()
	{
		// Replaces actual with a zero-width Rect at the anchor, so expansion grows from nothing.
		actual=new Rect(size.right,size.top,size.right,size.bottom);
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
		// startGrab overwrites ropeState with grabPaused and resets counter, so the stopped state
		// set above does not last.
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
	@Override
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
		// The claw's right edge sits 5*stretchX past the tip, and its vertical centre sits
		// 3*stretchY below actual.top.
		if(front)
			c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.G_CLAW2), actual.left-BitmapManager.returnBitmap(BitmapManager.G_CLAW2).getWidth()+(int)(5*PopActivity.stretchX), actual.top-(BitmapManager.returnBitmap(BitmapManager.G_CLAW2).getHeight()/2)+(int)(3*PopActivity.stretchY), null);
	}
}
