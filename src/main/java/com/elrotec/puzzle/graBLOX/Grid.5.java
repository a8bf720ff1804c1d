package com.elrotec.puzzle.graBLOX;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import java.util.ArrayList;

public class Grid {
	private static boolean custom;
	private static boolean customPlay;
	static boolean customPlayOnly;
	private static Burstables drag;

	public static final int gridSizeY = calculateGridSizeY();

	/* ## DISPLAY ## */
	public static float stretchYWon = Grid.stretchXWon;

	private static float xWonTextStart = PopActivity.width / 2 - Grid.wWonAdj / 6 - Grid.wWonAdj / 72;
	private static float yWonTextStart = PopActivity.height / 2 + Grid.hWonAdj / 5 - Grid.hWonAdj / 27;

	private static float xWonTextEnd = xWonTextStart + Grid.wWonAdj / 3;
	private static float yWonTextEnd = yWonTextStart - Grid.hWonAdj / 18;

	private static float xWonMessageStart = PopActivity.width / 2 - Grid.wWonAdj / 3 - Grid.wWonAdj / 42;
	private static float yWonMessageStart = PopActivity.height / 2 + Grid.hWonAdj / 24;

	private static float xWonMessageEnd = xWonMessageStart + Grid.wWonAdj * 2 / 3;
	private static float yWonMessageEnd = yWonMessageStart - Grid.hWonAdj / 8;

	private static float stdMarginXAdj = scaleX(10), stdMarginYAdj = scaleY(8);

	public static float xTitleAdj = stdMarginXAdj, yTitleAdj = stdMarginYAdj;

	public static float xResetAdj = stdMarginXAdj, yResetAdj = PopActivity.height - Grid.stdMarginYBottomAdj - Grid.hResetAdj;

	public static float wHelpAdj = Grid.stdW, hHelpAdj = Grid.stdH;
	public static float xHelpAdj = PopActivity.width - stdMarginXAdj - wHelpAdj,
			yHelpAdj = PopActivity.height - Grid.stdMarginYBottomAdj - hHelpAdj;

	public static float xSettingsAdj = PopActivity.width - stdMarginXAdj - Grid.wSettingsAdj,
			ySettingsAdj = stdMarginYAdj;
	static Paint paintBase;
	private static Paint paintRotateOverlay;
	private static Paint paintWonOverlay;
	private static Paint paintSelector;

	private static Paint paintWeather;
	public static ArrayList<Burstables> burstables;
	private static Vec2d cloudVec1, cloudVec2, cloudVec3;
	private static Vec2d gridHighlight;
	public static Vec2d sun;

	private static int weatherOpacity;
	private static boolean missedBackground;
	private static int missedBackgroundAlpha;

	public static boolean displayHelp;
	private static ArrayList<ArrayList<Burstables>> drawList;
	private static Path wonPath;

	public static float xUndoCustomAdj, yUndoCustomAdj;
	public static float wEraserAdj, hEraserAdj, xEraserAdj, yEraserAdj;
	public static float wSelectAdj, hSelectAdj;
	private static float xSelectAdj, ySelectAdj;
	private static float wSelectorAdj, hSelectorAdj, xSelectorAdj, ySelectorAdj;
	private static float wSelectorTabAdj, hSelectorTabAdj, xSelectorTabAdj, ySelectorTabAdj;
	private static final float SELECTOR_GAP_W;
	private static final float SELECTOR_GAP_H;
	private static final Rect GRID_RECT;

	private static boolean customPlayWin;
	private static Burstables.BurstType customBlox;
	private static boolean customEraser;
	public static boolean displaySelector;
	private static int displaySelectorCountdownHide;

	private static int oldCustomBloxTransitionFadeType;
	private static long oldCustomBloxTransitionFadeStartTime;
	private static float oldCustomBloxTransitionFadeDuration;
	private static Paint oldCustomBloxTransitionFadePaint;


	private enum DrawPrecedence {
		DyingBehind, Dying, DyingTopmost, Behind, Normal, AboveAverage, Topmost, _LENGTH_MUST_BE_LAST
	}

	private static synchronized void drawWeather(Canvas c) {
		/* display sun and clouds */

		if (customPlay && !customPlayOnly)
			weatherOpacity = 255;

		/* fade the sun and the middle cloud in */
		Paint p = null;
		if (weatherOpacity < 255) {
			// Opacity rises by 25 per frame and is held at 255; at 255 the paint stays null, so
			// the bitmaps draw unfaded.
			weatherOpacity = Math.min(255, weatherOpacity + 25);
			if (paintWeather == null) paintWeather = new Paint(paintBase);
			p = paintWeather;
			p.setAlpha(weatherOpacity);
		}

		int sunW = BitmapManager.returnBitmap(1015).getWidth(),
				sunH = BitmapManager.returnBitmap(1015).getHeight();

		// The sun is drawn centred on its point, and the cloud vectors are kept at one hundred
		// times their pixel value, so they are divided by 100 before centring.
		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1015)), sun.x - sunW / 2, sun.y - sunH / 2, p);
		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1016)),
				(cloudVec1.x / 100) - BitmapManager.returnBitmap(Integer.valueOf(1016)).getWidth() / 2,
				(cloudVec1.y / 100) - BitmapManager.returnBitmap(Integer.valueOf(1016)).getHeight() / 2, null);
		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1017)),
				(cloudVec2.x / 100) - BitmapManager.returnBitmap(Integer.valueOf(1017)).getWidth() / 2,
				(cloudVec2.y / 100) - BitmapManager.returnBitmap(Integer.valueOf(1017)).getHeight() / 2, p);
		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1018)),
				(cloudVec3.x / 100) - BitmapManager.returnBitmap(Integer.valueOf(1018)).getWidth() / 2,
				(cloudVec3.y / 100) - BitmapManager.returnBitmap(Integer.valueOf(1018)).getHeight() / 2,
				null);
	}

	private static synchronized void drawWon(Canvas c) {

		/* dim the display behind the message */
		if (paintWonOverlay == null) {
			paintWonOverlay = new Paint(paintBase);
			paintWonOverlay.setTypeface(Main.tf);
			paintWonOverlay.setTextAlign(Paint.Align.CENTER);
			paintWonOverlay.setColor(0xff000000);
		}
		// The overlay paint is reused for text, so its alpha is set to 120 for the dimming
		// rectangle and then back to 255 for the text.
		paintWonOverlay.setAlpha(120);
		c.drawRect(0, 0, PopActivity.width, PopActivity.height, paintWonOverlay);


		paintWonOverlay.setAlpha(255);

		Bitmap b = BitmapManager.returnBitmap(1020);

		c.drawBitmap(b, PopActivity.width / 2 - b.getWidth() / 2, PopActivity.height / 2 - b.getHeight() / 2, null);

		paintWonOverlay.setTextSize(40f * stretchYWon);

		// A custom-play win shows a "MY-" label with the level number; other wins show the name
		// from Level.fromInt.
		String s = customPlay && customPlayWin ? "MY-" + Level.currentLevel() : Level.fromInt(Level.currentLevel());
		wonPath.reset();
		wonPath.moveTo(xWonTextStart, yWonTextStart);
		wonPath.lineTo(xWonTextEnd, yWonTextEnd);
		c.drawTextOnPath(s, wonPath, 0, 0, paintWonOverlay);


		paintWonOverlay.setTextSize(68f * stretchYWon);

		wonPath.reset();
		wonPath.moveTo(xWonMessageStart, yWonMessageStart);
		wonPath.lineTo(xWonMessageEnd, yWonMessageEnd);

		c.drawTextOnPath(PopActivity.appInstance.getString(R.string.youWon), wonPath, 0, 0, paintWonOverlay);

	}

	private static synchronized void drawBackground(Canvas c) {
		boolean canDraw = true;

		Bitmap background = BitmapManager
				.returnBitmap((customPlay && !customPlayOnly) ? 1072 : 1019);
		/* draw default background to avoid blackness due to render shortfalls */
		if (background == null || background.isRecycled()) canDraw = false;

		// A missing, recycled or too-short background is covered with the plain 1072 fill plus a
		// bottom image, so the screen never shows black; the flag set here makes the real
		// background fade in later.
		if (!canDraw || background.getHeight() < PopActivity.height) {
			c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1072)), 0, 0, null);

			missedBackground = true;
			try {
				Bitmap b = canDraw ? background : BitmapManager.returnBitmap(1079);
				c.drawBitmap(b, 0, PopActivity.height - b.getHeight(), null);
			} catch (Throwable e) {
				Log.d("Grid.draw", Main.getStackTrace(e));
			}
		} else {
			Paint p = null;
			if (missedBackground) {
				c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1072)), 0, 0, null);
				Bitmap b = BitmapManager.returnBitmap(1079);
				c.drawBitmap(b, 0, PopActivity.height - b.getHeight(), null);
				p = new Paint(paintBase);
				p.setAlpha(missedBackgroundAlpha);
				missedBackgroundAlpha += 15;
				if (missedBackgroundAlpha >= 255) {
					missedBackgroundAlpha = 255;
					missedBackground = false;
				}
			}
			c.drawBitmap(background, 0, 0, p);
		}
	}

	private static synchronized void drawBurstables(Canvas c) {

		ArrayList<Burstables> rotateOverlayBlox = null;
		/* clear the drawlist to prepare it to be resorted */
		if (drawList.isEmpty()) {
			for (int i = 0; i < DrawPrecedence._LENGTH_MUST_BE_LAST.ordinal(); i++)
				drawList.add(new ArrayList<Burstables>());
		} else {
			for (ArrayList<Burstables> b : drawList) {
				b.clear();
			}
		}

		/* sort for correct z-drawing order */
		for (Burstables b : burstables) {
			if (custom) {
				if (b.gridLOC.equals(gridHighlight)) {
					// if it's not the current Drag, set it to display popped
					if (b != drag) {
						b.setDrawPopped(true);
						b.drawShadow = false;

						// A selector-dragged instance under the highlight is made fully
						// transparent, so only the dragged copy shows in that cell.
						if (isSelectorDragInstance(b)) b.bitBurstAlpha = 0;
					}

				} else // else pop it back down
				if (b.getDrawPopped() && !b.dying) {
					b.setDrawPopped(false);
					b.drawShadow = true;
					b.bitBurstAlpha = 255;
					b.startBounce();
				}

				// The dragged piece is kept out of every bucket and drawn last, after the rotate
				// overlay, so it always sits above everything else.
				if (b == drag) continue;

				// Animating pieces skip the normal sorting through continue, so they land in
				// AboveAverage when dying and in Topmost otherwise, whatever their drawBehind or
				// topmost flags say.
				if (b.isAnimDest()) {
					drawList.get(b.dying ? DrawPrecedence.AboveAverage.ordinal() : DrawPrecedence.Topmost.ordinal())
							.add(b);
					if (inDiscardZone(b)) {
						b.bitBurstAlpha = 128;
						b.drawShadow = false;
					} else {
						b.bitBurstAlpha = 255;
						b.drawShadow = true;
					}
					continue;
				} else if (b.needsRotateOverlay && b.rotateOverlayStartTime != -1) {
					if (rotateOverlayBlox == null) rotateOverlayBlox = new ArrayList<Burstables>();
					rotateOverlayBlox.add(b);
				}

			}
			if (b.dying) {
				if (b.drawBehind) {
					drawList.get(DrawPrecedence.DyingBehind.ordinal()).add(b);
				} else if (!b.topmost) {
					drawList.get(DrawPrecedence.Dying.ordinal()).add(b);
				} else {
					drawList.get(DrawPrecedence.DyingTopmost.ordinal()).add(b);
				}
			} else if (b.drawBehind) {
				drawList.get(DrawPrecedence.Behind.ordinal()).add(b);
			} else if (!b.topmost) {
				drawList.get(DrawPrecedence.Normal.ordinal()).add(b);
			} else {
				drawList.get(DrawPrecedence.Topmost.ordinal()).add(b);
			}
		}

		/* draw blox */
		for (ArrayList<Burstables> dl : drawList) {
			for (Burstables b : dl) b.drawShadow(c);
			for (Burstables b : dl) b.drawMe(c);
			// Emptying each bucket after drawing leaves no references to burstables held between
			// frames.
			dl.clear(); // clean up references
		}


		if (custom) {
			drawRotateOverlay(c, rotateOverlayBlox);

			if (drag != null) {
				if (inDiscardZone(drag)) {
					drag.bitBurstAlpha = 128;
					drag.drawShadow = false;
				} else {
					drag.bitBurstAlpha = 255;
					drag.drawShadow = true;
				}
				drag.drawShadow(c);
				drag.drawMe(c);
			}
		}
	}

	private static void drawRotateOverlay(Canvas c, ArrayList<Burstables> bb) {
		if (bb != null) {
			for (Burstables b : bb) {
				if (paintRotateOverlay == null) {
					paintRotateOverlay = new Paint(paintBase);
					paintRotateOverlay.setTextAlign(Paint.Align.CENTER);
					paintRotateOverlay.setTypeface(Main.tf);
				}

				paintRotateOverlay.setColor(0xff000000);
				paintRotateOverlay.setAlpha(b.rotateOverlayAlpha);
				paintRotateOverlay.setStyle(Paint.Style.FILL);
				paintRotateOverlay.setTextSize(gridSizeY * b.rotateOverlayScale);
				// Each glyph is drawn twice, a black fill and then a white outline of width
				// scaleX(1), so it stays readable on any tile.
				c.drawText("\u21BB", b.POS.x, b.POS.y + gridSizeY / 2, paintRotateOverlay);

				paintRotateOverlay.setColor(0xffffffff);
				paintRotateOverlay.setAlpha(b.rotateOverlayAlpha);
				paintRotateOverlay.setStyle(Paint.Style.STROKE);
				paintRotateOverlay.setStrokeWidth(scaleX(1));
				c.drawText("\u21BB", b.POS.x, b.POS.y + gridSizeY / 2, paintRotateOverlay);

				paintRotateOverlay.setColor(0xff000000);
				paintRotateOverlay.setAlpha(b.rotateOverlayAlpha);
				paintRotateOverlay.setStyle(Paint.Style.FILL);
				// The text size is halved for the "tap" line, which is then placed one of the new
				// text heights below the arrow's baseline.
				paintRotateOverlay.setTextSize(paintRotateOverlay.getTextSize() / 2); // two line message
				c.drawText(PopActivity.appInstance.getString(R.string.tap), b.POS.x, b.POS.y + gridSizeY / 2 + paintRotateOverlay
						.getTextSize(), paintRotateOverlay);

				paintRotateOverlay.setColor(0xffffffff);
				paintRotateOverlay.setAlpha(b.rotateOverlayAlpha);
				paintRotateOverlay.setStyle(Paint.Style.STROKE);
				paintRotateOverlay.setStrokeWidth(scaleX(1));
				c.drawText(PopActivity.appInstance.getString(R.string.tap), b.POS.x, b.POS.y + gridSizeY / 2 + paintRotateOverlay
						.getTextSize(), paintRotateOverlay);

			}
		}
	}


	private static boolean inDiscardZone(Burstables b) {
		return b != null && inDiscardZone(b.POS);
	}


	private static boolean inDiscardZone(Vec2d pos) {
		// Positions are cut to int before the test, and any point outside GRID_RECT counts as
		// discard, so the edge follows Rect.contains, which includes left and top but not right
		// and bottom.
		return !GRID_RECT.contains((int) pos.x, (int) pos.y);
	}

	private static void drawCustom(Canvas c, boolean drawBurstables) {

		/* draw background and formatting */
		Bitmap background = BitmapManager.returnBitmap(1129);

		if (background == null) {
			c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1072)), 0, 0, null);
			drawGridBackgroundCustom(c);
		} else {
			c.drawBitmap(background, 0, 0, null);
		}

		drawWeatherCustom(c);

		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1066)), xTitleAdj, yTitleAdj, null);
		drawLevelIndicator(c);

		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1082)), xSettingsAdj, ySettingsAdj, null);
		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1065)), xResetAdj, yResetAdj, null);
		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1102)), xUndoCustomAdj, yUndoCustomAdj, null);
		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1068)), xHelpAdj, yHelpAdj, null);

		if (displayHelp) {
			// While help is shown the grid highlight is cleared each frame; on help page 2 with
			// the selector closed it is set again to the help's cell.
			clearGridHighlight();
			if (!displaySelector && CustomHelpHelpers.currentHelpPage == 2) {
				CustomHelpHelpers.setGridHighlightIfNull(CustomHelpHelpers.gridLocHighlight);
			}
		}

		if (customEraser)
			drawCircleHighlight(c, xEraserAdj + wEraserAdj / 2, yEraserAdj + hEraserAdj / 2);
		else
			drawCircleHighlight(c, xSelectAdj + wSelectAdj / 2, ySelectAdj + hSelectAdj / 2);

		drawCustomBlox(c);
		drawGridHighlight(c);
		if (drawBurstables) drawBurstables(c);
		drawDoNotTouch(c);

		// The selector is still drawn while its hide countdown runs, but never over help.
		if ((displaySelector || (displaySelectorCountdownHide > 0)) && !displayHelp) drawSelector(c);


	}

	private static void drawCustomBlox(Canvas c) {

		Paint piecePaint = paintBase;

		if (oldCustomBloxTransitionFadeType != -1) {
			// Alpha grows linearly from 0 to 255 over the fade duration; for example 150 ms into a
			// 300 ms fade gives 127. The old icon is drawn at 255 minus that, so the two icons
			// cross-fade.
			int newCustomBloxAlpha = (int) (((System.currentTimeMillis() - oldCustomBloxTransitionFadeStartTime) / oldCustomBloxTransitionFadeDuration) * 255);

			if (newCustomBloxAlpha >= 255) {
				oldCustomBloxTransitionFadeType = -1;
			} else {
				Bitmap oldPiece = Level.typeIcon(Burstables.burstTypes[oldCustomBloxTransitionFadeType]);
				oldCustomBloxTransitionFadePaint.setAlpha(255 - newCustomBloxAlpha);
				c.drawBitmap(oldPiece, null, scaleRect(oldPiece, .95f, xSelectAdj + wSelectAdj / 2 - oldPiece.getWidth() / 2, ySelectAdj + hSelectAdj / 2 - oldPiece.getHeight() / 2, false), oldCustomBloxTransitionFadePaint);
				// The new icon shares the fade paint so it is drawn at the rising alpha; paintBase
				// is used again once the fade ends and the type is set back to -1.
				piecePaint = oldCustomBloxTransitionFadePaint; // setup to reset
				piecePaint.setAlpha(newCustomBloxAlpha);
			}
		}

		Bitmap piece = Level.typeIcon(customBlox);
		c.drawBitmap(piece, null, scaleRect(piece, .95f, xSelectAdj + wSelectAdj / 2 - piece.getWidth() / 2, ySelectAdj + hSelectAdj / 2 - piece.getHeight() / 2, false), piecePaint);

		piece = BitmapManager.returnBitmap(1100);
		c.drawBitmap(piece, null, scaleRect(piece, .95f, xEraserAdj, yEraserAdj, false), paintBase);
	}

	/**
	 * Returns the bounds of a bitmap, inset on each side by (1 - percent) of its size and moved
	 * to the given offset, either before or after the inset.
	 *
	 * @param b                b to scale
	 * @param percent          amount to scale
	 * @param xOffset          offset at draw
	 * @param yOffset          offset at draw
	 * @param offsetAfterScale should we offset this post or pre scale
	 * @return rectF of the scaled
	 */
	private static RectF scaleRect(Bitmap b, float percent, float xOffset, float yOffset, boolean offsetAfterScale) {
		// Each side is inset by (1 - percent) of the full size, so .95 on a 100 px wide bitmap
		// gives 5 px per side and a 90 px wide rectangle, not 95.
		RectF rf = new RectF(0, 0, b.getWidth(), b.getHeight());

		// Offsetting first puts the top-left corner of the inset rectangle at offset plus inset;
		// offsetting last puts that corner exactly at the offset.
		if (!offsetAfterScale) rf.offsetTo(xOffset, yOffset);

		float rScale = (1f - percent);
		rf.inset(b.getWidth() * rScale, b.getHeight() * rScale);

		if (offsetAfterScale) rf.offsetTo(xOffset, yOffset);

		return rf;
	}

	private static void drawSelector(Canvas c) {

		if (paintSelector == null) {
			paintSelector = new Paint(paintBase);
			paintSelector.setColor(0xff000000);
			paintSelector.setAlpha(165);
		}

		c.drawRect(0, 0, PopActivity.width, PopActivity.height, paintSelector);

		c.save();

		// The tab is clipped at the top of the selector panel, and its height is padded by
		// scaleY(50), so its lower rounded corners fall below the clip and the tab seems to join
		// the panel.
		c.clipRect(0, 0, PopActivity.width, ySelectorAdj);

		int selectorAlpha = 218;
		int selectorTabYOffset = scaleY(50);
		drawRoundRect(c, xSelectorTabAdj, ySelectorTabAdj, wSelectorTabAdj, selectorTabYOffset + hSelectorTabAdj, selectorAlpha, false);


		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1068)),
				xSelectorTabAdj + wSelectorTabAdj / 2 - wHelpAdj / 2,
				ySelectorTabAdj + (hSelectorTabAdj / 2 - hHelpAdj / 2), null);

		// The clip is lifted before the panel is drawn, otherwise the panel itself would be cut
		// away.
		c.restore();
		drawRoundRect(c, xSelectorAdj, ySelectorAdj, wSelectorAdj, hSelectorAdj, selectorAlpha, false);


		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1127)), stdMarginXAdj, stdMarginYAdj, null);

		int dragType = drag != null ? drag.getTypeIndex() : -1;

		for (int i = 0; i < Level.levelTypeKeys.length; i++) {
			Burstables.BurstType t = Level.levelTypes.get(Level.levelTypeKeys[i]);
			Bitmap piece = Level.typeIcon(t);

			// Icons are laid out three per row, one per SELECTOR_GAP cell, centred in that cell;
			// for example index 4 goes to column 1, row 1.
			float centerX = xSelectorAdj + SELECTOR_GAP_W * (i % 3) + SELECTOR_GAP_W / 2;
			float centerY = ySelectorAdj + SELECTOR_GAP_H * (i / 3) + SELECTOR_GAP_H / 2;

			if (!customEraser && t == customBlox) drawCircleHighlight(c, centerX, centerY);

			// The icon of the type being dragged is left out of its slot, because the dragged
			// piece is drawn on top at the end instead.
			if (t.ordinal() != dragType) {
				c.drawBitmap(piece, null, scaleRect(piece, .95f, centerX - piece.getWidth() / 2, centerY - piece
						.getHeight() / 2, false), paintBase);
			}
		}

		if (drag != null) drag.drawMe(c);
	}

}
