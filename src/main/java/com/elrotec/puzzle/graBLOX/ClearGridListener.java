/*
 * Records a history entry, then on a background thread locked on Grid.class sends every burstable
 * to the trash, clears the grid and marks the custom level changed.
 */
package com.elrotec.puzzle.graBLOX;

import android.view.View;

class ClearGridListener implements View.OnClickListener {
	public void onClick(View v) {
		Grid.addHistory();
		Thread t = new Thread(new Runnable() {
			public void run() {
				synchronized (Grid.class) {
					int deathCaps = 0;
					for (Burstables b : Grid.burstables) {
						Grid.updateBurstGridLOC(b, Grid.dragLOC);
						// The third argument is true only for the first 13 burstables, counts 0 to
						// 12.
						Grid.sendToTrash(b, true, deathCaps++ < 13, false);
					}
					Grid.clearGrid();
					Grid.customLevelChanged = true;
				} //end synchronize
			} //end run
		} //end runnable
		); //end thread
		
		t.start();
	}
}
