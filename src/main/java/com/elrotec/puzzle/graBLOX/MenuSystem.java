/*
 * Runs the title-screen menus. A static MenuSystem holds the active MenuZone, which is the 3x3
 * world page, a world's level select or the custom world, plus boolean overlay flags for settings,
 * help, credits, the won-game screen, the copy destination and the what's new banner. Update runs
 * each frame: it advances the copy countdown and animations, rebuilds the main menu when the page
 * changes (drawing thumbnails on a worker thread), and replays a deferred touch. Draw renders the
 * zone and then at most one overlay, chosen in a fixed priority, and processInput sends touches
 * through the same overlays before the zone gets them. World level-select backgrounds are built
 * off-thread by PrepThread, which the prepStopped flags can stop; the nested WhatsNew and
 * TutorialHelpers classes animate the plane banner and the help overlay from wall-clock times.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

/**
 * All state is static, so the menu is one global instance shared by the callers of Update, Draw
 * and processInput and by the worker threads started here. Draw, drawMenuButton,
 * stopPrepThreading, setSubW and getSubW lock the MenuSystem class, while processInput and back()
 * lock MenuZone.class.
 */
@SuppressWarnings("deprecation")
public class MenuSystem {

	public final static int CUSTOM_WORLD = 999999;  // world id used to signal the custom world
	/**
	 * MainMenu is the world-grid zone rebuilt by generateMainMenu. activeZone is whichever zone
	 * Update, Draw and input go to, and it is compared with MainMenu by identity to tell the main
	 * page from a sub menu.
	 */
	private static MenuZone MainMenu, activeZone;
	/**
	 * Last world opened through loadLevelSelect, or 0 once the main page is shown.
	 * generateMainMenu and back() read it to decide where to return, and CUSTOM_WORLD here makes
	 * isCustomWorld() true.
	 */
	public static int returnW = 0;

	
	/**
	 * Shared by drawAppNameMain and drawAppNameSettings; each resets it before adding its own
	 * line, so neither depends on what the other left in it.
	 */
	private static Path appNamePath = new Path();
	
	private static Paint paintBase = Grid.newPaintBase();
	/**
	 * These paints start null and are built on first use by the draw method that owns them,
	 * copying paintBase and then setting typeface, size and alignment.
	 */
	private static Paint paintMenuButton = null;
	private static Paint paintMenuBitmap = null;
	private static Paint paintAppNameMain = null;
	private static Paint paintAppNameSettings = null;
	private static Paint paintBeatTheGame = null;
	private static Paint paintBorder = null;
	private static Paint paintCopy = null;
	private static Paint paintCredits = null;
	private static Paint paintSettings = null;
	private static Paint paintWorldText = null;
	
	
	
	//world constants for the 3x3 main menu
	public static final Rect worldRect = new Rect(0, 0, Grid.scaleX(96), Grid.scaleY(160));
	/**
	 * World column c, row r of the main grid sits at x = xWorldOffset +
	 * c*(worldRect.width()+xWorldBuffer) and y = yWorldOffset +
	 * r*(worldRect.height()+yWorldBuffer). The same formula appears in Update, generateMainMenu
	 * and buildMainMenuBitmap, so a layout change must be made in all three.
	 */
	public static final int xWorldOffset = Grid.scaleX(120), yWorldOffset = Grid.scaleY(200),
						xWorldBuffer = Grid.scaleX(9), yWorldBuffer = Grid.scaleY(17);
	
	

	//menu constants - custom adjusted menu variables (adj suffix)
	private final static float stdMarginXAdj = Grid.scaleX(10), stdMarginYAdj = Grid.scaleY(4),	// standard margins for images that are not menu buttons
							   stdW = Grid.scaleMin(76), stdH = stdW;													// standard width/height of the square menu button bitmaps
	private static float buttonXOffset = Grid.scaleXf(28.1f);
	
	/**
	 * Divides the free width into the four gaps between the five bottom buttons. If the width were
	 * 480 and the scaled sizes came out as 76 and 28.1, this gives (480 - 380 - 56.2) / 4 = 10.95,
	 * truncated to 10; the x positions below then step by buttonXMargin + stdW.
	 */
	private static int buttonXMargin = (int)( (PopActivity.width - (5*stdW) - 2*buttonXOffset) / 4.0 );	// gap between the buttons of the bottom row

	//	main menu only menu buttons for custom world, help, info, sound and settings (main menu)
	public final static float wCustomAdj = stdW, hCustomAdj = stdH, xCustomAdj = buttonXOffset + 0*(buttonXMargin+stdW), yCustomAdj = PopActivity.height - stdMarginYAdj - stdH,
					   wHelpAdj = stdW, hHelpAdj = stdH, xHelpAdj = buttonXOffset + 1*(buttonXMargin+stdW), yHelpAdj = PopActivity.height - stdMarginYAdj - stdH,
					   wInfoAdj = stdW, hInfoAdj = stdH, xInfoAdj = buttonXOffset + 2*(buttonXMargin+stdW), yInfoAdj = PopActivity.height - stdMarginYAdj - stdH,
					   wSoundAdj = stdW, hSoundAdj = stdH, xSoundAdj = buttonXOffset + 3*(buttonXMargin+stdW), ySoundAdj = PopActivity.height - stdMarginYAdj - stdH,
					   wSettingsAdj = stdW, hSettingsAdj = stdH, xSettingsAdj = buttonXOffset + 4*(buttonXMargin+stdW), ySettingsAdj = PopActivity.height - stdMarginYAdj - stdH;

	// back and forward buttons
	public final static float wBackAdj = Grid.scaleMin(60), hBackAdj = wBackAdj, xBackAdj = stdMarginXAdj, yBackAdj = Grid.scaleY(8),
							  wForwardAdj = wBackAdj, hForwardAdj = hBackAdj, xForwardAdj = PopActivity.width - stdMarginXAdj - wForwardAdj, yForwardAdj = yBackAdj;
							  
	
	// menu main, settings and credits menus buttons
	private final static float buttonYDiff = Grid.scaleY(80.5f), buttonY = Grid.scaleY(355);	// distance between buttons in the single column layout
	public final static float buttonW = Grid.scaleX(340), buttonH = Grid.scaleY(64);						// menu button bitmap size
					 
	// credits menu buttons
	public final static float wTellAdj = buttonW, hTellAdj = buttonH, xTellAdj = PopActivity.width / 2 - wTellAdj / 2, yTellAdj = buttonY,
					   wSupportAdj = buttonW, hSupportAdj = buttonH, xSupportAdj = PopActivity.width / 2 - wSupportAdj / 2, ySupportAdj = buttonY + 1*buttonYDiff,
					   wStoreAdj = buttonW, hStoreAdj = buttonH, xStoreAdj = PopActivity.width / 2 - wStoreAdj / 2, yStoreAdj = buttonY + 2*buttonYDiff,
					   wMoreAdj = buttonW, hMoreAdj = buttonH, xMoreAdj = PopActivity.width / 2 - wMoreAdj / 2, yMoreAdj = buttonY + 3*buttonYDiff,
					   wPrivacyAdj = buttonW, hPrivacyAdj = buttonH, xPrivacyAdj = PopActivity.width / 2 - wPrivacyAdj / 2, yPrivacyAdj = PopActivity.height - hPrivacyAdj;

	// main menu splash items
	public final static float wCubeAdj = Grid.scaleX(95), hCubeAdj = Grid.scaleY(120), xCubeAdj = Grid.scaleX(344), yCubeAdj = Grid.scaleY(96),
							  wPlaneAdj = Grid.scaleX(240), hPlaneAdj = Grid.scaleY(176), xPlaneAdj = Grid.scaleX(27), yPlaneAdj = Grid.scaleY(556);
	
	// settings variables and arrays
	private static final int SETTING_SOUND = 0, SETTING_MUSIC = 1, SETTING_FX = 2, SETTING_VOICES = 3, SETTING_GRID = 4, SETTINGS_COUNT_ = 5;
	/**
	 * Label, preference key, indent flag, cached hit rect and default value are parallel arrays
	 * indexed by the SETTING_* constants. Adding a setting needs an entry in each array and a case
	 * in getSetting and setSetting.
	 */
	private static String[] settingsText = { PopActivity.appInstance.getString(R.string.sound), PopActivity.appInstance.getString(R.string.music), PopActivity.appInstance.getString(R.string.fx), PopActivity.appInstance.getString(R.string.voices), PopActivity.appInstance.getString(R.string.grid) };
	/**
	 * These keys restore each setting in restoreSettings and save it in setSetting.
	 * getSettingEnabled and processInputSettings find the grid row by comparing an entry with
	 * PREFS_GRID_ON_BOOL using ==, which compares references.
	 */
	private static String[] settingsPref = {	PopActivity.PREFS_SOUND_ON, PopActivity.PREFS_MUSIC_ON, PopActivity.PREFS_FX_ON,				      PopActivity.PREFS_VOICES_ON,				  PopActivity.PREFS_GRID_ON_BOOL };
	/**
	 * An indented entry takes its enabled state from the nearest non-indented entry above it; see
	 * getSettingEnabled.
	 */
	private static boolean[]  settingsTab = { false,		  true,	  true,				  true,					  false };
														   	 // music, FX and voices are indented under sound
	private static Rect[] settingsRect;
	private static boolean[] settingsDefault = { true, 				  true,				  true,			   true			  	 , false };      		 // the default value of each setting
	/**
	 * Sounds the FX demo picks from. The third entry is one of SoundManager2.fireballs, picked at
	 * random once when the class initialises, and it stays fixed after that.
	 */
	private static int[] settingsNeatSounds = { R.raw.fx_devour, R.raw.fx_pop, SoundManager2.fireballs[(int)(Math.random() * SoundManager2.fireballs.length)] };
	private static int settingsLastNeatSound = 0;   // stores last played sound from the neat sound group
	

	// position of the nickname button on the settings menu
	public final static float wAliasAdj = buttonW, hAliasAdj = buttonH, xAliasAdj = PopActivity.width / 2 - wAliasAdj / 2;
	public static float yAliasAdj = 0;					// set once the settings checkboxes have been laid out
	
	
	public static boolean disableZoom = true;	      							// disables zooming (in/out) in the activeZone
	private static int zoomOutId = -1;                                         // the button (world/level) to zoom out of after backing out of a level
	
	
	/**
	 * Overlay flags. Draw shows only the first one set, in the order settings, help, custom world
	 * help, credits, won game, copy, what's new. processInputInternal checks them in nearly the
	 * same order before the active zone sees a touch.
	 */
	public static boolean displaySettings = false;
	public static boolean displayHelp = false, displayCredits = false;

	public static boolean beatTheGame = false, exitByIntent = false;						// beatTheGame displays the game completed overlay
	public static boolean generateOnce = true;  					// allows generateMainMenu() to build the background bitmap the first time
	public static Dialog copyDialog = null;          		        // global dialog pointer allows cancelling this dialog when necessary
	public static boolean displayCopy = false;						// displays the screen for selecting where a copied solution goes
	public static String copyDef = "";								// the copied solution, cleared with clearCopy()
	public static String emailedName = "", emailedUsername = "", emailedSolution = "";  // last emailed name and solution
	public static int copyCountdown = -1;							// update countdown until the custom world is shown after choosing a copy destination
	public static int copyOrigin = -1; 								// level where the copy happened
	public static boolean copyClearOrigin = false;					// whether or not copyOrigin should be cleared when the copy completes
	/**
	 * Read only when the copy is cancelled: when true, the custom world is not moved to the page
	 * holding copyOrigin.
	 */
	public static boolean copyFromMain = false;
	
	/**
	 * True while the user picks where a copied solution goes. The back arrow is then hidden and
	 * does nothing, back() replays a cancel touch from the custom zone, and Update's copyCountdown
	 * runs only in this state.
	 */
	public static boolean displayCopyDestination = false;
	/**
	 * Top of the cancel button at the bottom of the copy screen. drawCopy draws the button here,
	 * and processInputInternal treats any touch from here to the screen bottom as cancel.
	 */
	private static final float yCopyCancelAdj = PopActivity.height - 2.95f * stdMarginYAdj - buttonH;
	/**
	 * Bottom of the darkened instruction strip; on the copy screen, touches above this line are
	 * swallowed.
	 */
	private static final float yCopyTextRectBottom = yBackAdj + hBackAdj + 1.50f * stdMarginYAdj;
	
	private static Vec2d deferredTouch = Vec2d.Void();  // touch to be processed on the next Update()
	private static final int MENU_TOP_TOUCH_BUFFER = Grid.scaleY(10);  // touches this far above the top item of an overlay close it
	/**
	 * Makes the post-upgrade fade happen only once while the class stays loaded, even though
	 * generateMainMenu runs many times.
	 */
	private static boolean fadedAfterUpgrade = false;
	private static int worldToFade = 12;           // world faded in on the first launch after an upgrade

	//constants for mobi and hand drawings
	public final static float wMobiAdj = Grid.scaleXf(80),hMobiAdj = Grid.scaleXf(80),
			 				  wHandAdj = Grid.scaleXf(80),hHandAdj = Grid.scaleXf(80);
	
	/**
	 * Set by setSubW when the page changes; the next Update clears it and rebuilds the main menu
	 * for the new page.
	 */
	private static boolean invalidate = false;
	/**
	 * When back() finds this set, it zooms out of the button one id past the world being left and
	 * then clears the flag.
	 */
	public static boolean unlockNewPage = false;
	/**
	 * Main menu page, kept at 0 or 1 by setSubW; world button ids are subW*9 + 1 to 9. getSubW and
	 * setSubW access it under the MenuSystem class lock, while other code in this class reads it
	 * directly.
	 */
	private static int subW = 0;
	
	// constants for prev/next buttons along top of menu
	public final static int wPrevAdj = MenuZoneCustom.wPrevAdj, hPrevAdj = MenuZoneCustom.hPrevAdj, xPrevAdj = MenuZoneCustom.xPrevAdj, yPrevAdj = MenuZoneCustom.yPrevAdj,
						    wNextAdj = MenuZoneCustom.wNextAdj, hNextAdj = MenuZoneCustom.hNextAdj, xNextAdj = MenuZoneCustom.xNextAdj, yNextAdj = MenuZoneCustom.yNextAdj;
	
	



	/**
	 * Drops both zones and the remembered world, so the next generateMainMenu starts on the main
	 * page. The background bitmap is not recycled here.
	 */
	public static void clear() {
		activeZone = null;
		MainMenu = null;
		returnW = 0;
	}

	/**
	 * Starts the menu music, pauses it at once if the activity is not in the foreground, then
	 * builds the main menu; the generateOnce path creates the background on this first call.
	 */
	public static void init() {
		MusicManager.init(Main.mContext);
	
		MusicManager.playMenu();
		if(!PopActivity.isForeground()) MusicManager.pause();
		generateMainMenu(false);
		

	}

	/**
	 * The first Update measures from 0, so the first TIME_SINCE_LAST_UPDATE holds the full current
	 * time in milliseconds.
	 */
	public static long LAST_UPDATE_TIME = 0, TIME_SINCE_LAST_UPDATE = 0;						// updated each MenuSystem Update

	/**
	 * Per-frame step, and the order matters. The copy countdown may switch to the custom world
	 * before the zone updates, a page change rebuilds the menu before activeZone.update() runs,
	 * and a deferred touch is replayed last, after the zone has caught up.
	 */
	public static void Update() {
		
		// count down to showing the custom world after a copy destination was chosen
		if(displayCopy) {
			// Counts frames, not time. With copyCountdown at 3, the custom world opens on the
			// third Update after the destination screen starts. false is passed so the custom
			// world keeps its current page.
			if(displayCopyDestination && copyCountdown > 0) {
				if(--copyCountdown == 0) loadLevelSelect(CUSTOM_WORLD, false);
			}
		}
		
		// used for tracking time between updates for animation
		long currentTime = System.currentTimeMillis();
		TIME_SINCE_LAST_UPDATE = (currentTime - LAST_UPDATE_TIME);
		LAST_UPDATE_TIME = currentTime;
		
		if (WhatsNew.displayWhatsNew) {
			WhatsNew.animatePlaneForward();
		}	
		
		
		// Only a page change sets invalidate. With no background yet, the whole bitmap, thumbnails
		// included, is built on this thread, and the frame returns early, skipping the zone update
		// and the deferred touch.
		if(invalidate) {
		
			invalidate = false;
		
			if (getCurrentMainMenuBitmap() == null) { // no background bitmap yet, so build it now
				generateMainMenu(true);
				return;
			}
			else
			{
				// With a background already present, the zone is rebuilt over the same bitmap at
				// once. The new page's buttons therefore appear while the old page's thumbnails
				// remain, until the worker below draws over them.
				generateMainMenu(false);
				// load the world thumbnails of the new page in the background
				final int expectedSubW = getSubW(); 
				// The worker reloads the nine thumbnails for the page captured in expectedSubW and
				// stops as soon as the page no longer matches.
				new Thread(new Runnable() {
					public void run() {
						
						for (int x = 0; x < 3; x++) {
							for (int y = 0; y < 3; y++) {
								Rect r = new Rect(worldRect);
								r.offsetTo( xWorldOffset + (worldRect.width() + xWorldBuffer) * x, 
											yWorldOffset + (worldRect.height() + yWorldBuffer) * y);
	
								// Each image is decoded outside the lock so Draw is not held up.
								// For x = 1, y = 2 on page 1 the number is 2*3 + 1 + 1 + 9 = 17,
								// which loads screens/world017.jpg.
								Bitmap worldBitmap = BitmapManager.returnBM().loadBitmapAssetNoInterrupt(
										"screens/world" + String.format("%03d", y * 3 + x + 1 + expectedSubW * 9) + ".jpg",
										worldRect.width(), worldRect.height());
								
								// Takes the MenuSystem class lock, which the synchronized Draw and
								// setSubW also take. A thumbnail is therefore not drawn into the
								// bitmap while a frame is being drawn, nor after the page has
								// changed.
								synchronized (MenuSystem.class) {
									if (expectedSubW != getSubW())
										return; // don't render to invalid bitmap
	
									// The bitmap is fetched again under the lock because it may
									// have been replaced or recycled meanwhile; in that case the
									// result is null and the thumbnail is skipped.
									Bitmap b = getCurrentMainMenuBitmap();
									if (b != null) {
										Canvas c = new Canvas(b);
										c.drawBitmap(worldBitmap, r.left, r.top, null);
										worldBitmap.recycle();
										drawBorder(c, r);
										
									}
								}
								

							}
						}
					}
				}).start();

			
			}
		
		
		}
		
		
		
		// updating for animations
		if (activeZone != null) activeZone.update();
		// A touch queued by back() goes through the normal input path here, then the slot is
		// voided so it is handled only once.
		if(deferredTouch.isVoid() == false) {
			MenuSystem.processInput(deferredTouch);
			deferredTouch.setVoid();
		}
		
	}




	/**
	 * A false from drawMenu ends the frame before any buttons or overlays are drawn.
	 */
	public synchronized static void Draw(Canvas c) {

		MenuZone tempZone = activeZone;								// local copy in case activeZone changes during Draw()
		
		if (tempZone == null || tempZone.drawMenu(c) == false) return;
		
		// Buttons are drawn when no zoom is running (no active or deactivating button) or when
		// zoom is disabled; && binds tighter than ||.
		if(tempZone.activeButton == null && tempZone.deactiveButton == null || disableZoom) tempZone.drawButtons(c);
		
		// draw overlays
		if(MenuSystem.displaySettings) {
			drawSettings(c);
		} else if(MenuSystem.displayHelp) {
			TutorialHelpers.drawTutorialPages(c);
		} else if(MenuZoneCustom.displayCustomWorldHelp) {
			MenuZoneCustom.CustomWorldOverlayHelpers.drawCustomWorldHelpOverlay(c);				
		} else if(MenuSystem.displayCredits) {
			drawCredits(c,false);
		} else if(MenuSystem.beatTheGame) {
			drawBeatTheGame(c);
		} else if(MenuSystem.displayCopy) {
			drawCopy(c);
		} else if (WhatsNew.displayWhatsNew) {
			WhatsNew.drawWhatsNew(c);	
		}
		
	}
	
	

	/**
	 * Dims a strip behind a rounded instruction box at the top and the area around the cancel
	 * button at the bottom, leaving the zone in between visible and touchable. The shared paint's
	 * alpha switches between 65% for the dim areas and full for the text.
	 */
	private static void drawCopy(Canvas c) {
		 
		if(paintCopy == null) {
			paintCopy = new Paint(paintBase);
			paintCopy.setTypeface(Main.tf);
			paintCopy.setTextSize( Grid.scaleY(42));
			paintCopy.setTextScaleX( PopActivity.stretchXYRatio );
			paintCopy.setTextAlign(Align.CENTER);
			paintCopy.setColor(Color.BLACK);
		}
		
		// show a 65% transparent rect behind the instruction text
		paintCopy.setAlpha((int)(255*0.65f));
		c.drawRect(0, 0, PopActivity.width, yCopyTextRectBottom, paintCopy);
		
		// draw back arrow unless a destination is being chosen
		if( displayCopyDestination == false && activeZone instanceof MenuZoneLevel) {
			c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.MENU_BACK), xBackAdj, yBackAdj, null);
		}
		
		// draw text box from the back button to the right edge
		float left = xBackAdj + wBackAdj + stdMarginXAdj;	
		// The box starts above the screen top by the corner radius, so only its lower rounded
		// corners show. It spans from one margin past the back button to the same distance from
		// the right edge.
		Grid.drawRoundRect(c, left, -Grid.ROUNDRECT_RADIUS, PopActivity.width - 2*left, yBackAdj + hBackAdj + Grid.ROUNDRECT_RADIUS + Grid.scaleY(1), 255, false);
		
		
		// draw text inside of drawn border
		paintCopy.setAlpha(255);
		// (width - 2*left)/2 + left is the mid point of the box, which works out to width/2, so
		// the text is centred on both.
		if(displayCopyDestination)	c.drawText( PopActivity.appInstance.getString(R.string.copyDestination), (PopActivity.width - 2*left) / 2 + left, Grid.scaleY(39), paintCopy);
		else {
			c.drawText( PopActivity.appInstance.getString(R.string.copySelect1), (PopActivity.width - 2*left) / 2 + left, Grid.scaleY(29), paintCopy);
			c.drawText( PopActivity.appInstance.getString(R.string.copySelect2), (PopActivity.width - 2*left) / 2 + left, Grid.scaleY((float)29+29), paintCopy);
		}

		
		
		// draw dark area behind the cancel button down to the bottom of the screen
		paintCopy.setAlpha((int)(255*0.65f));
		c.drawRect(0, yCopyCancelAdj - stdMarginYAdj, PopActivity.width, PopActivity.height, paintCopy);	
		
		// draw cancel button
		drawMenuButton( c, PopActivity.appInstance.getString(R.string.cancel), yCopyCancelAdj );
			
	}

	/**
	 * Settings page: paper, bottom scenery, close button, title, heading, one checkbox row per
	 * setting, then the nickname button. The first draw also fills settingsRect and yAliasAdj,
	 * which processInputSettings needs before it can handle any touch.
	 */
	public static void drawSettings(Canvas c) {
		
		// draw background
		c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.MENU_PAPER), 0, 0, null);
		// The scenery is placed so its bottom edge meets the bottom of the screen.
		c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.BACKGROUND_GRASSY_KNOLL), 0, PopActivity.height - BitmapManager.returnBitmap(BitmapManager.BACKGROUND_GRASSY_KNOLL).getHeight(), null);
		
		// draw back button
		c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.MENU_CLOSE_BUTTON), xBackAdj, yBackAdj, null);

		// draw app name
		int yText = drawAppNameSettings(c);  // baseline of the title text

		if(paintSettings == null) {
			paintSettings = new Paint(paintBase);
			paintSettings.setTypeface(Main.tf);
		}
		paintSettings.setAlpha(255);
		
		// draw Settings text centered horizontally
		paintSettings.setTextSize(Grid.scaleY(65f));
		paintSettings.setTextAlign(Align.CENTER);
		// The heading sits 90 scaled units under the app name baseline, and the first row is
		// another 68 below it.
		yText += Grid.scaleY(90);
		c.drawText( getString(R.string.settings), PopActivity.width / 2, yText, paintSettings);
	
		// draw option labels
		paintSettings.setTextSize(Grid.scaleY(55f));
		paintSettings.setTextAlign(Align.LEFT);
		yText += Grid.scaleY(68);
		// Labels start at 18% of the screen width; indented rows add xTab, and each row sits yStep
		// below the previous one.
		int xText = (int)(PopActivity.width * 0.18);
		int xTab = Grid.scaleX(48);
		int yStep = Grid.scaleY(60);
		
		// Hit rects are stored only on the first draw, and processInputSettings uses that copy
		// from then on.
		boolean cacheRect = (settingsRect == null);
		if(cacheRect) settingsRect = new Rect[SETTINGS_COUNT_];
		
		for(int i=0; i < SETTINGS_COUNT_; i++) {
			boolean enabled = getSettingEnabled(i);
			// A disabled child row is drawn unchecked even if its own setting is on, and at alpha
			// 70.
			boolean checked = getSetting(i) && enabled;
			
			paintSettings.setAlpha(enabled ? 255 : 70);
			
			Rect r = drawCheckbox(c, settingsText[i], checked, xText + (settingsTab[i] ? xTab : 0), yText, paintSettings);
			
			paintSettings.setAlpha(255);
			if(cacheRect) settingsRect[i] = r;
			yText += yStep;
		}
		
		// The nickname button sits 18 scaled units under the grid row's hit rect. yAliasAdj stays
		// 0 until this first draw, which also sets settingsRect, so processInputSettings never
		// tests it before it is set.
		if(cacheRect) yAliasAdj = settingsRect[SETTING_GRID].bottom + Grid.scaleY(18);
		// Drawn grey when there is no valid alias and email yet. The button still takes touches
		// and then shows a message instead of the dialog.
		drawMenuButton( c, PopActivity.appInstance.getString(R.string.updateNickname), yAliasAdj, !ServerUtil.hasValidAliasAndEmail() );
		
	}
	
	
	/**
	 * Draws a checkbox whose bottom sits near baseline y and returns a touch rect covering the box
	 * and its label. For a 40 by 40 box with scaling left unchanged, the rect starts as (x, y-35,
	 * x+34, y); a label widens it by the text width and raises its top to y minus the text size.
	 */
	public static Rect drawCheckbox(Canvas c, String text, boolean checked, int x, int y, Paint p) {
	
		Bitmap box = BitmapManager.returnBitmap(BitmapManager.MENU_CHECKBOX_OFF);
		int xOffset = box.getWidth() - Grid.scaleX(6);
		int yOffset = box.getHeight() - Grid.scaleY(5);
		
		c.drawBitmap( box, x, y - yOffset, p);
		
		if(checked) {
			Bitmap check = BitmapManager.returnBitmap(BitmapManager.MENU_LEVEL_COMPLETED);
			// The tick is shifted left by 35% of its width and lifted so it overhangs the box.
			c.drawBitmap( check, x - (int)(0.35f*check.getWidth()), y - check.getHeight() - Grid.scaleY(2), p);
		}
		
		Rect bounds = new Rect(x, y-yOffset, x + xOffset, y);
		if(text != null && text.equals("") == false) {
			c.drawText( text, x + xOffset, y, p);
			bounds.top = Math.min(bounds.top, y - (int)p.getTextSize());
			bounds.right += (int)p.measureText(text);
		}
		return bounds;
		
	}


	private static void drawCredits(Canvas c, boolean hideButtons) {

		// draw background
		c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.MENU_PAPER), 0, 0, null);

		// draw back button
		c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.MENU_CLOSE_BUTTON), xBackAdj, yBackAdj, null);

		// draw app name
		int yText = drawAppNameSettings(c);  // baseline of the title text

		
		if(paintCredits == null) {
			paintCredits = new Paint(paintBase);
			paintCredits.setTypeface(Main.tf);
			paintCredits.setTextAlign(Align.CENTER);
			paintCredits.setStyle(Style.FILL);
		}
		
		yText += Grid.scaleY(80);
		paintCredits.setColor(Color.BLACK);
		paintCredits.setTextSize(Grid.scaleY(60f));
		c.drawText( getString(R.string.by), PopActivity.width / 2, yText, paintCredits);
		
		Bitmap logo = BitmapManager.returnBitmap(BitmapManager.MENU_LOGO);
		// The logo's top edge sits 10 scaled units above the baseline of the text line above it.
		yText += Grid.scaleY(-10);
		c.drawBitmap( logo, PopActivity.width / 2 - logo.getWidth() / 2, yText, paintCredits);
		
		// draw link buttons unless hidden
		if(hideButtons == false) {
			drawMenuButton( c, getString(R.string.tellFriend), yTellAdj );
			drawMenuButton( c, getString(R.string.supportEmail), ySupportAdj );
			drawMenuButton( c, getString(R.string.store), yStoreAdj );
			drawMenuButton( c, getString(R.string.moreApps), yMoreAdj );
		}

		String text = getString(R.string.copyright);
		paintCredits.setColor(Color.BLACK);
		paintCredits.setTextSize(Grid.scaleY(37));
		yText = PopActivity.height - Grid.scaleY(93);
		c.drawText( text, PopActivity.width / 2, yText, paintCredits);
		
		text = getString(R.string.version) + " " + PopActivity.getVersionNumberString();
		yText += Grid.scaleY(40);
		c.drawText( text, PopActivity.width / 2, yText, paintCredits);
		
		text = getString(R.string.privacy); 
		yText += Grid.scaleY(36);
		paintCredits.setColor(Color.BLUE);
		c.drawText( text, PopActivity.width / 2, yText, paintCredits);
		
	}
	

	
	private static void drawMenuButton(Canvas c, String text, float y) {
		drawMenuButton(c, text, y, false);
	}
	
	/**
	 * Text starts at size 50 and shrinks one step at a time while wider than 92% of buttonW,
	 * ending no smaller than about 30. The button is centred horizontally and the label baseline
	 * is 16 scaled units above its bottom. The colour is set on every call because all buttons
	 * share this paint.
	 */
	private static synchronized void drawMenuButton(Canvas c, String text, float y, boolean disabled) {	
		
		if(paintMenuButton == null) {
			paintMenuButton = new Paint(paintBase);
			paintMenuButton.setColor(Color.BLACK);
			paintMenuButton.setStyle( Style.FILL );
			paintMenuButton.setTypeface( Main.tf );
			paintMenuButton.setTextAlign(Align.CENTER);
		}
		
		paintMenuButton.setColor( disabled ? Color.LTGRAY : Color.BLACK );
		
		// shrink the text until it fits on the button
		int textSize = 50;
		paintMenuButton.setTextSize( Grid.scaleY(textSize) );
		while( paintMenuButton.measureText(text) > buttonW * 0.92f && textSize >= 30 ) paintMenuButton.setTextSize( Grid.scaleY(textSize--) );
		
		Bitmap b = BitmapManager.returnBitmap(BitmapManager.MENU_BUTTON);
		c.drawBitmap( b, PopActivity.width / 2 - b.getWidth() / 2, y, paintMenuButton);
		c.drawText( text, PopActivity.width / 2, y + b.getHeight() - Grid.scaleY(16), paintMenuButton);
	}

	/**
	 * Draws the title along a rising line from the left edge at 30% of the height to 90% of the
	 * width at 10% of the height. A red fill shifted by (4, 3) scaled units goes first, then an
	 * unshifted black outline on top.
	 */
	private static void drawAppNameMain(Canvas c) {
		if(paintAppNameMain == null) {
			paintAppNameMain = new Paint(paintBase);
			paintAppNameMain.setTextSize(Grid.scaleY(130));
			paintAppNameMain.setTextAlign( Align.CENTER );
			paintAppNameMain.setTypeface(Main.tf);
		}
		
		appNamePath.reset();
		appNamePath.moveTo(0, 0.30f * PopActivity.height);
		appNamePath.lineTo(0.90f * PopActivity.width, 0.10f * PopActivity.height);
		
		paintAppNameMain.setColor(Color.RED);
		paintAppNameMain.setStyle(Style.FILL);
		c.drawTextOnPath( PopActivity.getAppName(), appNamePath, (float)Grid.scaleX((float).4 * 10), Grid.scaleY((float).3 * 10), paintAppNameMain);
		
		paintAppNameMain.setColor(Color.BLACK);
		paintAppNameMain.setStyle(Style.STROKE);
		paintAppNameMain.setStrokeWidth( Grid.scaleX((float).3 * 10) );
		c.drawTextOnPath( PopActivity.getAppName(), appNamePath, 0, 0, paintAppNameMain);
	}


	// draws the app name headline of the settings and credits pages and returns its baseline
	private static int drawAppNameSettings(Canvas c) {

		int yText;
		if(paintAppNameSettings == null) {
			paintAppNameSettings = new Paint(paintBase);
			paintAppNameSettings.setTextSize(Grid.scaleY(135));
			paintAppNameSettings.setTextAlign( Align.CENTER );
			paintAppNameSettings.setTypeface(Main.tf);
		}	
		
		paintAppNameSettings.setColor(Color.RED);
		paintAppNameSettings.setStyle(Style.FILL);
		
		// The baseline is a fixed 160 scaled units down; drawSettings and drawCredits place their
		// content below the returned value.
		yText = Grid.scaleY(160);
		appNamePath.reset();
		appNamePath.moveTo(0, yText);
		appNamePath.lineTo(PopActivity.width, yText);
		c.drawTextOnPath( PopActivity.getAppName(), appNamePath, Grid.scaleX(5), Grid.scaleY(3), paintAppNameSettings);
		
		paintAppNameSettings.setColor(Color.BLACK);
		paintAppNameSettings.setStyle(Style.STROKE);
		paintAppNameSettings.setStrokeWidth( Grid.scaleX(3) );
		c.drawTextOnPath( PopActivity.getAppName(), appNamePath, 0, 0, paintAppNameSettings);
		
		return yText;
	}

	/**
	 * Draws credits without the link buttons as a backdrop, then the win headline as a red fill
	 * with a black stroke, four message lines with their own y steps, and a store button at the
	 * running y.
	 */
	private static void drawBeatTheGame(Canvas c) {
		
		drawCredits(c,true);
		
		if(paintBeatTheGame == null) {
			paintBeatTheGame = new Paint(paintBase);
			paintBeatTheGame.setTypeface(Main.tf);
			paintBeatTheGame.setTextAlign( Align.CENTER);
			paintBeatTheGame.setTextScaleX( PopActivity.stretchXYRatio );
		}
		
		String won = PopActivity.appInstance.getString(R.string.wonGame);
		int yText = Grid.scaleY(413);
		
		paintBeatTheGame.setColor(Color.RED);
		paintBeatTheGame.setStyle(Style.FILL);
		paintBeatTheGame.setTextSize(Grid.scaleY(102));
		c.drawText( won, PopActivity.width / 2, yText, paintBeatTheGame);
		
		paintBeatTheGame.setColor(Color.BLACK);
		paintBeatTheGame.setStyle(Style.STROKE);
		paintBeatTheGame.setStrokeWidth( Grid.scaleY(2) );
		c.drawText( won, PopActivity.width / 2, yText, paintBeatTheGame);
		
		paintBeatTheGame.setStyle(Style.FILL);
		paintBeatTheGame.setTextSize(Grid.scaleY(30));
		
		yText += Grid.scaleY(49);
		c.drawText( PopActivity.appInstance.getString(R.string.beatTheGameMessage1), PopActivity.width / 2, yText, paintBeatTheGame);
		yText += Grid.scaleY(46);
		c.drawText( PopActivity.appInstance.getString(R.string.beatTheGameMessage2), PopActivity.width / 2, yText, paintBeatTheGame);
		yText += Grid.scaleY(37);
		c.drawText( PopActivity.appInstance.getString(R.string.beatTheGameMessage3), PopActivity.width / 2, yText, paintBeatTheGame);
		yText += Grid.scaleY(37);
		c.drawText( PopActivity.appInstance.getString(R.string.beatTheGameMessage4), PopActivity.width / 2, yText, paintBeatTheGame);
		yText += Grid.scaleY(20.5f);
		
		drawMenuButton( c, getString(R.string.store), yText);

		// remember the store button area for touch handling
		if(wonStoreRect == null) {
			// The store rect is stored from the first draw only; yText here is computed from
			// constants alone, so later draws put the button in the same place.
			int x = (PopActivity.width / 2 - (int)wStoreAdj / 2);
			wonStoreRect = new Rect(x, yText, x + (int)wStoreAdj, yText + (int)hStoreAdj);
		}
		
	}
	
	/**
	 * Touch area of the won-game store button. It stays null until drawBeatTheGame has run, and
	 * until then touches on that overlay do nothing.
	 */
	private static Rect wonStoreRect = null;
	
	


	/**
	 * Entry point for touches. While the what's new banner is up, a touch only ends it once the
	 * close button is visible, and nothing else is processed. Otherwise every touch arms button
	 * fading and re-enables zoom before the busy check, so even an ignored touch changes those two
	 * flags.
	 */
	public static void processInput(Vec2d touch) {	
		synchronized(MenuZone.class) {
			
			if(WhatsNew.displayWhatsNew)
			{
				if(WhatsNew.displayCloseButton)
					WhatsNew.endAnimation();
			}
			else
			{
				Button.startFading = true;
				disableZoom = false;
	
				if(Grid.displaySpinner || (MenuZone.isZooming || MenuZone.zoomToLevel1 || Grid.DialogUtility.isWaitingForDialog())) return;  // no touch processing while zooming, waiting for a dialog or showing the spinner
				processInputInternal(touch);
			}
		}
	}
	
	/**
	 * Routes one touch in priority order: full overlays take it first, then the copy screen's
	 * fixed controls, then the main page's bottom row and page arrows or a sub menu's back button,
	 * and finally the active zone. Each handled case returns, so a touch triggers one action.
	 */
	private static void processInputInternal(Vec2d touch){

		Vec2d input = new Vec2d(touch);
		
		// Identity test against MainMenu; any other zone is treated as a sub menu with a back
		// button.
		boolean inMain = (activeZone == MainMenu);
		
		// 1. overlays that take all input away from the activeZone
		
		if(MenuSystem.displayHelp) {
			// Help closes on any touch, and only touches on the two highlighted targets are passed
			// on.
			MenuSystem.displayHelp = false;
			
			// touches on the highlighted first world or custom world button go through
			if(Grid.inBounds(input, xWorldOffset, xWorldOffset + worldRect.width(), yWorldOffset, yWorldOffset + worldRect.height())) {
				// The rect covers the page's first thumbnail, so the zone gets the same touch and
				// opens that world.
				if(activeZone != null) activeZone.processInput(input);
			} else if( Grid.inBounds(input, xCustomAdj, xCustomAdj + wCustomAdj, yCustomAdj, yCustomAdj + hCustomAdj) ) {
				
				// the first time the custom world is opened show the play before build dialog instead
				if(PopActivity.settings.getBoolean(PopActivity.PREFS_PLAY_BEFORE_BUILD_SHOWN, false) == false) {
					// The first visit to the custom world is replaced by a one-time dialog. The
					// flag is committed before the dialog is shown, so it is not shown a second
					// time.
					PopActivity.settings.edit().putBoolean(PopActivity.PREFS_PLAY_BEFORE_BUILD_SHOWN, true).commit();
					showPlayBeforeBuildDialog();
				}else {
					loadLevelSelect(CUSTOM_WORLD);
					if(PopActivity.flurryInit) FlurryAgent.logEvent(PopActivity.appInstance.getString(R.string.flurryEnterCustomWorld));
					PopActivity.logFlurryEventForBuildSolveSendMilestones(PopActivity.PREFS_OPENED_CUSTOM_WORLD);
				}
				
			}
			return;
			
		} 
		else if(MenuZoneCustom.displayCustomWorldHelp && activeZone != null && activeZone instanceof MenuZoneCustom) { // the custom zone handles its own help overlay
			activeZone.processInput(input);
			return;
		}  
		else if(MenuSystem.displayCredits) {
			// intentAlt is set only for the more-apps button, as a second address tried when the
			// first cannot be opened.
			Intent intent = null, intentAlt = null;
			if(Grid.inBounds(input, xTellAdj, xTellAdj + wTellAdj, yTellAdj, yTellAdj + hTellAdj)) {
				intent = (TellAFriendPrompter.getEmailIntent(PopActivity.appInstance));
				intent = Intent.createChooser(intent, getString(R.string.tellFriend));
				// Counts tell-a-friend taps in PopActivity.tafs.
				PopActivity.tafs++;

			} else if(Grid.inBounds(input, xSupportAdj, xSupportAdj + wSupportAdj, ySupportAdj, ySupportAdj + hSupportAdj)) {
				
				String supportEmails = getString(R.string.supportEmailAddress);			// receiving email address(s)
				String subjectText = getString(R.string.supportSubject); 			// email title
				String sendMail = getString(R.string.sendEmail);
				String problemText = getString(R.string.emailProblem);
						
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {supportEmails});
		        intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
		        intent.putExtra(Intent.EXTRA_TEXT, problemText + supportInfo()); 							// email content
				intent = Intent.createChooser(intent, sendMail);

			} else if(Grid.inBounds(input, xStoreAdj, xStoreAdj + wStoreAdj, yStoreAdj, yStoreAdj + hStoreAdj)) {	
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.storeLink)));
			} else if(Grid.inBounds(input, xMoreAdj, xMoreAdj + wMoreAdj, yMoreAdj, yMoreAdj + hMoreAdj)) {	
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.moreAppsWebAddress)));
				intentAlt = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.moreAppsWebAddressAlt)));
			}
			else if(Grid.inBounds(input, xPrivacyAdj, xPrivacyAdj + wPrivacyAdj, yPrivacyAdj, yPrivacyAdj + hPrivacyAdj)) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacyLink)));
			} else if(touch.y < (buttonY - MENU_TOP_TOUCH_BUFFER)) {
				clearOverlays();
			}
			
			// only start an intent if it exists
			if(intent != null) {
				// Flags the exit for other code before the activity is started.
				exitByIntent = true;
				
				try { PopActivity.appInstance.startActivity(intent);}
				
				// fall back to the alternate intent
				catch(Throwable e) {
					// A failure to start, such as no app handling the intent, falls back to
					// intentAlt when there is one; a second failure is dropped.
					if(intentAlt != null) {
						try { PopActivity.appInstance.startActivity(intentAlt);}
						catch(Throwable ee) {}
					}
					
				} 				
				
				
			}
				
			return;
			
		} else if(MenuSystem.displaySettings) {
			// close the settings menu if the touch wasn't handled
			if(processInputSettings(touch) == false) clearOverlays();
			return;
		} else if(MenuSystem.beatTheGame) {
			
			// Besides the store and privacy links, only a touch above the store button closes this
			// overlay, and nothing happens until the first draw has set wonStoreRect.
			if(wonStoreRect != null) {
				if(Grid.inBounds(touch, wonStoreRect.left, wonStoreRect.right, wonStoreRect.top, wonStoreRect.bottom)) {
					try {
						exitByIntent = true;
						PopActivity.appInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.storeLink))));
					} catch(Throwable e) {};
				}
				
				else if(Grid.inBounds(input, xPrivacyAdj, xPrivacyAdj + wPrivacyAdj, yPrivacyAdj, yPrivacyAdj + hPrivacyAdj)) {
					try {
						exitByIntent = true;
						PopActivity.appInstance.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacyLink)))  );
					} catch(Throwable e) {};
				}
				
				else if(touch.y < (wonStoreRect.top - MENU_TOP_TOUCH_BUFFER)) {
					clearOverlays();
				}
			}
			return;
		}	
		
		
		
		// 2. any touch closes other overlays
		else if(showingOverlay()) {
			// Reached for custom world help shown outside a custom zone, the only flag in
			// showingOverlay not handled above.
			clearOverlays();
			return;
		}
		
		
		// 3. copy screen controls
		if(displayCopy) {
			
			// The cancel strip spans the full width from yCopyCancelAdj down. copyOrigin and
			// copyFromMain are saved first because clearCopy resets them.
			if( Grid.inBounds(input, 0, PopActivity.width, yCopyCancelAdj, PopActivity.height) ) {
				
				int originId = copyOrigin;
				boolean wasCopyFromMain = copyFromMain;
				
				clearCopy();
				
				loadLevelSelect(CUSTOM_WORLD, false);
				
				// Turns off the fade that processInput armed for this touch.
				Button.startFading = false;	
				
				// return to the custom world page the copy started from
				if(originId != -1 && wasCopyFromMain == false) {
					// Returns to the custom page holding the origin level, unless the copy began
					// on the main menu, and updates the zone so that page shows at once.
					MenuZoneCustom.setSubW(MenuZoneCustom.subWFromLevel(originId));
					activeZone.update();
				}

				return;
			} else if( Grid.inBounds(input, 0, xBackAdj + wBackAdj, 0, yBackAdj + hBackAdj) ) {
				if( displayCopyDestination == false && activeZone instanceof MenuZoneLevel) { // no back while selecting a destination
					back();
				}
				return;
			} else if( Grid.inBounds(input, 0, PopActivity.width, 0, yCopyTextRectBottom) ) { // ignore touches on the instruction text
				return;
			}
			
		}
		
		// The bottom row buttons work only outside the copy screen; the page arrows work in both
		// cases.
		if(inMain)  { 					// MainMenu
			

			
			if(displayCopy == false)  {
				if(Grid.inBounds(input, xSettingsAdj, xSettingsAdj + wSettingsAdj, ySettingsAdj, ySettingsAdj + hSettingsAdj)) {
					// Settings open only when canDisplaySettings allows it; otherwise
					// displaySettings is set to false.
					displaySettings = canDisplaySettings();
					return;
				} 
				
				if(Grid.inBounds(input, xCustomAdj, xCustomAdj + wCustomAdj, yCustomAdj, yCustomAdj + hCustomAdj)) {
					
					// the first time the custom world is opened show the play before build dialog instead
					if( PopActivity.settings.getBoolean(PopActivity.PREFS_PLAY_BEFORE_BUILD_SHOWN, false) == false) {
						PopActivity.settings.edit().putBoolean(PopActivity.PREFS_PLAY_BEFORE_BUILD_SHOWN, true).commit();
						showPlayBeforeBuildDialog();
						return;
					}
					
					loadLevelSelect(CUSTOM_WORLD);
					if(PopActivity.flurryInit) FlurryAgent.logEvent(PopActivity.appInstance.getString(R.string.flurryEnterCustomWorld));
					PopActivity.logFlurryEventForBuildSolveSendMilestones(PopActivity.PREFS_OPENED_CUSTOM_WORLD);

					return;
				}
								
				if(Grid.inBounds(input, xHelpAdj, xHelpAdj + wHelpAdj, yHelpAdj, yHelpAdj + hHelpAdj)) {
					TutorialHelpers.resetTutorialVariables(false);
					TutorialHelpers.skipTutorialAnimationDelay = true;
					displayHelp = true;
					return;
				}
				
				if(Grid.inBounds(input, xSoundAdj, xSoundAdj + wSoundAdj, ySoundAdj, ySoundAdj + hSoundAdj)) {
					toggleSoundButton();
					return;
				}

				if(Grid.inBounds(input, xInfoAdj, xInfoAdj + wInfoAdj, yInfoAdj, yInfoAdj + hInfoAdj)) {
					displayCredits = true;
					return;
				}
			}
			
			
			// The prev target runs from the left screen edge to the arrow's right side, and the
			// next target from the arrow's left side to the right edge. setSubW clamps the page,
			// so prev on page 0 does nothing.
			if( Grid.inBounds(input, 0, xPrevAdj + wPrevAdj, yPrevAdj, yPrevAdj + hPrevAdj) ) {
				setSubW(subW - 1);
				return;
			}
			if( Grid.inBounds(input, xNextAdj, PopActivity.width, yNextAdj, yNextAdj + hNextAdj) ) {
				setSubW(subW + 1);
				return;
			}
												
		}
		
		else { 	// sub menus
		
			// In a sub menu, any touch between the top-left corner of the screen and the far
			// corner of the back button goes back.
			if( Grid.inBounds(input, 0, xBackAdj + wBackAdj, 0, yBackAdj + hBackAdj) ) {
				back();
				return;
			}
			
		}
		
		// Anything not taken above, including the world thumbnails on the main page, goes to the
		// zone.
		if(activeZone != null) activeZone.processInput(input);
	}

	/**
	 * Settings stay closed during a zoom and throughout the copy flow.
	 */
	public static boolean canDisplaySettings() {
		return (MenuZone.isZooming == false && displayCopy == false && displayCopyDestination == false);
	}

	
	/**
	 * setSetting also calls this for the sound row, so the main page's sound button and the
	 * settings checkbox go through the same code.
	 */
	private static void toggleSoundButton() {	

		// 1. toggle the sound and store the preference
		boolean b = !SoundManager2.soundOn;
		SoundManager2.toggleSound(b);
		PopActivity.settings.edit().putBoolean(PopActivity.PREFS_SOUND_ON, b).commit();
		
		// 2. start the music if toggling didn't
		if( !MusicManager.toggle() ) {
			MusicManager.playMusic();
		}
	}
	
	/**
	 * Returns true to keep settings open. With no cached rects it returns false and the menu
	 * closes. A hit toggles the row if it is enabled; a miss keeps the menu open unless it lies
	 * above the top row by more than MENU_TOP_TOUCH_BUFFER.
	 */
	public static boolean processInputSettings(Vec2d p) {	
		
		// returns whether the touch was handled (true keeps the settings menu open)
		boolean handled = true;
		
		if(settingsRect == null) {
			handled = false;		
		} else {
			if(Grid.inBounds(p, xAliasAdj, xAliasAdj + wAliasAdj, yAliasAdj, yAliasAdj + hAliasAdj)) {
				
				if(ServerUtil.hasValidAliasAndEmail())
					showAliasDialog();
				else		
					Grid.DialogUtility.showDialog(PopActivity.appInstance.getString(R.string.buildBeforeNickname));
				
			} else {
				
				int index = -1;
				float yMin = PopActivity.height, yMax = 0;
				// The loop stops at the first rect containing the touch. yMin is complete only
				// when nothing was hit, which is the one case that reads it.
				for(int i=0; i < settingsRect.length; i++) {
					if(settingsRect[i].contains((int)p.x, (int)p.y)) {
						index = i;
						break;
					}
					if(settingsRect[i].top < yMin) yMin = settingsRect[i].top;
					if(settingsRect[i].bottom > yMax) yMax = settingsRect[i].bottom;
				}
				
				if(index == -1) {
					// touches above the checkboxes close the menu
					handled = p.y >= yMin - MENU_TOP_TOUCH_BUFFER;
				} else if(getSettingEnabled(index)) {
					// demo is true here, so turning FX or voices on plays a sample.
					setSetting(index, !getSetting(index), true);
		
					// sound on with music, FX and voices all off turns sound off and resets the others to on
					if(getSetting(SETTING_SOUND) && getSetting(SETTING_MUSIC) == false && getSetting(SETTING_FX) == false && getSetting(SETTING_VOICES) == false) {
						setSetting(SETTING_SOUND, false, false);
						setSetting(SETTING_MUSIC , true,  false);
						setSetting(SETTING_FX    , true,  false);
						setSetting(SETTING_VOICES, true,  false);
					}
					
				} else {
					// A touch on the disabled grid row shows why it cannot change. Other disabled
					// rows, the children of muted sound, ignore the touch.
					if(settingsPref[index] == PopActivity.PREFS_GRID_ON_BOOL) {
						if(Main.gameState == Main.GameState.PLAYING && Grid.isCustom()) Grid.DialogUtility.showDialog(PopActivity.appInstance.getString(R.string.toastGridWhileBuilding));
					}
				}
			}
		
		}
		
		return handled;
	}
	
	/**
	 * True for null, for the alias already stored, or for a value that ServerUtil rejects.
	 */
	public static boolean aliasIsCorrupt(String pass) { return pass == null || pass.equals(ServerUtil.getAlias()) || ServerUtil.aliasIsValid(pass) == false; }
	
	/**
	 * Default use: the success callback shows a confirmation message and there is no cancel
	 * callback.
	 */
	public static void showAliasDialog() {
		showAliasDialog(new Runnable() {
			public void run() {
				Grid.DialogUtility.showDialog(PopActivity.appInstance.getString(R.string.toastAliasSuccess));
			}
		}, null, null, null);
	}
	public static void showAliasDialog(final Runnable onSuccess, final Runnable onCancel) {
		showAliasDialog(onSuccess, onCancel, null, null);
	}
	
	/**
	 * The fields are prefilled with the temp values when given, otherwise with the stored alias
	 * and email. The prompts and send button switch to the short update wording once a valid alias
	 * and email exist, and submission goes to AliasSubmitListener with both callbacks.
	 */
	static void showAliasDialog(final Runnable onSuccess, final Runnable onCancel, String tempNickname, String tempEmail) {
		
		String nickname = tempNickname == null ? ServerUtil.getAlias() : tempNickname,
			   email = tempEmail == null ? ServerUtil.getEmail() : tempEmail,
			   sendText = PopActivity.appInstance.getString( ServerUtil.hasValidAliasAndEmail() ? R.string.update : R.string.send ),
			   nicknameText = PopActivity.appInstance.getString( ServerUtil.hasValidAliasAndEmail() ? R.string.nicknameDialogShort : R.string.nicknameDialog ),
			   emailText = PopActivity.appInstance.getString( ServerUtil.hasValidAliasAndEmail() ? R.string.emailPromptShort : R.string.emailPrompt);
		Grid.DialogUtility.showDialog(
				nicknameText, nickname, PopActivity.appInstance.getString(R.string.nicknameHint),
				emailText, email, PopActivity.appInstance.getString(R.string.emailHint),
				PopActivity.appInstance.getString(R.string.cancel), new OnClickListener() { public void onClick(View v) { if(onCancel != null) onCancel.run(); } },
				sendText, new AliasSubmitListener(onSuccess, onCancel));
		
	}

	/**
	 * The grid row is disabled while a custom level is being played, and an indented row follows
	 * its nearest non-indented row above. For voices (3) the loop checks rows 2 and 1, both
	 * indented, then row 0, and returns the sound setting.
	 */
	private static boolean getSettingEnabled(int index) {
		boolean enabled = true;

		if(settingsPref[index] == PopActivity.PREFS_GRID_ON_BOOL) {
			if(Main.gameState == Main.GameState.PLAYING && Grid.isCustom()) {
				enabled = false;
			}
		}
		else {
			if(settingsTab[index]) {
				
				// an indented setting is enabled when its parent setting is on
				for(int i=index; i > 0; i--) {
					if(settingsTab[i-1] == false) {
						return getSetting(i-1);
					}
				}
			
			}
		}
		
		return enabled;
	}
	/**
	 * Reads the live value from the sound, music and grid state, not from preferences; an unknown
	 * index gives false.
	 */
	private static boolean getSetting(int index) {
		
		boolean value = true;
		
		switch(index) {
			case SETTING_SOUND: 	value = SoundManager2.soundOn; break;
			case SETTING_MUSIC: 	value = MusicManager.musicOn; break;
			case SETTING_FX: 		value = SoundManager2.fxOn; break;
			case SETTING_VOICES: 	value = SoundManager2.voicesOn; break;
			case SETTING_GRID: 		value = Grid.gridOn == 1; break;
			default: value = false; break;
		}
		return value;
	}
	/**
	 * Does nothing when the live value already matches, so restoreSettings and repeated calls
	 * change nothing. Otherwise it applies the change and commits the preference; demo plays a
	 * sample when FX or voices are turned on.
	 */
	private static void setSetting(int index, boolean enabled, boolean demo) {

		if(getSetting(index) != enabled) {
			
			switch(index) {
				case SETTING_SOUND: 	toggleSoundButton(); break;
				case SETTING_MUSIC: 	
					MusicManager.musicOn = enabled;
					// Turning music on tries resume first and starts playback only if resume
					// reports false.
					if(!enabled) MusicManager.pause();
					else if(MusicManager.resume() == false) MusicManager.playMusic();
					
					break;
					
				case SETTING_VOICES: 	
					SoundManager2.voicesOn = enabled;
					if(enabled && demo) {
						SoundManager2.playCheer();
					}
					break;
					
				case SETTING_FX: 		
					SoundManager2.fxOn = enabled;
					if(enabled && demo) {
						// play a sound other than the last one played
						int sound = settingsLastNeatSound;
						while(sound == settingsLastNeatSound) sound = (int)( Math.random() * settingsNeatSounds.length );
						// The loop above draws again until the index differs from the last one.
						// The stored index starts at 0, so the first demo plays index 1 or 2, and
						// the same sound never plays twice in a row.
						settingsLastNeatSound = sound;
						
						SoundManager2.playFx(settingsNeatSounds[sound]);
					}
					break;
					
				case SETTING_GRID: 		Grid.gridOn = enabled ? 1 : 0; break;
				default: break;
			}
			
			PopActivity.settings.edit().putBoolean(settingsPref[index], enabled).commit();
			
		}
	}
	/**
	 * Applies each stored preference, falling back to settingsDefault, without demo sounds, in
	 * index order so sound comes before its children. Only rows whose live value differs are
	 * changed.
	 */
	public static void restoreSettings() {
		for(int i=0; i < SETTINGS_COUNT_; i++) {
			setSetting(i, PopActivity.settings.getBoolean(settingsPref[i], settingsDefault[i]), false);
		}
	}
	/**
	 * Formats through the activity's resources; with no formatArgs it is a plain lookup.
	 */
	private static String getString(int rId, Object... formatArgs) { return PopActivity.appInstance.getString(rId, formatArgs);	}
	

	
	/**
	 * Both zoom helpers look up the button by id on the current zone and do nothing when the zone
	 * or the button is missing.
	 */
	public static void zoomIn(int id) {
		MenuZone tempZone = activeZone;
		if(tempZone != null) {
			Button b = tempZone.findButtonById(id);
			if(b != null) tempZone.zoomIn(b);
		}
	}

	public static void zoomOut(int id) {
		MenuZone tempZone = activeZone;
		if(tempZone != null) {
			Button b = tempZone.findButtonById(id);
			if(b != null) tempZone.zoomOut(b);
		}
	}

	public static void clearButtonFade() {
		MenuZone tempZone = activeZone;	
		if(tempZone != null) tempZone.clearButtonFade();
	}

	// fades an overlay bitmap out of a button
	private static void fadeOverlay(Button b, Bitmap overlay) {		
		// Puts the overlay on the button, sets the three flags that govern what the button does
		// after the fade, and starts a fade-out from 230 with step -2.
		b.bitBitButton = overlay;
		
		b.ignoreStartFading = true;
		b.revertToFadeInAfterFading = true;
		b.clearBitBitAfterFading = true;
		
		b.setFadeOut();
		b.fade = 230;
		b.fadeStep = -2;

	}
	
	
	
	/////// GENERATE MAIN MENU
	
	
	private static void generateMainMenu(boolean regenerateBackgroundIfNeeded) {		

		// Builds a new MainMenu zone around the current background, creating the background only
		// when it is missing and either asked for or this is the first call. Buttons are created
		// anew each time, then the upgrade fade or new-world fade is applied, and finally
		// activeZone becomes the remembered world or the main page. wasMain is read before
		// MainMenu is replaced.
		boolean wasMain = activeZone != null && activeZone == MainMenu;
		Bitmap b = getCurrentMainMenuBitmap();
		if(b == null && (regenerateBackgroundIfNeeded || generateOnce)) b = buildMainMenuBitmap();
		
		// Clearing invalidate here means any rebuild also satisfies a pending page change.
		generateOnce = false;
		invalidate = false;
		
		// The anonymous zone adds the sound-off icon over the sound button and an arrow to the
		// other page (back on page 1, forward on page 0); none of these are drawn during a zoom.
		MainMenu = new MenuZone ( b ) {
			public boolean drawMenu(Canvas c) {
				if(super.drawMenu(c) == false) return false;
				
				// sound off icon and page arrows
				if (!isZooming && !SoundManager2.soundOn) c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_SOUND_OFF), xSoundAdj, ySoundAdj, null);
				if (subW > 0 && !isZooming)	c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_SKINNY_BACK), xPrevAdj, yPrevAdj, null);								
				if (subW < 1 && !isZooming) c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_SKINNY_FORWARD),	 xNextAdj, yNextAdj, null);
				
				return true;
			}
		}; 
		
		
		for (int worldID = 1; worldID <= 9; worldID++) {

			// worldRect itself is moved for each button and then copied into it, so after the loop
			// it sits at the last cell. The other uses in this class copy it or read only its
			// size.
			worldRect.offsetTo( xWorldOffset + ((worldID - 1) % 3) * (worldRect.width()  + xWorldBuffer),
						        yWorldOffset + ((worldID - 1) / 3) * (worldRect.height() + yWorldBuffer));
			
			// Ids count across pages: world 3 on page 1 gets 9 + 3 = 12, the world number that
			// onLaunch opens.
			Button w = new Button(new Rect(worldRect), (subW * 9) + worldID) {

				@Override
				public void drawMe(Canvas c) {

					// Picks the overlay on every draw: a completed marker, none for an open world,
					// a lock for a locked world, or a coming-soon image when the world does not
					// exist.
					if (Level.worldExists(id) && !Level.worldIsLocked(id)) {
						if (Level.worldIsComplete(id))	bitButton = BitmapManager.returnBitmap(BitmapManager.MENU_WORLD_COMPLETED);
						else							bitButton = null;
						
					} else {
						bitButton = BitmapManager.returnBitmap(Level.worldExists(id) ? BitmapManager.MENU_WORLD_LOCKED : BitmapManager.MENU_COMING_SOON);
					}
					
					super.drawMe(c);
				}

				@Override
				public Button onClick() {
					// Returning null refuses the click for missing or locked worlds.
					if (!Level.worldExists(id) || Level.worldIsLocked(id)) return null;
					return this;
				}

				@Override
				public void onLaunch() {
					if (Level.worldExists(id) && !Level.worldIsLocked(id)) loadLevelSelect(id);						
				}
			};
			MainMenu.addButton(w);
		}
		
		
		// Runs once after an upgrade, fading the coming-soon image off world 12 when 12 is within
		// Level.worldCount(). Otherwise, when a new world is unlocked, the lock overlay fades off
		// it.
		if(PopActivity.firstLaunchOfVersionAfterUpgrade && fadedAfterUpgrade == false && worldToFade > 0 && worldToFade <= Level.worldCount()) {
			fadedAfterUpgrade = true;
			Button worldButton = MainMenu.returnID(worldToFade);
			if(worldButton != null) {
				fadeOverlay(worldButton, BitmapManager.returnBitmap(BitmapManager.MENU_COMING_SOON));
			}
		} else if(Main.unlockNewWorld) {
			// The world after the highest one may fall on the other page, where no button has its id.
			int w_id = Level.highestWorld() + 1;
			if(Level.worldExists(w_id) && !Level.worldIsLocked(w_id))	{
				Button worldButton = MainMenu.returnID(w_id);
				if(worldButton != null) fadeOverlay(worldButton, BitmapManager.returnBitmap(BitmapManager.MENU_WORLD_LOCKED));
			}
		}
			
	
		// return to the world that was open, otherwise show the main menu
		if (isCustomWorld() || (!wasMain && activeZone != null && Level.worldExists(returnW))) {
			// The custom world is always restored. Another world is restored only if a sub menu
			// was showing and returnW still names an existing world; otherwise the main page shows
			// and returnW is cleared.
			loadLevelSelect(returnW, false);
		} else {
			returnW = 0;
			activeZone = MainMenu;
		}
		
		
		// final zooming and position resetting items
		activeZone.resetZoom();
		if(zoomOutId > -1 && disableZoom == false) {
			Button bZoom = activeZone.returnID(zoomOutId);
			if(bZoom != null) activeZone.zoomOut(bZoom);
			zoomOutId = -1;
		}
		if(activeZone.activeButton == null && activeZone.deactiveButton == null) MenuZone.isZooming = false;
	}
	
	

	/**
	 * Builds and caches the level-select background for world w on the calling thread, under the
	 * PrepThread class lock so only one build runs at a time. It skips worlds below 1, the custom
	 * world and a world already cached, and checks prepStopped before building and again before
	 * storing.
	 */
	private static void prepLevelSelect(int w) {
		
		stopPrepThreadingIfNotWorld(w);
		
		synchronized (PrepThread.class) {
		
			if (prepStopped) return;
			if ( w >= 1 && !BitmapManager.isWorld(w) && !isCustomWorld(w) )   {
				BitmapManager.clearWorld();
				Bitmap b = buildWorldMenuBitmap(w);
				if (!prepStopped && b != null) BitmapManager.setWorld(b, w);
			}
		
		}
	}

	
	/**
	 * Shorthand that also resets the custom world to its first page.
	 */
	public static void loadLevelSelect(int w) {
		loadLevelSelect(w, true);
	}
	
	/**
	 * Switches activeZone to world w. The custom world reuses an open custom zone, resetting its
	 * buttons and zoom and optionally its page. A normal world waits for prepLevelSelect, which
	 * keeps a background built earlier or builds it now, and wraps it in a MenuZoneLevel.
	 */
	public static void loadLevelSelect(int w, boolean resetCustomSubW) {
		
		// A worker busy with another world is stopped first, so it does not keep the PrepThread
		// lock that prepLevelSelect needs.
		stopPrepThreadingIfNotWorld(w);
		
		if(isCustomWorld(w)) {
			
			if(activeZone instanceof MenuZoneCustom) {  // reuse the open custom zone
				activeZone.resetButtons();
				activeZone.resetZoom();
				if(resetCustomSubW) MenuZoneCustom.setSubW(0);
				MenuZoneCustom.invalidate();
				activeZone.update();
			} else {
				activeZone = new MenuZoneCustom(resetCustomSubW);
			}
			
		} else {
		
			prepLevelSelect(w);
			activeZone = new MenuZoneLevel(BitmapManager.returnWorld(), w);
		
		}
		
		activeZone.resetZoom();
		returnW = w;
	}
	
	
	/**
	 * Background worker for one world's level-select bitmap. It holds the PrepThread class lock
	 * for the whole build and clears prepThread when done, which ends the wait loop in
	 * stopPrepThreading.
	 */
	private static class PrepThread extends Thread {
		
		public int w;
		
		public PrepThread(int world) {
			w = world;
		}

		public void run() {
			
			synchronized (PrepThread.class) {
				try {
					MenuSystem.prepLevelSelect(w);
				} catch(Throwable e) { Log.d("PrepThread",Main.getStackTrace(e)); }
				finally { prepThread = null; }
			}

			
		}
		
	}
	
	/**
	 * Shared across threads: prepThread is the running worker or null, prepStopped makes builds
	 * abandon their work, and prepHaltedUntilDestroyed keeps prepStopped true after a stop so that
	 * no new workers start.
	 */
	static volatile PrepThread prepThread = null;
	static volatile boolean prepStopped = false;
	static volatile boolean prepHaltedUntilDestroyed = false;
	
	/* Stops the running prep thread; with haltUntilDestroyed no further prep threads start */
	public static synchronized void stopPrepThreading(boolean haltUntilDestroyed) {
		
		prepStopped = true;
		prepHaltedUntilDestroyed |= haltUntilDestroyed;
		
		try {
			
			// Interrupts the worker and waits 100 ms at a time until its finally block has cleared
			// prepThread. prepStopped is set again each round so it stays true while the worker
			// winds down.
			while(prepThread != null) {
				prepThread.interrupt();	
				prepThread.join(100);
				prepStopped = true;
			}
			
		} catch (Throwable e) {
		}
		
		
		// Re-enables prep unless a halt was ever requested, since the halt flag is or'ed in and
		// not cleared here.
		prepStopped = prepHaltedUntilDestroyed;
	}
	
	/* Stops the prep thread if it is preparing a different world */
	private static synchronized void stopPrepThreadingIfNotWorld(int w) {
		try {
			// Returns when no worker is running or it is already building w, so repeated requests
			// for the same world leave that build going.
			if(prepThread == null || prepThread.w == w) return;
			stopPrepThreading(false);
		} catch(Throwable e) { }
	}
	
	/*
	 * Async thread wrapper
	 */
	public static void prepLevelSelectAsync(final int w) {
		
		// The stop and the start run on a short-lived thread because stopping waits on a join. The
		// new worker runs at minimum priority and starts only when prep is not stopped.
		new Thread( new Runnable() { public void run() { 
			
			stopPrepThreadingIfNotWorld(w);
			synchronized(PrepThread.class) {
				if(prepStopped == false) {
					prepThread = new PrepThread(w);
					prepThread.setPriority(Thread.MIN_PRIORITY);
					prepThread.start();
				}
			}
			
		} }).start();
				
	}

	/**
	 * Centred world title, drawn one and a half row gaps above the first row of level thumbnails.
	 */
	public static void drawWorldText(Canvas c, String text) {
		if(paintWorldText == null) {
			paintWorldText = new Paint(paintBase);
			paintWorldText.setStyle( Style.FILL );
			paintWorldText.setColor( Color.BLACK );
			paintWorldText.setTypeface( Main.tf );
			paintWorldText.setTextScaleX( PopActivity.stretchXYRatio );
			paintWorldText.setTextSize(Grid.scaleY(62));
			paintWorldText.setTextAlign( Align.CENTER );
		}
		c.drawText( text, PopActivity.width / 2, (int)(MenuZoneLevel.yOffset - MenuZoneLevel.yBuffer * 1.5), paintWorldText );

	}
	
	
	// draws a border around a thumbnail
	public static void drawBorder(Canvas c, Rect r) {
		if(paintBorder == null) {
			paintBorder = new Paint(paintBase);
			paintBorder.setStyle( Style.STROKE );
			paintBorder.setStrokeWidth(Grid.scaleX(2));
			paintBorder.setColor( Color.BLACK );
		}
		// The rect grows by half the stroke width on each side, so the stroke's inner edge lies on
		// the thumbnail's edge; a stroke of 2 grows it by 1 pixel.
		c.drawRect(new Rect(r.left - (int)paintBorder.getStrokeWidth() / 2, r.top - (int)paintBorder.getStrokeWidth() / 2,
							r.right + (int)paintBorder.getStrokeWidth() / 2, r.bottom + (int)paintBorder.getStrokeWidth() / 2), paintBorder );
	}
	
	
	/**
	 * Makes a mutable RGB_565 copy of the paper, then draws the cube, the plane, the title, the
	 * current page's nine thumbnails on white backing, and the five bottom buttons. The sound-off
	 * icon and page arrows are not drawn into it; the zone draws them each frame.
	 */
	private static Bitmap buildMainMenuBitmap() {
		Bitmap b = BitmapManager.returnBitmap(BitmapManager.MENU_PAPER).copy(Bitmap.Config.RGB_565, true);
		Canvas c = new Canvas(b);
		
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_CUBE), xCubeAdj, yCubeAdj, null);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_PLANE), xPlaneAdj, yPlaneAdj, null);
		
		drawAppNameMain(c);
		
		if(paintMenuBitmap == null) 
		{
			paintMenuBitmap = new Paint(paintBase);
			paintMenuBitmap.setColor(Color.WHITE);
			paintMenuBitmap.setStyle(Paint.Style.FILL);
		}
		
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 3; y++) {
				Rect r = new Rect(worldRect);
				r.offsetTo( xWorldOffset + (worldRect.width() + xWorldBuffer) * x, 
							yWorldOffset + (worldRect.height() + yWorldBuffer) * y);

				Bitmap worldBitmap = BitmapManager.returnBM().loadBitmapAssetNoInterrupt(
						"screens/world" + String.format("%03d", y * 3 + x + 1 + subW * 9) + ".jpg",
						worldRect.width(), worldRect.height());
				
				c.drawRect(r, paintMenuBitmap);
				c.drawBitmap(worldBitmap, r.left, r.top, null);
				worldBitmap.recycle();
				
				drawBorder(c, r);
			}
		}
		
		// bottom row buttons
		c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.MENU_CUSTOM_WORLD), xCustomAdj, yCustomAdj, null);
		c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.MENU_HELP), xHelpAdj, yHelpAdj, null);
		c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.MENU_INFO), xInfoAdj, yInfoAdj, null);
		c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.MENU_SOUND_ON), xSoundAdj, ySoundAdj, null);
		c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.MENU_SETTINGS), xSettingsAdj, ySettingsAdj, null);
		
		return b;
	}
	
	
	
	// builds the level select background of a world with its 25 level thumbnails
	private static Bitmap buildWorldMenuBitmap(int w) {
		
		Bitmap bitmap;
		
		try {
			
			if(w < 1) bitmap = null;
			else {
				bitmap = BitmapManager.returnBitmap(BitmapManager.MENU_PAPER).copy(Bitmap.Config.RGB_565, true);	
				Canvas c = new Canvas(bitmap);
				
				// Takes world w's levels as consecutive numbers starting at its first level.
				int level = Level.fromPair(w, 1);
				for (int i = 0; i < 25; i++) {
					// Checked before each thumbnail, so a stop request abandons the build within
					// one image.
					if(prepStopped) return null;
					
					int levelAdj = level + i;
					// A missing level gets a random thumbnail numbered 1 to levelCount() - 1, so
					// the grid stays filled.
					if (!Level.exists(levelAdj))
						// select random level within the existing range
						levelAdj = Math.max(1, (int) (Math.random() * Level.levelCount()));
	
					
					// draw level thumbnail
					int x = MenuZoneLevel.xOffset + (i % 5) * (MenuZoneLevel.xSize + MenuZoneLevel.xBuffer);
					// The grid is 5 by 5: thumbnail i goes in column i % 5 and row i / 5, so i = 7
					// lands in column 2, row 1.
					int y = MenuZoneLevel.yOffset + (i / 5) * (MenuZoneLevel.ySize + MenuZoneLevel.yBuffer);
					Rect r = new Rect(x, y, Button.X_SIZE + x, Button.Y_SIZE + y);
					
					// A thumbnail that fails to load is logged and left blank, and its border is
					// still drawn.
					try {
						Bitmap levelBitmap = BitmapManager.returnBM().loadBitmapAssetNoInterrupt("screens/level" + String.format("%03d", levelAdj) + ".jpg", Button.X_SIZE, Button.Y_SIZE);
						c.drawBitmap(levelBitmap, r.left, r.top, null);
						levelBitmap.recycle();
					}catch(Throwable e) {Log.d("buildWorldMenuBitmap","Cannot draw level bitmap " + levelAdj);}
		
					drawBorder(c, r);
				}
				
				drawWorldText( c, getString(R.string.world) + " " + w );
				c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.MENU_BACK), xBackAdj, yBackAdj, null);
				
				
				// A stop that arrives after the last check still discards the result.
				if (prepStopped) bitmap = null;
			}
			
		} catch(Throwable e) { Log.d("BuildWorldMenuBitmap",Main.getStackTrace(e)); bitmap = null; }
		
		return bitmap;
	}
		
	
	
	/**
	 * Null when there is no main zone, no background, or a recycled one; Update then builds a new
	 * one.
	 */
	private static Bitmap getCurrentMainMenuBitmap() {
		return (MainMenu == null || MainMenu.bitBackground == null || MainMenu.bitBackground.isRecycled()) ? null : MainMenu.bitBackground;
	}
	
	/**
	 * Hands the bitmap to BitmapManager's recycle queue instead of recycling it here, and drops
	 * the reference. The next invalidated Update or generateMainMenu(true) builds a fresh one.
	 */
	public static void clearMainMenuBitmap() {
		if(MainMenu != null && MainMenu.bitBackground != null) {
			BitmapManager.addRecycleQueue(MainMenu.bitBackground);
			MainMenu.bitBackground = null;
		}
	}
	
	public static boolean isMainMenu(MenuZone m) { return m == MainMenu; }
	public static boolean isCustomWorld() { return isCustomWorld(returnW); }
	public static boolean isCustomWorld(int w) {
		return w == CUSTOM_WORLD;
	}
	
	/**
	 * Clears the game bitmaps through BitmapManager, then rebuilds the main menu, creating its
	 * background if needed.
	 */
	public static void reset() {
		BitmapManager.clearGame();
		generateMainMenu(true);
	}
	
	public static boolean back() {
		return back(false, false);
	}
	public static boolean back(boolean ignoreOverlays, boolean ignoreCurrentlyZooming) {
		return back(ignoreOverlays, ignoreCurrentlyZooming, true);
	}
	/**
	 * At the title screen it replays a cancel touch for the copy screen, closes an overlay, or
	 * leaves a world for the main page and zooms out of that world's button. It returns false only
	 * when a non-level zone has no world to return to. During play it records the level to zoom
	 * out of, switches to the title state and aborts play.
	 */
	public static boolean back(boolean ignoreOverlays, boolean ignoreCurrentlyZooming, boolean levelZoomOut) {  // returns false if there was nothing to go back to
		boolean result = true;
		
		if(Main.gameState == Main.GameState.TITLE) {
			
			if(MenuSystem.displayCopy) {
				if(isMainMenu(activeZone)) {
					// The touch aims at the middle of the cancel button, and the next Update
					// handles it through the copy branch of processInputInternal.
					deferredTouch.set(new Vec2d(PopActivity.width / 2, yCopyCancelAdj + buttonH / 2));  // force the cancel button touch
					return result;
				} else if(displayCopyDestination && activeZone instanceof MenuZoneCustom) {
					deferredTouch.set(new Vec2d(PopActivity.width / 2, yCopyCancelAdj + buttonH / 2));  // force the cancel button touch
					return result;
				}
			}
			
			if( !ignoreOverlays && showingOverlay()) {
				clearOverlays();
			} else {
			
				synchronized (MenuZone.class) {
			
					if (MenuZone.isZooming && !ignoreCurrentlyZooming) return result;

					int tempW = returnW;
					if (!(activeZone instanceof MenuZoneLevel) && tempW <= 0) {
						return false; // nothing to go back to
					} 
					
					
					// return to the main menu and zoom out of the world
					returnW = 0;
					// returnW is cleared before reset() because generateMainMenu decides from
					// returnW whether to reopen a world.
					reset();
					// The zoom target is the world just left, or the id after it when a new page
					// was unlocked; leaving world 9 with unlockNewPage set zooms out of button 10.
					if(unlockNewPage) {
						tempW += 1;
						unlockNewPage = false;
					}
						
					Button b = MainMenu.returnID(tempW);
					if(b != null) MainMenu.zoomOut(b); 
					
				}
			}
		} else {
			
			synchronized (MenuZone.class) {
				
				if (MenuZone.isZooming && !ignoreCurrentlyZooming) return result;
			
				if (activeZone instanceof MenuZoneLevel) {	
					if (activeZone instanceof MenuZoneCustom)
						MenuZoneCustom.setCurrentCustomLevelDefinition();
						
					// zoomOutId is read by the next generateMainMenu, which zooms out of that
					// level's button.
					if(levelZoomOut) {
						MenuZone.isZooming = true;
						zoomOutId = Level.currentLevel();
					} else {
						zoomOutId = -1;
					}
				}
	
				Main.gameState = Main.GameState.TITLE;	
				
				Grid.abortPlay();
				ToastUtil.cancel();
			} 	
		}
		
		return result;
		
	}

	/**
	 * Resets every copy field; the finally clears copyDialog even if dismiss throws.
	 */
	public static void clearCopy() {
		
		try {
			if(copyDialog != null) copyDialog.dismiss();
		}
		finally {
			copyDialog = null;
		}
		
		displayCopy = false;
		copyDef = "";
		emailedName = "";
		emailedUsername = "";
		emailedSolution = "";
		copyCountdown = -1;
		copyOrigin = -1;
		copyClearOrigin = false;
		copyFromMain = false;
		displayCopyDestination = false;
	}
	
	/**
	 * displayCopy and the what's new banner are not affected here.
	 */
	public static void clearOverlays() {
		if(Grid.DialogUtility.showingDialog == false) {                // overlays stay while a dialog is showing
			beatTheGame = false;
			displayCredits = false;
			displayHelp = false;
			displaySettings = false;
			Grid.clearHelp();
			
			MenuZoneCustom.displayCustomWorldHelp = false;
		}
	}
	
	/* Returns whether a full screen overlay is showing */
	public static boolean showingOverlay() {
		return beatTheGame || displayCredits || displayHelp || displaySettings || MenuZoneCustom.displayCustomWorldHelp;
	}
	
	
	/**
	 * Shows the won-game overlay and sets disableZoom, so Draw draws the zone's buttons even
	 * during a zoom until a touch clears disableZoom.
	 */
	public static void youWon() {
		beatTheGame = true;
		disableZoom = true;
	}
	
	
	/**
	 * Builds the text added to support emails: app version, Android release and API level, screen
	 * size with the smaller side as width, density, device identifiers, store and the last ad
	 * network. Each group has its own try, so one failure leaves the other groups in place.
	 */
	private static String supportInfo() {
		StringBuffer sb = new StringBuffer();
		
		try {
			PackageManager manager = PopActivity.appInstance.getPackageManager();
			PackageInfo info;					
			info = manager.getPackageInfo( PopActivity.appInstance.getPackageName(), 0);
			sb.append("graBLOX Version=" + info.versionName + "\n");
		} catch(Throwable e) { 
			sb.append("graBLOX Version=Unknown\n"); 
		}
		
		try {
			sb.append("Android Ver=" + android.os.Build.VERSION.RELEASE + " Level=" + android.os.Build.VERSION.SDK_INT + "\n");
		
			DisplayMetrics metrics = new DisplayMetrics();
			PopActivity.appInstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			int w = calculateWidth(), h = calculateHeight(), d = metrics.densityDpi;
			// Swap without a temporary: for w = 800 and h = 480, w becomes 1280, h becomes 800,
			// then w becomes 480.
			if(w > h) {
				w +=h; h = w - h; w -= h; // swap so the width is the smaller side
			}
			sb.append("Width=" + w + " Height=" + h + " Density=" + d + "\n");
			
			sb.append("Manuf=" + android.os.Build.MANUFACTURER + " Brand=" + android.os.Build.BRAND + "\n");
			sb.append("Model=" + android.os.Build.MODEL + "\n");
			sb.append("Device=" + android.os.Build.DEVICE + "\n");
		} catch(Throwable e) {
			sb.append("An error occurred getting device info\n");
		}
		
		try {
			sb.append("Store=" + PopActivity.STORE);
			if(PopActivity.appInstance != null && PopActivity.adControl != null) {
				sb.append(" Ad net=" + PopActivity.adControl.getLastAdNet() + "\n");
			}
		} catch(Throwable e){}
		
	
		return sb.toString();
	}
	
	/**
	 * Display height in pixels. From API level 11 a positive raw height from PopActivity replaces
	 * it, and any exception falls back to PopActivity.height; calculateWidth does the same for the
	 * width.
	 */
	public static int calculateHeight() {
		int h;
		try {
			
			DisplayMetrics metrics = new DisplayMetrics();
			PopActivity.appInstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			h = metrics.heightPixels;
			if(android.os.Build.VERSION.SDK_INT >= 11) {
				int h2 = PopActivity.appInstance.getRawScreenHeight();			
				if(h2 > 0) h = h2;
			}
		} catch(Throwable e) { h = PopActivity.height; }
		
		return h;
	}
	
		public static int calculateWidth() {
		int w;
		try {
			
			DisplayMetrics metrics = new DisplayMetrics();
			PopActivity.appInstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			w = metrics.widthPixels;
			if(android.os.Build.VERSION.SDK_INT >= 11) {
				int w2 = PopActivity.appInstance.getRawScreenWidth();			
				if(w2 > 0) w = w2;
			}
		} catch(Throwable e) { w = PopActivity.width; }
		
		return w;
	}
	
	
	/**
	 * Two-button dialog with CustomWorldDialogHandler. The build button gets a null listener here,
	 * while play now sends the zone a touch at the centre of the first thumbnail and sets
	 * zoomToLevel1.
	 */
	private static void showPlayBeforeBuildDialog() {
		 
		Grid.DialogUtility.showDialog( 
				 new CustomWorldDialogHandler(),
				 
				PopActivity.appInstance.getString(R.string.playBeforeBuildDialogMessage), // String message
				PopActivity.appInstance.getString(R.string.build), null,
				PopActivity.appInstance.getString(R.string.playNow), new View.OnClickListener() {   // zooms into the first world
					public void onClick(View v) {
						if(activeZone != null) {
							activeZone.processInput(new Vec2d(MenuSystem.xWorldOffset + worldRect.width() / 2, MenuSystem.yWorldOffset + worldRect.height() / 2));
							MenuZone.zoomToLevel1 = true;
						}
					}
				}
		);
	 
	}
	
	/*
	 * Clamps to the available pages and invalidates the main menu on change
	 */
	public static synchronized void setSubW(int newSubW) {
		// Clamps to pages 0 and 1, so -1 becomes 0 and 2 becomes 1; only a real change sets
		// invalidate.
		if(newSubW < 0)newSubW=0; else if(newSubW > 1) newSubW=1;
		if(subW != newSubW) {
			subW = newSubW;
			invalidate = true;
		}
	}
	
	public static synchronized int getSubW() {
		return subW;
	}
	
	/**
	 * Worlds 1 to 9 map to page 0 and 10 to 18 to page 1; anything below 1 maps to 0 and anything
	 * above 18 to 1. For world 12: (12 - 1) / 9 = 1.
	 */
	public static int getSubWFromWorld(int world) {
		
		if(world <= 18) {
			if(world < 1)
				return 0;
			else {
				return (world - 1) / 9;
			}
		}
		else
			return 1;
		
	}
	
	
	/**
	 * The stored highest level plus one, capped at levelCount(), picks the world and then the
	 * page; with nothing stored, level 1 is looked up.
	 */
	public static void initializeMenuSystemSubW() {
		// show the page of the world with the next unsolved level
		int highestLevel = Math.min(Level.levelCount(), PopActivity.settings.getInt(PopActivity.PREFS_HIGHEST_LEVEL, 0) + 1);
		int highestWorld = Level.worldFromLevel(highestLevel);
		setSubW(MenuSystem.getSubWFromWorld(highestWorld));
	}
	
	
	/**
	 * Banner over the menu: a plane enters from the right towing a prebuilt message bitmap on a
	 * rope. The box stops centred while the plane flies on past the left edge, and the close
	 * button appears once the box has stopped. setupAnimation must run before drawWhatsNew, which
	 * draws the bitmap it makes.
	 */
	public static class WhatsNew {
		private static final String TITLE = "What's New";
		private static final String WHATS_NEW_MESSAGE = "World #12 is now available, filled with levels submitted by fellow graBLOX users!";
		
		public static int WHATS_NEW_VERSION = 2;
		public static boolean displayWhatsNew = false;
		public static boolean displayCloseButton = false, delayMovementUntilFirstDrawCycle = true;
		
		private static Paint whatsNewPaint = null;
		private static float textSize = Grid.scaleY(37);
		private static float titleTextSize = Grid.scaleY(38);
		private static int topBuffer = Grid.scaleY(10);
		private static int bottomBuffer = Grid.scaleY(15);
		private static int textBuffer = (int)textSize;
		
		private static RectF messageBoxRectF = null;
		private static Bitmap messageBoxBitmap = null;
		
		private static Bitmap planeBitmap = BitmapManager.returnBitmap(BitmapManager.AUTHOR_ATTRIBUTION_PLANE);
		private static float ropeLength = Grid.scaleX(70);
		private static float xIncrement = Grid.scaleX(13);
		private static final float PLANE_VELOCITY = xIncrement / 30.0f;								// movement per millisecond

		private static float xPlaneBitmapAdj = PopActivity.width + 2 * xIncrement;
		private static float yPlaneBitmapAdj = (PopActivity.height / 2) - (planeBitmap.getHeight() / 2);
		private static int xBuffer = Grid.scaleX(20);
		private static int yBuffer = Grid.scaleY(20);
		/**
		 * Both start off screen to the right: the plane two increments past the edge, and the box
		 * at the rope's end less xBuffer/2. The box bitmap draws its rounded rect xBuffer/2 in
		 * from its left, so the visible box starts exactly where the rope ends.
		 */
		private static float xMessageBoxAdj = xPlaneBitmapAdj + planeBitmap.getWidth() * 0.81f + ropeLength - (xBuffer / 2);
		private static float yMessageBoxAdj = 0;
		private static float xMessageEndPoint = 0;
		
		private static TextView tv =  null;
		
		/**
		 * Moves the plane and box back to their start and shows the banner without its close
		 * button.
		 */
		private static void reset() {
			xPlaneBitmapAdj = PopActivity.width + 2 * xIncrement;
			xMessageBoxAdj = xPlaneBitmapAdj + planeBitmap.getWidth() * 0.81f + ropeLength - (xBuffer / 2);
			displayWhatsNew = true;
			displayCloseButton = false;
		}
		
		/**
		 * Order matters: the TextView is created and laid out first because the box rect and the
		 * bitmap take its measured size. The bitmap is then centred vertically, and its end x is
		 * chosen so it stops centred horizontally.
		 */
		public static void setupAnimation() {
			
			reset();
			setupPaint();
			createTextView();						// must be created before messageBoxRect and messageBoxBitmap	
			// The visible box is the text view's size less xBuffer and yBuffer, offset by half of
			// each, which leaves a margin on every side inside the bitmap.
			messageBoxRectF = new RectF(0, 0, tv.getWidth() - xBuffer, tv.getHeight() - yBuffer);
			messageBoxRectF.offset(xBuffer / 2, yBuffer / 2);
			
			messageBoxBitmap = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Bitmap.Config.ARGB_8888);	
			yMessageBoxAdj = (PopActivity.height / 2) - (messageBoxBitmap.getHeight() / 2);
			xMessageEndPoint = (PopActivity.width / 2) - (messageBoxBitmap.getWidth() / 2);
			
			Canvas c = new Canvas(messageBoxBitmap);
			drawMessageBox(c);
			drawMessage(c);
	
			
			displayWhatsNew = true;
		}
		
		public static void endAnimation()
		{
			displayWhatsNew = false;
		}
		
		/**
		 * Moves by elapsed time: each Update shifts by PLANE_VELOCITY times the milliseconds since
		 * the last Update, so a 30 ms gap moves one xIncrement. The box is clamped at
		 * xMessageEndPoint and the close button appears on that exact value, while the plane
		 * continues until it is past -(plane width + rope).
		 */
		public static void animatePlaneForward() {
			if (displayWhatsNew && !delayMovementUntilFirstDrawCycle) {

				// Stops once the box has arrived and the plane with its rope is fully off the left
				// edge.
				if (xMessageBoxAdj <= xMessageEndPoint && xPlaneBitmapAdj <= -(planeBitmap.getWidth() + ropeLength))
					return;

				float xDistance = PLANE_VELOCITY * MenuSystem.TIME_SINCE_LAST_UPDATE;

				if (xMessageBoxAdj > xMessageEndPoint)
					xMessageBoxAdj = Math.max(xMessageEndPoint, xMessageBoxAdj - xDistance);

				xPlaneBitmapAdj -= xDistance;
				
				if (xMessageBoxAdj == xMessageEndPoint)
					displayCloseButton = true;

				
			}
		}
		
		
		/**
		 * Dims the screen, draws the plane, the box and the close button, and releases the
		 * first-frame hold, so the plane does not move before the banner has been drawn once.
		 */
		public static void drawWhatsNew(Canvas c) {
			Grid.DialogUtility.drawDialogBackgroundOverlay(c);
			drawPlane(c);
			c.drawBitmap(messageBoxBitmap, xMessageBoxAdj, yMessageBoxAdj, null);
			if(displayCloseButton)
				c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_CLOSE_BUTTON), xBackAdj, yBackAdj, null);
			delayMovementUntilFirstDrawCycle = false;
     	
		}
		
		/**
		 * Created once. drawMessageBox and drawMessage change its style, colour and alignment
		 * afterwards, so each draw sets what it needs.
		 */
		private static void setupPaint()
		{
			if (whatsNewPaint == null)
			{
					
					whatsNewPaint = new Paint(paintBase);
					whatsNewPaint.setTextSize(titleTextSize);
					whatsNewPaint.setTextScaleX(PopActivity.stretchXYRatio );
					whatsNewPaint.setTextAlign(Align.LEFT);
					whatsNewPaint.setStyle(Paint.Style.FILL);
					whatsNewPaint.setTypeface( Main.tf );
					whatsNewPaint.setStrokeWidth( Grid.scaleX(4) );
			}
		}
		
		/**
		 * Draws the Grid round rect, then a blue fill and a black outline with the same corner
		 * radius on top of it.
		 */
		private static void drawMessageBox(Canvas c)
		{
	
			
			Grid.drawRoundRect(c, messageBoxRectF.left, messageBoxRectF.top, messageBoxRectF.width(), messageBoxRectF.height(), 255, true);
			
			whatsNewPaint.setColor( Color.rgb(84, 160, 210) );
			c.drawRoundRect(messageBoxRectF, Grid.ROUNDRECT_RADIUS, Grid.ROUNDRECT_RADIUS, whatsNewPaint);
			
			whatsNewPaint.setStyle(Paint.Style.STROKE);
			whatsNewPaint.setColor( Color.BLACK );
			whatsNewPaint.setStrokeWidth( Grid.scaleX(2.9f) );
			
			c.drawRoundRect(messageBoxRectF, Grid.ROUNDRECT_RADIUS, Grid.ROUNDRECT_RADIUS, whatsNewPaint);

		}
		
		/**
		 * The title is drawn here, centred below topBuffer; the TextView then draws the body,
		 * whose top padding leaves room for the title.
		 */
		private static void drawMessage(Canvas c)
		{
			whatsNewPaint.setStyle(Paint.Style.FILL);
			whatsNewPaint.setColor( Color.rgb(255, 253, 56) );
			whatsNewPaint.setTextAlign(Align.CENTER);
			float xTextAdj = messageBoxRectF.left + messageBoxRectF.width() / 2;
			
			c.drawText( TITLE, xTextAdj, messageBoxRectF.top + topBuffer + titleTextSize, whatsNewPaint);
			tv.draw(c);

			
			
		}
		
		private static void drawPlane(Canvas c)
		{
			// The rope leaves the plane at 81% of its width and 45% of its height and runs
			// horizontally for ropeLength; the same 81% sets the box's starting x.
			float xRopeStart =  xPlaneBitmapAdj + planeBitmap.getWidth() * 0.81f;
			float yRopeStart =  yPlaneBitmapAdj + planeBitmap.getHeight() * 0.45f;
			float xRopeEnd = xRopeStart + ropeLength;
			
			whatsNewPaint.setColor(Color.BLACK);
			c.drawLine(xRopeStart, yRopeStart, xRopeEnd, yRopeStart, whatsNewPaint);
			c.drawBitmap(planeBitmap, xPlaneBitmapAdj, yPlaneBitmapAdj, null);
			
		}
		
		/**
		 * A multi-line TextView capped at a scaled 400 width, measured and laid out by hand
		 * because it is not added to any view here. Its padding covers the outer buffers plus room
		 * for the title.
		 */
		private static void createTextView()
		{			
	        tv = new TextView(PopActivity.appInstance)
	        {
	        	
	            @Override
	            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	                // After normal measuring, narrows the view to its widest wrapped line plus
	                // padding, so the box is no wider than its text.
	                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	                // shrink the width to the widest line
	                Layout layout = this.getLayout();
	                if (layout != null) {
	                    int wMax = this.getSuggestedMinimumWidth();						
	                    for (int i = 0; i < layout.getLineCount(); i++)
		                    	if (layout.getLineWidth(i) > wMax) wMax = (int) Math.ceil(layout.getLineWidth(i));              

	                    int wTotal = this.getCompoundPaddingLeft() + wMax + this.getCompoundPaddingRight();
	                    if (wTotal < this.getMeasuredWidth())
	                        this.setMeasuredDimension(wTotal, this.getMeasuredHeight());
	                }
	        	}
	        };
		    	        
	        tv.setText(WHATS_NEW_MESSAGE);
	        tv.setTypeface(Main.tf);
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX , textSize);
	        tv.setTextScaleX( PopActivity.stretchXYRatio );
	        tv.setGravity(Gravity.LEFT);
	        tv.setTextColor(Color.WHITE);
	        tv.setSingleLine(false);
	        
	        int left = xBuffer / 2 + Grid.scaleX(20),
	    		top = yBuffer / 2 + topBuffer + ((int) titleTextSize) + textBuffer,
	    		right = xBuffer / 2 + Grid.scaleX(10),
				bottom = yBuffer / 2 + bottomBuffer;
	        tv.setPadding(left, top, right, bottom);

	        tv.setMaxWidth(Grid.scaleX(400));
	        tv.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        
			
		}
	}
	
	/**
	 * Help overlay animated in two sets. Set 1 highlights the first world with a hand and text box
	 * 1; set 2 highlights the custom world button with a hand, text box 2 and a character. Times
	 * are wall-clock milliseconds; the help button skips the initial delay, and
	 * resetTutorialVariables arms the timers for the next draw.
	 */
	public static class TutorialHelpers {
		public final static int TUTORIAL_VERSION = 1;
		private static boolean startTutorialTimers = false;
		private static boolean tutorialAnimationComplete = false;      // once complete everything is drawn fully visible
		private static float setPercents[] = {0, 0};					  // progress 0 - 1 of each animation set

	
		private static int set1Alpha = 0, set2Alpha = 0;
		private static int tutorialAnimationGap = 300;						  					  		  	      // ms
		private static int[] tutorialAnimationDurations = {700, 700};     // ms	
		private static long tutorialStartTime = 0;
		private static long tutorialInitialAnimationDelay = 240;   // ms
		private static long currentFrameTime = 0;
		/**
		 * With the delay, set 1 runs from 240 to 940 ms and set 2 from 240 + 700 + 300 = 1240 to
		 * 1940 ms; without it, 0 to 700 and 1000 to 1700 ms.
		 */
		private static long[] tutorialAnimationRelativeStartTimes = {tutorialInitialAnimationDelay, tutorialInitialAnimationDelay + tutorialAnimationDurations[0] + tutorialAnimationGap}; 
		private static long[] tutorialAnimationRelativeStartTimesWithNoDelay = {0, tutorialAnimationDurations[0] + tutorialAnimationGap}; 
		private static long[] tutorialAnimationStartTimes = {0,0};
		private static long[] tutorialAnimationEndTimes = {0,0};
		private static boolean skipTutorialAnimationDelay = false;
		
		
		/**
		 * Each frame: start the timers on the first draw after a reset, compute progress, then
		 * draw paper, dimming with cut-out circles, text boxes, characters, title, hands and close
		 * button, in that stacking order. Once the last set ends, everything is drawn at full
		 * strength.
		 */
		public static void drawTutorialPages(Canvas c) {
			
			if(startTutorialTimers) {
				startTutorialTimers = false;
				setupTutorialTimers();
			}
			
			currentFrameTime = System.currentTimeMillis();
			setupTutorialAnimationSetPercentages();
			
			drawTutorialBackgroundPaper(c);

			// darken the screen except for the highlighted buttons
			drawTutorialHighlightCircles(c);
			
			drawTutorialTextBoxes(c);
			
			drawTutorialBlox(c);
			drawTutorialTitle(c);

			drawTutorialHands(c);
			c.drawBitmap( BitmapManager.returnBitmap(BitmapManager.MENU_CLOSE_BUTTON), xBackAdj, yBackAdj, null);
			
			if(tutorialDurationComplete()) tutorialAnimationComplete = true;
			
		}
		
		
		/**
		 * Copies three regions of the paper bitmap onto the same screen rects. This covers what
		 * the main background shows above the grid, and to the left of the first thumbnail down to
		 * its middle.
		 */
		private static void drawTutorialBackgroundPaper(Canvas c) {
			
			// cover the top of the main menu with the background paper
			Rect[] rr = {
					new Rect(0,0,PopActivity.width, yWorldOffset / 2),
					new Rect(0,yWorldOffset / 2, xWorldOffset + (worldRect.width() + xWorldBuffer) * 2, yWorldOffset - Grid.scaleY(4)), 
					new Rect(0,yWorldOffset / 2, xWorldOffset - Grid.scaleX(4), yWorldOffset + (worldRect.height() / 2) )				
				};
				
			for(Rect r : rr) c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_PAPER), r, r, null);
			
		}
		private static final float [] xHighlightsAdj = {xWorldOffset + worldRect.width() / 2, xCustomAdj + stdW / 2};
		private static final float [] yHighlightsAdj = {yWorldOffset + worldRect.height() / 2, yCustomAdj + stdH / 2};
		/**
		 * Circle radii: for the world, half the thumbnail diagonal plus 7%, so a 96 by 160
		 * thumbnail gives sqrt(96 squared + 160 squared) / 2 * 1.07, about 99.8; for the custom
		 * button, half its height plus 5 scaled units.
		 */
		private static final float [] highlightRadiusCap = {(float)(Math.sqrt((worldRect.height() * worldRect.height()) + (worldRect.width() * worldRect.width() )) / 2 * 1.07f), stdH / 2 + Grid.scaleY(5)};	
		
		private static float [] highlightRadius = { 0, 0};
		

		/**
		 * Radii grow with each set's progress up to their caps; while neither circle exists, the
		 * screen is simply dimmed.
		 */
		private static void drawTutorialHighlightCircles(Canvas c) {

			// grow the highlight circles with the animation progress
			if(tutorialAnimationComplete) {
				for(int i=0; i < highlightRadius.length; i++) {
					highlightRadius[i] = highlightRadiusCap[i];
				}
			} else {
				for(int i=0; i < highlightRadius.length; i++) {
					if(currentFrameTime >= tutorialAnimationStartTimes[i])	highlightRadius[i] = highlightRadiusCap[i]  * setPercents[i];	
					if(highlightRadius[i] > highlightRadiusCap[i]) 			  highlightRadius[i] = highlightRadiusCap[i];
				}
			}
			
			// The two-circle call passes each array as its own varargs element; the one-circle
			// calls pass a float[][] that becomes the varargs array itself.
			if(highlightRadius[0] > 0 && highlightRadius[1] > 0) drawCirclesOnOverlayPath(c, new float []{xHighlightsAdj[0], yHighlightsAdj[0], highlightRadius[0]}, new float[] {xHighlightsAdj[1], yHighlightsAdj[1], highlightRadius[1]});
			else if(highlightRadius[0] > 0) drawCirclesOnOverlayPath(c, new float [][]{{xHighlightsAdj[0], yHighlightsAdj[0], highlightRadius[0]}});
			else if(highlightRadius[1] > 0) drawCirclesOnOverlayPath(c, new float [][]{{xHighlightsAdj[1], yHighlightsAdj[1], highlightRadius[1]}});
			else drawBlackOverlay(c);
		}
		
		private static final float xMobiAdj = PopActivity.width - wMobiAdj - Grid.scaleX(10);
		private static final float yMobiAdj = yWorldOffset - 2 * hMobiAdj / 3;
		private static Bitmap mobi = null, dizzy = null;
		private static float xHand1Adj = 0, yHand1Adj = 0, xHand2Adj = 0, yHand2Adj = 0;
		private static Bitmap hand1 = null, hand2 = null;
		
		/**
		 * Rotated copies of the characters are made once and cached. The dizzy one appears with
		 * set 2 and fades in three times faster: at set2Alpha 60 it is already at 180, and it is
		 * fully opaque from 85.
		 */
		private static void drawTutorialBlox(Canvas c) {
			
			if(mobi == null) {
			
				mobi = BitmapManager.returnBitmap(BitmapManager.TUTORIAL_BIG_MOBI);
				
				// rotate mobi by 7 degrees
				Matrix m = new Matrix();
				m.postRotate( 7 );
				mobi = Bitmap.createBitmap(mobi, 0, 0, mobi.getWidth(), mobi.getHeight(), m, true);
			
			}
			c.drawBitmap(mobi,  xMobiAdj, yMobiAdj, null);
			
			if(dizzy == null) {
				dizzy = BitmapManager.returnBitmap(BitmapManager.TUTORIAL_BIG_DIZZY);
				Matrix m = new Matrix();
				m.postRotate( -7 );
				dizzy = Bitmap.createBitmap(dizzy, 0, 0, dizzy.getWidth(), dizzy.getHeight(), m, true);
			}
			
			if(paintDizzy == null) {
				paintDizzy = Grid.newPaintBase();
				paintDizzy.setAlpha(0);
			}
			
			int fasterAlpha = Math.min(set2Alpha * 3, 255);
			paintDizzy.setAlpha(fasterAlpha);
			
			if(tutorialAnimationComplete || (currentFrameTime >= tutorialAnimationStartTimes[1])) {
				// Placed so three quarters of its height is above text box 2's top edge and the
				// rest overlaps the box.
				c.drawBitmap(dizzy, textBox2.left - Grid.scaleX(4), textBox2.top - dizzy.getHeight() * 12 / 16, paintDizzy);
				
			
			}
			
			
		
		}
		
		/**
		 * Text box 1 fills the band above the world grid and text box 2 runs from one button
		 * height above the bottom row to near the screen bottom; both start at the help button's
		 * x.
		 */
		private static RectF textBox1 = new RectF(xHelpAdj, Grid.scaleYf(30), PopActivity.width - Grid.scaleX(5), yWorldOffset - Grid.scaleY(30));
		private static RectF textBox2 = new RectF(xHelpAdj, yHelpAdj - stdH, PopActivity.width - Grid.scaleX(5), PopActivity.height - Grid.scaleX(5));
		private static Paint paintTutorialText = null;


		/**
		 * Hands are rotated once and cached. Hand 1 sits at the bottom right of the world circle;
		 * hand 2 is flipped vertically, rotated and placed beside the custom button. Each is drawn
		 * at its set's alpha.
		 */
		private static void drawTutorialHands(Canvas c) {
			
			if(paintTutorialHand == null) {
				paintTutorialHand = Grid.newPaintBase();
				paintTutorialHand.setAlpha(0);
			}
			
			if(hand1 == null) {
				hand1 = BitmapManager.returnBitmap(BitmapManager.TUTORIAL_FINGER_POINT);
				Matrix m = new Matrix();
				m.postRotate( -30 );
				hand1 = Bitmap.createBitmap(hand1, 0, 0, hand1.getWidth(), hand1.getHeight(), m, true);
				xHand1Adj = xHighlightsAdj[0] + highlightRadiusCap[0] -  0.66f * hand1.getWidth();
				yHand1Adj = yHighlightsAdj[0] + highlightRadiusCap[0] -  0.73f * hand1.getHeight();

			}
			if(tutorialAnimationComplete || (currentFrameTime >= tutorialAnimationStartTimes[0])) {                    paintTutorialHand.setAlpha(set1Alpha);
				c.drawBitmap(hand1, xHand1Adj, yHand1Adj, paintTutorialHand);
			}
			
			if(hand2 == null) {
				hand2 = BitmapManager.returnBitmap(BitmapManager.TUTORIAL_FINGER_POINT);
				Matrix m = new Matrix();
				m.setScale(1f,-1f);
				m.postRotate( 65 );
				hand2 = Bitmap.createBitmap(hand2, 0, 0, hand2.getWidth(), hand2.getHeight(), m, true);
				xHand2Adj = xCustomAdj + stdW - 0.10f * hand2.getWidth();
				yHand2Adj = yCustomAdj -  0.19f * hand2.getHeight();
			}
			if(tutorialAnimationComplete || (currentFrameTime >= tutorialAnimationStartTimes[1])) {

				paintTutorialHand.setAlpha(set2Alpha);
				c.drawBitmap(hand2, xHand2Adj, yHand2Adj, paintTutorialHand);
			}
		}
		
		/**
		 * Each set's box and text appear at that set's start time with its alpha. The numbers are
		 * drawn as a red fill, then a black stroke.
		 */
		private static void drawTutorialTextBoxes(Canvas c) {
			
			if(tutorialAnimationComplete || (currentFrameTime >= tutorialAnimationStartTimes[0])) {
			  Grid.drawRoundRect(c, textBox1.left, textBox1.top, textBox1.width(), textBox1.height(), set1Alpha, false);
			}
		
			if(tutorialAnimationComplete || (currentFrameTime >= tutorialAnimationStartTimes[1])) {            Grid.drawRoundRect(c, textBox2.left, textBox2.top, textBox2.width(), textBox2.height(), set2Alpha, false);
		}
		

			String page1Message1 = PopActivity.appInstance.getString(R.string.tutorialTextBoxMessage1),
				   page1Message2 = PopActivity.appInstance.getString(R.string.tutorialTextBoxMessage2a),
				   page1Message3 = PopActivity.appInstance.getString(R.string.tutorialTextBoxMessage2b);



			if(paintTutorialText == null) {
				paintTutorialText = Grid.newPaintBase();
				paintTutorialText.setColor(Color.BLACK);
				paintTutorialText.setStyle(Paint.Style.FILL);
				paintTutorialText.setTextSize(Grid.scaleY(50));
				paintTutorialText.setTextScaleX(PopActivity.stretchX / PopActivity.stretchY);
				paintTutorialText.setStrokeWidth(Grid.scaleYf(2));
				paintTutorialText.setTypeface(Main.tf);
				paintTutorialText.setTextAlign(Align.CENTER);
			}
			
			
			if(tutorialAnimationComplete || (currentFrameTime >= tutorialAnimationStartTimes[0])) {

			paintTutorialText.setAlpha(set1Alpha);
				paintTutorialText.setStyle(Paint.Style.FILL);
				paintTutorialText.setTextSize(Grid.scaleY(50));
				// A baseline one third of the text size below the box centre roughly centres a
				// single line vertically.
				float yText = textBox1.centerY() + paintTutorialText.getTextSize() / 3;
				c.drawText( page1Message1, textBox1.centerX() + Grid.scaleX(12), yText, paintTutorialText);
				
				
			
				paintTutorialText.setColor(Color.RED);
				paintTutorialText.setStyle(Paint.Style.FILL);
				paintTutorialText.setTextSize(Grid.scaleY(58));
				c.drawText( "1.", textBox1.left + Grid.scaleX(22), yText + Grid.scaleY(3), paintTutorialText);

				
				paintTutorialText.setColor(Color.BLACK);
				paintTutorialText.setStyle(Paint.Style.STROKE);
				c.drawText( "1.", textBox1.left + Grid.scaleX(22), yText + Grid.scaleY(3), paintTutorialText);
			}

			
			if(tutorialAnimationComplete || (currentFrameTime >= tutorialAnimationStartTimes[1])) {

				paintTutorialText.setAlpha(set2Alpha);
				paintTutorialText.setStyle(Paint.Style.FILL);
				paintTutorialText.setTextSize(Grid.scaleY(50));
				// Two lines: the first baseline is one third of the size above the centre and the
				// second two thirds below, so the pair straddles the centre.
				float yText = textBox2.centerY() - paintTutorialText.getTextSize() / 3;
				c.drawText( page1Message2, textBox2.centerX() + Grid.scaleX(10), yText, paintTutorialText);
			
				c.drawText( page1Message3,
						    textBox2.centerX() + Grid.scaleX(10),
						    textBox2.centerY() + paintTutorialText.getTextSize() * 2 / 3 , paintTutorialText);

				paintTutorialText.setColor(Color.RED);
				paintTutorialText.setStyle(Paint.Style.FILL);
				paintTutorialText.setTextSize(Grid.scaleY(58));
				c.drawText( "2.", textBox2.left + Grid.scaleX(57), yText + Grid.scaleY(3), paintTutorialText);
						
				paintTutorialText.setColor(Color.BLACK);
				paintTutorialText.setStyle(Paint.Style.STROKE);
				c.drawText( "2.", textBox2.left + Grid.scaleX(57), yText + Grid.scaleY(3), paintTutorialText);
			
			}
			
		}
		
		private static Paint blackOverlayPaint = null;
		private static Paint paintTutorialAppName = null, paintTutorialHand = null;
		private static Paint paintDizzy = null;		
		private static Path tutorialAppNamePath = new Path();
		
		
		
		// draws the app name between the two highlights on a white cloud backing
		private static void drawTutorialTitle(Canvas c) {
			
			// The title is centred between the bottom of the first highlight and the top of text
			// box 2, on a white backing. Its horizontal text scale is capped at 1, so it is never
			// stretched wider.
			float textScaleX = Math.min(PopActivity.stretchXYRatio, 1);
			
			if(paintTutorialAppName == null) {
				paintTutorialAppName = new Paint(paintBase);
				paintTutorialAppName.setTextSize(Grid.scaleY(135));
				paintTutorialAppName.setTextAlign( Align.CENTER );
				paintTutorialAppName.setTypeface(Main.tf);
				paintTutorialAppName.setTextScaleX(textScaleX);
			}	

			float appNameWidth = paintTutorialAppName.measureText( PopActivity.getAppName() );
			
			// center the title between the first highlight and the second text box
			float yDifference = textBox2.top - (yHighlightsAdj[0] + highlightRadiusCap[0]); 
			
			float efficientDrawInset = 0.5f;
			float yTitle = textBox2.top - yDifference / 2 + paintTutorialAppName.getTextSize() / 12 + Grid.scaleYf(efficientDrawInset);

			String pseudoClouds = "g888888";
			tutorialAppNamePath.reset();
			tutorialAppNamePath.moveTo(0, yTitle);
			tutorialAppNamePath.lineTo(PopActivity.width, yTitle);
			
			// white backing drawn with thick strokes of placeholder text scaled to the app name width
			paintTutorialAppName.setColor(Color.WHITE);
			paintTutorialAppName.setTextSize(Grid.scaleY(135));
			paintTutorialAppName.setStyle(Style.FILL_AND_STROKE);
			paintTutorialAppName.setTypeface( Typeface.SERIF );
			paintTutorialAppName.setStrokeWidth( Grid.scaleX(42) );
			// Scales the backing string to the app name's width: new scale = old scale *
			// appNameWidth / backing width. The typeface, size and scale are then set back for
			// drawing the name.
			paintTutorialAppName.setTextScaleX( paintTutorialAppName.getTextScaleX() * appNameWidth / paintTutorialAppName.measureText(pseudoClouds) );
			c.drawTextOnPath( pseudoClouds, tutorialAppNamePath, Grid.scaleXf(1.5f), 3, paintTutorialAppName);
			 paintTutorialAppName.setTypeface( Main.tf );
			paintTutorialAppName.setTextSize(Grid.scaleY(135));
			paintTutorialAppName.setTextScaleX(textScaleX);

			
			paintTutorialAppName.setColor(Color.RED);
			paintTutorialAppName.setStyle(Style.FILL);
			// The red fill is drawn slightly right and up from the line, and the black outline
			// further up.
			c.drawTextOnPath( PopActivity.getAppName(), tutorialAppNamePath, Grid.scaleXf(4.5f), -Grid.scaleY(1), paintTutorialAppName);
			
			paintTutorialAppName.setColor(Color.BLACK);
			paintTutorialAppName.setStyle(Style.STROKE);
			paintTutorialAppName.setStrokeWidth( Grid.scaleX(3) );
			c.drawTextOnPath( PopActivity.getAppName(), tutorialAppNamePath, Grid.scaleXf(0.5f), -Grid.scaleY(5), paintTutorialAppName);
			
		}
		
		
		/**
		 * Sets absolute start and end times for both sets from now, with or without the initial
		 * delay; tutorialDurationComplete reads only set 2's end.
		 */
		private static void setupTutorialTimers() {
			
			tutorialStartTime = System.currentTimeMillis();
			
			if(skipTutorialAnimationDelay) {
				tutorialAnimationStartTimes[0] = tutorialStartTime + tutorialAnimationRelativeStartTimesWithNoDelay[0];
				tutorialAnimationStartTimes[1] = tutorialStartTime + tutorialAnimationRelativeStartTimesWithNoDelay[1];
			}
			else {
				tutorialAnimationStartTimes[0] = tutorialStartTime + tutorialAnimationRelativeStartTimes[0];
				tutorialAnimationStartTimes[1] = tutorialStartTime + tutorialAnimationRelativeStartTimes[1];
			}

			tutorialAnimationEndTimes[0] = tutorialAnimationStartTimes[0] + tutorialAnimationDurations[0];
			tutorialAnimationEndTimes[1] = tutorialAnimationStartTimes[1] + tutorialAnimationDurations[1];
		}
		/**
		 * Progress is elapsed time divided by duration, clamped to 1. For example, 350 ms into a
		 * 700 ms set gives 0.5 and an alpha of 127.
		 */
		private static void setupTutorialAnimationSetPercentages() {
			if(tutorialAnimationComplete) {
				setPercents[0] = setPercents[1] = 1;
				set1Alpha = set2Alpha = 255;
			}
			else {
				for(int i=0; i < setPercents.length; i++) {
					if(currentFrameTime >= tutorialAnimationStartTimes[i]) {
						setPercents[i] = (currentFrameTime - tutorialAnimationStartTimes[i]) / (float)tutorialAnimationDurations[i];				
						if(setPercents[i] > 1) setPercents[i] = 1;   // keeps the alpha within range
					}
				}
				set1Alpha = (int)(setPercents[0] * 255);
				set2Alpha = (int)(setPercents[1] * 255);
			}
			
			
		}
		
		private static boolean tutorialDurationComplete() {
			return (tutorialAnimationComplete == true) || (System.currentTimeMillis() >= tutorialAnimationEndTimes[tutorialAnimationEndTimes.length - 1]);
		}
		

		/**
		 * With true, the next draw shows everything at once; with false, the next draw restarts
		 * the timers. Radii are zeroed either way.
		 */
		public static void resetTutorialVariables(boolean forceAnimationCompletion) {
			tutorialAnimationComplete = forceAnimationCompletion;
			startTutorialTimers = forceAnimationCompletion == false;

			highlightRadius[0] = highlightRadius[1] = 0;
		}
		

		private static Path circleOverlayPath = null;
		
		/**
		 * Dims the whole screen with black at Grid.OVERLAY_ALPHA.
		 */
		public synchronized static void drawBlackOverlay(Canvas c) {            

			if(blackOverlayPaint == null) {
				blackOverlayPaint = new Paint(paintBase);
				blackOverlayPaint.setColor(Color.BLACK);
				blackOverlayPaint.setStyle( Style.FILL );
				blackOverlayPaint.setAlpha(Grid.OVERLAY_ALPHA);  // about 65% alpha
			}
			
			c.drawRect(0, 0, PopActivity.width, PopActivity.height, blackOverlayPaint);
			
		}
		
		/**
		 * Builds a screen-sized rectangle plus one circle for each {x, y, r} array. The even-odd
		 * fill leaves each circle inside the rectangle unpainted, so the highlighted spots show
		 * through the dimming. An array shorter than three throws inside the loop, and the overlay
		 * is skipped for that frame.
		 */
		public synchronized static void  drawCirclesOnOverlayPath(Canvas c, float[] ...circles) {
			if(circleOverlayPaint == null) {
				circleOverlayPaint = Grid.newPaintBase();
				circleOverlayPaint.setColor(Color.BLACK);
				circleOverlayPaint.setStyle( Style.FILL );
				circleOverlayPaint.setAlpha(Grid.OVERLAY_ALPHA);  // about 65% alpha
			}
			
			if(circleOverlayPath == null) {
				circleOverlayPath = new Path();
				circleOverlayPath.setFillType(Path.FillType.EVEN_ODD);  // circles are cut out of the screen rectangle
			}
			
			circleOverlayPath.reset();
			circleOverlayPath.moveTo(0, 0);    // start at top left corner
			circleOverlayPath.lineTo(PopActivity.width, 0);
			circleOverlayPath.lineTo(PopActivity.width, PopActivity.height);
			circleOverlayPath.lineTo(0, PopActivity.height);
			circleOverlayPath.close();
			
			try {
				for(float[] circle:circles) circleOverlayPath.addCircle(circle[0], circle[1], circle[2], Path.Direction.CW);
				
			}catch(Exception e) {
				return;
			}
			
			c.drawPath(circleOverlayPath, circleOverlayPaint);
			
		}
		
		private static Paint circleOverlayPaint = null;
	}

	
	
}
