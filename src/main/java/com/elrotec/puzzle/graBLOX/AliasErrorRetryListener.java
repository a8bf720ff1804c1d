/*
 * Handles a click on the error dialog's button by reopening the alias dialog with the same success
 * and cancel callbacks and the name and email entered before, so the user can try again.
 */
package com.elrotec.puzzle.graBLOX;

import android.view.View;

class AliasErrorRetryListener implements View.OnClickListener
{
	final AliasSubmitResultRunnable owner;
	private final Runnable onSuccess, onCancel;
	private final String userName, userEmail;
	
	AliasErrorRetryListener(AliasSubmitResultRunnable owner,	Runnable onSuccess,
			Runnable onCancel, String userName, String userEmail)
	{
		this.owner = owner;
		this.onSuccess = onSuccess;
		this.onCancel = onCancel;
		this.userName = userName;
		this.userEmail = userEmail;
	}
	
	public void onClick(View v) 
	{
		MenuSystem.showAliasDialog(onSuccess, onCancel, userName, userEmail);
	}
}
