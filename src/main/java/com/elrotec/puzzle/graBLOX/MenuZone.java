/*
 * Holds one menu screen's background bitmap and its buttons, routes taps to a button, and animates
 * a zoom from the full screen into a button's rectangle (or back out) before that button launches.
 * processInput drops taps during transitions, and processInputInternal either runs the two-tap
 * level copy flow or activates the button and starts asynchronous bitmap loading. update runs each
 * frame and moves actualSize over ZOOM_TIME ms, and drawMenu stretches that region of the
 * background onto screenSize. The static flags isZooming and zoomToLevel1 are shared by every
 * zone, while methods that touch the button list are synchronized.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

public class MenuZone {

	/**
	 * Fixed full-screen destination rectangle, sized from PopActivity's dimensions when the zone
	 * is built.
	 */
	Rect screenSize = new Rect(0, 0, PopActivity.width, PopActivity.height);
	/**
	 * Source region of the background drawn onto the screen; shrinking it toward a button's
	 * rectangle makes the zoom-in effect.
	 */
	Rect actualSize = new Rect(0, 0, PopActivity.width , PopActivity.height );
	/**
	 * Start time in ms of the current zoom; snap2 records when a zoom-in reached its end, so the
	 * launch can wait a further 10 ms.
	 */
	long snapshotTime = 0;
	long snap2; 
	public static boolean isZooming = false;
	/**
	 * When set, the next update on a MenuZoneLevel simulates a tap on the first grid cell.
	 */
	public static boolean zoomToLevel1 = false;
	/**
	 * Set once a zoom-in has run its full ZOOM_TIME; update then launches the button on a later
	 * frame.
	 */
	boolean STOP = false;
	public static final int ZOOM_TIME = 700;
	
	/**
	 * activeButton is the zoom-in target and deactiveButton the zoom-out source; while either is
	 * set, processInput ignores taps.
	 */
	Button activeButton = null;
	Button deactiveButton = null;

	Bitmap bitBackground;
	private ArrayList<Button> buttons = new ArrayList<Button>();
	/**
	 * Tells update to restart the clock on its first animated frame, so time between resetZoom and
	 * that frame is not counted.
	 */
	private boolean resetSnapshot = false;
	
	MenuZone(Bitmap background) {
		bitBackground = background;
	}
	/**
	 * Linear search that returns the first button with a matching id, or null when none matches.
	 */
	public synchronized Button findButtonById(int id){
		for(Button b : buttons){
			if(b.id==id){
				return b;
			}
		}
		return null;
	}
	public synchronized void clearButtons() {
		buttons.clear();
	}
	public synchronized void updateButtons() {
		for (Button b : buttons) {
			b.update();
		}
	}
	public synchronized void drawButtons(Canvas c) {
		for (Button b : buttons) {
			b.drawMe(c);
		}
	}
	public synchronized void addButton(Button b) {
		buttons.add(b);
	}
	public synchronized Button returnID(int id) {
		for (Button b : buttons) {
			if (b.id == id) {
				return b;
			}
		}
		return null;
	}
	public synchronized void processInput(Vec2d currentPress) {
		// Set on every tap, including taps that are ignored below.
		Button.startFading = true;
		if(isZooming||zoomToLevel1){
			return; //do not allow interaction during screen transitions
		}
		if(activeButton!=null||deactiveButton!=null){
			return;
		}
		processInputInternal(currentPress);
	}
	private void processInputInternal(Vec2d currentPress){
		Button b = returnButton(currentPress);
		if (b != null) {
			// Clears any leftover zoom state before the new click is handled.
			resetZoom();
			Grid.resetMissedBackground();
			Grid.resetWeatherFade();
			// In copy mode on a level-select zone, the tap picks a copy source or destination
			// instead of launching.
			if(MenuSystem.displayCopy && this instanceof  MenuZoneLevel){
				processInputCopyClickLevel(b);
			}else{
				//we have a button that could activate
				//seek to activate it
				activeButton = b.onClick(); //the button that is active may be different from the button clicked (it may be unable to activate)
				// The asset load chosen here runs alongside the ZOOM_TIME animation that isZooming
				// starts.
				if(activeButton!=null){
					//did activate
					isZooming = true;
					
					if(this instanceof MenuZoneCustom){
						BitmapManager.clearMainMenuAndLoadGameCustomAsync();
					}else if(this instanceof MenuZoneLevel){
						BitmapManager.clearMainMenuAndLoadGameAsync();
					}else if(MenuSystem.isMainMenu(this)){
						//main menu
						int worldId = activeButton.id;
						// Id 0 and custom worlds skip this step; for world 3, level select is
						// prepared and returnW becomes 3, so drawMenu can rebuild a lost
						// background.
						if(worldId>0 && !MenuSystem.isCustomWorld(worldId)){
							//prepare to enter a world
							MenuSystem.prepLevelSelectAsync(worldId);
							MenuSystem.returnW = worldId;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Two-tap copy: the first tap stores the source definition, sorted. The second tap, only in a
	 * custom zone, writes it to the tapped slot, directly if that slot is empty and otherwise
	 * after an overwrite dialog.
	 */
	private synchronized void processInputCopyClickLevel(Button b) {
		if (MenuSystem.displayCopyDestination == false) {
			
			//first time, set origin
			if(MenuSystem.isCustomWorld()){
				MenuSystem.copyDef = MenuZoneCustom.getCustomLevelDefinition(b.id);
				Level.clearAndSetCurrentLevel(b.id,true);
			}else{
				MenuSystem.copyDef = Level.levels[b.id];
				Level.clearAndSetCurrentLevel(b.id,false);
			}
			
			ArrayList<Burstables> bursts = Grid.burstablesFromString(MenuSystem.copyDef,false);
			Collections.sort(bursts,Grid.compSort);
			MenuSystem.copyDef = Grid.burstablesToString(bursts); //sorted for easy comparison
			
			MenuSystem.displayCopyDestination = true;
			// Custom zones leave copyCountdown unchanged.
			if(!(this instanceof MenuZoneCustom)){
				MenuSystem.copyCountdown = 8; //time that is required to stay on the copied position (get a good preview)
			}
		}else if(this instanceof MenuZoneCustom){
			//second time, set destination
			
			
			final int destLevel = b.id;
			
			if(Level.currentLevelCustom() && Level.currentLevel() == destLevel){
				return; //cannot copy onto itself
			}
			
			// Copied into finals so the dialog listener, which may run later, uses this tap's
			// values; copyOrigin and copyClearOrigin are still read when it runs.
			final String copyDef = MenuSystem.copyDef;
			if (copyDef == null || copyDef.equals("")) {
				// skip if no copy selected, otherwise we'd clear the destination level accidentally or delete the level that was originally copied
				//just clear out whatever was selected and return
				MenuSystem.clearCopy();
				return;
			}
			final String emailedName = MenuSystem.emailedName;
			final String emailedUsername = MenuSystem.emailedUsername;
			final String emailedSolution = MenuSystem.emailedSolution;

			
			// An empty definition string marks a free slot.
			if(MenuZoneCustom.getCustomLevelDefinition(destLevel).equals("")){
				//destination is empty, copy now
				MenuZoneCustom.setCustomLevelDefinition(destLevel, MenuSystem.copyDef);
				MenuZoneCustom.copyCustomLevelExtras(MenuSystem.copyOrigin, destLevel); //keep extras in tact
				//clear and set the current level
				Level.clearAndSetCurrentLevel(destLevel, true);
				
				if(MenuSystem.copyClearOrigin){
					//cut off origin level
					MenuZoneCustom.clearCustomLevelDefinition(MenuSystem.copyOrigin);
				}
				
				//was this a newly emailed level?
				if(emailedName!=null && !emailedName.equals("") && MenuSystem.copyOrigin==-1){
					MenuZoneCustom.setCustomLevelName(destLevel, emailedName);
				}
				if(emailedUsername!=null && !emailedUsername.equals("") && MenuSystem.copyOrigin==-1){
					MenuZoneCustom.setCustomLevelUsername(destLevel, emailedUsername);
				}
				if(emailedSolution!=null && !emailedSolution.equals("") && MenuSystem.copyOrigin==-1){
					MenuZoneCustom.setCustomLevelSolution(destLevel, MenuSystem.copyDef, emailedSolution);
				}
				
				//clear our selections (copy, if any, has been made)
				MenuSystem.clearCopy();
			}else{
				//destination already holds a level, ask first
				String destLevelUsername = MenuZoneCustom.getCustomLevelUsername(destLevel,false,null,0);
				// An empty username adds nothing; otherwise it is appended on a new line after the
				// R.string.by text.
				if(!destLevelUsername.equals("")){
					destLevelUsername = "\n"+PopActivity.appInstance.getString(R.string.by)+" "+destLevelUsername;
				}
				// The dialog is kept in MenuSystem.copyDialog; the listener repeats the empty-slot
				// steps after first clearing the destination definition.
				Grid.DialogUtility.showDialog(new Grid.DialogUtility.DialogCreationHandler(){
					@Override
					public void onCreateDialog(Dialog d) {
						MenuSystem.copyDialog = d;
					}
				}, PopActivity.appInstance.getString(R.string.overwriteDialog, destLevel, MenuZoneCustom.getCustomLevelName(destLevel,false,null,0))+destLevelUsername, PopActivity.appInstance.getString(R.string.cancel), PopActivity.appInstance.getString(R.string.ok), new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						MenuZoneCustom.clearCustomLevelDefinition(destLevel);
						MenuZoneCustom.setCustomLevelDefinition(destLevel, copyDef);
						MenuZoneCustom.copyCustomLevelExtras(MenuSystem.copyOrigin, destLevel); //keep extras in tact
						Level.clearAndSetCurrentLevel(destLevel, true);
						if(MenuSystem.copyClearOrigin){
							//cut off origin level
							MenuZoneCustom.clearCustomLevelDefinition(MenuSystem.copyOrigin);
						}
						
						//was this a newly emailed level?
						if(emailedName!=null && !emailedName.equals("") && MenuSystem.copyOrigin==-1){
							MenuZoneCustom.setCustomLevelName(destLevel, emailedName);
						}
						if(emailedUsername!=null && !emailedUsername.equals("") && MenuSystem.copyOrigin==-1){
							MenuZoneCustom.setCustomLevelUsername(destLevel, emailedUsername);
						}
						if(emailedSolution!=null && !emailedSolution.equals("") && MenuSystem.copyOrigin==-1){
							MenuZoneCustom.setCustomLevelSolution(destLevel, copyDef, emailedSolution);
						}

						MenuSystem.clearCopy();
					}
				});
			}
		}
	}
	/**
	 * Buttons are tested in insertion order, so where buttons overlap the earliest added wins.
	 */
	public synchronized Button returnButton(Vec2d c) {
		for (Button b : buttons) {
			if (b.testTouch(c)) {
				return b;
			}
		}
		return null;
	}
	/**
	 * Returns true only when the background was drawn; with zoom disabled the whole screen region
	 * is used. A missing bitmap on a level-select zone with a remembered world reloads that world;
	 * otherwise returnW is zeroed and the menu reset. Any Throwable is logged and yields false.
	 */
	public boolean drawMenu(Canvas c) {
		try {
			if(bitBackground!=null && !bitBackground.isRecycled()){
				c.drawBitmap(bitBackground, MenuSystem.disableZoom ? screenSize : actualSize,screenSize, null);
				return true;
			}else if(!MenuSystem.isMainMenu(this)&&MenuSystem.returnW!=0){
				//lost bitmap?
				if(this instanceof MenuZoneLevel){
					MenuSystem.loadLevelSelect(MenuSystem.returnW,false);
					bitBackground = BitmapManager.returnWorld();
				}
			}else{
				MenuSystem.returnW = 0;
				MenuSystem.reset();
			}
		} catch (Throwable e) {
			Log.d("drawMenu",Main.getStackTrace(e));
		}
		return false;
	}
	public synchronized void clearButtonFade() {
		for(Button b : buttons){
			b.setNoFade();
		}
	}
	public synchronized void resetButtons() {
		for (Button b : buttons) {
			b.reset();
		}
	}
	/**
	 * Restores the full view, clears both zoom targets and isZooming, and flags the clock to
	 * restart on the next animated frame.
	 */
	public void resetZoom() {
		snapshotTime = System.currentTimeMillis();
		resetSnapshot = true;
		STOP = false;
		activeButton = null;
		deactiveButton = null;
		actualSize.set(screenSize);
		isZooming = false;
	}
	public synchronized void update() {
		
		if(zoomToLevel1){
			if(this instanceof MenuZoneLevel){
				// Tap point is the center of the first grid cell: xOffset + xSize/2 across,
				// yOffset + ySize/2 down.
				processInputInternal(new Vec2d(MenuZoneLevel.xOffset+MenuZoneLevel.xSize/2,MenuZoneLevel.yOffset+MenuZoneLevel.ySize/2));
				zoomToLevel1 = false;
			}else if(!isZooming){
				zoomToLevel1 = false;
			}
		}

		
		// With zoom disabled, no animation runs and the targets stay as they were set.
		if(MenuSystem.disableZoom){
			return;
		}
		
		// When both targets are set, zoom-in takes priority.
		boolean zoomIn = activeButton!=null;
		boolean zoomOut = deactiveButton!=null && !zoomIn;
		if (!zoomIn && !zoomOut) {
			return;
		}
		
		
		if(resetSnapshot){
			resetSnapshot = false;
			snapshotTime = System.currentTimeMillis();
		}

		Long currentDifference = System.currentTimeMillis()-snapshotTime;
		// Fraction of the zoom elapsed, capped at 1; for example, 350 ms gives 0.5.
		float percent = Math.min(currentDifference/(float)ZOOM_TIME, 1);
		
		if(zoomIn){
			if(STOP){
				// After the full zoom, the launch waits until more than 10 ms have passed since
				// snap2.
				if(System.currentTimeMillis()-snap2>10){
					try{
						if(activeButton!=null){
							actualSize = new Rect(activeButton.left,activeButton.top,activeButton.right,activeButton.bottom);
						}
					}catch(NullPointerException e){}
					activeButton.onLaunch();
					activeButton = null;
					STOP = false;
					isZooming = false;
				}
			}else{
				Rect r  = new Rect();
				try{
					// Each edge moves linearly from the screen edge to the button edge; screen
					// left 0, button left 100 and percent 0.5 give 50.
					r.left = ((int)((activeButton.left-screenSize.left)*percent))+screenSize.left;
					r.top = ((int)((activeButton.top-screenSize.top)*percent))+screenSize.top;
					r.right = ((int)((activeButton.right-screenSize.right)*percent))+screenSize.right;
					r.bottom = ((int)((activeButton.bottom-screenSize.bottom)*percent))+screenSize.bottom;
					actualSize = r;
				}catch(NullPointerException e){}
				
				if(currentDifference>=ZOOM_TIME&&STOP==false){
					STOP = true;
					snap2 = System.currentTimeMillis();
					// For a level zone, the game state becomes PLAYING when the zoom ends, before
					// onLaunch runs.
					if(this instanceof MenuZoneLevel){
						Main.gameState = Main.GameState.PLAYING;
						Main.bounceAllOnce = true;
					}
				}
			}
		}else if(zoomOut){
			// Reversed so the region starts at the button and widens back to the full screen.
			percent = 1-percent;
			Rect r  = new Rect();
			try{
				r.left = ((int)((deactiveButton.left-screenSize.left)*percent))+screenSize.left;
				r.top = ((int)((deactiveButton.top-screenSize.top)*percent))+screenSize.top;
				r.right = ((int)((deactiveButton.right-screenSize.right)*percent))+screenSize.right;
				r.bottom = ((int)((deactiveButton.bottom-screenSize.bottom)*percent))+screenSize.bottom;
				actualSize = r;
			}catch(NullPointerException e){}
			
			// At the end, the region snaps exactly back to the screen and the zoom-out ends.
			if(currentDifference>=ZOOM_TIME){
				actualSize.left=screenSize.left;
				actualSize.top=screenSize.top;
				actualSize.right=screenSize.right;
				actualSize.bottom=screenSize.bottom;
				deactiveButton=null;
				isZooming = false;
			}
		}
	}
	/**
	 * Starts a zoom-in toward b without calling its onClick.
	 */
	public synchronized void zoomIn(Button b) {
		resetZoom();
		activeButton = b;
		isZooming = true;
	}

	public synchronized void zoomOut(Button b) {
		resetZoom();
		deactiveButton = b;
		float percent = 1;
		// With percent 1, each expression reduces to b's edge, so the first frame already shows
		// b's region.
		actualSize.left = ((int) ((deactiveButton.left - screenSize.left) * percent))+ screenSize.left;
		actualSize.top = ((int) ((deactiveButton.top - screenSize.top) * percent))+ screenSize.top;
		actualSize.right = ((int) ((deactiveButton.right - screenSize.right) * percent)) + screenSize.right;
		actualSize.bottom = ((int) ((deactiveButton.bottom - screenSize.bottom) * percent)) + screenSize.bottom;

		isZooming = true;
	}

}
