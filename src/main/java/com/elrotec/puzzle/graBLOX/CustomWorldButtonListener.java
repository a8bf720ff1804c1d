/*
 * Handles the custom-world dialog button. It dismisses the dialog, opens level select with a
 * number above the level count, and logs the visit to Flurry when Flurry was initialised and to
 * the build/solve/send milestone tracker.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Dialog;
import android.view.View;

import com.flurry.android.FlurryAgent;

class CustomWorldButtonListener implements View.OnClickListener 
{
	final CustomWorldDialogHandler owner;
	private final Dialog dialog;

	CustomWorldButtonListener(CustomWorldDialogHandler owner, Dialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	public void onClick(View v) 
	{		
		dialog.dismiss();
		MenuSystem.loadLevelSelect(999999);//just needs to be more than level count
		if (PopActivity.flurryInit)
			FlurryAgent.logEvent(PopActivity.appInstance.getString(R.string.flurryEnterCustomWorld));
		// The milestone call runs whether or not Flurry is initialised.
		PopActivity.logFlurryEventForBuildSolveSendMilestones(PopActivity.PREFS_OPENED_CUSTOM_WORLD);
	}
}
