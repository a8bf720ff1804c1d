package com.elrotec.puzzle.graBLOX;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

public class Grid {
	private static boolean custom = false, customPlay = false;
	static boolean customPlayOnly = false;
	private static Burstables drag;

	private static Burstables[][] grid = new Burstables[8][12];
	private static ArrayList<ArrayList<int[]>> burstHistory = new ArrayList<ArrayList<int[]>>();
	private static ArrayList<ArrayList<int[]>> customPlayHistory = new ArrayList<ArrayList<int[]>>();
	private static ArrayList<Vec2d> customPlaySolution = new ArrayList<Vec2d>();
	private static ArrayList<int[]> customPlayInitial = new ArrayList<int[]>();
	public static ArrayList<Burstables> burstables = new ArrayList<Burstables>();
	private static ArrayList<Burstables> KIA = new ArrayList<Burstables>(); // Killed
	private static ArrayList<Burstables> KILL = new ArrayList<Burstables>();
	private static ArrayList<Burstables> ADD = new ArrayList<Burstables>();
	private static boolean won = false;
	private static boolean hideWinGraphic = false;
	private static boolean animating = true;
	private static int wonMoveCount;
	private static boolean killFlag = false;
	private static boolean animateOnce = false;
	private static boolean runOnce = true;
	private static boolean customRunOnce = true;
	private static ArrayList<BurstChainReaction> chainQueue = new ArrayList<BurstChainReaction>();
	private static ArrayList<Burstables> chainGrabbedQueue = new ArrayList<Burstables>();
	private static ArrayList<Burstables> tempCopy = new ArrayList<Burstables>();
	private static boolean customPlayWin;
	public static boolean displaySelector;
	private static int displaySelectorCountdownHide;
	static boolean customLevelChanged;
	private static Vec2d trashLOC;
	public static long LAST_UPDATE_TIME = 0L;
	private static long TIME_SINCE_LAST_UPDATE = 0L;
	public static Comparator<Burstables> compSort;

	public static synchronized ArrayList<Burstables> burstablesFromCompact(
			ArrayList<int[]> bc) {
		return burstablesFromCompact(bc, true, false);
	}

	public static synchronized ArrayList<Burstables> burstablesFromCompact(
			ArrayList<int[]> bc, boolean allowAddToGrid,
			boolean restoreBackupGridLOC) {
		ArrayList<Burstables> bb = new ArrayList<Burstables>(bc.size());
		for (int[] c : bc) {
			Burstables b = Burstables.createBurstables(c, allowAddToGrid);
			if (b != null) {
				// Slots 4 and 5 hold the saved backup location and slot 6 the extra data, so
				// records need at least seven ints.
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

	public static synchronized ArrayList<Burstables> burstablesFromString(
			String level, boolean allowAddToGrid) {
		ArrayList<Burstables> bb;
		if (level.length() < 4) {
			bb = new ArrayList<Burstables>();
		} else {
			bb = new ArrayList<Burstables>(level.length() / 4);
			// A comma in the first four characters selects the '|'-separated long format;
			// otherwise the string is fixed 4-character records and a trailing remainder under 4
			// characters is ignored.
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

	public static synchronized String burstablesToString(
			ArrayList<Burstables> bb, boolean compact, boolean ignoreGrid) {
		// Sorts the caller's list in place, so its order changes as a side effect.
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

	public static void updateBurstGridLOC(Burstables b, Vec2d l,
			boolean updatePOS) {
		// Dropping a block on the trash location destroys it instead of placing it.
		if (l.equals(trashLOC)) {
			b.kill();
		} else {
			int newSortPriority = -1;
			// A split moved onto a different split stacks one priority above it and forces a
			// resort.
			if (b instanceof BurstSplit) {
				Burstables currentGrid = getGrid(l);
				if (currentGrid instanceof BurstSplit && b != currentGrid) {
					newSortPriority = ((BurstSplit) currentGrid).sortPriority + 1;
					Burstables.gridLOCChanged = true;
				}
			}
			clearGridIfMatch(b);
			b.setGridLOC(l);
			if (newSortPriority > -1) {
				((BurstSplit) b).sortPriority = newSortPriority;
			}
			// Ephemeral locations are off the board grid, so the block is moved but never written
			// into grid or repositioned.
			if (!isEphemeral(l)) {
				setGrid(b);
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

	public static Burstables getGrid(Vec2d gridLOC) {
		// Out-of-range coordinates read as empty rather than throwing, so neighbour scans and
		// gridNull are safe at the edges.
		return gridLOCinGrid(gridLOC) ? grid[(int) gridLOC.x][(int) gridLOC.y]
				: null;
	}

	private static Burstables setGrid(Burstables b, Vec2d gridLOC) {
		Burstables bOld = null;
		// Writes outside the 8x12 board are silently dropped; the previous occupant, or null, is
		// returned.
		if (gridLOCinGrid(gridLOC)) {
			bOld = grid[(int) gridLOC.x][(int) gridLOC.y];
			grid[(int) gridLOC.x][(int) gridLOC.y] = b;
		}
		return bOld;
	}

	public static boolean gridLOCinGrid(Vec2d gridLOC) {
		return gridLOC.x >= 0 && gridLOC.x < 8 && gridLOC.y >= 0
				&& gridLOC.y < 12;
	}

	private static synchronized Burstables setGrid(Burstables b) {
		return setGrid(b, b.gridLOC);
	}

	private static Burstables clearGrid(Vec2d gridLOC) {
		return setGrid(null, gridLOC);
	}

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

	public static synchronized void clearDrag() {
		if (drag != null) {
			Burstables b = drag;
			drag = null;
			// An ephemeral dragged block has no grid cell to return to, so it is destroyed; others
			// are restored to full opacity and re-placed.
			if (isEphemeral(b))
				b.kill();
			else {
				b.bitBurstAlpha = 255;
				b.drawShadow = true;
				updateBurstGridLOC(b);
			}
		}
	}

	private static boolean canGrab(Burstables b, boolean ignoreRotation,
			int allowedRotation) {
		return b != null
				&& !b.dying
				&& !b.invis
				&& (b instanceof BurstSplit == false || ignoreRotation || b.direction == allowedRotation);
	}

	/**
	 * Scans outward from the neighbour cell and returns the nearest grabbable block, skipping
	 * dying, invisible or wrongly oriented ones.
	 */
	public static Burstables whatsRightofMe(Burstables b, boolean ignoreRotation) {
		for (int x = (int) b.gridLOC.x + 1; x < 8; x++) {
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
		for (int y = (int) b.gridLOC.y + 1; y < 12; y++) {
			Burstables bb = grid[(int) b.gridLOC.x][y];
			if (canGrab(bb, ignoreRotation, 0)) {
				return bb;
			}
		}
		return null;
	}

	/**
	 * Indexed by both type and exact type index; the extra slot holds the exact-type flag.
	 */
	private static boolean[] initialAnimating = new boolean[Burstables.BurstType
			.values().length + 1]; // need to add one for last type -
									// becomes "exact"

	private static synchronized void checkInitialAnimating() {
		Arrays.fill(initialAnimating, false);
		animating = false;
		for (Burstables b : burstables) {
			initialAnimating[b.getTypeIndex()] |= b.animating;
			initialAnimating[b.getExactTypeIndex()] |= b.animating;
			animating |= b.animating;
		}
		// Running strand controllers count as animation even when no block is moving.
		animating |= StrandController.controllers.isEmpty() == false;
	}

	/**
	 * True only if soloType is animating and no other type, except the ignorable ones, is.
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

	public static synchronized boolean isInitialAnimating(Burstables.BurstType... burstTypes) {
		for (Burstables.BurstType bt : burstTypes) {
			if (initialAnimating[bt.ordinal()])
				return true;
		}
		return false;
	}

	public static boolean isAnimating() {
		return animating || !chainQueue.isEmpty() || !chainGrabbedQueue.isEmpty();
	}

	private static int updateStrands() {
		int update = StrandController.updateAll();
		processChainQueue();
		return update;
	}

	public static synchronized void updateBursts() {
		// Iterates a copy because update may kill or add blocks, which would otherwise break
		// iteration over burstables.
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

	private static synchronized void sortBurstables(boolean force) {
		// The change flag is reset even when no sort ran, so a forced sort also consumes pending
		// changes.
		if (force || Burstables.gridLOCChanged) {
			Collections.sort(burstables, compSort);
		}
		Burstables.gridLOCChanged = false;
	}

	public static synchronized void addChainQueue(BurstChainReaction bcr,
			Burstables masterBlock) {
		// A reaction is queued once: a set masterBlock means it is already pending, and used
		// reactions are ignored.
		if (bcr.masterBlock == null && !bcr.used) {
			bcr.masterBlock = masterBlock;
			chainQueue.add(bcr);
		}
	}

	private static synchronized void processChainQueue() {
		// resolve queued chain grabs first
		if (!chainGrabbedQueue.isEmpty()
				&& StrandController.controllers.isEmpty()) {
			Burstables bb;
			for (Burstables b : chainGrabbedQueue) {
				if (b instanceof BurstSplit) {
					// Two grabbed splits landing on the same cell share priority 0 instead of
					// stacking on one another.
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
			// Sort after priorities change so chain-grabbed blocks are placed in draw order; the
			// later-placed block owns the cell.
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
			BurstGravity.checkAllFalling(true);
			initialAnimating[Burstables.BurstType.Gravity.ordinal()] |= BurstGravity
					.checkAnimate();
			// Chain reactions only open once nothing else animates, or only chain reactions do;
			// otherwise the queue waits for a later frame.
			if (!animating
					|| isInitialAnimatingSolo(Burstables.BurstType.ChainReaction)) {
				sortBurstables(true);
				Collections.sort(chainQueue, compSort);
				for (BurstChainReaction bcr : chainQueue) {
					chainGrabbedQueue.addAll(bcr.open(bcr.masterBlock));
				}
				// Cleared in a second pass so that every reaction opened in this frame still sees
				// its master block; a reaction with a master set is refused by addChainQueue.
				for (BurstChainReaction bcr : chainQueue) {
					bcr.masterBlock = null;
				}
				chainQueue.clear();
			}
		}
	}

	public static void update() {
		synchronized (MenuZone.class) {
			if (Main.gameState == Main.GameState.PLAYING) {
				long currentTime = System.currentTimeMillis();
				// Elapsed time since the previous PLAYING update; the first call measures from 0
				// and gives a very large value.
				TIME_SINCE_LAST_UPDATE = currentTime - LAST_UPDATE_TIME;
				LAST_UPDATE_TIME = currentTime;
				updateInternal();
			}
		}
	}

	public static synchronized void updateInternal() {
		if (custom) {
			if (!displaySelector) {
				if (displaySelectorCountdownHide > 0) {
					displaySelectorCountdownHide = Math.max(0,
							displaySelectorCountdownHide - 1);
				}
			}
		}
		addBurstables();
		fixGridEmptySpots();
		sortBurstables();
		if (custom && customLevelChanged) {
			customLevelChanged = false;
			customPlaySolution.clear();
			customPlayInitial.clear();
			MenuZoneCustom.setCurrentCustomLevelDefinition();
		}
		if (!showingOverlay() && !DialogUtility.showingDialog) {
			AuthorAttributionAnimations.updateDelayAndPosition();
			updateWeather();
			checkInitialAnimating();
			// A return value of 2 from the strand update schedules removal once animations and
			// chain queues are idle.
			if (updateStrands() == 2) {
				setKillFlag();
			}
			sortBurstables();
			BurstGravity.checkAllFalling(false);
			animating |= Burstables.checkAnimate();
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
			if (killFlag && !animating && chainQueue.isEmpty()
					&& chainGrabbedQueue.isEmpty()) {
				killFlag = false;
				startTheKilling();
			}
			if (finishTheKilling()) {
				onUpdate();
			}
			// kill dying Burstables
			// animation
			Iterator<Burstables> it = KIA.iterator();
			Burstables b;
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
				// Death threshold is random per frame, in [deathMax/2 + 5, deathMax - 1 + 5]; with
				// deathMax 40 that is 25..44, so a block may pop before or after it is removed at
				// deathMax, and the pop frame varies from block to block.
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
				// Removal happens at a fixed step regardless of the random threshold, so every KIA
				// entry leaves the list after exactly deathMax frames; custom mode uses 15 so
				// edits clear faster.
				if (b.deathStep >= deathMax) {
					b.kill();
					it.remove();
				}
			}
			// kill dying Burstables - end
			won = burstables.isEmpty();
			if (customPlay && !customPlayOnly) {
				if (won) {
					if (customRunOnce) {
						customRunOnce = false;
						MenuZoneCustom.setCustomLevelSolution(Level
								.currentLevel(), compactToString(customPlayInitial), encodeSolution(customPlaySolution));
						// An empty solution with blocks present means the level clears itself
						// without a move.
						if (Grid.customPlaySolution.size() == 0 && Grid.customPlayInitial.size() > 0) {
							showSelfSolvingLevelDialog();
						} else {
							showSendToCyrenoDialog();
							PopActivity.logFlurryEventForBuildSolveSendMilestones("SOLVED_CUSTOM_LEVEL");
						}
					}
				} else {
					customRunOnce = true;
				}
			}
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
						// The toast fires only when the stored solution got shorter than the one
						// saved before.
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
			// Only regular levels count as a win here; custom editing and custom play report their
			// solved state above and must not trigger level completion or world unlocking.
			won &= !custom && !customPlay && !customPlayOnly;
			// AFTER WIN
			if (won && runOnce) {
				runOnce = false;
				wonMoveCount = burstHistory.size();
				// Read before Level.won so the final-level check below can tell a first full
				// completion from a replay.
				boolean alreadyBeatTheGame = Level.allLevelsComplete();
				boolean newWorld = Level.won(Level.currentLevel(),
						wonMoveCount);
				// clear() also aborts play and empties burst history, so wonMoveCount must be
				// captured first.
				clear();
				SoundManager2.playWin();
				PopActivity.adLevelSolved();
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
						// A split with higher sortPriority displaces a lower one in the same cell;
						// equal priority leaves the current occupant in place.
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
						// Blocks sharing a non-null parent never evict each other, which keeps
						// grouped pieces from fighting over one cell every frame.
						if (!(currentGrid != null
								&& currentGrid.parent!=null
								&& currentGrid.parent
								== bb.parent)) {
							// updatePOS is false so a block reclaiming its cell keeps its drawn
							// position and can bounce rather than snap.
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

	private static Random generator = new Random();
}
