/*
 * Builds the game's bitmaps from SVG and PNG files under gfx/ in the assets and keeps them in one
 * pool keyed by the integer IDs below, sized from screen-dependent values held by other classes.
 * createManager replaces the single static instance, whose constructor runs load on the calling
 * thread to fill each pool slot that is still empty; the static helpers then read, swap and drop
 * entries of that instance, so createManager must have run before any of them. Bitmaps dropped
 * through remove or clearWorld are not recycled at once but queued until processRecycleQueue
 * drains the shared queue. A separate world bitmap with its own int tag sits beside the pool under
 * the class lock, and a static interrupted flag makes the interruptible loaders throw
 * InterruptedException so that a load in progress can be cut short.
 */
package com.elrotec.puzzle.graBLOX;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The IDs are the keys of bitmapPool, and load fills a slot only when isNull finds it empty, so
 * two constants with the same value would make the later block find the earlier bitmap and skip
 * its own load.
 */
public class BitmapManager {
	/*
	 * Bitmap IDs -- These must be unique.
	 */
	public static final int G_DO_NOT_TOUCH = 1014;
	/**
	 * The four claw bitmaps are built in load in the order 3, 0, 1, 2, each one read from the slot
	 * filled just before it.
	 */
	public static final int G_CLAW0 = 1010;
	public static final int G_CLAW1 = 1011;
	public static final int G_CLAW2 = 1012;
	public static final int G_CLAW3 = 1013;
	public static final int MENU_LEVEL_COMPLETED = 1002;
	/**
	 * Uses the same art as MENU_LEVEL_COMPLETED but is sized from MenuZoneCustom instead of
	 * Button.
	 */
	public static final int MENU_LEVEL_COMPLETED_CUSTOM = 1128;
	public static final int MENU_WORLD_LOCKED = 1004;
	public static final int MENU_COMING_SOON = 1005;
	public static final int MENU_LEVEL_LOCKED = 1006;
	public static final int MENU_SOUND_ON = 1071;
	public static final int MENU_SOUND_OFF = 1007;
	public static final int MENU_INFO = 1069;
	public static final int MENU_HELP = 1070;
	public static final int MENU_SETTINGS = 1080;
	public static final int MENU_CHECKBOX_OFF = 1081;
	public static final int MENU_BACK = 1074;
	/**
	 * Has no file of its own: load mirrors the back-arrow art left to right to make it.
	 */
	public static final int MENU_FORWARD = 1122;
	public static final int MENU_CLOSE_BUTTON = 1127;
	public static final int MENU_WORLD_COMPLETED = 1036;
	public static final int MENU_PAPER = 1072;
	public static final int MENU_BUTTON = 1077;
	public static final int MENU_LOGO = 1073;
	public static final int MENU_CUBE = 1075;
	public static final int MENU_PLANE = 1076;
	public static final int MENU_CUSTOM_WORLD = 1098;
	public static final int MENU_SKINNY_BACK = 1099;
	public static final int MENU_SKINNY_FORWARD = 1123;
	public static final int BUTTON_UPLOADED = 1105;
	public static final int BUTTON_UPLOADED_MEDIUM = 1111;
	public static final int BUTTON_SOLVED = 1106;
	public static final int BUTTON_LOCKED = 1107;
	public static final int BUTTON_FAVORITED = 1108;
	public static final int BUTTON_BLANK = 1109;
	public static final int THANK_YOU = 1110;
	public static final int BUTTON_ERASER = 1100;
	public static final int BUTTON_COPY = 1101;
	public static final int BUTTON_UNDO_CUSTOM = 1102;
	public static final int BUTTON_CLEAR_TEXT = 1117;
	public static final int BUTTON_RENAME = 1118;
	public static final int TUTORIAL_BIG_MOBI = 1119;
	public static final int TUTORIAL_BIG_DIZZY = 1120;
	public static final int TUTORIAL_FINGER_POINT = 1121;
	public static final int HELP_PUSH = 1142;

	public static final int GRAB_PUSH = 1139;
	public static final int GRAB_PUSH_POPPED = 1140;
	public static final int GRAB_PUSH_SHADOW = 1141;
	public static final int GRAB_SPLIT_POPPED = 1103;
	public static final int GRAB_SPLIT1_POPPED = 1104;
	public static final int GRAB_SPLIT = 1047;
	public static final int GRAB_SPLIT1 = 1048;
	public static final int GRAB_NORMAL = 1021;
	public static final int GRAB_NORMAL_SHADOW = 1022;
	public static final int GRAB_NORMAL_POPPED = 1039;
	public static final int GRAB_GRAVITY = 1023;
	public static final int GRAB_GRAVITY_SHADOW = 1024;
	public static final int GRAB_GRAVITY_POPPED = 1041;
	public static final int GRAB_BALL = 1025;
	public static final int GRAB_BALL_SHADOW = 1026;
	public static final int GRAB_BALL_POPPED = 1040;
	public static final int GRAB_CANNON = 1027;
	public static final int GRAB_CANNON_SHADOW = 1028;
	public static final int GRAB_CANNON_POPPED = 1042;
	public static final int GRAB_BUBBLE = 1029;
	public static final int GRAB_BUBBLE_SHADOW = 1030;
	public static final int GRAB_BUBBLE_POPPED = 1043;
	public static final int GRAB_DEVOUR = 1031;
	public static final int GRAB_DEVOUR_SHADOW = 1032;
	public static final int GRAB_DEVOUR_POPPED = 1044;
	/**
	 * The vertical blast is assembled in load from three overlapping copies of one strip, while
	 * the horizontal blast is stored exactly as rendered.
	 */
	public static final int GRAB_DEVOUR_BLAST_V = 1037;
	public static final int GRAB_DEVOUR_BLAST_H = 1038;
	public static final int GRAB_BURST = 1049;
	public static final int GRAB_BURST_POPPED = 1097;

	/**
	 * Twelve frames, three per letter group, all cut from the same three padded flame images; the
	 * 0, 1 and 2 suffix selects the source image, and the letter group selects how far the shared
	 * matrix has been turned.
	 */
	public static final int GRAB_BURST_FLAME_D_0 = 1086;
	public static final int GRAB_BURST_FLAME_D_1 = 1087;
	public static final int GRAB_BURST_FLAME_D_2 = 1088;
	public static final int GRAB_BURST_FLAME_L_0 = 1089;
	public static final int GRAB_BURST_FLAME_L_1 = 1090;
	public static final int GRAB_BURST_FLAME_L_2 = 1091;
	public static final int GRAB_BURST_FLAME_R_0 = 1083;
	public static final int GRAB_BURST_FLAME_R_1 = 1084;
	public static final int GRAB_BURST_FLAME_R_2 = 1085;
	public static final int GRAB_BURST_FLAME_U_0 = 1092;
	public static final int GRAB_BURST_FLAME_U_1 = 1093;
	public static final int GRAB_BURST_FLAME_U_2 = 1094;

	public static final int GRAB_CHAIN = 1034;
	public static final int GRAB_CHAIN_POPPED = 1045;
	public static final int GRAB_CHAIN_SHADOW = 1035;
	public static final int YOU_WON = 1020;

	/**
	 * load fills none of the HELP_ IDs; clearHelp frees whatever IDs Level.typeHelps holds.
	 */
	public static final int HELP_BALL = 1062;
	public static final int HELP_NORMAL = 1061;
	public static final int HELP_GRAVITY = 1060;
	public static final int HELP_CHAIN = 1058;
	public static final int HELP_BUBBLE = 1056;
	public static final int HELP_CANNON = 1057;
	public static final int HELP_DEVOUR = 1059;
	public static final int HELP_BURST = 1095;
	public static final int HELP_SPLIT = 1063;

	/**
	 * Each builder cloud and the builder sun are loaded only inside the block of their background
	 * counterpart, at that counterpart's size, and are faded with alpha.
	 */
	public static final int BUILDER_CLOUD1_DASHED = 1132;
	public static final int BUILDER_CLOUD1_SOLID = 1135;
	public static final int BUILDER_CLOUD2_DASHED = 1133;
	public static final int BUILDER_CLOUD2_SOLID = 1136;
	public static final int BUILDER_CLOUD3_DASHED = 1134;
	public static final int BUILDER_CLOUD3_SOLID = 1137;
	public static final int BUILDER_SUN = 1138;
	public static final int BUILDER_HELP_PENCIL = 1124;
	public static final int BUILDER_HELP_CHECKMARK = 1125;
	public static final int BUILDER_HELP_ARROW = 1126;

	public static final int BACKGROUND_SUN = 1015;
	public static final int BACKGROUND_CLOUD1 = 1016;
	public static final int BACKGROUND_CLOUD2 = 1017;
	public static final int BACKGROUND_CLOUD3 = 1018;
	public static final int BACKGROUND_GRASSY_KNOLL = 1079;
	/**
	 * load fills neither game background; loadGame and loadGameCustom each remove the other one's
	 * bitmap before they store their own.
	 */
	public static final int BACKGROUND_GAME = 1019;
	public static final int BACKGROUND_GAME_CUSTOM = 1129;
	/**
	 * A crop from the middle of the world-completed art; see its block in load for the margins.
	 */
	public static final int BACKGROUND_WON_FADE = 1096;
	public static final int BUILDER_SIDEBAR_LEFT = 1130;
	public static final int BUILDER_SIDEBAR_RIGHT = 1131;
	public static final int AUTHOR_ATTRIBUTION_PLANE = 1143;

	public static final int BUTTON_RESET = 1065;
	public static final int BUTTON_TITLE = 1066;
	public static final int BUTTON_INDICATOR = 1067;
	public static final int BUTTON_SETTINGS = 1082;
	public static final int BUTTON_UNDO = 1064;
	public static final int BUTTON_HELP = 1068;

	/**
	 * Held outside bitmapPool and tagged with w; clearWorld sets the tag to -1 so that isWorld no
	 * longer matches any earlier value.
	 */
	private volatile Bitmap world = null;
	private volatile int w;
	/**
	 * Supplies the AssetManager for the instance loaders; the static SVG loader takes its Context
	 * as a parameter instead.
	 */
	private Context context;
	/**
	 * Reached by the static helpers through bm, and set to null by clear, after which those
	 * helpers have no pool to work on.
	 */
	HashMap<Integer, Bitmap> bitmapPool;

	public BitmapManager(Context ctx) throws InterruptedException {
		context = ctx;
		bitmapPool = new HashMap<Integer, Bitmap>();
		load();
	}

	/**
	 * A concurrent queue, so any thread may hand in a bitmap; nothing is recycled until
	 * processRecycleQueue runs.
	 */
	private static ConcurrentLinkedQueue<Bitmap> recycleQueue = new ConcurrentLinkedQueue<Bitmap>();
	/*----------------*
	 * Static methods *
	 *----------------*/
	private static BitmapManager bm;
	/**
	 * Set by interrupt and cleared only by resetInterrupt, so once it is set every loader call
	 * that does not pass ignoreInterrupt throws until someone resets it.
	 */
	private static boolean interrupted = false;

	/**
	 * Static and shared: load sets it to a 90-degree rotation just before the claw steps, and the
	 * flame steps later use a local matrix of the same name.
	 */
	private static final Matrix matrix = new Matrix();
	/**
	 * Each user copies it with new Paint(paintBase) before changing alpha, so the shared instance
	 * itself is never modified.
	 */
	private static final Paint paintBase = Grid.newPaintBase();

	public static void interrupt(){
		interrupted = true;
	}
	public static void resetInterrupt(){
		interrupted = false;
	}
	public static boolean isInterrupted(){
		return interrupted;
	}

	/**
	 * The instance built by the last successful createManager, or null if none has been built.
	 */
	public static BitmapManager returnBM(){
		return bm;
	}
	/**
	 * A null ID yields null without touching bm; any other ID is looked up in the current
	 * instance's pool.
	 */
	public static Bitmap returnBitmap(Integer ID){
		return ID==null?null:bm.bitmapPool.get(ID);
	}
	/**
	 * The old entry is removed first, which queues it for recycling, and b is stored afterwards.
	 * The value returned is what put finds, which is null unless another thread stored under ID
	 * between the two calls, and a null b just leaves the slot empty.
	 */
	public static Bitmap setBitmap(Integer ID, Bitmap b){
		Bitmap oldB = null;
		if (ID != null){
			BitmapManager.remove(ID);
			if (b != null) oldB = bm.bitmapPool.put(ID, b);
		}
		return oldB;
	}
	/**
	 * Shares the class lock with setWorld and clearWorld, so it never sees the bitmap and the tag
	 * half-updated.
	 */
	public static synchronized Bitmap returnWorld(){
		return bm.world;
	}

	/**
	 * True only when an instance exists, its tag equals w, and its bitmap is present and not
	 * recycled. Any Throwable thrown during the check is swallowed and reported as false.
	 */
	public static synchronized boolean isWorld(int w){
		boolean result = false;
		try {
			result = bm!=null && bm.w == w && bm.world != null && !bm.world.isRecycled();
		} catch (Throwable e) {}
		return result;
	}
	/**
	 * clearWorld runs first so the previous world bitmap is queued for recycling before it is
	 * replaced. createManager must already have run.
	 */
	public static synchronized void setWorld(Bitmap world, int w){
		clearWorld();
		bm.world = world;
		bm.w = w;
	}
	/**
	 * Only queues the old bitmap and does not recycle it, so a thread that read it through
	 * returnWorld can keep drawing it until processRecycleQueue runs.
	 */
	public static synchronized void clearWorld(){
		try {
			if (bm != null && bm.world != null){
				Bitmap oldW = bm.world;
				bm.world = null;
				bm.w = -1;
				BitmapManager.addRecycleQueue(oldW);
			}
		} catch (Throwable e) {
			Log.d("clearWorld",Main.getStackTrace(e));
		}
	}

	/**
	 * The old instance is cleared before the new one loads, so the two pools never exist together.
	 * If load throws, the assignment is skipped and bm still refers to the old, already cleared
	 * instance.
	 */
	public static void createManager(Context c) throws InterruptedException{
		clearBM();
		bm = new BitmapManager(c);
	}
	/**
	 * Returns true only when an instance exists and its pool had not already been cleared.
	 */
	public static boolean clearBM(){
		boolean bmCleared = false;
		if (bm != null && bm.clear()){
			System.gc();
			bmCleared = true;
		}
		return bmCleared;
	}
	/**
	 * Empties both the pool and the shared recycle queue without recycling anything in them. A
	 * second call returns false because bitmapPool is then null.
	 */
	private boolean clear(){
		boolean bmCleared = false;
		if (bitmapPool == null) return false;
		bitmapPool.clear();
		recycleQueue.clear();
		System.gc();
		bitmapPool = null;
		bmCleared = true;
		return bmCleared;
	}
	/*-------------------*
	 * Non-static methods*
	 *-------------------*/

	private boolean isNull(int ID){
		// An absent key and a key mapped to null are both treated as empty.
		return bitmapPool.get(ID) == null;
	}

	/*
	 * Loads all game graphics files (size dependent on various aspect ratios)
	 */
	private void load() throws InterruptedException{

		/*-------*
		 * Menus *
		 *-------*/
		if (isNull(MENU_LEVEL_COMPLETED))
			bitmapPool.put(MENU_LEVEL_COMPLETED, loadPictureAsset("vector/menu/levelCompleted.svg", Button.X_SIZE, Button.Y_SIZE, false));

		// Same file as MENU_LEVEL_COMPLETED, rendered a second time at the custom menu zone's
		// size.
		if (isNull(MENU_LEVEL_COMPLETED_CUSTOM))
			bitmapPool.put(MENU_LEVEL_COMPLETED_CUSTOM, loadPictureAsset("vector/menu/levelCompleted.svg", MenuZoneCustom.xSize, MenuZoneCustom.ySize, false));

		// Composites three layers onto a fresh bitmap of the light art's size and config: the
		// shadow image at alpha 180 at the bottom, the light art over it, and then a dark wash.
		// The order matters because each layer is drawn over everything drawn before it.
		if (isNull(MENU_WORLD_LOCKED)){
			Bitmap b = loadPictureAsset("vector/menu/WorldLocked-Light.svg", MenuSystem.worldRect.width(), MenuSystem.worldRect.height());
			Bitmap b2 = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());

			Canvas c = new Canvas(b2);
			Paint p = new Paint(paintBase);
			p.setAlpha(180);
			// The shadow PNG goes through the two-pass resize in loadBitmapAsset so that it
			// matches the world rectangle exactly.
			c.drawBitmap(loadBitmapAsset("menu/WorldLocked-Shadow-144x240.png", MenuSystem.worldRect.width(), MenuSystem.worldRect.height()), 0,0, p);
			c.drawBitmap(b, 0, 0, null);
			// drawARGB covers the whole bitmap, including its transparent corners, with black at
			// alpha 90.
			c.drawARGB(90, 0, 0, 0);

			bitmapPool.put(MENU_WORLD_LOCKED, b2);
		}

		// Built the same way as the locked-world tile, but the final wash is tinted rather than
		// black.
		if (isNull(MENU_COMING_SOON)){
			Bitmap b = loadPictureAsset("vector/menu/comingSoon.svg", MenuSystem.worldRect.width(), MenuSystem.worldRect.height());
			Bitmap b2 = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());

			Canvas c = new Canvas(b2);
			Paint p = new Paint(paintBase);
			p.setAlpha(180);
			c.drawBitmap(loadBitmapAsset("menu/comingSoon-shadow-144x240.png", MenuSystem.worldRect.width(), MenuSystem.worldRect.height()), 0,0, p);
			c.drawBitmap(b, 0, 0, null);
			c.drawARGB(90, 57, 6, 12);

			bitmapPool.put(MENU_COMING_SOON, b2);
		}

		if (isNull(MENU_LEVEL_LOCKED)){
			bitmapPool.put(MENU_LEVEL_LOCKED, 
					loadPictureAsset("vector/menu/LevelLocked-Light.svg", Button.X_SIZE, Button.Y_SIZE));
			// The bitmap is darkened in place, which works because loadPictureAsset returns a
			// fresh mutable bitmap.
			Canvas c = new Canvas(bitmapPool.get(MENU_LEVEL_LOCKED));
			c.drawARGB(90, 0, 0, 0);
		}

		/*---------------*
		 * Utility Bars  *
		 *---------------*/
		if (isNull(MENU_SOUND_ON))
			bitmapPool.put(MENU_SOUND_ON, 
					loadPictureAsset("vector/buttons/Sound_Button-AI.svg", MenuSystem.wSoundAdj, MenuSystem.hSoundAdj));
		if (isNull(MENU_SOUND_OFF))
			bitmapPool.put(MENU_SOUND_OFF, 
					loadPictureAsset("vector/buttons/Sound_Off_Button-AI.svg", MenuSystem.wSoundAdj, MenuSystem.hSoundAdj));
		if (isNull(MENU_INFO))
			bitmapPool.put(MENU_INFO, 
					loadPictureAsset("vector/buttons/Info_Button-AI.svg", MenuSystem.wInfoAdj, MenuSystem.hInfoAdj));
		if (isNull(MENU_HELP))
			bitmapPool.put(MENU_HELP, 
					loadPictureAsset("vector/buttons/Help_Button-AI.svg", MenuSystem.wHelpAdj, MenuSystem.hHelpAdj));

		/*-----------*
		 * Settings  *
		 *-----------*/
		if (isNull(MENU_SETTINGS))
			bitmapPool.put(MENU_SETTINGS, 
					loadPictureAsset("vector/buttons/Icon_Settings.svg", MenuSystem.wSettingsAdj, MenuSystem.hSettingsAdj));

		/*------------------*
		 * Menu Nav Buttons *
		 *------------------*/
		if (isNull(MENU_BACK))
			bitmapPool.put(MENU_BACK, loadPictureAsset("vector/buttons/Arrow_Button-AI.svg", MenuSystem.wBackAdj, MenuSystem.hBackAdj));

		// Mirrors the back arrow: scale(-1, 1) maps x to -x and moves the art to negative x, and
		// postTranslate by the width brings it back. For a width of 100, a pixel at x = 10 goes to
		// -10 and then to 90.
		if (isNull(MENU_FORWARD)){
			Bitmap b = loadPictureAsset("vector/buttons/Arrow_Button-AI.svg", MenuSystem.wForwardAdj, MenuSystem.hForwardAdj);
			Bitmap b2 = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
			Canvas c = new Canvas(b2);
			Matrix flipMatrix = new Matrix();
			flipMatrix.setScale(-1, 1);
			flipMatrix.postTranslate(b.getWidth(), 0);

			c.drawBitmap(b,  flipMatrix,  null);
			bitmapPool.put(MENU_FORWARD, b2);
			// Only the mirrored copy is kept, so the source is recycled straight away.
			b.recycle();
		}

		if (isNull(MENU_CLOSE_BUTTON))
			bitmapPool.put(MENU_CLOSE_BUTTON, loadPictureAsset("vector/buttons/X_Button-AI.svg", MenuSystem.wBackAdj, MenuSystem.hBackAdj));


		/*-----------------*
		 * World Complete  *
		 *-----------------*/

		if (isNull(MENU_WORLD_COMPLETED))
			bitmapPool.put(MENU_WORLD_COMPLETED, 
					loadPictureAsset("vector/menu/WorldCompleted.svg", MenuSystem.worldRect.width(), MenuSystem.worldRect.height()));

		/*---------------------*
		 * Background Textures *
		 *---------------------*/
		if (isNull(MENU_PAPER))
			bitmapPool.put(MENU_PAPER, loadBitmapAsset("backgrounds/paper-800x1333.png", ScaleType.FullScreen_RGB565));
		if (isNull(MENU_LOGO))
			bitmapPool.put(MENU_LOGO, loadPictureAsset("vector/menu/CyreNoLogo-WithOutlines-AndTwoColors-graBLOX.svg", Grid.scaleX(460), Grid.scaleY(120)));

		/*----------------------*
		 * Main menu CUBES etc. *
		 *----------------------*/
		if (isNull(MENU_CUBE))
			bitmapPool.put(MENU_CUBE, loadPictureAsset("vector/menu/Cube-Simple.svg", MenuSystem.wCubeAdj, MenuSystem.hCubeAdj));
		if (isNull(MENU_PLANE))
			bitmapPool.put(MENU_PLANE, loadPictureAsset("vector/menu/Plane-Simple.svg", MenuSystem.wPlaneAdj, MenuSystem.hPlaneAdj));
		if (isNull(MENU_BUTTON))
			bitmapPool.put(MENU_BUTTON, loadPictureAsset("vector/buttons/InfoScreenButton.svg", MenuSystem.buttonW, MenuSystem.buttonH));

		if (isNull(MENU_CHECKBOX_OFF))
			bitmapPool.put(MENU_CHECKBOX_OFF, 
					loadPictureAsset("vector/buttons/Object_Checkbox_Off.svg", Grid.scaleX(60), Grid.scaleY(60)));


		/*------------------*
		 * Game Indications *
		 *------------------*/
		if (isNull(G_CLAW3))
			bitmapPool.put(G_CLAW3, loadPictureAsset("vector/images/hand.svg"));

		// Each claw is the previous one rotated by 90 degrees.
		matrix.setRotate(90);
		// Relative to G_CLAW3, G_CLAW0 is turned 90 degrees, G_CLAW1 180 and G_CLAW2 270, because
		// each step rotates the bitmap produced by the step before it. The blocks must therefore
		// stay in this order, and G_CLAW3 must be loaded first.
		if (isNull(G_CLAW0))
			bitmapPool.put(G_CLAW0, Bitmap.createBitmap(bitmapPool.get(G_CLAW3), 0, 0,
					bitmapPool.get(G_CLAW3).getWidth(), bitmapPool.get(G_CLAW3).getHeight(), matrix, true));
		if (isNull(G_CLAW1))
			bitmapPool.put(G_CLAW1, Bitmap.createBitmap(bitmapPool.get(G_CLAW0), 0, 0,
					bitmapPool.get(G_CLAW0).getWidth(), bitmapPool.get(G_CLAW0).getHeight(), matrix, true));
		if (isNull(G_CLAW2))
			bitmapPool.put(G_CLAW2, Bitmap.createBitmap(bitmapPool.get(G_CLAW1), 0, 0,
					bitmapPool.get(G_CLAW1).getWidth(), bitmapPool.get(G_CLAW1).getHeight(), matrix, true));

		// Rendered at the SVG's own size times stretchMin on both axes, so its aspect ratio is
		// kept.
		if (isNull(G_DO_NOT_TOUCH))
			bitmapPool.put(G_DO_NOT_TOUCH, loadPictureAssetEquiScale("vector/images/do.not.touch.svg"));





		/*--------------------------*
		 *   Custom Level Builder   *
		 *--------------------------*/



		int builderAlpha1 = 110;
		// builderAlpha1 fades the sun and cloud 1 blueprints, and builderAlpha2 fades clouds 2 and
		// 3.
		int builderAlpha2 = 120;

		/* Create the sun and its blueprint */
		if (isNull(BACKGROUND_SUN)){
			// DownscaleOnly with keepAspectRatio: on a downscaled grid both sides are scaled with
			// Grid.scaleX; otherwise the decoded size is kept.
			bitmapPool.put(BACKGROUND_SUN, loadBitmapAsset("backgrounds/sun.png", ScaleType.DownscaleOnly, true));
			// On xhdpi screens the sun is loaded again, larger, when stretchX * 0.6 exceeds 1. For
			// example, stretchX 2.5 gives 1.5, so a 200x200 sun is reloaded through the two-pass
			// resize as 300x300.
			if (PopActivity.isXhdpi()) {
				Bitmap s = bitmapPool.get(BACKGROUND_SUN);
				float scale = PopActivity.stretchX * 0.6f;
				if (scale > 1) {
					bitmapPool.put(BACKGROUND_SUN, loadBitmapAsset("backgrounds/sun.png", s.getWidth() * scale, s.getHeight() * scale));
				}
			}

			// The blueprint is rendered at the final sun size so that the two line up when one is
			// drawn over the other.
			Bitmap b = bitmapPool.get(BACKGROUND_SUN);
			bitmapPool.put(BUILDER_SUN, alpha(
					loadPictureAsset("vector/builder/sun_blueprint.svg", b.getWidth(), b.getHeight()), builderAlpha1));
		}


		/*------------------------------*
		 *     Background Textures      *
		 *------------------------------*/
		if (isNull(BACKGROUND_CLOUD1)){
			// These are base sizes: with scale true, loadPictureAsset multiplies them by stretchX
			// and stretchY and rounds the result. For example, stretchX 2 turns 390 into a width
			// of 780.
			float w = 390, h = 177;
			bitmapPool.put(BACKGROUND_CLOUD1, loadPictureAsset("vector/cloud1-AI_edit.svg", w, h, true));
			bitmapPool.put(BUILDER_CLOUD1_DASHED, alpha(
					loadPictureAsset("vector/builder/cloud1_Blueprint.svg", w, h, true), builderAlpha1));
			bitmapPool.put(BUILDER_CLOUD1_SOLID, alpha(
					loadPictureAsset("vector/builder/cloud1_Blueprint_solid.svg", w, h, true), builderAlpha1));
		}

		if (isNull(BACKGROUND_CLOUD2)){
			float w=270, h=155;
			bitmapPool.put(BACKGROUND_CLOUD2, loadPictureAsset("vector/cloud2-AI_edit.svg", w, h, true));
			bitmapPool.put(BUILDER_CLOUD2_DASHED, alpha(
					loadPictureAsset("vector/builder/cloud2_Blueprint.svg", w, h, true), builderAlpha2));
			bitmapPool.put(BUILDER_CLOUD2_SOLID, alpha(
					loadPictureAsset("vector/builder/cloud2_Blueprint_solid.svg", w, h, true), builderAlpha2));			
		}

		if (isNull(BACKGROUND_CLOUD3)){
			float w=290, h= 147;
			bitmapPool.put(BACKGROUND_CLOUD3, loadPictureAsset("vector/cloud3-AI_edit.svg", w, h, true));
			bitmapPool.put(BUILDER_CLOUD3_DASHED, alpha(
					loadPictureAsset("vector/builder/cloud3_Blueprint.svg", w, h, true), builderAlpha2));
			bitmapPool.put(BUILDER_CLOUD3_SOLID, alpha(
					loadPictureAsset("vector/builder/cloud3_Blueprint_solid.svg", w, h, true), builderAlpha2));
		}

		// Full screen width and 22.5% of screen height; a 1280-pixel-tall screen gives a strip 288
		// pixels high.
		if (isNull(BACKGROUND_GRASSY_KNOLL)){
			float width = PopActivity.width;
			float height = PopActivity.height*0.225f;
			bitmapPool.put(BACKGROUND_GRASSY_KNOLL, loadBitmapAsset("backgrounds/grassy_knoll.png", width, height));
		}

		if (isNull(BUTTON_SETTINGS))
			bitmapPool.put(BUTTON_SETTINGS, loadPictureAsset("vector/buttons/Icon_Settings.svg", Grid.wSettingsAdj, Grid.hSettingsAdj));

		/*------------*
		 * Top row    *
		 *------------*/

		if (isNull(BUTTON_UNDO))
			bitmapPool.put(BUTTON_UNDO, loadPictureAsset("vector/buttons/Undo_Button-AI-Wide.svg", Grid.wUndoAdj, Grid.hUndoAdj));

		if (isNull(BUTTON_RESET))
			bitmapPool.put(BUTTON_RESET, loadPictureAsset("vector/buttons/Retry_Button-AI.svg", Grid.wResetAdj, Grid.hResetAdj));

		if (isNull(BUTTON_TITLE))
			bitmapPool.put(BUTTON_TITLE, loadPictureAsset("vector/buttons/Title-Button-AI.svg", Grid.wTitleAdj, Grid.hTitleAdj));

		if (isNull(BUTTON_INDICATOR))
			bitmapPool.put(BUTTON_INDICATOR, loadPictureAsset("vector/buttons/Level_Button-AI.svg", Grid.wIndicatorAdj, Grid.hIndicatorAdj));

		if (isNull(BUTTON_HELP))
			bitmapPool.put(BUTTON_HELP, loadPictureAsset("vector/buttons/Help_Button-AI.svg", Grid.wHelpAdj, Grid.hHelpAdj));

		/*------------*
		 * Messages   *
		 *------------*/


		if (isNull(YOU_WON))
			bitmapPool.put(YOU_WON, loadPictureAsset("vector/you-won.svg", Grid.wWonAdj, Grid.hWonAdj, false));

		if (isNull(THANK_YOU))
			bitmapPool.put(THANK_YOU, loadPictureAsset("vector/builder/Grablox_Thankyou.svg", Grid.wThanksAdj, Grid.hThanksAdj, false));

		/*---------------------------*
		 * Grabbable and Sub-Objects *
		 *---------------------------*/

		if (isNull(GRAB_NORMAL))
			bitmapPool.put(GRAB_NORMAL, loadPictureAssetEquiScale("vector/images/normal.svg"));
		// The shadow is stretched and then faded in place by alpha to Burstables.SHADOW_ALPHA.
		if (isNull(GRAB_NORMAL_SHADOW))
			bitmapPool.put(GRAB_NORMAL_SHADOW, alpha(loadBitmapAsset("shadow/shadow.png", ScaleType.StretchXY), Burstables.SHADOW_ALPHA));
		if (isNull(GRAB_NORMAL_POPPED))
			bitmapPool.put(GRAB_NORMAL_POPPED, loadBitmapAsset("popped/popped.png", ScaleType.StretchXY));

		if (isNull(GRAB_GRAVITY))
			bitmapPool.put(GRAB_GRAVITY, loadPictureAssetEquiScale("vector/images/gravity.svg"));
		if (isNull(GRAB_GRAVITY_SHADOW))
			bitmapPool.put(GRAB_GRAVITY_SHADOW, alpha(loadBitmapAsset("shadow/gravity.shadow.png", ScaleType.StretchXY), Burstables.SHADOW_ALPHA));

		if (isNull(GRAB_BALL))
			bitmapPool.put(GRAB_BALL, loadPictureAssetEquiScale("vector/images/ball.svg"));
		if (isNull(GRAB_BALL_SHADOW)){
			bitmapPool.put(GRAB_BALL_SHADOW, alpha(loadBitmapAsset("shadow/ball.shadow.png", ScaleType.StretchXY), Burstables.SHADOW_ALPHA));
		}
		if (isNull(GRAB_BALL_POPPED))
			bitmapPool.put(GRAB_BALL_POPPED, loadBitmapAsset("popped/ball.popped.png", ScaleType.StretchXY));

		if (isNull(GRAB_CANNON))
			bitmapPool.put(GRAB_CANNON, loadPictureAssetEquiScale("vector/images/cannon.svg"));
		if (isNull(GRAB_CANNON_SHADOW)){
			bitmapPool.put(GRAB_CANNON_SHADOW, alpha(loadBitmapAsset("shadow/cannon.shadow.png", ScaleType.StretchXY), Burstables.SHADOW_ALPHA));
		}

		if (isNull(GRAB_BUBBLE))
			bitmapPool.put(GRAB_BUBBLE, loadPictureAssetEquiScale("vector/images/bubble.svg"));
		if (isNull(GRAB_BUBBLE_SHADOW)){
			bitmapPool.put(GRAB_BUBBLE_SHADOW, alpha(loadBitmapAsset("shadow/bubble.shadow.png", ScaleType.StretchXY), Burstables.SHADOW_ALPHA));
		}

		if (isNull(GRAB_DEVOUR))
			bitmapPool.put(GRAB_DEVOUR, loadPictureAssetEquiScale("vector/images/devour.svg"));

		if (isNull(GRAB_SPLIT))
			bitmapPool.put(GRAB_SPLIT, loadPictureAssetEquiScale("vector/images/split.svg"));
		if (isNull(GRAB_SPLIT1))
			bitmapPool.put(GRAB_SPLIT1, loadPictureAssetEquiScale("vector/images/split1.svg"));

		// Uses a fixed 93x93 base scaled by stretchMin instead of the SVG's own size; stretchMin
		// 1.5 gives (int)(139.5 + 0.5) = 140, so the result is 140x140.
		if (isNull(GRAB_BURST))
			bitmapPool.put(GRAB_BURST, loadPictureAssetEquiScale("vector/images/burst.svg",
					93, 93, true, false));

		// These three are rendered on every call to load, whether or not the flame slots below are
		// already filled.
		Bitmap scaleTest0 = loadPictureAssetEquiScale("vector/images/flame.svg");
		Bitmap scaleTest1 = loadPictureAssetEquiScale("vector/images/flame1.svg");
		Bitmap scaleTest2 = loadPictureAssetEquiScale("vector/images/flame2.svg");

		// Each flame is placed on a canvas 1.3 times its size, at the left edge and centred
		// vertically, so the extra width all ends up on the right. A 100x40 flame gives a 130x52
		// canvas, drawn at y = (52 - 40) / 2 = 6.
		float expand = 1.3f;
		Bitmap s0 = Bitmap.createBitmap((int)(scaleTest0.getWidth() * expand), (int)(scaleTest0.getHeight() * expand), Config.ARGB_8888);
		Canvas c0 = new Canvas(s0);
		c0.drawBitmap(scaleTest0, 0, (s0.getHeight() - scaleTest0.getHeight())/2, null);

		Bitmap s1 = Bitmap.createBitmap((int)(scaleTest1.getWidth() * expand), (int)(scaleTest1.getHeight() * expand), Config.ARGB_8888);
		Canvas c1 = new Canvas(s1);
		c1.drawBitmap(scaleTest1, 0, (s1.getHeight() - scaleTest1.getHeight())/2, null);

		Bitmap s2 = Bitmap.createBitmap((int)(scaleTest2.getWidth() * expand), (int)(scaleTest2.getHeight() * expand), Config.ARGB_8888);
		Canvas c2 = new Canvas(s2);
		c2.drawBitmap(scaleTest2, 0, (s2.getHeight() - scaleTest2.getHeight())/2, null);

		Matrix matrix = new Matrix();

		// The R frames are only scaled, so a 130x52 padded flame becomes about 104x42.
		// createBitmap sizes each result to the transformed bounds.
		matrix.setScale(0.8f, 0.8f);
		if (isNull(GRAB_BURST_FLAME_R_0))
			bitmapPool.put(GRAB_BURST_FLAME_R_0, Bitmap.createBitmap(s0, 0, 0, s0.getWidth(), s0.getHeight(), matrix, true));
		if (isNull(GRAB_BURST_FLAME_R_1))
			bitmapPool.put(GRAB_BURST_FLAME_R_1, Bitmap.createBitmap(s1, 0, 0, s1.getWidth(), s1.getHeight(), matrix, true));
		if (isNull(GRAB_BURST_FLAME_R_2))
			bitmapPool.put(GRAB_BURST_FLAME_R_2, Bitmap.createBitmap(s2, 0, 0, s2.getWidth(), s2.getHeight(), matrix, true));

		// postRotate is applied after the scale, so the D frames are the R frames turned 90
		// degrees.
		matrix.postRotate(90f);
		if (isNull(GRAB_BURST_FLAME_D_0))
			bitmapPool.put(GRAB_BURST_FLAME_D_0, Bitmap.createBitmap(s0, 0, 0, s0.getWidth(), s0.getHeight(), matrix, true));
		if (isNull(GRAB_BURST_FLAME_D_1))
			bitmapPool.put(GRAB_BURST_FLAME_D_1, Bitmap.createBitmap(s1, 0, 0, s1.getWidth(), s1.getHeight(), matrix, true));
		if (isNull(GRAB_BURST_FLAME_D_2))
			bitmapPool.put(GRAB_BURST_FLAME_D_2, Bitmap.createBitmap(s2, 0, 0, s2.getWidth(), s2.getHeight(), matrix, true));

		// Turning a further 90 degrees makes 180 in total, which equals scale(-1, -1); the added
		// postScale(1, -1) cancels the vertical part, so the L frames end up as the R frames
		// mirrored left to right.
		matrix.postRotate(90f);
		matrix.postScale(1, -1);
		if (isNull(GRAB_BURST_FLAME_L_0))
			bitmapPool.put(GRAB_BURST_FLAME_L_0, Bitmap.createBitmap(s0, 0, 0, s0.getWidth(), s0.getHeight(), matrix, true));
		if (isNull(GRAB_BURST_FLAME_L_1))
			bitmapPool.put(GRAB_BURST_FLAME_L_1, Bitmap.createBitmap(s1, 0, 0, s1.getWidth(), s1.getHeight(), matrix, true));
		if (isNull(GRAB_BURST_FLAME_L_2))
			bitmapPool.put(GRAB_BURST_FLAME_L_2, Bitmap.createBitmap(s2, 0, 0, s2.getWidth(), s2.getHeight(), matrix, true));

		// Another 90 degrees on top of that left-to-right mirror maps (x, y) to (-y, -x), where
		// the D frames map it to (-y, x), so the U frames are the D frames mirrored top to bottom.
		matrix.postRotate(90f);
		if (isNull(GRAB_BURST_FLAME_U_0))
			bitmapPool.put(GRAB_BURST_FLAME_U_0, Bitmap.createBitmap(s0, 0, 0, s0.getWidth(), s0.getHeight(), matrix, true));
		if (isNull(GRAB_BURST_FLAME_U_1))
			bitmapPool.put(GRAB_BURST_FLAME_U_1, Bitmap.createBitmap(s1, 0, 0, s1.getWidth(), s1.getHeight(), matrix, true));
		if (isNull(GRAB_BURST_FLAME_U_2))
			bitmapPool.put(GRAB_BURST_FLAME_U_2, Bitmap.createBitmap(s2, 0, 0, s2.getWidth(), s2.getHeight(), matrix, true));

		// Draws three copies of the strip into a bitmap twice its height, so they overlap slightly
		// and cover it without gaps. For a strip height of 100, yOffset is 4 and the copies start
		// at -46, 50 and 146, spanning -46..54, 50..150 and 146..246; each pair overlaps by 4
		// pixels, and the bitmap keeps 0..200.
		if (isNull(GRAB_DEVOUR_BLAST_V)){
			Bitmap b = loadPictureAssetEquiScale("vector/images/vert.svg");
			Bitmap b2 = Bitmap.createBitmap(b.getWidth(), b.getHeight() + b.getHeight(), b.getConfig());
			Canvas c = new Canvas(b2);
			int yOffset = (int)(b.getHeight() * 0.041666666666666666);
			c.drawBitmap(b, 0, -b.getHeight()/2 + yOffset, null);
			c.drawBitmap(b, 0, b.getHeight()/2, null);
			c.drawBitmap(b, 0, b.getHeight() + b.getHeight()/2 - yOffset, null);
			// Only the composed bitmap is kept, so the strip is recycled after the three draws.
			b.recycle();

			bitmapPool.put(GRAB_DEVOUR_BLAST_V, b2);
		}

		// Unlike the vertical blast, this is stored as rendered, with no tiling.
		if (isNull(GRAB_DEVOUR_BLAST_H))
			bitmapPool.put(GRAB_DEVOUR_BLAST_H, loadPictureAssetEquiScale("vector/images/hori.svg"));

		/* Sub-Objects */

		if (isNull(GRAB_SPLIT_POPPED))
			bitmapPool.put(GRAB_SPLIT_POPPED, loadBitmapAsset("popped/split.popped.png", ScaleType.StretchXY));

		if (isNull(GRAB_SPLIT1_POPPED))
			bitmapPool.put(GRAB_SPLIT1_POPPED, loadBitmapAsset("popped/split1.popped.png", ScaleType.StretchXY));

		if (isNull(GRAB_GRAVITY_POPPED))
			bitmapPool.put(GRAB_GRAVITY_POPPED, loadBitmapAsset("popped/gravity.popped.png", ScaleType.StretchXY));

		if (isNull(GRAB_CANNON_POPPED))
			bitmapPool.put(GRAB_CANNON_POPPED, loadBitmapAsset("popped/cannon.popped.png", ScaleType.StretchXY));

		if (isNull(GRAB_BUBBLE_POPPED))
			bitmapPool.put(GRAB_BUBBLE_POPPED, loadBitmapAsset("popped/bubble.popped.png", ScaleType.StretchXY));

		if (isNull(GRAB_DEVOUR_POPPED))
			bitmapPool.put(GRAB_DEVOUR_POPPED, loadBitmapAsset("popped/devour.popped.png", ScaleType.StretchXY));

		if (isNull(GRAB_BURST_POPPED))
			bitmapPool.put(GRAB_BURST_POPPED, loadBitmapAsset("popped/burst.popped.png", ScaleType.StretchXY));

		if (isNull(GRAB_CHAIN_POPPED))
			bitmapPool.put(GRAB_CHAIN_POPPED, loadBitmapAsset("popped/chain.popped.png", ScaleType.StretchXY));

		if (isNull(GRAB_CHAIN))
			bitmapPool.put(GRAB_CHAIN, loadPictureAssetEquiScale("vector/images/chain.svg"));

		// Crops 6% from each side, 21% from the top and 16% from the bottom of the world-completed
		// art. A 500x400 render gives the source rectangle (30, 84, 470, 336), and therefore a
		// 440x252 result.
		if (isNull(BACKGROUND_WON_FADE)){
			Bitmap b = loadPictureAsset("vector/menu/WorldCompleted.svg", Grid.wWonFade, Grid.hWonFade);
			Rect r = new Rect((int)(b.getWidth() * 0.06), (int)(b.getHeight() * 0.21), b.getWidth()- (int)(b.getWidth() * 0.06), b.getHeight()- (int)(b.getHeight() * 0.16));
			Bitmap b2 = Bitmap.createBitmap(r.width(), r.height(), Config.ARGB_8888);
			Rect r2 = new Rect(0, 0, r.width(), r.height());
			Canvas c = new Canvas(b2);
			c.drawBitmap(b,  r, r2, null);
			bitmapPool.put(BACKGROUND_WON_FADE, b2);
			// Only the crop is kept, so the full render is recycled.
			b.recycle();
		}

		/*--------------------------*
		 *   Custom Level Builder   *
		 *--------------------------*/

		if (isNull(MENU_SKINNY_BACK))
			bitmapPool.put(MENU_SKINNY_BACK, loadPictureAsset("vector/builder/skinnyBack_button.svg", MenuZoneCustom.wPrevAdj, MenuZoneCustom.hPrevAdj));

		// Made from the skinny back art with the same flip-and-translate mirror as MENU_FORWARD,
		// at the sizes meant for the next button.
		if (isNull(MENU_SKINNY_FORWARD)){
			Bitmap b = loadPictureAsset("vector/builder/skinnyBack_button.svg", MenuZoneCustom.wNextAdj, MenuZoneCustom.hNextAdj);
			Bitmap b2 = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
			Canvas c = new Canvas(b2);
			Matrix flipMatrix = new Matrix();
			flipMatrix.setScale(-1, 1);
			flipMatrix.postTranslate(b.getWidth(), 0);

			c.drawBitmap(b,  flipMatrix,  null);
			bitmapPool.put(MENU_SKINNY_FORWARD, b2);
			b.recycle();
		}


		if (isNull(BUTTON_ERASER))
			bitmapPool.put(BUTTON_ERASER, loadPictureAsset("vector/builder/eraser.svg", Grid.wEraserAdj, Grid.hEraserAdj));

		if (isNull(BUTTON_COPY))
			bitmapPool.put(BUTTON_COPY, loadPictureAsset("vector/builder/Copy_Button-AI.svg", MenuZoneCustom.wCopyAdj, MenuZoneCustom.hCopyAdj));

		if (isNull(BUTTON_UNDO_CUSTOM))
			bitmapPool.put(BUTTON_UNDO_CUSTOM, loadPictureAsset("vector/builder/Undo_custom.svg", Grid.wUndoCustomAdj, Grid.hUndoCustomAdj));

		if (isNull(MENU_CUSTOM_WORLD))
			bitmapPool.put(MENU_CUSTOM_WORLD, loadPictureAsset("vector/builder/Build_Button-AI.svg", MenuSystem.wCustomAdj, MenuSystem.hCustomAdj));

		if (isNull(BUTTON_UPLOADED_MEDIUM))
			bitmapPool.put(BUTTON_UPLOADED_MEDIUM, loadPictureAsset("vector/builder/Arrow_Icon-AI.svg", MenuZoneCustom.wUploadedAdj, MenuZoneCustom.hUploadedAdj));

		// Uses the copy button's dimensions, so the blank button and the copy button have the same
		// size.
		if (isNull(BUTTON_BLANK))
			bitmapPool.put(BUTTON_BLANK, loadPictureAsset("TEMP/Blank_Button-AI.svg", MenuZoneCustom.wCopyAdj, MenuZoneCustom.hCopyAdj));

		if (isNull(BUTTON_CLEAR_TEXT))
			bitmapPool.put(BUTTON_CLEAR_TEXT, loadPictureAsset("vector/buttons/back-x.svg", Grid.wEditClearAdj, Grid.hEditClearAdj));

		if (isNull(BUTTON_RENAME))
			bitmapPool.put(BUTTON_RENAME, loadPictureAsset("vector/buttons/pencilButton-AI.svg", Grid.wRenameIconAdj, Grid.hRenameIconAdj));

		// The same art as GRAB_NORMAL and GRAB_CHAIN, rendered at the larger tutorial size instead
		// of the equi-scaled size.
		if (isNull(TUTORIAL_BIG_MOBI))
			bitmapPool.put(TUTORIAL_BIG_MOBI, loadPictureAsset("vector/images/normal.svg", MenuSystem.wMobiAdj, MenuSystem.hMobiAdj));

		if (isNull(TUTORIAL_BIG_DIZZY))
			bitmapPool.put(TUTORIAL_BIG_DIZZY, loadPictureAsset("vector/images/chain.svg", MenuSystem.wMobiAdj, MenuSystem.hMobiAdj));

		if (isNull(TUTORIAL_FINGER_POINT))
			bitmapPool.put(TUTORIAL_FINGER_POINT, loadPictureAsset("vector/FingerPoint.svg", MenuSystem.wHandAdj, MenuSystem.hHandAdj)); 


		/* Help dialogue */
		if (isNull(BUILDER_HELP_PENCIL))
			bitmapPool.put(BUILDER_HELP_PENCIL, loadPictureAsset("vector/buttons/pencilButton-AI.svg", 
					MenuZoneCustom.CustomWorldOverlayHelpers.bubbleRectIconDimension, MenuZoneCustom.CustomWorldOverlayHelpers.bubbleRectIconDimension));

		if (isNull(BUILDER_HELP_CHECKMARK))
			bitmapPool.put(BUILDER_HELP_CHECKMARK, loadPictureAsset("vector/builder/Check_Icon-AI.svg", 
					MenuZoneCustom.CustomWorldOverlayHelpers.bubbleRectIconDimension, MenuZoneCustom.CustomWorldOverlayHelpers.bubbleRectIconDimension));

		if (isNull(BUILDER_HELP_ARROW))
			bitmapPool.put(BUILDER_HELP_ARROW, loadPictureAsset("vector/builder/Arrow_Icon-AI.svg", 
					MenuZoneCustom.CustomWorldOverlayHelpers.bubbleRectIconDimension, MenuZoneCustom.CustomWorldOverlayHelpers.bubbleRectIconDimension));

		if (isNull(BUILDER_SIDEBAR_LEFT))
			bitmapPool.put(BUILDER_SIDEBAR_LEFT, loadPictureAsset("vector/builder/borderLeft.svg", Grid.wGridSidebar, Grid.hGridSidebar));

		if (isNull(BUILDER_SIDEBAR_RIGHT))
			bitmapPool.put(BUILDER_SIDEBAR_RIGHT, loadPictureAsset("vector/builder/borderRight.svg", Grid.wGridSidebar, Grid.hGridSidebar));

		if (isNull(GRAB_PUSH))
			bitmapPool.put(GRAB_PUSH, loadPictureAssetEquiScale("vector/images/push.svg"));
		if (isNull(GRAB_PUSH_POPPED))
			bitmapPool.put(GRAB_PUSH_POPPED, loadBitmapAsset("popped/push.popped.png", ScaleType.StretchXY));
		// Loads the same shadow file as GRAB_NORMAL_SHADOW into a separate bitmap, so removing or
		// fading one does not affect the other.
		if (isNull(GRAB_PUSH_SHADOW))
			bitmapPool.put(GRAB_PUSH_SHADOW, alpha(loadBitmapAsset("shadow/shadow.png", ScaleType.StretchXY), Burstables.SHADOW_ALPHA));

		if (isNull(AUTHOR_ATTRIBUTION_PLANE)){
			// Equi-scaled from the given base size rather than from the SVG's own size.
			bitmapPool.put(AUTHOR_ATTRIBUTION_PLANE, loadPictureAssetEquiScale("vector/plane_2.svg", 
					Grid.AuthorAttributionAnimations.wAuthorPlane,
					Grid.AuthorAttributionAnimations.hAuthorPlane,
					true, false));
		}
	}

	/*----------------------------------*
	 * Redraws the bitmap in place with *
	 * the given alpha and returns it.  *
	 *----------------------------------*/

	private Bitmap alpha(Bitmap b, int alpha){
		Paint p = new Paint(paintBase);
		p.setAlpha(alpha);
		Bitmap b2 = b.copy(Config.ARGB_8888, false);
		Canvas c = new Canvas(b);
		// The clear is needed because drawing the copy over the old pixels would blend with them
		// instead of replacing them.
		c.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		c.drawBitmap(b2, 0.0f, 0.0f, p);
		b2.recycle();
		return b;
	}
	/**
	 * Native SVG size, stretched separately along X and Y by stretchX and stretchY.
	 */
	public Bitmap loadPictureAsset(String asset) throws InterruptedException{
		return loadPictureAsset(asset, 0, 0, true, true);
	}
	/**
	 * Native SVG size, multiplied by stretchMin on both axes so the aspect ratio is kept.
	 */
	public Bitmap loadPictureAssetEquiScale(String asset) throws InterruptedException{
		return loadPictureAsset(asset, 0, 0, true, true, true, context, false);
	}
	/**
	 * w and h are final pixel sizes here, because scale is false and no stretch factor is applied.
	 */
	public Bitmap loadPictureAsset(String asset, float w, float h) throws InterruptedException{
		return loadPictureAsset(asset, w, h, false);
	}
	public Bitmap loadPictureAsset(String asset, float w, float h, boolean scale) throws InterruptedException{
		return loadPictureAsset(asset, w, h, scale, false);		
	}
	/**
	 * useNative true ignores w and h and uses the SVG's own size instead.
	 */
	public Bitmap loadPictureAsset(String asset, float w, float h, boolean scale, boolean useNative) throws InterruptedException{
		return loadPictureAsset(asset, w, h, scale, useNative, context);
	}
	public Bitmap loadPictureAssetEquiScale(String asset, float w, float h, boolean scale, boolean useNative) throws InterruptedException{
		return loadPictureAsset(asset, w, h, scale, true, useNative, context, false);
	}
	public static Bitmap loadPictureAsset(String asset, float w, float h, boolean scale, boolean useNative, Context context) throws InterruptedException{
		return loadPictureAsset(asset, w, h, scale, false, useNative, context, false);
	}
	/**
	 * ignoreInterrupt is true, so the interruption check cannot throw; the catch is there only
	 * because the called method declares the checked exception.
	 */
	public static Bitmap loadPictureAssetNoInterrupt(String asset, float w, float h, boolean scale, boolean useNative, Context context){
		Bitmap b=null;
		try {
			b = loadPictureAsset(asset, w, h, scale, false, useNative, context, true);
		} catch (InterruptedException e) {}
		return b;
	}
	/**
	 * Throws before any work when the interrupted flag is set and not ignored. Otherwise it parses
	 * the SVG from gfx/, picks the scale factors, and renders the picture into a new ARGB_8888
	 * bitmap of the computed size.
	 */
	public static Bitmap loadPictureAsset(String asset, float w, float h, boolean scale, boolean equiScale, boolean useNative, Context context, boolean ignoreInterrupt) throws InterruptedException{
		if (interrupted && !ignoreInterrupt) throw new InterruptedException();
		AssetManager assets = context.getAssets();

		InputStream stream = null;
		DebugLog.log("loading gfx/" + asset);
		try {
			stream = assets.open("gfx/" + asset);
		} catch (IOException e) {
			Log.d("GSTA","EXCEPTION!" + e.getMessage());
		}
		// If opening the asset failed, stream is null and is passed straight to the parser.
		SVG svg = SVGParser.getSVGFromInputStream(stream);
		if (stream != null) try { stream.close(); } catch (IOException e) {}
		PictureDrawable normal = new PictureDrawable(svg.getPicture());

		float scaleX, scaleY;
		// Without scale, both factors are 1; with scale and equiScale, both are stretchMin; with
		// scale alone, X uses stretchX and Y uses stretchY.
		scaleX = scale?equiScale?PopActivity.stretchMin:PopActivity.stretchX:1.0f;
		scaleY = scale?equiScale?PopActivity.stretchMin:PopActivity.stretchY:1.0f;

		if (useNative){
			// The intrinsic size replaces any w and h the caller passed.
			w=normal.getIntrinsicWidth();
			h=normal.getIntrinsicHeight();
		}
		// Adding 0.5 before truncating rounds to the nearest pixel, and the floor of 1 keeps
		// createBitmap from getting a zero size. A 93-wide base at 1.5 gives 140, and w = 0
		// without useNative gives 1.
		int adjustedWidth = Math.max((int)(w*scaleX + 0.5), 1);
		int adjustedHeight = Math.max((int)(h*scaleY + 0.5), 1);
		Bitmap bmp = Bitmap.createBitmap(adjustedWidth, adjustedHeight,
				Bitmap.Config.ARGB_8888);		
		// Create a canvas to draw onto the new bitmap
		Canvas canvas = new Canvas(bmp);

		// Render our document onto our canvas
		Rect scaled = new Rect(0, 0, adjustedWidth, adjustedHeight);
		// drawPicture fits the picture into the rectangle, so a target with a different aspect
		// ratio distorts the art.
		canvas.drawPicture(normal.getPicture(), scaled);
		return bmp;
	}

	/**
	 * Loads into the slot only when it is empty, then reads the slot again so the caller gets
	 * whatever was stored. Any Throwable, including running out of memory, is swallowed and shows
	 * up as a null result.
	 */
	public static synchronized Bitmap loadIfNull(int id, String asset, ScaleType scaleType, boolean keepAspectRatio){
		Bitmap b=null;
		try {
			b = returnBitmap(id);
			if (b==null){
				BitmapManager.setBitmap(id, bm.loadBitmapAsset(asset, scaleType, keepAspectRatio));
			}
			b = returnBitmap(id);
		} catch (Throwable e){}
		return b;
	}
	/**
	 * Returns true only when a non-null bitmap was removed. That bitmap is queued for recycling
	 * rather than recycled, so anyone still holding it can use it until the queue is drained.
	 */
	public static synchronized boolean remove(Integer id){
		boolean remove = false;
		try {
			if (id != null){
				Bitmap b = bm.bitmapPool.remove(id);
				if (b!= null){
					BitmapManager.addRecycleQueue(b);
					remove = true;
				}
			}
		} catch (Throwable t) {}
		return remove;
	}
	/**
	 * Removes every bitmap listed in Level.typeHelps and requests garbage collection only if at
	 * least one was actually removed.
	 */
	public static synchronized void clearHelp(){
		boolean removedBitmap = false;
		if (Level.typeHelps != null){
			for (Integer h : Level.typeHelps.values()){
				removedBitmap |= BitmapManager.remove(h);
			}
		}
		if (removedBitmap) System.gc();
	}
	/**
	 * Null and already recycled bitmaps are skipped; one bitmap may still be queued twice, which
	 * the isRecycled check when draining tolerates.
	 */
	public static void addRecycleQueue(Bitmap b){
		if (b!=null && !b.isRecycled()) BitmapManager.recycleQueue.add(b);
	}
	/**
	 * Not synchronized; poll can still return null if another thread empties the queue between
	 * isEmpty and poll, which is why null is checked.
	 */
	public static void processRecycleQueue(){
		while (!BitmapManager.recycleQueue.isEmpty()){
			Bitmap b = BitmapManager.recycleQueue.poll();
			if (b!=null && !b.isRecycled()) b.recycle();
		}
	}

	/**
	 * The new thread calls loadGame, which is also static synchronized, so it waits until this
	 * method returns and then holds the class lock while it loads.
	 */
	public static synchronized  void clearMainMenuAndLoadGameAsync(){
		MenuSystem.clearMainMenuBitmap();
		System.gc();
		// Load the game graphics on a background thread
		new Thread(new Runnable(){
			@Override 
			public void run() {
				loadGame();
			}
		}).start();
	}

	/**
	 * Same pattern as clearMainMenuAndLoadGameAsync, but the background thread runs
	 * loadGameCustom.
	 */
	public static synchronized  void clearMainMenuAndLoadGameCustomAsync(){
		MenuSystem.clearMainMenuBitmap();
		System.gc();
		// Load the custom game graphics on a background thread
		new Thread(new Runnable(){
			@Override 
			public void run() {
				loadGameCustom();
			}
		}).start();
	}

	/**
	 * Drops the custom background first so the two game backgrounds are not held together. If
	 * memory runs out, the grassy knoll bitmap is stored under BACKGROUND_GAME in its place.
	 */
	public static synchronized  void loadGame(){
		try {
			BitmapManager.remove(BACKGROUND_GAME_CUSTOM);
			BitmapManager.loadIfNull(BACKGROUND_GAME, "backgrounds/b_800x1200-New.png", ScaleType.FullScreen_RGB565, false);
		} catch (OutOfMemoryError e){
			System.gc();
			BitmapManager.setBitmap(BACKGROUND_GAME, BitmapManager.returnBitmap(BACKGROUND_GRASSY_KNOLL));
		}
	}

	/**
	 * Builds the custom background by copying MENU_PAPER into a mutable RGB_565 bitmap and letting
	 * Grid draw the grid onto it, so MENU_PAPER must already be loaded. If memory runs out, both
	 * backgrounds are dropped.
	 */
	public static synchronized void loadGameCustom(){
		try {
			BitmapManager.remove(BACKGROUND_GAME);
			if (BitmapManager.returnBitmap(BACKGROUND_GAME_CUSTOM) == null){
				Bitmap b = BitmapManager.returnBitmap(MENU_PAPER).copy(Config.RGB_565, true);
				Grid.drawGridBackgroundCustom(new Canvas(b));	
				BitmapManager.setBitmap(BACKGROUND_GAME_CUSTOM, b);
			}
		} catch (OutOfMemoryError e){
			clearGame();
			System.gc();
		}
	}

	/**
	 * Both backgrounds go through remove, so they are queued for recycling rather than freed at
	 * once.
	 */
	public static synchronized void clearGame(){
		BitmapManager.remove(BACKGROUND_GAME);
		BitmapManager.remove(BACKGROUND_GAME_CUSTOM);
	}
	/*
	 * There are three scaling methods;
	 * 1. StretchXY -- takes the source image and stretches it to the set resolution.
	 * 2. DownscaleOnly -- like StretchXY, but only scales when the grid is downscaled; otherwise the native image is kept.
	 * 3. FullScreen* -- resizes image such that it will always be sufficiently large for the current screen while preserving aspect ratio.
	 */
	public enum ScaleType{None, StretchXY, DownscaleOnly, FullScreen, FullScreen_RGB565};
	/**
	 * Loads with scale false, so w and h are used as final pixel sizes.
	 */
	public Bitmap loadBitmapAssetNoInterrupt(String asset, float w, float h){
		return loadBitmapAssetNoInterrupt(asset, w, h, false);
	}
	public Bitmap loadBitmapAsset(String asset, float w, float h) throws InterruptedException{
		return loadBitmapAsset(asset, w, h, false);
	}

	/**
	 * ignoreInterrupt is true, so the interrupted flag is never checked and the catch only
	 * satisfies the declared exception.
	 */
	public Bitmap loadBitmapAssetNoInterrupt(String asset, float w, float h, boolean scale){
		Bitmap b = null;
		try {
			b = loadBitmapAsset(asset, w, h, scale, true);
		} catch (InterruptedException e) {	}
		return b;
	}

	/**
	 * Applies the ScaleType without keepAspectRatio and without checking the interrupted flag.
	 */
	public Bitmap loadBitmapAssetNoInterrupt(String asset, ScaleType scaleIt){
		Bitmap b = null;
		try {
			b = loadBitmapAsset(asset, scaleIt, false, true);
		} catch (InterruptedException e) {	}
		return b;
	}
	public Bitmap loadBitmapAsset(String asset, float w, float h, boolean scale) throws InterruptedException{	
		return loadBitmapAsset(asset, w, h, scale, false);
	}

	/**
	 * Decodes at native size and, if the size differs from w by h, resizes in two passes: first to
	 * (w - 4) by (h - 4), then up to w by h. For 200 by 100 the passes give 196x96 and then
	 * 200x100. With scale true, w and h first go through Grid.scaleX and Grid.scaleY.
	 */
	public Bitmap loadBitmapAsset(String asset, float w, float h, boolean scale, boolean ignoreInterrupt) throws InterruptedException{
		if (interrupted && !ignoreInterrupt) throw new InterruptedException();
		Bitmap b = loadBitmapAsset(asset, ScaleType.None, false, ignoreInterrupt);
		Bitmap bScaled2 = null;

		if (b != null){
			if (scale){
				w = Grid.scaleX(w);
				h = Grid.scaleY(h);
			}

			// The float size is compared with integer pixel sizes, so a fractional w such as 200.6
			// never matches and always causes a resize, truncated to 200; an exact match returns
			// the decoded bitmap itself.
			if (w != b.getWidth() || h != b.getHeight()){
				Bitmap bScaled = Bitmap.createBitmap(Math.max(1,(int)w-4), Math.max(1,(int)h-4), Config.ARGB_8888);
				Canvas c = new Canvas(bScaled);
				c.drawBitmap(b, null, new Rect(0, 0, bScaled.getWidth(), bScaled.getHeight()), new Paint(paintBase));
				// Each intermediate bitmap is recycled as soon as the next pass has been drawn
				// from it.
				b.recycle();

				bScaled2 = Bitmap.createBitmap((int) w, (int)h, Config.ARGB_8888);
				Canvas c1 = new Canvas(bScaled2);
				c1.drawBitmap(bScaled, null, new Rect(0, 0, bScaled2.getWidth(), bScaled2.getHeight()), new Paint(paintBase));
				bScaled.recycle();
			} else {
				bScaled2 = b;
			}
		}
		return bScaled2;
	}


	public Bitmap loadBitmapAsset(String asset, ScaleType scaleType) throws InterruptedException{
		return loadBitmapAsset(asset, scaleType, false, false);
	}
	public Bitmap loadBitmapAsset(String asset, ScaleType scaleType, boolean keepAspectRatio) throws InterruptedException{
		return loadBitmapAsset(asset, scaleType, keepAspectRatio, false);
	}
	/**
	 * Decodes the PNG at its stored pixel size, then builds the result according to scaleType.
	 * None returns the decoded bitmap itself; every other type draws it into a new bitmap.
	 */
	public Bitmap loadBitmapAsset(String asset, ScaleType scaleType, boolean keepAspectRatio, boolean ignoreInterrupt) throws InterruptedException{
		if (interrupted && !ignoreInterrupt) throw new InterruptedException();
		// Create new bitmap
		AssetManager assets = context.getAssets();

		InputStream stream = null;
		Bitmap bmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inSampleSize = 1; 
		// inScaled false stops density scaling during decoding, so the bitmap has the file's own
		// pixel size before any ScaleType is applied.
		options.inScaled = false;
		options.inDither = false;
		options.inPreferredConfig = Config.ARGB_8888;
		options.inJustDecodeBounds = false;
		try {
			stream = assets.open("gfx/" + asset);
		} catch (IOException e) {
			Log.d("GSTA","EXCEPTION!" + e.getMessage());
		}
		Bitmap temp = BitmapFactory.decodeStream(stream, null, options);
		if (stream != null) try { stream.close(); } catch (IOException e) {}
		Config fitToScreenConfig = Config.ARGB_8888;
		switch (scaleType){
		case None:
			bmp = temp;
			break;
		// Resizes only when the grid is downscaled; otherwise it falls to the code below the if
		// and returns the decoded bitmap unchanged.
		case DownscaleOnly:
			if (Grid.isDownscaled()){
				int adjustedWidth = Grid.scaleX(temp.getWidth());
				int adjustedHeight;
				// keepAspectRatio applies the X factor to the height as well, so the proportions
				// are kept.
				if (keepAspectRatio) adjustedHeight = Grid.scaleX(temp.getHeight());
				else adjustedHeight = Grid.scaleY(temp.getHeight());
				bmp = Bitmap.createBitmap(adjustedWidth, adjustedHeight,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);

				Rect scaled = new Rect(0, 0, adjustedWidth, adjustedHeight);
				canvas.drawBitmap(temp,  null, scaled, new Paint(paintBase));
				break;
			}
			bmp = temp;
			break;
		// Same size rules as DownscaleOnly, but always applied, and drawn without the base paint.
		case StretchXY:
			int adjustedWidth = Grid.scaleX(temp.getWidth());
			int adjustedHeight;
			if (keepAspectRatio) adjustedHeight = Grid.scaleX(temp.getHeight());
			else adjustedHeight = Grid.scaleY(temp.getHeight());
			bmp = Bitmap.createBitmap(adjustedWidth, adjustedHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);

			Rect scaled = new Rect(0, 0, adjustedWidth, adjustedHeight);
			canvas.drawBitmap(temp,  null, scaled, null);
			break;
		// No break on purpose: this case only switches the config to RGB_565 and then runs the
		// FullScreen code.
		case FullScreen_RGB565:
			fitToScreenConfig = Config.RGB_565;
		// The width is always the screen width. With keepAspectRatio the height follows the
		// image's ratio, so an 800x1333 image on a 720-wide screen gets (int)(720 * 1333 / 800) =
		// 1199; without it, the height is the screen height.
		case FullScreen:
			int scaledHeight;
			/* Use entire screen */
			if (keepAspectRatio) scaledHeight = (int)((float)PopActivity.width*temp.getHeight()/temp.getWidth());
			else scaledHeight = PopActivity.height;
			bmp = Bitmap.createBitmap(PopActivity.width, scaledHeight, fitToScreenConfig);
			canvas = new Canvas(bmp);
			scaled = new Rect(0, 0, PopActivity.width, scaledHeight );
			canvas.drawBitmap(temp, null, scaled, new Paint(paintBase));
		}

		return bmp;
	}
}
