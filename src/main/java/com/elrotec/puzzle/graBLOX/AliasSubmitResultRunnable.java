/*
 * Runs after an alias submission and branches on the shared Result. On failure it shows the result
 * message in a dialog whose OK button reopens the alias dialog with the entered values. On success
 * it runs the success callback if one was given.
 */
package com.elrotec.puzzle.graBLOX;

class AliasSubmitResultRunnable implements Runnable
{
	final AliasSubmitListener owner;
	private final ServerUtil.Result result;
	private final Runnable onSuccess, onCancel;
	private final String userName, userEmail;
	
	AliasSubmitResultRunnable(AliasSubmitListener owner, ServerUtil.Result result, Runnable onSuccess,
			Runnable onCancel, String userName, String userEmail)
	{
		this.owner = owner;
		this.result = result;
		this.onSuccess = onSuccess;
		this.onCancel = onCancel;
		this.userName = userName;
		this.userEmail = userEmail;
	}
	
	public void run()
	{
		if (!result.success)
		{
			Grid.DialogUtility.showDialog(result.message, PopActivity.appInstance.getString(R.string.ok), 
					new AliasErrorRetryListener(this, onSuccess, onCancel, userName, userEmail));
		}
		else
		{	
			// onCancel is never run here; it is only carried along to the retry listener.
			if (onSuccess != null) 
				onSuccess.run();					
		}
	}
}
