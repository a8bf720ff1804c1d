/*
 * Reads the text of two EditText views, found by id in the clicked view's root layout, and submits
 * them through ServerUtil.submitAliasEmail. It passes a fresh Result together with an
 * AliasSubmitResultRunnable that decides what follows from that same Result.
 */
package com.elrotec.puzzle.graBLOX;

import android.view.View;
import android.widget.EditText;

class AliasSubmitListener implements View.OnClickListener 
{
	private final Runnable onSuccess, onCancel;		

	AliasSubmitListener(Runnable onSuccess, Runnable onCancel)
	{
		this.onSuccess = onSuccess;
		this.onCancel = onCancel;
	}

	public void onClick(View v) 
	{
		String userName, userEmail;
		userName = ((EditText)v.getRootView().findViewById(1002)).getText().toString();
		userEmail = ((EditText)v.getRootView().findViewById(1004)).getText().toString();	
						
		// This one Result instance is shared with the runnable below, which reads whatever
		// ServerUtil stores in it.
		ServerUtil.Result result = new ServerUtil.Result();
		ServerUtil.submitAliasEmail(userName, userEmail, result, 
				new AliasSubmitResultRunnable(this, result, onSuccess, onCancel, userName, userEmail), true);
	}
}
