package com.elrotec.puzzle.graBLOX;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Grid {

	private static boolean custom;
	private static boolean customPlay;
	static boolean customPlayOnly;
	public static final int gridSizeX = calculateGridSizeX();
	public static final int gridSizeY = calculateGridSizeY();
	public static final int gridOffsetX = (PopActivity.width - (Grid.gridSizeX * 8)) / 2;
	public static final int gridOffsetY = (PopActivity.height - (Grid.gridSizeY * 12)) / 2;
	public static final int ROUNDRECT_RADIUS;
	private static int navButtonTouchOffsetX;
	private static int navButtonTouchOffsetY;
	
	public static float wUndoCustomAdj;
	public static float xUndoCustomAdj;
	public static float yUndoCustomAdj;
	
	public static float wSelectAdj;
	public static float hSelectAdj;
	private static float xSelectAdj;
	private static float ySelectAdj;
	
	public static float xLevelAdj;
	public static float yLevelAdj;
	public static float wLevelAdj;
	public static float hLevelAdj;

	/////////////////////////////////////////////////////***CustomHelpHelpers***/////////////////////////////////////////////////////////////////////////////
	public static class CustomHelpHelpers{
		
		private static void drawCustomHelp(Canvas c) {
			if(Grid.customPlay == true && Grid.customPlayOnly == false) { drawSolveModeOverlay(c); }
			else { drawBuildModeOverlay(c); }
			
			c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1127)), MenuSystem.xBackAdj, MenuSystem.yBackAdj, null);
		}
		
		/**
		 * Pages run 1 to 4 and only step while custom is set. navigateHelpForward and
		 * navigateHelpBackward also clamp, so currentHelpPage stays in 1 to 4 even if they are
		 * called without these checks.
		 */
		private static boolean canNavigateHelpForward() {
			if(Grid.custom) {
				if(currentHelpPage < 4) { return true; }
			}
			return false;
		}
		
		private static boolean canNavigateHelpBackward() {
			if(Grid.custom) {
				if(currentHelpPage > 1) { return true; }
			}
			return false;
		}
		
		private static void navigateHelpForward() {
			currentHelpPage++;
			if(currentHelpPage > 4) { currentHelpPage = 4; }
		}
		
		private static void navigateHelpBackward() {
			currentHelpPage--;
			if(currentHelpPage < 1) { currentHelpPage = 1; }
		}
		
		private static Paint buildModeOverlayTextBoxPaint = null;
		public static int currentHelpPage = 1;

		private static Bitmap buildModePage1Hand = null; //instance of image
		/**
		 * These static initializers read Grid's statics and MenuSystem values once, when this
		 * nested class is first loaded. If the select, undo or level adjustments have not been set
		 * by then, the positions keep the values seen at that moment and are not recomputed.
		 */
		private static float xBuildModePage1HandAdj = xSelectAdj + ((wSelectAdj) / 2);
		private static float yBuildModePage1HandAdj = ySelectAdj - (MenuSystem.hHandAdj);

		private static Bitmap buildModePage2Hand = null; //instance of image
		private static float xBuildModePage2HandAdj = gridOffsetX + (5f * Grid.gridSizeX);
		private static float yBuildModePage2HandAdj = gridOffsetY + (5.1f * Grid.gridSizeY);

		private static Bitmap buildModePage3Hand = null; //instance of image
		private static float xBuildModePage3HandAdj = xUndoCustomAdj + (wUndoCustomAdj) - Grid.scaleX(30f);
		private static float yBuildModePage3HandAdj = yUndoCustomAdj - (1.05f * MenuSystem.hHandAdj);

		private static Bitmap buildModePage4Hand = null; //instance of image
		private static float xBuildModePage4HandAdj = xLevelAdj + (wLevelAdj) - (.50f * MenuSystem.wHandAdj);
		private static float yBuildModePage4HandAdj = yLevelAdj + (hLevelAdj) - (.40f * MenuSystem.hHandAdj);
		
		//buildModeOverlayCircle
		private static float[] buildModeOverlayGridCircle = new float[] { gridOffsetX + (4.5f * Grid.gridSizeX), gridOffsetY + (4.5f * Grid.gridSizeY), 1.65f * Grid.gridSizeY };
		private static float[] buildModeOverlaySelectCircle = new float[] { xSelectAdj + (wSelectAdj / 2), ySelectAdj + (hSelectAdj / 2), Grid.scaleX(39f) };
		
		//custom build overlay highlight
		private static Vec2d gridLocHighlight = new Vec2d(4, 4);
		
		/**
		 * Highlights the cell only when it is empty; an occupied cell clears any existing
		 * highlight instead.
		 */
		private static void setGridHighlightIfNull(Vec2d gridLOC) {
			if(Grid.getGrid(gridLOC) == null) { 
				Grid.setGridHighlight(gridLOC); }
			else { 
				Grid.clearGridHighlight(); }
		}
		
		private static float wBuildModePage1RoundRect = Grid.scaleX(350f);
		/**
		 * The box is placed so its right edge sits one hand-width past the hand's x, and its
		 * bottom overlaps the hand by a fifth of the hand height.
		 */
		private static float xBuildModePage1RoundRect = xBuildModePage1HandAdj - wBuildModePage1RoundRect + MenuSystem.wHandAdj;
		private static float hBuildModePage1RoundRect = Grid.scaleY(130f);
		private static float yBuildModePage1RoundRect = yBuildModePage1HandAdj - hBuildModePage1RoundRect + (.20f * MenuSystem.hHandAdj);
		
		private static float wBuildModePage2RoundRect = Grid.scaleX(370f);
		private static float xBuildModePage2RoundRect = PopActivity.width/2 - wBuildModePage2RoundRect/2;
		private static float yBuildModePage2RoundRect = yBuildModePage2HandAdj + (.90f * MenuSystem.hHandAdj);
		private static float hBuildModePage2RoundRect = Grid.scaleY(130f);
		
		private static float wBuildModePage3RoundRect = Grid.scaleX(384f);
		private static float xBuildModePage3RoundRect = PopActivity.width/2 - wBuildModePage3RoundRect/2 - Grid.scaleX(20f);
		private static float hBuildModePage3RoundRect = Grid.scaleY(190f);
		private static float yBuildModePage3RoundRect = yBuildModePage3HandAdj - hBuildModePage3RoundRect + (.20f * MenuSystem.hHandAdj);
		
		private static float wBuildModePage4RoundRect = Grid.scaleX(440f);
		private static float xBuildModePage4RoundRect = PopActivity.width/2 - wBuildModePage4RoundRect/2;
		private static float hBuildModePage4RoundRect = Grid.scaleY(130f);
		private static float yBuildModePage4RoundRect = yBuildModePage4HandAdj + (.88f * MenuSystem.hHandAdj);
		
		/**
		 * Built-mode boxes use half the grid's corner radius; integer division truncates, so a
		 * radius of 15 gives 7.
		 */
		public static int CUSTOM_ROUNDRECT_RADIUS = (Grid.ROUNDRECT_RADIUS / 2);
		
		private static boolean processInputCustomHelp(Vec2d currentPress) {
			boolean inputSwallowed = false;
			
			// Input is only examined while the build-mode help is showing, the same condition
			// under which drawCustomHelp draws the build overlay. Otherwise nothing is swallowed.
			if(Grid.customPlay == false || Grid.customPlayOnly == true) {
				
				float helpYoffset = Grid.scaleY(20f);
				
				//back check
				if(Grid.inBounds(currentPress, 0, MenuSystem.xBackAdj + MenuSystem.wBackAdj + Grid.scaleX(20f), 0, MenuSystem.yBackAdj + MenuSystem.hBackAdj + Grid.scaleY(20f)) == false) {
					//prev page check
					if(Grid.inBounds(currentPress, 0, MenuZoneCustom.xPrevAdj + MenuZoneCustom.wPrevAdj + navButtonTouchOffsetX, MenuZoneCustom.yPrevAdj - navButtonTouchOffsetY, MenuZoneCustom.yPrevAdj + MenuZoneCustom.hPrevAdj + navButtonTouchOffsetY)) {
						if(canNavigateHelpBackward() == true) {
							navigateHelpBackward();
						}
						inputSwallowed = true;
					}
					//next page check
					else if(Grid.inBounds(currentPress, MenuZoneCustom.xNextAdj - navButtonTouchOffsetX, PopActivity.width, MenuZoneCustom.yNextAdj - navButtonTouchOffsetY, MenuZoneCustom.yNextAdj + MenuZoneCustom.hNextAdj + navButtonTouchOffsetY)) {
						if(canNavigateHelpForward() == true) {
							navigateHelpForward();
						}
						inputSwallowed = true;
					}
					
					//checks for custom page tap to dismiss
					//page 1
					if(currentHelpPage == 1 && currentPress.y < (yRedNextText - Grid.scaleY(110f))) {}
					
					//page2
					else if(currentHelpPage == 2 && currentPress.y < (buildModeOverlayGridCircle[1] - buildModeOverlayGridCircle[2] - helpYoffset)) {}

					//page3
					else if(currentHelpPage == 3 && currentPress.y < (yBuildModePage3RoundRect - helpYoffset))  {}
					
					//page4
					else if(currentHelpPage == 4 && (currentPress.y > (yBuildModePage4RoundRect + hBuildModePage4RoundRect + helpYoffset)))  {}
					else { inputSwallowed = true; }
				}
			}			
			return inputSwallowed;
		}
		
		/**
		 * Page-1 taps above this line minus 110 scaled units are not swallowed.
		 */
		private static float yRedNextText = (PopActivity.height / 2) - Grid.scaleY(5f);
		
		private static void drawBuildModeOverlayTextBoxes(Canvas c) {
			// The paint is created lazily on first draw and reused afterwards, so every later
			// setter call mutates this shared instance.
			if(buildModeOverlayTextBoxPaint == null) { 
				buildModeOverlayTextBoxPaint = Grid.newPaintBase();
				buildModeOverlayTextBoxPaint.setStyle(Paint.Style.FILL);
				buildModeOverlayTextBoxPaint.setColor(Color.BLACK);
				buildModeOverlayTextBoxPaint.setTextSize(Grid.scaleY(40f));
				buildModeOverlayTextBoxPaint.setStrokeWidth(Grid.scaleY(2f));
				buildModeOverlayTextBoxPaint.setTextScaleX(PopActivity.stretchXYRatio);
				buildModeOverlayTextBoxPaint.setTextAlign(Paint.Align.CENTER);
				buildModeOverlayTextBoxPaint.setTypeface(Main.tf);
			}
			
			if(currentHelpPage == 1) { drawRoundRect(c, xBuildModePage1RoundRect, yBuildModePage1RoundRect, wBuildModePage1RoundRect, hBuildModePage1RoundRect, 255, false); }
			else if(currentHelpPage == 2) { drawRoundRect(c, xBuildModePage2RoundRect, yBuildModePage2RoundRect, wBuildModePage2RoundRect, hBuildModePage2RoundRect, 255, false); }
			else if(currentHelpPage == 3) { drawRoundRect(c, xBuildModePage3RoundRect, yBuildModePage3RoundRect, wBuildModePage3RoundRect, hBuildModePage3RoundRect, 255, false); }
			else if(currentHelpPage == 4) { drawRoundRect(c, xBuildModePage4RoundRect, yBuildModePage4RoundRect, wBuildModePage4RoundRect, hBuildModePage4RoundRect, 255, false); }
			
			// Size and style are set again on each call because the end of this method leaves the
			// shared paint at the page-number size with STROKE style.
			buildModeOverlayTextBoxPaint.setTextSize(Grid.scaleY(40f));
			buildModeOverlayTextBoxPaint.setStyle(Paint.Style.FILL);
			
			float textX = 0;
			float text1Y = 0;
			float text2Y = 0;
			String text1String = "";
			String text2String = "";
			
			float rectWidth = 0;
			
			float xRedNum = 0;
			float yRedNum = 0;
			if(currentHelpPage == 1) {
				text1String = PopActivity.appInstance.getString(R.string.buildModeHelpOverlayMessage1a);
				text2String = PopActivity.appInstance.getString(R.string.buildModeHelpOverlayMessage1b);
				textX = xBuildModePage1RoundRect + (wBuildModePage1RoundRect / 2f);
				text1Y = yBuildModePage1RoundRect + (hBuildModePage1RoundRect / 2f) - Grid.scaleYf(10f);
				text2Y = yBuildModePage1RoundRect + (hBuildModePage1RoundRect / 2f) + Grid.scaleYf(40f);
				
				rectWidth = wBuildModePage1RoundRect;
				xRedNum = xBuildModePage1RoundRect + Grid.scaleX(28f);
				yRedNum = text1Y + Grid.scaleY(3f);
			}
			else if(currentHelpPage == 2) {
				text1String = PopActivity.appInstance.getString(R.string.buildModeHelpOverlayMessage2a);
				text2String = PopActivity.appInstance.getString(R.string.buildModeHelpOverlayMessage2b);
				textX = (xBuildModePage2RoundRect + (wBuildModePage2RoundRect / 2f)) + Grid.scaleX(17f);
				text1Y = yBuildModePage2RoundRect + (hBuildModePage2RoundRect / 2f) - Grid.scaleYf(10f);
				text2Y = yBuildModePage2RoundRect + (hBuildModePage2RoundRect / 2f) + Grid.scaleYf(40f);
				
				rectWidth = wBuildModePage2RoundRect;
				xRedNum = xBuildModePage2RoundRect + Grid.scaleX(28f);
				yRedNum = text1Y + Grid.scaleY(3f);
			}
			else if(currentHelpPage == 3) {
				text1String = PopActivity.appInstance.getString(R.string.buildModeHelpOverlayMessage3a);
				text2String = PopActivity.appInstance.getString(R.string.buildModeHelpOverlayMessage3b);
				textX = xBuildModePage3RoundRect + (wBuildModePage3RoundRect / 2f) + Grid.scaleX(5f);
				text1Y = yBuildModePage3RoundRect + Grid.scaleY(65f) - Grid.scaleYf(10f);
				text2Y = yBuildModePage3RoundRect + Grid.scaleY(65f) + Grid.scaleYf(40f);
				
				rectWidth = wBuildModePage3RoundRect;
				xRedNum = xBuildModePage3RoundRect + Grid.scaleX(28f);
				yRedNum = text1Y + Grid.scaleY(3f);
			}
			else {
				text1String = PopActivity.appInstance.getString(R.string.buildModeHelpOverlayMessage4a);
				text2String = PopActivity.appInstance.getString(R.string.buildModeHelpOverlayMessage4b);
				textX = (xBuildModePage4RoundRect + (wBuildModePage4RoundRect / 2f)) + Grid.scaleX(17f);
				text1Y = yBuildModePage4RoundRect + (hBuildModePage4RoundRect / 2f) - Grid.scaleYf(10f);
				text2Y = yBuildModePage4RoundRect + (hBuildModePage4RoundRect / 2f) + Grid.scaleYf(40f);
				
				rectWidth = wBuildModePage4RoundRect;
				xRedNum = xBuildModePage4RoundRect + Grid.scaleX(28f);
				yRedNum = text1Y + Grid.scaleY(3f);
			}
			//condense the text if the first line is too wide for the box
			buildModeOverlayTextBoxPaint.setTextScaleX(PopActivity.stretchXYRatio);
			buildModeOverlayTextBoxPaint.setColor(Color.BLACK);
			float textWidth = buildModeOverlayTextBoxPaint.measureText(text1String);
			float allowedWidth = rectWidth - Grid.scaleX(26f);
			float amountToCondense  = 0f;
			if(textWidth > allowedWidth) {
				// Scale is set so the measured width lands on allowedWidth: e.g. scale 1.0,
				// allowedWidth 324, textWidth 405 gives 0.8. Only the first line is measured; the
				// second and third lines reuse this scale.
				amountToCondense = (buildModeOverlayTextBoxPaint.getTextScaleX() * allowedWidth) / textWidth;
				buildModeOverlayTextBoxPaint.setTextScaleX(amountToCondense);
			}
		
			c.drawText(text1String, textX, text1Y, buildModeOverlayTextBoxPaint);
			c.drawText(text2String, textX, text2Y, buildModeOverlayTextBoxPaint);
			
			// Page 3 has a third text line, which is why its box is taller (190 versus 130) and
			// its text is anchored at a fixed offset from the top instead of the box centre.
			if(currentHelpPage == 3) {
				c.drawText(PopActivity.appInstance.getString(R.string.buildModeHelpOverlayMessage3c), textX, yBuildModePage3RoundRect + Grid.scaleY(155f), buildModeOverlayTextBoxPaint);
			}
			
			buildModeOverlayTextBoxPaint.setColor(Color.RED); //red fill for the page number
			buildModeOverlayTextBoxPaint.setStyle(Paint.Style.FILL);
			buildModeOverlayTextBoxPaint.setTextSize(Grid.scaleY(58f));
			c.drawText(Integer.toString(currentHelpPage) + ".", xRedNum, yRedNum, buildModeOverlayTextBoxPaint);
			
			// The number is drawn twice, first filled red and then stroked black at the same spot,
			// so it gets a black outline. The paint is left in STROKE style and at the larger size
			// afterwards.
			buildModeOverlayTextBoxPaint.setColor(Color.BLACK);
			buildModeOverlayTextBoxPaint.setStyle(Paint.Style.STROKE);
			c.drawText(Integer.toString(currentHelpPage) + ".", xRedNum, yRedNum, buildModeOverlayTextBoxPaint);
		}
		
		private static void drawBuildModeOverlayHands(Canvas c) {
			// Each hand is built once from bitmap 1121 and cached. createBitmap with filtering
			// makes a transformed copy. Pages 1 and 3 use a vertical flip followed by a -5 degree
			// turn, page 2 uses a -10 degree turn and page 4 uses -5.
			if(buildModePage1Hand == null) { 
				buildModePage1Hand = BitmapManager.returnBitmap(1121); //get image
				
				Matrix flip = new Matrix(); 
				flip.setScale(1f, -1f); //flip
				flip.postRotate(-5); //turn
				
				buildModePage1Hand = Bitmap.createBitmap(buildModePage1Hand, 0, 0, buildModePage1Hand.getWidth(), buildModePage1Hand.getHeight(), flip, true); //transformed copy of image
			}
		
			if(buildModePage2Hand == null) { 
				buildModePage2Hand = BitmapManager.returnBitmap(1121); //get image
				
				Matrix rotate = new Matrix(); 
				rotate.postRotate(-10); //turn
				
				buildModePage2Hand = Bitmap.createBitmap(buildModePage2Hand, 0, 0, buildModePage2Hand.getWidth(), buildModePage2Hand.getHeight(), rotate, true); //transformed copy of image
			}
			
			if(buildModePage3Hand == null) { 
				buildModePage3Hand = BitmapManager.returnBitmap(1121); //get image
				
				Matrix flip = new Matrix(); 
				flip.setScale(1f, -1f); //flip
				flip.postRotate(-5); //turn
				
				buildModePage3Hand = Bitmap.createBitmap(buildModePage3Hand, 0, 0, buildModePage3Hand.getWidth(), buildModePage3Hand.getHeight(), flip, true); //transformed copy of image
			}
			
			if(buildModePage4Hand == null) { 
				buildModePage4Hand = BitmapManager.returnBitmap(1121); //get image
				
				Matrix rotate = new Matrix(); 
				rotate.postRotate(-5); //turn
				
				buildModePage4Hand = Bitmap.createBitmap(buildModePage4Hand, 0, 0, buildModePage4Hand.getWidth(), buildModePage4Hand.getHeight(), rotate, true); //transformed copy of image
			}
			
			// Any page outside 1 to 4 draws no hand, while the text boxes fall through to the
			// page-4 strings.
			if(currentHelpPage == 1) { c.drawBitmap(buildModePage1Hand, xBuildModePage1HandAdj, yBuildModePage1HandAdj, null); } //draw hand on screen
			else if(currentHelpPage == 2) { c.drawBitmap(buildModePage2Hand, xBuildModePage2HandAdj, yBuildModePage2HandAdj, null); } //draw hand on screen
			else if(currentHelpPage == 3) { c.drawBitmap(buildModePage3Hand, xBuildModePage3HandAdj, yBuildModePage3HandAdj, null); } //draw hand on screen
			else if(currentHelpPage == 4) { c.drawBitmap(buildModePage4Hand, xBuildModePage4HandAdj, yBuildModePage4HandAdj, null); } //draw hand on screen
		}
		
	}	

}
