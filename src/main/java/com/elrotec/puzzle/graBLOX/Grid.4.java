package com.elrotec.puzzle.graBLOX;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.flurry.android.FlurryAgent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Grid
{
	private static boolean custom;
	private static boolean customPlay;
	static boolean customPlayOnly;
	private static Burstables drag;

	public final static int gridSizeX = calculateGridSizeX();
	public final static int gridSizeY = calculateGridSizeY();
	
	private static int weatherSpeed1 = 0;
	private static int weatherSpeed2 = 0;
	private static int weatherSpeed3 = 0;
	
	public static float xTitleAdj = Grid.stdMarginXAdj;
	public static float yTitleAdj = Grid.stdMarginYAdj;
	
	public static float xResetAdj = Grid.stdMarginXAdj;
	public static float yResetAdj = (PopActivity.height - Grid.stdMarginYBottomAdj) - Grid.hResetAdj;
	
	public static float xHelpAdj =  (PopActivity.width - Grid.stdMarginXAdj) -  Grid.wHelpAdj;
	public static float yHelpAdj =  (PopActivity.height - Grid.stdMarginYBottomAdj) -  Grid.hHelpAdj;
	
	public static float xSettingsAdj = (PopActivity.width - Grid.stdMarginXAdj) - Grid.wSettingsAdj;
	public static float ySettingsAdj = Grid.stdMarginYAdj;
	
	static Paint paintBase;
	private static Paint paintGridHighlight;
	
	private static ArrayList<ArrayList<int[]>> burstHistory;
	private static ArrayList<ArrayList<int[]>> customPlayHistory;
	private static ArrayList<Vec2d> customPlaySolution;
	private static ArrayList<int[]> customPlayInitial;
	
	public static ArrayList<Burstables> burstables;
	private static ArrayList<Burstables> KIA;
	private static ArrayList<Burstables> KILL;
	private static ArrayList<Burstables> ADD;
	private static int touchingId;
	
	private static boolean won;
	private static boolean hideWinGraphic;
	private static boolean animating;
	
	private static Vec2d cloudVec1;
	private static Vec2d cloudVec2;
	private static Vec2d cloudVec3;
	
	private static Vec2d vecTouch;
	
	private static boolean killFlag;
	
	private static double angle;
	
	public static boolean clearHelpOnce;
	public static boolean clearOverlaysOnce;
	
	private static Vec2d gridHighlight;
	private static int highlightTimer;
	
	private static int doNotTouchTimer;
	
	public static Vec2d sun;
	
	public static boolean needAdOnce;
	
	private static boolean missedBackground;
	private static int missedBackgroundAlpha;
	
	public static boolean displaySettings;
	public static boolean displayHelp;
	
	public static int gridOn;
	
	private static boolean customPlayWin;
	static boolean customLevelChanged;
	public static boolean displaySentThankYou;
	
	private static int gridBlueprintColor;
	
	public static Comparator<Burstables> compLoc;
	private static Rect BLUEPRINT_RECT;
	
	/**
	 * This is false when b or its parent is null.
	 */
	private static boolean parentIsDyingOrInvis(Burstables b)
	{
		// Either flag on the parent is enough to return true.
		return b != null && b.parent != null && (b.parent.dying || b.parent.invis);
	}

	private static void showSendToCyrenoDialog()
	{
		showSendToCyrenoDialog(false);
	}
	
	static void showSendToCyrenoDialog(boolean redCheckbox)
	{
		// Nothing is shown unless a play-through recorded both a starting layout and at least one
		// move.
		if(customPlaySolution.size() > 0 && customPlayInitial.size() > 0)
		{
			final String solution = encodeSolution(customPlaySolution);
			final String level = compactToString(customPlayInitial);
			final String name = MenuZoneCustom.getCustomLevelNameRaw(Level.currentLevel());

			// The one-element array lets both listeners read and update the checkbox state after
			// this method returns.
			final boolean[] eulaAccepted = new boolean[]{PopActivity.settings.getBoolean("BUILDER_EULA_ACCEPTED", false)};
			DialogUtility.showDialog(new EulaView(eulaAccepted, redCheckbox),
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
									 new View.OnClickListener() {
										public void onClick(View v)
										{
											// Without acceptance the same dialog opens again with
											// the checkbox marked red. Nothing is sent and the
											// flag is not saved.
											if(eulaAccepted[0])
											{
												submitNewLevel(level, solution, name);
												// The acceptance is saved only once a send has been
												// started, so cancelling never records it.
												PopActivity.settings.edit().putBoolean("BUILDER_EULA_ACCEPTED", true).commit();
												toggleCustomPlay(false);
											} else
												showSendToCyrenoDialog(true);
										}
									 });			
		}
	}

	/**
	 * Each cell becomes one code from encodeGridLOC, and the codes are joined with commas. For
	 * example, three cells give "c1,c2,c3" with no trailing comma. An empty list gives "".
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
	 * Any token that is not exactly two characters long, any cell off the grid, or any exception
	 * gives an empty list. Callers never get a partial decode.
	 */
	private static ArrayList<Vec2d> decodeSolution(String solution)
	{
		ArrayList<Vec2d> empty = new ArrayList<Vec2d>();
		
		try
		{
			ArrayList<Vec2d> vec = new ArrayList<Vec2d>();
			for(String s : solution.split(","))
			{
				if(s.length() != 2)
					return empty;
				Vec2d v = Burstables.decodeGridLOC(s);
				if(!gridLOCinGrid(v))
					return empty;
				vec.add(v);
			}
			// The result is replaced only after every token has passed its checks.
			empty = vec;
		} catch(Throwable e) {}
		return empty;
	}
	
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
						PopActivity.logFlurryEventForBuildSolveSendMilestones("SENT_CUSTOM_LEVEL");
					} else
					{
						DialogUtility.showDialog(result.message);
					}
					// The custom solution is force-cleared only when the submission succeeded.
					toggleCustomPlay(false, result.success == true);
				}
			}, true);
		}
	}
	
	public static void showSentDialog()
	{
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
									   	toggleCustomPlay(false, true);
									}
								 });			
	}
	
	public static void onUpdate()
	{
		for(Burstables q : burstables)
			if(!q.dying)
				q.onUpdate();
	}
	
	/**
	 * The sun sweeps slowly through angles from 4.2 to 5.1 radians and then jumps back to 4.2.
	 * Cloud positions are kept at 100 times their screen coordinates, and the draw step divides
	 * them by 100.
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
		// A cloud that passes -20000 (scaled by stretchX), which is -200 px on screen, comes back
		// in at 60000, which is 600 px.
		if(cloudVec1.x < -(int)(20000 * PopActivity.stretchX))
			cloudVec1.x = (int)(60000 * PopActivity.stretchX);
		if(cloudVec2.x < -(int)(20000 * PopActivity.stretchX))
			cloudVec2.x = (int)(60000 * PopActivity.stretchX);
		if(cloudVec3.x < -(int)(20000 * PopActivity.stretchX))
			cloudVec3.x = (int)(60000 * PopActivity.stretchX);
	}
	
	/**
	 * The sun moves on an ellipse with radii of a third of 2200 scaled units, about 733, around a
	 * centre at (240, 850).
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
		// 4.5 radians lies between the wrap limits used in updateWeather, so the sun starts
		// partway through its sweep.
		angle = 4.5;
		sun.set(sunFromAngle());
	}
	
	public static ArrayList<Burstables> findAllTouching(Burstables b)
	{
		// The id is bumped once per search so every Burstables marked by an earlier search counts
		// as unvisited again without clearing them. Math.max(1, ...) keeps it at 1 or above, and
		// after an overflow to a negative value it restarts at 1.
		touchingId = Math.max(1, touchingId + 1);
		
		ArrayList<Burstables> touching = new ArrayList<Burstables>();
		return findAllTouchingInternal(b, touching);
	}
	
	private static synchronized ArrayList<Burstables> findAllTouchingInternal(Burstables b, ArrayList<Burstables> touching)
	{			
		// A piece whose touchingId already equals the current id was reached earlier in this
		// search, so the recursion stops here.
		if(b != null && b.touchingId != touchingId)
		{
			addTouching(b, touching);
			// The four lookups pass true. The recursion then only follows neighbours that
			// isTouching accepts, which leaves out null, untouchable, dying and invisible pieces.
			final Burstables neighbors[] = new Burstables[] { whatsRightofMe(b, true), whatsBelowMe(b, true), whatsLeftofMe(b, true), whatsAboveMe(b, true) };
			for(Burstables n : neighbors)
				if(isTouching(b, n))
					findAllTouchingInternal(n, touching);
			
			// The binary search is only correct while burstables is kept sorted by compLoc. If b
			// is not found, only the pieces reached through the four neighbours are returned.
			int index = Collections.binarySearch(burstables, b, compLoc);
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
		if(b.touchingId != touchingId)
		{
			touching.add(b);
			b.touchingId = touchingId;
		}
	}
	
	/**
	 * Returns true if there was anything to remove. The queue is emptied each time.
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
	
	public static synchronized void startTheKilling()
	{
		// No matching is done while animating, and in the custom editor matches are never removed.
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
						ArrayList<Burstables> touching = findAllTouching(b);
						
						// Three or more connected pieces are destroyed. Exactly two only shake, as
						// a hint.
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
	
	private static void killTouching(ArrayList<Burstables> touching)
	{
		boolean cheer = false;
		for(Burstables b : touching)
		{
			// The KIA check stops a piece that appears in overlapping groups from being queued or
			// cheered for twice. Indestructible pieces are skipped.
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
	 * Two pieces touch when they are orthogonally adjacent or share a cell. Diagonal pieces do not
	 * touch, and untouchable pieces touch nothing.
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
	 * The piece is marked invisible and removed from burstables before its grid cell is cleared.
	 */
	private static synchronized void kill(Burstables a)
	{
		a.dying = true;
		a.invis = true;
		burstables.remove(a);
		
		clearGridIfMatch(a);
	}
	
	public static void drawDoNotTouch(Canvas c)
	{
		if(!vecTouch.isVoid())
		{
			// The marker shows for about 21 frames and then clears itself.
			if(doNotTouchTimer++ > 20)
				clearDoNotTouch();
			else
			{
				Vec2d pos = POSfromGridLOC(vecTouch);
				
				Bitmap b = BitmapManager.returnBitmap(1014);
				c.drawBitmap(b, pos.x - b.getWidth() / 2, pos.y - b.getHeight() / 2, null);
			}
		}
	}
	
	/**
	 * The do-not-touch marker and the grid highlight are mutually exclusive. Setting one clears
	 * the other.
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
	
	public static void drawGridHighlight(Canvas c)
	{
		if(!gridHighlight.isVoid())
		{
			if(paintGridHighlight == null)
				paintGridHighlight = new Paint(paintBase);
			
			final Burstables b = getGrid(gridHighlight);		
			boolean drawNormal = !custom && b == null && gridOn == 1;
			
			boolean drawCustom = custom && !inDiscardZone(drag);
			
			// The highlight lasts 10 frames. Outside the editor it is drawn only on an empty cell
			// while gridOn is 1.
			if(highlightTimer++ < 10)
			{
				if(drawNormal || drawCustom)
				{
					paintGridHighlight.setColor(custom ? Color.CYAN : Color.RED);
					paintGridHighlight.setAlpha(custom ? Color.alpha(gridBlueprintColor) : 60);
										
					Vec2d p = POSfromGridLOC(gridHighlight).add(-gridSizeX / 2, -gridSizeY / 2);
					c.drawRect(p.x, p.y, p.x + gridSizeX, p.y + gridSizeY, paintGridHighlight);
				}
			}
			else
				clearGridHighlight();
			
			// While a non-ephemeral piece is dragged in the editor, its original cell is shaded
			// gray unless the pointer is over it.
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
	
	public static synchronized void draw(Canvas c, boolean drawBurstables)
	{
		// Each of these one-shot flags is reset before its action runs. Another thread can set
		// them, and the action takes place on the next frame.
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
		
		// custom is recomputed every frame, so a change of world takes effect without any toggle.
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
	
	public static synchronized void toggleCustomPlay(boolean newCustomPlay, boolean forceClearCustomSolution)
	{
		if(customPlay != newCustomPlay)
		{
			// This flips the play mode but forces it off outside a custom world. A request to turn
			// play on can end with it still off.
			customPlay = customPlay ? false : true;
			customPlay = customPlay & MenuSystem.isCustomWorld();
			updateCustomFlag();
			
			setKillFlag();
			
			customPlayHistory.clear();
			for(Burstables b : burstables)
			{
				// Every piece's position is saved before mode-specific changes, so leaving play
				// can restore the built layout.
				b.backupGridLOC.set(b.gridLOC);
				b.setCompactExtraData(0);
			}
			
			if(customPlay)
			{
				for(Burstables b : burstables)
				{
					// Erasers are removed and pending animations are snapped to their targets.
					// This way the captured initial layout matches what the player sees.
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
				// Sorting comes before the snapshot, because findAllTouching's binary search
				// relies on compLoc order.
				sortBurstables(true);
				customPlayInitial = burstablesToCompact();
				customPlaySolution.clear();
			}
			else
			{
				// On leaving play, the starting layout is pushed onto the undo history before the
				// grid is restored.
				burstHistory.add(customPlayInitial);
				restoreGrid();
				customLevelChanged = forceClearCustomSolution;
			}
			
			if(customPlay && customPlayOnly)
			{
				if(Main.gameState == Main.GameState.PLAYING)
				{
					PopActivity.displayAd();
				} else
					needAdOnce = true;
			}
		}
		else if(forceClearCustomSolution)
		{
			customPlayInitial.clear();
			customPlaySolution.clear();
		}
	}
	
	private static synchronized void updateCustomFlag()
	{
		custom = MenuSystem.isCustomWorld() && !customPlay;
	}
	
	private static void drawNormal(Canvas c, boolean drawBurstables)
	{
		drawBackground(c);
		drawWeather(c);
		
		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1066)), xTitleAdj, yTitleAdj, null);
		drawLevelIndicator(c);
		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1082)), xSettingsAdj, ySettingsAdj, null);
		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1065)), xResetAdj, yResetAdj, null);
		drawUndo(c);
		c.drawBitmap(BitmapManager.returnBitmap(Integer.valueOf(1068)), xHelpAdj, yHelpAdj, null);

		drawGrid(c, false);
		drawGridHighlight(c);
		
		if(drawBurstables)
			drawBurstables(c);
		
		drawDoNotTouch(c);
		StrandController.drawAll(c);
		if(!custom && !customPlay && !customPlayOnly)
			AuthorAttributionAnimations.drawAuthorAttribution(c);

		if((won && !hideWinGraphic) || (customPlayOnly && customPlayWin))
			drawWon(c);
	}
	
	private static synchronized void drawWeatherCustom(Canvas c)
	{
		// Weather is clipped to the blueprint area and the clip is undone with restore.
		c.save();
		c.clipRect(BLUEPRINT_RECT);
		Bitmap b = BitmapManager.returnBitmap(1138);
		c.drawBitmap(b, sun.x - b.getWidth() / 2, sun.y - b.getHeight() / 2, null);
		
		b = BitmapManager.returnBitmap(1132);
		c.drawBitmap(b, (cloudVec1.x / 100) - b.getWidth() / 2, (cloudVec1.y / 100) - b.getHeight() / 2, null);
		
		b = BitmapManager.returnBitmap(1136);
		c.drawBitmap(b, (cloudVec2.x / 100) - b.getWidth() / 2, (cloudVec2.y / 100) - b.getHeight() / 2, null);
		
		b = BitmapManager.returnBitmap(1137);
		c.drawBitmap(b, (cloudVec3.x / 100) - b.getWidth() / 2, (cloudVec3.y / 100) - b.getHeight() / 2, null);
		c.restore();
	}
}
