/*
 * Runs the puzzle board. An 8 by 12 cell array (grid) mirrors the list burstables. updateInternal
 * drives each frame: it merges queued additions from ADD, repairs cell ownership, sorts, advances
 * strands and chain reactions, animates and updates pieces, then clears groups of three or more
 * touching pieces through KIA and KILL and detects a win once the list is empty. processInput
 * routes taps to help, settings, build-mode editing, solve-mode play or normal play, and moves are
 * snapshotted as compact arrays so restoreGrid can undo them. Drawing takes a normal path or a
 * build-mode path over layout values computed once from the screen stretch factors, and nested
 * classes handle the author banner, build-mode help pages and dialogs.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import com.flurry.android.FlurryAgent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Static state, constants and layout values used for the grid, the won screen, the navigation
 * buttons, the selector, the spinner and the custom-level editor.
 */
public class Grid {
	/**
	 * Touch offsets in unscaled units: offsetTouchLOC probes the cell TOUCH_LOC_OFFSET_MAX above
	 * the touched point, and offsetTouchDrag lifts a dragged piece step by step until it sits
	 * TOUCH_DRAG_OFFSET_MAX above the finger; both pass through scaleY.
	 */
	private static final int TOUCH_LOC_OFFSET_MAX = 10;
	private static final int TOUCH_DRAG_OFFSET_MAX = 30;
	
	/**
	 * Cell sizes are rounded down to a multiple of DIVISOR; a scaled size of 75 becomes 70.
	 */
	private static final int DIVISOR = 10;
	/**
	 * Board size in cells; the grid array, compareLoc's row width and the bounds checks all use
	 * these two values.
	 */
	public static final int gridSx = 8;
	public static final int gridSy = 12;
	/**
	 * Width and height of one selector slot, set in the static block once the selector size is
	 * known: the panel width split into SELECTOR_COLUMNS and its height into SELECTOR_ROWS.
	 */
	private static final float SELECTOR_GAP_W;
	private static final float SELECTOR_GAP_H;
	private static final int SELECTOR_COLUMNS = 3;
	private static final int SELECTOR_ROWS = 4;
	/**
	 * Extra spinner rotation; drawRotatingSpinner also turns the canvas by 48 degrees for the ring
	 * and back again before drawing the centre piece.
	 */
	private static final int SPINNER_ROTATION_INITIAL_ANGLE = 48;
	private static final int WEATHER_OPACITY_INCREMENT = 25;
	/**
	 * Grid coordinates at or above this value on both axes mark off-board holders such as
	 * trashLOC, dragLOC and eraserLOC, which isEphemeral treats as not on the board.
	 */
	private static final int EPHEMERAL_BASE = 9000;
	/**
	 * How many times the rotate hint is shown for a new gravity or split piece; rotating a piece
	 * by tapping raises the stored count straight to this value so the hint stops.
	 */
	private static final int ROTATE_SHOWN_MAX = 5;
	/**
	 * Milliseconds after which drawRotatingSpinner hides the spinner by itself; enableSpinner
	 * restarts the count when called while the spinner is already shown.
	 */
	private static final int spinnerTimerCap = 30000;
	/**
	 * Alpha of the black dimming layers: OVERLAY_ALPHA behind the selector, help and tutorial
	 * pages, WON_ALPHA behind the win message.
	 */
	public static final int OVERLAY_ALPHA = 165;
	public static final int WON_ALPHA = 120;
	
	/**
	 * The won checkmark fades up in steps of 25 to a ceiling of 175 and back down: from 0 it is
	 * drawn at 0, 25, ..., 175, then at 175 again and down to 0, sixteen draws in all.
	 */
	private static final int wonCheckmarkFadeStep = 25;
	private static final int wonCheckmarkFadeMax = 7 * wonCheckmarkFadeStep;
	
	/**
	 * Base cell size in unscaled units, scaled per axis by calculateGridSizeX and
	 * calculateGridSizeY.
	 */
	public static final int finalgridSizeX = 50;
	public static final int finalgridSizeY = 50;
	/**
	 * Must stay above gridSizeX: static fields initialise in textual order, and calculateGridSizeX
	 * reads this margin, which would still be 0 if it were declared later.
	 */
	private static float stdMarginXAdj = scaleX(10);
	/**
	 * Pixel size of one cell; see calculateGridSizeX for how the width can widen to match the
	 * height.
	 */
	public static final int gridSizeX = calculateGridSizeX();
	public static final int gridSizeY = calculateGridSizeY();
	/**
	 * Centres the board on screen; on a 480 pixel wide screen with 50 pixel cells the left edge
	 * sits at (480 - 400) / 2 = 40.
	 */
	public static final int gridOffsetX = (PopActivity.width - gridSizeX * gridSx) / 2;
	public static final int gridOffsetY = (PopActivity.height - gridSizeY * gridSy) / 2;
	/**
	 * Per-update cloud steps in hundredths of a pixel, matching how cloud positions are stored;
	 * resetClouds sets each to scaleX(1), since nextInt(1) returns 0.
	 */
	private static int weatherSpeed1 = 0;
	private static int weatherSpeed2 = 0;
	private static int weatherSpeed3 = 0;				// cloud speeds
	/**
	 * Win-screen scale: on screens wider than 800 pixels the stretch is damped to 60 percent and
	 * multiplied by stretchX capped at 1.25, so stretchX 2.25 gives 1.35 * 1.25 = 1.6875; narrower
	 * screens use min(1.25, stretchX) alone.
	 */
	private static float stretchXWonCoefficient = PopActivity.width > 800 ? (PopActivity.stretchX * .6f) : 1;
	public static float stretchXWon = stretchXWonCoefficient * Math.min(1.25f, PopActivity.stretchX);
	/**
	 * Same factor on both axes so the win graphics keep their aspect ratio.
	 */
	public static float stretchYWon = stretchXWon;
	
	/**
	 * Nominal win panel size, 393 by 308 units, from which the text path endpoints below are
	 * placed as fractions.
	 */
	public static float wWonAdj = 393 * stretchXWon;
	public static float hWonAdj = 308 * stretchYWon;
	
	/**
	 * Endpoints of the slanted path the level label follows in drawWon; the end point lies higher
	 * than the start, so the text climbs to the right.
	 */
	private static float xWonTextStart = PopActivity.width / 2 - wWonAdj / 6 - wWonAdj / 72;
	private static float yWonTextStart = PopActivity.height / 2 + hWonAdj / 5 - hWonAdj / 27;
	private static float xWonTextEnd = xWonTextStart + wWonAdj / 3;
	private static float yWonTextEnd = yWonTextStart - hWonAdj / 18;
	
	/**
	 * Endpoints of the longer slanted path for the win message, below and left of the level label.
	 */
	private static float xWonMessageStart = PopActivity.width / 2 - wWonAdj / 3 - wWonAdj / 42;
	private static float yWonMessageStart = PopActivity.height / 2 + hWonAdj / 24;
	private static float xWonMessageEnd = xWonMessageStart + wWonAdj * 2 / 3;
	private static float yWonMessageEnd = yWonMessageStart - hWonAdj / 8;
	
	/**
	 * Placement of the won-checkmark image drawn by drawWonFade, centred on the screen and nudged
	 * right and down.
	 */
	public static float wWonFade = scaleX(240);
	public static float hWonFade = scaleX(380);
	public static float xWonFade = PopActivity.width / 2 - wWonFade / 2 + scaleX(37);
	public static float yWonFade = PopActivity.height / 2 - hWonFade / 2 + scaleY(15);
	/**
	 * Tap regions of the three win-screen buttons, checked by processInputNormal and
	 * processInputCustomPlay while a level is won.
	 */
	public static float wWonTitle = stretchXWon * 60;
	public static float hWonTitle = stretchYWon * 60;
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
	private static float stdMarginYAdj = scaleY(8);
	/**
	 * Gap kept below the bottom row of buttons.
	 */
	private static float stdMarginYBottomAdj = scaleY(18);
	/**
	 * Standard button side, scaled by the smaller stretch factor so buttons stay square.
	 */
	private static float stdW = scaleMin(60);
	private static float stdH = stdW;
	public static float wTitleAdj = stdW;
	public static float hTitleAdj = stdH;
	public static float xTitleAdj = stdMarginXAdj;
	public static float yTitleAdj = stdMarginYAdj;
	public static float wUndoAdj = scaleX(180);
	public static float hUndoAdj = stdH;
	/**
	 * Undo is centred horizontally; the last term is zero because hUndoAdj equals stdH, which puts
	 * it on the same baseline as reset and help.
	 */
	public static float xUndoAdj = PopActivity.width / 2 - wUndoAdj / 2;
	public static float yUndoAdj = PopActivity.height - stdMarginYBottomAdj - hUndoAdj - (stdH - hUndoAdj) / 2;
	public static float wResetAdj = stdW;
	public static float hResetAdj = stdH;
	public static float xResetAdj = stdMarginXAdj;
	/**
	 * Reset sits in the bottom-left corner, help in the bottom-right, settings in the top-right
	 * and the title button in the top-left.
	 */
	public static float yResetAdj = PopActivity.height - stdMarginYBottomAdj - hResetAdj;
	public static float wHelpAdj = stdW;
	public static float hHelpAdj = stdH;
	public static float xHelpAdj = PopActivity.width - stdMarginXAdj - wHelpAdj;
	public static float yHelpAdj = PopActivity.height - stdMarginYBottomAdj - hHelpAdj;
	public static float wSettingsAdj = stdW;
	public static float hSettingsAdj = stdH;
	public static float xSettingsAdj = PopActivity.width - stdMarginXAdj - wSettingsAdj;
	public static float ySettingsAdj = stdMarginYAdj;
	
	/**
	 * Piece following the finger in build mode, or null. It may be a board piece or an off-board
	 * one from createEphemeral or createEraser; clearDrag tells them apart with isEphemeral.
	 */
	private static Burstables drag;
	/**
	 * Bitmap drawn in the middle of the loading spinner, fetched on its first draw.
	 */
	private static Bitmap spinningPiece;
	
	/**
	 * Corner radius shared by the rounded rectangles drawn here, set once in the static block.
	 */
	public static final int ROUNDRECT_RADIUS;
	
	private static Paint paintSpinner;
	/**
	 * Spinner geometry uses stretchX on both axes, so the ring stays circular.
	 */
	private static final float stretchXSpinner;
	private static final float stretchYSpinner;
	
	/**
	 * Mode flags: customPlayOnly marks playing a finished custom level, customPlay marks solve
	 * mode, and custom, recomputed by updateCustomFlag, marks build mode, which is the custom
	 * world with solve mode off.
	 */
	static boolean customPlayOnly;
	private static boolean customPlay;
	private static boolean custom;
	
	/**
	 * Paints and paths from here on start null, are created on first draw and reused, with colour
	 * and alpha reset on each use.
	 */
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
	/**
	 * Cap on stored undo snapshots; addHistory drops the oldest once a list reaches it.
	 */
	private static int HISTORY_MAX;
	/**
	 * Undo snapshots as lists of compact piece arrays; burstHistory serves normal play and build
	 * mode, customPlayHistory serves solve mode, as chosen by getHistory.
	 */
	private static ArrayList<ArrayList<int[]>> burstHistory;
	private static ArrayList<ArrayList<int[]>> customPlayHistory;
	/**
	 * Cells tapped during solve mode, in order; encodeSolution turns them into the stored solution
	 * and undo drops the last one.
	 */
	private static ArrayList<Vec2d> customPlaySolution;
	/**
	 * Compact snapshot of the board when solve mode began; reset and undo push it onto the history
	 * so restoreGrid rebuilds the starting layout.
	 */
	private static ArrayList<int[]> customPlayInitial;
	/**
	 * Live pieces, kept sorted by compSort. The grid records one owner per cell, while this list
	 * may hold several pieces in the same cell.
	 */
	public static ArrayList<Burstables> burstables;
	/**
	 * Pending-change queues: KIA holds pieces running the death animation in updateInternal, KILL
	 * holds pieces removed outright by finishTheKilling, ADD holds pieces waiting for
	 * addBurstables to join burstables.
	 */
	private static ArrayList<Burstables> KIA;
	private static ArrayList<Burstables> KILL;
	private static ArrayList<Burstables> ADD;
	private static boolean won;
	private static boolean hideWinGraphic;
	/**
	 * Set from checkInitialAnimating and the checkAnimate calls; board taps and the kill pass wait
	 * while it is true.
	 */
	private static boolean animating;
	/**
	 * Cloud centres stored in hundredths of a pixel; drawing divides by 100, so steps below one
	 * pixel per update still add up.
	 */
	private static Vec2d cloudVec1;
	private static Vec2d cloudVec2;
	private static Vec2d cloudVec3;
	/**
	 * Cell showing the do-not-touch marker, or void when none shows.
	 */
	private static Vec2d vecTouch;
	private static int wonMoveCount;
	/**
	 * Requests a kill pass; updateInternal runs startTheKilling once nothing animates and both
	 * chain queues are empty.
	 */
	private static boolean killFlag;
	/**
	 * Sun angle in radians, read by sunFromAngle.
	 */
	private static double angle;
	/**
	 * Lets updateInternal notice the first update after animation stops, so it can call onUpdate
	 * once more.
	 */
	private static boolean animateOnce;
	/**
	 * Guards the normal-play win handling so it runs once per level; loadLevel sets it back to
	 * true.
	 */
	private static boolean runOnce;
	/**
	 * One-shot guard for the two custom-level win branches; it is set again whenever the board is
	 * not empty.
	 */
	private static boolean customRunOnce;
	private static boolean resetSpinnerTimer;
	/**
	 * One-shot requests to clear help or every overlay, serviced at the start of the next draw.
	 */
	public static boolean clearHelpOnce;
	public static boolean clearOverlaysOnce;
	public static boolean canPress;
	/**
	 * Empty cell highlighted after a tap or during a drag, or void; it times out after ten draws.
	 */
	private static Vec2d gridHighlight;
	private static int highlightTimer;
	private static int doNotTouchTimer;
	public static Vec2d sun;
	/**
	 * Alpha of the sun and middle cloud during fade-in; it starts at -25 because drawWeather adds
	 * the 25 step before using it.
	 */
	private static int weatherOpacity;
	/**
	 * Set when an ad should show but the game is not in the playing state yet; the next draw shows
	 * it.
	 */
	public static boolean needAdOnce;
	/**
	 * Set when the real background could not be drawn; once it can, drawBackground fades it in
	 * over the fallback at 15 alpha per frame.
	 */
	private static boolean missedBackground;
	private static int missedBackgroundAlpha;
	private static int wonCheckmarkAlpha;
	public static boolean wonCheckmarkStartFade;
	private static boolean wonCheckmarkMidFade;
	public static boolean displaySettings;
	public static boolean displayHelp;
	public static boolean userHelpShown;
	public static int helpLevel;
	/**
	 * Board rectangle grown by gridBlueprintOffset on every side, used for the blueprint fill and
	 * to clip builder weather.
	 */
	private static Rect BLUEPRINT_RECT;
	/**
	 * Chain reactions waiting to open, and the pieces they grabbed waiting to be placed;
	 * processChainQueue drains the grabbed queue before opening more reactions.
	 */
	private static ArrayList<BurstChainReaction> chainQueue;
	private static ArrayList<Burstables> chainGrabbedQueue;
	/**
	 * One bucket of pieces per DrawPrecedence value, refilled on each drawBurstables call.
	 */
	private static ArrayList<ArrayList<Burstables>> drawList;
	private static ArrayList<Burstables> tempCopy;
	private static Random generator;
	/**
	 * One flag per type index marking which piece types were animating at the start of the update;
	 * see checkInitialAnimating.
	 */
	private static boolean[] initialAnimating;
	/**
	 * Extra touch slack around the help screen's previous and next arrows.
	 */
	private static int navButtonTouchOffsetX;
	private static int navButtonTouchOffsetY;
	/**
	 * Grid line style in play: 0 draws no lines, 1 draws every line and enables the empty-cell
	 * highlight, 2 draws only the border.
	 */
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
	/**
	 * Centres of the Build, Solve and Send labels in the build-mode level bar, paired by index
	 * with textIndicator.
	 */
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
	/**
	 * Vertical nudge for the clear-text icon inside dialog text fields.
	 */
	private static int yEditClearOffset;
//rename icon	
	public static float wRenameIconAdj;
	public static float hRenameIconAdj;
	/**
	 * Pixel bounds of the playable cells; taps inside map to cells and drops outside count as
	 * discards.
	 */
	private static final Rect GRID_RECT;
	private static final int BUILD_MODE_LEVEL_NAME_TEXT_SIZE;
	
	private static boolean customPlayWin;
	private static Burstables.BurstType customBlox;
	private static boolean customEraser;
	public static boolean displaySelector;
	/**
	 * Updates during which the selector keeps being drawn after closing; while above zero,
	 * build-mode taps are ignored. updateInternal counts it down by one per update.
	 */
	private static int displaySelectorCountdownHide;
	/**
	 * Ordinal of the previously chosen piece type while its icon fades out on the select button,
	 * or -1 when no fade runs.
	 */
	private static int oldCustomBloxTransitionFadeType;
	private static long oldCustomBloxTransitionFadeStartTime;
	private static float oldCustomBloxTransitionFadeDuration;
	private static Paint oldCustomBloxTransitionFadePaint;
	static boolean customLevelChanged;
	
	/**
	 * Current lift of a dragged piece above the finger in unscaled units, grown by offsetTouchDrag
	 * up to TOUCH_DRAG_OFFSET_MAX.
	 */
	private static int touchDragOffset;
	
	/**
	 * Search stamp for findAllTouching; a piece whose touchingId equals it has already been
	 * collected in the current search.
	 */
	private static int touchingId;
	
	public static boolean displaySentThankYou;
	
	/**
	 * Owner of each cell, indexed [x][y]; updateBurstGridLOC, fixGridEmptySpots and kill keep it
	 * in step with burstables.
	 */
	private static Burstables[][] grid;
	private static int gridBlueprintColor;
	private static int gridBlueprintOffset;
	public static final int wGridSidebar;
	public static final int hGridSidebar;	
	private static Paint paintGrid;
	private static Paint paintGridBackgroundCustom;
	
	/**
	 * Filter attached to dialog text fields that strips characters ServerUtil rejects.
	 */
	public static InputFilter characterFilter;
	private static Vec2d trashLOC;
	static Vec2d dragLOC;
	private static Vec2d eraserLOC;
	private static Vec2d addedPOS;
	private static Vec2d trashPOS;
	
//spinner	
	public static boolean displaySpinner;
	/**
	 * Spinner angle in degrees, rebuilt from elapsed time on each draw; spinnerRotationBase
	 * carries the angle left over from the previous revolution.
	 */
	private static int spinnerRotation;
	private static int spinnerRotationBase;
	private static float milliPerRevolution;
	private static int arrowTransparency;
	private static int mobiTransparency;
	private static long spinnerStartTime;
	private static long lastRevolutionTime;
	
	/**
	 * Milliseconds between the last two update calls, used to move the author banner at a steady
	 * speed.
	 */
	private static long TIME_SINCE_LAST_UPDATE;
	public static long LAST_UPDATE_TIME;

	/**
	 * compSort orders burstables for drawing, saving and searching, compRestore matches pieces
	 * between snapshots in restoreGrid, and compLoc compares cells only.
	 */
	public static Comparator<Burstables> compSort;
	private static Comparator<Burstables> compRestore;
	public static Comparator<Burstables> compLoc;
	static {
		// Sized gridSx by gridSy and indexed [x][y].
		grid = new Burstables[8][12];
		//paints
		paintBase = newPaintBase();
		paintRotateOverlay = null;
		paintEditText = null;
		paintWonOverlay = null;
		paintSelector = null;
		paintHelp = null;
		paintRoundRect = null;
		paintCircleHighlight = null;
		paintGrid = null;
		paintGridBackgroundCustom = null;
		paintGridHighlight = null;
		paintWeather = null;
		paintWonCheckmark = null;
		paintLevel = null;
		paintLevelCustomName = null;
		paintUndo = null;
		//histories
		HISTORY_MAX = 999;
		// Capacity preallocated at the cap so the lists need not grow while filling.
		burstHistory = new ArrayList<ArrayList<int[]>>(HISTORY_MAX);
		customPlayHistory = new ArrayList<ArrayList<int[]>>(HISTORY_MAX);
		customPlaySolution = new ArrayList<Vec2d>();
		customPlayInitial = new ArrayList<int[]>();
	
		//game variables
		burstables = new ArrayList<Burstables>();
		KIA = new ArrayList<Burstables>();
		KILL = new ArrayList<Burstables>();
		ADD = new ArrayList<Burstables>();
		touchingId = 1;
		won = false;
		hideWinGraphic = false;
		animating = false;
		cloudVec1 = new Vec2d();
		cloudVec2 = new Vec2d();
		cloudVec3 = new Vec2d();
	
		vecTouch = new Vec2d();
		wonMoveCount = 0;
		killFlag = false;
	
		// 4.5 radians; updateWeather creeps it upward and wraps it between 4.2 and 5.1, where the
		// sine is negative, so the sun stays on the upper side of the circle sunFromAngle traces.
		angle = 90.0/20.0;
		animateOnce = false;
		runOnce = true;
	customRunOnce = true;
	
		clearHelpOnce = false;
		clearOverlaysOnce = false;
	
		canPress = true;

		gridHighlight = new Vec2d();
	
		highlightTimer = 0;
		doNotTouchTimer = 0;
	
		sun = new Vec2d(200, 200);
	
		//weather effects
		weatherOpacity = -25;
	
		needAdOnce = false;
	
		//missed clouds
		missedBackground = false;
		missedBackgroundAlpha = 0;

		//animation sequences
		wonCheckmarkAlpha = 0;
		wonCheckmarkStartFade = true;
		wonCheckmarkMidFade = false;

		//overlays and help animations and dialogs
		displaySettings = false;
		displayHelp = false;
		userHelpShown = false;
		helpLevel = 1;

		chainQueue = new ArrayList<BurstChainReaction>();
		chainGrabbedQueue = new ArrayList<Burstables>();
		drawList = new ArrayList<ArrayList<Burstables>>();
		tempCopy = new ArrayList<Burstables>();;
		generator = new Random();
	
	// One slot beyond the enum size, because checkInitialAnimating indexes it by both getTypeIndex
	// and getExactTypeIndex.
	initialAnimating = new boolean[Burstables.BurstType.values().length + 1];
	
		ROUNDRECT_RADIUS = scaleX(38); //corner roundness
		navButtonTouchOffsetX = scaleX(50);
		navButtonTouchOffsetY = scaleY(50); //how far above the visible button the touch still gets acknowledged
	
		wonPath = new Path();
	
		//game buttons for level editing
		gridOn = 0;
		// The build-mode undo button is 5/7 as wide as the play one, 180 * 5 / 7 or about 128
		// units before scaling, leaving room for the eraser and select buttons on either side.
		wUndoCustomAdj = wUndoAdj*(5f/7f);
		hUndoCustomAdj = hUndoAdj;
		xUndoCustomAdj = PopActivity.width/2-wUndoCustomAdj/2;
		yUndoCustomAdj = PopActivity.height - stdMarginYBottomAdj-hUndoCustomAdj;
	
		wEraserAdj = stdW;
		hEraserAdj = stdH;
		// Eraser centred in the gap between the reset button's right edge and the narrow undo
		// button's left edge.
		xEraserAdj = xResetAdj+wResetAdj+(xUndoCustomAdj-(xResetAdj+wResetAdj))/2-wEraserAdj/2;
		yEraserAdj = PopActivity.height - stdMarginYBottomAdj-hEraserAdj;
	
		wSelectAdj = stdW;
		hSelectAdj = stdH;
		// Select button centred in the gap between the narrow undo button's right edge and the
		// help button.
		xSelectAdj = xUndoCustomAdj+wUndoCustomAdj+(xHelpAdj-(xUndoCustomAdj+wUndoCustomAdj))/2-wSelectAdj/2;
		ySelectAdj = PopActivity.height - stdMarginYBottomAdj-hSelectAdj;
	
		//selector
		wSelectorAdj = scaleX(390);
		hSelectorAdj = scaleY(390);
		xSelectorAdj = PopActivity.width/2-wSelectorAdj/2;
		// The selector panel ends 5 scaled pixels above the board's bottom edge, since
		// getPOSy(gridSy) is the line under the last row.
		ySelectorAdj = getPOSy(gridSy)-hSelectorAdj-scaleY(5);
		//selector tab
		wSelectorTabAdj = scaleX(180);
		hSelectorTabAdj = hHelpAdj+scaleY(10);
		xSelectorTabAdj = xSelectorAdj+wSelectorAdj/2-wSelectorTabAdj/2;
		// The tab rests directly on top of the panel.
		ySelectorTabAdj = ySelectorAdj-hSelectorTabAdj;
	
		//indicator
		wIndicatorAdj = scaleX(110);
		hIndicatorAdj = scaleY(47);
		// The middle label sits at screen centre; processInputCustom splits the level bar into
		// zones around it.
		xIndicator = new float[]{scaleX(140), PopActivity.width/2, scaleX(341)};
		textIndicator = new String[]{PopActivity.appInstance.getString(R.string.build), PopActivity.appInstance.getString(R.string.solve), PopActivity.appInstance.getString(R.string.send)};
	
		//level adjs
		xLevelAdj = xResetAdj+wResetAdj+stdMarginXAdj;
		// Drawn from one corner radius above the screen, so only the lower rounded corners show.
		yLevelAdj = 0-ROUNDRECT_RADIUS;
		// Spans between the reset-button columns on each side, symmetric about the centre.
		wLevelAdj = PopActivity.width-xLevelAdj*2;
		hLevelAdj = ROUNDRECT_RADIUS+scaleY(93);
	
		//thanks adjs
		wThanksAdj = PopActivity.width*0.95f;
		// Thanks panel keeps a 0.69 height-to-width ratio at 95 percent of the screen width.
		hThanksAdj = wThanksAdj*0.69f;
		xThanksAdj = PopActivity.width/2-wThanksAdj/2;
		yThanksAdj = 0;
	
		//clear edit button
		wEditClearAdj = scaleXf(30);
		hEditClearAdj = scaleYf(30);
		yEditClearOffset = -scaleY(2);
		//rename button
		wRenameIconAdj = scaleXf(35);
		hRenameIconAdj = scaleXf(35);
	
		//grid lines
		SELECTOR_GAP_W = (wSelectorAdj/SELECTOR_COLUMNS);
		// With a 390 by 390 panel before scaling, each slot is 130 wide and 97.5 high.
		SELECTOR_GAP_H = (hSelectorAdj/SELECTOR_ROWS);
		// From the top-left corner of cell (0, 0) to the lines after the last column and row.
		GRID_RECT = new Rect(getPOSx(0), getPOSy(0), getPOSx(gridSx), getPOSy(gridSy));	//blueprint grid background
	
		//text
		BUILD_MODE_LEVEL_NAME_TEXT_SIZE = scaleY(46);
	
		//custom game play
		customPlayWin = false;
		customBlox = Burstables.BurstType.Normal;
		customEraser = false;
		displaySelector = false;
		displaySelectorCountdownHide = 0;
		oldCustomBloxTransitionFadeType = -1;
		oldCustomBloxTransitionFadeStartTime = 0L;
		// Crossfade length in milliseconds for the select button icon; see drawCustomBlox.
		oldCustomBloxTransitionFadeDuration = 270;
		// A separate paint, so changing its alpha during a crossfade leaves paintBase untouched.
		oldCustomBloxTransitionFadePaint = newPaintBase();
		
		customLevelChanged = false;

		touchDragOffset = 0;
		
		//submission
		displaySentThankYou = false;
		
		//blueprint
		gridBlueprintColor = Color.argb(75, 40, 150, 240);
		// How far the blueprint rectangle reaches past the board on each side.
		gridBlueprintOffset = scaleX(7);

		//grid labels
		wGridSidebar = scaleX(50);
		// Sidebar height is the board height plus 44 scaled units.
		hGridSidebar = GRID_RECT.height()+scaleY(44);
		
		// Follows the InputFilter contract: returning null keeps the typed text, returning a
		// sequence replaces it. At the first disallowed character found, every occurrence of that
		// character is removed from the inserted range and the rest returned, with spans copied
		// when the source carries them.
		characterFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					char currentChar = source.charAt(i);

					if (ServerUtil.characterIsDisallowed(currentChar)) {
						// If character is disallowed, copy the source range
						// into a char array
						char[] v = new char[end - start];
						TextUtils.getChars(source, start, end, v, 0);

						// Now remove every occurrence of the disallowed character
						String s = new String(v);
						s = s.replace(Character.toString(currentChar),"");

						if (source instanceof Spanned) { 
							// if we need to copy text styles, create new
							// spannable with copied spans
							SpannableString sp = new SpannableString(s);
							TextUtils.copySpansFrom((Spanned) source, start, s.length(), null, sp, 0);
							return sp;
						} else {
							return s;
						}
					}
				}
				// No disallowed character in the range, so the input is kept unchanged.
				return null;
			}
		};
		
		//off-grid locations for the trash, drag and eraser
		trashLOC = new Vec2d(EPHEMERAL_BASE + 1, EPHEMERAL_BASE);
		dragLOC = new Vec2d(EPHEMERAL_BASE + 2, EPHEMERAL_BASE);
		eraserLOC = new Vec2d(EPHEMERAL_BASE + 3, EPHEMERAL_BASE);
		// Centre of the select button; new pieces fly from here to their cell, see
		// sendNewToGridLOC.
		addedPOS = new Vec2d(xSelectAdj+wSelectAdj/2, ySelectAdj+hSelectAdj/2);
		// Pixel position trashLOC maps to, far off screen; sendToTrash subtracts it from addedPOS
		// to aim the drop animation.
		trashPOS = POSfromGridLOC(trashLOC);
		displaySpinner = false;
		resetSpinnerTimer = false;
		spinnerRotation = SPINNER_ROTATION_INITIAL_ANGLE;
		spinnerRotationBase = 0;
		// One full spinner turn takes 1.5 seconds.
		milliPerRevolution = 1500;
		arrowTransparency = 240;
		mobiTransparency = 255;
		spinnerStartTime = 0;
		lastRevolutionTime = 0;
		paintSpinner = null;
		spinnerPath = null;
		stretchXSpinner = PopActivity.stretchX;
		stretchYSpinner = PopActivity.stretchX;

		paintLevelIndicatorCustomIndex = null;

		paintPopUpCustomIndex = null;
		
		buildModeLevelIndexPath = null;
		playEditDialogLevelIndexPath = null;
		
		//events
		LAST_UPDATE_TIME = 0L;
		TIME_SINCE_LAST_UPDATE = 0L;
		
		//Burstables comparators (sort burstables)
		compSort = new Comparator<Burstables>() {
			public int compare(Burstables b1, Burstables b2) {
				//first, sort by gridLOC
				int cLoc = compareLoc(b1.gridLOC, b2.gridLOC);
				if (cLoc == 0) {
					if (!isEphemeral(b1)) {
						//a dying tile sorts before a living one
						boolean dCheck = b1.dying ^ b2.dying;
						if (dCheck)
							return -(compareValue(b1.dying, b2.dying));
						//if tile is child of dying tile, flag top
						else if (parentIsDyingOrInvis(b1) ^ parentIsDyingOrInvis(b2))
							return -(compareValue(parentIsDyingOrInvis(b1), parentIsDyingOrInvis(b2)));
						
						//flip typeIndex comparison based on burst split
						if ((b1 instanceof BurstSplit) ^ (b2 instanceof BurstSplit) || (b1 instanceof BurstChainReaction) ^ (b2 instanceof BurstChainReaction))
							return -(compareValue(b1.getExactTypeIndex(), b2.getExactTypeIndex()));
						
						//if both are BurstSplit, then sort by sortPriority
						if (b1 instanceof BurstSplit && b2 instanceof BurstSplit) {
							// Lower sortPriority sorts first, so a split stacked on another comes
							// later and draws above it.
							int compare = compareValue(((BurstSplit) b1).sortPriority, ((BurstSplit) b2).sortPriority);
							if (compare != 0)
								return compare;
							//else fall through to next check
						}
					}
					//otherwise sort by backup gridLOC
					return compareLoc(b1.backupGridLOC, b2.backupGridLOC);
				} else
					//return cLoc, which is the gridLOC sort from above
					return cLoc;
			}
		};
		//restore specific behaviour
		compRestore = new Comparator<Burstables>() {
			// Like compSort without the dying and parent checks: same-cell pieces order by split
			// priority, then higher exact type index first. restoreGrid sorts its lists with this
			// comparator and binary searches them with it, so both steps must use the same one.
			public int compare(Burstables b1, Burstables b2) {
				//first, sort by gridLOC
				int cLoc = compareLoc(b1.gridLOC, b2.gridLOC);
				if (cLoc == 0) {
					//if both are BurstSplit, then sort by sortPriority
					if (b1 instanceof BurstSplit && b2 instanceof BurstSplit) {
						int compare = compareValue(((BurstSplit) b1).sortPriority, ((BurstSplit) b2).sortPriority);
						if (compare != 0)
							return compare;
						//else fall through to next check
					}
					
					return -(compareValue(b1.getExactTypeIndex(), b2.getExactTypeIndex()));
				} else
					//return cLoc, which is the gridLOC sort from above
					return cLoc;
			}
		};
		//only sort with gridLOC
		compLoc = new Comparator<Burstables>() {
			// Cell-only order, matching compSort's primary key, so findAllTouching can binary
			// search the compSort-ordered burstables with it.
			public int compare(Burstables b1, Burstables b2) {
				return compareLoc(b1.gridLOC, b2.gridLOC);
			}
		};
		
		// Copied before insetting so GRID_RECT keeps the exact board bounds; negative insets grow
		// the rectangle.
		BLUEPRINT_RECT = new Rect(GRID_RECT);
		BLUEPRINT_RECT.inset(-gridBlueprintOffset, -gridBlueprintOffset);
	}
	//base paint
	public static Paint newPaintBase() {
		// Antialiasing, bitmap filtering and dithering for smooth scaled drawing; other paints
		// here start as copies of this one.
		return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	}
	//max grid size
	private static int calculateGridSizeX() {
		// Rounds the scaled width down to a multiple of 10; when the equally rounded height is
		// larger and eight such cells plus both side margins still fit the screen width, the
		// larger value is used. With stretchX 1.5 and stretchY 1.6 the values are 70 and 80, and 8
		// * 80 + 2 * 15 = 670 fits a 720 pixel screen, so cells are 80 wide.
		int gridUnit = scaleX(finalgridSizeX)/DIVISOR*DIVISOR;
		int overflowCheck = scaleY(finalgridSizeY)/DIVISOR*DIVISOR;
		if (gridUnit < overflowCheck && (overflowCheck*gridSx)+(2*stdMarginXAdj)<PopActivity.width)
			gridUnit = overflowCheck;
		return gridUnit;
	}
	private static int calculateGridSizeY() {
		// Height rounded down to a multiple of 10 with no width check.
		return scaleY(finalgridSizeY)/DIVISOR*DIVISOR;
	}
	private static int compareValue(boolean t1, boolean t2) {
		// Boxed compare: false sorts before true.
		return ((Boolean) t1).compareTo(t2);
	}
	private static int compareValue(int i1, int i2) {
		return ((Integer) i1).compareTo(i2);
	}
	private static int compareLoc(Vec2d l1, Vec2d l2) {
		// Row-major cell index: (3, 2) becomes 2 * 8 + 3 = 19. Off-board holders such as (9001,
		// 9000) map to 81001 and sort after every board cell, the highest of which is 95.
		return compareValue((int) l1.y*gridSx+(int) l1.x, (int) l2.y*gridSx+(int) l2.x);
	}
	
	//history functions
	private static ArrayList<ArrayList<int[]>> getHistory() {
		// Solve mode keeps its own undo list, so solving never pops build-mode edits.
		return customPlay ? customPlayHistory : burstHistory;
	}
	
	/**
	 * Snapshots the current board; allowOverlap keeps pieces sitting in an occupied cell they
	 * don't own, so stacked splits survive undo.
	 */
	static synchronized void addHistory() {
		ArrayList<ArrayList<int[]>> history = getHistory();
		// Drops from the front, the oldest move, until there is room.
		while (history.size() >= HISTORY_MAX) {
			history.remove(0);
		}
		history.add(burstablesToCompact(burstables, true));
	}
	
	/**
	 * Pops the newest snapshot, or returns null when there is none.
	 */
	private static synchronized ArrayList<int[]> removeHistory() {
		ArrayList<ArrayList<int[]>> history = getHistory();
		if (!history.isEmpty()) 
			return history.remove(history.size()-1);
		else
			return null;
	}
	
	private static boolean canSave(Burstables b) {
		return canSave(b, false);
	}
	
	/**
	 * A piece is saved when it exists, is not dying, is marked saveable, is not heading off the
	 * board or held off it, and owns its cell, or with allowOverlap merely sits in an occupied
	 * cell.
	 */
	private static boolean canSave(Burstables b, boolean allowOverlap) {
		return b != null && !b.dying && b.canSave && !b.isAnimDestOffGrid() && !isEphemeral(b) && (allowOverlap ? !gridNull(b.gridLOC) : gridMatch(b));
	}
	
	/**
	 * Stops strands, highlights and sounds, then places clouds and sun for the current level.
	 */
	public static void init() {
		//abort all editing sessions
		abortPlay();
		
		//cloud positions
		resetClouds(true);

		sun.set(sunFromAngle());
	}
	
	public static void resetWonCheckmarkFade() {
		wonCheckmarkAlpha = 0;
		wonCheckmarkStartFade = true;
		wonCheckmarkMidFade = false;
	}

	/**
	 * Back to -25, so the next drawWeather fade starts from alpha 0.
	 */
	public static void resetWeatherFade() {
		weatherOpacity = -25; 
	}

	/**
	 * Picks random cloud positions in hundredths of a pixel, then, once Level is initialised,
	 * overrides clouds 1 and 3 with the current world's entries in Level.cloudInit; cloud 2 only
	 * moves when resetAll is set.
	 */
	public static void resetClouds(boolean resetAll) {
		// x ranges over 1 to 48000 * stretchX hundredths, across a 480 unit width; y starts 160
		// units down and spans 240 more, 140 for cloud 2 and 300 for cloud 3.
		int randX1 = generator.nextInt((int) (48000*PopActivity.stretchX))+1;
		int randY1 = (generator.nextInt((int) (240*PopActivity.stretchY)*100)+(int) (160*PopActivity.stretchY*100));
		cloudVec1.set(randX1, randY1);
		weatherSpeed1 = scaleX(generator.nextInt(1)+1);
		
		// The seed picks a column of Level.cloudInit: the custom world page plus one for custom
		// levels, otherwise the world number.
		int cloudLevelSeed = 1; 
		// Seeds below 1 become 1, larger ones wrap into 1 to length - 1, so column 0 is never
		// used: with 5 columns, seed 6 gives ((6 - 1) % 4) + 1 = 2.
		if (Level.inited()) {
			if (Level.currentLevelCustom())
				cloudLevelSeed = MenuZoneCustom.subWFromLevel(Level.currentLevel())+1;
			else
				cloudLevelSeed = Level.worldFromLevel(Level.currentLevel());
			
			//validate
			if (cloudLevelSeed < 1)
				cloudLevelSeed = 1;
			else
				cloudLevelSeed = ((cloudLevelSeed-1)%(Level.cloudInit[0].length-1))+1;
		}
		
		if (Level.inited()) {
			Vec2d c = Level.cloudInit[0][cloudLevelSeed];
			// Level coordinates are scaled per axis and multiplied by 100 to match the stored
			// hundredths.
			cloudVec1.set(scaleX(c.x)*100, scaleY(c.y)*100);
		}
		
		if (resetAll) {
			randX1 = generator.nextInt((int) (48000*PopActivity.stretchX))+1;
			randY1 = (generator.nextInt((int) (140*PopActivity.stretchY)*100)+(int) (160*PopActivity.stretchY*100));
			cloudVec2.set(randX1, randY1);
			weatherSpeed2 = scaleX(generator.nextInt(1)+1);
		}
		
		randX1 = generator.nextInt((int) (48000*PopActivity.stretchX))+1;
		randY1 = (generator.nextInt((int) (300*PopActivity.stretchY)*100)+(int) (160*PopActivity.stretchY*100));
		cloudVec3.set(randX1, randY1);
		weatherSpeed3 = scaleX(generator.nextInt(1)+1);
		
		if (Level.inited()) {
			Vec2d c = Level.cloudInit[1][cloudLevelSeed];
			cloudVec3.set(scaleX(c.x)*100, scaleY(c.y)*100);
		}
	}
	
	/**
	 * Moves queued pieces into burstables, placing each in the grid, and resorts; called at the
	 * start of updateInternal, so pieces queued with addBurstable during the previous frame join
	 * here.
	 */
	private static synchronized void addBurstables() {
		for (Burstables b2:ADD) {
			burstables.add(b2);
			updateBurstGridLOC(b2);
			// Marks the order stale so sortBurstables sorts below.
			Burstables.gridLOCChanged = true; //force grid LOC update
		}
		ADD.clear();
		
		sortBurstables();
	}
	
	/**
	 * Concatenates each piece's string form in list order.
	 */
	public static String compactToString(ArrayList<int[]> bc) {
		StringBuilder sb = new StringBuilder();
		for (int[] c:bc)
			sb.append(Burstables.compactToString(c));
		return sb.toString();
	}
	
	/**
	 * Parses a level string into compact arrays, skipping entries Burstables rejects. The first
	 * four characters decide the format, so bs must hold at least four characters or substring
	 * throws.
	 */
	public static ArrayList<int[]> stringToCompact(String bs) {
		ArrayList<int[]> bc = new ArrayList<int[]>();
		
		//comma-separated entries are split on '|', otherwise the string is read in fixed blocks of 4
		if (bs.substring(0, 4).contains(",")) {
			for (String d:bs.split("\\|")) {
				int[] c = Burstables.stringToCompact(d);
				if (c != null)
					bc.add(c);
			}
		} else {
			// Fixed-width path; a trailing fragment shorter than four characters is ignored.
			for (int i = 0; i <= bs.length()-4; i+=4) {
				int[] c = Burstables.stringToCompact(bs.substring(i, i+4));
				if (c != null)
					bc.add(c);
			}
		}
		return bc;
	}
	public static synchronized ArrayList<Burstables> burstablesFromCompact(
			ArrayList<int[]> bc) {
		return burstablesFromCompact(bc, true, false);
	}

	/**
	 * Builds pieces from compact arrays, each with at least seven entries: indexes 4 and 5 hold
	 * the backup location used when restoreBackupGridLOC is set, index 6 extra data. Without that
	 * flag the backup location copies the new cell.
	 */
	public static synchronized ArrayList<Burstables> burstablesFromCompact(
			ArrayList<int[]> bc, boolean allowAddToGrid,
			boolean restoreBackupGridLOC) {
		ArrayList<Burstables> bb = new ArrayList<Burstables>(bc.size());
		for (int[] c : bc) {
			// allowAddToGrid is passed through; restoreGrid passes false and places the pieces
			// itself later.
			Burstables b = Burstables.createBurstables(c, allowAddToGrid);
			if (b != null) {
				if (restoreBackupGridLOC) {
					b.backupGridLOC.set(c[4], c[5]);
				} else {
					b.backupGridLOC.set(b.gridLOC);
				}
				b.setCompactExtraData(c[6]);
				bb.add(b);
			}
		}
		return bb;
	}

	public static synchronized ArrayList<Burstables> burstablesFromString(
			String level) {
		return burstablesFromString(level, true);
	}

	/**
	 * Same two formats as stringToCompact, but strings shorter than four characters give an empty
	 * list instead of throwing.
	 */
	public static synchronized ArrayList<Burstables> burstablesFromString(
			String level, boolean allowAddToGrid) {
		ArrayList<Burstables> bb;
		if (level.length() < 4) {
			bb = new ArrayList<Burstables>();
		} else {
			bb = new ArrayList<Burstables>(level.length() / 4);
			if (level.substring(0, 4).contains(",")) {
				String[] data = level.split("\\|");
				for (String d : data) {
					Burstables b = Burstables.createBurstables(d,
							allowAddToGrid);
					if (b != null)
						bb.add(b);
				}
			} else {
				for (int i = 0; i <= level.length() - 4; i += 4) {
					Burstables b = Burstables.createBurstables(
							level.substring(i, i + 4), allowAddToGrid);
					if (b != null)
						bb.add(b);
				}
			}
		}
		return bb;
	}

	public static synchronized ArrayList<int[]> burstablesToCompact() {
		return burstablesToCompact(burstables, false);
	}

	/**
	 * Collects compact arrays of savable pieces in list order; the no-argument form uses
	 * burstables and requires each piece to own its cell.
	 */
	public static synchronized ArrayList<int[]> burstablesToCompact(
			ArrayList<Burstables> bb, boolean allowOverlap) {
		ArrayList<int[]> bc = new ArrayList<int[]>();
		for (Burstables b : bb) {
			if (canSave(b, allowOverlap))
				bc.add(b.compact());
		}
		return bc;
	}

	public static String burstablesToString() {
		return burstablesToString(burstables, true, false);
	}

	public static String burstablesToString(ArrayList<Burstables> bb) {
		return burstablesToString(bb, true, true);
	}

	/**
	 * Sorts bb in place with compSort first, so equal boards give equal strings. Non-compact
	 * output adds a '|' after each piece, matching the split on '|' when read back; ignoreGrid
	 * skips the canSave check.
	 */
	public static synchronized String burstablesToString(
			ArrayList<Burstables> bb, boolean compact, boolean ignoreGrid) {
		Collections.sort(bb, compSort);
		StringBuilder sb = new StringBuilder();
		for (Burstables b : bb) {
			if (ignoreGrid || canSave(b))
				sb.append(b.toString(compact) + (compact ? "" : "|"));
		}
		return sb.toString();
	}

	public static void updateBurstGridLOC(Burstables b) {
		updateBurstGridLOC(b, b.gridLOC, true);
	}

	public static void updateBurstGridLOC(Burstables b, Vec2d l) {
		updateBurstGridLOC(b, l, true);
	}

	/**
	 * Moves b to cell l; moving to trashLOC kills the piece instead. A split landing on a
	 * different split gets a priority one higher so it stacks on top, the old cell is cleared only
	 * if b owned it, and off-board cells are recorded on the piece but never written to the grid.
	 * updatePOS false leaves the pixel position alone for callers that animate it.
	 */
	public static void updateBurstGridLOC(Burstables b, Vec2d l,
			boolean updatePOS) {
		if (l.equals(trashLOC)) {
			b.kill();
		} else {
			int newSortPriority = -1;
			if (b instanceof BurstSplit) {
				Burstables currentGrid = getGrid(l);
				if (currentGrid instanceof BurstSplit && b != currentGrid) {
					// Landing on a split with priority 0 gives this one priority 1, and the order
					// is marked stale so it sorts and draws above.
					newSortPriority = ((BurstSplit) currentGrid).sortPriority + 1;
					Burstables.gridLOCChanged = true;
				}
			}
			// Must run before setGridLOC, while b.gridLOC still names the old cell.
			clearGridIfMatch(b);
			b.setGridLOC(l);
			if (newSortPriority > -1) {
				((BurstSplit) b).sortPriority = newSortPriority;
			}
			if (!isEphemeral(l)) {
				// The moved piece takes the cell even if another piece owned it.
				setGrid(b);
				// Pieces in flight keep their position; their animation carries them in.
				if (updatePOS && !b.isAnimDest()) {
					b.updatePOS();
				}
				b.updateRec();
			}
		}
	}

	public static boolean gridNull(Vec2d gridLOC) {
		return gridMatch(null, gridLOC);
	}

	public static boolean gridMatch(Burstables b, Vec2d gridLOC) {
		return getGrid(gridLOC) == b;
	}

	public static boolean gridMatch(Burstables b) {
		return gridMatch(b, b.gridLOC);
	}

	public static Burstables getGrid(long x, long y) {
		return getGrid(new Vec2d(x, y));
	}

	/**
	 * Coordinates outside the board give null, so neighbour probes need no bounds check of their
	 * own.
	 */
	public static Burstables getGrid(Vec2d gridLOC) {
		return gridLOCinGrid(gridLOC) ? grid[(int) gridLOC.x][(int) gridLOC.y]
				: null;
	}

	/**
	 * Writes only inside the board; returns the previous owner, or null.
	 */
	private static Burstables setGrid(Burstables b, Vec2d gridLOC) {
		Burstables bOld = null;
		if (gridLOCinGrid(gridLOC)) {
			bOld = grid[(int) gridLOC.x][(int) gridLOC.y];
			grid[(int) gridLOC.x][(int) gridLOC.y] = b;
		}
		return bOld;
	}

	public static boolean gridLOCinGrid(Vec2d gridLOC) {
		return gridLOC.x >= 0 && gridLOC.x < gridSx && gridLOC.y >= 0
				&& gridLOC.y < gridSy;
	}

	private static synchronized Burstables setGrid(Burstables b) {
		return setGrid(b, b.gridLOC);
	}

	private static Burstables clearGrid(Vec2d gridLOC) {
		return setGrid(null, gridLOC);
	}

	/**
	 * Clears b's cell only when b still owns it, so a piece that has lost its cell never wipes out
	 * the new owner.
	 */
	private static boolean clearGridIfMatch(Burstables b) {
		boolean match = false;
		if (gridMatch(b)) {
			match = true;
			clearGrid(b.gridLOC);
		}
		return match;
	}

	static synchronized void clearGrid() {
		for (Burstables[] burstabless : grid) {
			Arrays.fill(burstabless, null);
		}
	}

	public static void clear() {
		clear(true);
	}

	/**
	 * Empties all board state; with clearHistory false, as restoreGrid uses, the undo lists and
	 * the recorded solution survive.
	 */
	public static synchronized void clear(boolean clearHistory) {
		abortPlay();
		chainQueue.clear();
		chainGrabbedQueue.clear();
		clearGrid();
		burstables.clear();
		if (clearHistory) {
			burstHistory.clear();
			customPlayHistory.clear();
			customPlaySolution.clear();
		}
		KIA.clear();
		KILL.clear();
		ADD.clear();
		clearDrag();
	}

	/**
	 * Releases the dragged piece: off-board pieces from the selector or eraser are killed, while a
	 * board piece regains full alpha and its shadow and is put back into its cell. drag is nulled
	 * before either.
	 */
	public static synchronized void clearDrag() {
		if (drag != null) {
			Burstables b = drag;
			drag = null;
			if (isEphemeral(b))
				b.kill();
			else {
				b.bitBurstAlpha = 255;
				b.drawShadow = true;
				updateBurstGridLOC(b);
			}
		}
	}

	/**
	 * A neighbour can be grabbed when it exists, is alive and visible; a split also needs its
	 * direction to match the scan axis, 1 for left and right, 0 for up and down, unless
	 * ignoreRotation is set.
	 */
	private static boolean canGrab(Burstables b, boolean ignoreRotation,
			int allowedRotation) {
		return b != null
				&& !b.dying
				&& !b.invis
				&& (b instanceof BurstSplit == false || ignoreRotation || b.direction == allowedRotation);
	}

	/**
	 * Walks right from b to the first grabbable piece in the same row, passing over empty cells
	 * and ungrabbable pieces; null when there is none. The three methods below walk left, up and
	 * down the same way.
	 */
	public static Burstables whatsRightofMe(Burstables b, boolean ignoreRotation) {
		for (int x = (int) b.gridLOC.x + 1; x < gridSx; x++) {
			Burstables bb = grid[x][(int) b.gridLOC.y];
			if (canGrab(bb, ignoreRotation, 1)) {
				return bb;
			}
		}
		return null;
	}

	public static Burstables whatsLeftofMe(Burstables b, boolean ignoreRotation) {
		for (int x = (int) b.gridLOC.x - 1; x >= 0; x--) {
			Burstables bb = grid[x][(int) b.gridLOC.y];
			if (canGrab(bb, ignoreRotation, 1)) {
				return bb;
			}
		}
		return null;
	}

	public static Burstables whatsAboveMe(Burstables b, boolean ignoreRotation) {
		for (int y = (int) b.gridLOC.y - 1; y >= 0; y--) {
			Burstables bb = grid[(int) b.gridLOC.x][y];
			if (canGrab(bb, ignoreRotation, 0)) {
				return bb;
			}
		}
		return null;
	}

	public static Burstables whatsBelowMe(Burstables b, boolean ignoreRotation) {
		for (int y = (int) b.gridLOC.y + 1; y < gridSy; y++) {
			Burstables bb = grid[(int) b.gridLOC.x][y];
			if (canGrab(bb, ignoreRotation, 0)) {
				return bb;
			}
		}
		return null;
	}
	/**
	 * Recomputes which types are animating, marking both the general and the exact type slot of
	 * each animating piece; running strands also count as animation.
	 */
	private static synchronized void checkInitialAnimating() {
		Arrays.fill(initialAnimating, false);
		animating = false;
		for (Burstables b : burstables) {
			initialAnimating[b.getTypeIndex()] |= b.animating;
			initialAnimating[b.getExactTypeIndex()] |= b.animating;
			animating |= b.animating;
		}
		animating |= StrandController.controllers.isEmpty() == false;
	}

	/**
	 * True only when soloType's slot is set and every other slot, except those of ignorableTypes,
	 * is clear. Slots are compared by ordinal, including the extra slot past the enum.
	 */
	public static synchronized boolean isInitialAnimatingSolo(
			Burstables.BurstType soloType, Burstables.BurstType... ignorableTypes) {
		for (int i = 0; i < initialAnimating.length; i++) {
			if (i != soloType.ordinal()) {
				boolean ignore = false;
				for (Burstables.BurstType bt : ignorableTypes) {
					if (i == bt.ordinal()) {
						ignore = true;
						break;
					}
				}
				if (!ignore && initialAnimating[i])
					return false;
			} else if (!initialAnimating[i])
				return false;
		}
		return true;
	}

	/**
	 * True when any listed type's slot is set.
	 */
	public static synchronized boolean isInitialAnimating(Burstables.BurstType... burstTypes) {
		for (Burstables.BurstType bt : burstTypes) {
			if (initialAnimating[bt.ordinal()])
				return true;
		}
		return false;
	}

	/**
	 * The board counts as busy while pieces animate or either chain queue holds entries.
	 */
	public static boolean isAnimating() {
		return animating || !chainQueue.isEmpty() || !chainGrabbedQueue.isEmpty();
	}

	/**
	 * Advances strands, then lets chain reactions proceed; the code returned comes from
	 * StrandController, and updateInternal requests a kill pass when it is 2.
	 */
	private static int updateStrands() {
		int update = StrandController.updateAll();
		processChainQueue();
		return update;
	}

	/**
	 * Iterates a snapshot, so changes to burstables made during an update don't disturb the loop;
	 * build mode runs only updateBase.
	 */
	public static synchronized void updateBursts() {
		tempCopy.clear();
		tempCopy.addAll(burstables);
		// update
		if (custom) {
			for (Burstables b : tempCopy) {
				b.updateBase();
			}
			tempCopy.clear();
		} else {
			for (Burstables b : tempCopy) {
				b.update();
			}
			tempCopy.clear();
		}
	}

	/**
	 * Build mode only moves pieces toward their destinations; both play branches run the full
	 * animate.
	 */
	public static synchronized void animateBursts() {
		// animate
		if (custom) {
			for (Burstables b : burstables) {
				b.animateDest();
			}
		} else {
			if (customPlay) {
				for (Burstables b : burstables) {
					b.animate();
				}
			} else {
				for (Burstables b : burstables) {
					b.animate();
				}
			}
		}
	}

	private static synchronized void sortBurstables() {
		sortBurstables(false);
	}

	/**
	 * Resorts only when forced or when a move marked the order stale, then clears the mark.
	 */
	private static synchronized void sortBurstables(boolean force) {
		if (force || Burstables.gridLOCChanged) {
			Collections.sort(burstables, compSort);
		}
		Burstables.gridLOCChanged = false;
	}

	/**
	 * Queues a chain reaction once: one already holding a master block or marked used is ignored.
	 */
	public static synchronized void addChainQueue(BurstChainReaction bcr,
			Burstables masterBlock) {
		if (bcr.masterBlock == null && !bcr.used) {
			bcr.masterBlock = masterBlock;
			chainQueue.add(bcr);
		}
	}

	/**
	 * Works only while no strand runs, in two phases. If grabbed pieces wait, splits get stacking
	 * priorities and every grabbed piece is placed in its cell. Otherwise queued reactions wait
	 * until nothing but chain reactions animates, with falling gravity checked first, then open in
	 * compSort order and hand their grabbed pieces to the first phase on a later update.
	 */
	private static synchronized void processChainQueue() {
		// resolve queued chain grabs first
		if (!chainGrabbedQueue.isEmpty()
				&& StrandController.controllers.isEmpty()) {
			Burstables bb;
			for (Burstables b : chainGrabbedQueue) {
				if (b instanceof BurstSplit) {
					// Two splits grabbed into the same cell both get priority 0 and are ordered by
					// the later sort.
					boolean doubleCattyCorner = false;
					for (Burstables bbb : chainGrabbedQueue) {
						if (b != bbb && b.gridLOC.equals(bbb.gridLOC)
								&& bbb instanceof BurstSplit) {
							doubleCattyCorner = true;
							((BurstSplit) b).sortPriority = 0;
							((BurstSplit) bbb).sortPriority = 0;
							Burstables.gridLOCChanged = true;
							break;
						}
					}
					if (!doubleCattyCorner) {
						boolean gridMatch = gridMatch(b);
						// When b does not own its cell and the owner is a split, b stacks one
						// priority above it.
						if (!gridMatch) {
							// stack above a split already in this grid space
							bb = getGrid(b.gridLOC);
							if (bb instanceof BurstSplit) {
								((BurstSplit) b).sortPriority = ((BurstSplit) bb).sortPriority + 1;
								Burstables.gridLOCChanged = true;
							}
						}
					}
				}
			}
			// Sorted so pieces are placed in board order and same-cell splits in ascending
			// priority.
			sortBurstables();
			Collections.sort(chainGrabbedQueue, compSort);
			// then place the grabbed blocks on the grid
			for (Burstables b : chainGrabbedQueue) {
				updateBurstGridLOC(b);
			}
			chainGrabbedQueue.clear();
		} else if (chainGrabbedQueue.isEmpty() && !chainQueue.isEmpty()
				&& StrandController.controllers.isEmpty()) {
			// start master chain reaction accumulation and its followups
			initialAnimating[Burstables.BurstType.ChainReaction.ordinal()] = true;
			animating = true;
			// Gravity pieces may still fall; if they animate, opening waits.
			BurstGravity.checkAllFalling(true);
			initialAnimating[Burstables.BurstType.Gravity.ordinal()] |= BurstGravity
					.checkAnimate();
			if (!animating
					|| isInitialAnimatingSolo(Burstables.BurstType.ChainReaction)) {
				// Forced sort so reactions open in board order.
				sortBurstables(true);
				Collections.sort(chainQueue, compSort);
				for (BurstChainReaction bcr : chainQueue) {
					chainGrabbedQueue.addAll(bcr.open(bcr.masterBlock));
				}
				// Cleared after all have opened; with masterBlock null a reaction can pass
				// addChainQueue's check again unless it is marked used.
				for (BurstChainReaction bcr : chainQueue) {
					bcr.masterBlock = null;
				}
				chainQueue.clear();
			}
		}
	}

	/**
	 * Runs a game step only in the playing state, holding the MenuZone class lock so it excludes
	 * other code locking that class, and records the frame gap the banner animation uses.
	 */
	public static void update() {
		synchronized (MenuZone.class) {
			if (Main.gameState == Main.GameState.PLAYING) {
				long currentTime = System.currentTimeMillis();
				TIME_SINCE_LAST_UPDATE = currentTime - LAST_UPDATE_TIME;
				LAST_UPDATE_TIME = currentTime;
				updateInternal();
			}
		}
	}

	/**
	 * One frame: merges pending pieces, reclaims cells, applies build edits, and while no overlay
	 * or dialog shows runs weather, strands, gravity, animation, piece updates, kills and the
	 * death animation, then checks for a win. Sorting repeats between steps because each step can
	 * move pieces.
	 */
	public static synchronized void updateInternal() {
		if (custom) {
			if (!displaySelector) {
				// Counts down the updates the selector lingers after closing.
				if (displaySelectorCountdownHide > 0) {
					displaySelectorCountdownHide = Math.max(0,
							displaySelectorCountdownHide - 1);
				}
			}
		}
		addBurstables();
		// Runs right after new pieces join, so a cell left empty by a removal is reclaimed in the
		// same frame.
		fixGridEmptySpots();
		sortBurstables();
		// Any build edit drops the recorded solution and saves the new layout definition.
		if (custom && customLevelChanged) {
			customLevelChanged = false;
			customPlaySolution.clear();
			customPlayInitial.clear();
			MenuZoneCustom.setCurrentCustomLevelDefinition();
		}
		// Overlays and dialogs freeze the board; only the merges above still run.
		if (!showingOverlay() && !DialogUtility.showingDialog) {
			AuthorAttributionAnimations.updateDelayAndPosition();
			updateWeather();
			checkInitialAnimating();
			if (updateStrands() == 2) {
				setKillFlag();
			}
			sortBurstables();
			BurstGravity.checkAllFalling(false);
			animating |= Burstables.checkAnimate();
			// The first update after everything settles calls onUpdate once more and rechecks
			// animation.
			if (animating) {
				animateOnce = true;
			} else if (animateOnce) {
				animateOnce = false;
				// one more update once everything has come to rest
				Grid.onUpdate();
				animating |= Burstables.checkAnimate();
			}
			sortBurstables();
			animateBursts();
			sortBurstables();
			updateBursts();
			sortBurstables();
			animating |= Burstables.checkAnimate();
			// Kills wait until the board is still, so groups are judged on settled positions.
			if (killFlag && !animating && chainQueue.isEmpty()
					&& chainGrabbedQueue.isEmpty()) {
				killFlag = false;
				startTheKilling();
			}
			// Pieces removed outright make the rest run onUpdate.
			if (finishTheKilling()) {
				onUpdate();
			}
			// kill dying Burstables
			// animation
			Iterator<Burstables> it = KIA.iterator();
			Burstables b;
			// Death animation length in updates; build mode uses a shorter one.
			int deathMax = 40;
			if (custom) {
				deathMax = 15;
			}
			int death;
			while (it.hasNext()) {
				b = it.next();
				b.dying = true;
				b.deathStep++;
				b.updateRec();
				// The threshold is drawn afresh each update: with deathMax 40 it lies in 25 to 44,
				// so at step 30 the piece switches to its popped image with chance 6 in 20; with
				// 15 it lies in 12 to 18. Before switching OFFSET grows by one per update, after
				// it shrinks by two.
				death = generator.nextInt(deathMax / 2) + deathMax / 2 + 5;
				if (b.deathStep >= death) {
					if (b.deathStep == 10) {
						b.OFFSET = 3;
					}
					b.setDrawPopped(true);
					b.lilShadow = null;
					b.OFFSET -= 2;
					if (!b.playedDeathCap) {
						SoundManager2.playDeathCap();
						b.playedDeathCap = true;
					}
				} else
					b.OFFSET += 1;
				// Removed after deathMax updates, whether or not the popped phase ever began.
				if (b.deathStep >= deathMax) {
					b.kill();
					it.remove();
				}
			}
			// kill dying Burstables - end
			won = burstables.isEmpty();
			// Win in build-solve mode stores the solution. An empty solution with a non-empty
			// start means the level cleared without a move, which gets its own dialog; otherwise
			// the send dialog opens.
			if (customPlay && !customPlayOnly) {
				if (won) {
					if (customRunOnce) {
						customRunOnce = false;
						MenuZoneCustom.setCustomLevelSolution(Level
								.currentLevel(), compactToString(customPlayInitial), encodeSolution(customPlaySolution));
						if (Grid.customPlaySolution.size() == 0 && Grid.customPlayInitial.size() > 0) {
							showSelfSolvingLevelDialog();
						} else {
							showSendToCyrenoDialog();
							PopActivity.logFlurryEventForBuildSolveSendMilestones(PopActivity.PREFS_SOLVED_CUSTOM_LEVEL);
						}
					}
				} else {
					customRunOnce = true;
				}
			}
			// Win on a play-only level stores the solution and tells the player when it is shorter
			// than the one stored before.
			if (customPlay && customPlayOnly) {
				if (won) {
					if (customRunOnce) {
						customRunOnce = false;
						SoundManager2.playWin();
						PopActivity.adLevelSolved();
						final int oldSolutionLength = MenuZoneCustom
								.getCustomLevelSolutionLength(Level
										.currentLevel());
						MenuZoneCustom.setCustomLevelSolution(Level
								.currentLevel(), compactToString(customPlayInitial), encodeSolution(customPlaySolution));
						if (MenuZoneCustom.getCustomLevelSolutionLength(Level
								.currentLevel()) < oldSolutionLength) {
							ToastUtil
									.toast(PopActivity.appInstance
											.getString(R.string.toastNewShorterSolution));
						}
						customPlayWin = true;
					}
				} else {
					customRunOnce = true;
					customPlayWin = false;
				}
			}
			// From here on won means a normal level was cleared.
			won &= !custom && !customPlay && !customPlayOnly;
			// AFTER WIN
			if (won && runOnce) {
				runOnce = false;
				// Move count is the undo history length, read before clear empties it.
				wonMoveCount = burstHistory.size();
				// Read before Level.won records this level, so finishing the last open level can
				// be told apart from earlier wins.
				boolean alreadyBeatTheGame = Level.allLevelsComplete();
				boolean newWorld = Level.won(Level.currentLevel(),
						wonMoveCount);
				clear();
				SoundManager2.playWin();
				PopActivity.adLevelSolved();
				// Last level finished: return to the menu and show the game-complete screen
				// instead of the win graphic.
				if (!alreadyBeatTheGame && Level.allLevelsComplete()) {
					hideWinGraphic = true;
					MenuSystem.youWon();
					Main.unlockNewWorld = false;
					Main.returnToMain = true;
					MenuSystem.setSubW(MenuSystem
							.getSubWFromWorld(Level.highestWorld() + 1));
					PopActivity
							.logFlurryEventForWorldCompleted(String.valueOf(Level.currentWorld()));
				} else if (newWorld) {
					// New world unlocked: move the menu to the next world's page and flag a page
					// unlock if the page changed.
					int oldSubW = MenuSystem.getSubW();
					MenuSystem.setSubW(MenuSystem
							.getSubWFromWorld(Level.highestWorld() + 1));
					if (oldSubW != MenuSystem.getSubW()) {
						MenuSystem.unlockNewPage = true;
					}
					PopActivity
							.logFlurryEventForWorldCompleted(String.valueOf(Level.currentWorld()));
					hideWinGraphic = true;
					Main.unlockNewWorld = true;
					Main.returnToMain = true;
					SoundManager2.clearPlaying();
				}
			}
		}
	}

	/**
	 * Reclaims cells for board pieces that are alive with a live parent. A piece takes its cell
	 * back when the cell is empty, its owner is dying, invisible or has a dying or invisible
	 * parent, or both are splits and the owner's priority is lower. A piece sharing a non-null
	 * parent with the owner never displaces it; the move keeps the pixel position and non-splits
	 * bounce.
	 */
	public static synchronized void fixGridEmptySpots() {
		Burstables currentGrid;
		boolean currentGridParentDyingOrInvis;
		boolean splitUsurpExistingSplitPeer = false;
		for (Burstables bb : burstables) {
			if (!isEphemeral(bb) && !bb.dying
					&& !parentIsDyingOrInvis(bb)) {
				currentGrid = getGrid(bb.gridLOC);
				if (currentGrid != bb) {
					currentGridParentDyingOrInvis = parentIsDyingOrInvis(currentGrid);
					splitUsurpExistingSplitPeer = false;
					if (bb instanceof BurstSplit && currentGrid instanceof BurstSplit) {
						if (((BurstSplit) currentGrid).sortPriority < ((BurstSplit) bb).sortPriority) {
							splitUsurpExistingSplitPeer = true;
						} else {
							splitUsurpExistingSplitPeer = false;
						}
					}
					if (currentGrid == null || currentGrid.dying
							|| currentGrid.invis
							|| splitUsurpExistingSplitPeer
							|| currentGridParentDyingOrInvis) {
						if (!(currentGrid != null
								&& currentGrid.parent!=null
								&& currentGrid.parent
								== bb.parent)) {
							// updatePOS false: the piece is already drawn where it is.
							updateBurstGridLOC(
									bb, bb.gridLOC,
									false);
							if (
									!(bb instanceof BurstSplit)
									) {
								bb.startBounce();
							}							
						}
					}
				}
			}
		}
	}
	/**
	 * A null piece or one without a parent counts as not dying.
	 */
	private static boolean parentIsDyingOrInvis(Burstables b)
	{
		return b != null && b.parent != null && (b.parent.dying || b.parent.invis);
	}

	private static void showSendToCyrenoDialog()
	{
		showSendToCyrenoDialog(false);
	}
	
	/**
	 * Offers to submit the solved custom level, only when both a recorded solution and a starting
	 * layout exist. eulaAccepted is a one-element array so the dialog handler and the send
	 * listener share one flag; cancel leaves solve mode.
	 */
	static void showSendToCyrenoDialog(boolean redCheckbox)
	{
		if(customPlaySolution.size() > 0 && customPlayInitial.size() > 0)
		{
			final String solution = encodeSolution(customPlaySolution);
			final String level = compactToString(customPlayInitial);
			final String name = MenuZoneCustom.getCustomLevelNameRaw(Level.currentLevel());

			final boolean[] eulaAccepted = new boolean[]{PopActivity.settings.getBoolean(PopActivity.PREFS_BUILDER_EULA_ACCEPTED, false)};
			DialogUtility.showDialog(new EulaDialogHandler(eulaAccepted, redCheckbox),
									 PopActivity.appInstance.getString(R.string.sendDialog),
									 null,
									 null,
									 PopActivity.appInstance.getString(R.string.eula),
									 null,
									 null,
									 PopActivity.appInstance.getString(R.string.cancel),
									 new View.OnClickListener() {
										public void onClick(View v)
										{
											toggleCustomPlay(false);
										}
									 },
									 PopActivity.appInstance.getString(R.string.send),
									 new SendClickListener(eulaAccepted, level, solution, name));			
		}
	}

	/**
	 * Joins each tapped cell's encoding with commas and removes the trailing comma; an empty list
	 * gives an empty string.
	 */
	private static String encodeSolution(ArrayList<Vec2d> solution)
	{
		StringBuilder sb = new StringBuilder();
		for(Vec2d vec : solution)
			sb.append(Burstables.encodeGridLOC(vec)).append(',');
		if(sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Parses the comma list from encodeSolution. Any token not exactly two characters long or
	 * decoding outside the board, or any exception, yields an empty list, so a partly bad string
	 * loads no moves at all.
	 */
	private static ArrayList<Vec2d> decodeSolution(String solution)
	{
		ArrayList<Vec2d> empty = new ArrayList<Vec2d>();
		
		try
		{
			ArrayList<Vec2d> vec = new ArrayList<Vec2d>();
			for(String s : solution.split(","))
			{
				// An empty input splits into one empty token, so it also gives the empty list.
				if(s.length() != 2)
					return empty;
				Vec2d v = Burstables.decodeGridLOC(s);
				if(!gridLOCinGrid(v))
					return empty;
				vec.add(v);
			}
			empty = vec;
		} catch(Throwable e) {}
		return empty;
	}
	
	/**
	 * Submits in the background; the callback shows the thanks dialog or the server message, then
	 * leaves solve mode, clearing the recorded solution only on success. Nothing happens when
	 * level or solution is null.
	 */
	public static void submitNewLevel(final String level, final String solution, final String name)
	{
		if(level != null && solution != null)
		{
			final ServerUtil.Result result = new ServerUtil.Result();
			ServerUtil.submitNewLevel(level, solution, name, result, new Runnable()
			{
				public void run()
				{
					if(result.success)
					{
						showSentDialog();

						if(PopActivity.flurryInit)
							FlurryAgent.logEvent(PopActivity.appInstance.getString(R.string.flurrySendToCyreNo));
						PopActivity.logFlurryEventForBuildSolveSendMilestones(PopActivity.PREFS_SENT_CUSTOM_LEVEL);
					} else
					{
						DialogUtility.showDialog(result.message);
					}
					toggleCustomPlay(false, result.success == true);
				}
			}, true);
		}
	}
	
	public static void showSentDialog()
	{
		// Stays set until either dialog button is tapped.
		displaySentThankYou = true;
		DialogUtility.showDialog(PopActivity.appInstance.getString(R.string.sentDialog),
								 PopActivity.appInstance.getString(R.string.build),
								 new View.OnClickListener() {
									public void onClick(View v)
									{
									   	displaySentThankYou = false;
									}
								 },
								 PopActivity.appInstance.getString(R.string.menu),
								 new View.OnClickListener() {
									public void onClick(View v)
									{
									   	displaySentThankYou = false;
									   	MenuSystem.back();
									}
								 });			
	}
	
	private static void showSelfSolvingLevelDialog()
	{		
		DialogUtility.showDialog(PopActivity.appInstance.getString(R.string.selfSolvingMessage),
								 PopActivity.appInstance.getString(R.string.ok),
								 new View.OnClickListener() {
									public void onClick(View v)
									{
									   	// Acknowledging leaves solve mode and clears the empty
									   	// solution.
									   	toggleCustomPlay(false, true);
									}
								 });			
	}
	
	/**
	 * Tells every piece that is not dying that the board changed.
	 */
	public static void onUpdate()
	{
		for(Burstables q : burstables)
			if(!q.dying)
				q.onUpdate();
	}
	
	/**
	 * At 0.00001 radians per update the sun takes 60000 updates to climb from the reset angle 4.5
	 * to 5.1, then jumps back to 4.2.
	 */
	private static void updateWeather()
	{
		sun.set(sunFromAngle());
		angle += 0.00001;
		if(angle > 5.1)
			angle = 4.2;
	
		// clouds drift left and wrap around to the right
		cloudVec1.add(-weatherSpeed1, 0);
		cloudVec2.add(-weatherSpeed2, 0);
		cloudVec3.add(-weatherSpeed3, 0);
		// A cloud leaving past -200 * stretchX pixels reappears at 600 * stretchX, off the right
		// side.
		if(cloudVec1.x < -(int)(20000 * PopActivity.stretchX))
			cloudVec1.x = (int)(60000 * PopActivity.stretchX);
		if(cloudVec2.x < -(int)(20000 * PopActivity.stretchX))
			cloudVec2.x = (int)(60000 * PopActivity.stretchX);
		if(cloudVec3.x < -(int)(20000 * PopActivity.stretchX))
			cloudVec3.x = (int)(60000 * PopActivity.stretchX);
	}
	
	/**
	 * Point on a circle of radius 2200 / 3 = 733 around (240, 850), all scaled per axis. At angle
	 * 4.5 with no stretch, cos is about -0.21 and sin about -0.98, giving about (85, 133).
	 */
	private static Vec2d sunFromAngle()
	{
		int width = (int)(2200 * PopActivity.stretchX);
		int height = (int)(2200 * PopActivity.stretchY);
		
		int xCenter = (int)(240 * PopActivity.stretchX);
		int yCenter = (int)(850 * PopActivity.stretchY);
		
		int x = (int)(xCenter + ( Math.cos(angle) * (width / 3) ));
		int y = (int)(yCenter + ( Math.sin(angle) * (height / 3) ));
				
		return new Vec2d(x, y);
	}
	
	public static void resetSun()
	{
		// Same 4.5 radians the static block starts with.
		angle = 4.5;
		sun.set(sunFromAngle());
	}
	
	/**
	 * Starts a fresh search by bumping the stamp; Math.max keeps it at 1 or more when the addition
	 * overflows past Integer.MAX_VALUE.
	 */
	public static ArrayList<Burstables> findAllTouching(Burstables b)
	{
		touchingId = Math.max(1, touchingId + 1);
		
		ArrayList<Burstables> touching = new ArrayList<Burstables>();
		return findAllTouchingInternal(b, touching);
	}
	
	/**
	 * Collects b, recurses into the nearest grabbable piece in each direction when it touches b,
	 * then scans burstables outward from b's position in sort order, adding pieces until the first
	 * one that does not touch b; scanned pieces are added but not expanded. burstables must be
	 * sorted by compSort for the binary search.
	 */
	private static synchronized ArrayList<Burstables> findAllTouchingInternal(Burstables b, ArrayList<Burstables> touching)
	{			
		if(b != null && b.touchingId != touchingId)
		{
			addTouching(b, touching);
			// Rotation is ignored, so splits are reached in any direction.
			final Burstables neighbors[] = new Burstables[] { whatsRightofMe(b, true), whatsBelowMe(b, true), whatsLeftofMe(b, true), whatsAboveMe(b, true) };
			for(Burstables n : neighbors)
				if(isTouching(b, n))
					findAllTouchingInternal(n, touching);
			
			int index = Collections.binarySearch(burstables, b, compLoc);
			// b's cell is not found in the list, so only the neighbour results come back.
			if(index < 0)
				return touching;
			
			// scan forward and backward in sort order while entries still touch b
			boolean match = true;
			for(int i = index; match && i < burstables.size(); i += 1)
			{
				Burstables bb = burstables.get(i);
				if(isTouching(b, bb))
					addTouching(bb, touching);
				else
					match = false;
			}
			
			match = true;
			for(int i = index - 1; match && i >= 0; i -= 1)
			{
				Burstables bb = burstables.get(i);
				if(isTouching(b, bb))
					addTouching(bb, touching);
				else
					match = false;
			}
		}
		return touching;
	}
	
	private static void addTouching(Burstables b, ArrayList<Burstables> touching)
	{
		// Adds a piece at most once per search.
		if(b.touchingId != touchingId)
		{
			touching.add(b);
			b.touchingId = touchingId;
		}
	}
	
	/**
	 * Removes every queued piece from the list and the grid; returns whether there were any.
	 */
	private static synchronized boolean finishTheKilling()
	{
		for(Burstables b : KILL)
			kill(b);
		boolean s = !KILL.isEmpty();
		KILL.clear();
		
		return s;
	}
	
	public static void setKillFlag()
	{
		killFlag = true;	
	}
	
	/**
	 * Runs only when nothing animates. Pieces are reset and put back in their cells and pending
	 * removals finish; then in play each living cell owner's touching group is checked, where
	 * three or more die and exactly two shake. Build mode only does the restore.
	 */
	public static synchronized void startTheKilling()
	{
		if(!animating)
		{						
			restoreBursts();
			
			if(!custom)
			{
				finishTheKilling();
				
				for(Burstables b : burstables)
				{
					if(!b.dying && gridMatch(b))
					{
						// Each call restamps, so a piece can be found again from another start;
						// killTouching skips ones already queued.
						ArrayList<Burstables> touching = findAllTouching(b);
						
						if(touching.size() >= 3)
						{
							killTouching(touching);
						}
						else if(touching.size() >= 2)
						{
							for(Burstables t : touching)
							{
								t.rector = 1;
								t.shake = true;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Queues the group for the death animation, skipping indestructible pieces and ones already
	 * queued, and plays one cheer if any piece was queued.
	 */
	private static void killTouching(ArrayList<Burstables> touching)
	{
		boolean cheer = false;
		for(Burstables b : touching)
		{
			if(!KIA.contains(b) && !b.isIndestructable)
			{
				addKIA(b);
				cheer = true;
			}
		}
		if(cheer)
			SoundManager2.playCheer();
	}
	
	public synchronized static void addKIA(Burstables b)
	{
		KIA.add(b);
		b.dying = true;
		b.startShake();
	}
	
	/**
	 * Queues immediate removal and requests a kill pass, so finishTheKilling runs during the
	 * update.
	 */
	public synchronized static void addKILL(Burstables b)
	{
		KILL.add(b);
		b.dying = true;
		Grid.setKillFlag();
	}
	
	public synchronized static boolean ADDisEmpty()
	{
		return ADD.isEmpty();
	}
	
	/**
	 * Same cell or one of the four orthogonal neighbours; diagonal pieces such as (2, 3) and (3,
	 * 4) don't touch, and an untouchable or null piece touches nothing.
	 */
	public static boolean isTouching(Burstables a, Burstables b)
	{
		if(isUntouchable(a) || isUntouchable(b))
			return false;
		else
			return (a.gridLOC.x + 1 == b.gridLOC.x && a.gridLOC.y == b.gridLOC.y)
				|| (a.gridLOC.x - 1 == b.gridLOC.x && a.gridLOC.y == b.gridLOC.y)
				|| (a.gridLOC.y + 1 == b.gridLOC.y && a.gridLOC.x == b.gridLOC.x)
				|| (a.gridLOC.y - 1 == b.gridLOC.y && a.gridLOC.x == b.gridLOC.x)
				|| a.gridLOC.equals(b.gridLOC);
	}
	
	private static boolean isUntouchable(Burstables b)
	{
		return b == null || !b.isTouchable || b.dying || b.invis;
	}
	
	/**
	 * Marks the piece dead and hidden, drops it from the list and frees its cell only if it owned
	 * it.
	 */
	private static synchronized void kill(Burstables a)
	{
		a.dying = true;
		a.invis = true;
		burstables.remove(a);
		
		clearGridIfMatch(a);
	}
	
	/**
	 * Shows the marker for 21 draws: the counter is compared before it increments, so values 0 to
	 * 20 draw and 21 clears.
	 */
	public static void drawDoNotTouch(Canvas c)
	{
		if(!vecTouch.isVoid())
		{
			if(doNotTouchTimer++ > 20)
				clearDoNotTouch();
			else
			{
				Vec2d pos = POSfromGridLOC(vecTouch);
				
				Bitmap b = BitmapManager.returnBitmap(BitmapManager.G_DO_NOT_TOUCH);
				c.drawBitmap(b, pos.x - b.getWidth() / 2, pos.y - b.getHeight() / 2, null);
			}
		}
	}
	
	/**
	 * Setting either the highlight or the do-not-touch marker clears both first, so only one
	 * shows.
	 */
	private static void setGridHighlight(Vec2d gridLOC)
	{
		clearDoNotTouch();
		clearGridHighlight();
		
		gridHighlight.set(gridLOC);
	}
	
	public static void clearGridHighlight()
	{
		gridHighlight.setVoid();
		highlightTimer = 0;
	}
	
	private static void setDoNotTouch(Vec2d gridLOC)
	{
		clearDoNotTouch();
		clearGridHighlight();
		
		vecTouch.set(gridLOC);		
	}
	
	public static void clearDoNotTouch()
	{
		vecTouch.setVoid();
		doNotTouchTimer = 0;
	}
	
	/**
	 * Draws the highlighted cell for ten draws: red in normal play only on an empty cell with
	 * gridOn 1, cyan in build mode unless the dragged piece is over the discard zone. In build
	 * mode the dragged board piece's own cell also gets a gray mark while the highlight is
	 * elsewhere.
	 */
	public static void drawGridHighlight(Canvas c)
	{
		if(!gridHighlight.isVoid())
		{
			if(paintGridHighlight == null)
				paintGridHighlight = new Paint(paintBase);
			
			final Burstables b = getGrid(gridHighlight);		
			boolean drawNormal = !custom && b == null && gridOn == 1;
			
			boolean drawCustom = custom && !inDiscardZone(drag);
			
			if(highlightTimer++ < 10)
			{
				if(drawNormal || drawCustom)
				{
					paintGridHighlight.setColor(custom ? Color.CYAN : Color.RED);
					paintGridHighlight.setAlpha(custom ? Color.alpha(gridBlueprintColor) : 60);
										
					// Cell centre shifted by half a cell gives the top-left corner.
					Vec2d p = POSfromGridLOC(gridHighlight).add(-gridSizeX / 2, -gridSizeY / 2);
					c.drawRect(p.x, p.y, p.x + gridSizeX, p.y + gridSizeY, paintGridHighlight);
				}
			}
			else
				clearGridHighlight();
			
			if(custom && drag != null && !isEphemeral(drag))
			{
				if(!gridHighlight.equals(drag.gridLOC))
				{
					final Vec2d dragPOS = POSfromGridLOC(drag.gridLOC).add(-gridSizeX / 2, -gridSizeY / 2);
					paintGridHighlight.setColor(Color.GRAY);
					paintGridHighlight.setAlpha(Color.alpha(gridBlueprintColor));
					
					c.drawRect(dragPOS.x, dragPOS.y, dragPOS.x + gridSizeX, dragPOS.y + gridSizeY, paintGridHighlight);
				}
			}
		}
	}
	
	public static void resetMissedBackground()
	{
		missedBackground = false;
		missedBackgroundAlpha = 0;		
	}
	
	public static synchronized void draw(Canvas c)
	{
		draw(c, true);
	}
	
	/**
	 * Services one-shot requests set from elsewhere, refreshes the build-mode flag, draws the
	 * board in its mode, then the won checkmark and any settings or help layer on top.
	 */
	public static synchronized void draw(Canvas c, boolean drawBurstables)
	{
		if(needAdOnce)
		{
			needAdOnce = false;
			PopActivity.displayAd();
		}
		
		if(clearHelpOnce)
		{
			clearHelpOnce = false;
			clearHelp();
		}
		
		if(clearOverlaysOnce)
		{
			clearOverlaysOnce = false;
			clearOverlays();
		}
		
		updateCustomFlag();
		
		if(custom)
			drawCustom(c, drawBurstables);
		else
			drawNormal(c, drawBurstables);
		
		drawWonFade(c);
		
		if(displaySettings)
			MenuSystem.drawSettings(c);
		else if(displayHelp)
			drawHelp(c);
	}
	
	public static boolean isCustom()
	{
		return custom;
	}
	
	public static boolean isCustomPlay()
	{
		return customPlay;
	}
	
	public static boolean isCustomPlayOnly()
	{
		return customPlayOnly;
	}
	
	public static synchronized void toggleCustomPlay(boolean newCustomPlay)
	{
		toggleCustomPlay(newCustomPlay, false);
	}
	
	/**
	 * Switches solve mode when the request differs from the current state; solve mode only turns
	 * on in the custom world. A switch requests a kill pass, empties the solve history and sets
	 * each piece's backup location to its current cell.
	 */
	public static synchronized void toggleCustomPlay(boolean newCustomPlay, boolean forceClearCustomSolution)
	{
		if(customPlay != newCustomPlay)
		{
			// Flips customPlay; the next line keeps it false outside the custom world.
			customPlay = customPlay ? false : true;
			customPlay = customPlay & MenuSystem.isCustomWorld();
			updateCustomFlag();
			
			setKillFlag();
			
			customPlayHistory.clear();
			for(Burstables b : burstables)
			{
				b.backupGridLOC.set(b.gridLOC);
				b.setCompactExtraData(0);
			}
			
			if(customPlay)
			{
				// Entering solve mode: erasers are killed, pieces in flight land at their
				// destinations at once, then the start layout is snapshotted and the solution
				// emptied.
				for(Burstables b : burstables)
				{
					if(isEraser(b))
						b.kill();
					if(b.isAnimDest())
					{
						updateBurstGridLOC(b, b.animDestLOC);
						b.clearAnimDestLOC();
						b.startBounce();
					}
					b.bitBurstAlpha = 255;
				}
				sortBurstables(true);
				customPlayInitial = burstablesToCompact();
				customPlaySolution.clear();
			}
			else
			{
				// Leaving: customPlay is already false, so getHistory now returns burstHistory;
				// pushing the start snapshot there and popping it with restoreGrid brings back the
				// layout from before solving.
				burstHistory.add(customPlayInitial);
				restoreGrid();
				// When forced, the next updateInternal drops the stored solution.
				customLevelChanged = forceClearCustomSolution;
			}
			
			if(customPlay && customPlayOnly)
			{
				// Play-only levels show an ad now, or at the next draw if the game is not in the
				// playing state.
				if(Main.gameState == Main.GameState.PLAYING)
				{
					PopActivity.displayAd();
				} else
					needAdOnce = true;
			}
		}
		else if(forceClearCustomSolution)
		{
			// Same mode requested, but the caller asked to forget the solution.
			customPlayInitial.clear();
			customPlaySolution.clear();
		}
	}
	
	private static synchronized void updateCustomFlag()
	{
		custom = MenuSystem.isCustomWorld() && !customPlay;
	}
	
	/**
	 * Paints back to front: background, weather, buttons, grid lines, highlight, pieces,
	 * do-not-touch marker, strands, the author banner in normal play, then the win layer.
	 */
	private static void drawNormal(Canvas c, boolean drawBurstables)
	{
		drawBackground(c);
		drawWeather(c);
		
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_TITLE), xTitleAdj, yTitleAdj, null);
		drawLevelIndicator(c);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_SETTINGS), xSettingsAdj, ySettingsAdj, null);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_RESET), xResetAdj, yResetAdj, null);
		drawUndo(c);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_HELP), xHelpAdj, yHelpAdj, null);

		drawGrid(c, false);
		drawGridHighlight(c);
		
		if(drawBurstables)
			drawBurstables(c);
		
		drawDoNotTouch(c);
		StrandController.drawAll(c);
		if(!custom && !customPlay && !customPlayOnly)
			AuthorAttributionAnimations.drawAuthorAttribution(c);

		// The win layer shows for normal wins unless the game-complete path hid it, and for
		// play-only custom wins.
		if((won && !hideWinGraphic) || (customPlayOnly && customPlayWin))
			drawWon(c);
	}
	
	private static synchronized void drawWeatherCustom(Canvas c)
	{
		c.save();
		// Clipped to the blueprint area so builder weather stays inside it.
		c.clipRect(BLUEPRINT_RECT);
		Bitmap b = BitmapManager.returnBitmap(BitmapManager.BUILDER_SUN);
		c.drawBitmap(b, sun.x - b.getWidth() / 2, sun.y - b.getHeight() / 2, null);
		
		b = BitmapManager.returnBitmap(BitmapManager.BUILDER_CLOUD1_DASHED);
		c.drawBitmap(b, (cloudVec1.x / 100) - b.getWidth() / 2, (cloudVec1.y / 100) - b.getHeight() / 2, null);
		
		b = BitmapManager.returnBitmap(BitmapManager.BUILDER_CLOUD2_SOLID);
		c.drawBitmap(b, (cloudVec2.x / 100) - b.getWidth() / 2, (cloudVec2.y / 100) - b.getHeight() / 2, null);
		
		b = BitmapManager.returnBitmap(BitmapManager.BUILDER_CLOUD3_SOLID);
		c.drawBitmap(b, (cloudVec3.x / 100) - b.getWidth() / 2, (cloudVec3.y / 100) - b.getHeight() / 2, null);
		c.restore();
	}
	private static synchronized void drawWeather(Canvas c) {
		/* display sun and clouds */

		if (customPlay && !customPlayOnly)
			weatherOpacity = 255;

		/* fade the sun and the middle cloud in */
		Paint p = null;
		// From -25 the opacity goes 0, 25, ..., 250 and then 255 over 12 draws; after that p stays
		// null and the sun and middle cloud draw fully opaque. Clouds 1 and 3 draw without the
		// fade, and build-solve mode skips it.
		if (weatherOpacity < 255) {
			weatherOpacity = Math.min(255, weatherOpacity + WEATHER_OPACITY_INCREMENT);
			if (paintWeather == null) paintWeather = new Paint(paintBase);
			p = paintWeather;
			p.setAlpha(weatherOpacity);
		}

		int sunW = BitmapManager.returnBitmap(BitmapManager.BACKGROUND_SUN).getWidth(),
				sunH = BitmapManager.returnBitmap(BitmapManager.BACKGROUND_SUN).getHeight();

		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BACKGROUND_SUN), sun.x - sunW / 2, sun.y - sunH / 2, p);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BACKGROUND_CLOUD1),
				(cloudVec1.x / 100) - BitmapManager.returnBitmap(BitmapManager.BACKGROUND_CLOUD1).getWidth() / 2,
				(cloudVec1.y / 100) - BitmapManager.returnBitmap(BitmapManager.BACKGROUND_CLOUD1).getHeight() / 2, null);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BACKGROUND_CLOUD2),
				(cloudVec2.x / 100) - BitmapManager.returnBitmap(BitmapManager.BACKGROUND_CLOUD2).getWidth() / 2,
				(cloudVec2.y / 100) - BitmapManager.returnBitmap(BitmapManager.BACKGROUND_CLOUD2).getHeight() / 2, p);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BACKGROUND_CLOUD3),
				(cloudVec3.x / 100) - BitmapManager.returnBitmap(BitmapManager.BACKGROUND_CLOUD3).getWidth() / 2,
				(cloudVec3.y / 100) - BitmapManager.returnBitmap(BitmapManager.BACKGROUND_CLOUD3).getHeight() / 2,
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
		// The overlay paint is reused for text, so its alpha is set to WON_ALPHA for the dimming
		// rectangle and then back to 255 for the text.
		paintWonOverlay.setAlpha(WON_ALPHA);
		// Dims the whole screen behind the message.
		c.drawRect(0, 0, PopActivity.width, PopActivity.height, paintWonOverlay);


		paintWonOverlay.setAlpha(255);

		Bitmap b = BitmapManager.returnBitmap(BitmapManager.YOU_WON);

		c.drawBitmap(b, PopActivity.width / 2 - b.getWidth() / 2, PopActivity.height / 2 - b.getHeight() / 2, null);

		paintWonOverlay.setTextSize(40f * stretchYWon);

		// Reads MY- and the level number after a custom win, otherwise the level's display name.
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
				.returnBitmap((customPlay && !customPlayOnly) ? BitmapManager.MENU_PAPER : BitmapManager.BACKGROUND_GAME);
		/* draw default background to avoid blackness due to render shortfalls */
		if (background == null || background.isRecycled()) canDraw = false;

		// A missing, recycled or too-short background is covered with the plain paper fill plus a
		// bottom image, so the screen never shows black; the flag set here makes the real
		// background fade in later.
		if (!canDraw || background.getHeight() < PopActivity.height) {
			c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_PAPER), 0, 0, null);

			missedBackground = true;
			try {
				Bitmap b = canDraw ? background : BitmapManager.returnBitmap(BitmapManager.BACKGROUND_GRASSY_KNOLL);
				c.drawBitmap(b, 0, PopActivity.height - b.getHeight(), null);
			} catch (Throwable e) {
				Log.d("Grid.draw", Main.getStackTrace(e));
			}
		} else {
			Paint p = null;
			if (missedBackground) {
				c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_PAPER), 0, 0, null);
				Bitmap b = BitmapManager.returnBitmap(BitmapManager.BACKGROUND_GRASSY_KNOLL);
				c.drawBitmap(b, 0, PopActivity.height - b.getHeight(), null);
				// A new paint each frame carries the rising alpha; from 0 it rises 15 per frame,
				// so after 17 frames it reaches 255 and the fallback stops being drawn.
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

	/**
	 * Buckets pieces by DrawPrecedence, then draws each bucket's shadows before its pieces,
	 * buckets in enum order. In build mode it also lifts the piece under the highlight, collects
	 * rotate hints, and draws the dragged piece last, above everything.
	 */
	private static synchronized void drawBurstables(Canvas c) {

		ArrayList<Burstables> rotateOverlayBlox = null;
		/* clear the drawlist to prepare it to be resorted */
		if (drawList.isEmpty()) {
			// Bucket count is the ordinal of the sentinel last value.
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

						// A same-kind piece under a selector drag is hidden so the drag preview
						// stands in for it.
						if (isSelectorDragInstance(b)) b.bitBurstAlpha = 0;
					}

				} else // else pop it back down
				if (b.getDrawPopped() && !b.dying) {
					// The piece left the highlight: drop it back with shadow and a bounce.
					b.setDrawPopped(false);
					b.drawShadow = true;
					b.bitBurstAlpha = 255;
					b.startBounce();
				}

				// The dragged piece is drawn separately after every bucket.
				if (b == drag) continue;

				if (b.isAnimDest()) {
					// Pieces in flight draw on top, or just below the top when dying, and turn
					// half transparent with no shadow over the discard zone.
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
			// Clearing after drawing drops references to removed pieces until the next frame.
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

	/**
	 * For each piece draws a clockwise arrow glyph filled black and outlined white, sized by the
	 * piece's overlay scale, then a half-size tap caption below it the same way, all at the
	 * piece's overlay alpha.
	 */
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
				c.drawText("\u21BB", b.POS.x, b.POS.y + gridSizeY / 2, paintRotateOverlay);

				paintRotateOverlay.setColor(0xffffffff);
				paintRotateOverlay.setAlpha(b.rotateOverlayAlpha);
				paintRotateOverlay.setStyle(Paint.Style.STROKE);
				paintRotateOverlay.setStrokeWidth(scaleX(1));
				c.drawText("\u21BB", b.POS.x, b.POS.y + gridSizeY / 2, paintRotateOverlay);

				paintRotateOverlay.setColor(0xff000000);
				paintRotateOverlay.setAlpha(b.rotateOverlayAlpha);
				paintRotateOverlay.setStyle(Paint.Style.FILL);
				// Halves the current size, which is gridSizeY times the piece's overlay scale.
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


	/**
	 * Anything outside the exact board rectangle counts as the discard zone.
	 */
	private static boolean inDiscardZone(Vec2d pos) {
		return !GRID_RECT.contains((int) pos.x, (int) pos.y);
	}

	private static void drawCustom(Canvas c, boolean drawBurstables) {

		/* draw background and formatting */
		Bitmap background = BitmapManager.returnBitmap(BitmapManager.BACKGROUND_GAME_CUSTOM);

		// Without the builder background image, plain paper and a drawn blueprint stand in for it.
		if (background == null) {
			c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_PAPER), 0, 0, null);
			drawGridBackgroundCustom(c);
		} else {
			c.drawBitmap(background, 0, 0, null);
		}

		drawWeatherCustom(c);

		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_TITLE), xTitleAdj, yTitleAdj, null);
		drawLevelIndicator(c);

		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_SETTINGS), xSettingsAdj, ySettingsAdj, null);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_RESET), xResetAdj, yResetAdj, null);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_UNDO_CUSTOM), xUndoCustomAdj, yUndoCustomAdj, null);
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_HELP), xHelpAdj, yHelpAdj, null);

		if (displayHelp) {
			clearGridHighlight();
			// Help page 2 highlights its example cell while that cell is empty.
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

		// The selector keeps drawing during the lingering countdown after it closes, unless help
		// is open.
		if ((displaySelector || (displaySelectorCountdownHide > 0)) && !displayHelp) drawSelector(c);


	}

	/**
	 * Draws the current type on the select button and the eraser icon. During a switch the old
	 * icon fades out while the new one fades in over 270 ms: at 135 ms the new icon has alpha 127
	 * and the old one 128.
	 */
	private static void drawCustomBlox(Canvas c) {

		Paint piecePaint = paintBase;

		if (oldCustomBloxTransitionFadeType != -1) {
			int newCustomBloxAlpha = (int) (((System.currentTimeMillis() - oldCustomBloxTransitionFadeStartTime) / oldCustomBloxTransitionFadeDuration) * 255);

			if (newCustomBloxAlpha >= 255) {
				oldCustomBloxTransitionFadeType = -1;
			} else {
				Bitmap oldPiece = Level.typeIcon(Burstables.burstTypes[oldCustomBloxTransitionFadeType]);
				oldCustomBloxTransitionFadePaint.setAlpha(255 - newCustomBloxAlpha);
				c.drawBitmap(oldPiece, null, scaleRect(oldPiece, .95f, xSelectAdj + wSelectAdj / 2 - oldPiece.getWidth() / 2, ySelectAdj + hSelectAdj / 2 - oldPiece.getHeight() / 2, false), oldCustomBloxTransitionFadePaint);
				// Reuses the fade paint for the new icon; the old icon was already drawn with the
				// complementary alpha.
				piecePaint = oldCustomBloxTransitionFadePaint; // setup to reset
				piecePaint.setAlpha(newCustomBloxAlpha);
			}
		}

		Bitmap piece = Level.typeIcon(customBlox);
		c.drawBitmap(piece, null, scaleRect(piece, .95f, xSelectAdj + wSelectAdj / 2 - piece.getWidth() / 2, ySelectAdj + hSelectAdj / 2 - piece.getHeight() / 2, false), piecePaint);

		piece = BitmapManager.returnBitmap(BitmapManager.BUTTON_ERASER);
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
		// With percent 0.95 a 100 by 100 bitmap is inset 5 on each side, leaving 90 by 90;
		// offsetting first places the full-size box and then shrinks it around its centre.
		RectF rf = new RectF(0, 0, b.getWidth(), b.getHeight());

		if (!offsetAfterScale) rf.offsetTo(xOffset, yOffset);

		float rScale = (1f - percent);
		rf.inset(b.getWidth() * rScale, b.getHeight() * rScale);

		if (offsetAfterScale) rf.offsetTo(xOffset, yOffset);

		return rf;
	}

	/**
	 * Dims the screen, draws the tab clipped to above the panel so its lower part hidden behind
	 * the panel joins it, then the panel, a close button and the type icons in a three-column
	 * grid; the dragged type's slot stays empty and the drag piece is drawn on top.
	 */
	private static void drawSelector(Canvas c) {

		if (paintSelector == null) {
			paintSelector = new Paint(paintBase);
			paintSelector.setColor(0xff000000);
			paintSelector.setAlpha(OVERLAY_ALPHA);
		}

		c.drawRect(0, 0, PopActivity.width, PopActivity.height, paintSelector);

		c.save();

		c.clipRect(0, 0, PopActivity.width, ySelectorAdj);

		int selectorAlpha = 218;
		int selectorTabYOffset = scaleY(50);
		drawRoundRect(c, xSelectorTabAdj, ySelectorTabAdj, wSelectorTabAdj, selectorTabYOffset + hSelectorTabAdj, selectorAlpha, false);


		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_HELP),
				xSelectorTabAdj + wSelectorTabAdj / 2 - wHelpAdj / 2,
				ySelectorTabAdj + (hSelectorTabAdj / 2 - hHelpAdj / 2), null);

		c.restore();
		drawRoundRect(c, xSelectorAdj, ySelectorAdj, wSelectorAdj, hSelectorAdj, selectorAlpha, false);


		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_CLOSE_BUTTON), stdMarginXAdj, stdMarginYAdj, null);

		int dragType = drag != null ? drag.getTypeIndex() : -1;

		for (int i = 0; i < Level.levelTypeKeys.length; i++) {
			Burstables.BurstType t = Level.levelTypes.get(Level.levelTypeKeys[i]);
			Bitmap piece = Level.typeIcon(t);

			// Slot i sits in column i % 3, row i / 3: i = 4 is column 1, row 1.
			float centerX = xSelectorAdj + SELECTOR_GAP_W * (i % SELECTOR_COLUMNS) + SELECTOR_GAP_W / 2;
			float centerY = ySelectorAdj + SELECTOR_GAP_H * (i / SELECTOR_COLUMNS) + SELECTOR_GAP_H / 2;

			if (!customEraser && t == customBlox) drawCircleHighlight(c, centerX, centerY);

			if (t.ordinal() != dragType) {
				c.drawBitmap(piece, null, scaleRect(piece, .95f, centerX - piece.getWidth() / 2, centerY - piece
						.getHeight() / 2, false), paintBase);
			}
		}

		if (drag != null) drag.drawMe(c);
	}
	/**
	 * White fill at the given alpha, then an outline, thick black when blackBorder is set and thin
	 * white otherwise; dialogs and overlays share it.
	 */
	public static synchronized void drawRoundRect(Canvas c, float x, float y, float w, float h, int alpha, boolean blackBorder) {
		if (paintRoundRect == null) {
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
	/**
	 * Translucent cyan disc with a gray outline marking the active tool or the chosen selector
	 * type.
	 */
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
		// Skipped in build mode and build-solve mode.
		if (custom)
			return;
		else if (customPlay && !customPlayOnly)
			return;
		
		// The checkmark only fades while the current level counts as solved
		boolean winFadeLevelAssertion = !custom && !customPlay && Level.currentLevelComplete() || customPlay && customPlayOnly && MenuZoneCustom.getCustomLevelSolved(Level.currentLevel());
		
		// The checkmark fades in and out once while the level counts as solved; when it doesn't,
		// the fade switches off until resetWonCheckmarkFade.
		if (wonCheckmarkStartFade && winFadeLevelAssertion) {
			if (paintWonCheckmark == null) {	
				paintWonCheckmark = new Paint(paintBase);
			}
			
			paintWonCheckmark.setAlpha(wonCheckmarkAlpha);
			Bitmap b = BitmapManager.returnBitmap(BitmapManager.BACKGROUND_WON_FADE);
			c.drawBitmap(b, xWonFade, yWonFade, paintWonCheckmark);
			
			if (!wonCheckmarkMidFade) {
				wonCheckmarkAlpha += wonCheckmarkFadeStep;
				if (wonCheckmarkAlpha > wonCheckmarkFadeMax) {
					wonCheckmarkAlpha = wonCheckmarkFadeMax;
					wonCheckmarkMidFade = true;
				}
			} else {
				wonCheckmarkAlpha -= wonCheckmarkFadeStep;
				if (wonCheckmarkAlpha < 0) {
					wonCheckmarkAlpha = 0;
					wonCheckmarkStartFade = false;
				}
			}
		} else {
			wonCheckmarkStartFade = false;
		}
	}
	public static void drawHelp(Canvas c) {
		if (paintHelp == null) {
			paintHelp = new Paint(paintBase);
			paintHelp.setColor(Color.BLACK);
		}
		
		// Build mode without the selector, and build-solve mode, get the custom tutorial instead
		// of a help page.
		if (custom && !displaySelector || customPlay && !customPlayOnly) {
			CustomHelpHelpers.drawCustomHelp(c);
		} else {
			paintHelp.setAlpha(OVERLAY_ALPHA);
			c.drawRect(0.0f, 0.0f, PopActivity.width, PopActivity.height, paintHelp);
			
			paintHelp.setAlpha(255);
			// Falls back to the nearest earlier level with help, but not below 1.
			if (!Level.helpExistsForLevel(helpLevel)) {
				helpLevel = Math.max(Level.previousHelpLevel(helpLevel), 1);
			}
			
			Burstables.BurstType t = Level.typeForLevel(helpLevel);
			final int h = Level.typeHelps.get(t);
			// Help bitmaps for other types are dropped before this one loads.
			if (BitmapManager.returnBitmap(h) == null) {
				BitmapManager.clearHelp();
			}
			
			BitmapManager.ScaleType loadScale;
			// Smaller screens load the help image scaled to full screen.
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
						// Width leaves the previous and next buttons clear on both sides and
						// height keeps the aspect ratio: a 480 screen with 60 reserved per side
						// gives 360, so a 720 by 540 image draws 360 by 270, centred.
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
				
				c.drawBitmap(BitmapManager.returnBitmap(displaySelector ? BitmapManager.MENU_BACK : BitmapManager.MENU_CLOSE_BUTTON), MenuSystem.xBackAdj, MenuSystem.yBackAdj, null);
				if (Level.previousHelpLevel(helpLevel) != -1) {
					c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_SKINNY_BACK),MenuZoneCustom.xPrevAdj, MenuZoneCustom.yPrevAdj, null);
				}
				
				int n = Level.nextHelpLevel(helpLevel);
				// Forward arrow only for unlocked levels, or when help was opened from the
				// selector or a play-only level.
				if (n != -1 && (!Level.isLocked(n) || custom && displaySelector || customPlay && customPlayOnly)) {
					c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_SKINNY_FORWARD),MenuZoneCustom.xNextAdj, MenuZoneCustom.yNextAdj, null);
				}
			}
		}
	}
	
	public static synchronized void showPlayEditDialog(final Button menuButton) {
		 // Dialogs are built on the UI thread.
		 PopActivity.appInstance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				new LevelMenuDialog(menuButton).run();
			}
		 });

	}
	
	/**
	 * The selector counts as an overlay only in build mode.
	 */
	public static boolean showingOverlay() {
		return 
				displaySettings ||
				displayHelp ||
				custom && displaySelector;
	}
	
	public static void clearOverlays() {
		// Overlays stay while a dialog is up.
		if (DialogUtility.showingDialog) {
			return;
		} else {
			clearHelp();
			displaySettings = false;
			displaySelector = false;
		}
	}
	
	public static void clearHelp() {
		displayHelp = false;
		MenuSystem.displayHelp = false;
		MenuZoneCustom.displayCustomWorldHelp = false;
		BitmapManager.clearHelp();
		Grid.clearGridHighlight();
	}
	public static synchronized void drawGridBackgroundCustom(Canvas c) {
		if (paintGridBackgroundCustom == null) {
			paintGridBackgroundCustom = new Paint(paintBase);
			paintGridBackgroundCustom.setColor(gridBlueprintColor);
		}
		c.drawRect(BLUEPRINT_RECT, paintGridBackgroundCustom);
		Bitmap b = BitmapManager.returnBitmap(BitmapManager.BUILDER_SIDEBAR_LEFT);
		c.drawBitmap(b, BLUEPRINT_RECT.left - (b.getWidth() / 2),BLUEPRINT_RECT.exactCenterY() - (b.getHeight() / 2),null);
		b = BitmapManager.returnBitmap(BitmapManager.BUILDER_SIDEBAR_RIGHT);
		c.drawBitmap(b, BLUEPRINT_RECT.right - (b.getWidth() / 2),BLUEPRINT_RECT.exactCenterY() - (b.getHeight() / 2), null);
		drawGrid(c, true);
	}
	
	/**
	 * Build mode draws every line in translucent white. In play, gridOn 1 draws every gray line,
	 * gridOn 2 only the four border lines, and gridOn 0 none.
	 */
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
		
		if (gridOn == 1 || drawCustom) {
			// gridSx + 1 vertical and gridSy + 1 horizontal lines, both edges included.
			for (int xx = 0; xx <= gridSx; xx++) {
				c.drawLine(Grid.gridOffsetX + Grid.gridSizeX * xx, Grid.gridOffsetY, Grid.gridOffsetX + Grid.gridSizeX * xx, Grid.gridOffsetY + Grid.gridSizeY * gridSy, paintGrid);
			}
			
			for (int yy = 0; yy <= gridSy; yy++) {
				c.drawLine(Grid.gridOffsetX, Grid.gridOffsetY + Grid.gridSizeY * yy, Grid.gridOffsetX + Grid.gridSizeX * gridSx, Grid.gridOffsetY + Grid.gridSizeY * yy, paintGrid);
			}
		}
		
		if (gridOn == 2) {
			int xx = 0;
			c.drawLine(Grid.gridOffsetX + Grid.gridSizeX * xx, Grid.gridOffsetY, Grid.gridOffsetX + Grid.gridSizeX * xx, Grid.gridOffsetY + Grid.gridSizeY * gridSy, paintGrid);
			xx = gridSx;
			c.drawLine(Grid.gridOffsetX + Grid.gridSizeX * xx, Grid.gridOffsetY, Grid.gridOffsetX + Grid.gridSizeX * xx, Grid.gridOffsetY + Grid.gridSizeY * gridSy, paintGrid);
			int yy = 0;
			c.drawLine(Grid.gridOffsetX, Grid.gridOffsetY + Grid.gridSizeY * yy, Grid.gridOffsetX + Grid.gridSizeX * gridSx, Grid.gridOffsetY + Grid.gridSizeY * yy, paintGrid);
			yy = gridSy;
			c.drawLine(Grid.gridOffsetX, Grid.gridOffsetY + Grid.gridSizeY * yy, Grid.gridOffsetX + Grid.gridSizeX * gridSx, Grid.gridOffsetY + Grid.gridSizeY * yy, paintGrid);
		}
	}
	/**
	 * Writes moves over the par length in the text area left of the icon, red when par is known
	 * and exceeded: 12 moves against par 10 shows 12/10 in red, and with no par only the count
	 * shows.
	 */
	private static void drawUndo(Canvas c) {
		c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_UNDO), xUndoAdj, yUndoAdj, null);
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
		// After a win the history has been cleared, so the count saved at the win is shown.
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
		paintUndo.setColor(par > 0 && moves > par ? Color.RED : Color.BLACK);
		
		String s = "" + moves + (par > 0 ? "/" + par : "");
		paintUndo.setTextScaleX(PopActivity.stretchXYRatio);
		float w = paintUndo.measureText(s);
		// Squeezes the text horizontally to fit the area.
		if (w > tWidth) {
			paintUndo.setTextScaleX((PopActivity.stretchXYRatio * tWidth) / w);
		}
		
		c.drawText(s, tLeft + tWidth / 2.0f, yUndoAdj + hUndoAdj * (custom ? 0.72f : 0.8f), paintUndo);
	}
	/**
	 * Draws the rounded top bar. Build and build-solve modes show the level index in the corner,
	 * the name with a rename icon, a highlight under Build, Solve or Send and the three labels;
	 * play-only shows name and number; normal play shows Level and the level name. A completed
	 * mark follows the number text, faded with the weather opacity.
	 */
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
			
			if (buildModeLevelIndexPath == null) {
				buildModeLevelIndexPath = new Path();
				buildModeLevelIndexPath.reset();
				buildModeLevelIndexPath.moveTo(triangleRect.left, triangleRect.bottom);
				buildModeLevelIndexPath.lineTo(triangleRect.right, triangleRect.top);
			}
			paintLevelIndicatorCustomIndex.setColor(Color.RED);
			int levelIndex = Level.currentLevel();
			// Single digits fit in the corner as plain text; longer numbers run along the corner
			// diagonal.
			if (levelIndex < 10) {
				c.drawText(String.valueOf(levelIndex), xLevelAdj + scaleX(15.0f), scaleY(29.0f), paintLevelIndicatorCustomIndex);
			} else {
				c.drawTextOnPath(String.valueOf(levelIndex), buildModeLevelIndexPath, -scaleY(3.0f), -scaleY(3.0f), paintLevelIndicatorCustomIndex);
			}
			
			Bitmap renameIcon = BitmapManager.returnBitmap(BitmapManager.BUTTON_RENAME);
			
			float xIconBuffer = scaleX(2.0f);
			// Room for the name: the half-bar width minus the corner triangle plus 8 scaled units,
			// doubled.
			float nameWidth = (((wLevelAdj / 2) - triangleWidth) + scaleX(8.0f)) * 2;
			float textCenterPoint = (PopActivity.width / 2) - scaleX(2.0f);
			String name = MenuZoneCustom.getCustomLevelName(Level.currentLevel(), true, paintLevelCustomName, nameWidth);
			float measuredWidth = paintLevelCustomName.measureText(name);
			if (measuredWidth > nameWidth) {
				paintLevelCustomName.setTextScaleX((paintLevelCustomName.getTextScaleX() * nameWidth) / measuredWidth);
			}
			
			// The icon follows the name's right end, but never sits left of the middle label's
			// right edge.
			float xRenameIcon = Math.max(xIndicator[1] + wIndicatorAdj / 2.0f, textCenterPoint + paintLevelCustomName.measureText(name) / 2.0f + xIconBuffer);
			float yRenameIcon = Math.max(0, (BUILD_MODE_LEVEL_NAME_TEXT_SIZE - renameIcon.getHeight()) / 2);
			
			tOffset = scaleY(8.0f);
			
			c.drawText(name, textCenterPoint, paintLevelCustomName.getTextSize() - tOffset, paintLevelCustomName);
			c.drawBitmap(renameIcon, xRenameIcon, yRenameIcon, null);
			
			boolean solved = customIsSolved();
			
			// The highlight goes under Send when solved in solve mode, under Solve when unsolved
			// in solve mode, and under Build otherwise.
			float x = (solved && !custom && customPlay ? 
					xIndicator[2] : 
					(!solved && !custom && customPlay ? 
							xIndicator[1] : 
							xIndicator[0])) - wIndicatorAdj / 2.0f;
			
			float y = scaleY(43.0f);
			
			c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.BUTTON_INDICATOR), x, y, null);
			paintLevelCustomName.setTextSize(scaleY(44.0f));
			paintLevelCustomName.setTextScaleX(PopActivity.stretchXYRatio);
			y = scaleY(80.0f);
			
			// Indicators from grayIndex onwards are drawn grayed out
			int grayIndex;
			if (!customPlay && burstablesEmptyOrMoribund()) {
				grayIndex = 1;
			} else if (!solved) {
				grayIndex = 2;
			} else {
				grayIndex = Integer.MAX_VALUE;
			}
			// grayIndex 1, outside solve mode with an empty board, grays Solve and Send; 2, when
			// unsolved, grays only Send.
			for (int i = 0; i < textIndicator.length; i++) {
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
		
		// Play-only levels also show the mark while the board is empty.
		boolean winFadeLevelAssertion = !custom && !customPlay && Level.currentLevelComplete() || customPlay && customPlayOnly && (burstables.isEmpty() || MenuZoneCustom.getCustomLevelSolved(Level.currentLevel()));
		if (winFadeLevelAssertion) {
			Bitmap b = BitmapManager.returnBitmap(BitmapManager.MENU_LEVEL_COMPLETED);
			paintLevel.setAlpha(weatherOpacity);
			
			c.drawBitmap(b, (PopActivity.width / 2) + (paintLevel.measureText(checkmarkText) / 2) - scaleX(26.0f), -scaleY(37.0f), paintLevel);
					
			paintLevel.setAlpha(255);
		}
	}
  /**
   * In build mode, reloads a stored solution only when the board matches the stored definition
   * exactly, so a solved level can be sent without solving again; an unreadable solution clears
   * the start layout too.
   */
  public static void loadStoredCustomSolution(int level) {
    if (custom && !customPlay && MenuZoneCustom.getCustomLevelSolved(level)) {
      String solution = MenuZoneCustom.getCustomLevelSolution(level);
      String levelDef = MenuZoneCustom.getCustomLevelDefinition(level);
      ArrayList<int[]> levelDefCompact = stringToCompact(levelDef);
      if (compactIsEqualToCompact(burstablesToCompact(), levelDefCompact)) {
        customPlayInitial = levelDefCompact;
        customPlaySolution = decodeSolution(solution);
        if (customPlaySolution.size() == 0) {
          customPlayInitial.clear();
        }
      }
    }
  }

  /**
   * Solved means, in build-solve mode, an empty board with a recorded solution and start layout;
   * in build mode, a recorded solution and start layout still held.
   */
  private static boolean customIsSolved() {
    boolean _customPlaySolved = !custom && customPlay && !customPlayOnly
        && Grid.burstables.isEmpty() && !customPlaySolution.isEmpty() && !customPlayInitial.isEmpty();
    boolean _customSolved = custom && !customPlay && !customPlayOnly
        && !customPlaySolution.isEmpty() && !customPlayInitial.isEmpty();
    if (_customPlaySolved || _customSolved) {
      return true;
    }
    return false;
  }


  /**
   * Pieces dying, heading for the trash or held off the board don't count, so a board being
   * cleared already reads as empty.
   */
  public static synchronized boolean burstablesEmptyOrMoribund() {
    boolean ret = true;
    for (Burstables b : burstables)
      if (!b.dying
          && !b.animDestLOC.equals(Grid.trashLOC)
          && !isEphemeral(b)) {
        ret = false;
        break;
      }
    return ret;
  }

  private static synchronized void restoreGrid() {
    restoreGrid(false);
  }

  /**
   * Pops the newest snapshot and rebuilds the board from it, keeping the undo lists; does nothing
   * when the history is empty. animIn collects restored pieces with no living match on the current
   * board and animOut current savable pieces missing from the snapshot; in build mode with animate
   * set, simple cases slide pieces back instead of popping them in.
   */
  private static synchronized void restoreGrid(boolean animate) {
    if (!getHistory().isEmpty()) {
      abortPlay();

      ArrayList<Burstables> cur = new ArrayList<>(burstables);
      ArrayList<int[]> old = removeHistory();
      // Built without touching the grid and with the saved backup locations, so matching against
      // cur works before the board is cleared.
      ArrayList<Burstables> res = burstablesFromCompact(old, false, true);

      ArrayList<Burstables> animIn = new ArrayList<>();
      ArrayList<Burstables> animOut = new ArrayList<>();
      // Both lists are sorted by compRestore, which the binary searches below require.
      Collections.sort(res, compRestore);
      Collections.sort(cur, compRestore);

      animIn.addAll(res);
      for (int i = 0; i < cur.size(); i++) {
        if (!cur.get(i).dying) {
          // A match removes the restored piece from animIn, leaving only new or changed pieces
          // there.
          int index = Collections.binarySearch(animIn, cur.get(i), compRestore);
          if (index >= 0) {
            animIn.remove(index);
          }
        }
      }

      if (custom) {
        for (Burstables b : cur) {
          if (canSave(b) && Collections.binarySearch(res, b, compRestore) < 0)
            animOut.add(b);
        }
        if (animate) {
          // One piece came back and none left: find a current piece of the same exact kind whose
          // backup cell is that cell, slide the restored piece in from it, and bounce only its
          // restored counterpart.
          if (animIn.size() == 1 && animOut.size() == 0) {
            Burstables _in = animIn.get(0);
            for (Burstables b : cur) {
              if (_in.isExactFungible(b) && b.backupGridLOC.equals(_in.gridLOC)) {
                sendToGridLOC(_in, _in.gridLOC, b.POS, true);
                animIn.clear();
                animOut.clear();
                int i = Collections.binarySearch(res, b, compRestore);
                if (i > -1)
                  animIn.add(res.get(i));
                break;
              }
            }
          }
          else if (animIn.size() == 1 && animOut.size() == 1) {
            // One in, one out: the same exact kind means the piece was moved, so it slides back; a
            // gravity or split piece of the same type in the same cell means it was rotated, so it
            // just bounces.
            Burstables _in = animIn.get(0);
            Burstables _out = animOut.get(0);
            if (_in.isExactFungible(_out)) {
              sendToGridLOC(_in, _in.gridLOC, _out.POS, true);
              animIn.clear();
              animOut.clear();
            } else if (_in.isTypeFungible(_out) && (
                (_in instanceof BurstGravity
                    && _out instanceof BurstGravity
                    && _in.gridLOC.equals(_out.gridLOC))
                    || (_in instanceof BurstSplit
                    && _out instanceof BurstSplit
                    && _in.gridLOC.equals(_out.gridLOC))
            )) {
              _in.startBounce();
              animIn.clear();
              animOut.clear();
            }
          }
          else if (animIn.size() == 2 && animOut.size() == 1) {
            // Two in, one out: a drop replaced one piece with another. The restored piece matching
            // the removed one slides back from its position; the other stays in animIn and
            // bounces.
            Burstables in1 = animIn.get(0);
            Burstables in2 = animIn.get(1);
            Burstables out = animOut.get(0);
            Burstables _in = null;
            if (in1.isExactFungible(out) && in2.gridLOC.equals(out.gridLOC))
              _in = in1;
            else if (in2.isExactFungible(out) && in1.gridLOC.equals(out.gridLOC))
              _in = in2;
            if (_in != null) {
              sendToGridLOC(_in, _in.gridLOC, out.POS, true);
              animIn.remove(_in);
              animOut.remove(out);
            }
          }
        }
      }
      // Clears the board but keeps the undo lists.
      clear(false);
      for (Burstables r : res) {
        // A restored piece sharing a cell with one that will bounce bounces too.
        for (Burstables _in : animIn) {
          if (_in != r
              && _in.gridLOC.equals(r.gridLOC)) {
            animIn.add(r);
            break;
          }
        }
        // Placed in the grid now; joins burstables in addBurstables below.
        addBurstable(r);
      }

      addBurstables();
      setKillFlag();
      if (custom) {
        Grid.customLevelChanged = true;
        if (animate)
          for (Burstables _out : animOut) {
            // Removed pieces come back off the board and drop into the trash, so the undo is
            // visible.
            _out.setGridLOC(dragLOC);
            addBurstable(_out);
            sendToTrash(_out, false, false, true);
          }
      }
      for (Burstables _in : animIn)
        _in.startBounce();
    }
  }
  /**
   * Puts b in the grid at once; joining burstables waits for addBurstables, which also resorts the
   * list.
   */
  public static synchronized void addBurstable(Burstables b) {
    updateBurstGridLOC(b);
    ADD.add(b);

  }

  /**
   * Returns true to keep help open, and processInput closes it on false. The icon at the top plays
   * the type's sound, the arrows change level, other taps below 190 scaled units keep help open
   * and taps above close it.
   */
  public static boolean processInputHelp(Vec2d currentPress) {
    boolean next = false;
    if ((custom && !displaySelector) || (customPlay && !customPlayOnly)) {
      next = CustomHelpHelpers.processInputCustomHelp(currentPress);
    } else if (inBounds(currentPress,
        PopActivity.width / 2 - scaleX(50), PopActivity.width / 2 + scaleX(50),
        0, scaleY(100))) {
      Burstables.BurstType t = Level.typeForLevel(helpLevel);
      int s = Level.typeSounds.get(t);
      if (s > -1) {
        SoundManager2.playFx(s);
      }
      next = true;
    } else {
      int i_helpLevelNext = -1;
      boolean navigated = false;

      if (inBounds(currentPress, 0, MenuZoneCustom.xPrevAdj + MenuZoneCustom.wPrevAdj + navButtonTouchOffsetX,
          MenuZoneCustom.yPrevAdj - navButtonTouchOffsetY,
          MenuZoneCustom.yPrevAdj + MenuZoneCustom.hPrevAdj + navButtonTouchOffsetY)) {
        i_helpLevelNext = Level.previousHelpLevel(helpLevel);
        navigated = true;
      } else if (inBounds(currentPress, MenuZoneCustom.xNextAdj - navButtonTouchOffsetX, PopActivity.width,
          MenuZoneCustom.yNextAdj - navButtonTouchOffsetY,
          MenuZoneCustom.yNextAdj + MenuZoneCustom.hNextAdj + navButtonTouchOffsetY)) {
        i_helpLevelNext = Level.nextHelpLevel(helpLevel);
        navigated = true;
      }
      // Locked levels can be reached from the selector or a play-only level.
      if (i_helpLevelNext != -1
          && (!Level.isLocked(i_helpLevelNext)
          || (custom && displaySelector)
          || (customPlay && customPlayOnly))) {
        helpLevel = i_helpLevelNext;
        Burstables.BurstType t = Level.typeForLevel(helpLevel);
        // Viewing a type that has a piece on the board marks its help as seen, so it won't open by
        // itself later.
        for (Burstables b : burstables) {
          if (b.getType() == t) {
            String pref = PopActivity.PREFS_HELP_SHOWN_TYPE_ + Burstables.typeNamesShort[t.ordinal()];
            if (!PopActivity.settings.getBoolean(pref, false))
              PopActivity.settings.edit().putBoolean(pref, true).commit();
            break;
          }
        }
      }
      if (navigated
          || currentPress.y > scaleY(190))
        next = true;
    }
    return next;
  }

  /**
   * Routes a tap to the top layer: help, settings, build mode, solve mode or normal play. Taps are
   * ignored while the spinner shows and for 500 ms after a dialog is generated.
   */
  public static synchronized void processInput(Vec2d currentPress) {
    Button.startFading = true;
    if (!displaySpinner && !DialogUtility.isWaitingForDialog()) {
      if (displayHelp) {
        if (!processInputHelp(currentPress))
          clearHelp();
      } else if (displaySettings) {
        if (!MenuSystem.processInputSettings(currentPress))
          clearOverlays();
      } else if (custom) {
        processInputCustom(currentPress);
      } else if (customPlay) {
        processInputCustomPlay(currentPress);
      } else {
        processInputNormal(currentPress);
      }
    }
  }

  /**
   * Stops strands and sounds, clears markers and lets board taps through again.
   */
  public static void abortPlay() {
    StrandController.clear();
    clearGridHighlight();
    clearDoNotTouch();
    Grid.canPress = true;
    SoundManager2.killPlaying();
  }

  /**
   * False only in build-solve mode with an empty or moribund board.
   */
  public static boolean canDisplaySettings() {
    return custom
        || (!customPlay
            || customPlayOnly
            || !burstablesEmptyOrMoribund()
    );
  }

  /**
   * While the author banner flies, the first tap in the board band speeds it up. Otherwise, before
   * a win, taps hit reset, title, undo, settings, help or the board; after a win, the win-screen
   * buttons.
   */
  private static synchronized void processInputNormal(Vec2d currentPress) {
    if (AuthorAttributionAnimations.drawBannerBitmap
        && !AuthorAttributionAnimations.speedUpAnimation
        && inBounds(currentPress, 0, PopActivity.width, GRID_RECT.top, GRID_RECT.bottom)) {
      AuthorAttributionAnimations.speedUpAnimation = true;
    } else if (!won) {
      if (inBounds(currentPress, 0, xResetAdj + wResetAdj,
          yResetAdj, PopActivity.height)) {
        Level.reset(PopActivity.adLevelRetry());
      } else if (inBounds(currentPress, 0, xTitleAdj + wTitleAdj,
          0, yTitleAdj + hTitleAdj)) {
        MenuSystem.back();
      } else if (inBounds(currentPress, xUndoAdj, xUndoAdj + wUndoAdj,
          yUndoAdj, PopActivity.height)) {
        // Undo with nothing stored resets the level.
        if (burstHistory.isEmpty()) {
          Level.reset(false);
        } else {
          restoreGrid();
        }
      } else if (inBounds(currentPress, xSettingsAdj, PopActivity.width, 0, ySettingsAdj + hSettingsAdj)) {
        displaySettings = canDisplaySettings();
      } else if (inBounds(currentPress, xHelpAdj, PopActivity.width,
          yHelpAdj, PopActivity.height)) {

        if (!custom && (!customPlay || customPlayOnly)) {
          if (!userHelpShown) {
            userHelpShown = true;
            // The first help opening picks a level: from the current level, or the last level for
            // play-only, it walks back through help levels until one whose type is on the board,
            // stopping at 1.
            helpLevel = customPlayOnly ? Level.levelCount() : Level.currentLevel();
            boolean b = false;
            while (helpLevel > 1 && !b) {
              Burstables.BurstType t = Level.typeForLevel(helpLevel);
              for (Burstables bb : burstables) {
                if (bb.getType() == t) {
                  b = true;
                  break;
                }
              }
              if (!b) {
                helpLevel = Math.max(Level.previousHelpLevel(helpLevel), 1);
              }
            }
          }
          displayHelp = true;
        } else {
          displayHelp = true;
          if (!userHelpShown) {
            userHelpShown = true;
            CustomHelpHelpers.currentHelpPage = 1;
          }
        }
      } else if (POSinGrid(currentPress)) {
        // Board taps wait until pieces, strands and chain reactions are at rest.
        if (canPress
            && !animating
            && !Burstables.checkAnimate()
            && chainQueue.isEmpty()
            && chainGrabbedQueue.isEmpty()) {
          clearGridHighlight();
          clearDoNotTouch();
          Vec2d gridLOC = gridLOCfromPOS(currentPress);
          Burstables b = getGrid(gridLOC);
          if (b == null)
            setGridHighlight(gridLOC);
          else {
            if (!b.dying) {
              sortBurstables(true);
              BurstChainReaction.resetChains();
              // History is saved before the tap; if the piece refuses the touch, the entry is
              // popped, an error sounds and the do-not-touch marker shows.
              addHistory();
              startTheKilling();
              if (b.touched()) {
                if (customPlay) {
                  // In solve mode each accepted tap is recorded as a solution step.
                  customPlaySolution.add(gridLOC);
                }
              } else {
                removeHistory();
                SoundManager2.playFx(R.raw.fx_error);
                setDoNotTouch(gridLOC);
              }
            }
          }
        }
      }
    } else {
      if (inBounds(currentPress,
          xWonTitle, xWonTitle + wWonTitle, yWonTitle, yWonTitle + hWonTitle)) {
        MenuSystem.back();
      } else if (inBounds(currentPress,
          xWonReset, xWonReset + wWonReset, yWonReset, yWonReset + hWonReset)) {
        Level.reset(true);
        ToastUtil.cancel();
        AuthorAttributionAnimations.initializePlaneAnimation();
      } else if (inBounds(currentPress,
          xWonNext, xWonNext + wWonNext, yWonNext, yWonNext + hWonNext)) {
        SoundManager2.clearPlaying();
        Level.loadLevel(Level.currentLevel() + 1, true);
        // The next level may open help for a piece type not yet explained.
        findLowestUnhelpedType(burstablesToCompact(), true);
        won = false;
        ToastUtil.cancel();
        AuthorAttributionAnimations.initializePlaneAnimation();
      }
    }
  }

  /**
   * Handles a drag in build mode; moves holds the start, the current point and the release point,
   * void for a phase not reached yet. Returns false while a press or move is handled and true on
   * release or outside build mode, and build mode requires exactly three entries.
   */
  public static synchronized boolean processInputMoving(Vec2d[] moves) {
    if (custom && moves.length != 3)
      return true;
    boolean validator = true;
    if (custom) {
      if (displaySelector) {
        if (!displayHelp) {
          if (drag == null) {
            if (moves[2].isVoid()) {
              validator = false;
              // Dragging from a selector slot picks that type and creates an off-board piece to
              // drag.
              if (detectSelectorTouch(moves[0])) {
                drag = createEphemeral(customBlox);
                touchDragOffset = 15;
                drag.POS.set(offsetTouchDrag(moves[0]));
              }
            }
          } else {
            if (moves[2].isVoid()) {
              validator = false;
              if (!moves[1].isVoid()) {
                drag.POS.set(offsetTouchDrag(moves[1]));
                // Moving more than a quarter slot away closes the selector so the drop can land on
                // the board; a countdown of 1 keeps it drawn for one more update.
                if (displaySelector
                    && (Math.abs(moves[1].x - moves[0].x) > SELECTOR_GAP_W / 4
                    || Math.abs(moves[1].y - moves[0].y) > SELECTOR_GAP_H / 4)) {
                  clearOverlays();
                  displaySelectorCountdownHide = 1;
                }
              }
            } else {
              // Releasing while the selector is still open cancels the drag.
              clearDrag();
              clearOverlays();
              displaySelectorCountdownHide = 3;
            }
          }
        }
      } else if (!showingOverlay()) {
        if (drag == null) {
          if (moves[2].isVoid()) {
            // Set true on every path here, so a drag starts at the finger with an offset of 10 and
            // lifts from there.
            boolean animateDragOffset = true;
            if (inBounds(moves[0],
                xSelectAdj, xSelectAdj + wSelectAdj,
                ySelectAdj, PopActivity.height)) {
              // Dragging out of the select button creates a new piece of the current type, out of
              // the eraser button an eraser, and from the board the piece in that cell.
              drag = createEphemeral(customBlox);
            } else if (inBounds(moves[0],
                xEraserAdj, xEraserAdj + wEraserAdj,
                yEraserAdj, PopActivity.height)) {
              drag = createEraser(moves[0]);
            } else if (POSinGrid(moves[0])) {
              Vec2d gridLOC = gridLOCfromPOS(moves[0]);
              drag = getGrid(gridLOC);
              if (drag != null) {
                drag.needsRotateOverlay = false;
              }
            }

            if (drag != null) {
              drag.clearAnimDestLOC();
              if (animateDragOffset) {
                touchDragOffset = 10;
                drag.POS.set(moves[0]);
              } else {
                touchDragOffset = 30;
                drag.POS.set(offsetTouchDrag(moves[0]));
              }
            }
            validator = false;
          }
        } else {
          if (moves[2].isVoid()) {
            validator = false;
            if (!moves[1].isVoid()) {
              Vec2d POS = offsetTouchDrag(moves[1]);
              // The cell is probed slightly above the lifted piece and clamped inside the board.
              Vec2d _gridLOC = getBoundedLOC(offsetTouchLOC(POS));
              drag.POS.set(POS);
              if (inDiscardZone(POS))
                clearGridHighlight();
              else
                setGridHighlight(_gridLOC);
            }
          } else {
            Vec2d POS = offsetTouchDrag(moves[2]);
            Grid.customLevelChanged = true;
            // Dropped off the board: a real piece is removed with an undo entry, while an
            // off-board preview just vanishes without counting as an edit.
            if (inDiscardZone(POS)) {
              if (!isEphemeral(drag)) {
                addHistory();
                SoundManager2.playDeathCap();
              } else {
                Grid.customLevelChanged = false;
              }
              drag.kill();
            } else {
              Vec2d gridLOC = getBoundedLOC(offsetTouchLOC(POS));
              Burstables b = getGrid(gridLOC);
              // An eraser drop trashes whatever it lands on, then the eraser expires.
              if (isEraser(drag)) {
                if (b != null) {
                  addHistory();
                  sendToTrash(b, true, true, false);
                } else {
                  Grid.customLevelChanged = false;
                }
                drag.startKillTimer();
              } else {
                // Dropping on an empty cell or replacing another piece records history, dropping a
                // piece on its own cell changes nothing, and a same-kind piece under a selector
                // drag is removed without history.
                if (b == null) {
                  addHistory();
                } else if (b == drag) {
                  Grid.customLevelChanged = false;
                } else if (isSelectorDragInstance(b)) {
                  b.kill();
                } else {
                  addHistory();
                  sendToTrash(b, true, true, false);
                }
                drag.startBounce();
                // The piece takes the cell at once and animates from where it was released.
                sendToGridLOC(drag, gridLOC, drag.POS, false);
              }
            }
            drag = null;
            clearGridHighlight();
          }
        }
      }
      return validator;
    } else {
      return true;
    }
  }

  private static boolean isSelectorDragInstance(Burstables b) {
    // True when b has the same exact kind as an off-board, non-eraser drag, the preview from the
    // selector or select button.
    return drag != null
        && !isEraser(drag)
        && b != null
        && isEphemeral(drag)
        && b.isExactFungible(drag);
  }

  private static Vec2d offsetTouchLOC(Vec2d POS) {
    // Probes 10 scaled units above the point.
    return new Vec2d(POS.x, POS.y - scaleY(TOUCH_LOC_OFFSET_MAX));
  }

  private static Vec2d offsetTouchDrag(Vec2d POS) {
    // Lifts the drag 5 units further per call until 30: starting at 10 it reads 15, 20, 25, 30, 30
    // scaled units above the finger.
    if (touchDragOffset < TOUCH_DRAG_OFFSET_MAX)
      touchDragOffset = Math.min(TOUCH_DRAG_OFFSET_MAX, touchDragOffset + 5);
    return new Vec2d(POS.x, POS.y - scaleY(touchDragOffset));
  }

  /**
   * Takes the cell immediately without moving the pixel position, then animates from fromPOS into
   * the cell.
   */
  private static void sendToGridLOC(Burstables b, Vec2d scrXFormLOC,
      Vec2d fromPOS, boolean bounce) {
    updateBurstGridLOC(b, scrXFormLOC, false);
    b.POS.set(fromPOS);
    b.setAnimDestLOC(scrXFormLOC, bounce, 0, 0);
  }

  private static boolean isEraser(Burstables b) {
    // Erasers are the pieces held at eraserLOC.
    return b != null && b.gridLOC.equals(eraserLOC);
  }

  public static boolean isEphemeral(final Burstables b) {
    return b != null && isEphemeral(b.gridLOC);
  }
	/////////////////////////////////////////////////////////////////////////////////////
	// GRID POS and LOC STUFF
	public static boolean isEphemeral(Vec2d gridLOC) {
		// Locations count as ephemeral when void or when both coordinates are EPHEMERAL_BASE or
		// more, so off-grid marker locations never match a real cell.
		return gridLOC.isVoid() || (gridLOC.x >= EPHEMERAL_BASE && gridLOC.y >= EPHEMERAL_BASE);
	}
	///////////////////////////////////////////////////////////////////////////////////////
	public static Vec2d getBoundedLOC(Vec2d POS) {
		// Clamps to one pixel inside the board edges so the result is a real cell; a point left of
		// the board maps to column 0.
		int x, y;
		x = Math.max(GRID_RECT.left + 1, Math.min(GRID_RECT.right - 1, (int)POS.x));
		y = Math.max(GRID_RECT.top + 1, Math.min(GRID_RECT.bottom - 1, (int)POS.y));
		return gridLOCfromPOS(new Vec2d(x,y));
	}
	public static void resetCustomFlags() {
		customPlay = false;
		customBlox = Burstables.BurstType.Normal;
		customEraser = false;
		customPlayOnly = false;
		customPlayWin = false;
		customLevelChanged = false;
	}
	/**
	 * Maps a tap inside the panel to a slot: column from x / slot width, row from y / slot height,
	 * key = column + 3 * row, so column 2, row 1 is key 5. Slots past the type list return false;
	 * a hit selects the type and turns the eraser off.
	 */
	private static boolean detectSelectorTouch(Vec2d pos) {
		int x, y, key;
		if (inBounds(pos, xSelectorAdj, xSelectorAdj+ wSelectorAdj, ySelectorAdj, ySelectorAdj + hSelectorAdj)) {
			x = (int)((pos.x - xSelectorAdj) / SELECTOR_GAP_W);
			y = (int)((pos.y - ySelectorAdj) / SELECTOR_GAP_H);
			if (x < 0 || x >= 3 || y < 0 || y >= 4) {
				return false;
			}
			key = x + (y *3);
			if (key >= Level.levelTypeKeys.length) {
				return false;
			}
			customBlox = (Level.typeForLevel(Level.levelTypeKeys[(3 *y) + x]));
			customEraser = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pushes the start snapshot so restoreGrid pops it back, giving the starting layout with an
	 * empty solution.
	 */
	private static void customPlayResetButton() {
		customPlayHistory.clear();
		customPlaySolution.clear();
		customPlayHistory.add(customPlayInitial);
		restoreGrid();
		customPlayWin = false;
		Grid.bounceAll();
		PopActivity.adLevelRetry();
		PopActivity.displayAd();
	}
	/**
	 * Solve-mode taps. With an overlay showing, normal handling applies. Before a win: reset,
	 * undo, the level bar through build handling, and anything else as in normal play. After a
	 * win: menu, retry, or the next non-empty custom level.
	 */
	private static synchronized void processInputCustomPlay(final Vec2d currentPress) {
		boolean bounce;
		if (showingOverlay()) {
			processInputNormal(currentPress);
		} else if (!customPlayWin){
			if (inBounds(currentPress, 0, xResetAdj + wResetAdj, yResetAdj, PopActivity.height)) {
				customPlayResetButton();
			} else if (inBounds(currentPress, xUndoAdj, xUndoAdj + wUndoAdj, yUndoAdj, PopActivity.height)) {
				bounce = false;
				// Nothing to undo: restart from the snapshot and bounce everything.
				if (customPlayHistory.isEmpty()) {
					customPlayHistory.add(customPlayInitial);
					customPlaySolution.clear();
					bounce = true;
				} else {
					// Otherwise the last recorded move goes along with the popped snapshot.
					customPlaySolution.remove(customPlaySolution.size() - 1);
				}
				restoreGrid();
				if (bounce) {
					Grid.bounceAll();
				}
			} else if (inBounds(currentPress, xLevelAdj, xLevelAdj + wLevelAdj, 0, yLevelAdj + hLevelAdj)) {
				processInputCustom(currentPress);
			} else {
				processInputNormal(currentPress);
			}
		} else { // customPlayWin
						
			if (inBounds(currentPress, xWonTitle, xWonTitle + wWonTitle, yWonTitle, yWonTitle + hWonTitle)) {
				MenuSystem.back();
			} else if (inBounds(currentPress, xWonReset, xWonReset + wWonReset, yWonReset, yWonReset + hWonReset)) {
				ToastUtil.cancel();
				customPlayResetButton();
			} else if (inBounds(currentPress, xWonNext, xWonNext + wWonNext, yWonNext, yWonNext + hWonNext)) {
				ToastUtil.cancel();
				// Get the next non-empty custom level
				int next = -1;
				// Searches upward to level 100 for the first non-empty definition; next stays -1
				// when there is none.
				for (int i = Level.currentLevel() + 1; next < 1 && i <= 100; i++) {
					if (! MenuZoneCustom.getCustomLevelDefinition(i).equals("")) {
						next = i;
					}
				}
				final int nextFinal = next;
				
				if (nextFinal < 1 || (MenuZoneCustom.getCustomLevelDefinition(nextFinal).equals("")
										&& Main.gameState == Main.GameState.PLAYING)) {
					MenuSystem.back();
				} else {
					// Next custom level
					Level.clearAndSetCurrentLevel(nextFinal, true);
					Level.load(MenuZoneCustom.getCustomLevelDefinition(nextFinal), true, false);
					
					MenuZoneCustom.setSubW(MenuZoneCustom.subWFromLevel(nextFinal));
					customPlayInitial = stringToCompact(MenuZoneCustom.getCustomLevelDefinition(nextFinal));
					customPlayWin = false;
				}
			}
		}
	}

	/**
	 * Build-mode taps. With the selector open, a tap picks a type, opens help from the tab or
	 * closes it. Otherwise taps hit the title, undo, reset, help, settings, the level bar zones,
	 * eraser, select button, or the board, where the active tool places, rotates, replaces or
	 * erases.
	 */
	private static synchronized void processInputCustom(Vec2d currentPress) {
		boolean oldCustomEraser;
		Burstables.BurstType oldCustomBlox;
		if (displaySelector) {
			if (displayHelp) {
				processInputHelp(currentPress);
			} else if (inBounds(currentPress, xSelectorTabAdj, xSelectorTabAdj + wSelectorTabAdj, ySelectorTabAdj, ySelectorTabAdj + hSelectorTabAdj)) {
				displayHelp = true;
				helpLevel = Level.typeLevels.get(customBlox);
			} else {
				oldCustomEraser = customEraser;
				oldCustomBlox = customBlox;
				detectSelectorTouch(currentPress);
				// Keeps the selector drawn for four updates and blocks board taps meanwhile.
				displaySelectorCountdownHide = 4;
				clearOverlays();
				// The same tool picked again closes at once without a fade.
				if (oldCustomBlox == customBlox && oldCustomEraser == customEraser) {
					displaySelectorCountdownHide = 0;
					oldCustomBloxTransitionFadeType = -1;
				} else {
					oldCustomBloxTransitionFadeType = oldCustomBlox.ordinal();
					oldCustomBloxTransitionFadeStartTime = System.currentTimeMillis();
				}
			}
		} else if (displaySelectorCountdownHide <= 0) {
			if (inBounds(currentPress, 0, xTitleAdj + wTitleAdj, 0, yTitleAdj + hTitleAdj)) {
				processInputNormal(currentPress);
			} else if (inBounds(currentPress, xUndoCustomAdj, xUndoCustomAdj + wUndoCustomAdj, yUndoCustomAdj, PopActivity.height)) {
				// When there was nothing to undo, everything bounces as feedback.
				boolean bounce = getHistory().isEmpty();
				restoreGrid(true);
				if (bounce) {
					Grid.bounceAll();
				}
			} else if (inBounds(currentPress, 0, xResetAdj + wResetAdj, yResetAdj, PopActivity.height)) {
				if (! burstablesEmptyOrMoribund()) {
					DialogUtility.showDialog(PopActivity.appInstance.getString(R.string.clearGridDialog),
							PopActivity.appInstance.getString(R.string.cancel),
							PopActivity.appInstance.getString(R.string.ok),
							new ClearGridListener());
					}
			} else if (inBounds(currentPress, xHelpAdj, PopActivity.width, yHelpAdj, PopActivity.height)) {
				processInputNormal(currentPress);
			} else if (inBounds(currentPress, xSettingsAdj, PopActivity.width, 0, ySettingsAdj + hSettingsAdj)) {
				processInputNormal(currentPress);
			} else if (inBounds(currentPress, xLevelAdj, xLevelAdj + wLevelAdj, 0, yLevelAdj + hLevelAdj)) {
				// Level bar zones: left of the middle label returns to building, over it starts
				// solving, the name band at the top renames, the rest sends; play-only levels
				// ignore the bar.
				if (customPlayOnly) {

				} else if (currentPress.x < xIndicator[1] - wIndicatorAdj / 2) {
					if (! isEditingCustom()) {
						toggleCustomPlay(false, true);
					}
				} else if (currentPress.x < xIndicator[1] + wIndicatorAdj / 2) {
					if (burstablesEmptyOrMoribund()) {
						if (!customPlay) {
							DialogUtility.showDialog(PopActivity.appInstance.getString(R.string.addBloxBeforeSolveDialog));
						}
					} else {
						toggleCustomPlay(true);
					}
				} else if (currentPress.y < BUILD_MODE_LEVEL_NAME_TEXT_SIZE) {
					if (canDisplaySettings()) {
						MenuZoneCustom.showRenameLevelDialog(Level.currentLevel(), null, null);
					}
				} else {

					// SEND CUSTOM TO GAME
					if (custom && !customPlay && !customPlayOnly && customIsSolved()) {
						// Unchanged since the recorded solve: offer to send; any change discards
						// the recorded solve.
						if (compactIsEqualToCompact(burstablesToCompact(), customPlayInitial)) {
							showSendToCyrenoDialog();
							return;
						}
						customPlayInitial.clear();
						customPlaySolution.clear();
					}
					if (burstablesEmptyOrMoribund()) {
						if (!customPlay) {
							DialogUtility.showDialog(PopActivity.appInstance.getString(R.string.addBloxBeforeSendDialog));
						}
					} else {
						DialogUtility.showDialog(PopActivity.appInstance.getString(R.string.pleaseSolveDialog));
					}
				}
			} else if (inBounds(currentPress, xEraserAdj, xEraserAdj + wEraserAdj, yEraserAdj, PopActivity.height)) {
				customEraser = true;
			} else if (inBounds(currentPress, xSelectAdj, xSelectAdj + wSelectAdj, ySelectAdj, PopActivity.height)) {
				if (customEraser) {
					customEraser = false;
				} else {
					showSelector();
				}
			} else if (POSinGrid(currentPress)) {
				// Runs the restore pass so pieces sit in their cells before editing.
				startTheKilling();
				Vec2d gridLOC = gridLOCfromPOS(currentPress);
				Burstables b = getGrid(gridLOC);
				customLevelChanged = true;

				//  Add a blox
				if (customEraser) {
					if (b != null) {
						addHistory();
						sendToTrash(b, true, true, false);
					} else {
						customLevelChanged = false;
					}
					createEraser(POSfromGridLOC(gridLOC)).startKillTimer();
				} else if (b != null) {
					addHistory();
					// Unless the tap rotates it, a piece still in flight is left as it is and the
					// history entry is popped again.
					boolean removeHistory = b.isAnimDest();
					boolean trashOld = true;
					boolean needNew = false;
					if (b.getType() == customBlox) {
						if (b instanceof BurstGravity) {
							if (PopActivity.settings.getInt(PopActivity.PREFS_BUILDER_ROTATE_SHOWN, 0) < ROTATE_SHOWN_MAX) {
								PopActivity.settings.edit().putInt(PopActivity.PREFS_BUILDER_ROTATE_SHOWN, ROTATE_SHOWN_MAX).commit();
							}
							// Gravity pieces step their direction by one mod 4; a step onto 1
							// resets it to 0 and removes the piece instead, so from 2 the taps go
							// 3, 0, then removal.
							b.updateDirection((b.direction + 1) % 4);
							if (b.direction == 1) {
								b.updateDirection(0);
							} else {
								b.startBounce();
								removeHistory = false;
								trashOld = false;
							}
						} else if (b instanceof BurstSplit) {
							if (PopActivity.settings.getInt(PopActivity.PREFS_BUILDER_ROTATE_SHOWN, 0) < ROTATE_SHOWN_MAX) {
								PopActivity.settings.edit().putInt(PopActivity.PREFS_BUILDER_ROTATE_SHOWN, ROTATE_SHOWN_MAX).commit();
							}
							// Splits toggle: from 0 a tap turns the piece to 1, from 1 it is
							// removed.
							b.updateDirection((b.direction + 1) % 2);
							if (b.direction == 0) {
								b.updateDirection(1);
							} else {
								b.startBounce();
								removeHistory = false;
								trashOld = false;
							}
						}
					} else {
						needNew = true;
					}
					// A different type: the old piece is trashed and a new one of the chosen type
					// flies in.
					if (trashOld && !removeHistory) {
						sendToTrash(b, true, true, false);
					}
					if (needNew && !removeHistory) {
						sendNewToGridLOC(customBlox, gridLOC);
					}
					if (removeHistory) {
						removeHistory();
					}
				} else {
					// Adding nil blox
					addHistory();
					sendNewToGridLOC(customBlox, gridLOC);
				}
			}
		}
	}

	// Element-wise comparison of two compact grid lists
	public static boolean compactIsEqualToCompact(ArrayList<int[]> bc1, ArrayList<int[]> bc2) {
		// Order-sensitive: the same pieces in a different order compare unequal, so both lists
		// should come from boards in the same sort order.
		int[] c1, c2;
		if (bc1.size() != bc2.size()) {
			return false;
		}
		for (int i = 0; i < bc1.size(); i++) {
			c1 = bc1.get(i);
			c2 = bc2.get(i);
			if (c1.length != c2.length) {
				return false;
			}
			for (int j = 0; j < c1.length; j++) {
				if (c1[j] != c2[j]) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isEditingCustom() {
		return custom && !customPlay && !customPlayOnly;
	}

	private static void showSelector() {
		displaySelector = true;
		customEraser = false;
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	private static synchronized void sendNewToGridLOC(Burstables.BurstType t, Vec2d gridLOC) {
		// The new piece flies in from the select button and may get the rotate hint.
		Burstables bNew = Burstables.createBurstables(gridLOC, t);
		sendToGridLOC(bNew, gridLOC, addedPOS, true);
		checkNeedsRotateOverlay(bNew);
	}
	/////////////////////////////////////////////////////////////////////////////////
	private static void checkNeedsRotateOverlay(Burstables b) {
		int rotateShown;
		// Only in build mode, for gravity and split pieces; each showing counts toward
		// ROTATE_SHOWN_MAX in preferences.
		if (custom && !customPlay && !customPlayOnly && (b.getType() == Burstables.BurstType.Gravity || b.getType() == Burstables.BurstType.Split)) {
			rotateShown = PopActivity.settings.getInt(PopActivity.PREFS_BUILDER_ROTATE_SHOWN, 0);
			if (rotateShown < ROTATE_SHOWN_MAX) {
				PopActivity.settings.edit().putInt(PopActivity.PREFS_BUILDER_ROTATE_SHOWN, rotateShown + 1).commit();
				b.needsRotateOverlay = true;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	static synchronized void sendToTrash(Burstables b, boolean pop, boolean dropSound, boolean drop) {
		// Pieces already outside the board just die. Otherwise the piece leaves its cell for
		// dragLOC, erasers excepted, then either drops toward the trash when drop is set or dies
		// in place through KIA.
		if (inDiscardZone(b)) {
			b.kill();
		} else {
			if (!isEraser(b)) {
				updateBurstGridLOC(b, dragLOC);
			}
			b.lilShadow = null;
			if (drop) {
				// The offset aims the drop from the select button toward the trash.
				b.setAnimDestLOC(trashLOC, false, addedPOS.x - trashPOS.x, addedPOS.y - trashPOS.y);
			} else {
				if (dropSound) { SoundManager2.playDeathCap(); }
				b.playedDeathCap = true;
				b.setDrawPopped(true);
				if (!pop) {
					// A huge death step skips the popping animation: the next update passes
					// deathMax and removes the piece. Half the maximum leaves room for the
					// increment.
					b.deathStep = Integer.MAX_VALUE / 2;
				}
				addKIA(b);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	private static Burstables createEraser(Vec2d startPOS) {
		// An eraser is a plain piece wearing the eraser bitmap, held at eraserLOC so isEraser
		// finds it.
		Burstables b = createEphemeral(Burstables.BurstType.Normal);
		b.bitBurst = BitmapManager.returnBitmap(BitmapManager.BUTTON_ERASER);
		b.bitPopped = b.bitBurst;
		b.lilShadow = null;
		b.setGridLOC(eraserLOC);
		b.POS.set(startPOS);
		return b;
	}

	///////////////////////////////////////////////////////////////////////////////////
	private static synchronized Burstables createEphemeral(Burstables.BurstType t) {
		// Created off the board at dragLOC, so it takes no cell until dropped.
		Burstables b = Burstables.createBurstables(dragLOC, t);
		b.updatePOS();
		checkNeedsRotateOverlay(b);
		return b;
	}
	/**
	 * Already showing: restarts the 30 second timeout. Otherwise the next draw resets the timers
	 * and angle.
	 */
	public static void enableSpinner() {
		if (displaySpinner) {
			spinnerStartTime = System.currentTimeMillis();
		} else {
			spinnerRotationBase = 0;
			displaySpinner = true;
			resetSpinnerTimer = true;
		}
	}
	
	public static void disableSpinner() {
		displaySpinner = false;
		spinnerStartTime = 0;
	}
	public static void drawRotatingSpinner(Canvas c) {
		long currentTime = System.currentTimeMillis();
		if (resetSpinnerTimer) {
			resetSpinnerTimer = false;
			spinnerStartTime = currentTime;
			lastRevolutionTime = currentTime;
			// Continues from the current angle, so re-enabling does not jump.
			spinnerRotationBase = spinnerRotation % 360;
			spinnerRotation = SPINNER_ROTATION_INITIAL_ANGLE;
		}

		if ((currentTime - spinnerStartTime) >= spinnerTimerCap) {
			disableSpinner();
			return;
		}

		if (paintSpinner == null) {
			paintSpinner = Grid.newPaintBase();
			paintSpinner.setAlpha(255);
		}

		if (spinningPiece == null)
			spinningPiece = BitmapManager.returnBitmap(BitmapManager.GRAB_NORMAL);

		// Angle from elapsed time: 750 ms into a 1500 ms revolution adds 180 degrees to the base.
		float timeElapsedSinceLastRev = (currentTime - lastRevolutionTime);
		float percent = timeElapsedSinceLastRev / milliPerRevolution;
		int spinnerRotationPercent = (int) (360.f * percent);
		spinnerRotation = spinnerRotationBase + spinnerRotationPercent;
		// Past a full turn, the remainder becomes the new base and the revolution clock restarts.
		if (spinnerRotation >= 360) {
			spinnerRotationBase = spinnerRotation % 360;
			spinnerRotation = spinnerRotationBase;
			lastRevolutionTime = currentTime;
		}

		// build the ring with its arrow head once
		if (spinnerPath == null) {
			// Ring from a 320 degree outer arc back along the inner arc, plus a triangular arrow
			// head; built once, since the screen size doesn't change.
			float outerRadius = 110.0f * stretchXSpinner;
			float innerRadius = 66.0f * stretchXSpinner;
			float xStartPoint = PopActivity.width / 2;
			float yStartPoint = (PopActivity.height / 2) - innerRadius;
			spinnerPath = new Path();

			spinnerPath.moveTo(xStartPoint, yStartPoint);
			final int startDegree = 230;
			final int sweepDegree = 320;
			RectF outerArcBoundRect = new RectF((PopActivity.width / 2) - outerRadius,
					(PopActivity.height / 2) - outerRadius, (PopActivity.width / 2) + outerRadius, (PopActivity.height / 2)
							+ outerRadius);
			spinnerPath.addArc(outerArcBoundRect, startDegree, sweepDegree);
			RectF innerArcBoundRect = new RectF((PopActivity.width / 2) - innerRadius, (PopActivity.height / 2) - innerRadius,
					(PopActivity.width / 2) + innerRadius, (PopActivity.height / 2) + innerRadius);
			spinnerPath.arcTo(innerArcBoundRect, 190, -sweepDegree);
			spinnerPath.close();

			float arrowOverhang = 21.0f * stretchXSpinner;
			float arrowCenterOffset = .5f * stretchXSpinner;
			float xArrowPointLeft = (PopActivity.width / 2) - outerRadius - arrowOverhang;
			float yArrowPointLeft = (PopActivity.height / 2);
			float xArrowPointRight = (PopActivity.width / 2) - innerRadius + arrowOverhang + arrowCenterOffset;
			float yArrowPointRight = (PopActivity.height / 2);
			float xArrowPointCenter = (PopActivity.width / 2) - innerRadius - ((outerRadius - innerRadius) / 2.f)
					+ arrowCenterOffset;
			float yArrowPointCenter = (PopActivity.height / 2) - (xArrowPointRight - xArrowPointLeft) * .55f;

			spinnerPath.moveTo(xArrowPointLeft, yArrowPointLeft);
			spinnerPath.lineTo(xArrowPointCenter, yArrowPointCenter);
			spinnerPath.lineTo(xArrowPointRight, yArrowPointRight);
			spinnerPath.close();

		}

		c.save();
		// Turns ring and arrow; the centre piece is turned back 48 degrees, so it spins by
		// spinnerRotation alone.
		c.rotate(spinnerRotation + 48, (PopActivity.width / 2), PopActivity.height / 2);

		paintSpinner.setStyle(Paint.Style.FILL);
		paintSpinner.setARGB(255, 211, 211, 211);
		paintSpinner.setAlpha(arrowTransparency);

		c.drawPath(spinnerPath, paintSpinner);
		float centerPieceX = (PopActivity.width / 2) - (spinningPiece.getWidth() / 2);
		float centerPieceY = (PopActivity.height / 2) - (spinningPiece.getHeight() / 2);

		paintSpinner.setAlpha(mobiTransparency);
		c.rotate(-48, (PopActivity.width / 2), PopActivity.height / 2);
		c.drawBitmap(spinningPiece, centerPieceX, centerPieceY, paintSpinner);

		c.restore();

	}

	/**
	 * Inclusive on all four edges.
	 */
	public static boolean inBounds(Vec2d p, float xMin, float xMax, float yMin, float yMax) {
		return p.x >= xMin && p.x <= xMax && p.y >= yMin && p.y <= yMax;
	}

	public static float scaleXf(final float x) {
		return (x * PopActivity.stretchX);
	}

	public static float scaleYf(final float y) {
		return (y * PopActivity.stretchY);
	}

	/**
	 * Rounds half up for positive input: 10 at stretch 1.5 gives 15, and 7 gives 10.5, rounded to
	 * 11.
	 */
	public static int scaleX(float x) {
		return (int) (PopActivity.stretchX * x + 0.5);
	}

	/**
	 * Uses the smaller stretch factor, for elements that must stay square.
	 */
	public static int scaleMin(float xy) {
		return (int) (PopActivity.stretchMin * xy + 0.5);
	}

	public static boolean isDownscaled() {
		return PopActivity.stretchX < 1.0f || PopActivity.stretchY < 1.0f;
	}

	public static int scaleY(float y) {
		return (int) (PopActivity.stretchY * y + 0.5);
	}

	/**
	 * Resets each living piece and puts it back in its cell.
	 */
	public static void restoreBursts() {
		for (Burstables b : burstables) {
			if (!b.dying) {
				b.restore();
				updateBurstGridLOC(b);
			}
		}
	}

	public static boolean POSinGrid(Vec2d p) {
		return GRID_RECT.contains((int) p.x, (int) p.y);
	}

	/**
	 * Left edge of column x; getPOSx(gridSx) is the board's right edge.
	 */
	public static int getPOSx(long xGridLOC) {
		return gridOffsetX + (int) xGridLOC * gridSizeX;
	}

	public static int getPOSy(long yGridLOC) {
		return gridOffsetY + (int) yGridLOC * gridSizeY;
	}

	/**
	 * Centre of the cell.
	 */
	public static Vec2d POSfromGridLOC(Vec2d gridLOC) {
		return new Vec2d(getPOSx(gridLOC.x) + gridSizeX / 2, getPOSy(gridLOC.y) + gridSizeY / 2);
	}

	/**
	 * Outside the board gives a void location. Inside, the offset is divided by the cell size:
	 * with offset 40 and 50 pixel cells, x = 145 gives 2.1, column 2 once truncated to int as
	 * getGrid does.
	 */
	public static Vec2d gridLOCfromPOS(Vec2d POS) {
		return POSinGrid(POS) ? new Vec2d((POS.x - gridOffsetX) / gridSizeX, (POS.y - gridOffsetY) / gridSizeY)
				: Vec2d.Void();
	}

	/**
	 * Finishes a load: merges the queued pieces, notifies them, requests a kill pass, bounces
	 * everything and resets win and input state.
	 */
	public static void loadLevel() {
		updateCustomFlag();
		addBurstables();
		onUpdate();
		setKillFlag();
		bounceAll();
		won = false;
		customPlayWin = false;
		hideWinGraphic = false;
		runOnce = true;
		animating = false;
		canPress = true;
	}

	/**
	 * Among types on the board whose help hasn't been seen, returns the one introduced at the
	 * earliest level, or null. With activateHelp, when this level hasn't opened help before and
	 * isn't complete, opens that help and records both the type and the level as shown; c[2] is
	 * the type index.
	 */
	public static Burstables.BurstType findLowestUnhelpedType(ArrayList<int[]> compact, boolean activateHelp) {
		HashSet<Burstables.BurstType> unhelpedTypes = new HashSet<>();
		for (int[] c : compact) {
			if (!PopActivity.settings.getBoolean(PopActivity.PREFS_HELP_SHOWN_TYPE_ + Burstables.typeNamesShort[c[2]], false)) {
				unhelpedTypes.add(Burstables.burstTypes[c[2]]);
			}
		}

		Burstables.BurstType lowestType = null;
		int lowestTypeLevel = Integer.MAX_VALUE;
		for (Burstables.BurstType t : unhelpedTypes) {
			int level = Level.typeLevels.get(t);
			if (level < lowestTypeLevel) {
				lowestType = t;
				lowestTypeLevel = level;
			}
		}

		if (activateHelp && lowestTypeLevel < Integer.MAX_VALUE
				&& !PopActivity.settings.getBoolean(PopActivity.PREFS_HELP_SHOWN_LEVEL_ + Level.currentLevel(), false)
				&& !Level.currentLevelComplete()) {
			helpLevel = lowestTypeLevel;
			displayHelp = true;
			userHelpShown = true;
			SharedPreferences.Editor edit = PopActivity.settings.edit();
			edit.putBoolean(PopActivity.PREFS_HELP_SHOWN_TYPE_ + Burstables.typeNamesShort[lowestType.ordinal()], true);
			edit.putBoolean(PopActivity.PREFS_HELP_SHOWN_LEVEL_ + Level.currentLevel(), true);
			edit.commit();
		}
		return lowestType;
	}

	public static synchronized void bounceAll() {
		for (Burstables b : burstables) {
			b.startBounce();
		}
	}

	public static void resume() {
		// An empty board in normal play that is not a win returns to the menu.
		if (!MenuSystem.isCustomWorld() && Main.gameState == Main.GameState.PLAYING && burstables.isEmpty() && !won) {
			MenuSystem.back();
		}
	}

	/**
	 * Drops any drag and highlight and stops the selector from lingering.
	 */
	public static void pause() {
		clearDrag();
		clearGridHighlight();
		displaySelectorCountdownHide = 0;
	}
	/**
	 * Shows who made a level: on the first play a paper plane tows a banner with the author's name
	 * across the screen, later plays get a toast. The banner bitmap is redrawn each update with a
	 * flapping curve, moved left by elapsed time, and held back while ads show.
	 */
	public static class AuthorAttributionAnimations {

		private static final long ANIMATION_DELAY_FOR_AD = 500;
		public static float wAuthorPlane = 328.0f;
		public static float hAuthorPlane = 164.0f ;

		private static float xPlaneIncrement = scaleX(5f);

		/**
		 * Starts just off the right edge.
		 */
		private static float xPlaneBitmapAdj = PopActivity.width + (2.0f * xPlaneIncrement);

		private static float yPlaneBitmapAdj = yLevelAdj + hLevelAdj + scaleY(60f);

		private static Path bannerPath = null;
		private static Path bannerTextPath = null;
		private static Paint paintBannerPath = null;
		private static Bitmap pathDrawnBannerBitmap = null;
		private static boolean drawBannerBitmap = false;
		private static boolean showAuthorAttributionToast = false;
		private static boolean speedUpAnimation = false;
		private static boolean bannerAnimDirectionIsUp = true;

		/**
		 * Pixels per millisecond: with xPlaneIncrement 5 about 0.167, so a 16 ms frame moves the
		 * plane about 2.7 pixels.
		 */
		private static final float PLANE_VELOCITY = (xPlaneIncrement / 30);

		private static long delayedAnimationStartTime = 0;

		private static boolean delayAuthorAttribution = false;

		/**
		 * Flap phase, bouncing between -10 and 10 one step per redraw.
		 */
		private static int bannerAnimCount = 0;

		/**
		 * Skips levels whose username is empty or the fixed placeholder compared here. The
		 * preference key records that the banner ran, so later plays of the level get the toast
		 * instead.
		 */
		public static void initializePlaneAnimation() {
			delayedAnimationStartTime = 0;

			if (!(Level.usernames[Level.currentLevel()].equals("ExampleDevUser") || Level.usernames[Level
					.currentLevel()].equals(""))) {
				if (PopActivity.settings.contains(PopActivity.PREFS_AUTHOR_SHOWN_FOR_LEVEL_ + Level.currentLevel())) {
					drawBannerBitmap = false;
					showAuthorAttributionToast = true;
				} else {
					PopActivity.settings.edit().putBoolean(PopActivity.PREFS_AUTHOR_SHOWN_FOR_LEVEL_ + Level.currentLevel(), true)
							.commit();
					drawBannerBitmap = true;
					pathDrawnBannerBitmap = null;

					xPlaneBitmapAdj = PopActivity.width + xPlaneIncrement;
					yPlaneBitmapAdj = yLevelAdj + hLevelAdj + scaleY(60f);
					speedUpAnimation = false;
				}

			} else {
				drawBannerBitmap = false;
			}
		}

		private static void drawAuthorAttribution(final Canvas c) {

			if (canDisplayAuthorAttribution()) {
				if (drawBannerBitmap) {
					drawAnimatedPlane(c);
				} else if (showAuthorAttributionToast) {
					showAuthorAttributionToast = false;
					ToastUtil.toast("by " + Level.usernames[Level.currentLevel()]);
				}
			}
		}

		private static void drawAnimatedPlane(final Canvas c) {
			if (pathDrawnBannerBitmap == null)
				createAnimatedBanner();

			// Finished once the bitmap is wholly past the left edge.
			if (xPlaneBitmapAdj < (-pathDrawnBannerBitmap.getWidth() - (2.0f * xPlaneIncrement))) {
				drawBannerBitmap = false;

			} else {
				// Vertical centre plus half the flap phase, so the whole banner bobs with the
				// flap.
				yPlaneBitmapAdj = (PopActivity.height / 2) - (pathDrawnBannerBitmap.getHeight() / 2)
						+ scaleY((bannerAnimCount / 2));

				c.drawBitmap(pathDrawnBannerBitmap, xPlaneBitmapAdj, yPlaneBitmapAdj, null);

			}

		}

		/**
		 * Rebuilds the banner path and redraws it into a reused bitmap: a top edge of two
		 * quadratic curves, a slanted right edge, the mirrored bottom, and tow lines from the
		 * plane. Curve depth follows the flap phase, which advances one step per call.
		 */
		private static void createAnimatedBanner() {
			if (paintBannerPath == null) {
				paintBannerPath = new Paint(paintBase);
				paintBannerPath.setTypeface(Main.tf);
				paintBannerPath.setTextAlign(Paint.Align.CENTER);
				paintBannerPath.setStyle(Paint.Style.FILL);
				paintBannerPath.setTextSize(scaleY(50f));
			}

			if (bannerPath == null) {
				bannerPath = new Path();
			}

			bannerPath.reset();

			String usernameText = "by " + Level.usernames[Level.currentLevel()];
			float textWidth = paintBannerPath.measureText(usernameText);
			float horizontalPadding = scaleX(10);
			float bannerHeight = scaleY(63);

			// At least 360 scaled units wide, wider when the text needs it.
			float bannerWidth = Math.max(scaleX(360), textWidth + (2 * horizontalPadding));

			Bitmap paperPlane = BitmapManager.returnBitmap(BitmapManager.AUTHOR_ATTRIBUTION_PLANE);

			float xBannerTrianglePoint = 0.81f * paperPlane.getWidth();
			float yBannerTrianglePoint = 0.45f * paperPlane.getHeight();

			float xStart = xBannerTrianglePoint + (.5f * bannerHeight) + scaleX(2.5f);
			float yStart = yBannerTrianglePoint - (.5f * bannerHeight);

			float quadraticOffset = 0.20f * bannerHeight;
			float animationOffset = (bannerAnimCount * bannerHeight * 0.02f);

			bannerPath.moveTo(xStart, yStart);
			// Top edge curves up then down, each half the width, bowed by 20 percent of the height
			// plus the flap offset.
			bannerPath.rQuadTo(bannerWidth * .25f, -quadraticOffset - animationOffset, .50f * bannerWidth, 0);
			bannerPath.rQuadTo(bannerWidth * .25f, quadraticOffset + animationOffset, bannerWidth * .5f, 0);

			if (bannerTextPath == null)
				bannerTextPath = new Path();

			bannerTextPath.set(bannerPath);

			// The text follows the top curve, moved down half the banner height.
			bannerTextPath.offset(-scaleX(2.5f), .5f * bannerHeight);

			bannerPath.rLineTo(-scaleX(5f), bannerHeight);
			bannerPath.rQuadTo(-bannerWidth * .25f, quadraticOffset + animationOffset, -bannerWidth * .5f, 0);
			bannerPath.rQuadTo(-bannerWidth * .25f, -quadraticOffset - animationOffset, -bannerWidth * .5f, 0);
			bannerPath.rLineTo(scaleX(5f), -bannerHeight);

			// Sized on first draw for the level, then erased and reused on later redraws.
			if (pathDrawnBannerBitmap == null)
				pathDrawnBannerBitmap = Bitmap.createBitmap((int) (paperPlane.getWidth() + (.5f * bannerHeight) + scaleX(3) + bannerWidth * 1.10f),
						paperPlane.getHeight(), Bitmap.Config.ARGB_8888);
			else
				pathDrawnBannerBitmap.eraseColor(Color.TRANSPARENT);

			Canvas c = new Canvas(pathDrawnBannerBitmap);

			drawBannerPathWithText(c, usernameText);

			paintBannerPath.setStyle(Paint.Style.STROKE);
			paintBannerPath.setStrokeCap(Paint.Cap.BUTT);
			paintBannerPath.setStrokeWidth(scaleX(2));
			paintBannerPath.setColor(Color.RED);

			c.drawLine(xBannerTrianglePoint, yBannerTrianglePoint, xStart, yStart, paintBannerPath);
			c.drawLine(xBannerTrianglePoint, yBannerTrianglePoint, xStart - scaleX(5), yStart + bannerHeight,
					paintBannerPath);

			paintBannerPath.setStrokeCap(Paint.Cap.ROUND);
			paintBannerPath.setStrokeWidth(scaleX(3));
			paintBannerPath.setColor(Color.BLACK);

			c.drawLine(xStart, yStart, xStart - scaleX(5), yStart + bannerHeight, paintBannerPath);

			c.drawBitmap(paperPlane, 0, 0, null);

			if (bannerAnimDirectionIsUp) {
				bannerAnimCount++;
				if (bannerAnimCount >= 10)
					bannerAnimDirectionIsUp = false;
			} else {
				bannerAnimCount--;
				if (bannerAnimCount <= -10)
					bannerAnimDirectionIsUp = true;
			}

		}

		private static void drawBannerPathWithText(final Canvas c, final String usernameText) {

			paintBannerPath.setColor(Color.rgb(0xE3, 0xE3, 0xE3));
			paintBannerPath.setStyle(Paint.Style.FILL);
			c.drawPath(bannerPath, paintBannerPath);

			paintBannerPath.setStyle(Paint.Style.STROKE);
			paintBannerPath.setStrokeCap(Paint.Cap.BUTT);
			paintBannerPath.setStrokeWidth(scaleX(2));
			paintBannerPath.setColor(Color.BLACK);

			c.drawPath(bannerPath, paintBannerPath);

			// draw author
			final float vOffset = paintBannerPath.getTextSize() * (0.3f);
			paintBannerPath.setStyle(Paint.Style.FILL);
			paintBannerPath.setColor(Color.BLACK);
			c.drawTextOnPath(usernameText, bannerTextPath, 0, vOffset, paintBannerPath);
		}

		private static void updateDelayAndPosition() {

			if (drawBannerBitmap || showAuthorAttributionToast)
				updateAuthorAttributionDelay();

			// Ads cancel any author toast.
			if (PopActivity.adControl != null && PopActivity.adControl.internalAdShowing) {
				ToastUtil.cancel();
			}

			if (drawBannerBitmap && canDisplayAuthorAttribution()) {
				createAnimatedBanner();
				animatePlaneForward();
			}
		}

		private static void animatePlaneForward() {
			float xDistance = PLANE_VELOCITY * TIME_SINCE_LAST_UPDATE;
			// Moves by elapsed time, 2.65 times faster after a tap.
			xPlaneBitmapAdj -= (speedUpAnimation ? 2.65 * xDistance : xDistance);
		}

		/**
		 * Holds the banner while an ad is pending; once the app has paused for an ad, it waits 500
		 * ms from when that is first seen, then lets it through.
		 */
		private static void updateAuthorAttributionDelay() {
			if (needAdOnce) {
				delayAuthorAttribution = true;
			} else if (!PopActivity.AppPausedForAd) {
				delayAuthorAttribution = false;
			} else {
				final long currentTime = System.currentTimeMillis();
				if (delayedAnimationStartTime == 0) {
					delayedAnimationStartTime = ANIMATION_DELAY_FOR_AD + currentTime;
				} else if (delayedAnimationStartTime < currentTime) {
					delayAuthorAttribution = false;
					return;
				}
				delayAuthorAttribution = true;
			}
		}

		private static boolean canDisplayAuthorAttribution() {
			// Allowed when no internal ad shows and no delay is pending.
			return ((PopActivity.adControl == null || !PopActivity.adControl.internalAdShowing) && !delayAuthorAttribution);
		}

	}
	/**
	 * Four-page tutorial for build mode and a single page for build-solve mode. Each page dims the
	 * screen except the feature it explains, draws a numbered text box and a pointing hand, and
	 * processInputCustomHelp decides page turns and when a tap closes it.
	 */
	public static class CustomHelpHelpers{
		
		private static void drawCustomHelp(Canvas c) {
			if(Grid.customPlay == true && Grid.customPlayOnly == false) { drawSolveModeOverlay(c); }
			else { drawBuildModeOverlay(c); }
			
			c.drawBitmap(BitmapManager.returnBitmap(BitmapManager.MENU_CLOSE_BUTTON), MenuSystem.xBackAdj, MenuSystem.yBackAdj, null);
		}
		
		/**
		 * Page turning applies only in build mode.
		 */
		private static boolean canNavigateHelpForward() {
			if(Grid.custom) {
				if(currentHelpPage < NUM_BUILD_MODE_HELP_PAGES) { return true; }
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
			if(currentHelpPage > NUM_BUILD_MODE_HELP_PAGES) { currentHelpPage = NUM_BUILD_MODE_HELP_PAGES; }
		}
		
		private static void navigateHelpBackward() {
			currentHelpPage--;
			if(currentHelpPage < 1) { currentHelpPage = 1; }
		}
		
		private static Paint buildModeOverlayTextBoxPaint = null;
		public static int currentHelpPage = 1;

		private static Bitmap buildModePage1Hand = null; //instance of image
		/**
		 * Hand placements per page, anchored to the select button, a board cell, the undo button
		 * and the level bar.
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
		/**
		 * Holes in the dark layer as x, y and radius; the grid circle sits at 4.5, 4.5 cells with
		 * a radius of 1.65 cells.
		 */
		private static float[] buildModeOverlaySelectCircle = new float[] { xSelectAdj + (wSelectAdj / 2), ySelectAdj + (hSelectAdj / 2), Grid.scaleX(39f) };
		
		//custom build overlay highlight
		private static Vec2d gridLocHighlight = new Vec2d(4, 4);
		
		/**
		 * Highlights the example cell only while it is empty.
		 */
		private static void setGridHighlightIfNull(Vec2d gridLOC) {
			if(Grid.getGrid(gridLOC) == null) { 
				Grid.setGridHighlight(gridLOC); }
			else { 
				Grid.clearGridHighlight(); }
		}
		
		private static float wBuildModePage1RoundRect = Grid.scaleX(350f);
		/**
		 * Text boxes are placed relative to their hands; page 1's box ends at the hand's right
		 * edge.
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
		 * Half the standard corner radius.
		 */
		public static int CUSTOM_ROUNDRECT_RADIUS = (Grid.ROUNDRECT_RADIUS / 2);
		
		/**
		 * Returns true to keep help open; build-solve mode closes it on any tap. Otherwise the
		 * back button region closes it, the arrow regions turn pages where allowed, and per page a
		 * tap away from the text closes it: above the next label on page 1, above the grid circle
		 * on page 2, above the box on page 3, below the box on page 4.
		 */
		private static boolean processInputCustomHelp(Vec2d currentPress) {
			boolean inputSwallowed = false;
			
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
		 * Baseline of the large red next label on page 1; page 1's closing region ends 110 scaled
		 * units above it.
		 */
		private static float yRedNextText = (PopActivity.height / 2) - Grid.scaleY(5f);
		
		/**
		 * Draws the current page's box, two lines of text centred in it, a third on page 3, and a
		 * red outlined page number at its left.
		 */
		private static void drawBuildModeOverlayTextBoxes(Canvas c) {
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
			// Text 400 wide against 344 allowed scales by 0.86 times the current factor.
			if(textWidth > allowedWidth) {
				amountToCondense = (buildModeOverlayTextBoxPaint.getTextScaleX() * allowedWidth) / textWidth;
				buildModeOverlayTextBoxPaint.setTextScaleX(amountToCondense);
			}
		
			c.drawText(text1String, textX, text1Y, buildModeOverlayTextBoxPaint);
			c.drawText(text2String, textX, text2Y, buildModeOverlayTextBoxPaint);
			
			if(currentHelpPage == 3) {
				c.drawText(PopActivity.appInstance.getString(R.string.buildModeHelpOverlayMessage3c), textX, yBuildModePage3RoundRect + Grid.scaleY(155f), buildModeOverlayTextBoxPaint);
			}
			
			buildModeOverlayTextBoxPaint.setColor(Color.RED); //red fill for the page number
			buildModeOverlayTextBoxPaint.setStyle(Paint.Style.FILL);
			buildModeOverlayTextBoxPaint.setTextSize(Grid.scaleY(58f));
			c.drawText(Integer.toString(currentHelpPage) + ".", xRedNum, yRedNum, buildModeOverlayTextBoxPaint);
			
			buildModeOverlayTextBoxPaint.setColor(Color.BLACK);
			buildModeOverlayTextBoxPaint.setStyle(Paint.Style.STROKE);
			c.drawText(Integer.toString(currentHelpPage) + ".", xRedNum, yRedNum, buildModeOverlayTextBoxPaint);
		}
		
		private static void drawBuildModeOverlayHands(Canvas c) {
			// Each hand is built once from the finger bitmap and cached. createBitmap with filtering
			// makes a transformed copy. Pages 1 and 3 use a vertical flip followed by a -5 degree
			// turn, page 2 uses a -10 degree turn and page 4 uses -5.
			if(buildModePage1Hand == null) { 
				buildModePage1Hand = BitmapManager.returnBitmap(BitmapManager.TUTORIAL_FINGER_POINT); //get image
				
				Matrix flip = new Matrix(); 
				flip.setScale(1f, -1f); //flip
				flip.postRotate(-5); //turn
				
				buildModePage1Hand = Bitmap.createBitmap(buildModePage1Hand, 0, 0, buildModePage1Hand.getWidth(), buildModePage1Hand.getHeight(), flip, true); //transformed copy of image
			}
		
			if(buildModePage2Hand == null) { 
				buildModePage2Hand = BitmapManager.returnBitmap(BitmapManager.TUTORIAL_FINGER_POINT); //get image
				
				Matrix rotate = new Matrix(); 
				rotate.postRotate(-10); //turn
				
				buildModePage2Hand = Bitmap.createBitmap(buildModePage2Hand, 0, 0, buildModePage2Hand.getWidth(), buildModePage2Hand.getHeight(), rotate, true); //transformed copy of image
			}
			
			if(buildModePage3Hand == null) { 
				buildModePage3Hand = BitmapManager.returnBitmap(BitmapManager.TUTORIAL_FINGER_POINT); //get image
				
				Matrix flip = new Matrix(); 
				flip.setScale(1f, -1f); //flip
				flip.postRotate(-5); //turn
				
				buildModePage3Hand = Bitmap.createBitmap(buildModePage3Hand, 0, 0, buildModePage3Hand.getWidth(), buildModePage3Hand.getHeight(), flip, true); //transformed copy of image
			}
			
			if(buildModePage4Hand == null) { 
				buildModePage4Hand = BitmapManager.returnBitmap(BitmapManager.TUTORIAL_FINGER_POINT); //get image
				
				Matrix rotate = new Matrix(); 
				rotate.postRotate(-5); //turn
				
				buildModePage4Hand = Bitmap.createBitmap(buildModePage4Hand, 0, 0, buildModePage4Hand.getWidth(), buildModePage4Hand.getHeight(), rotate, true); //transformed copy of image
			}
			
			if(currentHelpPage == 1) { c.drawBitmap(buildModePage1Hand, xBuildModePage1HandAdj, yBuildModePage1HandAdj, null); } //draw hand on screen
			else if(currentHelpPage == 2) { c.drawBitmap(buildModePage2Hand, xBuildModePage2HandAdj, yBuildModePage2HandAdj, null); } //draw hand on screen
			else if(currentHelpPage == 3) { c.drawBitmap(buildModePage3Hand, xBuildModePage3HandAdj, yBuildModePage3HandAdj, null); } //draw hand on screen
			else if(currentHelpPage == 4) { c.drawBitmap(buildModePage4Hand, xBuildModePage4HandAdj, yBuildModePage4HandAdj, null); } //draw hand on screen
		}
		
		public static final int BUILD_MODE_SINGLE_OVERLAY_1 = 1;
		private static final int BUILD_MODE_SINGLE_OVERLAY_2 = 2;
		private static final int BUILD_MODE_SINGLE_OVERLAY_3 = 3;
		private static final int BUILD_MODE_SINGLE_OVERLAY_4 = 4;
		/**
		 * Forward navigation stops at this page.
		 */
		private static final int NUM_BUILD_MODE_HELP_PAGES = 4;
		private static final float RED_NEXT_TEXT_SIZE = 100.0f;
		private static Paint buildModeOverlayButtonPaint = null;
		private static Paint buildModeOverlayRedNextPaint = null;
		private static Paint solveModeOverlayTextBoxPaint = null;
		private static Path buildModeOverlayButtonPath = null;
		private static Path buildModeOverlayButtonWithErasePath = null;
		private static Bitmap solveModeTopHand = null;
		private static float xSolveModeTopHandAdj = xLevelAdj + wLevelAdj - 0.5f * MenuSystem.wHandAdj;
		private static float ySolveModeTopHandAdj = yLevelAdj + hLevelAdj - 0.4f * MenuSystem.hHandAdj;
		/**
		 * The solve-mode tip box spans from the title button's centre to the settings button's
		 * centre, just below the level bar.
		 */
		private static float xSolveModeTopRoundRect = xTitleAdj + wTitleAdj / 2f;
		private static float wSolveModeTopRoundRect = xSettingsAdj + wSettingsAdj / 2f - xSolveModeTopRoundRect;
		private static float hSolveModeTopRoundRect = Grid.scaleY( 120 );
		private static float ySolveModeTopRoundRect = yLevelAdj + hLevelAdj + 0.45f * MenuSystem.hHandAdj;

		/**
		 * Page 1 cuts a hole around the select button, page 2 around the grid and select button,
		 * page 3 a rounded band around the bottom buttons, and page 4 dims everything and redraws
		 * the level bar above the dim.
		 */
		private static void drawBuildModeOverlay(Canvas c) {
			if (currentHelpPage == 1) {
				MenuSystem.TutorialHelpers.drawCirclesOnOverlayPath(c, new float[][] { buildModeOverlaySelectCircle });
			} else if (currentHelpPage == 2) {
				MenuSystem.TutorialHelpers.drawCirclesOnOverlayPath(c, buildModeOverlayGridCircle, buildModeOverlaySelectCircle);
			} else if (currentHelpPage == 3) {
				if (buildModeOverlayButtonPaint == null) {
					buildModeOverlayButtonPaint = new Paint(paintBase);
					buildModeOverlayButtonPaint.setColor(Color.BLACK);
					buildModeOverlayButtonPaint.setStyle(Paint.Style.FILL);
					buildModeOverlayButtonPaint.setAlpha(OVERLAY_ALPHA);
				}
				if (buildModeOverlayButtonPath == null) {
					
					buildModeOverlayButtonPath = new Path();
					// Even-odd filling makes the inner rounded rectangle a hole in the full-screen
					// one.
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
					// The hole runs from half the margin left of the reset button to the same
					// distance past the undo button, and halfway into the space above and below
					// the row.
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
					// With the eraser active, the hole matches the 42 unit highlight circle around
					// the eraser in height and spans reset through undo.
					final float bottom =  yEraserAdj + hEraserAdj / 2 + scaleX(42) + scaleY( 1 );
					final float horizontalAdjustment = scaleX(4);
					final float left = xResetAdj - horizontalAdjustment;
					final float right = xUndoCustomAdj+wUndoCustomAdj + horizontalAdjustment;
										
					RectF path = new RectF(left,top,right,bottom);
					
					buildModeOverlayButtonWithErasePath.addRoundRect(path, ROUNDRECT_RADIUS, ROUNDRECT_RADIUS, Path.Direction.CW);
				}

				c.drawPath(customEraser ? buildModeOverlayButtonWithErasePath : buildModeOverlayButtonPath, buildModeOverlayButtonPaint);
			} else {
				MenuSystem.TutorialHelpers.drawBlackOverlay(c);
				// Redrawn over the dim layer so the bar stays visible.
				drawLevelIndicator( c );
			}
			
			// draw textboxes of instructions
			drawBuildModeOverlayTextBoxes(c);
			
			// draw front hands
			drawBuildModeOverlayHands(c);
			
			// draw next/back buttons
			if (canNavigateHelpBackward()) {
				Bitmap bitmapPrev = BitmapManager.returnBitmap(BitmapManager.MENU_SKINNY_BACK);
				c.drawBitmap(bitmapPrev, MenuZoneCustom.xPrevAdj, MenuZoneCustom.yPrevAdj, null);
			}

			if (canNavigateHelpForward()) {
				Bitmap bitmapNext = BitmapManager.returnBitmap(BitmapManager.MENU_SKINNY_FORWARD);
				c.drawBitmap(bitmapNext, MenuZoneCustom.xNextAdj, MenuZoneCustom.yNextAdj, null);
			}
			
			if (currentHelpPage == 1) {
				drawRedNext(c);
			}
		}
		
		/**
		 * Large red next label outlined in black, and a thick red line outlined in black sloping
		 * toward the next button.
		 */
		private static void drawRedNext(Canvas c) {
			
			if (buildModeOverlayRedNextPaint == null) {
				buildModeOverlayRedNextPaint = newPaintBase();

				buildModeOverlayRedNextPaint.setTextScaleX(PopActivity.stretchXYRatio);
				buildModeOverlayRedNextPaint.setTextAlign(Paint.Align.CENTER);
				buildModeOverlayRedNextPaint.setTypeface(Main.tf);
				buildModeOverlayRedNextPaint.setTextSize(scaleY(RED_NEXT_TEXT_SIZE));
			}
			
			float xText = PopActivity.width/2 + scaleX( 10 );
			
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
			buildModeOverlayRedNextPaint.setColor(Color.BLACK);
			buildModeOverlayRedNextPaint.setStrokeWidth(scaleX(20));
			buildModeOverlayRedNextPaint.setStrokeCap(Paint.Cap.SQUARE);
			// A black line twice as wide under the red one gives the outline.
			c.drawLine(xArrowStart, yArrow1, xArrowEnd, yArrow2, buildModeOverlayRedNextPaint);
			buildModeOverlayRedNextPaint.setColor(Color.RED);
			buildModeOverlayRedNextPaint.setStrokeWidth(scaleX(10));
			c.drawLine(xArrowStart,yArrow1,xArrowEnd,yArrow2, buildModeOverlayRedNextPaint);
			
		}

		/**
		 * Dims everything, redraws the level bar, and points a hand at it with a two-line tip.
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

			// Two lines centred on the box, offset by a third and two thirds of the text size.
			float y1 = ySolveModeTopRoundRect + hSolveModeTopRoundRect / 2 - solveModeOverlayTextBoxPaint.getTextSize() / 3 + yAdj;
			float y2 = ySolveModeTopRoundRect + hSolveModeTopRoundRect / 2 + 2 * solveModeOverlayTextBoxPaint.getTextSize() / 3 + yAdj;

			// shrink the text horizontally if the first line does not fit the box
			float maxTextWidth = wSolveModeTopRoundRect;
			if (solveModeOverlayTextBoxPaint.measureText(msg1a) > maxTextWidth - scaleX(26)) {
				solveModeOverlayTextBoxPaint.setTextScaleX(solveModeOverlayTextBoxPaint.getTextScaleX()*(maxTextWidth - scaleX(26))/solveModeOverlayTextBoxPaint.measureText(msg1a));
			}

			c.drawText(msg1a,x,y1,solveModeOverlayTextBoxPaint);
			c.drawText(msg1b, x, y2, solveModeOverlayTextBoxPaint);
			
			// hand
			if (solveModeTopHand == null) {
				solveModeTopHand = BitmapManager.returnBitmap(BitmapManager.TUTORIAL_FINGER_POINT);
				Matrix rotateMatrix = new Matrix();
				rotateMatrix.postRotate(-5);
				solveModeTopHand = Bitmap.createBitmap(solveModeTopHand, 0, 0, solveModeTopHand.getWidth(), solveModeTopHand.getHeight(), rotateMatrix, true);
			}
			c.drawBitmap(solveModeTopHand, xSolveModeTopHandAdj, ySolveModeTopHandAdj, null);
			
		}
	}
    /**
     * Builds and tracks dialogs. showingDialog is set when a dialog shows or gains focus and
     * cleared when one stops; dialogs are filed under the game state current when they are
     * generated, so a state change can dismiss its own.
     */
    public static class DialogUtility {
        public static boolean showingDialog = false, showingDialogShadow = false;
        /**
         * Set when a dialog is generated; isWaitingForDialog blocks taps for 500 ms after it.
         */
        private static long dialogWaitStartTime = 0;
        private static HashMap<Main.GameState, ArrayList<Dialog>> gameStateDialogs = new HashMap<>();

        public static synchronized void showDialog(String message) {
            showDialog(null, message, null, null, null, null, null, null, null, PopActivity.appInstance.getString(R.string.ok), null);
        }

        public static synchronized void showDialog(String message, String buttonLabel) {
            showDialog(null, message, null, null, null, null, null, null, null, buttonLabel, null);
        }

        public static synchronized void showDialog(String message, String buttonLabel, OnClickListener buttonListener) {
            showDialog(null, message, null, null, null, null, null, null, null, buttonLabel, buttonListener);
        }

        public static synchronized void showDialog(String message, String buttonLabel2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(null, message, null, null, null, null, null, buttonLabel2, null, buttonLabel1, buttonListener1);
        }

        public static synchronized void showDialog(String message, String buttonLabel2, OnClickListener buttonListener2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(null, message, null, null, null, null, null, buttonLabel2, buttonListener2, buttonLabel1, buttonListener1);
        }

        public static synchronized void showDialog(String message, String inputText, String inputHint, String buttonLabel2, OnClickListener buttonListener2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(null, message, inputText, inputHint, null, null, null, buttonLabel2, buttonListener2, buttonLabel1, buttonListener1);
        }

        public static synchronized void showDialog(String message1, String input1Text, String input1Hint, String message2, String input2Text, String input2Hint, String buttonLabel2, OnClickListener buttonListener2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(null, message1, input1Text, input1Hint, message2, input2Text, input2Hint, buttonLabel2, buttonListener2, buttonLabel1, buttonListener1);
        }

        public static synchronized void showDialog(DialogCreationHandler dialogSplitter, String message) {
            showDialog(dialogSplitter, message, null, null, null, null, null, null, null, PopActivity.appInstance.getString(R.string.ok), null);
        }

        public static synchronized void showDialog(DialogCreationHandler dialogSplitter, String message, String buttonLabel) {
            showDialog(dialogSplitter, message, null, null, null, null, null, null, null, buttonLabel, null);
        }

        public static synchronized void showDialog(DialogCreationHandler dialogSplitter, String message, String buttonLabel, OnClickListener buttonListener) {
            showDialog(dialogSplitter, message, null, null, null, null, null, null, null, buttonLabel, buttonListener);
        }

        public static synchronized void showDialog(DialogCreationHandler dialogSplitter, String message, String buttonLabel2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(dialogSplitter, message, null, null, null, null, null, buttonLabel2, null, buttonLabel1, buttonListener1);
        }

        public static synchronized void showDialog(DialogCreationHandler dialogSplitter, String message, String buttonLabel2, OnClickListener buttonListener2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(dialogSplitter, message, null, null, null, null, null, buttonLabel2, buttonListener2, buttonLabel1, buttonListener1);
        }

        public static synchronized void showDialog(DialogCreationHandler dialogSplitter, String message, String inputText, String inputHint, String buttonLabel2, OnClickListener buttonListener2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(dialogSplitter, message, inputText, inputHint, null, null, null, buttonLabel2, buttonListener2, buttonLabel1, buttonListener1);
        }

        /**
         * Full form that every shorter overload funnels into; any null text, hint or label simply
         * leaves that element out. The dialog is built on the UI thread, so this returns before
         * it exists and may be called from any thread.
         */
        public static synchronized void showDialog(final DialogCreationHandler dialogSplitter, final String message1, final String input1Text, final String input1Hint, final String message2, final String input2Text, final String input2Hint, final String buttonLabel2, final OnClickListener buttonListener2, final String buttonLabel1, final OnClickListener buttonListener1) {
            // DialogBuilderTask numbers the views (999 for the layout, then 1001, 1002, ...) and
            // calls the creation handler once they exist; button 1 is its OK button, button 2 its
            // cancel button.
            PopActivity.appInstance.runOnUiThread(new DialogBuilderTask(message1, input1Text, input1Hint,
                    message2, input2Text, input2Hint, buttonLabel1, buttonLabel2, dialogSplitter,
                    buttonListener1, buttonListener2));
        }

        /**
         * Single-line field in the game font with a drawn rectangle outline, a clear icon at its
         * right end shown only while text is present, the hint hidden while focused, and
         * characterFilter as its only filter.
         */
        static EditText generateEditText(int editId, float fontSize, final String message, String hint, int PAD_X) {
            EditText et = new EditText(PopActivity.appInstance);
            et.setId(editId);
            et.setTypeface(Main.tf);
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            et.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            et.setEllipsize(TextUtils.TruncateAt.END);
            et.setSingleLine();
            et.setTextColor(Color.BLACK);
            // These flags turn off suggestions and keep the text visible.
            et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            if (message != null) {
                et.setText(message);
                et.setSelection(et.length());
            }
            if (hint != null) {
                et.setHint(hint);
            }
            et.setBackgroundColor(Color.TRANSPARENT);
            et.setPadding(PAD_X, Grid.scaleY(8), PAD_X, Grid.scaleY(14));

            // Draws a plain rectangle outline around the text area instead of the default background
            et.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT) {
                @Override
                public void draw(Canvas canvas) {
                    super.draw(canvas);
                    if (paintEditText == null) {
                        paintEditText = new Paint(paintBase);
                        paintEditText.setStyle(Paint.Style.STROKE);
                        paintEditText.setStrokeWidth(Grid.scaleX(3));
                    }
                    // The outline reaches 5 units past the padding on each side and stops 12 units
                    // above the bottom.
                    Rect r = new Rect(0, 0, et.getWidth(), et.getHeight());
                    r.left += et.getPaddingLeft() - Grid.scaleX(5);
                    r.top += Grid.scaleY(2);
                    r.right -= et.getPaddingRight() - Grid.scaleX(5);
                    r.bottom -= Grid.scaleY(12);
                    canvas.drawRect(r, paintEditText);
                }
            });
            Bitmap b = BitmapManager.returnBitmap(BitmapManager.BUTTON_CLEAR_TEXT);
            final BitmapDrawable clearText = new BitmapDrawable(PopActivity.appInstance.getResources(), b);
            clearText.setBounds(0, yEditClearOffset, b.getWidth(), b.getHeight() + yEditClearOffset);
            et.setCompoundDrawables(null, null, message != null && !message.equals("") ? clearText : null, null);
            et.setCompoundDrawablePadding(DIALOG_MARGIN_X);

            // Touches on the clear icon are consumed; the text is cleared only when the press both
            // started and ended on it.
            et.setOnTouchListener(new View.OnTouchListener() {
                private boolean clearTouchStart = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean withinTouchRegion;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            withinTouchRegion = withinBounds(event);
                            if (withinTouchRegion) {
                                clearTouchStart = true;
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (withinBounds(event)) {
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (withinBounds(event)) {
                                if (clearTouchStart) {
                                    clearTouchStart = false;
                                    et.setText("");
                                    et.setCompoundDrawables(null, null, null, null);
                                    et.requestFocus();
                                }
                                return true;
                            }
                            break;
                    }
                    clearTouchStart = false;
                    return false;
                }

                private boolean withinBounds(MotionEvent event) {
                    // Icon region: the strip from the icon's left edge to the field's right edge,
                    // over the full height.
                    return event.getX() > et.getWidth() - et.getPaddingRight() - clearText.getIntrinsicWidth()
                            && event.getX() < et.getWidth();
                }
            });

            et.addTextChangedListener(new TextWatcher() {
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The icon tracks whether the field has text.
                    et.setCompoundDrawables(null, null, et.getText().toString().equals("") ? null : clearText, null);
                }
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void afterTextChanged(Editable s) { }
            });

            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        et.setHint("");
                    }
                    else {
                        et.setHint(hint);
                    }
                }
            });
            et.setFilters(new InputFilter[] { characterFilter });
            return et;
        }

        /**
         * onMeasure narrows the view to its widest line plus padding when that is less than
         * measured, removing space left over by wrapping.
         */
        static TextView generateTextView(int textViewId, float fontSize, final String message, int PAD_X) {
            TextView tv = new TextView(PopActivity.appInstance) {
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    Layout layout = getLayout();
                    if(layout != null){
                        int width = (int) Math.ceil( getSuggestedMinimumWidth());
                        for (int i = 0; i < layout.getLineCount(); i++) {
                            if (layout.getLineWidth(i) > width) {
                                width = (int) Math.ceil( layout.getLineWidth(i));
                            }
                        }
                        width += getCompoundPaddingLeft() + getCompoundPaddingRight();
                        if (width < getMeasuredWidth()) {
                            setMeasuredDimension(width, getMeasuredHeight());
                        }
                    }
                }
            };
            tv.setId(textViewId);
            tv.setText(message);
            tv.setTypeface(Main.tf);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(PAD_X, Grid.scaleY(4), PAD_X, Grid.scaleY(2));
            return tv;
        }

        static android.widget.Button generateButton(int buttonId, float fontSize, final String message, final AtomicBoolean clickedButton) {
            return generateButton(buttonId, fontSize, message, false, clickedButton);
        }

        /**
         * Shrinks overflowing text horizontally, draws a rounded outline, and with the shared
         * clickedButton lets only the first click among buttons sharing that flag go through.
         */
        static android.widget.Button generateButton(int buttonId, float fontSize, final String message, final boolean boldLine, final AtomicBoolean clickedButton) {
            android.widget.Button b = new android.widget.Button(PopActivity.appInstance) {
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    float textWidth = getPaint().measureText(getText().toString());
                    float allowedWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
                    if (textWidth > allowedWidth) {
                        setTextScaleX(allowedWidth / textWidth);
                    }
                    else {
                        setTextScaleX(1);
                    }
                }

                @Override
                public boolean performClick() {
                    // compareAndSet flips the flag once, so later clicks, including on sibling
                    // buttons, are dropped.
                    if (clickedButton.compareAndSet(false, true)) {
                        return super.performClick();
                    }
                    return false;
                }
            };
            b.setId(buttonId);
            b.setTypeface(Main.tf);
            b.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            b.setText(message);
            b.setMinWidth(DIALOG_BUTTON_MIN_WIDTH);
            b.setSingleLine();

            final Paint paint = newPaintBase();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Grid.scaleX(boldLine ? 5 : 3));

            // Draws a rounded outline instead of the default button background
            b.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT) {
                @Override
                public void draw(Canvas canvas) {
                    super.draw(canvas);
                    RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
                    r.inset(Grid.scaleX(3), Grid.scaleY(3));
                    canvas.drawRoundRect(r, Grid.scaleX(30),  Grid.scaleX(30), paint);
                }
            });
            b.setPadding(b.getPaddingLeft(), Grid.scaleY(13), b.getPaddingRight(), Grid.scaleY(5));
            return b;
        }

        /**
         * Dismisses dialogs from the front; each dismiss removes itself from the list through the
         * override in generateDialog. The cap of 100 ends the loop if a dismiss fails to remove,
         * and the list is cleared afterwards either way.
         */
        public synchronized static void dismissGameStateDialogs(Main.GameState gs) {
            ArrayList<Dialog> dialogs = gameStateDialogs.get(gs);
            if (dialogs != null) {
                try {
                    for (int i = 0; !dialogs.isEmpty() && i < 100; i++) {
                        try {
                            dialogs.get(0).dismiss();
                        }
                        catch (Throwable t) { }
                    }
                }
                catch (Throwable t) { }
                dialogs.clear();
            }
        }

        /**
         * Closes the dialog holding v by sending a back key press and release to its root view on
         * the UI thread.
         */
        public static void dismissDialog(View v) {
            if (v != null) {
                final View vRoot = v.getRootView();
                if (vRoot != null) {
                    PopActivity.appInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            vRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                    });
                }
            }
        }


        public synchronized static void dismissAllDialogs() {
            for (Iterator gameState = gameStateDialogs.keySet().iterator(); gameState.hasNext(); ) {
                Main.GameState gs = (Main.GameState)gameState.next();
                dismissGameStateDialogs(gs);
            }
        }

        /**
         * Relies on the dialog's getCurrentFocus override, which reports the window itself when
         * the dialog has focus but no child does.
         */
        public synchronized static boolean dialogIsFocused() {
            for (ArrayList<Dialog> dialogs : gameStateDialogs.values()) {
                for (Dialog d : dialogs) {
                    if (d.getCurrentFocus() != null) {
                        return true;
                    }
                }
            }
            return false;
        }

        private synchronized static void addGameStateDialog(Dialog d) {
            if (!gameStateDialogs.containsKey(Main.gameState)) {
                gameStateDialogs.put(Main.gameState, new ArrayList<Dialog>());
            }
            gameStateDialogs.get(Main.gameState).add(d);
        }

        /**
         * Removes d from every state's list.
         */
        private static synchronized void removeGameStateDialog(Dialog d) {
            Iterator iterator = gameStateDialogs.values().iterator();

            while(iterator.hasNext()) {
                ArrayList<Dialog> dialogs = (ArrayList)iterator.next();
                dialogs.remove(d);
            }
        }

        /**
         * Creates a dialog with no title, no dimming and a full-screen window, using a rounded
         * translucent box as background; dismiss unregisters it, focus and show set showingDialog,
         * and onStop clears it.
         */
        static synchronized Dialog generateDialog() {
            dialogWaitStartTime = System.currentTimeMillis();

            Dialog d = new Dialog(PopActivity.appInstance) {
                boolean focused = false;

                @Override
                public void dismiss() {
                    super.dismiss();
                    removeGameStateDialog(this);
                    MenuSystem.disableZoom = false;
                }

                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    super.onWindowFocusChanged(hasFocus);
                    if (hasFocus) {
                        showingDialog = true;
                        showingDialogShadow = true;
                    }
                    this.focused = hasFocus;
                }

                @Override
                public View getCurrentFocus() {
                    View focus = super.getCurrentFocus();
                    if (focused && focus == null) {
                        focus = getWindow().getDecorView();
                    }
                    return focus;
                }

                @Override
                public void onStop() {
                    super.onStop();
                    showingDialog = false;
                }

                @Override
                public void show() {
                    showingDialog = true;
                    showingDialogShadow = true;
                    super.show();
                }
            };
            d.setCanceledOnTouchOutside(false);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT) {
                @Override
                public void draw(Canvas canvas) {
                    super.draw(canvas);
                    drawRoundRect(canvas, 0, 0, getBounds().width(), getBounds().height(), DIALOG_BOX_ALPHA, false);
                }
            });
            d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            addGameStateDialog(d);
            return d;
        }

         public synchronized static boolean isWaitingForDialog() {
             // True for 500 ms after the last dialog was generated.
             return System.currentTimeMillis() - dialogWaitStartTime < 500;
        }

        static final int DIALOG_MARGIN_X = Grid.scaleX(16);
        static final int DIALOG_MARGIN_Y = Grid.scaleY(16);
        static final int DIALOG_TEXT_SIZE = Grid.scaleMin(46);
        static final int DIALOG_BUTTON_MIN_WIDTH = Grid.scaleX(150);
        /**
         * Alpha of the screen shade behind dialogs and of the dialog box fill.
         */
        public final static int DIALOG_BACKGROUND_WINDOW_ALPHA = 145, DIALOG_BOX_ALPHA = 225;
        private static Paint paintDialogShadow = null;

        /**
         * Shades the whole screen with the base paint's default black at
         * DIALOG_BACKGROUND_WINDOW_ALPHA.
         */
        public static void drawDialogBackgroundOverlay(Canvas c) {
            if (paintDialogShadow == null) {
                paintDialogShadow = newPaintBase();
                paintDialogShadow.setAlpha(DIALOG_BACKGROUND_WINDOW_ALPHA);
            }
            c.drawRect(0, 0, PopActivity.width, PopActivity.height, paintDialogShadow);
        }

        /**
         * Called with the dialog once DialogBuilderTask has built it, so callers can add to or
         * change it.
         */
        public static interface DialogCreationHandler {
            public void onCreateDialog(Dialog d);
        }
    }

    /**
     * Bucket order in drawBurstables: earlier values draw first and end up underneath, so dying
     * pieces lie below living ones; the last value only supplies the bucket count.
     */
    private enum DrawPrecedence {
        DyingBehind,
        Dying,
        DyingTopmost,
        Behind,
        Normal,
        AboveAverage,
        Topmost,
        _LENGTH_MUST_BE_LAST,
    }
}
