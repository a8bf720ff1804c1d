package com.elrotec.puzzle.graBLOX;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;

public class Grid {
	//base paint
	public static Paint newPaintBase() {
		return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	}
	
	//init variables
	private static float stdMarginXAdj = scaleX(10);
	private static float stdMarginYBottomAdj = scaleY(18);
	private static float stdW = scaleMin(60), stdH = stdW;
	public static float wUndoAdj = scaleX(180);
	public static float hUndoAdj = stdH;
	public static float wResetAdj = stdW;
	public static float xResetAdj = stdMarginXAdj;
	public static float hHelpAdj = stdH;
	public static float xHelpAdj = PopActivity.width - stdMarginXAdj - wHelpAdj;
	
	//max grid size
	private static int calculateGridSizeX() {
		// Rounds down to a multiple of 10 pixels, e.g. a scaled 57 becomes 50.
		int gridUnit = scaleX(50)/10*10;
		int overflowCheck = scaleY(50)/10*10;
		// Uses the larger vertical unit only if 8 columns of it plus both side margins still fit
		// within the screen width.
		if (gridUnit < overflowCheck && (overflowCheck*8)+(2*stdMarginXAdj)<PopActivity.width)
			gridUnit = overflowCheck;
		return gridUnit;
	}
	private static int calculateGridSizeY() {
		return scaleY(50)/10*10;
	}
	
	//grid elements
	private static Burstables grid[][] = new Burstables[8][12];
	//paints
	static Paint paintBase = newPaintBase();
	private static Paint paintRotateOverlay = null;
	private static Paint paintEditText = null;
	private static Paint paintWonOverlay = null;
	private static Paint paintSelector = null;
	private static Paint paintHelp = null;
	private static Paint paintRoundRect = null;
	private static Paint paintCircleHighlight = null;
	private static Paint paintGrid = null;
	private static Paint paintGridBackgroundCustom = null;
	private static Paint paintGridHighlight = null;
	private static Paint paintWeather = null;
	private static Paint paintWonCheckmark = null;
	private static Paint paintLevel = null;
	private static Paint paintLevelCustomName = null;
	private static Paint paintUndo = null;
	//histories
	private static int HISTORY_MAX = 999;
	private static ArrayList<ArrayList<int[]>> burstHistory = new ArrayList<ArrayList<int[]>>(HISTORY_MAX);
	private static ArrayList<ArrayList<int[]>> customPlayHistory = new ArrayList<ArrayList<int[]>>(HISTORY_MAX);
	private static ArrayList<Vec2d> customPlaySolution = new ArrayList<Vec2d>();
	private static ArrayList<int[]> customPlayInitial = new ArrayList<int[]>();
	
	//game variables
	public static ArrayList<Burstables> burstables = new ArrayList<Burstables>();
	private static ArrayList<Burstables> KIA = new ArrayList<Burstables>();
	private static ArrayList<Burstables> KILL = new ArrayList<Burstables>();
	private static ArrayList<Burstables> ADD = new ArrayList<Burstables>();
	private static int touchingId = 1;
	private static boolean won = false;
	private static boolean hideWinGraphic = false;
	private static boolean animating = false;
	private static Vec2d cloudVec1 = new Vec2d();
	private static Vec2d cloudVec2 = new Vec2d();
	private static Vec2d cloudVec3 = new Vec2d();
	
	private static Vec2d vecTouch = new Vec2d();
	private static int wonMoveCount = 0;
	private static boolean killFlag = false;
	
	private static double angle = 90.0/20.0;
	private static boolean animateOnce = false;
	private static boolean runOnce = true;
	private static boolean customRunOnce = false;
	
	public static boolean clearHelpOnce = false;
	public static boolean clearOverlaysOnce = false;
	
	public static boolean canPress = true;

	private static Vec2d gridHighlight = new Vec2d();
	
	private static int highlightTimer = 0;
	private static int doNotTouchTimer = 0;
	
	public static Vec2d sun = new Vec2d(200, 200);
	
	//weather effects
	private static int weatherOpacity = -25;
	
	public static boolean needAdOnce = false;
	
	//missed clouds
	private static boolean missedBackground = false;
	private static int missedBackgroundAlpha = 0;

	//animation sequences
	private static int wonCheckmarkAlpha = 0;
	public static boolean wonCheckmarkStartFade = true;
	private static boolean wonCheckmarkMidFade = false;

	//overlays and help animations and dialogs
	public static boolean displaySettings = false;
	public static boolean displayHelp = false;
	public static boolean userHelpShown = false;
	public static int helpLevel = 1;

	private static ArrayList<BurstChainReaction> chainQueue = new ArrayList<BurstChainReaction>();
	private static ArrayList<Burstables> chainGrabbedQueue = new ArrayList<Burstables>();
	private static ArrayList<ArrayList<Burstables>> drawList = new ArrayList<ArrayList<Burstables>>();
	private static ArrayList<Burstables> tempCopy = new ArrayList<Burstables>();;
	private static Random generator = new Random();
	
	private static boolean initialAnimating[] = new boolean[Burstables.burstTypes.length];
	
	public static final int ROUNDRECT_RADIUS = scaleX(38); //corner roundness
	private static int navButtonTouchOffsetX = scaleX(50);
	private static int navButtonTouchOffsetY = scaleY(50); //how far above the visible button the touch still gets acknowledged
	
	private static Path wonPath = new Path();
	
	//game buttons for level editing
	public static int gridOn = 0;
	public static float wUndoCustomAdj = wUndoAdj*(5f/7f);
	public static float hUndoCustomAdj = hUndoAdj;
	public static float xUndoCustomAdj = PopActivity.width/2-wUndoCustomAdj/2;
	public static float yUndoCustomAdj = PopActivity.height - stdMarginYBottomAdj-hUndoCustomAdj;
	
	public static float wEraserAdj = stdW;
	public static float hEraserAdj = stdH;
	public static float xEraserAdj = xResetAdj+wResetAdj+(xUndoCustomAdj-(xResetAdj+wResetAdj))/2-wEraserAdj/2;
	public static float yEraserAdj = PopActivity.height - stdMarginYBottomAdj-hEraserAdj;
	
	public static float wSelectAdj = stdW;
	public static float hSelectAdj = stdH;
	private static float xSelectAdj = xUndoCustomAdj+wUndoCustomAdj+(xHelpAdj-(xUndoCustomAdj+wUndoCustomAdj))/2-wSelectAdj/2;
	private static float ySelectAdj = PopActivity.height - stdMarginYBottomAdj-hSelectAdj;
	
	//selector
	private static float wSelectorAdj = scaleX(390);
	private static float hSelectorAdj = scaleY(390);
	private static float xSelectorAdj = PopActivity.width/2-wSelectorAdj/2;
	/**
	 * Places the selector just above the bottom edge of the grid (row 12), with a small gap.
	 */
	private static float ySelectorAdj = getPOSy(12)-hSelectorAdj-scaleY(5);
	//selector tab
	private static float wSelectorTabAdj = scaleX(180);
	private static float hSelectorTabAdj = hHelpAdj+scaleY(10);
	private static float xSelectorTabAdj = xSelectorAdj+wSelectorAdj/2-wSelectorTabAdj/2;
	private static float ySelectorTabAdj = ySelectorAdj-hSelectorTabAdj;
	
	//indicator
	public static float wIndicatorAdj = scaleX(110);
	public static float hIndicatorAdj = scaleY(47);
	private static float xIndicator[] = new float[]{scaleX(140), PopActivity.width/2, scaleX(341)};
	private static String textIndicator[] = new String[]{PopActivity.appInstance.getString(R.string.build), PopActivity.appInstance.getString(R.string.solve), PopActivity.appInstance.getString(R.string.send)};
	
	//level adjs
	public static float xLevelAdj = xResetAdj+wResetAdj+stdMarginXAdj;
	public static float yLevelAdj = 0-ROUNDRECT_RADIUS;
	public static float wLevelAdj = PopActivity.width-xLevelAdj*2;
	public static float hLevelAdj = ROUNDRECT_RADIUS+scaleY(93);
	
	//thanks adjs
	public static float wThanksAdj = PopActivity.width*0.95f;
	public static float hThanksAdj = wThanksAdj*0.69f;
	public static float xThanksAdj = PopActivity.width/2-wThanksAdj/2;
	public static float yThanksAdj = 0;
	
	//clear edit button
	public static float wEditClearAdj = scaleXf(30);
	public static float hEditClearAdj = scaleYf(30);
	private static int yEditClearOffset = -scaleY(2);
	//rename button
	public static float wRenameIconAdj = scaleXf(35);
	public static float hRenameIconAdj = scaleXf(35);
	
	//grid lines
	private static final float SELECTOR_GAP_W = (wSelectorAdj/3);
	private static final float SELECTOR_GAP_H = (hSelectorAdj/4);
	private static final Rect GRID_RECT = new Rect(getPOSx(0), getPOSy(0), getPOSx(8), getPOSy(12));	//blueprint grid background
	
	//text
	private static final int BUILD_MODE_LEVEL_NAME_TEXT_SIZE = scaleY(46);
	
	//custom game play
	private static boolean customPlayWin = false;
	private static Burstables.BurstType customBlox = Burstables.BurstType.Normal;
	private static boolean customEraser = false;
	
	static {
		displaySelector = false;
		displaySelectorCountdownHide = 0;
		oldCustomBloxTransitionFadeType = -1;
		oldCustomBloxTransitionFadeStartTime = 0L;
		oldCustomBloxTransitionFadeDuration = 270;
		oldCustomBloxTransitionFadePaint = newPaintBase();
		
		customLevelChanged = false;

		touchDragOffset = 0;
		
		//submission
		displaySentThankYou = false;
		
		//blueprint
		gridBlueprintColor = Color.argb(75, 40, 150, 240);
		gridBlueprintOffset = scaleX(7);

		//grid labels
		wGridSidebar = scaleX(50);
		hGridSidebar = GRID_RECT.height()+scaleY(44);
		
		characterFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Scans the incoming characters and, at the first disallowed one, returns the text
				// with every occurrence of that character removed. Returning null keeps the input
				// unchanged.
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
							// Spans are copied over the shortened length only, so spans that
							// pointed past the removed characters are cut to fit.
							TextUtils.copySpansFrom((Spanned) source, start, s.length(), null, sp, 0);
							return sp;
						} else {
							return s;
						}
					}
				}
				return null;
			}
		};
		
		//off-grid locations for the trash, drag and eraser
		trashLOC = new Vec2d(9001, 9000);
		dragLOC = new Vec2d(9002, 9000);
		eraserLOC = new Vec2d(9003, 9000);
		addedPOS = new Vec2d(xSelectAdj+wSelectAdj/2, ySelectAdj+hSelectAdj/2);
		trashPOS = POSfromGridLOC(trashLOC);
		displaySpinner = false;
		resetSpinnerTimer = false;
		spinnerRotation = 48;
		spinnerRotationBase = 0;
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
					// Ephemeral tiles skip the dying, parent and type rules and go straight to the
					// backup location tie-break.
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
					
					// Restore ordering reverses the exact type index on every same-cell tie that
					// sortPriority does not settle, unlike compSort, which only does so across
					// split or chain-reaction types.
					return -(compareValue(b1.getExactTypeIndex(), b2.getExactTypeIndex()));
				} else
					//return cLoc, which is the gridLOC sort from above
					return cLoc;
			}
		};
		//only sort with gridLOC
		compLoc = new Comparator<Burstables>() {
			public int compare(Burstables b1, Burstables b2) {
				return compareLoc(b1.gridLOC, b2.gridLOC);
			}
		};
		
		BLUEPRINT_RECT = new Rect(GRID_RECT);
		// A negative inset grows the rectangle, so the blueprint extends gridBlueprintOffset
		// beyond the grid on every side.
		BLUEPRINT_RECT.inset(-gridBlueprintOffset, -gridBlueprintOffset);
	}
	
	private static int compareValue(boolean t1, boolean t2) {
		return ((Boolean) t1).compareTo(t2);
	}
	private static int compareValue(int i1, int i2) {
		return ((Integer) i1).compareTo(i2);
	}
	private static int compareLoc(Vec2d l1, Vec2d l2) {
		// Orders locations row-major on an 8-wide grid: index = y*8 + x, so (x=3, y=2) gives 19
		// and sorts after (x=7, y=1) at 15. Coordinates are truncated to int first, and an x
		// outside 0..7 would overlap the next row's indices.
		return compareValue((int) l1.y*8+(int) l1.x, (int) l2.y*8+(int) l2.x);
	}
	
	//history functions
	private static ArrayList<ArrayList<int[]>> getHistory() {
		// Custom play keeps its own undo stack, so undoing in a custom level never touches the
		// normal level history and vice versa.
		return customPlay ? customPlayHistory : burstHistory;
	}
	
	static synchronized void addHistory() {
		ArrayList<ArrayList<int[]>> history = getHistory();
		// Trims from the oldest end so the list never holds more than HISTORY_MAX snapshots; the
		// loop also handles a list that was already over the limit.
		while (history.size() >= HISTORY_MAX) {
			history.remove(0);
		}
		// Snapshots the current burstables in compact form before a move, so undo can restore it;
		// which list receives it depends on customPlay at call time.
		history.add(burstablesToCompact(burstables, true));
	}
	
	/**
	 * Pops the newest snapshot for undo; returns null when there is nothing to undo, so callers
	 * must check.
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
	
	private static boolean canSave(Burstables b, boolean allowOverlap) {
		// A tile is saved only if it is alive, savable, not animating off-grid and not ephemeral.
		// With allowOverlap it only needs some tile at its grid location; otherwise it must match
		// that cell exactly.
		return b != null && !b.dying && b.canSave && !b.isAnimDestOffGrid() && !isEphemeral(b) && (allowOverlap ? !gridNull(b.gridLOC) : gridMatch(b));
	}
	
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

	public static void resetWeatherFade() {
		weatherOpacity = -25; 
	}

	public static void resetClouds(boolean resetAll) {
		// Cloud positions are stored at 100x scale to keep sub-pixel motion in integers; the +1
		// keeps the x start at 1 or more.
		int randX1 = generator.nextInt((int) (48000*PopActivity.stretchX))+1;
		int randY1 = (generator.nextInt((int) (240*PopActivity.stretchY)*100)+(int) (160*PopActivity.stretchY*100));
		cloudVec1.set(randX1, randY1);
		// nextInt(1) always returns 0, so this speed is always scaleX(1).
		weatherSpeed1 = scaleX(generator.nextInt(1)+1);
		
		int cloudLevelSeed = 1; 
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
			// Once levels are loaded, the random position above is overwritten by the per-level
			// preset for cloud 1; cloud 3 is treated the same way below.
			cloudVec1.set(scaleX(c.x)*100, scaleY(c.y)*100);
		}
		
		// Cloud 2 is only repositioned on a full reset, so a partial reset leaves it drifting
		// where it was.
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
	
	private static synchronized void addBurstables() {
		for (Burstables b2:ADD) {
			burstables.add(b2);
			// Each added tile's grid location is updated as it is appended, and the flag forces
			// the global location refresh, before the list is re-sorted.
			updateBurstGridLOC(b2);
			Burstables.gridLOCChanged = true; //force grid LOC update
		}
		// ADD is cleared after the loop rather than during it, since removing from a list while
		// iterating over it with for-each would throw.
		ADD.clear();
		
		// Sorting after insertion restores the compSort order that same-cell tile handling depends
		// on.
		sortBurstables();
	}
	
	public static String compactToString(ArrayList<int[]> bc) {
		StringBuilder sb = new StringBuilder();
		for (int[] c:bc)
			sb.append(Burstables.compactToString(c));
		return sb.toString();
	}
	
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
			// Fixed-width form: reads whole 4-character blocks only, so trailing characters short
			// of a full block are ignored (a 10-character string yields two blocks, characters 0-3
			// and 4-7). Entries that Burstables.stringToCompact returns as null are dropped rather
			// than failing the whole parse.
			for (int i = 0; i <= bs.length()-4; i+=4) {
				int[] c = Burstables.stringToCompact(bs.substring(i, i+4));
				if (c != null)
					bc.add(c);
			}
		}
		return bc;
	}
}
