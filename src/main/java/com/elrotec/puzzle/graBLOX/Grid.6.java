package com.elrotec.puzzle.graBLOX;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import java.util.ArrayList;

public class Grid {
	public static final int ROUNDRECT_RADIUS;
	private static final int BUILD_MODE_LEVEL_NAME_TEXT_SIZE;
	
	private static boolean custom = false;
	private static boolean customPlay = false;
	static boolean customPlayOnly = false;
	
	static Paint paintBase;
	private static Paint paintHelp;
	private static Paint paintRoundRect;
	private static Paint paintGrid;
	private static Paint paintWonCheckmark;
	private static Paint paintLevel;
	private static Paint paintUndo;

	public static ArrayList<Burstables> burstables;
	private static boolean won;
	private static int wonMoveCount;
	
	/**
	 * Synchronized because the shared paint is mutated on every call. The fill is drawn first,
	 * then the stroke border over it, so the border stays visible.
	 */
	public static synchronized void drawRoundRect(Canvas c, float x, float y, float w, float h, int alpha, boolean blackBorder) {
		if (paintRoundRect == null) {
			// Each lazily created paint copies paintBase, so paintBase must be set before the
			// first draw.
			paintRoundRect = new Paint(paintBase);
		}
		paintRoundRect.setColor(Color.WHITE);
		paintRoundRect.setStyle(Paint.Style.FILL);
		paintRoundRect.setAlpha(alpha);
		
		RectF r = new RectF(x, y, x + w, y + h);
		c.drawRoundRect(r, ROUNDRECT_RADIUS, ROUNDRECT_RADIUS, paintRoundRect);
		paintRoundRect.setStyle(Paint.Style.STROKE);
		if (blackBorder) {
			paintRoundRect.setColor(Color.BLACK);
			paintRoundRect.setStrokeWidth(scaleX(2.9f));
		} else {
			paintRoundRect.setColor(Color.WHITE);
			paintRoundRect.setStrokeWidth(scaleX(1.0f));
		}
		
		c.drawRoundRect(r, ROUNDRECT_RADIUS, ROUNDRECT_RADIUS, paintRoundRect);
	}
	
	private static Paint paintCircleHighlight;
	private static void drawCircleHighlight(Canvas c, float cx, float cy) {
		if (paintCircleHighlight  == null)
			paintCircleHighlight = new Paint(paintBase);
		
		paintCircleHighlight.setColor(Color.CYAN);
		paintCircleHighlight.setStyle(Paint.Style.FILL);
		paintCircleHighlight.setAlpha(100);
		c.drawCircle(cx, cy, scaleX(42.0f), paintCircleHighlight);
		paintCircleHighlight.setStyle(Paint.Style.STROKE);
		paintCircleHighlight.setColor(Color.GRAY);
		paintCircleHighlight.setAlpha(190);
		paintCircleHighlight.setStrokeWidth(scaleX(1.0f));
		c.drawCircle(cx, cy, scaleX(42.0f), paintCircleHighlight);
	}
	
	public static void drawWonFade(Canvas c) {
		if (custom)
			return;
		else if (customPlay && !customPlayOnly)
			return;
		
		// The checkmark only fades while the current level counts as solved
		boolean winFadeLevelAssertion = !custom && !customPlay && Level.currentLevelComplete() || customPlay && customPlayOnly && MenuZoneCustom.getCustomLevelSolved(Level.currentLevel());
		
		// The alpha climbs 25 per frame up to a cap of 175, then drops 25 per frame to 0: 0, 25 …
		// 175 takes 7 frames up and about 7 down. Reaching 0 clears the start flag, so the
		// checkmark shows once per trigger.
		if (wonCheckmarkStartFade && winFadeLevelAssertion) {
			if (paintWonCheckmark == null) {	
				paintWonCheckmark = new Paint(paintBase);
			}
			
			paintWonCheckmark.setAlpha(wonCheckmarkAlpha);
			Bitmap b = BitmapManager.returnBitmap(1096);
			c.drawBitmap(b, xWonFade, yWonFade, paintWonCheckmark);
			
			if (!wonCheckmarkMidFade) {
				wonCheckmarkAlpha += 25;
				if (wonCheckmarkAlpha > 175) {
					wonCheckmarkAlpha = 175;
					wonCheckmarkMidFade = true;
				}
			} else {
				wonCheckmarkAlpha -= 25;
				if (wonCheckmarkAlpha < 0) {
					wonCheckmarkAlpha = 0;
					wonCheckmarkStartFade = false;
				}
			}
		} else {
			wonCheckmarkStartFade = false;
		}
	}
	
	private static int weatherOpacity;
	private static int wonCheckmarkAlpha;
	public static boolean wonCheckmarkStartFade;
	private static boolean wonCheckmarkMidFade;
	public static boolean displaySettings;
	public static boolean displayHelp;
	public static int helpLevel;
	public static boolean displaySelector;

	public static void drawHelp(Canvas c) {
		if (paintHelp == null) {
			paintHelp = new Paint(paintBase);
			paintHelp.setColor(Color.BLACK);
		}
		
		// Build mode outside the selector, and custom play launched from the editor, use the
		// custom help screens instead.
		if (custom && !displaySelector || customPlay && !customPlayOnly) {
			CustomHelpHelpers.drawCustomHelp(c);
		} else {
			paintHelp.setAlpha(165);
			c.drawRect(0.0f, 0.0f, PopActivity.width, PopActivity.height, paintHelp);
			
			paintHelp.setAlpha(255);
			// Falls back to the nearest earlier level that has help, never going below 1.
			if (!Level.helpExistsForLevel(helpLevel)) {
				helpLevel = Math.max(Level.previousHelpLevel(helpLevel), 1);
			}
			
			Burstables.BurstType t = Level.typeForLevel(helpLevel);
			final int h = Level.typeHelps.get(t).intValue();
			if (BitmapManager.returnBitmap(h) == null) {
				BitmapManager.clearHelp();
			}
			
			BitmapManager.ScaleType loadScale;
			// Screens smaller than 800x1236 in either dimension load the help image scaled to the
			// full screen. Larger screens load it unscaled.
			if (PopActivity.width < 800 || PopActivity.height < 1236) {
				loadScale = BitmapManager.ScaleType.FullScreen;
			} else {
				loadScale = BitmapManager.ScaleType.None;
			}
			
			Bitmap help = BitmapManager.loadIfNull(h, Level.typePaths.get(t), loadScale, true);
			if (help == null) {
				clearHelp();
			} else {
				if (help != null) {
					try {
						Rect r1 = new Rect(0, 0, help.getWidth(), help.getHeight());
						// The image is fitted between the prev/next buttons on both sides, and its
						// height keeps the aspect ratio. For example, a width of 800 with a 100
						// margin each side gives 600, and a 400x300 image becomes 600x450.
						int scaledWidth = PopActivity.width - ((MenuZoneCustom.wPrevAdj + MenuZoneCustom.xPrevAdj) * 2);
						int scaledHeight = (int)(((float) scaledWidth * r1.height()) / r1.width());
						Rect r2 = new Rect((PopActivity.width / 2) - (scaledWidth / 2), (PopActivity.height / 2) - (scaledHeight / 2), 0, 0);
						r2.set(r2.left, r2.top, r2.left + scaledWidth, r2.top + scaledHeight);
						c.drawBitmap(help, r1, r2, paintHelp);
					} catch (Throwable e) {
						
					}
				}
				
				Bitmap piece = Level.typeIcon(t);
				Rect r = new Rect(0, 0, piece.getWidth(), piece.getHeight());
				float scale = 1.0f;
				int yOffset = (int)stdMarginYAdj;
				Rect r2 = new Rect((PopActivity.width / 2) - (int)(scale / 2 * r.width()), yOffset, (PopActivity.width / 2) + (int)(scale / 2 * r.width()), (int)(r.height() * scale) + yOffset);
				c.drawBitmap(piece, r, r2, paintHelp);
				
				c.drawBitmap(BitmapManager.returnBitmap(displaySelector ? 1074 : 1127), MenuSystem.xBackAdj, MenuSystem.yBackAdj, null);
				if (Level.previousHelpLevel(helpLevel) != -1) {
					c.drawBitmap(BitmapManager.returnBitmap(1099),MenuZoneCustom.xPrevAdj, MenuZoneCustom.yPrevAdj, null);
				}
				
				int n = Level.nextHelpLevel(helpLevel);
				// The next arrow appears only when the next help level is unlocked, or in the
				// custom editor's selector, or in standalone custom play.
				if (n != -1 && (!Level.isLocked(n) || custom && displaySelector || customPlay && customPlayOnly)) {
					c.drawBitmap(BitmapManager.returnBitmap(1123),MenuZoneCustom.xNextAdj, MenuZoneCustom.yNextAdj, null);
				}
			}
		}
	}
	
	public static synchronized void showPlayEditDialog(final Button menuButton) {
		 // Dialogs must be created on the UI thread, so the call is posted there from the drawing
		 // thread.
		 PopActivity.appInstance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				MenuZoneCustom.showPlayEditDialog(menuButton);
			}
		 });

	}
	
	/**
	 * Returns true while settings or help is shown, or while the selector is shown in build mode.
	 */
	public static boolean showingOverlay() {
		return 
				displaySettings ||
				displayHelp ||
				custom && displaySelector;
	}
	
	public static void clearOverlays() {
		// Overlays are left alone while a dialog is up, so nothing is cleared underneath it.
		if (DialogUtility.showingDialog) {
			return;
		} else {
			clearHelp();
			displaySettings = false;
			displaySelector = false;
		}
	}
	
	/**
	 * Resets every help flag and releases the help bitmaps, so the next help display reloads them.
	 */
	public static void clearHelp() {
		displayHelp = false;
		MenuSystem.displayHelp = false;
		MenuZoneCustom.displayCustomWorldHelp = false;
		BitmapManager.clearHelp();
		Grid.clearGridHighlight();
	}
	
	public static int gridOn = 0;
	private static int gridBlueprintColor;
	private static Paint paintGridBackgroundCustom;
	private static Rect BLUEPRINT_RECT;
			
	public static synchronized void drawGridBackgroundCustom(Canvas c) {
		if (paintGridBackgroundCustom == null) {
			paintGridBackgroundCustom = new Paint(paintBase);
			paintGridBackgroundCustom.setColor(gridBlueprintColor);
		}
		c.drawRect(BLUEPRINT_RECT, paintGridBackgroundCustom);
		Bitmap b = BitmapManager.returnBitmap(1130);
		c.drawBitmap(b, BLUEPRINT_RECT.left - (b.getWidth() / 2),BLUEPRINT_RECT.exactCenterY() - (b.getHeight() / 2),null);
		b = BitmapManager.returnBitmap(1131);
		c.drawBitmap(b, BLUEPRINT_RECT.right - (b.getWidth() / 2),BLUEPRINT_RECT.exactCenterY() - (b.getHeight() / 2), null);
		drawGrid(c, true);
	}
	
	private static synchronized void drawGrid(Canvas c, boolean drawCustom) {
		if (paintGrid == null) {
			paintGrid = new Paint(paintBase);
			paintGrid.setStrokeWidth(scaleX(1.0f));
		}
		
		if (drawCustom) {
			paintGrid.setColor(Color.WHITE);
			paintGrid.setAlpha(190);
		} else {
			paintGrid.setColor(Color.GRAY);
		}
		
		// The board is 8 columns by 12 rows, so 9 vertical and 13 horizontal lines are drawn. The
		// custom background always gets the full grid, whatever gridOn is.
		if (gridOn == 1 || drawCustom) {
			for (int xx = 0; xx <= 8; xx++) {
				c.drawLine(Grid.gridOffsetX + Grid.gridSizeX * xx, Grid.gridOffsetY, Grid.gridOffsetX + Grid.gridSizeX * xx, Grid.gridOffsetY + Grid.gridSizeY * 12, paintGrid);
			}
			
			for (int yy = 0; yy <= 12; yy++) {
				c.drawLine(Grid.gridOffsetX, Grid.gridOffsetY + Grid.gridSizeY * yy, Grid.gridOffsetX + Grid.gridSizeX * 8, Grid.gridOffsetY + Grid.gridSizeY * yy, paintGrid);
			}
		}
		
		// A gridOn value of 2 draws only the outer border of the board. Any other value besides 1
		// draws nothing unless drawCustom is set.
		if (gridOn == 2) {
			int xx = 0;
			c.drawLine(Grid.gridOffsetX + Grid.gridSizeX * xx, Grid.gridOffsetY, Grid.gridOffsetX + Grid.gridSizeX * xx, Grid.gridOffsetY + Grid.gridSizeY * 12, paintGrid);
			xx = 8;
			c.drawLine(Grid.gridOffsetX + Grid.gridSizeX * xx, Grid.gridOffsetY, Grid.gridOffsetX + Grid.gridSizeX * xx, Grid.gridOffsetY + Grid.gridSizeY * 12, paintGrid);
			int yy = 0;
			c.drawLine(Grid.gridOffsetX, Grid.gridOffsetY + Grid.gridSizeY * yy, Grid.gridOffsetX + Grid.gridSizeX * 8, Grid.gridOffsetY + Grid.gridSizeY * yy, paintGrid);
			yy = 12;
			c.drawLine(Grid.gridOffsetX, Grid.gridOffsetY + Grid.gridSizeY * yy, Grid.gridOffsetX + Grid.gridSizeX * 8, Grid.gridOffsetY + Grid.gridSizeY * yy, paintGrid);
		}
	}
	
	public static final int gridSizeX = calculateGridSizeX();
	public static final int gridSizeY = calculateGridSizeY();
	
	/**
	 * Centres the board on screen. For example, a width of 480 with a cell width of 50 gives (480
	 * - 400) / 2 = 40.
	 */
	public static final int gridOffsetX = (PopActivity.width - (Grid.gridSizeX * 8)) / 2;
	public static final int gridOffsetY = (PopActivity.height - (Grid.gridSizeY * 12)) / 2;
	
	public static float xWonFade = (PopActivity.width / 2) - (Grid.wWonFade / 2) + scaleX(37.0f); 
	public static float yWonFade = (PopActivity.height / 2) - (Grid.hWonFade / 2) + scaleY(15.0f);
	
	private static float stdMarginYAdj = (float) scaleY(8.0f);
	
	private static float stdW = (float) scaleMin(60.0f);
	public static float wUndoAdj = (float) scaleX(180.0f);
	public static float hUndoAdj = Grid.stdH;
	public static float xUndoAdj = (PopActivity.width / 2) - (Grid.wUndoAdj / 2);
	public static float yUndoAdj = PopActivity.height - Grid.stdMarginYBottomAdj - Grid.hUndoAdj - ((Grid.stdH - Grid.hUndoAdj) / 2);
	
	private static void drawUndo(Canvas c) {
		c.drawBitmap(BitmapManager.returnBitmap(1064), xUndoAdj, yUndoAdj, null);
		float tLeft = xUndoAdj + 0.085f * wUndoAdj;
		float tRight = xUndoAdj + wUndoAdj - stdW;
		float tWidth = tRight - tLeft;
		if (paintUndo == null) {			
			paintUndo = new Paint(Grid.paintBase);
			paintUndo.setColor(Color.BLACK);
			paintUndo.setStyle(Paint.Style.FILL);
			paintUndo.setTextSize(0.9f * hUndoAdj);
			paintUndo.setTypeface(Main.tf);
			paintUndo.setTextAlign(Paint.Align.CENTER);
		}
		
		int moves; 
		// Once the level is won, the count is frozen at wonMoveCount instead of following the
		// history size.
		if (won) {
			moves = wonMoveCount;
		} else {
			moves = getHistory().size();
		}
		int par;
		if (customPlay) {
			par = MenuZoneCustom.getCustomLevelSolutionLength(Level.currentLevel());
		} else {
			par = Level.solutionLengths[Level.currentLevel()];
		}
		// A par of 0 or less means no par is known. The count then shows alone, never turns red,
		// and reads like "12" rather than "12/10".
		paintUndo.setColor(par > 0 && moves > par ? Color.RED : Color.BLACK);
		
		String s = "" + moves + (par > 0 ? "/" + par : "");
		paintUndo.setTextScaleX(PopActivity.stretchXYRatio);
		float w = paintUndo.measureText(s);
		// Shrinks the text horizontally to fit the slot. For example, with tWidth 100 and a
		// measured width of 125, the scale becomes 0.8 times the stretch ratio.
		if (w > tWidth) {
			paintUndo.setTextScaleX((PopActivity.stretchXYRatio * tWidth) / w);
		}
		
		c.drawText(s, (float)(tLeft + tWidth / 2.0f), yUndoAdj + hUndoAdj * (custom ? 0.72f : 0.8f), paintUndo);
	}
	
	public static float wIndicatorAdj;
	public static float xLevelAdj;
	public static float yLevelAdj;
	public static float wLevelAdj;
	public static float hLevelAdj;
	
	private static float[] xIndicator;
	private static String[] textIndicator;
	
	private static Paint paintLevelIndicatorCustomIndex;
	private static Paint paintLevelCustomName;
	private static Path buildModeLevelIndexPath;
	
	private static void drawLevelIndicator(Canvas c) {
		if (paintLevel == null) {
			paintLevel = new Paint(Grid.paintBase);
			paintLevel.setColor(Color.BLACK);
			paintLevel.setStyle(Paint.Style.FILL);
			paintLevel.setTextSize(scaleY(52.0f));
			paintLevel.setTextScaleX(PopActivity.stretchXYRatio);
			paintLevel.setTypeface(Main.tf);
			paintLevel.setTextAlign(Paint.Align.CENTER);
		}
		
		if (paintLevelCustomName == null) {			
			paintLevelCustomName = new Paint(Grid.paintBase);
			paintLevelCustomName.setColor(Color.BLACK);
			paintLevelCustomName.setStyle(Paint.Style.FILL);
			paintLevelCustomName.setTextSize(BUILD_MODE_LEVEL_NAME_TEXT_SIZE);
			paintLevelCustomName.setTextScaleX(PopActivity.stretchXYRatio);
			paintLevelCustomName.setTypeface(Main.tf);
			paintLevelCustomName.setTextAlign(Paint.Align.CENTER);
			paintLevelCustomName.setSubpixelText(true);
		}
		
		if (paintLevelIndicatorCustomIndex == null) {
			paintLevelIndicatorCustomIndex = new Paint(Grid.paintBase);
			paintLevelIndicatorCustomIndex.setColor(Color.BLACK);
			paintLevelIndicatorCustomIndex.setStyle(Paint.Style.FILL);
			paintLevelIndicatorCustomIndex.setTextSize(scaleMin(30.0f));
			paintLevelIndicatorCustomIndex.setTextScaleX(PopActivity.stretchXYRatio);
			paintLevelIndicatorCustomIndex.setStrokeWidth(scaleX(2.9f));
			paintLevelIndicatorCustomIndex.setTypeface(Main.tf);
			paintLevelIndicatorCustomIndex.setTextAlign(Paint.Align.CENTER);
			paintLevelIndicatorCustomIndex.setSubpixelText(true);
		}
	
		drawRoundRect(c, xLevelAdj, yLevelAdj, wLevelAdj, hLevelAdj, 255, true);

		float tOffset = scaleY(11.0f);
		
		String checkmarkText = "";
		if (custom || customPlay && !customPlayOnly) {
			paintLevelCustomName.setTextSize(BUILD_MODE_LEVEL_NAME_TEXT_SIZE);
			paintLevelCustomName.setTextScaleX(PopActivity.stretchXYRatio);
			paintLevelCustomName.setColor(Color.BLACK);
			
			float triangleWidth = scaleMin(62.0f);
			float triangleHeight = triangleWidth;			
			RectF triangleRect = new RectF(0, 0, triangleWidth, triangleHeight);
			triangleRect.offset(xLevelAdj, -scaleY(5.0f));
			
			paintLevelIndicatorCustomIndex.setColor(Color.BLACK);
			c.drawLine(triangleRect.left, triangleRect.bottom, triangleRect.right, triangleRect.top, paintLevelIndicatorCustomIndex);
			
			// The path is built once from the rectangle of the first call. It only stays correct
			// while xLevelAdj keeps that first value.
			if (buildModeLevelIndexPath == null) {
				buildModeLevelIndexPath = new Path();
				buildModeLevelIndexPath.reset();
				buildModeLevelIndexPath.moveTo(triangleRect.left, triangleRect.bottom);
				buildModeLevelIndexPath.lineTo(triangleRect.right, triangleRect.top);
			}
			paintLevelIndicatorCustomIndex.setColor(Color.RED);
			int levelIndex = Level.currentLevel();
			// Single-digit indices fit upright in the corner triangle. Longer ones are drawn along
			// its diagonal.
			if (levelIndex < 10) {
				c.drawText(String.valueOf(levelIndex), xLevelAdj + scaleX(15.0f), scaleY(29.0f), paintLevelIndicatorCustomIndex);
			} else {
				c.drawTextOnPath(String.valueOf(levelIndex), buildModeLevelIndexPath, -scaleY(3.0f), -scaleY(3.0f), paintLevelIndicatorCustomIndex);
			}
			
			Bitmap renameIcon = BitmapManager.returnBitmap(1118);
			
			float xIconBuffer = scaleX(2.0f);
			float nameWidth = (((wLevelAdj / 2) - triangleWidth) + scaleX(8.0f)) * 2;
			float textCenterPoint = (PopActivity.width / 2) - scaleX(2.0f);
			String name = MenuZoneCustom.getCustomLevelName(Level.currentLevel(), true, paintLevelCustomName, nameWidth);
			float measuredWidth = paintLevelCustomName.measureText(name);
			// Long names are squeezed horizontally to fit, in the same proportional way as the
			// move counter.
			if (measuredWidth > nameWidth) {
				paintLevelCustomName.setTextScaleX((paintLevelCustomName.getTextScaleX() * nameWidth) / measuredWidth);
			}
			
			// The rename icon sits after the name but never left of the second indicator's right
			// edge.
			float xRenameIcon = Math.max(xIndicator[1] + wIndicatorAdj / 2.0f, textCenterPoint + paintLevelCustomName.measureText(name) / 2.0f + xIconBuffer);
			// Vertically centres the icon in the name's text height, clamped at 0 when the icon is
			// taller.
			float yRenameIcon = Math.max(0, (BUILD_MODE_LEVEL_NAME_TEXT_SIZE - renameIcon.getHeight()) / 2);
			
			tOffset = scaleY(8.0f);
			
			c.drawText(name, textCenterPoint, paintLevelCustomName.getTextSize() - tOffset, paintLevelCustomName);
			c.drawBitmap(renameIcon, xRenameIcon, yRenameIcon, null);
			
			boolean solved = customIsSolved();
			
			// The marker sits under the third indicator when solved in custom play, under the
			// second when unsolved in custom play, and under the first in every other case.
			float x = (solved && !custom && customPlay ? 
					xIndicator[2] : 
					(!solved && !custom && customPlay ? 
							xIndicator[1] : 
							xIndicator[0])) - wIndicatorAdj / 2.0f;
			
			float y = scaleY(43.0f);
			
			c.drawBitmap(BitmapManager.returnBitmap(1067), x, y, null);
			paintLevelCustomName.setTextSize(scaleY(44.0f));
			paintLevelCustomName.setTextScaleX(PopActivity.stretchXYRatio);
			y = scaleY(80.0f);
			
			// Indicators from grayIndex onwards are drawn grayed out
			int grayIndex;
			// In the editor, an empty or finishing board grays everything from the second
			// indicator on. An unsolved level grays from the third. A solved level grays none.
			if (!customPlay && burstablesEmptyOrMoribund()) {
				grayIndex = 1;
			} else if (!solved) {
				grayIndex = 2;
			} else {
				grayIndex = Integer.MAX_VALUE;
			}
			for (int i = 0; i < textIndicator.length; i++) {
				// The gray colour persists for every later indicator, because it is never reset
				// inside the loop.
				if (i == grayIndex) {
					paintLevelCustomName.setColor(Color.LTGRAY);
				}
				
				c.drawText(textIndicator[i], xIndicator[i], y, paintLevelCustomName);
			}
		} else if (customPlay && customPlayOnly) {
			String name = MenuZoneCustom.getCustomLevelName(Level.currentLevel(), true, paintLevel, wLevelAdj - scaleX(5.0f) * 2);
			
			c.drawText(name, PopActivity.width / 2, paintLevel.getTextSize() - tOffset, paintLevel);
			checkmarkText = String.valueOf(Level.currentLevel());
			c.drawText(checkmarkText, PopActivity.width / 2, 2 * (paintLevel.getTextSize() - tOffset) + scaleY(2.0f), paintLevel);
		} else {
			c.drawText(PopActivity.appInstance.getString(R.string.Level), PopActivity.width / 2, paintLevel.getTextSize() - tOffset, paintLevel);
			checkmarkText = Level.fromInt(Level.currentLevel());
			
			c.drawText(checkmarkText, (PopActivity.width / 2) - scaleX(3), 2 * (paintLevel.getTextSize() - tOffset) + scaleY(2.0f), paintLevel);
		}
		
		// Unlike the fade check, standalone custom play also treats an empty burstables list as
		// solved here.
		boolean winFadeLevelAssertion = !custom && !customPlay && Level.currentLevelComplete() || customPlay && customPlayOnly && (burstables.isEmpty() || MenuZoneCustom.getCustomLevelSolved(Level.currentLevel()));
		if (winFadeLevelAssertion) {
			Bitmap b = BitmapManager.returnBitmap(1002);
			// The checkmark's transparency follows weatherOpacity. The alpha is restored
			// afterwards because paintLevel is shared with the text.
			paintLevel.setAlpha(weatherOpacity);
			
			c.drawBitmap(b, (PopActivity.width / 2) + (paintLevel.measureText(checkmarkText) / 2) - scaleX(26.0f), -scaleY(37.0f), paintLevel);
					
			paintLevel.setAlpha(255);
		}
	}
}
