/*
 * Handles the send tap of the level-submission flow. If the shared accepted flag is false it shows
 * a reminder dialog whose cancel leaves custom play and whose OK shows the send dialog again;
 * otherwise it stores acceptance in preferences, logs a milestone and submits the level, asking
 * first for an alias when ServerUtil reports none valid.
 */
package com.elrotec.puzzle.graBLOX;

import android.view.View;

class SendClickListener implements View.OnClickListener {
	// to illustrate pass by reference when it matters
	private final boolean[] eulaAccepted;
	/**
	 * Captured at construction and passed unchanged to submitNewLevel.
	 */
	private final String level;
	private final String solution;
	private final String name;

	SendClickListener(boolean[] eulaAccepted, String level, String solution,
			String name) {
		this.eulaAccepted = eulaAccepted;
		this.level = level;
		this.solution = solution;
		this.name = name;
	}

	@Override
	public void onClick(View v) {
		if (!(eulaAccepted[0])) {
			Grid.DialogUtility.showDialog(PopActivity.appInstance.getString(
					R.string.eulaPlease,
					PopActivity.appInstance.getString(R.string.eula)),
					PopActivity.appInstance.getString(R.string.cancel),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Grid.toggleCustomPlay(false);
						}

					}, PopActivity.appInstance.getString(R.string.ok),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Grid.showSendToCyrenoDialog(true);

						}

					}); // end dialog instructions
		} else {
			// conversration always starts with the premise EULA has been
			// accepted
			if (!(PopActivity.settings.getBoolean(PopActivity.PREFS_BUILDER_EULA_ACCEPTED,
					false))) {
				// Written only once; later taps find it already true and skip the write.
				PopActivity.settings.edit()
						.putBoolean(PopActivity.PREFS_BUILDER_EULA_ACCEPTED, true).commit();
			} // else do nothing
			PopActivity.logFlurryEventForBuildSolveSendMilestones(PopActivity.PREFS_STARTED_SEND_PROCESS);
			if (!(ServerUtil.hasValidAliasAndEmail())) {
				// The first runnable submits the level and the second leaves custom play; which
				// one runs is decided inside showAliasDialog.
				MenuSystem.showAliasDialog(new java.lang.Runnable() {
					@Override
					public void run() {
						Grid.submitNewLevel(level, solution, name);
					}
				}, new java.lang.Runnable() {
					@Override
					public void run() {
						Grid.toggleCustomPlay(false, false);
					}
				});
			} else { // no dialog, just do it
				Grid.submitNewLevel(level, solution, name);
			}
		} // end confirmation standard start dialog instructions
	}
}
