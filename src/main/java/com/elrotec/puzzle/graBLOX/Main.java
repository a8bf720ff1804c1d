/*
 * A SurfaceView that owns one static game thread. The thread alternates between a menu loop and a
 * gameplay loop, and each loop updates, draws to the surface canvas and paces its frames. Touches
 * arrive on the UI thread, are stored in UserInput and are consumed by the loops. Surface
 * callbacks only record the size and whether the surface exists, and the thread idles until it
 * does. pauseThread and resumeThread flip only the run flag, while createThread stops and joins
 * the old thread before starting a new one.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.PrintWriter;
import java.io.StringWriter;

/* surface view that hosts the game thread and collects touch input */
public class Main extends SurfaceView 
	implements
		SurfaceHolder.Callback
{
    /**
     * A frame counts as late, and the next draw may be skipped, when more than twice this (60 ms)
     * has passed since the last frame end.
     */
    private static final int FRAME_DUR_MILLI = 30;
    /**
     * Number of passes at the start of gameLoop during which frame skipping is forced off.
     */
    private static final int FPS = 33;
	/**
	 * Frames during which the dim layer and spinner keep being drawn after Grid.displaySpinner
	 * turns off.
	 */
	private static final int EXTRA_SPINNER_FRAME_COUNT = 10;
    /**
     * Each value maps to one MainThread loop method, which returns the state to run next.
     */
    public enum GameState
    {
    	TITLE,
    	PLAYING
    }
    public static Vec2d surfaceSize = new Vec2d();
    /**
     * Static, so createThread on any Main stops and replaces the same shared thread.
     */
    public static MainThread thread;
    public static Typeface tf;
    public static GameState[] gameStates = GameState.values();
    public static GameState gameState;
    public static boolean startedMusic = false;
    /**
     * Requests consumed by the loops: gameLoop clears bounceAllOnce and returnToWorld after acting
     * on them, and titleScreen clears returnToMain and unlockNewWorld.
     */
    public static boolean unlockNewWorld = false, returnToWorld = false, returnToMain = false, bounceAllOnce = false;
    public static Context mContext;
    public Activity PopAct;
   	/**
   	 * Shared frame clock. It is set on entering gameLoop and after each wait, and moved ahead one
   	 * frame when a wait is skipped.
   	 */
   	private static long previousFrameEndTime = 0;
	private static int extraSpinnerOverlayFrames = 0;
    
    public UserInput _input;
    public int gameTIME = 0;
    public boolean surfaceCreated = false;
    public Main(Context c)
    {
    	super(c);
    	finishConstruction(c);
    }
    
    public Main(Context context, AttributeSet attrs)
    {       
    	super(context, attrs);
    	finishConstruction(context);
    }

    public Main(Context context, AttributeSet attrs, int defStyle)
    {
    	super(context, attrs, defStyle);
    	finishConstruction(context);
    }
    
    private void finishConstruction(Context context)
    {
    	SurfaceHolder holder = getHolder();
    	holder.addCallback(this);
        setBackgroundColor(Color.argb(1,0,0,0));
        mContext = context;
    	_input = new UserInput();
    	tf = Typeface.createFromAsset(context.getAssets(), "fonts/Blockhead-neue.ttf"); 	
	    // The thread starts here, before the surface exists; run() waits on surfaceCreated.
	    createThread();
    }
    
    /* detect hits of users swipes/touches */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {  	
    	// Returning false while the activity is blocked drops the touch, so no input is queued for
    	// the game thread.
    	if (PopActivity.appInstance.blocked) return false;
    	_input.UpdateInput(event);
    	return true;
    }
    
    /* gets distance between 2 points */
    public double distance(float X1, float Y1, float X2, float Y2)
    {
    	// Example: (0,0) to (3,4) gives sqrt(9+16) = 5.
    	return Math.sqrt((X2-X1) * (X2-X1)  + (Y2-Y1) * (Y2-Y1));
    }
    
    public void pauseThread()
    {	
		Log.d("GameThread", "pauseThread " + gameState.toString());
    	try
    	{
	    	// Clearing mRun only idles the thread: its outer loop keeps running with sound muted
	    	// and music paused until resumeThread sets the flag again.
	    	if (thread != null) 
	    		thread.setRunning(false);
    	}
    	catch (Throwable t) { Log.d("pauseThread", getStackTrace(t)); }
    }

    public void resumeThread()
    {
		Log.d("GameThread", "resumeThread " + gameState.toString());  	
    	try
    	{
	    	if (thread != null) 
	    		thread.setRunning(true);
	    	// Grid.resume runs even when there is no thread.
	    	Grid.resume();
    	}
    	catch (Throwable t) { Log.d("resumeThread", getStackTrace(t)); }
    }
    
    public void createThread()
    {
		Log.d("GameThread", "createThread");
	    stopThread();//safe to call even when not started
    	// Constructing MainThread calls Grid.init on this calling thread, so each new thread
    	// reinitialises the grid, and the thread then opens on the menu state.
    	thread = new MainThread(getHolder(), this);
	    gameState = GameState.TITLE;
	    MenuSystem.initializeMenuSystemSubW();
	    startThread();
    }
    
    public void stopThread()
    {
		Log.d("GameThread", "stopThread");
    	try
    	{
	    	if (thread != null) 
	    	{
		    	// Clearing both flags lets run() leave both loops; gameLoop still finishes one
		    	// more pass before the join returns.
		    	thread.setRunning(false);
		    	thread.active = false;
		    	// Waits for the old thread to exit, so only one thread draws and changes the game.
		    	boolean retry = true;
		    	while (retry) 
		    	{
		    		try 
		    		{
		    			// An interrupt does not abort the wait; join is simply called again.
		    			thread.join();
		    			retry = false;
		    		} 
		    		catch (InterruptedException e) { }
		    	}
	    		thread = null;
	    	}
    	}
    	catch (Throwable t) { Log.d("stopThread", getStackTrace(t)); }
    }

    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		Log.d("GameThread", "surfaceChanged");
    	// Both size and aspect ratio are recomputed on every surface change.
    	surfaceSize.set(getWidth(), getHeight());
    	PopActivity.determineBestAspectRatio(PopActivity.displayMetrics);	    	
    }
     
    public void surfaceCreated(SurfaceHolder holder) 
	{           	
		Log.d("GameThread", "surfaceCreated");
    	surfaceSize.set(getWidth(), getHeight());
		// Polled by MainThread.run; while it is false the thread only sleeps 1 ms per pass.
		surfaceCreated = true;
    }

    public void startThread()
    {
    	try 
    	{
	    	if (thread != null) 
	    	{
		    	// Both flags are set before start, so run() enters its loops at once.
		    	thread.setRunning(true);
		    	thread.active = true;
		    	thread.start();
		    }
    	}
		catch (Throwable t) { Log.d("startThread", getStackTrace(t)); }
    }
    
    
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
		Log.d("GameThread", "surfaceDestoyed");
		// Clearing this stops run() from entering titleScreen or gameLoop again until the surface
		// is recreated.
		surfaceCreated = false;
	}

    /* handles the screen update and draws */
    class MainThread extends Thread 
    {
    	/**
    	 * Copied from PopActivity.MusicPausedForAd on each state entry, so gameLoop can resume
    	 * paused music instead of restarting it.
    	 */
    	private boolean wasPausedForAd;
    	/**
    	 * mRun drives the inner loop that runs game states, and active drives the outer one;
    	 * clearing only mRun idles the thread, clearing active ends it.
    	 */
    	private boolean mRun = false, active = false;
    	private SurfaceHolder _surfaceHolder;

        public MainThread(SurfaceHolder surfaceHolder, Main game) 
        {
            _surfaceHolder = surfaceHolder;
            Grid.init();
        }

        public void setRunning(boolean run) 
        {
            mRun = run;
        }

        @Override
        public void run() 
        {    	
        	while (active)
        	{
	        	while (mRun)
	        	{
		        	if (surfaceCreated)//wait for surface to be created on new thread
		        	{
		        		// A full collection is requested once per state entry, not per frame.
		        		System.gc();
		        		wasPausedForAd = PopActivity.MusicPausedForAd;
		        		PopActivity.MusicPausedForAd = false; //turn off ad music flag
		        		SoundManager2.toggleSound(PopActivity.settings.getBoolean(PopActivity.PREFS_SOUND_ON, true));
		        		// Clearing startedMusic makes the state loop start or resume music on its
		        		// first pass while the app is in the foreground.
		        		startedMusic=false;
		        		//music is started on game state change
			            switch (gameState)
			            {
			            	// Each state method loops until gameState changes or mRun drops.
			            	case TITLE: gameState = titleScreen(); break;
		            		case PLAYING: gameState = gameLoop(); break;
			            }
		        	}
		        	try { Thread.sleep(1);} catch (Exception e) { } //prevent denial of service
	        	}
	        	
	        	
	        	//pause sounds
	        	SoundManager2.toggleSound(false);
	        	
	        	// Runs once mRun is false, on every idle pass of the outer loop.
	        	if (MusicManager.isPlaying()) MusicManager.pause();
	        	
	        	try { Thread.sleep(90);} catch (Exception e) {} //prevent denial of service
        	}
        }
        
        /* update and draw the grid/pops while the game is in progress */
        public GameState gameLoop()
        {
        	// Stays true in a custom world, so level select is prepared at most once per gameLoop
        	// and never for a custom world.
        	boolean runOnce = true;
        	
        	// persistOverlaysOnce keeps the overlays for a single state entry, then is reset.
        	if (!PopActivity.persistOverlaysOnce)
			{
				Grid.clearOverlays();
				MenuSystem.clearOverlays();
			}
			
			PopActivity.persistOverlaysOnce = false;	
        	MenuZone.isZooming = false;
	    	MenuZone.zoomToLevel1 = false;
	    	
	    	if (!MenuSystem.isCustomWorld()) 
		    	Grid.findLowestUnhelpedType(Grid.burstablesToCompact(), true);
	    	
			// Builder help shows, from page 1, the first time a custom world is played; the
			// preference makes it a one-time event.
			if (MenuSystem.isCustomWorld() && !PopActivity.settings.getBoolean(PopActivity.PREFS_BUILDER_HELP_SHOWN, false))
			{	
				Grid.displayHelp = true;
				Grid.CustomHelpHelpers.currentHelpPage = 1;
				PopActivity.settings.edit().putBoolean(PopActivity.PREFS_BUILDER_HELP_SHOWN, true).commit();
				Grid.userHelpShown = true;
			}
			
			// Set on any entry to gameplay.
			if (!PopActivity.settings.getBoolean(PopActivity.PREFS_PLAY_BEFORE_BUILD_SHOWN, false))
				PopActivity.settings.edit().putBoolean(PopActivity.PREFS_PLAY_BEFORE_BUILD_SHOWN, true).commit();
			
        	boolean skipNextFrame = false, mainRunning = true;
        	int skipCount = 0, cycles = 0;
        	
			// Both clocks restart so the first frame's lateness isn't measured from time spent in
			// the previous state.
			previousFrameEndTime = System.currentTimeMillis();
			Grid.LAST_UPDATE_TIME = System.currentTimeMillis();
			
        	while (gameState == GameState.PLAYING && (mRun || mainRunning))	
            {  
    			// Music is resumed only if it was paused for an ad and resume returns true;
    			// otherwise game music starts from scratch.
    			if (!startedMusic && PopActivity.isForeground())
    			{
    					if (!wasPausedForAd || !MusicManager.resume())
    						MusicManager.playGame();
    					wasPausedForAd = false;
    					startedMusic = true;   					
    			}
			           
    			if (mRun == false) mainRunning = false;//lets the loop run once more after stopping
    			
    			BitmapManager.processRecycleQueue();
    			 		
    			// A press is always consumed, but input is cleared after a move only when
    			// processInputMoving returns true.
    			if (_input.hasPress())
    			{
    				Grid.processInput(_input.getPress());
    				_input.clear();
    			}
    			if (_input.hasMove())
    			{
    				if (Grid.processInputMoving(_input.getMove()))
    					_input.clear();
    			}
    			  			  			
    			Grid.update();

    			//drawing
    			if (!skipNextFrame || ++skipCount > 2)
    			{
    				skipCount = 0;
    				skipNextFrame = false;
    				Canvas c = null;
    				try
    	    		{    				
    	    			// If the surface is gone, lockCanvas can return null; the resulting
    	    			// NullPointerException is swallowed and nothing is posted.
    	    			c = _surfaceHolder.lockCanvas(null);
    	    			synchronized (_surfaceHolder) 
    	    			{
    	    				Grid.draw(c);  	    				
    	    				drawTopmostOverlays(c);
    	    			}
    	    		}
    	    		catch (NullPointerException e) {}
    	    		finally
    	    		{
    	                if (c != null) _surfaceHolder.unlockCanvasAndPost(c);
    	    		}
    			}
    			// Updated every pass, so the level select prepared below and the return path use
    			// the world in play.
    			MenuSystem.returnW = Level.currentWorld();
    			
    			if (runOnce)
    			{
			    	if (!MenuSystem.isCustomWorld())
			    	{
				    	runOnce = false;
				    	MenuSystem.prepLevelSelectAsync(MenuSystem.returnW);
			    	}
    			}
    			
    			MenuSystem.disableZoom = false;
    			
    			if (bounceAllOnce)
				{
    				Grid.bounceAll(); 					
					bounceAllOnce = false;
				}
    			
    			
    			if (returnToMain || returnToWorld)
			    {
			    	MenuSystem.back(true, true, returnToWorld); 		    	
			    	returnToWorld = false;
			    }
    			
    			boolean oldSkipNextFrame = skipNextFrame;
    			
    			// Example: 75 ms since the last frame end exceeds 60 and marks the next frame for
    			// skipping; 50 ms does not.
    			if (System.currentTimeMillis() - previousFrameEndTime > 2 * FRAME_DUR_MILLI)
    				skipNextFrame = true;
    			else
    				skipNextFrame = false;
    			
    			// No skipping during the initial gravity animation, nor while an overlay or the
    			// spinner shows.
    			skipNextFrame = skipNextFrame & !Grid.isInitialAnimating(Burstables.BurstType.Gravity);
    			skipNextFrame = skipNextFrame & !(Grid.showingOverlay() || Grid.displaySpinner);//only skip frames when displaying normal grid
    			
    			// For the first 33 passes skipping stays off.
    			if (cycles < FPS)
    			{
    				skipNextFrame = false;
    				cycles++;
    			}
	    		
    			// oldSkipNextFrame is the flag that governed this pass's draw: a drawn pass waits
    			// out the rest of its frame, a pass marked to skip returns at once and moves the
    			// clock ahead 30 ms.
    			if (!oldSkipNextFrame)//to prevent skipping 2 frames in a row
    				waitForNextFrame();
    			else
    				previousFrameEndTime+=FRAME_DUR_MILLI;//so we don't wait on next frame
            }
				
	        return gameState;
        }
        
        /**
         * Sleeps in 1 ms steps until targetMilli has passed since previousFrameEndTime or the step
         * counter exceeds targetMilli, so one call waits about one frame at most. Example: with 30
         * ms and 12 ms already gone, it sleeps about 18 steps.
         */
        private int waitForNextFrame()
        {        	
        	int targetMilli = FRAME_DUR_MILLI; 
        	
        	// The target halves to 15 ms while the menu zooms, or while the user drags in a custom
        	// world during play.
        	if ((MenuZone.isZooming && gameState == GameState.TITLE) || 
        			(_input.isMoving() && gameState == GameState.PLAYING && MenuSystem.isCustomWorld()))        	
            							targetMilli /= 2;	    
        	int count = 0;
			long diff = 0;
			
        	while (true)
			{				
				// diff starts at 0, so at least one sleep happens before the time check can end
				// the wait.
				if (diff >= targetMilli || count++ >= targetMilli)
					break; //don't wait too long
				try { Thread.sleep(1);} catch (Exception e) {} //prevent denial of service
				diff = System.currentTimeMillis() - previousFrameEndTime;
			}				
			// The clock is set to the real time, not advanced by targetMilli.
			previousFrameEndTime = System.currentTimeMillis();
			
			return count;
        }

        /* update and draw the menu while the game is not in progress */
        public GameState titleScreen()
        {
        	// After beating the game, MenuSystem overlays are kept even when persistOverlaysOnce
        	// is off.
        	if (!PopActivity.persistOverlaysOnce)
			{
				Grid.clearOverlays();
				if (!MenuSystem.beatTheGame)		
					MenuSystem.clearOverlays();
			}
			
    		PopActivity.persistOverlaysOnce = false;
    		
    		Grid.displaySentThankYou = false;
    		Grid.clear();
        	MenuSystem.LAST_UPDATE_TIME = System.currentTimeMillis();
    		
        	// If menu init throws, both flags drop: the loop below is skipped and run() then
        	// leaves both of its loops, ending the thread.
        	try
        	{
        		MenuSystem.init();//make sure init is called on this thread
        		MenuZoneCustom.init();
            } 
        	catch (Throwable t) { mRun = false; active = false; Log.d("MenuSystem.init()", Main.getStackTrace(t)); }
        	
        	// Here returnToMain is cleared, after gameLoop has left it set.
        	if (returnToMain)
        	{
        		MenuSystem.back(true, true, false); 
        		returnToMain = false;
        		unlockNewWorld = false;
        		
        		if (MenuSystem.beatTheGame)
        		{
		    		SoundManager2.playCheer();
        			SoundManager2.playWin();
        		}
        	}
        	
        	while (gameState == GameState.TITLE && mRun)
        	{
    			if (!startedMusic && PopActivity.isForeground())
    			{
    					// Unlike gameLoop, resume is always tried first.
    					if (!MusicManager.resume())
    						MusicManager.playMenu();
    					startedMusic = true;
    			}
    			
    			// Runs on every menu frame, not only on entry.
    			Grid.DialogUtility.dismissGameStateDialogs(GameState.PLAYING);
    			
    			BitmapManager.processRecycleQueue();
    			
    			// Only presses are handled on the menu; moves are not read here.
    			if (_input.hasPress())
    			{
    				MenuSystem.processInput(_input.getPress());
    				_input.clear();
    			}
            	
    			MenuSystem.Update();

    			Canvas c = null;
    			try           	
    			{           		
    				c = _surfaceHolder.lockCanvas(null);
    				synchronized (_surfaceHolder) 
    				{
	    				MenuSystem.Draw(c);   
	        			drawTopmostOverlays(c);
    				}
    			}   
    			catch (NullPointerException e) {}
    			finally 
    			{
		             if (c != null) _surfaceHolder.unlockCanvasAndPost(c);
		        }				
    			
    			// The menu loop never skips frames; it waits on every pass.
    			waitForNextFrame();
        	}
	        return gameState;
        }

		/**
		 * Draws the dim layer when a dialog shadow or the spinner shows, plus the thank-you bitmap
		 * during play or else the spinner. Each spinner frame refills the counter to 10, so the
		 * dim layer and spinner keep drawing for 10 frames after it turns off. A dialog shadow
		 * without the spinner zeroes the counter.
		 */
		private void drawTopmostOverlays(Canvas c) 
		{
			if (Grid.DialogUtility.showingDialogShadow || Grid.displaySpinner)
			{
				Grid.DialogUtility.drawDialogBackgroundOverlay(c);
				extraSpinnerOverlayFrames = 0;
				
				if (gameState == GameState.PLAYING && Grid.displaySentThankYou)
					c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.THANK_YOU), Grid.xThanksAdj, Grid.yThanksAdj, null);
				else if (Grid.displaySpinner)
				{
					Grid.drawRotatingSpinner(c);
					extraSpinnerOverlayFrames = EXTRA_SPINNER_FRAME_COUNT;
				}
			}
			else if (extraSpinnerOverlayFrames > 0)
			{
				--extraSpinnerOverlayFrames;
				Grid.DialogUtility.drawDialogBackgroundOverlay(c);
				Grid.drawRotatingSpinner(c);
			}
		}
    }  
    
    /**
     * Prints the full stack trace into a string for the Log.d calls above.
     */
    public static String getStackTrace(Throwable t)
    {	
    	StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
    }
}
