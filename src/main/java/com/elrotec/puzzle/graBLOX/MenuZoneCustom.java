/*
 * Shows a paged screen of up to 100 saved custom levels, drawn as miniature board previews, and
 * keeps each level's definition, name, uploaded flag, best solution and username in static arrays
 * mirrored in SharedPreferences. Setters write the preferences and raise the shared invalidate
 * flag; update() then reloads every array through prepCustomLevelSelect and repaints the page
 * through generateCustomWorldBitmap, which also creates one Button per slot whose drawMe paints
 * the name, username and badges. init() must have run first, because the page painter relies on
 * the backdrop and tiny burst bitmaps it builds once for all instances. The nested helper class
 * paints the first-visit help overlay, and processInput dismisses that overlay and routes taps to
 * paging, copying, renaming the world or the slot buttons.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Dialog;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.elrotec.puzzle.graBLOX.Burstables.BurstType;
import com.elrotec.puzzle.graBLOX.Grid.DialogUtility.DialogCreationHandler;

import java.util.ArrayList;
import java.util.Arrays;

public class MenuZoneCustom extends MenuZoneLevel {
	/**
	 * A page is laid out as 4 columns by ROWS rows of thumbnails.
	 */
	private static final int COLUMNS = 4;
	private static final int PAGES = 5;
	/**
	 * 4 * 5 = 20 level slots per page, which matches the COLUMNS * ROWS grid drawn in
	 * generateCustomWorldBitmap.
	 */
	private static final int LEVELS_PER_PAGE = COLUMNS * PAGES;
	/**
	 * 5 pages * 20 = 100 levels, numbered from 1; the arrays below are sized 101 so a level number
	 * can index them directly and slot 0 stays blank.
	 */
	public static final int CUSTOM_HIGHEST_LEVEL = PAGES * LEVELS_PER_PAGE;
	
	private static final int ROWS = 5;
	/**
	 * Rename input is cut to this many characters, and levelNameIsCorrupt rejects longer names.
	 */
	private static final int LEVEL_NAME_LENGTH_CAP = 100;
	
	public static final int xSize = MenuZoneLevel.xSize;
	/**
	 * Thumbnails are a little shorter than the parent class's so that five rows fit above the
	 * legend at the bottom.
	 */
	public static final int ySize = MenuZoneLevel.ySize - Grid.scaleY(9);
	private static final int xBuffer = MenuZoneLevel.xBuffer;
	/**
	 * Centers the four columns: the screen width left after four thumbnails and three gaps is
	 * split equally between the two side margins.
	 */
	private static final int xOffset = (PopActivity.width - xSize * COLUMNS - xBuffer * (COLUMNS - 1)) / 2;
	private static final int yOffset = MenuZoneLevel.yOffset;
	private static final int bottomOffset = Grid.scaleMin(62);
	/**
	 * The height left after the top offset, the bottom legend area and five thumbnail rows is
	 * divided into five equal row gaps.
	 */
	private static final int yBuffer = (PopActivity.height - bottomOffset - yOffset - ySize * ROWS) / PAGES;
	
	private static final int overlayRadius = Grid.scaleX(4);
	private static final int xOverlayBuffer = Grid.scaleX(4);
	
	public static final int wPrevAdj = Grid.scaleX(52);
	public static final int hPrevAdj = Grid.scaleY(126);
	public static final int xPrevAdj = -Grid.scaleX(12);
	/**
	 * The previous-page arrow is centered vertically and pushed slightly past the left edge by the
	 * negative x.
	 */
	public static final int yPrevAdj = PopActivity.height / 2 - hPrevAdj / 2;
	
	public static final int wNextAdj = wPrevAdj;
	public static final int hNextAdj = hPrevAdj;
	/**
	 * Mirrors the previous arrow on the right: the same width and the same edge overhang.
	 */
	public static final int xNextAdj = PopActivity.width - wPrevAdj - xPrevAdj;
	public static final int yNextAdj = yPrevAdj;
	
	public static final float wCopyAdj = MenuSystem.wBackAdj;
	public static final float hCopyAdj = MenuSystem.hBackAdj;
	/**
	 * The copy button sits in the top right corner, mirroring the back button's inset from the
	 * left.
	 */
	private static final float xCopyAdj = PopActivity.width - MenuSystem.xBackAdj - MenuSystem.wBackAdj;
	private static final float yCopyAdj = MenuSystem.yBackAdj;
	
	public static final float wHelpAdj = Grid.wHelpAdj;
	public static final float hHelpAdj = Grid.hHelpAdj;
	private static final float xHelpAdj = PopActivity.width - MenuSystem.xBackAdj - wHelpAdj;
	/**
	 * The help button sits in the bottom right, mirroring the back button's inset from the top.
	 */
	private static final float yHelpAdj = PopActivity.height - MenuSystem.yBackAdj - hHelpAdj;
	
	public static final float wUploadedAdj = Grid.scaleX(38);
	public static final float hUploadedAdj = Grid.scaleY(38);
	private static final float xUploadedAdj = xOffset - Grid.scaleX(13);
	/**
	 * The uploaded and solved legend icons are placed relative to the help button's vertical
	 * center so the whole legend row lines up with it.
	 */
	private static final float yUploadedAdj = yHelpAdj + hHelpAdj / 2 - Grid.scaleY(21);
	private static final float xSolvedAdj = xUploadedAdj + Grid.scaleX(124);
	private static final float ySolvedAdj = yHelpAdj + hHelpAdj / 2 - Grid.scaleY(100);
	
	/**
	 * Level definitions, one string per level; an empty string means the slot is empty and is
	 * drawn with the blank backdrop.
	 */
	private static final String[] customLevels = new String[CUSTOM_HIGHEST_LEVEL + 1];
	private static final String[] customLevelNames = new String[CUSTOM_HIGHEST_LEVEL + 1];
	private static final boolean[] customLevelUploaded = new boolean[CUSTOM_HIGHEST_LEVEL + 1];
	/**
	 * Best stored solution per level, a comma-separated string; empty means the level has not been
	 * solved.
	 */
	private static final String[] customLevelSolutions = new String[CUSTOM_HIGHEST_LEVEL + 1];
	/**
	 * Cached count of comma-separated moves in customLevelSolutions, kept in step by
	 * updateCustomLevelSolutionLength.
	 */
	private static final int[] customLevelSolutionLengths = new int[CUSTOM_HIGHEST_LEVEL + 1];
	private static final String[] customLevelUsernames = new String[CUSTOM_HIGHEST_LEVEL + 1];
	
	private static Paint paintBase = Grid.newPaintBase();
	/**
	 * Text paints are created on first use and then reused across redraws.
	 */
	private static Paint namePaint = null;
	private static Paint usernamePaint = null;
	private static Paint sentTextPaint = null;
	private static Paint nicknameWorldPaint = null;
	
	/**
	 * Set on the first visit and by the help button; drawCustomWorldHelpOverlay shows the overlay
	 * while it is true and processInput clears it on the next tap.
	 */
	public static boolean displayCustomWorldHelp = false;

	/**
	 * Miniature burst and shadow bitmaps, indexed like Burstables.burstTypes; a shadow entry is
	 * null when that burst type has none, which keeps both lists aligned.
	 */
	private static ArrayList<Bitmap> tinyBitBursts;
	private static ArrayList<Bitmap> tinyShadows;
	
	/**
	 * Shared dirty flag: when true, the next update() reloads all level data and repaints the
	 * page.
	 */
	private static boolean invalidate = false;
	/**
	 * Index of the page currently shown, kept between 0 and PAGES - 1 by setSubW.
	 */
	private static int subW = 0;
	
	static {
		// Starts every slot empty so string comparisons such as equals("") never meet a null
		// before the preferences are loaded.
		Arrays.fill(customLevels, "");
		Arrays.fill(customLevelNames, "");
		Arrays.fill(customLevelUploaded, false);
		Arrays.fill(customLevelSolutions, "");
		Arrays.fill(customLevelUsernames, "");
	}
	
	/**
	 * Scale from full game-screen coordinates to thumbnail coordinates, used to shrink grid
	 * positions and burst bitmaps into a preview.
	 */
	private static final float xRatio = (float) xSize / PopActivity.width;
	private static final float yRatio = (float) ySize / PopActivity.height;
	/**
	 * Guards init so the shared backdrops and tiny bitmaps are built only once per process.
	 */
	private static boolean inited = false;
	/**
	 * Thumbnail background with the miniature grid lines; blankBackdrop is the same paper without
	 * lines, used for empty slots.
	 */
	private static Bitmap backdrop = Bitmap.createBitmap(xSize, ySize, Config.ARGB_8888);
	private static Bitmap blankBackdrop = Bitmap.createBitmap(xSize, ySize, Config.ARGB_8888);
	
	/**
	 * Builds the screen for the current page, or for page 0 when resetSubW is true; 999999 is the
	 * same value later passed to BitmapManager.setWorld.
	 */
	public MenuZoneCustom(boolean resetSubW) {
		super(BitmapManager.returnBitmap(BitmapManager.MENU_PAPER), 999999);
		init();
   	 
		if (resetSubW) {
			setSubW(0);
		}
		
		// Forces the dirty flag so that update() on the next line reloads all levels and paints
		// the page right away.
		invalidate();
		update();
		
		// The first time this screen is ever shown, the shown flag is persisted and the help
		// overlay is requested.
		if (!PopActivity.settings.getBoolean(PopActivity.PREFS_MENUZONECUSTOM_HELP_SHOWN, false)) {
			PopActivity.settings.edit().putBoolean(PopActivity.PREFS_MENUZONECUSTOM_HELP_SHOWN, true).commit();
			displayCustomWorldHelp = true;
		}
	}
	
	/**
	 * Synchronized with a one-shot flag so that concurrent callers cannot build the shared static
	 * bitmaps twice.
	 */
	public static synchronized void init() {
		if (!inited) {
			inited = true;
			prepBackdrop();
			prepTinyBitmaps();
		}
	}
	
	/**
	 * Paints the paper scaled to thumbnail size, then an 8 by 12 grid of cells scaled by xRatio
	 * and yRatio, so the preview lines sit where the real board's cells would appear.
	 */
	private static synchronized void prepBackdrop() {
		Paint paint = new Paint(paintBase);
		Canvas c = new Canvas(backdrop);
		Rect r = new Rect(0, 0, backdrop.getWidth(), backdrop.getHeight());
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_PAPER), null, r, paint);
		
		paint.setColor(Color.LTGRAY);
		paint.setAlpha(220);
		paint.setStrokeWidth(Grid.scaleX(1));
		float left = Grid.gridOffsetX * xRatio;
		float right = left + Grid.gridSizeX * xRatio * 8;
		float top = Grid.gridOffsetY * yRatio;
		float bottom = top + Grid.gridSizeY * yRatio * 12;
		// i runs from 0 to 12, giving 13 horizontal lines that bound 12 rows; the next loop gives
		// 9 vertical lines that bound 8 columns.
		for (int i = 0; i <= 12; i++) {
			c.drawLine(left, top + Grid.gridSizeY * i * yRatio, right, top + Grid.gridSizeY * i * yRatio, paint);
		}
		for (int i = 0; i <= 8; i++) {
			c.drawLine(left + Grid.gridSizeX * i * xRatio, top, left + Grid.gridSizeX * i * xRatio, bottom, paint);
		}
		
		paint.setColor(Color.GRAY);
		paint.setAlpha(220);
		// The darker outline is drawn as a stroke only, so the grid lines inside stay visible.
		paint.setStyle(Style.STROKE);
		c.drawRect(left, top, right, bottom, paint);
		paint.setStyle(Style.FILL_AND_STROKE);
		
		c = new Canvas(blankBackdrop);
		// Resets the alpha left over from the grid so the blank paper copy is drawn fully opaque.
		paint.setAlpha(255);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_PAPER), null, r, paint);
	}
	
	/**
	 * Creates one preview bitmap, plus an optional shadow, for every entry of
	 * Burstables.burstTypes, in the same order, so a type index from a level definition can be
	 * used directly as a list index.
	 */
	private static void prepTinyBitmaps() {
		ArrayList<Burstables> baseBursts = new ArrayList<Burstables>();
		for (int i = 0; i < Burstables.burstTypes.length; i++) {
			BurstType bt = Burstables.burstTypes[i];
			// Integer.MAX_VALUE marks a type with no direction; generateCustomWorldBitmap checks
			// for this same value before adding a direction to the index.
			int direction = Integer.MAX_VALUE;
			switch (bt) {
			case Flame:
			case Flame1:
			case Flame2:
			case Flame3:
				// Directional variants follow their base type, so the direction is the distance
				// from the base ordinal; for example Flame2 gives direction 2.
				direction = bt.ordinal() - BurstType.Flame.ordinal();
				break;
			case Gravity:
			case Gravity1:
			case Gravity2:
			case Gravity3:
				direction = bt.ordinal() - BurstType.Gravity.ordinal();
				break;
			case Split:
			case Split1:
				direction = bt.ordinal() - BurstType.Split.ordinal();
				break;
			}
			baseBursts.add(Burstables.createBurstables(Vec2d.Void(), bt, direction, false));
		}
			
		tinyBitBursts = new ArrayList<Bitmap>();
		tinyShadows = new ArrayList<Bitmap>();
		
		Paint paint = new Paint(paintBase);
		for (Burstables burst : baseBursts) {
			RectF rBit = new RectF(0, 0, burst.bitBurst.getWidth(), burst.bitBurst.getHeight());
			RectF rBitScale = new RectF(0, 0, rBit.width() * xRatio, rBit.height() * yRatio);
			Matrix m = new Matrix();
			// The target is rounded up so that the fractional scaled size fits; for example a
			// width of 37.6 gives a 38-pixel bitmap.
			Bitmap tinyBit = Bitmap.createBitmap((int) Math.ceil(rBitScale.width()), (int) Math.ceil(rBitScale.height()), Config.ARGB_8888);
			// The burst is rendered at the truncated size, such as 37, and the matrix stretches it
			// by 37.6 / 37, about 1.016, to reach the exact scaled size.
			m.setScale(rBitScale.width() / (int) rBitScale.width(), rBitScale.height() / (int) rBitScale.height());
			// Integer division centers the image in the rounded-up bitmap; a one-pixel difference
			// gives an offset of 0.
			m.postTranslate((tinyBit.getWidth() - (int) rBitScale.width()) / 2, (tinyBit.getHeight() - (int) rBitScale.height()) / 2);
			new Canvas(tinyBit).drawBitmap(burst.scaleVectorFromDisk((int) rBitScale.width(), (int) rBitScale.height()), m, paint);
			
			Bitmap tinyShadow = null;
			if (burst.lilShadow != null) {
				RectF rShadow = new RectF(0, 0, burst.lilShadow.getWidth(), burst.lilShadow.getHeight());
				// Shadows are shrunk to 90% of the scaled size so they stay slightly smaller than
				// the miniature burst.
				RectF rShadowScale = new RectF(0, 0, rShadow.width() * xRatio * .9f, rShadow.height() * yRatio * .9f);
				tinyShadow = Bitmap.createBitmap((int) Math.ceil(rShadowScale.width()), (int) Math.ceil(rShadowScale.height()), Config.ARGB_8888);
				// setScale replaces the whole matrix, so the translation left from the burst
				// bitmap does not carry over.
				m.setScale(rShadowScale.width() / rShadow.width(), rShadowScale.height() / rShadow.height());
				m.postTranslate((tinyShadow.getWidth() - (int) rShadowScale.width()) / 2, (tinyShadow.getHeight() - (int) rShadowScale.height()) / 2);
				// Shadows are drawn at 57% opacity, 145 out of 255, and the alpha is restored
				// afterwards because the same paint is reused for the next burst.
				paint.setAlpha((int) (255 * .57f));
				new Canvas(tinyShadow).drawBitmap(burst.lilShadow, m, paint);
				paint.setAlpha(255);
			}
			
			tinyBitBursts.add(tinyBit);
			// A null is added when the burst has no shadow, so both lists keep the same index for
			// each burst type.
			tinyShadows.add(tinyShadow);
		}
	}
	
	/**
	 * Reloads all 100 levels from preferences, which are the source of truth, then paints the
	 * current page and registers it as the world background.
	 */
	private void prepCustomLevelSelect() {
		customLevels[0] = "";
		customLevelNames[0] = "";
		customLevelUploaded[0] = false;
		customLevelSolutions[0] = "";
		customLevelSolutionLengths[0] = 0;
		customLevelUsernames[0] = "";
		for (int i = 1; i <= CUSTOM_HIGHEST_LEVEL; i++) {
			customLevels[i] = PopActivity.settings.getString(PopActivity.PREFS_CUSTOM_LEVEL_ + i, "");
			customLevelNames[i] = PopActivity.settings.getString(PopActivity.PREFS_CUSTOM_LEVEL_NAME_ + i, "");
			customLevelUploaded[i] = PopActivity.settings.getBoolean(PopActivity.PREFS_CUSTOM_LEVEL_UPLOADED_ + i, false);
			customLevelSolutions[i] = PopActivity.settings.getString(PopActivity.PREFS_CUSTOM_LEVEL_SOLUTION_ + i, "");
			// Must follow the solution read above, because the move count is computed from
			// customLevelSolutions[i].
			updateCustomLevelSolutionLength(i);
			customLevelUsernames[i] = PopActivity.settings.getString(PopActivity.PREFS_CUSTOM_LEVEL_USERNAME_ + i, "");
		}

		// The old world bitmap is released before the new full-screen one is created, so both
		// never have to be held at once.
		BitmapManager.clearWorld();
		bitBackground = generateCustomWorldBitmap();
		BitmapManager.setWorld(bitBackground, 999999);
	}
	
	/**
	 * Paints the whole page and, through clearButtons and createButton, replaces the slot buttons
	 * with 20 new ones for the current page.
	 */
	private synchronized Bitmap generateCustomWorldBitmap() {
		clearButtons();
		// RGB_565 is enough here because the page is an opaque full-screen background.
		Bitmap b = Bitmap.createBitmap(PopActivity.width, PopActivity.height, Config.RGB_565);
		Canvas c = new Canvas(b);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_PAPER), 0, 0, null);
		
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_BACK), MenuSystem.xBackAdj, MenuSystem.yBackAdj, null);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_COPY), xCopyAdj, yCopyAdj, null);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_HELP), xHelpAdj, yHelpAdj, null);
		
		drawWorldNickname(c);
		
		// The previous arrow is drawn from page 1 upward and the next arrow up to page 3, so no
		// arrow points past either end.
		if (subW > 0) {
			c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_SKINNY_BACK), xPrevAdj, yPrevAdj, null);
		}
		if (subW < PAGES - 1) {
			c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_SKINNY_FORWARD), xNextAdj, yNextAdj, null);
		}
		
		for (int slot = 0; slot < LEVELS_PER_PAGE; slot++) {
			// Slots fill row by row; for example slot 6 is at column 2 and row 1.
			int xGrid = slot % COLUMNS;
			int yGrid = slot / COLUMNS;
			
			int x = xOffset + (xSize + xBuffer) * xGrid;
			int y = yOffset + (ySize + yBuffer) * yGrid;
			Rect r = new Rect(x, y, x + xSize, y + ySize);
			
			// Converts the page and slot to a level number from 1 to 100; for example page 2, slot
			// 6 gives 2 * 20 + 7 = 47, and subWFromLevel(47) gives back 2.
			int level = subW * (LEVELS_PER_PAGE) + (slot + 1);
			String levelDef = customLevels[level];
			boolean blank = true;
			if (levelDef != null && levelDef.length() > 0) {
				blank = false;
			}
			c.drawBitmap(blank ? blankBackdrop : backdrop, r.left, r.top, null);
			
			if (!blank) {
				//levelDef format: 4 characters per burst, decoding to
				//burstX burstY burstTypeIndex powerupDirection
				ArrayList<int[]> compactBursts = new ArrayList<int[]>();
				boolean error = false;
				// Reads whole 4-character groups only; a trailing group shorter than 4 characters
				// is skipped.
				for (int i = 0; i <= levelDef.length() - 4; i += 4) {
					try {
						int[] compact = Burstables.stringToCompact(levelDef.substring(i, i + 4));
						// A burst that cannot be parsed or lies outside the grid is treated as
						// corrupt and sent to the catch block below.
						if (compact != null && Grid.gridLOCinGrid(new Vec2d(compact[0], compact[1]))) {
							compactBursts.add(compact);
						} else {
							throw new NullPointerException();
						}
						
						// Picks the variant bitmap: type index plus direction, matching
						// prepTinyBitmaps where each variant sits at base plus direction;
						// non-directional bursts add 0.
						int tinyIndex = compact[2] + (compact[3] != Integer.MAX_VALUE ? compact[3] : 0);
						
						Bitmap tinyBit = tinyBitBursts.get(tinyIndex);
						Vec2d POS = Grid.POSfromGridLOC(new Vec2d(compact[0], compact[1]));
						float POSxf = r.left + POS.x * xRatio - tinyBit.getWidth() / 2.0f;
						float POSyf = r.top + POS.y * yRatio - tinyBit.getHeight() / 2.0f;
						
						Bitmap tinyShadow = tinyShadows.get(tinyIndex);
						if (tinyShadow != null) {
							// Shadows are offset away from the sun position, by 1/35 of the
							// distance in full-screen units, scaled down to the thumbnail.
							float offsetX = (POS.x - Grid.sun.x) / 35.0f;
							float offsetY = (POS.y - Grid.sun.y) / 35.0f;
							c.drawBitmap(tinyShadow, POSxf + offsetX * xRatio, POSyf + offsetY * yRatio, null);
						}
						c.drawBitmap(tinyBit, POSxf, POSyf, null);
						
					} catch (Throwable e) {
						error = true;
					}
				}
				
				if (error) {
					// Saves back only the bursts collected so far, which also clears the level's
					// solution, username and uploaded flag.
					setCustomLevelDefinition(level, Grid.compactToString(compactBursts));
					// The saving call above raises the dirty flag; it is lowered again because
					// this page already shows the repaired level, so no second rebuild is needed.
					invalidate = false;
				}
			}
			
			MenuSystem.drawBorder(c, r);
			// The button's id is the level number, so its click and draw code index the arrays
			// directly.
			createButton(r, level);
		}
		
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_UPLOADED_MEDIUM), xUploadedAdj, yUploadedAdj, null);
		if (sentTextPaint == null) {
			sentTextPaint = new Paint(paintBase);
			sentTextPaint.setTypeface(Main.tf);
			sentTextPaint.setTextSize(Grid.scaleY(38));
			sentTextPaint.setTextScaleX(PopActivity.stretchXYRatio);
		}
		float xText = xUploadedAdj + Grid.scaleX(34);
		float yText = yHelpAdj + hHelpAdj * .7f;
		float equalsXOffset = Grid.scaleX(27);
		float equalsYOffset = Grid.scaleY(0);
		// Legend row: the uploaded icon followed by "= sent", then the solved icon followed by "=
		// solved", both on the same baseline.
		c.drawText("=", xText, yText + equalsYOffset, sentTextPaint);
		c.drawText(PopActivity.appInstance.getString(R.string.sent), xText + equalsXOffset, yText, sentTextPaint);
		
		xText = xSolvedAdj + Grid.scaleX(74);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_LEVEL_COMPLETED_CUSTOM), xSolvedAdj, ySolvedAdj, null);
		c.drawText("=", xText, yText + equalsYOffset, sentTextPaint);
		c.drawText(PopActivity.appInstance.getString(R.string.solved), xText + equalsXOffset, yText, sentTextPaint);
		
		return b;
	}
	
	private void createButton(Rect r, int level) {
		Button b = new Button(r, level) {
			public Button onClick() {
				// A saved level opens the play-or-edit choice; an empty slot goes straight into
				// the builder after starting the asynchronous load.
				if (!customLevels[id].equals("")) {
					Level.clearAndSetCurrentLevel(id, true);
					Grid.showPlayEditDialog(this);
					return null;
				}
				
				BitmapManager.clearMainMenuAndLoadGameCustomAsync();
				onLaunch();
				return this;
			}
			
			// Makes the slot the current custom level, loads its definition and its stored best
			// solution, and records analytics for entering the builder.
			public void onLaunch() {
				Level.clearAndSetCurrentLevel(id, true);
				
				Level.load(customLevels[id]);
				Grid.loadStoredCustomSolution(id);
				Grid.resetClouds(false);
				if (PopActivity.flurryInit) {
					FlurryAgent.logEvent(PopActivity.appInstance.getString(R.string.flurryEnterBuilder));
				}
				
				PopActivity.logFlurryEventForBuildSolveSendMilestones(PopActivity.PREFS_OPENED_BUILDER_EDITOR);
			}
			
			// Draw order: the name and username first, then the corner triangle and badges, then
			// the parent button drawing; the highlight comes last so it covers everything.
			public void drawMe(Canvas c) {
				drawCustomLevelName(c, area, id);
				drawCustomLevelUsername(c, area, id);
				MenuZoneLevel.drawCornerTriangle(c, area, id, MenuZoneLevel.TRIANGLE_ALPHA);
				drawCustomLevelOverlays(c, area, id);
				
				super.drawMe(c);
				// The current custom level is tinted, with alpha capped at 50, except while copy
				// mode is picking a source; while choosing a destination it stays tinted.
				if (Level.currentLevelCustom() && id == Level.currentLevel() && (!MenuSystem.displayCopy || MenuSystem.displayCopyDestination)) {
					MenuZoneCustom.previousLevelPaint.setAlpha(Math.min(fade, 50));
					c.drawRect(area, MenuZoneCustom.previousLevelPaint);
				}
			}
		};
		
		addButton(b);
	}
	
	@Override
	public void update() {
		// The flag is cleared before reloading so that a new invalidation raised during the
		// rebuild is kept for the next update.
		if (invalidate) {
			invalidate = false;
			prepCustomLevelSelect();
		}
		
		super.update();
	}
	
	@Override
	public synchronized void processInput(Vec2d currentPress) {
		// While the help overlay is up, any tap closes it; only a tap inside the first slot, the
		// one circled by the overlay, then goes on to normal handling.
		if (displayCustomWorldHelp) {
			displayCustomWorldHelp = false;
			if (!Grid.inBounds(currentPress, xOffset, xOffset + xSize, yOffset, yOffset + ySize)) {
				return;
			}
		}

		// Not part of the else chain below, so a tap on the help button raises the overlay and
		// still goes through the checks that follow.
		if (Grid.inBounds(currentPress, xHelpAdj, xHelpAdj + wHelpAdj, yHelpAdj, yHelpAdj + hHelpAdj)) {
			displayCustomWorldHelp = true;
		}
		
		// The paging areas are the full side margins beside the grid at arrow height, wider than
		// the arrow images themselves.
		if (Grid.inBounds(currentPress, 0, xOffset, yPrevAdj, yPrevAdj + hPrevAdj)) {
			setSubW(subW - 1);
		} else if (Grid.inBounds(currentPress, PopActivity.width - xOffset, PopActivity.width, yNextAdj, yNextAdj + hNextAdj)) {
			setSubW(subW + 1);
		} else if (Grid.inBounds(currentPress, xCopyAdj, PopActivity.width, 0, yCopyAdj + hCopyAdj)) {
			// Copy mode is entered only from normal browsing: the pending copy is cleared, the
			// menu goes back and then copy starts with the main menu as the source.
			if (!MenuSystem.displayCopy) {
				MenuSystem.clearCopy();
				MenuSystem.back();
				MenuSystem.displayCopy = true;
				MenuSystem.copyFromMain = true;
			}
		} else if (Grid.inBounds(currentPress, MenuSystem.xBackAdj + MenuSystem.wBackAdj + Grid.scaleX(10), xCopyAdj - Grid.scaleX(10), 0, yOffset)) {
			if (!MenuSystem.displayCopy) {
				if (ServerUtil.hasValidAliasAndEmail()) {
					MenuSystem.showAliasDialog(new Runnable() {
						public void run() {
							Grid.DialogUtility.showDialog(PopActivity.appInstance.getString(R.string.toastAliasSuccess));
							invalidate = true;
						}
					}, null);
				}
			}
		} else {
			super.processInput(currentPress);
		}
	}
	
	public static void setCurrentCustomLevelDefinition() {
		// Saves the board being edited back into its slot, and only while the custom world is open
		// and the grid is in custom editing.
		if (MenuSystem.isCustomWorld() && Grid.isEditingCustom()) {
			setCustomLevelDefinition(Level.currentLevel(), Grid.burstablesToString());
		}
	}
	
	public static void setCustomLevelDefinition(int level, String def) {
		setCustomLevelDefinition(level, def, PopActivity.settings.edit(), true);
	}
	
	/**
	 * Levels outside 1 to 100, including slot 0, are ignored, but a pending commit still runs;
	 * passing commit false lets callers batch many writes into one editor.
	 */
	private static void setCustomLevelDefinition(int level, String def, Editor editor, boolean commit) {
		if (level <= 0 || level > CUSTOM_HIGHEST_LEVEL) return;
		String key = PopActivity.PREFS_CUSTOM_LEVEL_ + level;
		String s = PopActivity.settings.getString(key, "");
		if (def == null) def = "";
		// Compares with both the stored preference and the cache, so a change to either one
		// triggers a write; an empty definition deletes the key instead of storing "".
		if (!s.equals(def) || !customLevels[level].equals(def)) {
			if (def.equals("")) {
				editor.remove(key);
			} else {
				editor.putString(key, def);
			}

			customLevels[level] = def;
			invalidate = true;
			
			// A changed definition makes the old solution, upload state and username invalid; the
			// name is kept and the removals go into the same editor.
			clearCustomLevelExtras(level, false, editor, false);
		}

		if (commit) {
			editor.commit();
		}
	}
	
	public static void clearCustomLevelDefinition(int level) {
		// The definition is cleared first, which keeps the name; the next call then clears the
		// name and the other extras as well.
		setCustomLevelDefinition(level, "");
		clearCustomLevelExtras(level);
	}
	
	public static void clearAllCustomLevels() {
		Editor editor = PopActivity.settings.edit();
		// Starts at 0, which setCustomLevelDefinition rejects, so the effect covers levels 1 to
		// 100 in a single commit.
		for (int i = 0; i < customLevels.length; i++) {
			setCustomLevelDefinition(i, "", editor, false);
		}
		editor.commit();
		clearAllCustomLevelExtras();
	}
	
	private static void drawCustomLevelOverlays(Canvas c, Rect r, int level) {
		// The gap above the thumbnail's grid, used so the solved badge sits above the grid and the
		// uploaded badge sits below it.
		float yOffset = Grid.gridOffsetY * yRatio - Grid.scaleY(1);
		if (customLevelUploaded[level]) {
			Bitmap b = BitmapManager.returnBitmap(BitmapManager.BUTTON_UPLOADED_MEDIUM);
			c.drawBitmap(b, r.left - Grid.scaleX(4), r.bottom - b.getHeight() * .95f - yOffset, null);
		}
		if (getCustomLevelSolved(level)) {
			c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_LEVEL_COMPLETED_CUSTOM), r.left, r.top - yOffset, null);
		}
	}
	
	private static void drawCustomLevelName(Canvas c, Rect r, int level) {
		// A leftover name on an empty slot is deleted from preferences as it is drawn, so names
		// never outlive their level.
		if (customLevels[level].equals("") && !customLevelNames[level].equals("")) {
			setCustomLevelName(level, "");
		}
		
		if (!customLevelNames[level].equals("")) {
			if (namePaint == null) {
				namePaint = new Paint(paintBase);
				namePaint.setStyle(Style.FILL);
				namePaint.setTextSize(Grid.scaleY(15));
				namePaint.setColor(Color.BLACK);
				namePaint.setTextAlign(Align.CENTER);
				namePaint.setTypeface(Main.tf);
			}
			
			float gridTopGap = Grid.gridOffsetY * yRatio;
			// Text is centered horizontally, with its baseline three quarters of the way down the
			// gap above the grid.
			float xPOS = r.left + (r.width() / 2);
			// The name may use the thumbnail width minus the grid margin on both sides before it
			// is ellipsized.
			float allowedWidth = r.width() - Grid.gridOffsetX * 2 * xRatio;
			float yPOS = r.top + (3 * gridTopGap / 4);
			
			c.drawText(getCustomLevelName(level, true, namePaint, allowedWidth), xPOS, yPOS, namePaint);
		}
	}
	
	private static void drawCustomLevelUsername(Canvas c, Rect r, int level) {
		if (customLevels[level].equals("") && !customLevelUsernames[level].equals("")) {
			setCustomLevelUsername(level, "");
		}
		
		if (!customLevelUsernames[level].equals("")) {
			if (usernamePaint == null) {
				usernamePaint = new Paint(paintBase);
				usernamePaint.setStyle(Style.FILL);
				usernamePaint.setTextSize(Grid.scaleY(15));
				usernamePaint.setStrokeWidth(Grid.scaleXf(1.8f));
				usernamePaint.setColor(Color.BLACK);
				usernamePaint.setTextAlign(Align.CENTER);
				usernamePaint.setTypeface(Main.tf);
			}
			
			// Height of the strip below the grid; the username baseline is placed a quarter of
			// that strip above the bottom edge.
			float gridBottomGap = r.height() - (Grid.gridOffsetY + Grid.gridSizeY * 12) * yRatio;
			float xPOS = r.left + r.width() / 2;
			float yPOS = r.bottom - gridBottomGap / 4;
			
			String usernamePrefix = PopActivity.appInstance.getString(R.string.by) + " ";
			// The width left after the localized "by " prefix is what the username may use before
			// it is ellipsized.
			String username = getCustomLevelUsername(level, true, usernamePaint, r.width() - usernamePaint.measureText(usernamePrefix));
			usernamePrefix += username;
			
			c.drawText(usernamePrefix, xPOS, yPOS, usernamePaint);
		}
	}
	
	/**
	 * Level 1 to 20 is page 0, 21 to 40 is page 1, and so on; level 100 gives 99 / 20 = 4.
	 */
	public static int subWFromLevel(int level) {
		return (level - 1) / LEVELS_PER_PAGE;
	}
	
	public static void setSubW(int newSubW) {
		// Clamps the page to 0 to 4, so -1 becomes 0 and 7 becomes 4, and repaints only when the
		// page actually changes.
		if (newSubW < 0) {
			newSubW = 0;
		} else if (newSubW > PAGES - 1) {
			newSubW = PAGES - 1;
		}
		
		if (subW != newSubW) {
			subW = newSubW;
			invalidate = true;
		}
	}
	
	public static int getSubW() {
		return subW;
	}
	
	public static void invalidate() {
		invalidate = true;
	}
	
	/**
	 * Opens a text dialog prefilled with the current name; the field is found by id 1002 both when
	 * it is set up and when it is saved.
	 */
	public static void showRenameLevelDialog(final int level, final Runnable onSave, final Runnable onCancel) {
		Grid.DialogUtility.showDialog(new DialogCreationHandler() {
			public void onCreateDialog(Dialog d) {
				EditText et = (EditText) d.findViewById(1002);
				// Requests a caps keyboard and also applies an AllCaps filter together with the
				// shared character filter, so the stored names are uppercase.
				et.setInputType(et.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				et.setFilters(new InputFilter[] { Grid.characterFilter, new InputFilter.AllCaps() });
			}
		}, PopActivity.appInstance.getString(R.string.renameMessage, level), customLevelNames[level],
		PopActivity.appInstance.getString(R.string.customLevelIndicator), PopActivity.appInstance.getString(R.string.cancel),
		new OnClickListener() {
			public void onClick(View v) {
				if (onCancel != null) {
					onCancel.run();
				}
			}
			
		}, PopActivity.appInstance.getString(R.string.save), new OnClickListener() {
			public void onClick(View v) {
				String input = ((EditText) v.getRootView().findViewById(1002)).getText().toString();
				// Trims, cuts to 100 characters, then trims again in case the cut left trailing
				// spaces; an empty result removes the stored name.
				input = input.trim();
				if (input.length() > LEVEL_NAME_LENGTH_CAP) {
					input = input.substring(0, LEVEL_NAME_LENGTH_CAP).trim();
				}
				setCustomLevelName(level, input);
				
				if (onSave != null) {
					onSave.run();
				}
			}
		});
	}
	
	/**
	 * Resets every cached extra and removes the extras, names included, for every index in one
	 * commit; level definitions are not touched here.
	 */
	private static void clearAllCustomLevelExtras() {
		Arrays.fill(customLevelUploaded, false);
		Arrays.fill(customLevelSolutions, "");
		Arrays.fill(customLevelNames, "");
		Arrays.fill(customLevelUsernames, "");
		Editor editor = PopActivity.settings.edit();
		for (int i = 0; i < customLevels.length; i++) {
			clearCustomLevelExtras(i, true, editor, false);
		}
		editor.commit();
	}
	
	private static void clearCustomLevelExtras(int level) {
		clearCustomLevelExtras(level, true, PopActivity.settings.edit(), true);
	}
	
	private static void clearCustomLevelExtras(int level, boolean clearName) {
		clearCustomLevelExtras(level, clearName, PopActivity.settings.edit(), true);
	}
	
	/**
	 * Removes the name only when clearName is true; the uploaded flag, solution, username and the
	 * lock key are always removed, and cached values reset to empty.
	 */
	private static void clearCustomLevelExtras(int level, boolean clearName, Editor editor, boolean commit) {
		if (clearName) {
			editor.remove(PopActivity.PREFS_CUSTOM_LEVEL_NAME_ + level);
			customLevelNames[level] = "";
		}
		
		customLevelUploaded[level] = false;
		customLevelSolutions[level] = "";
		customLevelSolutionLengths[level] = 0;
		customLevelUsernames[level] = "";
		
		editor.remove(PopActivity.PREFS_CUSTOM_LEVEL_LOCK_ + level);
		editor.remove(PopActivity.PREFS_CUSTOM_LEVEL_UPLOADED_ + level);
		editor.remove(PopActivity.PREFS_CUSTOM_LEVEL_SOLUTION_ + level);
		editor.remove(PopActivity.PREFS_CUSTOM_LEVEL_USERNAME_ + level);
		
		if (commit) editor.commit();
	}
	
	/**
	 * Unlike setCustomLevelDefinition, slot 0 is accepted here; empty strings are written as empty
	 * values rather than removing the keys.
	 */
	public static void copyCustomLevelExtras(int sourceLevel, int destinationLevel) {
		if (sourceLevel < 0 || sourceLevel > CUSTOM_HIGHEST_LEVEL) return;
		if (destinationLevel < 0 || destinationLevel > CUSTOM_HIGHEST_LEVEL) return;
		
		Editor editor = PopActivity.settings.edit();
		
		String name = customLevelNames[sourceLevel];
		boolean uploaded = customLevelUploaded[sourceLevel];
		String solution = customLevelSolutions[sourceLevel];
		String username = customLevelUsernames[sourceLevel];
		
		customLevelNames[destinationLevel] = name;
		editor.putString(PopActivity.PREFS_CUSTOM_LEVEL_NAME_ + destinationLevel, name);
		
		customLevelUploaded[destinationLevel] = uploaded;
		editor.putBoolean(PopActivity.PREFS_CUSTOM_LEVEL_UPLOADED_ + destinationLevel, uploaded);
		
		customLevelSolutions[destinationLevel] = solution;
		// Recomputes the cached move count from the copied solution string, so both values stay in
		// step.
		updateCustomLevelSolutionLength(destinationLevel);
		editor.putString(PopActivity.PREFS_CUSTOM_LEVEL_SOLUTION_ + destinationLevel, solution);
		
		customLevelUsernames[destinationLevel] = username;
		editor.putString(PopActivity.PREFS_CUSTOM_LEVEL_USERNAME_ + destinationLevel, username);
		
		editor.commit();
	}
	
	public static void setCustomLevelSolution(int level, String expectedLevelDefinition, String solution) {
		String definition = getCustomLevelDefinition(level);
		// A solution is saved only if the level still holds the definition it was solved on, so a
		// solution cannot be stored against an edited level.
		if (!definition.equals(expectedLevelDefinition)) {
			Log.d("setCustomLevelSolution", "Tried to set level solution for mismatched level definition");
			return;
		}
			
		// Keeps the shorter solution by string length: for example a stored "1,2,3" of 5
		// characters is replaced by "4,5" of 3 characters; any solution replaces an empty one.
		if (customLevelSolutions[level] == null || customLevelSolutions[level].equals("") || solution.length() < customLevelSolutions[level].length()) {
			customLevelSolutions[level] = solution;
			updateCustomLevelSolutionLength(level);
            Editor editor = PopActivity.settings.edit();
            editor.putString(PopActivity.PREFS_CUSTOM_LEVEL_SOLUTION_ + level, customLevelSolutions[level]);
            editor.commit();
		}
	}
	
	private static void updateCustomLevelSolutionLength(int level) {
		if (customLevelSolutions[level].equals("")) {
			customLevelSolutionLengths[level] = 0;
		} else {
			// Counts comma-separated moves; "a,b,c" gives 3. Java's split drops trailing empty
			// parts, so "a,b," gives 2.
			customLevelSolutionLengths[level] = customLevelSolutions[level].split(",").length;
		}
	}
	
	public static void setCustomLevelUploaded(int level, boolean uploaded) {
		customLevelUploaded[level] = uploaded;
        Editor editor = PopActivity.settings.edit();
        editor.putBoolean(PopActivity.PREFS_CUSTOM_LEVEL_UPLOADED_ + level, uploaded);
		editor.commit();
	}
	
	public static String getCustomLevelSolution(int level) {
		return customLevelSolutions[level];
	}
	
	/**
	 * A level counts as solved exactly when a non-empty solution is stored for it.
	 */
	public static boolean getCustomLevelSolved(int level) {
		return !getCustomLevelSolution(level).equals("");
	}
	
	public static int getCustomLevelSolutionLength(int level) {
		return customLevelSolutionLengths[level];
	}
	
	public static boolean getCustomLevelUploaded(int level) {
		return customLevelUploaded[level];
	}
	
	/**
	 * Returns the text unchanged when it already fits, when no paint or width is given, or when it
	 * has 3 characters or fewer; otherwise it keeps the start and end of the text around "...".
	 */
	public static String ellipsizeToFit(String s, Paint paint, float width) {
		if (paint == null || width <= 0 || paint.measureText(s) <= width) {
			return s;
		}
		
		if (s.length() <= 3) {
			return s;
		}
		
		float ellipsisWidth = paint.measureText("...");
		
		int nameLength = s.length();
		// Starts with up to 5 characters per side; for example a 14-character name starts as its
		// first 5 and last 5 characters.
		int numPerSide = nameLength <= 10 ? nameLength / 2 : 5;
		String leftSide = s.substring(0, numPerSide);
		String rightSide = s.substring(nameLength - numPerSide);
		
		// Grows both sides while the result still fits, stopping once a side passes half the text
		// length.
		while (paint.measureText(leftSide) + ellipsisWidth + paint.measureText(rightSide) < width && numPerSide <= nameLength / 2) {
			numPerSide++;
			leftSide = s.substring(0, numPerSide);
			rightSide = s.substring(nameLength - numPerSide);
		}
		
		boolean offsetRight = true;
		// Shrinks until it fits by dropping one character from the right, then one from the left,
		// and so on; at least one character stays on each side even if that is still too wide.
		while (paint.measureText(leftSide) + ellipsisWidth + paint.measureText(rightSide) > width && numPerSide > 1) {
			leftSide = s.substring(0, numPerSide);
			rightSide = s.substring(nameLength - numPerSide + (offsetRight ? 1 : 0));
			
			if (offsetRight) numPerSide--;
			
			offsetRight = !offsetRight;
		}
		
		return leftSide + "..." + rightSide;
	}
	
	public static String getCustomLevelDefinition(int level) {
		return customLevels[level];
	}
	
	public static String getCustomLevelNameRaw(int level) {
		return customLevelNames[level];
	}
	
	public static String getCustomLevelName(int level, boolean ellipsize, Paint paint, float width) {
		String name = customLevelNames[level];
		
		// An unnamed level shows the localized placeholder; a name is ellipsized only when it is
		// wider than that placeholder text.
		if (name.equals("")) {
			name = PopActivity.appInstance.getString(R.string.customLevelIndicator);
		} else if (ellipsize && paint != null && width > 0 && paint.measureText(name) > paint.measureText(PopActivity.appInstance.getString(R.string.customLevelIndicator))) {
			name = ellipsizeToFit(name, paint, width);
		}
		
		return name;
	}
	
	public static void setCustomLevelName(int level, String name) {
		// Null or empty removes the preference key, so a stored name is never an empty string.
		if (name == null || name.equals("")) {
			PopActivity.settings.edit().remove(PopActivity.PREFS_CUSTOM_LEVEL_NAME_ + level).commit();
			customLevelNames[level] = "";
			return;
		}
		
		PopActivity.settings.edit().putString(PopActivity.PREFS_CUSTOM_LEVEL_NAME_ + level, name).commit();
		customLevelNames[level] = name;
	}
	
	public static String getCustomLevelUsername(int level, boolean ellipsize, Paint paint, float width) {
		String name = customLevelUsernames[level];
		// Uses the same threshold as names: usernames no wider than the placeholder text are never
		// shortened.
		if (ellipsize && paint != null && width > 0 && paint.measureText(name) > paint.measureText(PopActivity.appInstance.getString(R.string.customLevelIndicator))) {
			name = ellipsizeToFit(name, paint, width);
		}
		
		return name;
	}
	
	public static void setCustomLevelUsername(int level, String name) {
		if (name == null || name.equals("")) {
			PopActivity.settings.edit().remove(PopActivity.PREFS_CUSTOM_LEVEL_USERNAME_ + level).commit();
			customLevelUsernames[level] = "";
			return;
		}
		
		PopActivity.settings.edit().putString(PopActivity.PREFS_CUSTOM_LEVEL_USERNAME_ + level, name).commit();
		customLevelUsernames[level] = name;
	}
	
	public static boolean levelNameIsCorrupt(String name) {
		// A name counts as corrupt when it is null, longer than 100 characters, or contains any of
		// the server's disallowed character strings.
		if (name == null || name.length() > LEVEL_NAME_LENGTH_CAP) {
			return true;
		}
		
		for (int i = 0; i < ServerUtil.disallowedCharacters.length; i++) {
			if (name.contains(ServerUtil.disallowedCharacters[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	private static void drawWorldNickname(Canvas c) {
		if (nicknameWorldPaint == null) {
			nicknameWorldPaint = new Paint(paintBase);
			nicknameWorldPaint.setStyle(Style.FILL);
			nicknameWorldPaint.setColor(Color.BLACK);
			nicknameWorldPaint.setTypeface(Main.tf);
			nicknameWorldPaint.setTextAlign(Align.CENTER);
			nicknameWorldPaint.setTextScaleX(PopActivity.stretchXYRatio);
			nicknameWorldPaint.setSubpixelText(true);
		}

		// The size is reset on every call because the alias branch below lowers it to 40.
		nicknameWorldPaint.setTextSize(Grid.scaleY(62));
		String text = ServerUtil.getAlias();

		// Without an alias the localized "my world" title is shown in large text and no rename
		// icon is drawn.
		if (text.equals("")) {
			text = PopActivity.appInstance.getString(R.string.myWorld);
			c.drawText(text, PopActivity.width / 2, (int)(MenuZoneLevel.yOffset - (1.5 * MenuZoneLevel.yBuffer)), nicknameWorldPaint);
		} else {
			boolean twoLinesOfText = false;
			// Space for the title between the back and copy buttons, less 80 scaled pixels of
			// margin.
			float width = PopActivity.width - (MenuSystem.xBackAdj + MenuSystem.wBackAdj) - (PopActivity.width - xCopyAdj) - Grid.scaleXf(80);
			Bitmap renameIcon = BitmapManager.returnBitmap(BitmapManager.BUTTON_RENAME);
			float xText = PopActivity.width / 2;
			
			float yOneLineText = yOffset - Grid.scaleY(26);
			float yTwoLineText1 = Grid.scaleY(30);
			float yTwoLineText2 = yOffset - Grid.scaleY(6);
			
			float xRenameIcon;
			float yRenameIcon;
			
			String world = PopActivity.appInstance.getString(R.string.worldLower);
			text += "'s";

			nicknameWorldPaint.setTextSize(Grid.scaleY(40));
			
			// "<alias>'s world" goes on one line if it fits; otherwise "<alias>'s" is ellipsized
			// on the first line using a wider budget, and "world" goes on the second line.
			if (nicknameWorldPaint.measureText(text + " " + world) <= width) {
				text += " " + world;
				// The rename icon follows the right end of the centered text: half the text width
				// to the right of center.
				xRenameIcon = (xText + (nicknameWorldPaint.measureText(text) / 2) + Grid.scaleX(2));
				yRenameIcon = yOneLineText - renameIcon.getHeight() + Grid.scaleY(5);
			} else {
				twoLinesOfText = true;
				width = PopActivity.width - (MenuSystem.xBackAdj + MenuSystem.wBackAdj) - (PopActivity.width - xCopyAdj) - Grid.scaleXf(20);
				text = ellipsizeToFit(text, nicknameWorldPaint, width);
				xRenameIcon = (xText + (nicknameWorldPaint.measureText(world) / 2) + Grid.scaleX(2));
				yRenameIcon = yTwoLineText2 - renameIcon.getHeight() + Grid.scaleY(5);
			}

			if (twoLinesOfText) {
				c.drawText(text, xText, yTwoLineText1, nicknameWorldPaint);
				c.drawText(world, xText, yTwoLineText2, nicknameWorldPaint);
			} else {
				c.drawText(text, xText, yOneLineText, nicknameWorldPaint);
			}
			c.drawBitmap(renameIcon, xRenameIcon, yRenameIcon, null);
		}
	}
	
	//-----------------------------
	//Custom world overlay
	public static class CustomWorldOverlayHelpers {
		private static Paint builderOverlayPaint = null;
		/**
		 * The highlight circle is centered on the first slot, with a radius of half the thumbnail
		 * diagonal times 1.07, so it just encloses the thumbnail.
		 */
		private static float xCustomWorldOverlayCircleAdj = xOffset + xSize/2;
		private static float yCustomWorldOverlayCircleAdj = yOffset + ySize/2;
		private static float customWorldOverlayCircleRadius = (float) (Math.sqrt(ySize * ySize + xSize * xSize) / 2 * 1.07f);
		private static float [] customWorldOverlayCircle = 
			{ xCustomWorldOverlayCircleAdj, yCustomWorldOverlayCircleAdj, customWorldOverlayCircleRadius };
		
		private static float xCustomWorldRoundRect = 
			xCustomWorldOverlayCircleAdj + customWorldOverlayCircleRadius + Grid.scaleX(15);
		private static float yCustomWorldRoundRect = 
			yCustomWorldOverlayCircleAdj - customWorldOverlayCircleRadius;
		private static float wCustomWorldRoundRect = 
			PopActivity.width - xCustomWorldRoundRect - Grid.scaleX(5);
		private static float hCustomWorldRoundRect = 
			Grid.scaleY(100);
		
		private static Bitmap mobi = null;
		private static final float wMobiAdj = MenuSystem.wMobiAdj;
		private static final float hMobiAdj = MenuSystem.hMobiAdj;
		private static final float xMobiAdj = 
			PopActivity.width - wMobiAdj - Grid.scaleX(10);
		private static final float yMobiAdj = 
			yCustomWorldRoundRect + hCustomWorldRoundRect - .2f*hMobiAdj;
		
		private static Bitmap customWorldOverlayHand = null;
		private static float xcustomWorldOverlayHandAdj = 
			xOffset + xSize * 3 / 4 + Grid.scaleX(5);
		private static float ycustomWorldOverlayHandAdj = 
			yCustomWorldRoundRect + hCustomWorldRoundRect - Grid.scaleY(58);
		
		private static Bitmap bigPencil = null;
		private static Bitmap bigCheckmark = null;
		private static Bitmap bigArrow = null;
		
		private static float[] bubbleRectWidths = {Grid.scaleX(225), Grid.scaleX(215), Grid.scaleX(245)};
		private static float[] bubbleRectHeights = {Grid.scaleY(162), Grid.scaleY(162), Grid.scaleY(162)};
		public static float bubbleRectIconDimension = Grid.scaleY(100);
		private static float[] xbubbleOffsetFromStart = {0, Grid.scaleX(125), Grid.scaleX(25)};
		private static float[] ybubbleOffsetFromStart = {0, Grid.scaleY(115), Grid.scaleY(246)}; 
		/**
		 * The three step bubbles are staggered; the set's width and height come from the
		 * farthest-reaching bubble in each direction.
		 */
		private static float bubbleSetWidth = xbubbleOffsetFromStart[1] + bubbleRectWidths[1];
		private static float bubbleSetHeight = ybubbleOffsetFromStart[2] + bubbleRectHeights[2];
		private static float xbubbleStartPosition = PopActivity.width/2 - bubbleSetWidth/2;
		private static float yMZCTextBox1Bottom = yCustomWorldRoundRect + hCustomWorldRoundRect;
		/**
		 * Centers the bubble set vertically in the space between the bottom of the message box and
		 * the bottom of the screen.
		 */
		private static float ybubbleStartPosition = PopActivity.height/2 + yMZCTextBox1Bottom/2 - bubbleSetHeight/2 ;
		private static float[] xbubblePositions = 
			{xbubbleStartPosition, 
			xbubbleStartPosition + xbubbleOffsetFromStart[1], 
			xbubbleStartPosition + xbubbleOffsetFromStart[2]};
		private static float[] ybubblePositions = 
			{ybubbleStartPosition, 
			ybubbleStartPosition + ybubbleOffsetFromStart[1], 
			ybubbleStartPosition + ybubbleOffsetFromStart[2]};
		private static String[] bubbleText = {
			PopActivity.appInstance.getString(R.string.customWorldOverlayBuildMessage), 
			PopActivity.appInstance.getString(R.string.customWorldOverlaySolveMessage), 
			PopActivity.appInstance.getString(R.string.customWorldOverlaySendMessage)};
		private static Paint customHelpBubbleTextPaint = null;
		
		private static Paint customRoundRectPaint = null;
		public static int CUSTOM_ROUNDRECT_RADIUS = Grid.ROUNDRECT_RADIUS / 2;
		
		public static void drawCustomWorldHelpOverlay(Canvas c) {
			// Draws only on the title screen of the custom world; anywhere else the request is
			// dropped, while zooming nothing is drawn but the request stays.
			if (MenuSystem.isCustomWorld() && Main.gameState == Main.GameState.TITLE) {
				if (MenuZone.isZooming == false) {
					if (builderOverlayPaint == null) {
						builderOverlayPaint = Grid.newPaintBase();
						builderOverlayPaint.setColor(Color.BLACK);
						builderOverlayPaint.setStyle(Style.FILL);
						builderOverlayPaint.setAlpha(255);
						builderOverlayPaint.setTypeface(Main.tf);
						builderOverlayPaint.setTextAlign(Align.CENTER);
						builderOverlayPaint.setTextSize(Grid.scaleY(34));
					}
					
					MenuSystem.TutorialHelpers.drawCirclesOnOverlayPath(c, 
							new float[][] { customWorldOverlayCircle });
					 
					c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_CLOSE_BUTTON), 
							MenuSystem.xBackAdj, MenuSystem.yBackAdj, null);
					 
					drawCustomHelpBubbles(c);
					
					//round rect box
					Grid.drawRoundRect(c, xCustomWorldRoundRect, yCustomWorldRoundRect,
							wCustomWorldRoundRect, hCustomWorldRoundRect, 255, false);
					
					//Text to be placed within round rect
					builderOverlayPaint.setAlpha(255);
					// Text starts at the screen's stretch ratio and is then narrowed to fit; for
					// example 300 measured pixels in a 240-pixel box scale X by 0.8.
					builderOverlayPaint.setTextScaleX(PopActivity.stretchX/PopActivity.stretchY);
					float xText = xCustomWorldRoundRect + (wCustomWorldRoundRect / 2);
					float yText = yCustomWorldRoundRect + (hCustomWorldRoundRect / 2) 
					              + (builderOverlayPaint.getTextSize() / 3);
					String text = PopActivity.appInstance.getString(R.string.customWorldOverlayMessage);
					
					float allowedTextWidth = wCustomWorldRoundRect - Grid.scaleX(12);
					float measuredTextWidth = builderOverlayPaint.measureText(text);
					if (measuredTextWidth > allowedTextWidth) {
						builderOverlayPaint.setTextScaleX(builderOverlayPaint.getTextScaleX() * allowedTextWidth / measuredTextWidth);
					}
					
					c.drawText(text, xText, yText, builderOverlayPaint);
					
					
					//Finger pointing at round rect 
					if (customWorldOverlayHand == null) {
						customWorldOverlayHand = BitmapManager.returnBitmap(BitmapManager.TUTORIAL_FINGER_POINT);
						Matrix m = new Matrix();
						m.setScale(1, -1);
						m.postRotate(65);
						customWorldOverlayHand = Bitmap.createBitmap(customWorldOverlayHand, 0, 0,
								customWorldOverlayHand.getWidth(), customWorldOverlayHand.getHeight(), 
								m, true);
					}
					c.drawBitmap(customWorldOverlayHand, xcustomWorldOverlayHandAdj, ycustomWorldOverlayHandAdj, null);
					
					
					//Mobi icon, slightly rotated
					if (mobi == null) {
						mobi = BitmapManager.returnBitmap(BitmapManager.TUTORIAL_BIG_MOBI);
						Matrix m = new Matrix();
						m.postRotate(7);
						mobi = Bitmap.createBitmap(mobi, 0, 0, mobi.getWidth(), mobi.getHeight(), 
								m, true);
					}
					c.drawBitmap(mobi, xMobiAdj, yMobiAdj, null);
				}
			} else {
				displayCustomWorldHelp = false;
			}	
		}
		
		private static void drawCustomHelpBubbles(Canvas c) {
			if (bigPencil == null) {
				bigPencil = BitmapManager.returnBitmap(BitmapManager.BUILDER_HELP_PENCIL);
			}
			
			if (bigCheckmark == null) {
				bigCheckmark = BitmapManager.returnBitmap(BitmapManager.BUILDER_HELP_CHECKMARK);
			}
			
			if (bigArrow == null) {
				bigArrow = BitmapManager.returnBitmap(BitmapManager.BUILDER_HELP_ARROW);
			}
			
			if (customHelpBubbleTextPaint == null) {
				customHelpBubbleTextPaint = Grid.newPaintBase();
				customHelpBubbleTextPaint.setColor(Color.BLACK);
				customHelpBubbleTextPaint.setStyle(Style.FILL);
				customHelpBubbleTextPaint.setTextSize(Grid.scaleY(40));
				customHelpBubbleTextPaint.setTextScaleX(PopActivity.stretchXYRatio);
				customHelpBubbleTextPaint.setStrokeWidth(Grid.scaleY(2));
				customHelpBubbleTextPaint.setTypeface(Main.tf);
				customHelpBubbleTextPaint.setTextAlign(Align.CENTER);
			}
			
			// The paint's color, style and size are reset each call because the step numbers at
			// the end turn it red, larger and then stroke-only.
			customHelpBubbleTextPaint.setColor(Color.BLACK);
			customHelpBubbleTextPaint.setStyle(Style.FILL);
			customHelpBubbleTextPaint.setTextScaleX(PopActivity.stretchXYRatio);
			customHelpBubbleTextPaint.setTextSize(Grid.scaleY(40));
			
			float[] allowedTextWidths = new float[] {
					bubbleRectWidths[0] - Grid.scaleX(20), 
					bubbleRectWidths[1] - Grid.scaleX(20), 
					bubbleRectWidths[2] - Grid.scaleX(20)
			};
			float[] measuredTextWidths = new float[] { 
					customHelpBubbleTextPaint.measureText(bubbleText[0]), 
					customHelpBubbleTextPaint.measureText(bubbleText[1]), 
					customHelpBubbleTextPaint.measureText(bubbleText[2])
			};
			float[] xTextOffset = { 0, 0, -Grid.scaleX(2) };
			float yTextOffset = -Grid.scaleY(8);
			
			// Bubbles are drawn from the last to the first, so where they overlap the first bubble
			// ends up on top; the text scale is reset per bubble before fitting.
			for (int i = 2; i >= 0; i--) {
				customHelpBubbleTextPaint.setTextScaleX(PopActivity.stretchXYRatio);
				if (measuredTextWidths[i] > allowedTextWidths[i]) {
					customHelpBubbleTextPaint.setTextScaleX(
							customHelpBubbleTextPaint.getTextScaleX() * allowedTextWidths[i] / measuredTextWidths[i]);
				}
				
				drawCustomRoundRect(c, xbubblePositions[i], ybubblePositions[i],
						bubbleRectWidths[i], bubbleRectHeights[i]);

				c.drawText(bubbleText[i], 
						xbubblePositions[i] + bubbleRectWidths[i]/2 + xTextOffset[i], 
						ybubblePositions[i] + bubbleRectHeights[i] + yTextOffset, 
						customHelpBubbleTextPaint);
			}
			
			// Icons are raised by a third of the text size to leave room for the caption along
			// each bubble's bottom.
			float yIconOffset = customHelpBubbleTextPaint.getTextSize() / 3;
			
			c.drawBitmap(bigPencil,
					xbubblePositions[0] + bubbleRectWidths[0]/2 - bigPencil.getWidth()/2,
					ybubblePositions[0] + bubbleRectHeights[0]/2 - bigPencil.getHeight()/2 - yIconOffset,
					null);
			
			c.drawBitmap(bigCheckmark,
					xbubblePositions[1] + bubbleRectWidths[1]/2 - bigCheckmark.getWidth()/2,
					ybubblePositions[1] + bubbleRectHeights[1]/2 - bigCheckmark.getHeight()/2.5f - yIconOffset,
					null);
			
			c.drawBitmap(bigArrow,
					xbubblePositions[2] + bubbleRectWidths[2]/2 - bigArrow.getWidth()/2,
					ybubblePositions[2] + bubbleRectHeights[2]/2 - bigArrow.getHeight()/2.5f - yIconOffset,
					null);
			
			// Step numbers are drawn twice: first as a red fill, then again as a black stroke,
			// which gives them an outline.
			customHelpBubbleTextPaint.setColor(Color.RED);
			customHelpBubbleTextPaint.setTextSize(Grid.scaleY(58));
			customHelpBubbleTextPaint.setTextScaleX(PopActivity.stretchXYRatio);
			
			c.drawText("1.",
					xbubblePositions[0] + Grid.scaleX(25), 
					ybubblePositions[0] + Grid.scaleY(55), 
					customHelpBubbleTextPaint);
			
			// The number for step 2 sits near the bubble's right edge rather than its left, unlike
			// steps 1 and 3.
			c.drawText("2.",
					xbubblePositions[1] - Grid.scaleX(25)+ bubbleRectWidths[1],
					ybubblePositions[1] + Grid.scaleY(55),
					customHelpBubbleTextPaint);
			
			c.drawText("3.",
					xbubblePositions[2] + Grid.scaleX(25), 
					ybubblePositions[2] + Grid.scaleY(55), 
					customHelpBubbleTextPaint);
			
			customHelpBubbleTextPaint.setColor(Color.BLACK);
			customHelpBubbleTextPaint.setStyle(Style.STROKE);
			customHelpBubbleTextPaint.setTextScaleX(PopActivity.stretchXYRatio);
			
			c.drawText("1.",
					xbubblePositions[0] + Grid.scaleX(25), 
					ybubblePositions[0] + Grid.scaleY(55), 
					customHelpBubbleTextPaint);
			
			c.drawText("2.",
					xbubblePositions[1] - Grid.scaleX(25) + bubbleRectWidths[1],
					ybubblePositions[1] + Grid.scaleY(55),
					customHelpBubbleTextPaint);
			
			c.drawText("3.",
					xbubblePositions[2] + Grid.scaleX(25), 
					ybubblePositions[2] + Grid.scaleY(55), 
					customHelpBubbleTextPaint);
		}
		
		//white filled round rect with a black outline
		private static void drawCustomRoundRect(Canvas c, 
				float x, float y, float width, float height) {
			// The fill and then the outline are drawn with one shared paint, so the style, color
			// and stroke width are set again before each use.
			if (customRoundRectPaint == null) {
				customRoundRectPaint = new Paint(paintBase);
			}
			
			customRoundRectPaint.setColor(Color.WHITE);
			customRoundRectPaint.setStyle(Style.FILL);
			RectF rectF = new RectF(x, y, x + width, y + height);
			c.drawRoundRect(rectF, CUSTOM_ROUNDRECT_RADIUS, CUSTOM_ROUNDRECT_RADIUS, 
					customRoundRectPaint);
			
			customRoundRectPaint.setStyle(Style.STROKE);
			customRoundRectPaint.setColor(Color.BLACK);
			customRoundRectPaint.setStrokeWidth(Grid.scaleXf(2));
			c.drawRoundRect(rectF, CUSTOM_ROUNDRECT_RADIUS, CUSTOM_ROUNDRECT_RADIUS, 
					customRoundRectPaint);
		}
	}
}
