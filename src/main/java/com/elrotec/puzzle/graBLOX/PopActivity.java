/*
 * Runs the game as an Android activity and ties the game view to saved progress, ads, analytics
 * and crash reporting. onCreate adds an animated splash overlay and may wait for its first layout
 * to measure the screen. continueCreation then turns the metrics to portrait, computes scale
 * factors and starts a background thread that loads bitmaps. That thread then installs the main
 * layout and attaches the Main view on the UI thread. Lifecycle callbacks save and restore game
 * state in shared preferences, pause and resume the game thread and ad control, and open or close
 * analytics sessions. Many fields are static, so other classes reach the running activity through
 * appInstance and settings, and static counters and timers decide when displayAd may show an ad.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.larvalabs.svgandroid.SVGParseException;
import com.cyreno.advertising.AdControl;
import com.cyreno.advertising.AdParams;
import com.cyreno.advertising.AppRater;
import com.cyreno.advertising.MWActivity;
import com.cyreno.advertising.ParamListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PopActivity extends Activity implements MWActivity, ParamListener {
	
	/**
	 * internalAds rises on both a click and a skip of an internal ad, internalAdsClicked only on a
	 * click; onStop reports both and zeroes them, but only while analytics is running.
	 */
	private int internalAds = 0;
	private int internalAdsClicked = 0;

    /**
     * Set by checkForCrash when the persisted "Running" flag is still true at creation, meaning
     * the previous session never reached a full stop.
     */
    private boolean crashed;
    
    /**
     * Set in onCreate; the static helpers below use it for resources and system services, so they
     * depend on onCreate having run.
     */
    public static PopActivity appInstance;
    /**
     * True from onCreate until SplashFinish has torn the splash down.
     */
    public boolean blocked;
    /**
     * Set by every full onStop so that the next full onStart re-initialises the ad networks.
     */
    private boolean needAdReinit;
    /**
     * When true, the next onStop and onStart skip their session bookkeeping; it is set before
     * handing off to another activity and cleared by the following onStart.
     */
    private boolean noStartStop;
    /**
     * Starts true so that the first full onStart wakes adParams; after that, onStart wakes it only
     * if the screen was on at the last full stop.
     */
    private boolean screenOnDuringOnStop;

    public Main game;
    
    /**
     * Counters that onStop sends as separate analytics events, each reset to zero once logged.
     */
    public static int tafp, tafs;
    
    /**
     * Opened in onCreate on PREFS_NAME; null before the first onCreate.
     */
    public static SharedPreferences settings;
    public static final String PREFS_NAME = "savedGameState";
    public static final String PREFS_GAME_STATE = "GAME_STATE";
    public static final String PREFS_SAVED_LEVEL = "SAVED_LEVEL";
    public static final String PREFS_HIGHEST_LEVEL = "HIGHEST_LEVEL";
    /**
     * Keys ending in an underscore are prefixes completed with an index or name, e.g.
     * PREFS_LEVEL_COMPLETION_ + 5 gives "LEVEL_COMPLETION_5".
     */
    public static final String PREFS_LEVEL_COMPLETION_ = "LEVEL_COMPLETION_";
    public static final String PREFS_CUSTOM_LEVEL_ = "CUSTOM_LEVEL_";
    public static final String PREFS_CUSTOM_LEVEL_LOCK_ = "CUSTOM_LEVEL_LOCK_";
    public static final String PREFS_CUSTOM_LEVEL_NAME_ = "CUSTOM_LEVEL_NAME_";
    public static final String PREFS_CUSTOM_LEVEL_USERNAME_ = "CUSTOM_LEVEL_USERNAME_";
    public static final String PREFS_CUSTOM_LEVEL_UPLOADED_ = "CUSTOM_LEVEL_UPLOADED_";
    public static final String PREFS_CUSTOM_LEVEL_SOLUTION_ = "CUSTOM_LEVEL_SOLUTION_";
    public static final String PREFS_FX_ON = "FX_ON";
    public static final String PREFS_SOUND_ON = "SOUND_PREF";
    public static final String PREFS_MUSIC_ON = "MUSIC_ON";
    public static final String PREFS_VOICES_ON = "VOICES_ON";
    public static final String PREFS_GRID_ON_BOOL = "GRID_ON_BOOL";
    public static final String PREFS_HELP_SHOWN_TYPE_ = "HELP_SHOWN_TYPE_";
    public static final String PREFS_HELP_SHOWN_LEVEL_ = "HELP_SHOWN_LEVEL_";
    public static final String PREFS_BUILDER_ROTATE_SHOWN = "BUILDER_ROTATE_SHOWN";
    public static final String PREFS_AUTHOR_SHOWN_FOR_LEVEL_ = "AUTHOR_SHOWN_FOR_LEVEL_";
    public static final String PREFS_BUILDER_EULA_ACCEPTED = "BUILDER_EULA_ACCEPTED";
    public static final String PREFS_MENUZONECUSTOM_HELP_SHOWN = "MENUZONECUSTOM_HELP_SHOWN";
    public static final String PREFS_PLAY_BEFORE_BUILD_SHOWN = "PLAY_BEFORE_BUILD_SHOWN";
    public static final String PREFS_BUILDER_HELP_SHOWN = "BUILDER_HELP_SHOWN";

    /**
     * Milestone keys passed to logFlurryEventForBuildSolveSendMilestones; the mere presence of a
     * key records that its milestone was reached.
     */
    public static final String PREFS_SENT_CUSTOM_LEVEL = "SENT_CUSTOM_LEVEL";
    public static final String PREFS_STARTED_SEND_PROCESS = "STARTED_SEND_PROCESS";
    public static final String PREFS_SOLVED_CUSTOM_LEVEL = "SOLVED_CUSTOM_LEVEL";
    public static final String PREFS_OPENED_APP = "OPENED_APP";
    public static final String PREFS_OPENED_CUSTOM_WORLD = "OPENED_CUSTOM_WORLD";
    public static final String PREFS_OPENED_BUILDER_EDITOR = "OPENED_BUILDER_EDITOR";
    
    /**
     * restoreState compares this key against 1 to decide whether the tutorial still has to be
     * shown.
     */
    private static final String PREFS_TUTORIAL_SHOWN_VERSION = "TUTORIAL_SHOWN_VERSION";
    public static final String PREFS_WHATS_NEW_SHOWN_VERSION = "WHATS_NEW_SHOWN_VERSION";
    /**
     * Older integer form of the grid setting; restoreState copies it once into the boolean
     * PREFS_GRID_ON_BOOL.
     */
    private static final String PREFS_GRID_ON = "GRID_ON";

    
    private static final String PREFS_LAST_LAUNCHED_VERSION = "LAST_LAUNCHED_VERSION";
    /**
     * Holds SystemClock.uptimeMillis at the last saveState; onResume subtracts it from the current
     * uptime.
     */
    private static final String PREFS_LAST_STOP_TIME = "LAST_STOP_TIME";
    
    /**
     * Thresholds for AppRater (days, launches, significant events); the TAFP values feed
     * TellAFriendPrompter the same way.
     */
    public static final int APPRATER_NUM_DAYS = 2;
    public static final int APPRATER_NUM_LAUNCHES = 3;
    public static final int APPRATER_NUM_SIG_EVENTS = 5;
    public static final int TAFP_NUM_DAYS = 7;
    public static final int TAFP_NUM_LAUNCHES = 14;
    public static final int TAFP_NUM_SIG_EVENTS = 10;
    
    /**
     * Set by delayedQuit while the process waits to be killed; onCreate resets it.
     */
    public static boolean aborting = false;
    
    public final static int MARKET = 0;
    public final static int AMAZON = 1;
    /**
     * CreationTask builds an AppRater only for MARKET or AMAZON, and isAmazon reports whether this
     * equals AMAZON.
     */
    public static int STORE = MARKET; // MARKET or AMAZON
    
    /**
     * Static so that a new instance in onCreate can interrupt and join a previous instance's
     * loader before loading again; CreationTask clears it once the game view is attached.
     */
    private static Thread creationThread;

    /**
     * Created once in SplashFinish and reused by later instances, which repoint its activity and
     * re-initialise its networks.
     */
    public static AdControl adControl;
    public static AdParams adParams;

    public static AppRater appRater;
    public static TellAFriendPrompter friendPrompter;
    
    /**
     * Portrait-oriented screen metrics filled during creation; logoSplash and isXhdpi read them.
     */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();

    public static boolean firstLaunchOfVersion = false;
    public static boolean firstLaunchOfVersionAfterUpgrade = false;
    
    /**
     * True only between a successful session start in onStart and the next full onStop; every
     * logging helper checks it.
     */
    public static boolean flurryInit = false;
    /**
     * Set by onResume when the app comes back within DISMISS_DIALOG_TIMEOUT of the last saved
     * stop, so open dialogs and overlays are kept.
     */
    public static boolean persistOverlaysOnce = false;
    
    private static int DISMISS_DIALOG_TIMEOUT;
    /**
     * Each full onStop runs this on a fresh thread. If a dialog or overlay is up, it sleeps for
     * the timeout and then clears everything. onStart and onDestroy interrupt the sleep, so a
     * quick return keeps the overlays. Locking on the runnable makes such threads run one at a
     * time.
     */
    private static Runnable dismissDialogRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (dismissDialogRunnable) {
                if (Grid.DialogUtility.showingDialog || Grid.showingOverlay()) {
                    try {
                        Thread.sleep(DISMISS_DIALOG_TIMEOUT); // Miliseconds. Increase or decrease to affect timer length.
                    } catch (InterruptedException e1) {
                        // An interrupt means the activity came back or was destroyed in time, so
                        // nothing is cleared.
                        return;
                    }
                    dismissDialogsAndClearOverlays();
                }
            }
        }
    };
    
    /**
     * Replaced by a new Thread on every full onStop because a Thread can be started only once; the
     * static initializer gives onStart and onDestroy something to interrupt before the first stop.
     */
    private static Thread dismissDialogThread;
    /**
     * Ad pacing state: adLevels counts levels solved since the last reset, adLevelThreshold is the
     * count that triggers a recurring ad, and adMinTime and adMaxTime are in milliseconds.
     */
    private static int adLevels, adLevelThreshold, adMinTime, adMaxTime;
    /**
     * adInitialShown records that the first ad of the session has been handled; adInitialSkipped
     * lets the first-launch skip in displayAd happen only once per process.
     */
    private static boolean adInitialShown, adInitialSkipped;
    private static int adInitialRetries, adInitialLevelThreshold, adInitialRetryThreshold;
    /**
     * Uptime at the last adCountersReset; adTimeElapsed measures from it.
     */
    private static long adStartTime;
    
    /**
     * Scale factors against a 480x800 portrait baseline, filled by determineBestAspectRatio.
     */
    public static float aspectRatio = 1;
    public static float stretchX = 1;
    public static float stretchY = 1;
    public static float stretchMin = 1;
    public static float stretchXYRatio = 1;
    public static int width = 480;
    public static int height = 800;
    
    /**
     * Static so that the screen is measured from a layout pass only once per process.
     */
    private static boolean measured = false;
    /**
     * Guards continueCreation so that the onLayout path and the onCreate path start creation only
     * once per instance.
     */
    private boolean creationStarted;
    
    static {
    	// Defaults: a 5-minute dismiss timeout, one solved level or three retries for the first
    	// ad, ten levels for later ads, and 180000 ms and 300000 ms as the minimum and maximum ad
    	// gaps; paramsChanged may override the ad values.
    	dismissDialogThread = new Thread(dismissDialogRunnable);
    	DISMISS_DIALOG_TIMEOUT = 1000*60*5; // 5 minutes in milliseconds
    	adLevels = 0;
    	adInitialShown = false;
    	adInitialSkipped = false;
    	adInitialRetries = 0;
    	adLevelThreshold = 10;
    	adInitialLevelThreshold = 1;
    	adInitialRetryThreshold = 3;
    	adMinTime = 3*60*1000;
    	adMaxTime = 5*60*1000;
    }
    
    /**
     * Becomes true once CreationTask has attached the game view; the lifecycle methods skip all
     * game work until then.
     */
    private boolean created;
    /**
     * sx, sy, sw and sh are the animated logo bounds in pixels; dwidth and dheight are the screen
     * size taken from displayMetrics.
     */
    private int sx,sy,sw,sh,dwidth,dheight;
    private AbsoluteLayout splashView;
    private ImageView logoView;
    private Handler handler;
    private Handler quitHandler;

    /**
     * Called on the UI thread by CreationTask right after the main layout is set. It removes the
     * splash and drops its references, creates or reattaches adControl, starts async preparation
     * of the level-select screen and clears blocked.
     */
    private Runnable SplashFinish = new Runnable()
    {
        public void run()
        {
            try
            {
            	// Errors are ignored because the splash is discarded either way, for example when
            	// it has no parent any more.
            	unbindDrawables(splashView);
            	((ViewGroup)splashView.getParent()).removeView(splashView);
            }
            catch (Throwable e)
            {
            }
            splashView = null;
            logoView = null;
            handler = null;
            System.gc();
            
            if (appInstance != null)
            {
                PopActivity.this.runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    		        	try
    		        	{
    		        		// The first instance builds the AdControl; later instances point the
    		        		// existing one at themselves and re-initialise its networks.
    		        		if (adControl == null)
    		        			adControl = new AdControl(appInstance, adParams, null);
    		        		else
    		        		{
    		        			adControl.activity = appInstance;
    		        			adControl.reInitAdNets();
    		        		}
    			        	
    			        	adControl.crashed = crashed;
    		        	}
    		        	catch (Throwable e)
    		        	{
    		        		Log.d("AdControl", "new AdControl() failed");
    		        	}
    		        	
    				}
                });
                
            }
            
            MenuSystem.prepStopped = false;
            MenuSystem.returnW = 0;
            
            if (!BitmapManager.isInterrupted())
            {
                // Opens the world of the next unsolved level: with a highest level of 12 this is
                // level 13, and it is capped at the last level once everything is solved.
                int level = Math.min(Level.levelCount(), PopActivity.settings.getInt(PREFS_HIGHEST_LEVEL, 0) + 1);
                MenuSystem.prepLevelSelectAsync(Level.worldFromLevel(level));
            }
            
            blocked = false;
        }
    };
    private Runnable SplashTask = new Runnable()
    {
        public void run()
        {
            // Each 10 ms tick widens the logo by 8 and heightens it by 2 while moving it left 4
            // and up 1, so it grows around the screen centre.
            sw = sw + 8;
            sx = sx - 4;
            sh = sh + 2;
            sy = sy - 1;

            // Width is capped at 10 pixels under the screen width and height at a quarter of the
            // width; at width 497 a height of 125 becomes 124.
            if (sw >= dwidth - 10) sw = dwidth - 10;
            if (sh > sw / 4) sh = sw / 4;

            // Keep growing the logo until it reaches its maximum size
            if (sw < dwidth - 10 && sw <= (isXhdpi() ? 1000 : 500)) {
                try
                {
                    // SplashFinish nulls logoView, which ends the reposting.
                    if (logoView != null)
                    {
                        logoView.setLayoutParams(new AbsoluteLayout.LayoutParams(sw,sh,sx,sy));
                        handler.postDelayed(SplashTask,10);
                    }
                }
                catch (Throwable e)
                {
                }
            }
        }
    };
    /**
     * Posted by delayedQuit; it kills the process.
     */
    private Runnable quitTask = new Runnable()
    {
        public void run()
        {
            Log.i("graBLOX", "quitTask");
            die();
        }
    };
    public static boolean AppPausedForAd = false;
    public static boolean MusicPausedForAd = false;

    public PopActivity()
    {
        Log.d("GSTA", "constructor called");
        // Runs on the thread that constructs the activity, before any lifecycle callback.
        fixClassLoaderIssue();
    }
    
    /**
     * Returns true only when the package name matches that id ignoring case and the "VER" value in
     * the "MWCrash" preferences equals the installed versionCode; a missing "VER" reads as 0. An
     * exception before these checks leaves the result true.
     */
    private boolean crashesWanted()
    {
    	boolean detect = true;
    	String packageName;
		
        try
        {
        	PackageManager manager = getPackageManager();
        	packageName = getPackageName();
        	
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			
			SharedPreferences hb = getSharedPreferences("MWCrash", 0);
			int ver = hb.getInt("VER", 0);
			
			Log.i("graBLOX","VER="+ver+" versionCode="+info.versionCode+ " package name="+packageName);
			
        	if (packageName != null && packageName.equalsIgnoreCase("com.elrotec.puzzle.grablox"))
        	{  	
        		if (info.versionCode != ver)
        			detect = false;
        	}
        	else
        		detect = false;
		}
        catch (Throwable e) {
		}

		
		return detect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	try
    	{
    		// Set before super.onCreate so that it applies before any content is attached; a
    		// failure is only logged.
    		getWindow().setFlags(0x1000000, 0x1000000); // FLAG_HARDWARE_ACCELERATED 
    	}
    	catch (Throwable e)
    	{
    		Log.d("PopActivity", "FLAG_HARDWARE_ACCELERATED failed");
    	}

        super.onCreate(savedInstanceState);

		try
		{
	        // Crash reporting starts only when crashesWanted agrees, and any failure starting it
	        // is logged and ignored.
	        if (crashesWanted())
	        	Crashlytics.start(this);
		}
		catch(Throwable t)
		{
			Log.e("graBLOX", "Crashlytics", t);
		}

        Log.d("GameThread", "onCreate");
        
        screenOnDuringOnStop = true;
        
        // If an earlier instance's loader thread is still running, it is interrupted through
        // BitmapManager and joined, so that two loaders never fill the shared bitmap manager at
        // once.
        if (creationThread != null)
        {
            try
            {
                BitmapManager.interrupt();
                creationThread.join();
            }
            catch ( Throwable t)
            {
                Log.d("onCreate",Main.getStackTrace(t));
            }
        }
        appInstance = this;
        
        aborting = false;
        // blocked stays true until SplashFinish; created stays false until the game view exists,
        // which keeps onStart, onResume and onPause idle.
        blocked = true;
        created = false;
        
        settings = getSharedPreferences(PREFS_NAME, 0x0);
        
        try
        {
	        if (splashView != null)
	        	((ViewGroup)splashView.getParent()).removeView(splashView);
        }
        catch (Throwable e)
        {
        	
        }
        
        // A measurement from layout is attempted only once per process and only while the screen
        // is on and unlocked; otherwise the display's own metrics are used.
        final boolean measuring = !measured && isScreenOn() && !isScreenLocked();
        
        final DisplayMetrics dm = new DisplayMetrics();
        // The splash is added straight to the decor view, so it stays on top until SplashFinish
        // removes it. Its first qualifying layout pass records the real size and continues
        // creation.
        splashView = new AbsoluteLayout(getApplicationContext())
		{
			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
			
				super.onLayout(changed, left, top, right, bottom);
				
				if (!measured && measuring)
				{
					getWindowManager().getDefaultDisplay().getMetrics(dm);

					// Prefer the laid-out size when it looks valid
					if ((getParent() != null) && ((right - left) > 100) && ((bottom - top) > 100) && isScreenOn() && !isScreenLocked())
					{
						dm.widthPixels = right - left;
						dm.heightPixels = bottom - top;
					}

					displayMetrics = dm;
					measured = true;
					// continueCreation is synchronized and guarded by creationStarted, so a repeat
					// from a later layout pass does nothing.
					continueCreation();
				}
			}
        };

        splashView.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,0,0));
        ((ViewGroup)getWindow().getDecorView()).addView(splashView);
        
        
        // Without a layout measurement, creation continues at once instead of waiting for
        // onLayout.
        if (!measuring)
        	continueCreation();
    }
    
    private synchronized void continueCreation()
    {
    	if (!creationStarted)
    	{
    		creationStarted = true;

 			// When a layout measurement happened, displayMetrics already holds it; otherwise the
 			// display is queried here.
 			if (!measured)
 				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    		// Metrics are forced to portrait, e.g. 1280x720 becomes 720x1280, because the scale
    		// factors compare against a 480x800 baseline.
    		if (displayMetrics.widthPixels > displayMetrics.heightPixels)
    		{
    			int i = displayMetrics.widthPixels;
    			displayMetrics.widthPixels = displayMetrics.heightPixels;
    			displayMetrics.heightPixels = i;
    		}

            determineBestAspectRatio(displayMetrics);
            
    		// Created once per process; the first activity registers as listener, so paramsChanged
    		// can update the ad thresholds.
    		if (adParams == null)
    		{
    			adParams = new AdParams(getApplicationContext(), getString(R.string.adparams_app_name));
    			adParams.addListener(this);
    		}
               
    		// Starts the ad timers and counters from the moment of creation.
    		adCountersReset();
    		
    		noStartStop = false;

    		SoundManager2.initSounds(getApplicationContext());
    		ServerUtil.init(getApplicationContext());
    		
            // Bitmap loading runs off the UI thread while logoSplash animates the logo on it.
            creationThread = new Thread(CreationTask);
            creationThread.start();
            logoSplash();
    	}
    }
    
    /**
     * These MWActivity answers are fixed for this activity.
     */
    @Override
    public boolean isTablet()
    {
    	return false;
    }

    @Override
    public boolean isLandscape()
    {
    	return false;
    }
    
    @Override
	public boolean crashReporting()
    {
		return false;
	}

    /**
     * "Running" is written true by a full onStart and false by onStop, onDestroy and die. Finding
     * it true here means the last process ended without those, so the WebView cache is cleared.
     * Any error leaves crashed unchanged.
     */
    private void checkForCrash()
    {
    	try
    	{
        	if (settings.getBoolean("Running", false))
        	{
        		crashed = true;
        		Log.i("graBLOX", "Clearing cache");
        		clearCache();
        	}
        	else
        		crashed = false;
    	}
    	catch (Throwable e)
    	{
    	}
    }
    
    /**
     * Deletes everything under dir recursively and returns how many entries were removed,
     * directories included. An exception ends the walk, is logged, and the count so far is
     * returned.
     */
    private int clearFolder(File dir )
    {
    	int deleted = 0;
    	
        Log.i("graBLOX", "DIRECTORY="+dir.getAbsolutePath());
        if (dir!= null && dir.isDirectory())
          try
          {
            for (File child:dir.listFiles())
            {
               Log.i("graBLOX", child.getAbsolutePath()+ " --- "+child.getName());
               // A directory's children are removed first because File.delete fails on a directory
               // that is not empty.
               if (child.isDirectory()) 
                  deleted += clearFolder(child);
               if (child.delete()) 
                  deleted++;
            }
          }
          catch(Throwable e)
          {
            Log.e("graBLOX", String.format("Failed to clean the cache, error %s", e.getMessage()));
          }
        return deleted;
      }
 
    /**
     * Removes the WebView cache folder and the two WebView database files; each step is attempted
     * independently and failures are ignored.
     */
    private void clearCache()
    {
    	File file;
    	
    	try
    	{
			File cacheRoot = getCacheDir();
			
			if (cacheRoot != null)
			{
				try
				{
					file = new File(cacheRoot.getAbsolutePath(), "webviewCache");
				  	clearFolder(file);
				}
				catch(Throwable t)
				{
				}
				
				try
				{
					file = this.getDatabasePath("webview.db");
					if (file != null)	
						file.delete();
				}
				catch (Throwable e)
				{
				}
				
				file = this.getDatabasePath("webviewCache.db");
				if (file != null)	
					file.delete();
			}
    	}
    	catch (Throwable e)
    	{
        	
    	}
    }
    
    private void setRunning(boolean b)
    {
    	try
    	{
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putBoolean("Running", b);
    		// commit writes synchronously, so the flag is on disk before die kills the process.
    		editor.commit();
    	}
    	catch (Throwable e)
    	{
    	}
    }

    /**
     * Runs on creationThread. If bitmap loading is interrupted, it cleans up and returns without
     * touching the UI. Otherwise it finishes creation on the UI thread: prompters, layout, splash
     * teardown, the crash check, attaching the game view and replaying the lifecycle.
     */
    private Runnable CreationTask = new Runnable()
    {
        public void run()
        {
            BitmapManager.resetInterrupt();

            try
            {
                BitmapManager.createManager(getApplicationContext());
            }
            catch (InterruptedException e)
            {
                BitmapManager.resetInterrupt();
                BitmapManager.clearBM();
                return;
            }
            
			runOnUiThread(new Runnable()
			{
				synchronized public void run()
				{
					try
					{
				    	// Rating and tell-a-friend prompts are built here; if either constructor
				    	// throws, both are left null.
				    	if (STORE == MARKET || STORE == AMAZON)
				    		appRater = new AppRater(appInstance, APPRATER_NUM_DAYS, APPRATER_NUM_LAUNCHES, APPRATER_NUM_SIG_EVENTS);
				    	else
				    		appRater = null;
				    	
				    	friendPrompter = new TellAFriendPrompter(appInstance, TAFP_NUM_DAYS, TAFP_NUM_LAUNCHES, TAFP_NUM_SIG_EVENTS);
					}
					catch (Throwable e)
					{
						appRater = null;
						friendPrompter = null;
					}
					
					PopActivity.this.setContentView(R.layout.main);
					SplashFinish.run();
				
					// The crash check runs only on the first attach, when no game view exists yet.
					if (game == null)
		            	checkForCrash();
		            
					game = (Main) findViewById(R.id.game);
					
					if (game != null)
					{
			            game.PopAct = appInstance;
			            created = true;
			            creationThread = null;
			            
			            if (!BitmapManager.isInterrupted())
			            {
				            // onStart and onResume did nothing earlier because created was false.
				            // They are replayed now if the app is in the foreground; otherwise
				            // onPause runs so that state is saved and the game thread paused.
				            if (!PopActivity.isForeground())
				            	PopActivity.this.onPause();
				            else
				            {
				            	PopActivity.this.onStart();
				            	PopActivity.this.onResume();
				            }
			            }
					}
				}
			});
        }
    };
    
    /**
     * Forwards a significant event to the rating prompt on the UI thread; the tell-a-friend prompt
     * gets it only when the rating prompt returns false. Nothing happens while appRater is null.
     */
    public static void newSignificantEvent()
    {
    	if (appRater != null)
    	{
    		appInstance.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				if (!appRater.newSignificantEvent())
    					friendPrompter.newSignificantEvent();
    			}
    		});
    	}
    }
    
    /**
     * Loads the logo vector asset scaled from 460x120 through Grid, places it as a 1x1 view at the
     * screen centre and starts SplashTask to grow it.
     */
    private void logoSplash()
    {
    	if (splashView != null)
    	{
    		try
    		{
    			dwidth = displayMetrics.widthPixels;
    			dheight = displayMetrics.heightPixels;
    			
    			logoView = new ImageView(getApplicationContext());
    			logoView.setImageBitmap(BitmapManager.loadPictureAssetNoInterrupt("vector/menu/CyreNoLogo-WithOutlines-AndTwoColors-graBLOX.svg",
    					Grid.scaleX(460.0f), Grid.scaleY(120.0f), false, false, getApplicationContext()));
    			
    			sx = dwidth / 2;
    			sy = dheight / 2;
    			sw = 1;
    			sh = 1;
    			
    			logoView.setLayoutParams(new AbsoluteLayout.LayoutParams(sw,sh,sx,sy));
    			splashView.addView(logoView);
    		}
    		catch (Exception e)
    		{
    			// Only a missing or unparsable asset counts as a damaged install, which shows an
    			// alert and quits after a delay; any other exception is rethrown.
    			if (!(e instanceof FileNotFoundException) && !(e instanceof Resources.NotFoundException)
    					&& !(e instanceof SVGParseException))
    				throw new RuntimeException(e);
    			
    			alertbox("This application may be corrupted, you may need to reinstall it.", false);
    			delayedQuit();
    			return;
    		}
    		
    		handler = new Handler();
    		handler.post(SplashTask);
    	}
    }
    
    /**
     * Shows a plain cancelable dialog, or nothing before appInstance is set; with sounds false the
     * neutral button's click sound is turned off if that button exists.
     */
    public static void alertbox(String mymessage, boolean sounds)
    {
    	try
    	{
    		if (appInstance != null)
    		{
    			AlertDialog alert = new AlertDialog.Builder(appInstance).setMessage(mymessage).setTitle("graBLOX")
    					.setCancelable(true).create();
    			alert.show();
    			
    			if (!sounds)
    			{
    				android.widget.Button b = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
    				if (b != null)
    					b.setSoundEffectsEnabled(false);
    			}
    		}
    	}
    	catch (Throwable e)
    	{
    	}
    }
    
    private void die()
    {
    	Log.i("graBLOX", "die");
    	// Clearing "Running" first keeps this deliberate kill from counting as a crash at the next
    	// launch.
    	setRunning(false);
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * Leaves the alert readable for 10000 ms before quitTask kills the process.
     */
    private void delayedQuit()
    {
    	aborting = true;
    	quitHandler = new Handler();
    	quitHandler.postDelayed(quitTask, 10000);
    }
    
    /**
     * Requires API 9 or later and a density of at least 320 dpi; displayMetrics must already be
     * filled.
     */
    public static boolean isXhdpi()
    {
    	return Build.VERSION.SDK_INT >= 9 && displayMetrics.densityDpi >= 320;
    }

    /**
     * For 720x1280 this gives stretchX 1.5, stretchY 1.6, stretchMin 1.5 and stretchXYRatio
     * 0.9375; width and height keep the raw pixels.
     */
    public static void determineBestAspectRatio(DisplayMetrics dm)
    {
        // For that one manufacturer and model pair the height is forced to 1004 before scaling,
        // which also changes the passed metrics object.
        if (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.equals("KFOT")))
        {
            dm.heightPixels = 1004;
        }

        stretchX = ((float)dm.widthPixels / 480);
        stretchY = ((float)dm.heightPixels / 800);
        
        stretchMin = Math.min(stretchX, stretchY);
        
        stretchXYRatio = stretchX / stretchY;

        width = dm.widthPixels;
        height = dm.heightPixels;

        DebugLog.log("Determining Best Aspect Ratio -- stretchX :" + stretchX);
        DebugLog.log("Determining Best Aspect Ratio -- stretchY :" + stretchY);
        DebugLog.log("Determining Best Aspect Ratio -- width :" + width);
        DebugLog.log("Determining Best Aspect Ratio -- height :" + height);
        DebugLog.log("Determining Best Aspect Ratio -------------------");
    }
    
    /**
     * Does nothing before created. It first interrupts any pending dismiss thread. A start after
     * setNoStartStop only clears that flag. A full start marks "Running", wakes ads, counts a
     * launch, opens an analytics session on API 10 and above, and re-initialises ad networks after
     * a full stop.
     */
    @Override
    protected void onStart() 
    {
        super.onStart();
        
    	if (created)
    	{
	    	try
	    	{
	    		dismissDialogThread.interrupt();
	    	}
	    	catch (Throwable t)
	    	{
	    	}

	    	if (this.noStartStop == true)
	    	{
	    		this.noStartStop = false;
	    	}
	    	else
	    	{
		        setRunning(true);

		        if (adParams != null && screenOnDuringOnStop)
		        	adParams.wakeup();
		              
		        if (appRater != null)
		        	appRater.appLaunched();
		        
		        if (friendPrompter != null)
		        	friendPrompter.appLaunched();
		        
		        try
				{
		        	if (Build.VERSION.SDK_INT >= 10)
		        	{
						FlurryAgent.setReportLocation(false);
			        	FlurryAgent.setCaptureUncaughtExceptions(false);
			        	// flurryInit becomes true only if this session start does not throw.
			        	FlurryAgent.onStartSession(appInstance, "YOUR_FLURRY_API_KEY");
			        	flurryInit = true;
		        	}
		        	else
		        		flurryInit = false;
				}
				catch (Throwable t)
				{
					flurryInit = false;
				}
		        
				if (needAdReinit && adControl != null)
					adControl.reInitAdNets();

				needAdReinit = false;
	    	}
    	}
    }
    
    /**
     * Handles a click on the internal ad. It counts it, returns to the game view and opens
     * currentInternalURL in another activity when the URL starts with "market" or "http" and some
     * activity can handle it. Otherwise it shows backupInternalURL in a WebView. setNoStartStop
     * keeps the hand-off from running the full stop and start. Any exception ends the action
     * silently.
     */
    public void internalAdAction(View view)
    {
    	adControl.internalAdShowing = false;
		MusicPausedForAd = false;
		++internalAds;
		++internalAdsClicked;
		showGameView();
		
		try
		{
			if (adControl.currentInternalURL.startsWith("market") || adControl.currentInternalURL.startsWith("http")) 
			{
				Uri uri = Uri.parse(adControl.currentInternalURL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				
				if (isCallable(intent))
				{
					setNoStartStop();
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(adControl.currentInternalURL));
					
		        	in.addFlags(0x80000);
		        	
		            startActivity(in);
				}
				else
				{
					presentWebView(adControl.backupInternalURL);
				}
			}
			else
			{
				presentWebView(adControl.backupInternalURL);
			}
		}
		catch (Throwable t)
		{
		}
    }

    private WebView webView;
    
    /**
     * Replaces the content view with a JavaScript-enabled WebView; onPause swaps the game view
     * back and drops this one.
     */
    public void presentWebView(String url)
    {
    	webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(url);
		
    }
    
    /**
     * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY; a failed query
     * gives false.
     */
    private boolean isCallable(Intent intent) 
    {
        List<ResolveInfo> list = null;
        
        try
        {
        	list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        catch (Throwable t)
        {
        	return false;
        }
        
        if (list != null && list.size() > 0)
        	return true;
        else
        	return false;
    }

    @Override
    protected void onStop() 
    {
        super.onStop();
        
        Log.d("GameThread", "onStop");
        
		// An exit that MenuSystem flagged as going through an intent is treated like
		// setNoStartStop, and the flag is consumed either way.
		if (MenuSystem.exitByIntent)
    		setNoStartStop();

        MenuSystem.exitByIntent = false;
        
    	// A full stop records whether the screen is on and flushes counters and ends the analytics
    	// session. It also flags the ad networks for re-init, clears "Running", arms the dismiss
    	// thread and cancels toasts.
    	if (this.noStartStop == false)
    	{
	        screenOnDuringOnStop = isScreenOn();
	    	
	        try
			{
				if (flurryInit)
				{
					Map<String, String> params;
					
					// Counters are zeroed only after they are logged, so while analytics is off
					// they carry over to the next stop.
					if (internalAds > 0 || internalAdsClicked > 0)
					{
						params = new HashMap<String, String>();
						params.put("D", String.valueOf(internalAds));
						params.put("C", String.valueOf(internalAdsClicked));
						FlurryAgent.logEvent("IAd", params);
						internalAds = 0;
						internalAdsClicked = 0;
					}
					
					if (tafp > 0)
					{
						params = new HashMap<String, String>();
						params.put("C", String.valueOf(tafp));
						FlurryAgent.logEvent("TAFP", params);
						tafp = 0;
					}
					
					if (tafs > 0)
					{
						params = new HashMap<String, String>();
						params.put("C", String.valueOf(tafs));
						FlurryAgent.logEvent("TAFS",params);
						tafs = 0;
					}

					FlurryAgent.onEndSession(this);
				}
			}
			catch (Throwable t)
			{
			}
	        // Cleared even when ending the session threw, so no logging happens until the next
	        // full onStart.
	        flurryInit = false;
	        
	        needAdReinit = true;
	    	
	    	setRunning(false);
	    	
	    	if (adControl != null)
	    	{
	    		adControl.crashed = false;
	    	}
	    	
	    	dismissDialogThread = new Thread(dismissDialogRunnable);
	    	dismissDialogThread.start();

	    	ToastUtil.cancel();
    	}
    }
    
    @Override
    protected void onRestart() 
    {
        super.onRestart();
        
        Log.d("GameThread", "onRestart");
    }

    // Restored State
    @Override
    protected void onResume()
    {
        // Does nothing before created. It resets menu flags and measures the time since the last
        // saved stop. Under the 5-minute timeout, dialogs and overlays survive once: a stop 120000
        // ms ago gives persistOverlaysOnce true. It then restores state, resumes the game thread
        // and ads, updates ad pacing and checks for a shared-level link.
        super.onResume();
        
        if (created)
        {
            MenuSystem.disableZoom = true;
            MenuSystem.exitByIntent = false;
            MenuSystem.prepStopped = false;
            MenuSystem.prepHaltedUntilDestroyed = false;
            Grid.needAdOnce = false;
            Button.startFading = false;
    
    		long stopTime = 0;
    		
    		try
    		{
    			// A missing key defaults to the current uptime, which makes the elapsed time zero.
    			stopTime = settings.getLong(PREFS_LAST_STOP_TIME, SystemClock.uptimeMillis());
    		}
    		catch (Throwable t)
    		{
    		}
    		
    		long t = SystemClock.uptimeMillis() - stopTime;
    		persistOverlaysOnce = t < DISMISS_DIALOG_TIMEOUT;
    		
    		if (!persistOverlaysOnce)
    			dismissDialogsAndClearOverlays();
    		
    		Main.startedMusic = false;
            restoreState();
            
            game.resumeThread();
            
            if (adControl != null)
            {
            	adControl.adcResume();
            	
                // An internal ad still flagged as showing on resume is dismissed as skipped.
                if (adControl.internalAdShowing)
                {
                	internalAdSkipAction(null);
                }
            }
            
            if (adInitialShown) // If ad was shown within the past adMaxTime then don't show another one.
            	adInitialShown = (AppPausedForAd && t < adMaxTime);
            adCountersReset();
            AppPausedForAd = false;
            
            checkForCopyIntent();
        }
    }
    
    /**
     * Handles a shared-level link. The lowercased URI must start with the http prefix or the app
     * scheme built from string resources. The intent is cleared first so a later resume does not
     * handle it twice. Query values are read from the original URI, so only the prefix match is
     * case-insensitive.
     */
    private void checkForCopyIntent()
    {
    	try
		{
	    	String action = null;
	    	String level = null;
	    	String solution = null;
	        String name = null;
	    	String username = null;
	    	
	    	if (getIntent() != null && getIntent().getData() != null)
	            action =  getIntent().getData().toString().toLowerCase(Locale.US);
	    	
	    	String httpPart = "http://" + appInstance.getString(R.string.hostServer) + appInstance.getString(R.string.sendToFriendPathPrefix1) + "/";
	    	
	    	String appScheme = appInstance.getString(R.string.app_name_lower) + "://" + appInstance.getString(R.string.sendToFriendPath);
	    	
	        if (action != null && (action.startsWith(httpPart) || action.startsWith(appScheme)))
	        {
		    	Intent i = getIntent();
		    	setIntent(null);
	
	        	// An intent with that flag bit set is consumed without being processed.
	        	if (((i.getFlags()) & 0x100000) == 0)
	        	{
		        	level = i.getData().getQueryParameter("l");
		            solution = i.getData().getQueryParameter("s");
		            name = i.getData().getQueryParameter("n");
		            username = i.getData().getQueryParameter("f");
		            
		            // Missing solution and name become empty, the name is uppercased, and a
		            // missing or rejected username becomes empty.
		            if (solution == null)
		            	solution = "";
		            if (name == null)
		            	name = "";
		            name = name.toUpperCase(Locale.US);
		            if (username == null || MenuSystem.aliasIsCorrupt(username))
		            	username = "";
		            
		            dismissDialogsAndClearOverlays();
		            
		            Main.gameState = Main.GameState.TITLE;
		            
		            // The level must pass validation, the solution only if one was given, and the
		            // name always; a failure shows the corrupt-level dialog instead.
		            if (!Level.levelDefinitionIsCorrupt(level) && (solution.equals("") || !Level.solutionDefinitionIsCorrupt(solution)) && !MenuZoneCustom.levelNameIsCorrupt(name))
		            {
		            	MenuSystem.loadLevelSelect(999999);
		            	
		            	MenuSystem.displayCopy = true;
		            	MenuSystem.displayCopyDestination = true;
		            	MenuSystem.copyDef = level;
	                	MenuSystem.emailedName = name;
	                	MenuSystem.emailedUsername = username;
	                	MenuSystem.emailedSolution = solution;
		            	
		                Level.clearAndSetCurrentLevel(0, true);
		                
                		if (flurryInit)
                			FlurryAgent.logEvent(appInstance.getString(R.string.flurryOpenedEmailLevel));
		            }
		            else
		            {
		            	Grid.DialogUtility.showDialog(appInstance.getString(R.string.corruptLevelDialog));
		                MenuSystem.returnW = 0;
		            }
	        	}
	        }
		}
		catch (Throwable t)
		{
		}
    }
    
    /**
     * Static because dismissDialogRunnable calls it from its own thread as well as from onResume
     * and checkForCopyIntent.
     */
    private static void dismissDialogsAndClearOverlays()
    {
        MenuSystem.clearCopy();
        Grid.DialogUtility.dismissAllDialogs();
        MenuSystem.clearOverlays();
        Grid.clearOverlays();
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	
        // Storing the new intent lets the next onResume's checkForCopyIntent see a link delivered
        // to the running activity.
        setIntent(intent);
    }

    // Save the state
    @Override
    protected void onPause()
    {   
        super.onPause();
        
    	try
		{
    		// Music is paused, and so can be resumed, only when an ad from an external network
    		// caused the pause; in every other case, and on any error, it is stopped and the ad
    		// flag cleared.
    		if (MusicPausedForAd && adControl != null && !adControl.getLastAdNet().equals("No ad")
    				&& !adControl.getLastAdNet().equals("Internal"))
    			MusicManager.pause();
    		else
    		{
    			MusicManager.stop();
    			MusicPausedForAd = false;
    		}
		}
		catch (Throwable t)
		{
			Log.d("onPause", Main.getStackTrace(t));
			MusicManager.stop();
			MusicPausedForAd = false;
		}
        
        if (created)
        {
	        // An unsaved custom level being played is stored before state is saved.
	        if (Main.gameState == Main.GameState.PLAYING && MenuSystem.isCustomWorld())
	        {
	            MenuZoneCustom.setCurrentCustomLevelDefinition();
	        }
	        
	        // A WebView from an internal ad is replaced by the game view so the app resumes into
	        // the game.
	        if (webView != null)
	        {
	        	showGameView();
	            webView = null;
	        }
	       
	        game._input.clear();
	        Grid.pause();
	        SoundManager2.killPlaying();

	        // State is saved before the game thread is paused; onResume reads the stop time back
	        // and restoreState reads the game state and level.
	        saveState();
	        
	        game.pauseThread();

	        if (adControl != null)
	        	adControl.adcPause();
	        
	        ToastUtil.cancel();
        }
    }
    
    private void saveState()
    {
        // Save the state of the game to the shared preferences
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putLong(PREFS_LAST_STOP_TIME, SystemClock.uptimeMillis());
        // The state is stored as an enum ordinal, so restoreState indexes Main.gameStates with it
        // and the enum order must stay stable.
        editor.putInt(PREFS_GAME_STATE, Main.gameState.ordinal());
        editor.putInt(PREFS_SAVED_LEVEL, Level.currentLevel());
        
        editor.commit();
    }

    private void restoreState()
    {
    	SharedPreferences.Editor editor;
    	
    	// A stored version of 0, meaning never saved, also counts as a first launch. It counts as
    	// an upgrade only if a saved game state already exists, which separates upgrades from
    	// fresh installs.
    	firstLaunchOfVersion = settings.getInt(PREFS_LAST_LAUNCHED_VERSION, 0) != getVersionCodeNumeric();
    	firstLaunchOfVersionAfterUpgrade = firstLaunchOfVersion && settings.contains(PREFS_GAME_STATE);
    	
    	if (firstLaunchOfVersion)
    		settings.edit().putInt(PREFS_LAST_LAUNCHED_VERSION, getVersionCodeNumeric()).commit();
    	
    	logFlurryEventForBuildSolveSendMilestones(PREFS_OPENED_APP);
    	
    	// Anyone who has solved a level is treated as having seen the play-before-build notice.
    	if (settings.getInt(PREFS_HIGHEST_LEVEL, 0) > 0)
    		settings.edit().putBoolean(PREFS_PLAY_BEFORE_BUILD_SHOWN, true).commit();
    	
    	// If the tutorial was never shown, help is turned on and the what's-new version is marked
    	// as seen, so new players skip it. If help is pending, the tutorial is partly reset.
    	// Otherwise the what's-new animation plays once per WHATS_NEW_VERSION.
    	if (settings.getInt(PREFS_TUTORIAL_SHOWN_VERSION, 0) != 1)
    	{
    		MenuSystem.TutorialHelpers.resetTutorialVariables(false);
    		
    		MenuSystem.displayHelp = true;
    		
			settings.edit().putInt(PREFS_TUTORIAL_SHOWN_VERSION, 1).commit();
			settings.edit().putInt(PREFS_WHATS_NEW_SHOWN_VERSION, MenuSystem.WhatsNew.WHATS_NEW_VERSION).commit();
    	}
    	else if (MenuSystem.displayHelp)
    		MenuSystem.TutorialHelpers.resetTutorialVariables(true);
		else if (settings.getInt(PREFS_WHATS_NEW_SHOWN_VERSION, 0) != MenuSystem.WhatsNew.WHATS_NEW_VERSION)
		{
			MenuSystem.WhatsNew.setupAnimation();
			settings.edit().putInt(PREFS_WHATS_NEW_SHOWN_VERSION, MenuSystem.WhatsNew.WHATS_NEW_VERSION).commit();
		}
    	
        Main.gameState = Main.gameStates[settings.getInt(PREFS_GAME_STATE, Main.GameState.TITLE.ordinal())];

        Level.highestLevel = settings.getInt(PREFS_HIGHEST_LEVEL,0);
        
        editor = settings.edit();
        
        // Levels up to highestLevel still marked -1 get Integer.MAX_VALUE and are persisted; with
        // highestLevel 3 and completion[2] equal to -1, the key "LEVEL_COMPLETION_2" becomes
        // Integer.MAX_VALUE. Index 0 is skipped.
        for (int i = 1; i < Level.completion.length; i++)
        {
            if (Level.completion[i] == -1 && Level.highestLevel >= i)
            {
                Level.completion[i] = Integer.MAX_VALUE;
                editor.putInt(PREFS_LEVEL_COMPLETION_ + i, Level.completion[i]);
            }
        }
        
        editor.commit();
        
    	if (firstLaunchOfVersionAfterUpgrade)
    	{
    		int highestLevel = Level.highestLevel;
    		
    		
        	editor = settings.edit();
        	
        	if (highestLevel > 0)
        	{
        		// The loop stops at the first type key above the nearest help level, so keys are
        		// read in their stored order and every type up to that level is marked as having
        		// shown its help.
        		if (!Level.helpExistsForLevel(highestLevel))
        			highestLevel = Level.previousHelpLevel(highestLevel);
        		
        		for (int i = 0; i < Level.levelTypeKeys.length && Level.levelTypeKeys[i] <= highestLevel; i++)
        		{
        			Burstables.BurstType burst = Level.levelTypes.get(Level.levelTypeKeys[i]);
        			String typeName = Burstables.typeNamesShort[burst.ordinal()];
        			editor.putBoolean(PREFS_HELP_SHOWN_TYPE_ + typeName, true);
        		}
        	}
    		
    		// Mark help as shown for all block types in completed levels
    		// within the 25 levels above the highest level.
    		
    		for (int i = Level.highestLevel + 2; i <= Level.highestLevel + 25 && i <= Level.levelCount(); i++)
    		{
    			// With highestLevel 10 the scan covers levels 12 to 35, capped at levelCount;
    			// info[2] of each compact block entry indexes typeNamesShort.
    			if (Level.isComplete(i))
    			{
    				String level = Level.levels[i];

        			ArrayList<int[]> myBlocks = Grid.stringToCompact(level);

        			for (int[] info : myBlocks)
        			{
        	    		  String typeName = Burstables.typeNamesShort[info[2]];
        	        	  editor.putBoolean(PREFS_HELP_SHOWN_TYPE_ + typeName, true);
        			}
    			}
    		}

        	editor.commit();
    	}
    	
    	// Runs only while the boolean key is absent, so the old integer is converted once: any
    	// value above 0 becomes true.
    	if (settings.contains(PREFS_GRID_ON) && !settings.contains(PREFS_GRID_ON_BOOL))
    		settings.edit().putBoolean(PREFS_GRID_ON_BOOL, settings.getInt(PREFS_GRID_ON, 0) > 0).commit();
    	
    	MenuSystem.restoreSettings();

        if (Main.gameState == Main.GameState.PLAYING)
        {
           // Resuming in PLAYING reloads the saved level only for a custom world or when the grid
           // still holds burstables. It then rebuilds level select for that world and loads the
           // editor or play bitmaps.
           if (MenuSystem.isCustomWorld() || !Grid.burstables.isEmpty())
           {
               Level.clearAndSetCurrentLevel(settings.getInt(PREFS_SAVED_LEVEL, 0), MenuSystem.isCustomWorld(), false);

               MenuSystem.returnW = Level.currentWorld();
               
               if (MenuSystem.isCustomWorld())
            	   MenuZoneCustom.setSubW(MenuZoneCustom.subWFromLevel(Level.currentLevel()));

               MenuSystem.loadLevelSelect(MenuSystem.returnW, false);
               
               MenuSystem.clearMainMenuBitmap();
               if (MenuSystem.isCustomWorld() && !Grid.isCustomPlayOnly())
               {
                   BitmapManager.loadGameCustom();
               }
               else    
               {
                   BitmapManager.loadGame();
               }
           }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Each cleanup stage has its own try, so a failure in one does not skip the rest.
        try
        {
            super.onDestroy();
            game.stopThread();
            MenuSystem.stopPrepThreading(true);
        }
        catch (Throwable t)
        {
        }

        Log.i("graBLOX","onDestroy");
        
        if (adControl != null)
        {
        	try
        	{
        			adControl.adcDestroy(this);
        	}
        	catch (Throwable t)
        	{
        	}
        }

        try
        {
            unbindDrawables(this.game);
            try
            {
                ViewGroup vg = (ViewGroup)game.getParent();
                vg.removeView(game);
            }
            catch (Throwable t)
            {
            }
            
            // A loader still running for this instance is interrupted before the bitmap manager is
            // cleared.
            if (creationThread != null)
                BitmapManager.interrupt();
            
            game = null;
            BitmapManager.clearBM();
            Level.clearHelpIcons();
            MenuSystem.clear();
            
            if (Main.gameState != Main.GameState.PLAYING)
            	Level.clearAndSetCurrentLevel(0, false);
            System.gc();
        }
        catch (Throwable t)
        {
        }
        
        appRater = null;
        friendPrompter = null;
        
        setRunning(false);
        
    	try
    	{
    		dismissDialogThread.interrupt();
    	}
    	catch (Throwable t)
    	{
    	}
    	
    	// The saved state is forced to TITLE, so the next process starts at the title screen
    	// whatever onPause stored.
    	PopActivity.settings.edit().putInt(PopActivity.PREFS_GAME_STATE, Main.GameState.TITLE.ordinal()).commit();
    }
    
    /**
     * Detaches background drawable callbacks and removes children recursively so the views stop
     * referencing their drawables; errors are ignored.
     */
    private void unbindDrawables(View view)
    {
    	try
    	{
	        if (view.getBackground() != null)
	            view.getBackground().setCallback(null);
	        
	        if (view instanceof ViewGroup)
	        {
	            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
	                unbindDrawables(((ViewGroup)view).getChildAt(i));
	            
	            ((ViewGroup)view).removeAllViews();
	        }
    	}
    	catch (Throwable e)
    	{
    		
    	}
    }

    @Override
    public synchronized boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Every key is swallowed while a game dialog is pending.
    	if (Grid.DialogUtility.isWaitingForDialog()) return true;
    	
    	boolean result = true;
    	
    	// A first Back press goes to the internal ad if one is showing, otherwise to the game
    	// input, and falls back to the default handling only if the input does not consume it. It
    	// always reports the key as handled. Repeated Back presses reach the default handler.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
    	{
    		if (adControl != null && adControl.internalAdShowing)
    			internalAdSkipAction(null);
    		else if (game != null)
    		{
    			try
    			{
    				if (!game._input.processKeyDown(keyCode, event))
    					super.onKeyDown(keyCode, event);
    			} 
    			catch (NullPointerException e)
    			{
    				super.onKeyDown(keyCode, event);
    			}
    		}
    		else
    			super.onKeyDown(keyCode, event);
    	}
    	else if (keyCode == KeyEvent.KEYCODE_MENU && (event.getRepeatCount() == 0))
    	{
    		try
    		{
    			// Menu goes to the game input and is always consumed when the game view exists.
    			if (game != null)
    			{
    				game._input.processKeyDown(keyCode, event);
    				return true;
    			}
    		}
    		catch (NullPointerException e)
    		{
    		}
    		result = super.onKeyDown(keyCode, event);
    	}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			((AudioManager)getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC , AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			((AudioManager)getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC , AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

			return true;
		}
        else
        	result = super.onKeyDown(keyCode, event);
    	
    	return result;
    }
    
    /**
     * Points the current thread's context class loader at the loader of this class, so lookups
     * through the context loader find the app's classes.
     */
    private static void fixClassLoaderIssue()
    {
        ClassLoader myClassLoader = PopActivity.class.getClassLoader();
        Thread.currentThread().setContextClassLoader(myClassLoader);
    }

    /**
     * Clears the grid overlays and moves the game view from whatever parent holds it, such as an
     * ad layout or WebView host, back to being the content view.
     */
    public void showGameView()
    {
    	Grid.clearOverlays();
    	
        if (game != null)
        {
        	try
        	{
        		if (game.getParent() != null)
        			((ViewGroup)game.getParent()).removeView(game);
        	}
        	catch (NullPointerException e)
        	{
        		return;
        	}
        	
			this.setContentView(game);
        }
    }
    
    @Override
    public void setNoStartStop() {
       this.noStartStop = true;
    }

	/**
	 * Counts the skipped ad as displayed, dismisses it, clears both ad pause flags and returns to
	 * the game.
	 */
	@Override
	public void internalAdSkipAction(View view) 
	{
		++internalAds;
	    adControl.internalAdDismiss();
		MusicPausedForAd = false;
		AppPausedForAd = false;
		showGameView();
	}
	
	@Override
	public boolean isAmazon() 
	{
		return STORE == AMAZON;
	}
	
	/**
	 * Uses File.getFreeSpace on the cache directory and falls back to StatFs when that call fails,
	 * for example where the method does not exist.
	 */
	@Override
	public long availFSSpace() {

		long freeSize;

		try
		{
			freeSize = getCacheDir().getFreeSpace(); // API9
		}
		catch (Throwable e) // Before API 9
		{
			freeSize = altAvailFSSpace();
		}
		
		return freeSize;
	}
    
    @SuppressWarnings("deprecation")
	public long altAvailFSSpace()
    {
        long availSpace = -1L;
        try
        {
            StatFs stat = new StatFs(getCacheDir().getPath());
            // Casting one operand to long makes the multiply long, so 1000000 blocks of 4096 bytes
            // do not overflow int; the result is -1 if StatFs fails.
            availSpace = stat.getAvailableBlocks() * (long) stat.getBlockSize();
        }
        catch (Throwable e)
        {
        }
        return availSpace;
    }
    
    /**
     * Reports a TV by the presence of that system feature; any failure reads as false.
     */
    @Override
    public boolean isTV()
    {
    	boolean tv = false;
    	
    	try
    	{
    		tv = getPackageManager().hasSystemFeature("com.google.android.tv");
    	}
    	catch (Throwable t)
    	{
    	}
    	
    	return tv;
    }
	
    @Override
	public boolean isPlayStorePresent()
    {
		return true;
	}
    
	@Override
	public ViewGroup getViewGroup()
	{
		return null;
	}
	
	@Override
	public boolean isSoundOn()
	{
        return SoundManager2.soundOn;
	}
	
	@Override
	public int getInternalAdLayoutId() {
		return R.id.adLayout;
	}
	
	@Override
	public int getInternalAdLayout() {
		
		return R.layout.internalad;
	}

	@Override
	public int getInternalAdButton()
	{
		return R.id.adButton;
	}
	
	@Override
	public void sendOrderedAudioBroadcast(Intent intent, boolean ordered)
	{
		// Chooses between an ordered broadcast with no permission and a normal one.
		if (ordered)
			sendOrderedBroadcast(intent, null);
		else
			sendBroadcast(intent);
	}

	public static void adLevelSolved()
	{
		// If the minimum time has already elapsed, jump straight to the
		// level threshold so an ad can be shown.
		if (adTimeElapsed(adMinTime))
			adLevels = adLevelThreshold;
		else
			++adLevels;
		
		// Every solved level also counts as a significant event for the rating and tell-a-friend
		// prompts.
		newSignificantEvent();
	}
	
	/**
	 * Called at creation, on every resume and after each displayed ad, so all pacing is measured
	 * from the most recent of these.
	 */
	public static void adCountersReset()
	{
		adLevels = 0;
		adInitialRetries = 0;
		adStartTime = SystemClock.uptimeMillis();
	}
	
	/**
	 * Before the initial ad every retry is counted and the answer is true; afterwards it is true
	 * only once adMaxTime has passed.
	 */
	public static boolean adLevelRetry()
	{
		boolean display = false;

		if (!adInitialShown)
		{
			++adInitialRetries;
			display = true;
		}
		else
			display = adMaxTimeElapsed();
		
		return display;
	}
	
	public static boolean adTimeElapsed(int time)
	{
		// Uptime is used, so deep sleep does not count. With adStartTime 1000000, a current uptime
		// of 1200000 and time 180000, the reset test passes because 200000 is at least 180000.
		long elapsed = SystemClock.uptimeMillis();
		
		// Both the counter reset and the last ad, if the ad service started, must be at least the
		// given time ago
		return (elapsed - adStartTime >= time && (adControl == null || elapsed - adControl.lastAdTime >= time));
	}
	
	public static boolean adMaxTimeElapsed()
	{
		return adTimeElapsed(adMaxTime);
	}
	
	public static boolean displayAd()
	{
		boolean adDisplayed = false, displayInitial = false, displayRecurring = false;
		
		// No ad without adControl. In a custom world, ads appear only in play-only custom play,
		// not in the editor or other custom modes.
		if (adControl == null || (MenuSystem.isCustomWorld() && (Grid.isCustom() || !Grid.isCustomPlay() || !Grid.isCustomPlayOnly()))) return adDisplayed;

		// On a new version's first launch, the first call marks the initial ad as handled without
		// showing it, so pacing moves straight to the recurring rule.
		if (firstLaunchOfVersion && !adInitialSkipped)
		{
			adInitialSkipped = true;
			adInitialShown = true;
		}
		else
		{
		
			// With the defaults, the initial ad is due after one solved level, three retries, or
			// any activity plus 300000 ms; two retries and six minutes qualify.
			displayInitial = (!adInitialShown && (adLevels >= adInitialLevelThreshold
					|| adInitialRetries >= adInitialRetryThreshold
					|| ((adLevels > 0 || adInitialRetries > 0) && adMaxTimeElapsed())));
			// If more than adMaxTime has elapsed then show an ad anyways as long as
			// the initial ad was shown already.
			
			displayRecurring = (adInitialShown && (adLevels >= adLevelThreshold || adMaxTimeElapsed()));
			
			if (displayInitial || displayRecurring)
			{
				// Counters reset only when an ad was actually displayed, so a refused ad is tried
				// again at the next call; music is marked so onPause pauses rather than stops it
				// during play.
				if (adControl.displayAd())
				{
					adInitialShown = true;
					adCountersReset();
					MusicPausedForAd = Main.gameState == Main.GameState.PLAYING;
					AppPausedForAd = true;
					adDisplayed = true;
				}
			}
		}
		
		return adDisplayed;
	}
	
	@Override
	public void paramsChanged() {
		
		// Each value falls back to its current setting, so a key missing from the remote
		// parameters leaves it unchanged.
		adLevelThreshold = adParams.getInt("AdLevelThreshold", adLevelThreshold);
		adMinTime = adParams.getInt("AdMinTime", adMinTime);
		adMaxTime = adParams.getInt("AdMaxTime", adMaxTime);
		
		adInitialLevelThreshold = adParams.getInt("AdInitialLevelThreshold", adInitialLevelThreshold);
		adInitialRetryThreshold = adParams.getInt("AdInitialRetryThreshold", adInitialRetryThreshold);
	}
	
	/**
	 * Returns the empty string when the package lookup fails.
	 */
	public static String getVersionNumberString()
	{
		String version = "";
		
		try
		{
			version = appInstance.getPackageManager().getPackageInfo(appInstance.getPackageName(), 0).versionName;
		}
		catch(Throwable t)
		{
		}
		
		return version;
	}

	public static String getVersionCodeString()
	{
		return String.valueOf(getVersionCodeNumeric());
	}
	
	/**
	 * Falls back to 1 when the lookup fails, which restoreState then compares against the stored
	 * launch version.
	 */
	public static int getVersionCodeNumeric()
	{
		int versionCode = 1;
		
		try
		{
			versionCode = appInstance.getPackageManager().getPackageInfo(appInstance.getPackageName(), 0).versionCode;
		}
		catch(Throwable t)
		{
		}
		
		return versionCode;
	}
	
	public static String getAppName()
	{
		return appInstance.getResources().getString(R.string.app_name);
	}
	
	/**
	 * Assumes the screen is on when PowerManager cannot be queried.
	 */
	public static boolean isScreenOn()
	{
		boolean screenOn = true;
		
		try
		{
            PowerManager powerManager = (PowerManager) appInstance.getSystemService(Context.POWER_SERVICE);
            screenOn = powerManager.isScreenOn();
		}
		catch (Throwable t)
		{
		}
		
		return screenOn;
	}
	
	/**
	 * Assumes the screen is unlocked when KeyguardManager cannot be queried.
	 */
	public static boolean isScreenLocked()
	{
		boolean locked = false;
		
		try
		{
            KeyguardManager keyguardManager = (KeyguardManager) appInstance.getSystemService(KEYGUARD_SERVICE);
            
            locked = keyguardManager.inKeyguardRestrictedInputMode();
		}
		catch (Throwable t)
		{
		}

		return locked;
	}
	
	public static boolean isForeground()
	{
		// Foreground means focus, which includes game dialogs, plus a screen that is on and
		// unlocked; appInstance must be set.
		return appInstance.hasWindowFocus() && isScreenOn() && !isScreenLocked();
	}
	
    @Override
    public boolean hasWindowFocus()
    {
    	// Focus held by a game dialog counts as window focus, so isForeground stays true while
    	// such a dialog is showing.
    	return super.hasWindowFocus() || Grid.DialogUtility.dialogIsFocused();
    }
    
    /**
     * On API 17 and above, returns the longer side of the real display size; earlier, calls
     * getRawHeight on Display by reflection, which is not normalized to portrait. Returns 0 on
     * failure.
     */
    public int getRawScreenHeight()
    {
    	int height = 0;
    	
    	try
    	{
    		Display display = getWindowManager().getDefaultDisplay();
    		
        	if (Build.VERSION.SDK_INT >= 17)
        	{
        		Point p = new Point();
        		
        		display.getRealSize(p);
        		
        		height = p.x > p.y ? p.x : p.y;
        	}
        	else
        	{
				@SuppressWarnings("rawtypes")
				Class cls = Display.class;
				Method m = cls.getMethod("getRawHeight");
		    	height = (Integer)m.invoke(display);
        	}
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
    	
    	return height;
    }
    
    /**
     * Mirrors getRawScreenHeight but takes the shorter side of the real size; earlier platforms
     * use reflective getRawWidth, and failure gives 0.
     */
    public int getRawScreenWidth()
    {
    	int width = 0;
    	
    	try
    	{
    		Display display = getWindowManager().getDefaultDisplay();
    		
        	if (Build.VERSION.SDK_INT >= 17)
        	{
        		Point p = new Point();
        		
        		display.getRealSize(p);
        		
        		width = p.x < p.y ? p.x : p.y;
        	}
        	else
        	{
				@SuppressWarnings("rawtypes")
				Class cls = Display.class;
				Method m = cls.getMethod("getRawWidth");
		    	width = (Integer)m.invoke(display);
        	}
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}

    	return width;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	// Regaining window focus clears the dialog shadow flag.
    	if (hasFocus)
    		Grid.DialogUtility.showingDialogShadow = false;
    }

    public static void logFlurryEventForLevelStarted(String worldName, String levelName, boolean alreadySolved)
    {
		// Parameter names and values are paired by index, and the solved flag becomes "SOLVED" or
		// "UNSOLVED".
		String[] flurryParameterNames = {"level", "world", "solution_status"};
		String[] flurryParameterValues = {levelName, worldName, alreadySolved ? "SOLVED" : "UNSOLVED"};
		
		logFlurryEventWithMultipleParameters(appInstance.getString(R.string.flurryLevelStartedEventName), flurryParameterNames, flurryParameterValues);
    }
    
    public static void logFlurryEventForWorldCompleted(String worldName)
    {
		logFlurryEventWithParameter(appInstance.getString(R.string.flurryWorldCompletedEventName), "world", worldName);
    }
    
    public static void logFlurryEventForBuildSolveSendMilestones(String prefsVar)
    {
    	// The key is stored before logging, so each milestone triggers at most one event attempt
    	// across launches.
    	if (!settings.contains(prefsVar))
    	{
    		settings.edit().putBoolean(prefsVar, true).commit();
    		logFlurryEventWithParameter(appInstance.getString(R.string.flurryBuilderMilestoneEventName), appInstance.getString(R.string.flurryBuilderMilestoneParameterName), prefsVar);
    	}
    }
    
    public static void logFlurryEventWithParameter(String eventName, String parameterName, String parameterValue)
    {
		// Nothing is logged unless a session is open.
		if (PopActivity.flurryInit)
		{
			Map<String, String> params = new HashMap<String, String>();
			
			params.put(parameterName, parameterValue);

			FlurryAgent.logEvent(eventName, params);
		}
    }
    
    public static void logFlurryEventWithMultipleParameters(String eventName, String[] parameterNames, String[] parameterValues)
    {
    	// Mismatched arrays are logged as an error and no event is sent.
    	if (parameterNames.length != parameterValues.length)
    		Log.e("PopActivity.logFlurryEventWithMultipleParameters()", "The # of parameter names and # of parameter values need to be the same.");
    	else
    	{	
    		if (PopActivity.flurryInit)
    		{
    			Map<String, String> params = new HashMap<String, String>();
    			
    			for (int i = 0; i < parameterNames.length; i++)
    				params.put(parameterNames[i], parameterValues[i]);

    			FlurryAgent.logEvent(eventName, params);
    		}
    	}
    }
}
