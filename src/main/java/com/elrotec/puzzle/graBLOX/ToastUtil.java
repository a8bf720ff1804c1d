/*
 * Shows a short toast at the top of the screen on the UI thread, cancelling the previous one so a
 * new message replaces it. Both paths lock ToastUtil.class around lastToast.
 */
package com.elrotec.puzzle.graBLOX;

import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil
{
	private static Toast lastToast = null;

	public static void toast(final String msg)
	{
		PopActivity.appInstance.runOnUiThread(new Runnable()
		{
			public void run()
			{
				synchronized(ToastUtil.class)
				{
					cancel();
					lastToast=Toast.makeText(PopActivity.appInstance, msg, Toast.LENGTH_SHORT);
					lastToast.setGravity(Gravity.TOP,0,0);
					lastToast.show();
				}
			}
		});
	}

	public static synchronized void cancel()
	{
		if(lastToast!=null)
		{
			lastToast.cancel();
			lastToast=null;
		}
	}
}
