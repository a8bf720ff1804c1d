/*
 * A plain burstable block that adds no behaviour of its own to its base class.
 */
package com.elrotec.puzzle.graBLOX;

public class BurstNormal extends Burstables{

	BurstNormal(Vec2d gridLOC, int direction) {
		super(gridLOC, direction);
	}
	
}
