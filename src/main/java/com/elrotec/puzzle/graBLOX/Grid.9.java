package com.elrotec.puzzle.graBLOX;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import java.util.ArrayList;
import java.util.HashSet;

public class Grid {

	private static Bitmap spinningPiece;

	public static final int gridSizeX = calculateGridSizeX();
	public static final int gridSizeY = calculateGridSizeY();
	public static final int gridOffsetX = (PopActivity.width - Grid.gridSizeX * 8) / 2;
	public static final int gridOffsetY = (PopActivity.height - Grid.gridSizeY * 12) / 2;

	public static float wTitleAdj = Grid.stdW;
	public static float xTitleAdj = Grid.stdMarginXAdj;
	public static float wSettingsAdj = Grid.stdW;
	public static float xSettingsAdj = PopActivity.width - Grid.stdMarginXAdj - Grid.wSettingsAdj;

	static Paint paintBase;
	public static ArrayList<Burstables> burstables;

	private static boolean won;
	private static boolean hideWinGraphic;
	private static boolean animating;
	private static boolean runOnce;
	public static boolean canPress;
	public static boolean needAdOnce;
	public static boolean displayHelp;
	public static boolean userHelpShown;
	public static int helpLevel;

	public static float xLevelAdj;
	public static float yLevelAdj;
	public static float wLevelAdj;
	public static float hLevelAdj;

	private static final Rect GRID_RECT;

	private static boolean customPlayWin;

	private static int displaySelectorCountdownHide;

	/**************** Draw spinning puzzle piece **********/
	private static boolean resetSpinnerTimer;
	private static int spinnerRotation;
	private static int spinnerRotationBase;
	private static float milliPerRevolution;
	private static int arrowTransparency;
	private static int mobiTransparency;

	private static long spinnerStartTime;
	private static long lastRevolutionTime;
	private static Paint paintSpinner;
	private static Path spinnerPath;

	private static final float stretchXSpinner;

	private static long TIME_SINCE_LAST_UPDATE;

	public static void drawRotatingSpinner(Canvas c) {
		long currentTime = System.currentTimeMillis();
		if (resetSpinnerTimer) {
			resetSpinnerTimer = false;
			spinnerStartTime = currentTime;
			lastRevolutionTime = currentTime;
			// On reset the current angle is kept as the new base so the spinner resumes from where
			// it stopped rather than snapping back to zero.
			spinnerRotationBase = spinnerRotation % 360;
			spinnerRotation = 48;
		}

		// The spinner gives up after 30 seconds of continuous display, measured from the last
		// reset, and disables itself instead of drawing.
		if ((currentTime - spinnerStartTime) >= 30000) {
			disableSpinner();
			return;
		}

		if (paintSpinner == null) {
			paintSpinner = Grid.newPaintBase();
			paintSpinner.setAlpha(255);
		}

		if (spinningPiece == null)
			spinningPiece = BitmapManager.returnBitmap(1021);

		// Rotation is derived from wall-clock time, not frame count, so speed is independent of
		// frame rate; with milliPerRevolution 1000 and 250 ms elapsed the piece advances 90
		// degrees.
		float timeElapsedSinceLastRev = (currentTime - lastRevolutionTime);
		float percent = timeElapsedSinceLastRev / milliPerRevolution;
		int spinnerRotationPercent = (int) (360.f * percent);
		spinnerRotation = spinnerRotationBase + spinnerRotationPercent;
		// Once a full turn is reached, the overshoot becomes the new base and the revolution clock
		// restarts, keeping the angle in 0..359 and avoiding float growth in the elapsed time.
		if (spinnerRotation >= 360) {
			spinnerRotationBase = spinnerRotation % 360;
			spinnerRotation = spinnerRotationBase;
			lastRevolutionTime = currentTime;
		}

		// build the ring with its arrow head once
		if (spinnerPath == null) {
			float outerRadius = 110.0f * stretchXSpinner;
			float innerRadius = 66.0f * stretchXSpinner;
			float xStartPoint = PopActivity.width / 2;
			float yStartPoint = (PopActivity.height / 2) - innerRadius;
			spinnerPath = new Path();

			spinnerPath.moveTo(xStartPoint, yStartPoint);
			final int startDegree = 230;
			final int sweepDegree = 320;
			final int i = 360 - sweepDegree;
			RectF outerArcBoundRect = new RectF((PopActivity.width / 2) - outerRadius,
					(PopActivity.height / 2) - outerRadius, (PopActivity.width / 2) + outerRadius, (PopActivity.height / 2)
							+ outerRadius);
			// The outer arc runs forward 320 degrees from 230 and the inner arc runs back the same
			// sweep, so close() joins them into a ring with a 40 degree gap.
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
			// The arrow tip height is 0.55 of the arrow base width, placing the head above the gap
			// at the left of the ring.
			float yArrowPointCenter = (PopActivity.height / 2) - (xArrowPointRight - xArrowPointLeft) * .55f;

			spinnerPath.moveTo(xArrowPointLeft, yArrowPointLeft);
			spinnerPath.lineTo(xArrowPointCenter, yArrowPointCenter);
			spinnerPath.lineTo(xArrowPointRight, yArrowPointRight);
			spinnerPath.close();

		}

		c.save();
		// The ring is drawn with an extra 48 degrees, then the canvas is turned back 48 degrees
		// before the bitmap, so the piece image lags the arrow by that fixed angle.
		c.rotate(spinnerRotation + 48, (PopActivity.width / 2), PopActivity.height / 2);

		paintSpinner.setStyle(Paint.Style.FILL);
		paintSpinner.setARGB(255, 211, 211, 211);
		// Colour is set before alpha because setARGB overwrites alpha; reversing these calls would
		// lose arrowTransparency.
		paintSpinner.setAlpha(arrowTransparency);

		c.drawPath(spinnerPath, paintSpinner);
		float centerPieceX = (PopActivity.width / 2) - (spinningPiece.getWidth() / 2);
		float centerPieceY = (PopActivity.height / 2) - (spinningPiece.getHeight() / 2);

		paintSpinner.setAlpha(mobiTransparency);
		c.rotate(-48, (PopActivity.width / 2), PopActivity.height / 2);
		c.drawBitmap(spinningPiece, centerPieceX, centerPieceY, paintSpinner);

		c.restore();

	}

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
	 * Adding 0.5 before the int cast rounds to nearest for non-negative values; negative inputs
	 * are rounded toward zero instead.
	 */
	public static int scaleX(float x) {
		return (int) (PopActivity.stretchX * x + 0.5);
	}

	public static int scaleMin(float xy) {
		return (int) (PopActivity.stretchMin * xy + 0.5);
	}

	public static boolean isDownscaled() {
		return PopActivity.stretchX < 1.0f || PopActivity.stretchY < 1.0f;
	}

	public static int scaleY(float y) {
		return (int) (PopActivity.stretchY * y + 0.5);
	}

	public static void restoreBursts() {
		for (Burstables b : burstables) {
			if (!b.dying) {
				b.restore();
				updateBurstGridLOC(b);
			}
		}
	}

	public static boolean POSinGrid(Vec2d p) {
		// Coordinates are truncated to ints before the test, so a point a fraction past the right
		// or bottom edge may still count as inside.
		return GRID_RECT.contains((int) p.x, (int) p.y);
	}

	public static int getPOSx(long xGridLOC) {
		return gridOffsetX + (int) xGridLOC * gridSizeX;
	}

	public static int getPOSy(long yGridLOC) {
		return gridOffsetY + (int) yGridLOC * gridSizeY;
	}

	public static Vec2d POSfromGridLOC(Vec2d gridLOC) {
		// Adds half a cell so the result is the cell centre, not its top-left corner.
		return new Vec2d(getPOSx(gridLOC.x) + gridSizeX / 2, getPOSy(gridLOC.y) + gridSizeY / 2);
	}

	public static Vec2d gridLOCfromPOS(Vec2d POS) {
		// Points outside the grid yield Vec2d.Void() rather than a clamped cell, so callers must
		// check for it.
		return POSinGrid(POS) ? new Vec2d((POS.x - gridOffsetX) / gridSizeX, (POS.y - gridOffsetY) / gridSizeY)
				: Vec2d.Void();
	}

	/**
	 * Burstables are added before onUpdate, setKillFlag and bounceAll, which all work on the
	 * freshly loaded list; the state flags are reset last.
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

	public static Burstables.BurstType findLowestUnhelpedType(ArrayList<int[]> compact, boolean activateHelp) {
		HashSet<Burstables.BurstType> unhelpedTypes = new HashSet<>();
		for (int[] c : compact) {
			// Types are keyed by their short names in preferences, so a type counts as helped once
			// any level marked it shown.
			if (!PopActivity.settings.getBoolean("HELP_SHOWN_TYPE_" + Burstables.typeNamesShort[c[2]], false)) {
				unhelpedTypes.add(Burstables.burstTypes[c[2]]);
			}
		}

		Burstables.BurstType lowestType = null;
		int lowestTypeLevel = Integer.MAX_VALUE;
		for (Burstables.BurstType t : unhelpedTypes) {
			int level = Level.typeLevels.get(t).intValue();
			if (level < lowestTypeLevel) {
				lowestType = t;
				lowestTypeLevel = level;
			}
		}

		// Help only triggers when at least one unhelped type exists, this level has not shown help
		// before, and the level is not already complete.
		if (activateHelp && lowestTypeLevel < Integer.MAX_VALUE
				&& !PopActivity.settings.getBoolean("HELP_SHOWN_LEVEL_" + Level.currentLevel(), false)
				&& !Level.currentLevelComplete()) {
			helpLevel = lowestTypeLevel;
			displayHelp = true;
			userHelpShown = true;
			SharedPreferences.Editor edit = PopActivity.settings.edit();
			// Both the type and the level are marked shown in one commit, so help for this type
			// never repeats on a later level.
			edit.putBoolean("HELP_SHOWN_TYPE_" + Burstables.typeNamesShort[lowestType.ordinal()], true);
			edit.putBoolean("HELP_SHOWN_LEVEL_" + Level.currentLevel(), true);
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
		// On resume a non-custom level being played with no pieces left and no win is treated as
		// stale, and the menu steps back.
		if (!MenuSystem.isCustomWorld() && Main.gameState == Main.GameState.PLAYING && burstables.isEmpty() && !won) {
			MenuSystem.back();
		}
	}

	public static void pause() {
		clearDrag();
		clearGridHighlight();
		displaySelectorCountdownHide = 0;
	}

	public static class AuthorAttributionAnimations {

		private static final long ANIMATION_DELAY_FOR_AD = 500;
		public static float wAuthorPlane = 328.0f;
		public static float hAuthorPlane = 164.0f ;

		private static float xPlaneIncrement = scaleX(5f);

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

		private static final float PLANE_VELOCITY = (xPlaneIncrement / 30);

		private static long delayedAnimationStartTime = 0;

		private static boolean delayAuthorAttribution = false;

		private static int bannerAnimCount = 0;

		public static void initializePlaneAnimation() {
			delayedAnimationStartTime = 0;

			// No banner or toast is shown for levels whose username is empty or the example
			// account.
			if (!(Level.usernames[Level.currentLevel()].equals("ExampleDevUser") || Level.usernames[Level
					.currentLevel()].equals(""))) {
				// The animated plane is shown only the first time a level's author appears; later
				// visits get a toast instead.
				if (PopActivity.settings.contains("AUTHOR_SHOWN_FOR_LEVEL_" + Level.currentLevel())) {
					drawBannerBitmap = false;
					showAuthorAttributionToast = true;
				} else {
					PopActivity.settings.edit().putBoolean("AUTHOR_SHOWN_FOR_LEVEL_" + Level.currentLevel(), true)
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

			// The plane is finished once it has moved fully off the left edge, including a margin
			// of two increments.
			if (xPlaneBitmapAdj < (-pathDrawnBannerBitmap.getWidth() - (2.0f * xPlaneIncrement))) {
				drawBannerBitmap = false;

			} else {
				yPlaneBitmapAdj = (PopActivity.height / 2) - (pathDrawnBannerBitmap.getHeight() / 2)
						+ scaleY((bannerAnimCount / 2));

				c.drawBitmap(pathDrawnBannerBitmap, xPlaneBitmapAdj, yPlaneBitmapAdj, null);

			}

		}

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

			float bannerWidth = Math.max(scaleX(360), textWidth + (2 * horizontalPadding));

			Bitmap paperPlane = BitmapManager.returnBitmap(1143);

			float xBannerTrianglePoint = 0.81f * paperPlane.getWidth();
			float yBannerTrianglePoint = 0.45f * paperPlane.getHeight();

			float xStart = xBannerTrianglePoint + (.5f * bannerHeight) + scaleX(2.5f);
			float yStart = yBannerTrianglePoint - (.5f * bannerHeight);

			float quadraticOffset = 0.20f * bannerHeight;
			// The same counter deepens or flattens the banner curves, giving a waving effect as
			// the bitmap is redrawn each update.
			float animationOffset = (bannerAnimCount * bannerHeight * 0.02f);

			bannerPath.moveTo(xStart, yStart);
			bannerPath.rQuadTo(bannerWidth * .25f, -quadraticOffset - animationOffset, .50f * bannerWidth, 0);
			bannerPath.rQuadTo(bannerWidth * .25f, quadraticOffset + animationOffset, bannerWidth * .5f, 0);

			if (bannerTextPath == null)
				bannerTextPath = new Path();

			// The text path copies the top edge of the banner before the remaining sides are
			// added, so text follows only the wavy top curve, shifted down half the banner height.
			bannerTextPath.set(bannerPath);

			bannerTextPath.offset(-scaleX(2.5f), .5f * bannerHeight);

			bannerPath.rLineTo(-scaleX(5f), bannerHeight);
			bannerPath.rQuadTo(-bannerWidth * .25f, quadraticOffset + animationOffset, -bannerWidth * .5f, 0);
			bannerPath.rQuadTo(-bannerWidth * .25f, -quadraticOffset - animationOffset, -bannerWidth * .5f, 0);
			bannerPath.rLineTo(scaleX(5f), -bannerHeight);

			// The bitmap is allocated once and erased on later frames; its width is fixed from the
			// first text measurement.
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

			// The plane image is drawn last so it covers the ends of the red tether lines.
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
			// Movement scales with time since the last update, so a long frame moves the plane
			// further rather than slowing it.
			xPlaneBitmapAdj -= (speedUpAnimation ? 2.65 * xDistance : xDistance);
		}

		private static void updateAuthorAttributionDelay() {
			// While an ad is pending the attribution is held back; after the app resumes from an
			// ad it waits a further 500 ms before showing.
			if (needAdOnce) {
				delayAuthorAttribution = true;
			} else if (!PopActivity.AppPausedForAd) {
				delayAuthorAttribution = false;
			} else {
				final long currentTime = System.currentTimeMillis();
				// Zero marks that the delay timer has not started; initializePlaneAnimation resets
				// it for each level.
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
			return ((PopActivity.adControl == null || !PopActivity.adControl.internalAdShowing) && !delayAuthorAttribution);
		}

	}

	public static class CustomHelpHelpers {
		public static final int BUILD_MODE_SINGLE_OVERLAY_1 = 1;
		private static final int BUILD_MODE_SINGLE_OVERLAY_2 = 2;
		private static final int BUILD_MODE_SINGLE_OVERLAY_3 = 3;
		private static final int BUILD_MODE_SINGLE_OVERLAY_4 = 4;
		private static final int NUM_BUILD_MODE_HELP_PAGES = 4;
		private static final float RED_NEXT_TEXT_SIZE = 100.0f;

		private static Paint buildModeOverlayButtonPaint = null;
		private static Paint buildModeOverlayRedNextPaint = null;
		private static Paint buildModeOverlayTextBoxPaint = null;
		private static Paint solveModeOverlayTextBoxPaint = null;
		private static Path buildModeOverlayButtonPath = null;
		private static Path buildModeOverlayButtonWithErasePath = null;

		public static int currentHelpPage = 1;

		private static Bitmap solveModeTopHand = null;
		private static float xSolveModeTopHandAdj = xLevelAdj + wLevelAdj - 0.5f * MenuSystem.wHandAdj;
		private static float ySolveModeTopHandAdj = yLevelAdj + hLevelAdj - 0.4f * MenuSystem.hHandAdj;

		private static float xSolveModeTopRoundRect = xTitleAdj + wTitleAdj / 2.0f;
		private static float wSolveModeTopRoundRect = xSettingsAdj + wSettingsAdj / 2.0f - xSolveModeTopRoundRect;
		private static float hSolveModeTopRoundRect = scaleY(120.0f);
		private static float ySolveModeTopRoundRect = yLevelAdj + hLevelAdj + 0.45f * MenuSystem.hHandAdj;

		private static Bitmap buildModePage1Hand = null;
	}
}
