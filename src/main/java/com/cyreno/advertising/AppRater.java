/*
 * Decides when to ask the user to rate the app by counting launches and significant events and
 * timing from the first launch, all kept in the "apprater" preferences. The constructor loads the
 * stored counts into fields, and appLaunched and newSignificantEvent bump and save them.
 * newSignificantEvent opens the dialog only once every threshold is met. A "dontshowagain" flag
 * makes each entry point return early; it is set by the rate and decline buttons, or when no app
 * can open the store link. The remind-later button restarts the counters and the day clock.
 */
package com.cyreno.advertising;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotec.puzzle.graBLOX.PopActivity;
import com.elrotec.puzzle.graBLOX.R;

import java.util.List;

public class AppRater
{
	private int		launchesUntilPrompt;
	private int		daysUntilPrompt;
	private int		sigEventsUntilPrompt;

	private long	firstLaunch;
	private int		launchCount;
	private int		sigEvents;

	private Context	con;

	public AppRater(Context c, int daysPrompt, int launchPrompt, int sigEventPrompt)
	{
		con = c;
		daysUntilPrompt = daysPrompt;
		launchesUntilPrompt = launchPrompt;
		sigEventsUntilPrompt = sigEventPrompt;
		SharedPreferences prefs = con.getSharedPreferences("apprater", 0);
		SharedPreferences.Editor editor = prefs.edit();
		// if there is no market app to support a "Rate" option, disable it
		if (PopActivity.STORE != 1)
		{
			final String appPackageName = con.getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			// With no activity to take the store link, the prompt is switched off for good. The
			// constructor then returns before loading firstLaunch and the counters, so they stay
			// 0.
			if (!isCallable(intent))
			{
				editor.putBoolean("dontshowagain", true);
				try
				{
					editor.commit();
				}
				catch (Throwable t)
				{
				}
				return;
			}
		}
		// A stored 0 means no first launch is recorded, so the current time is saved once and the
		// day wait runs from the earliest run, not from each construction.
		firstLaunch = prefs.getLong("firstLaunch", 0);
		if (firstLaunch == 0)
		{
			firstLaunch = System.currentTimeMillis();
			editor.putLong("firstLaunch", firstLaunch);
			try
			{
				editor.commit();
			}
			catch (Throwable t)
			{
			}
		}
		launchCount = prefs.getInt("launchCount", 0);
		sigEvents = prefs.getInt("sigEvents", 0);
	}

	// tests if there is an Activity to support the intent
	private boolean isCallable(Intent intent)
	{
		List<ResolveInfo> list = con.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public void appLaunched()
	{
		try
		{
			SharedPreferences prefs = con.getSharedPreferences("apprater", 0);
			if (prefs.getBoolean("dontshowagain", false))
			{
				return;
			}
			SharedPreferences.Editor editor = prefs.edit();
			// Increment launch counter
			launchCount++;
			editor.putInt("launchCount", launchCount);
			editor.commit();
		}
		catch (Throwable t)
		{
		}
	}

	public boolean newSignificantEvent()
	{
		SharedPreferences prefs = con.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false))
		{
			return false;
		}
		SharedPreferences.Editor editor = prefs.edit();
		// Increment significant events counter
		sigEvents++;
		editor.putInt("sigEvents", sigEvents);
		try
		{
			editor.commit();
		}
		catch (Throwable t)
		{
		}

		// Both counts must be at or above their thresholds. With thresholds of 5 events and 3
		// launches, the 5th event after the 3rd launch gets past this check.
		if (sigEvents < sigEventsUntilPrompt || launchCount < launchesUntilPrompt)
		{
			return false;
		}
		// Days become milliseconds in long arithmetic: 3 days is 3 × 86,400,000 = 259,200,000 ms.
		// As an int product this would overflow from 25 days, since 25 × 86,400,000 exceeds
		// 2,147,483,647.
		if (System.currentTimeMillis() < firstLaunch + ((long) daysUntilPrompt * 24 * 60 * 60 * 1000))
		{
			return false;
		}
		showRateDialog();
		return true;
	}

	private void resetCounters()
	{
		SharedPreferences prefs = con.getSharedPreferences("apprater", 0);
		SharedPreferences.Editor editor = prefs.edit();
		sigEvents = 0;
		launchCount = 0;
		editor.putInt("sigEvents", sigEvents);
		editor.putInt("launchCount", launchCount);
		// Restarting firstLaunch at now means the full day wait, the launch count and the event
		// count must all be reached again before the next prompt.
		firstLaunch = System.currentTimeMillis();
		editor.putLong("firstLaunch", firstLaunch);
		try
		{
			editor.commit();
		}
		catch (Throwable t)
		{
		}
	}

	public void showRateDialog()
	{
		try
		{
			final SharedPreferences prefs = con.getSharedPreferences("apprater", 0);
			if (prefs.getBoolean("dontshowagain", false))
			{
				return;
			}

			final Dialog dialog = new Dialog(con);
			String dtitle = con.getString(R.string.rate) + " " + con.getString(R.string.app_name);
			dialog.setTitle(dtitle);

			LinearLayout ll = new LinearLayout(con);
			ll.setOrientation(LinearLayout.VERTICAL);

			TextView tv = new TextView(con);
			String dmessage = con.getString(R.string.pleaserate, con.getString(R.string.app_name));
			tv.setText(dmessage);

			DisplayMetrics dm = con.getResources().getDisplayMetrics();
			int w = dm.widthPixels;
			if (w > 400)
			{
				float f = dm.xdpi;
				// The message width is two thirds of the screen width in integer division, capped
				// at three inches of pixels (3 × xdpi) and raised to at least 400. For example,
				// 1080 px at 400 dpi gives min(720, 1200) = 720, and 480 px at 160 dpi gives
				// min(320, 480) = 320, raised to 400.
				float x = Math.min((w * 2 / 3), 3 * f);
				x = Math.max(400, x);
				tv.setWidth((int) x);
			}

			tv.setPadding(4, 0, 4, 10);
			ll.addView(tv);

			final String appPackageName = con.getPackageName();
			String ustr;
			// STORE value 1 selects a web link; any other value uses the market: link whose
			// handler the constructor checked.
			if (PopActivity.STORE == 1)
			{
				ustr = "http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName;
			}
			else
			{
				ustr = "market://details?id=" + appPackageName;
			}
			final Uri uri = Uri.parse(ustr);
			Button b1 = new Button(con);
			b1.setText(dtitle);
			b1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SharedPreferences prefs = con.getSharedPreferences("apprater", 0);
					SharedPreferences.Editor editor = prefs.edit();
					if (editor != null)
					{
						// The flag is saved before the store is opened, so the prompt stays off
						// even when no activity takes the link and the exception is swallowed.
						editor.putBoolean("dontshowagain", true);

						editor.commit();
					}

					Intent in = new Intent(Intent.ACTION_VIEW, uri);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					try
					{
						con.startActivity(in);
					}
					catch (ActivityNotFoundException e)
					{
					}
					dialog.dismiss();
				}
			});
			ll.addView(b1);

			Button b2 = new Button(con);
			b2.setText(con.getString(R.string.remindmelater));
			b2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Remind later leaves the flag unset and restarts every counter and the start
					// time instead.
					resetCounters();
					dialog.dismiss();
				}
			});
			ll.addView(b2);

			Button b3 = new Button(con);
			b3.setText(con.getString(R.string.nothanks));
			b3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SharedPreferences prefs = con.getSharedPreferences("apprater", 0);
					if (prefs.getBoolean("dontshowagain", false))
					{
						return;
					}
					SharedPreferences.Editor editor = prefs.edit();
					if (editor != null)
					{
						// Declining sets the same flag as rating, so every later call returns
						// early.
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
					dialog.dismiss();
				}
			});
			ll.addView(b3);

			dialog.setContentView(ll);
			dialog.show();
		}
		catch (Throwable t)
		{
		}
	}
}
