package com.elrotec.puzzle.graBLOX;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.InputFilter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;

/*
 * Static state, constants and layout values used for the grid, the won screen, the navigation
 * buttons, the selector, the spinner and the custom-level editor.
 */
public class Grid {
	private static final int TOUCH_LOC_OFFSET_MAX = 10;
	private static final int TOUCH_DRAG_OFFSET_MAX = 30;
	
	private static final int DIVISOR = 10;
	public static final int gridSx = 8;
	public static final int gridSy = 12;
	/**
	 * These blank finals must each be assigned exactly once in a static initializer, or the class
	 * does not compile.
	 */
	private static final float SELECTOR_GAP_W;
	private static final float SELECTOR_GAP_H;
	private static final int SELECTOR_COLUMNS = 3;
	private static final int SELECTOR_ROWS = 4;
	private static final int SPINNER_ROTATION_INITIAL_ANGLE = 48;
	private static final int WEATHER_OPACITY_INCREMENT = 25;
	private static final int EPHEMERAL_BASE = 9000;
	private static final int ROTATE_SHOWN_MAX = 5;
	private static final int spinnerTimerCap = 30000;
	public static final int OVERLAY_ALPHA = 165;
	public static final int WON_ALPHA = 120;
	
	private static final int wonCheckmarkFadeStep = 25;
	/**
	 * This works out to 175: seven fade steps of 25, which stays under the 255 alpha limit.
	 */
	private static final int wonCheckmarkFadeMax = 7 * wonCheckmarkFadeStep;
	
	public static final int finalgridSizeX = 50;
	public static final int finalgridSizeY = 50;
	/**
	 * Static fields initialize in the order they are written, so these sizes must come before the
	 * offsets that read them. PopActivity.width and height must already hold the screen size when
	 * Grid is first used, because every layout value below is fixed at that moment.
	 */
	public static final int gridSizeX = calculateGridSizeX();
	public static final int gridSizeY = calculateGridSizeY();
	/**
	 * This centers the grid horizontally using integer division, so an odd leftover pixel is
	 * dropped. For example, width 480 and cell size 50 give (480 - 400) / 2 = 40.
	 */
	public static final int gridOffsetX = (PopActivity.width - gridSizeX * gridSx) / 2;
	public static final int gridOffsetY = (PopActivity.height - gridSizeY * gridSy) / 2;
	private static int weatherSpeed1 = 0;
	private static int weatherSpeed2 = 0;
	private static int weatherSpeed3 = 0;				// cloud speeds
	/**
	 * Only screens wider than 800 pixels scale the won screen by 60% of stretchX. Narrower screens
	 * use 1.
	 */
	private static float stretchXWonCoefficient = PopActivity.width > 800 ? (PopActivity.stretchX * .6f) : 1;
	/**
	 * This caps the stretch at 1.25. For example, with width 1200 and stretchX 1.5, the result is
	 * 0.9 * 1.25 = 1.125.
	 */
	public static float stretchXWon = stretchXWonCoefficient * Math.min(1.25f, PopActivity.stretchX);
	/**
	 * The Y stretch copies the X stretch, so the won graphic keeps its shape on any aspect ratio.
	 */
	public static float stretchYWon = stretchXWon;
	
	/**
	 * The base size is 393 by 308. At a stretch of 1 it stays 393 by 308; at 1.125 it becomes
	 * about 442 by 347.
	 */
	public static float wWonAdj = 393 * stretchXWon;
	public static float hWonAdj = 308 * stretchYWon;
	
	/**
	 * The text box sits left of and below the screen center. For width 480 and wWonAdj 393, the
	 * start is 240 - 65.5 - 5.46 = 169.04 and the end is 131 further right.
	 */
	private static float xWonTextStart = PopActivity.width / 2 - wWonAdj / 6 - wWonAdj / 72;
	private static float yWonTextStart = PopActivity.height / 2 + hWonAdj / 5 - hWonAdj / 27;
	private static float xWonTextEnd = xWonTextStart + wWonAdj / 3;
	/**
	 * The Y end is smaller than the Y start, so the box extends upward from its start.
	 */
	private static float yWonTextEnd = yWonTextStart - hWonAdj / 18;
	
	private static float xWonMessageStart = PopActivity.width / 2 - wWonAdj / 3 - wWonAdj / 42;
	private static float yWonMessageStart = PopActivity.height / 2 + hWonAdj / 24;
	private static float xWonMessageEnd = xWonMessageStart + wWonAdj * 2 / 3;
	/**
	 * As with the text box, the message box end lies above its start by one eighth of the won
	 * height.
	 */
	private static float yWonMessageEnd = yWonMessageStart - hWonAdj / 8;
	
	public static float wWonFade = scaleX(240);
	public static float hWonFade = scaleX(380);
	/**
	 * The fade box is centered on the screen and then nudged right by scaleX(37) and down by
	 * scaleY(15).
	 */
	public static float xWonFade = PopActivity.width / 2 - wWonFade / 2 + scaleX(37);
	public static float yWonFade = PopActivity.height / 2 - hWonFade / 2 + scaleY(15);
	public static float wWonTitle = stretchXWon * 60;
	public static float hWonTitle = stretchYWon * 60;
	/**
	 * Title, reset and next are all placed relative to the screen center in stretchXWon units, so
	 * they move together with the won graphic.
	 */
	public static float xWonTitle = PopActivity.width / 2 - 115 * stretchXWon;
	public static float yWonTitle = PopActivity.height / 2 + stretchYWon * 60;
	public static float wWonReset = stretchXWon * 60;
	public static float hWonReset = stretchYWon * 60;
	public static float xWonReset = PopActivity.width / 2 - 15 * stretchXWon;
	public static float yWonReset = PopActivity.height / 2 + 50 * stretchYWon;
	public static float wWonNext = stretchXWon * 60;
	public static float hWonNext = stretchYWon * 60;
	public static float xWonNext = PopActivity.width / 2 + 70 * stretchXWon;
	public static float yWonNext = PopActivity.height / 2 + 20 * stretchYWon;
	
//buttons	
	private static float stdMarginXAdj = scaleX(10);
	private static float stdMarginYAdj = scaleY(8);
	private static float stdMarginYBottomAdj = scaleY(18);
	/**
	 * Standard buttons are square. Their side uses scaleMin, so a long screen axis cannot stretch
	 * them out of shape.
	 */
	private static float stdW = scaleMin(60);
	/**
	 * Height is tied to width to keep the buttons square.
	 */
	private static float stdH = stdW;
	public static float wTitleAdj = stdW;
	public static float hTitleAdj = stdH;
	public static float xTitleAdj = stdMarginXAdj;
	public static float yTitleAdj = stdMarginYAdj;
	public static float wUndoAdj = scaleX(180);
	public static float hUndoAdj = stdH;
	/**
	 * Undo is horizontally centered at half its width left of the screen center.
	 */
	public static float xUndoAdj = PopActivity.width / 2 - wUndoAdj / 2;
	/**
	 * The undo button is bottom-anchored. Because hUndoAdj equals stdH, the last term is 0 for
	 * now; it only centers the button vertically if its height stops matching stdH.
	 */
	public static float yUndoAdj = PopActivity.height - stdMarginYBottomAdj - hUndoAdj - (stdH - hUndoAdj) / 2;
	public static float wResetAdj = stdW;
	public static float hResetAdj = stdH;
	public static float xResetAdj = stdMarginXAdj;
	/**
	 * Bottom-left corner: the screen height minus the bottom margin minus the button height.
	 */
	public static float yResetAdj = PopActivity.height - stdMarginYBottomAdj - hResetAdj;
	public static float wHelpAdj = stdW;
	public static float hHelpAdj = stdH;
	/**
	 * Right-anchored: the screen width minus the margin minus the button width, which mirrors the
	 * left-side buttons.
	 */
	public static float xHelpAdj = PopActivity.width - stdMarginXAdj - wHelpAdj;
	public static float yHelpAdj = PopActivity.height - stdMarginYBottomAdj - hHelpAdj;
	public static float wSettingsAdj = stdW;
	public static float hSettingsAdj = stdH;
	public static float xSettingsAdj = PopActivity.width - stdMarginXAdj - wSettingsAdj;
	/**
	 * Settings shares the top margin with the title button, so the two line up across the top row.
	 */
	public static float ySettingsAdj = stdMarginYAdj;
	
	private static Burstables drag;
	private static Bitmap spinningPiece;
	
	public static final int ROUNDRECT_RADIUS;
	
	private static Paint paintSpinner;
	private static final float stretchXSpinner;
	private static final float stretchYSpinner;
	
	static boolean customPlayOnly;
	private static boolean customPlay;
	private static boolean custom;
	
	private static Paint paintLevelIndicatorCustomIndex;
	static Paint paintPopUpCustomIndex;	
	static Paint paintBase;
	private static Paint paintEditText;
	private static Paint paintRotateOverlay;
	private static Paint paintWonOverlay;	
	private static Paint paintSelector;
	private static Paint paintHelp;
	private static Paint paintRoundRect;
	private static Paint paintCircleHighlight;
	private static Paint paintGridHighlight;
	private static Paint paintWeather;
	private static Paint paintWonCheckmark;
	private static Paint paintLevel;
	private static Paint paintLevelCustomName;
	private static Paint paintUndo;
	private static Path spinnerPath;
	private static Path buildModeLevelIndexPath;
	static Path playEditDialogLevelIndexPath;
	private static Path wonPath;
	private static int HISTORY_MAX;
	private static ArrayList<ArrayList<int[]>> burstHistory;
	private static ArrayList<ArrayList<int[]>> customPlayHistory;
	private static ArrayList<Vec2d> customPlaySolution;
	private static ArrayList<int[]> customPlayInitial;
	public static ArrayList<Burstables> burstables;
	private static ArrayList<Burstables> KIA;
	private static ArrayList<Burstables> KILL;
	private static ArrayList<Burstables> ADD;
	private static boolean won;
	private static boolean hideWinGraphic;
	private static boolean animating;
	private static Vec2d cloudVec1;
	private static Vec2d cloudVec2;
	private static Vec2d cloudVec3;
	private static Vec2d vecTouch;
	private static int wonMoveCount;
	private static boolean killFlag;
	private static double angle;
	private static boolean animateOnce;
	private static boolean runOnce;
	private static boolean customRunOnce;
	private static boolean resetSpinnerTimer;
	public static boolean clearHelpOnce;
	public static boolean clearOverlaysOnce;
	public static boolean canPress;
	private static Vec2d gridHighlight;
	private static int highlightTimer;
	private static int doNotTouchTimer;
	public static Vec2d sun;
	private static int weatherOpacity;
	public static boolean needAdOnce;
	private static boolean missedBackground;
	private static int missedBackgroundAlpha;
	private static int wonCheckmarkAlpha;
	public static boolean wonCheckmarkStartFade;
	private static boolean wonCheckmarkMidFade;
	public static boolean displaySettings;
	public static boolean displayHelp;
	public static boolean userHelpShown;
	public static int helpLevel;
	private static Rect BLUEPRINT_RECT;
	private static ArrayList<BurstChainReaction> chainQueue;
	private static ArrayList<Burstables> chainGrabbedQueue;
	private static ArrayList<ArrayList<Burstables>> drawList;
	private static ArrayList<Burstables> tempCopy;
	private static Random generator;
	private static boolean[] initialAnimating;
	private static int navButtonTouchOffsetX;
	private static int navButtonTouchOffsetY;
	public static int gridOn;
	
	public static float wUndoCustomAdj;
	public static float hUndoCustomAdj;
	public static float xUndoCustomAdj;
	public static float yUndoCustomAdj;
	
	public static float wEraserAdj;
	public static float hEraserAdj;
	public static float xEraserAdj;
	public static float yEraserAdj;

	public static float wSelectAdj;
	public static float hSelectAdj;
	private static float xSelectAdj;
	private static float ySelectAdj;
	private static float wSelectorAdj;
	private static float hSelectorAdj;
	private static float xSelectorAdj;
	private static float ySelectorAdj;
	private static float wSelectorTabAdj;
	private static float hSelectorTabAdj;
	private static float xSelectorTabAdj;
	private static float ySelectorTabAdj;
	
	public static float wIndicatorAdj;
	public static float hIndicatorAdj;
	private static float xIndicator[];
	private static String textIndicator[];
		
	public static float xLevelAdj;
	public static float yLevelAdj;
	public static float wLevelAdj;
	public static float hLevelAdj;
	
	public static float wThanksAdj;
	public static float hThanksAdj;	
	public static float xThanksAdj;
	public static float yThanksAdj;
	public static float wEditClearAdj;
	public static float hEditClearAdj;
	private static int yEditClearOffset;
//rename icon	
	public static float wRenameIconAdj;
	public static float hRenameIconAdj;
	private static final Rect GRID_RECT;
	private static final int BUILD_MODE_LEVEL_NAME_TEXT_SIZE;
	
	private static boolean customPlayWin;
	private static Burstables.BurstType customBlox;
	private static boolean customEraser;
	public static boolean displaySelector;
	private static int displaySelectorCountdownHide;
	private static int oldCustomBloxTransitionFadeType;
	private static long oldCustomBloxTransitionFadeStartTime;
	private static float oldCustomBloxTransitionFadeDuration;
	private static Paint oldCustomBloxTransitionFadePaint;
	static boolean customLevelChanged;
	
	private static int touchDragOffset;
	
	private static int touchingId;
	
	public static boolean displaySentThankYou;
	
	private static Burstables[][] grid;
	private static int gridBlueprintColor;
	private static int gridBlueprintOffset;
	public static final int wGridSidebar;
	public static final int hGridSidebar;	
	private static Paint paintGrid;
	private static Paint paintGridBackgroundCustom;
	
	public static InputFilter characterFilter;
	private static Vec2d trashLOC;
	static Vec2d dragLOC;
	private static Vec2d eraserLOC;
	private static Vec2d addedPOS;
	private static Vec2d trashPOS;
	
//spinner	
	public static boolean displaySpinner;
	private static int spinnerRotation;
	private static int spinnerRotationBase;
	private static float milliPerRevolution;
	private static int arrowTransparency;
	private static int mobiTransparency;
	private static long spinnerStartTime;
	private static long lastRevolutionTime;
	
	private static long TIME_SINCE_LAST_UPDATE;
	public static long LAST_UPDATE_TIME;

	public static Comparator<Burstables> compSort;
	private static Comparator<Burstables> compRestore;
	public static Comparator<Burstables> compLoc;
}
