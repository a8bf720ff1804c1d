/*
 * Decides when to ask the player to share the game, using three thresholds stored in the
 * "tellafriendprompter" preferences: significant events, launches and days since the first launch.
 * appLaunched and newSignificantEvent raise the counters, and newSignificantEvent opens the dialog
 * once every threshold is met. The dialog offers three choices: share, remind me later, or no
 * thanks. Share and no thanks set "dontshowagain", which stops all counting and prompting. Remind
 * me later resets the counters and the clock instead.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A class to generate a tell-a-friend prompter
 *
 */
public class TellAFriendPrompter
{
	private Activity con;
    /**
     * Epoch milliseconds of the first recorded launch or of the last reset; the day threshold
     * counts from here.
     */
    private long firstLaunch;
    private int launchCount;
	/**
	 * In-memory copies of the stored counts, written back on every change.
	 */
	private int sigEvents;
    private int daysUntilPrompt;
    private int launchesUntilPrompt;
	private int sigEventsUntilPrompt;
	
    public TellAFriendPrompter(Activity c,int daysPrompt,int launchPrompt,int sigEventPrompt)
    {
        con=c;
		daysUntilPrompt=daysPrompt;
		launchesUntilPrompt=launchPrompt;
		sigEventsUntilPrompt=sigEventPrompt;
		SharedPreferences prefs = con.getSharedPreferences("tellafriendprompter", 0);
		SharedPreferences.Editor editor = prefs.edit();
		
		//gather first launch
		firstLaunch=prefs.getLong("firstLaunch", 0);
		// Zero means nothing is stored yet, so the first construction records and commits the
		// current time, and later ones keep it.
		if(firstLaunch==0)
		{
			firstLaunch=System.currentTimeMillis();
			editor.putLong("firstLaunch",firstLaunch);
			editor.commit();
		}
		
		//gather launches so far
		launchCount=prefs.getInt("launchCount", 0);
		
		//gather significant events so far
		sigEvents=prefs.getInt("sigEvents", 0);
    }
    
	/**
     * Called to record app launch
     * To be called every time your app starts up, preferably in onCreate
     */
    public void appLaunched()
    {
            // Any failure while recording the launch is ignored.
            try
            {
				//check if dialog has been disabled
				SharedPreferences prefs = con.getSharedPreferences("tellafriendprompter", 0);
				boolean dontShow = prefs.getBoolean("dontshowagain", false);
            
				// Once the flag is set, launches are no longer counted.
				if(!dontShow)
				{
					SharedPreferences.Editor editor = prefs.edit();
				
					launchCount++;
					editor.putInt("launchCount", launchCount);
					editor.commit();
				}
            }
            catch(Throwable e)
            {
            }
    }

    /**
     * Called to record a positive significant event such as a button press
     */
    public void newSignificantEvent()
    {
        try
        {
			SharedPreferences prefs = con.getSharedPreferences("tellafriendprompter", 0);
			boolean dontShow = prefs.getBoolean("dontshowagain", false);
			if(!dontShow)
			{
				SharedPreferences.Editor editor = prefs.edit();
				sigEvents++;
				editor.putInt("sigEvents", sigEvents);
				editor.commit();
				
				// Every threshold must be met. 24L makes the day product long: 30 days is
				// 2,592,000,000 ms, which is above the int maximum.
				if(sigEvents>=sigEventsUntilPrompt&&launchCount>=launchesUntilPrompt&&(System.currentTimeMillis()>=firstLaunch+(daysUntilPrompt*24L*60L*60L*1000L)))
				{
					showRateDialog();
				}
			}
        }
        catch(Throwable e)
        {
        }
    }
    
    /**
     * Called to reset counters
     */
    private void resetCounters()
    {
        try
        {
			SharedPreferences prefs = con.getSharedPreferences("tellafriendprompter", 0);
			SharedPreferences.Editor editor=prefs.edit();
			// All thresholds must be met again from zero, measured from now.
			sigEvents=0;
			launchCount=0;
			editor.putInt("sigEvents", sigEvents);
			editor.putInt("launchCount", launchCount);
			firstLaunch=System.currentTimeMillis();
			editor.putLong("firstLaunch",firstLaunch);
			editor.commit();
        }
        catch(Throwable e)
        {
        }
    }
  
    
    /**
     * A plain-text send intent with an empty recipient array; the body is formatted with the app
     * name and the web address, followed by a space.
     */
    public static Intent getEmailIntent(Context c)
	{
		final String subjectText=c.getString(R.string.friendEmailSubject);
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String bodyText=c.getString(R.string.friendEmailBody,c.getString(R.string.app_name),c.getString(R.string.friendWebAddress)+" ");
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[0]);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectText);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
		return emailIntent;
	}
	
    /**
     * Show a tell-a-friend dialog
     */
    public void showRateDialog()
    {
		//check if dialog has been disabled
		SharedPreferences prefs = con.getSharedPreferences("tellafriendprompter", 0);
		boolean dontShow=prefs.getBoolean("dontshowagain", false);
		
        // This is checked again here because the method is public and can be called without
        // newSignificantEvent's check.
        if(!dontShow)
        {
			final Dialog dialog = new Dialog(con);
			String title=con.getString(R.string.tellFriend);
			dialog.setTitle(title);
                
			LinearLayout ll = new LinearLayout(con);
			ll.setOrientation(LinearLayout.VERTICAL);

			TextView tv = new TextView(con);
			tv.setText(con.getString(R.string.pleasetellafriend,con.getString(R.string.app_name)));
			DisplayMetrics metrics=con.getResources().getDisplayMetrics();
			int width=metrics.widthPixels;
			// Only screens wider than 400 px get a set width: max(400, min(width*2/3, 3*xdpi)). A
			// 1080 px screen at 400 dpi gives min(720, 1200) = 720, and a 480 px screen at 160 dpi
			// gives min(320, 480) = 320, raised to 400.
			if(width>400)
			{
				float scaleFactor=metrics.xdpi;
				float ratio=Math.min(width*2/3, 3f*scaleFactor);
				tv.setWidth((int)Math.max(400,ratio));
			}
			tv.setPadding(4, 0, 4, 10);
			ll.addView(tv);

			Button b1 = new Button(con);
			b1.setText(title);
			b1.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					try
					{
						Intent emailIntent=getEmailIntent(con);
						SharedPreferences prefs=con.getSharedPreferences("tellafriendprompter", 0);
						boolean dontShow = prefs.getBoolean("dontshowagain", false);
						// The flag is committed before the chooser starts. The dialog is dismissed
						// only if the flag was not set before the click.
						if(!dontShow)
						{
							SharedPreferences.Editor editor = prefs.edit();
							if (editor!=null)
							{
								editor.putBoolean("dontshowagain", true);
								editor.commit();
							}
							try
							{
								// PopActivity.tafp goes up on every share tap that reaches this
								// point.
								PopActivity.tafp++;
								// If the chooser cannot start, the error is ignored and the dialog
								// still closes.
								con.startActivity(Intent.createChooser(emailIntent, con.getString(R.string.tellFriend)));
							}
							catch (Throwable e)
							{
							}
							dialog.dismiss();
						}
					}
					catch(Throwable e)
					{
					}
				}
			});
			ll.addView(b1);

			Button b2 = new Button(con);
			b2.setText(con.getString(R.string.remindmelater));
			b2.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					// Leaves the flag unset, so the prompt can come back after the thresholds are
					// met again.
					resetCounters();
					dialog.dismiss();
				}
			});
			ll.addView(b2);

			Button b3 = new Button(con);
			b3.setText(con.getString(R.string.nothanks));
			b3.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					try
					{
						SharedPreferences prefs=con.getSharedPreferences("tellafriendprompter", 0);
						boolean dontShow = prefs.getBoolean("dontshowagain", false);
						// As with share, the dialog closes only if the flag was unset.
						if(!dontShow)
						{
							SharedPreferences.Editor editor = prefs.edit();
							if (editor!=null)
							{
								editor.putBoolean("dontshowagain", true);
								editor.commit();
							}
							dialog.dismiss();
						}
					}
					catch(Throwable e)
					{
					}
				}
			});
			ll.addView(b3);
			try
			{
				// Any failure while setting the content or showing the dialog is ignored.
				dialog.setContentView(ll);     
				dialog.show();
			}
			catch (Throwable e)
			{
			}
        }
    }
}
