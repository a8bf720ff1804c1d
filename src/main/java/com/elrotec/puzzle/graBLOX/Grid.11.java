package com.elrotec.puzzle.graBLOX;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Grid {

	public static final int ROUNDRECT_RADIUS;
	
	
	private static boolean customEraser = false;
	
	public static float xResetAdj = stdMarginXAdj;
	
	public static float wUndoCustomAdj;
	public static float hUndoCustomAdj;
	
	public static float xUndoCustomAdj;
	public static float yUndoCustomAdj;
	
	
	public static float hEraserAdj;
	public static float yEraserAdj;
	
	static Paint paintBase;

	public static class CustomHelpHelpers{
		private static Paint buildModeOverlayButtonPaint = null;
		private static Paint buildModeOverlayRedNextPaint = null;
		private static Paint solveModeOverlayTextBoxPaint = null;
		private static Path buildModeOverlayButtonPath = null;
		private static Path buildModeOverlayButtonWithErasePath = null;
		public static int currentHelpPage = 1;
		private static Bitmap solveModeTopHand = null;
		private static float xSolveModeTopHandAdj = xLevelAdj + wLevelAdj - 0.5f * MenuSystem.wHandAdj;
		private static float ySolveModeTopHandAdj = yLevelAdj + hLevelAdj - 0.4f * MenuSystem.hHandAdj;
		private static float xSolveModeTopRoundRect = xTitleAdj + wTitleAdj / 2f;
		private static float wSolveModeTopRoundRect = xSettingsAdj + wSettingsAdj / 2f - xSolveModeTopRoundRect;
		private static float hSolveModeTopRoundRect = Grid.scaleY( 120 );
		private static float ySolveModeTopRoundRect = yLevelAdj + hLevelAdj + 0.45f * MenuSystem.hHandAdj;
		private static float[] buildModeOverlayGridCircle = new float[]{Grid.gridOffsetX + 4.5f * Grid.gridSizeX, Grid.gridOffsetY + 4.5f * Grid.gridSizeY, 1.65f * Grid.gridSizeY};
		private static float[] buildModeOverlaySelectCircle = new float[] { xSelectAdj + wSelectAdj/2, ySelectAdj + hSelectAdj/2, scaleX(39) };
		private static float yRedNextText = PopActivity.height/2 - scaleY(5);
		

		/**
		 * Draws the build-mode help for currentHelpPage. Pages 1 and 2 cut circular holes, page 3
		 * cuts a hole around the buttons, and any other value gives a full black overlay with the
		 * level indicator. Text boxes, hands and navigation arrows are drawn on top afterwards, so
		 * they sit above the dimming.
		 */
		private static void drawBuildModeOverlay(Canvas c) {
			if (currentHelpPage == 1) {
				MenuSystem.TutorialHelpers.drawCirclesOnOverlayPath(c, new float[][] { buildModeOverlaySelectCircle });
			} else if (currentHelpPage == 2) {
				MenuSystem.TutorialHelpers.drawCirclesOnOverlayPath(c, buildModeOverlayGridCircle, buildModeOverlaySelectCircle);
			} else if (currentHelpPage == 3) {
				// The paint and both paths are built once on first use and then cached in static
				// fields. Later changes to screen size or button positions do not rebuild them.
				if (buildModeOverlayButtonPaint == null) {
					buildModeOverlayButtonPaint = new Paint(paintBase);
					buildModeOverlayButtonPaint.setColor(Color.BLACK);
					buildModeOverlayButtonPaint.setStyle(Paint.Style.FILL);
					buildModeOverlayButtonPaint.setAlpha(165);
				}
				if (buildModeOverlayButtonPath == null) {
					
					buildModeOverlayButtonPath = new Path();
					// Even-odd fill turns the round rect added below into a hole in the
					// full-screen rectangle, so the row of buttons shows through the dimmed
					// overlay.
					buildModeOverlayButtonPath.setFillType(Path.FillType.EVEN_ODD);
					buildModeOverlayButtonPath.reset();
					
					// Black outer rect
					buildModeOverlayButtonPath.moveTo(0.0f, 0.0f);
					buildModeOverlayButtonPath.lineTo(PopActivity.width, 0.0f);
					buildModeOverlayButtonPath.lineTo(PopActivity.width, PopActivity.height);
					buildModeOverlayButtonPath.lineTo(0.0f, PopActivity.height);
					buildModeOverlayButtonPath.close();
					
					// hole around the button row, centered vertically in the space below it
					final float yOffset = (PopActivity.height - (yUndoCustomAdj + hUndoCustomAdj))/2;
					// Half the reset button's x offset, so the hole's left edge falls midway
					// between the screen edge and the reset button.
					final float xAdjusted = (xResetAdj) /2;
					
					final float top = yUndoCustomAdj - yOffset;
					final float bottom = yUndoCustomAdj + hUndoCustomAdj + yOffset;
					final float left = xAdjusted;
					final float right = xUndoCustomAdj + wUndoCustomAdj + xAdjusted;
										
					RectF path = new RectF(left,top,right,bottom);
					
					buildModeOverlayButtonPath.addRoundRect(path, ROUNDRECT_RADIUS, ROUNDRECT_RADIUS, Path.Direction.CW);
				}
				if (buildModeOverlayButtonWithErasePath == null) {
					
					buildModeOverlayButtonWithErasePath = new Path();
					buildModeOverlayButtonWithErasePath.setFillType(Path.FillType.EVEN_ODD);
					buildModeOverlayButtonWithErasePath.reset();
					
					// Black outer rect
					buildModeOverlayButtonWithErasePath.moveTo(0.0f, 0.0f);
					buildModeOverlayButtonWithErasePath.lineTo(PopActivity.width, 0.0f);
					buildModeOverlayButtonWithErasePath.lineTo(PopActivity.width, PopActivity.height);
					buildModeOverlayButtonWithErasePath.lineTo(0.0f, PopActivity.height);
					buildModeOverlayButtonWithErasePath.close();
					
					// hole around the button row including the eraser
					final float top = yEraserAdj + hEraserAdj / 2 - scaleX(42) - scaleY(1);
					final float bottom =  yEraserAdj + hEraserAdj / 2 + scaleX(42) + scaleY( 1 );
					final float horizontalAdjustment = scaleX(4);
					final float left = xResetAdj - horizontalAdjustment;
					final float right = xUndoCustomAdj+wUndoCustomAdj + horizontalAdjustment;
										
					RectF path = new RectF(left,top,right,bottom);
					
					buildModeOverlayButtonWithErasePath.addRoundRect(path, ROUNDRECT_RADIUS, ROUNDRECT_RADIUS, Path.Direction.CW);
				}

				// Chooses the hole that also covers the eraser when customEraser is set. Both
				// paths are built even though only one is drawn.
				c.drawPath(customEraser ? buildModeOverlayButtonWithErasePath : buildModeOverlayButtonPath, buildModeOverlayButtonPaint);
			} else {
				MenuSystem.TutorialHelpers.drawBlackOverlay(c);
				drawLevelIndicator( c );
			}
			
			// draw textboxes of instructions
			drawBuildModeOverlayTextBoxes(c);
			
			// draw front hands
			drawBuildModeOverlayHands(c);
			
			// draw next/back buttons
			if (canNavigateHelpBackward()) {
				Bitmap bitmapPrev = BitmapManager.returnBitmap( 1099 );
				c.drawBitmap(bitmapPrev, MenuZoneCustom.xPrevAdj, MenuZoneCustom.yPrevAdj, null);
			}

			if (canNavigateHelpForward()) {
				Bitmap bitmapNext = BitmapManager.returnBitmap( 1123 );
				c.drawBitmap(bitmapNext, MenuZoneCustom.xNextAdj, MenuZoneCustom.yNextAdj, null);
			}
			
			// Only the first page points the player at the next button.
			if (currentHelpPage == 1) {
				drawRedNext(c);
			}
		}
		
		/**
		 * Draws "next" in red with a black outline, then a red line with a black border leading
		 * toward the next button.
		 */
		private static void drawRedNext(Canvas c) {
			
			if (buildModeOverlayRedNextPaint == null) {
				buildModeOverlayRedNextPaint = newPaintBase();

				buildModeOverlayRedNextPaint.setTextScaleX(PopActivity.stretchXYRatio);
				buildModeOverlayRedNextPaint.setTextAlign(Paint.Align.CENTER);
				buildModeOverlayRedNextPaint.setTypeface(Main.tf);
				buildModeOverlayRedNextPaint.setTextSize(scaleY(100));
			}
			
			float xText = PopActivity.width/2 + scaleX( 10 );
			
			// Fill is drawn first and the stroke on top, so the black outline sits over the red
			// glyph edges.
			buildModeOverlayRedNextPaint.setColor(Color.RED);
			buildModeOverlayRedNextPaint.setStyle( Paint.Style.FILL);
			c.drawText(PopActivity.appInstance.getString(R.string.next), xText, yRedNextText ,buildModeOverlayRedNextPaint);
			buildModeOverlayRedNextPaint.setColor(Color.BLACK);
			buildModeOverlayRedNextPaint.setStyle( Paint.Style.STROKE);
			buildModeOverlayRedNextPaint.setStrokeWidth(scaleX(5));
			buildModeOverlayRedNextPaint.setStrokeCap(Paint.Cap.BUTT);
			c.drawText(PopActivity.appInstance.getString(R.string.next), xText, yRedNextText,buildModeOverlayRedNextPaint);
			
			// outlined line from the text towards the next button
			float xArrowStart = buildModeOverlayRedNextPaint.measureText(PopActivity.appInstance.getString(R.string.next))/2 + xText + scaleX(10);
			float xArrowEnd = MenuZoneCustom.xNextAdj - scaleX(20);
			float yArrow1 = PopActivity.height/2 - scaleY(25);
			float yArrow2 = PopActivity.height/2 - scaleY(10);
			// The wide black line is drawn before the narrower red line, so a black border about 5
			// scaled units wide shows on each side.
			buildModeOverlayRedNextPaint.setColor(Color.BLACK);
			buildModeOverlayRedNextPaint.setStrokeWidth(scaleX(20));
			buildModeOverlayRedNextPaint.setStrokeCap(Paint.Cap.SQUARE);
			c.drawLine(xArrowStart, yArrow1, xArrowEnd, yArrow2, buildModeOverlayRedNextPaint);
			buildModeOverlayRedNextPaint.setColor(Color.RED);
			buildModeOverlayRedNextPaint.setStrokeWidth(scaleX(10));
			c.drawLine(xArrowStart,yArrow1,xArrowEnd,yArrow2, buildModeOverlayRedNextPaint);
			
		}

		/**
		 * Draws the solve-mode help: black overlay, level indicator, a message box under the level
		 * indicator and a rotated hand pointing at it.
		 */
		private static void drawSolveModeOverlay(Canvas c) {

			MenuSystem.TutorialHelpers.drawBlackOverlay(c);

			drawLevelIndicator( c );

			if (solveModeOverlayTextBoxPaint == null) {
				solveModeOverlayTextBoxPaint = newPaintBase();
				solveModeOverlayTextBoxPaint.setStyle(Paint.Style.FILL);
				solveModeOverlayTextBoxPaint.setColor(Color.BLACK);
				solveModeOverlayTextBoxPaint.setTextSize(scaleY(40));
				solveModeOverlayTextBoxPaint.setStrokeWidth(scaleY(3));
				solveModeOverlayTextBoxPaint.setTextScaleX(PopActivity.stretchXYRatio);
				solveModeOverlayTextBoxPaint.setTextAlign(Paint.Align.CENTER);
				solveModeOverlayTextBoxPaint.setTypeface(Main.tf);
			}

			// top msg
			drawRoundRect(c, xSolveModeTopRoundRect, ySolveModeTopRoundRect, wSolveModeTopRoundRect, hSolveModeTopRoundRect, 255, false);
			
			float yAdj = scaleYf(8);
			String msg1a = PopActivity.appInstance.getString(R.string.customHelpSolvePageMessage1a);
			String msg1b = PopActivity.appInstance.getString( R.string.customHelpSolvePageMessage1b );
			float x = xSolveModeTopRoundRect + wSolveModeTopRoundRect/2;

			// The two lines sit around the box centre. The first baseline is a third of the text
			// size above it and the second two thirds below, so both are offset by 8 scaled units.
			float y1 = ySolveModeTopRoundRect + hSolveModeTopRoundRect / 2 - solveModeOverlayTextBoxPaint.getTextSize() / 3 + yAdj;
			float y2 = ySolveModeTopRoundRect + hSolveModeTopRoundRect / 2 + 2 * solveModeOverlayTextBoxPaint.getTextSize() / 3 + yAdj;

			// shrink the text horizontally if the first line does not fit the box
			float maxTextWidth = wSolveModeTopRoundRect;
			// Leaves 26 scaled units of padding. The scale factor is stored on the cached paint,
			// so a shrink carries over to later frames and to msg1b, and each further overflow
			// multiplies the scale again.
			if (solveModeOverlayTextBoxPaint.measureText(msg1a) > maxTextWidth - scaleX(26)) {
				solveModeOverlayTextBoxPaint.setTextScaleX(solveModeOverlayTextBoxPaint.getTextScaleX()*(maxTextWidth - scaleX(26))/solveModeOverlayTextBoxPaint.measureText(msg1a));
			}

			c.drawText(msg1a,x,y1,solveModeOverlayTextBoxPaint);
			c.drawText(msg1b, x, y2, solveModeOverlayTextBoxPaint);
			
			// hand
			if (solveModeTopHand == null) {
				solveModeTopHand = BitmapManager.returnBitmap(1121);
				Matrix rotateMatrix = new Matrix();
				rotateMatrix.postRotate(-5);
				solveModeTopHand = Bitmap.createBitmap(solveModeTopHand, 0, 0, solveModeTopHand.getWidth(), solveModeTopHand.getHeight(), rotateMatrix, true);
			}
			c.drawBitmap(solveModeTopHand, xSolveModeTopHandAdj, ySolveModeTopHandAdj, null);
			
		}
	}

}
