/*
 * Mirror of the leftward strand, but it extends to the right: actual.right moves between
 * size.left, the start cell's centre, and size.right, the end cell's left edge. Elapsed time over
 * frameTimeOut or frameTimeIn drives the tip. grabRetract pulls the grabbed block behind the tip
 * until adjustGrabbed pins it beside masterBlock. The state methods reset actual to size and set
 * ropeState, and endExpansion hands over to startGrab.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Canvas;
import android.graphics.Rect;

public class StrandR extends Strand
{
	StrandR(Vec2d apshotGrid,Vec2d apshotGrid2)
	{
		super(apshotGrid,apshotGrid2);
	    int left,right,top,bottom;

	    left=Grid.getPOSx(startGrid.x)+Grid.gridSizeX/2;
	    top=Grid.getPOSy(startGrid.y)+Grid.gridSizeY/2;
	    right=Grid.getPOSx(endGrid.x);
	    bottom=Grid.getPOSy(endGrid.y)+Grid.gridSizeY/2;
	    // The right edge gets 1 extra pixel; distance below is measured without it.
	    size=new Rect(left,top-(int)(5*PopActivity.stretchY),right+1,bottom+(int)(5*PopActivity.stretchY));
		actual=new Rect(left,top-(int)(5*PopActivity.stretchY),right+1,bottom+(int)(5*PopActivity.stretchY));
		snapshotTime=currentTime;
		// No abs here, so distance is positive only when the end cell's left edge lies right of
		// the start centre.
		distance=(right-left);
		soloSpeedIn=(distance/frameTimeIn)>2?(distance/frameTimeIn):2;
		soloSpeedOut=(distance/frameTimeOut)>2?(distance/frameTimeOut):2;
	}
	public void adjustGrabbed()
	{
		if(grabbedBlock!=null&&grabbedBlock.POS.x<=Grid.getPOSx(masterBlock.gridLOC.x+1)+Grid.gridSizeX/2)
		{
			// Pins the block half a cell right of the left edge of the column after masterBlock's,
			// on masterBlock's row, once it has come that far back.
			grabbedBlock.POS.x=Grid.getPOSx(masterBlock.gridLOC.x+1)+(Grid.gridSizeX/2);
			grabbedBlock.POS.y=Grid.getPOSy(masterBlock.gridLOC.y)+(Grid.gridSizeY/2);
		}
	}
	@Override
	public Vec2d getFinalGridLOC()
	{
		// The column right of startGrid on the same row.
		return new Vec2d(startGrid.x+1,startGrid.y);
	}
	@Override
	public boolean fullExpand()
	{
		X+=soloSpeedOut;
		return false;
	}
	public boolean grabRetract()
	{
		boolean t=retract();
		if(grabbedBlock!=null)
		{
			// The block leads the tip by five sixths of the claw width, each part rounded down
			// separately.
			grabbedBlock.POS.x=actual.right+(BitmapManager.returnBitmap(BitmapManager.G_CLAW0).getWidth()/2)+(BitmapManager.returnBitmap(BitmapManager.G_CLAW0).getWidth()/3);
			adjustGrabbed();
		}
		return t;
	}
	@Override
	public boolean fullRetract()
	{
		X-=soloSpeedIn;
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
		// percent 1 puts actual.right at size.right and 0 puts it at size.left; for example,
		// size.left 50, size.right 250 and percent 0.5 give 150.
		actual.right=size.left+(int)((size.right-size.left)*percent);
		if(actual.right<=size.left)
			return true;
		return false;
	}
	@Override
	public boolean expand()
	{
		currentDifference=(currentTime-snapshotTime);
		percent=currentDifference/(float)frameTimeOut;
		if(percent>1)
		{
			percent=1;
		}
		adjustPercent();
		actual.right=size.left+(int)((size.right-size.left)*percent);
		// Ends when the tip reaches the far edge, which already includes the extra pixel.
		if(actual.right>=size.right)
			return true;
		return false;
	}
	public void startExpansion()
	{
		// Zero-width Rect at the start centre, the point from which expansion grows.
		actual=new Rect(size.left,size.top,size.left,size.bottom);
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
		// ropeState becomes grabPaused straight after being set to stopped.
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
		// Claw starts 5*stretchX left of the tip, with its centre 7*stretchY below actual.top.
		if(front)
			c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.G_CLAW0), actual.right-(int)(5*PopActivity.stretchX), actual.top-(BitmapManager.returnBitmap(BitmapManager.G_CLAW0).getHeight()/2)+(int)(7*PopActivity.stretchY), null);
	}
}
