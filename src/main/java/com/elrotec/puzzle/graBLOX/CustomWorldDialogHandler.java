/*
 * When the custom-world dialog is created, attaches a CustomWorldButtonListener to its view with
 * id 1003.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Dialog;
import android.widget.Button;

class CustomWorldDialogHandler implements Grid.DialogUtility.DialogCreationHandler
{
	public void onCreateDialog(Dialog d) 
	{
		Button cancelButton = (Button)d.findViewById(1003);
		cancelButton.setOnClickListener(new CustomWorldButtonListener(this, d));
	}
}
