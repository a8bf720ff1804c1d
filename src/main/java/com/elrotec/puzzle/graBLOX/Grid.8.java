package com.elrotec.puzzle.graBLOX;
import android.graphics.Rect;
import java.util.ArrayList;

public class Grid {

	private static boolean custom;
	private static boolean customPlay;
	static boolean customPlayOnly;
	
	/**
	 * These static initializers run in declaration order. Any Grid field read here before its own
	 * initializer has run is still 0.
	 */
	public static float wWonTitle = Grid.stretchXWon * 60;
	public static float hWonTitle = Grid.stretchYWon * 60;
	public static float xWonTitle = PopActivity.width / 2 - 115 * Grid.stretchXWon;
	public static float yWonTitle = PopActivity.height / 2 + 60 * Grid.stretchYWon;

	public static float wWonReset = Grid.stretchXWon * 60;
	public static float hWonReset = Grid.stretchYWon * 60;
	public static float xWonReset = PopActivity.width / 2 - 15 * Grid.stretchXWon;
	public static float yWonReset = PopActivity.height / 2 + 50 * Grid.stretchYWon;

	public static float wWonNext = Grid.stretchXWon * 60;
	public static float hWonNext = Grid.stretchYWon * 60;
	public static float xWonNext = PopActivity.width / 2 + 70 * Grid.stretchXWon;
	public static float yWonNext = PopActivity.height / 2 + 20 * Grid.stretchYWon;
	
	public static float wTitleAdj = Grid.stdW;
	public static float hTitleAdj = Grid.stdH;
	public static float xTitleAdj = Grid.stdMarginXAdj;
	public static float yTitleAdj = Grid.stdMarginYAdj;

	public static float wUndoAdj = scaleX(180);
	public static float xUndoAdj = PopActivity.width / 2 - wUndoAdj / 2;
	/**
	 * Centers the undo button vertically within a standard-height bar that sits above the bottom
	 * margin.
	 */
	public static float yUndoAdj = PopActivity.height - Grid.stdMarginYBottomAdj - Grid.hUndoAdj - (Grid.stdH - Grid.hUndoAdj) / 2;
	
	public static float wResetAdj = Grid.stdW;
	public static float xResetAdj = Grid.stdMarginXAdj;
	public static float yResetAdj = PopActivity.height - Grid.stdMarginYBottomAdj - Grid.hResetAdj;
	
	public static float xHelpAdj = PopActivity.width - Grid.stdMarginXAdj - Grid.wHelpAdj;

	public static float yHelpAdj = PopActivity.height - Grid.stdMarginYBottomAdj - Grid.hHelpAdj;
	public static float hSettingsAdj = Grid.stdH;
	public static float xSettingsAdj = PopActivity.width - Grid.stdMarginXAdj - Grid.wSettingsAdj;
	public static float ySettingsAdj = Grid.stdMarginYAdj;

	private static ArrayList<ArrayList<int[]>> customPlayHistory;
	private static ArrayList<Vec2d> customPlaySolution;
	private static ArrayList<int[]> customPlayInitial;
	public static boolean displayHelp;
	public static int helpLevel;
	public static float wUndoCustomAdj;
	public static float xUndoCustomAdj;
	public static float yUndoCustomAdj;
	public static float wEraserAdj;
	public static float xEraserAdj;
	public static float yEraserAdj;
	public static float wSelectAdj;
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
	private static float[] xIndicator;
	public static float xLevelAdj;
	public static float yLevelAdj;
	public static float wLevelAdj;
	public static float hLevelAdj;

	private static Burstables.BurstType customBlox;
	private static boolean customEraser;
	public static boolean displaySelector;
	private static int displaySelectorCountdownHide;

	static boolean customLevelChanged = false;
	private static Vec2d trashLOC;
	static Vec2d dragLOC;
	private static Vec2d eraserLOC;
	private static Vec2d addedPOS;
	private static Vec2d trashPOS;


	/////////////////////////////////////////////////////////////////////////////////////
	// GRID POS and LOC STUFF
	public static boolean isEphemeral(Vec2d gridLOC) {
		// Locations count as ephemeral when void or when both coordinates are 9000 or more, so
		// off-grid marker locations never match a real cell.
		return gridLOC.isVoid() || (gridLOC.x >= 9000 && gridLOC.y >= 9000);
	}
	///////////////////////////////////////////////////////////////////////////////////////
	public static Vec2d getBoundedLOC(Vec2d POS) {
		int x, y;
		// Clamps the point one pixel inside GRID_RECT on each side, so a press outside the grid
		// still maps to the nearest edge cell instead of a cell beyond it.
		x = (int)(Math.max(GRID_RECT.left + 1, Math.min(GRID_RECT.right - 1, (int)POS.x)));
		y = (int)(Math.max(GRID_RECT.top + 1, Math.min(GRID_RECT.bottom - 1, (int)POS.y)));
		return gridLOCfromPOS(new Vec2d(x,y));
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	private static boolean customPlayWin = false;
	public static void resetCustomFlags() {
		customPlay = false;
		customBlox = Burstables.BurstType.Normal;
		customEraser = false;
		customPlayOnly = false;
		customPlayWin = false;
		customLevelChanged = false;
	}
	private static final float SELECTOR_GAP_W;
	private static final float SELECTOR_GAP_H;
	private static final Rect GRID_RECT;
	private static final int BUILD_MODE_LEVEL_NAME_TEXT_SIZE;


	private static int oldCustomBloxTransitionFadeType;
	private static long oldCustomBloxTransitionFadeStartTime = 0;
	private static boolean detectSelectorTouch(Vec2d pos) {
		int x, y, key;
		if (inBounds(pos, xSelectorAdj, xSelectorAdj+ wSelectorAdj, ySelectorAdj, ySelectorAdj + hSelectorAdj)) {
			// The selector is a 3-column by 4-row grid of cells SELECTOR_GAP_W by SELECTOR_GAP_H
			// in size. Pressing column 2, row 1 gives key 2 + 1*3 = 5.
			x = (int)((pos.x - xSelectorAdj) / SELECTOR_GAP_W);
			y = (int)((pos.y - ySelectorAdj) / SELECTOR_GAP_H);
			if (x < 0 || x >= 3 || y < 0 || y >= 4) {
				return false;
			}
			key = x + (y *3);
			// Cells past the end of levelTypeKeys are empty slots and select nothing.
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
	 * Reset re-seeds history with the initial layout before restoring the grid, so the grid is
	 * redrawn from that layout.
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
	private static synchronized void processInputCustomPlay(final Vec2d currentPress) {
		boolean bounce;
		if (showingOverlay()) {
			processInputNormal(currentPress);
		} else if (!customPlayWin){
			if (inBounds(currentPress, 0, xResetAdj + wResetAdj, yResetAdj, PopActivity.height)) {
				customPlayResetButton();
			} else if (inBounds(currentPress, xUndoAdj, xUndoAdj + wUndoAdj, yUndoAdj, PopActivity.height)) {
				bounce = false;
				// With no history left, undo re-seeds from the initial layout and clears the
				// recorded solution. Otherwise only the last solution move is dropped.
				if (customPlayHistory.isEmpty()) {
					customPlayHistory.add(customPlayInitial);
					customPlaySolution.clear();
					bounce = true;
				} else {
					customPlaySolution.remove(customPlaySolution.size() - 1);
				}
				restoreGrid();
				// A bounce signals a full return to the start rather than a single step back.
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
				// The loop stops at the first level after the current one whose definition is
				// non-empty, searching up to 100. If none is found, next stays -1 and the player
				// goes back.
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
				// A new selection keeps the selector visible for a 4-step hide countdown. If the
				// same blox and eraser state were picked again, it hides at once with no fade from
				// the old type.
				displaySelectorCountdownHide = 4;
				clearOverlays();
				if (oldCustomBlox == customBlox && oldCustomEraser == customEraser) {
					displaySelectorCountdownHide = 0;
					oldCustomBloxTransitionFadeType = -1;
				} else {
					// Stores the previous type's ordinal and start time so the outgoing blox can
					// fade. -1 means no fade.
					oldCustomBloxTransitionFadeType = oldCustomBlox.ordinal();
					oldCustomBloxTransitionFadeStartTime = System.currentTimeMillis();
				}
			}
		} else if (displaySelectorCountdownHide <= 0) {
			if (inBounds(currentPress, 0, xTitleAdj + wTitleAdj, 0, yTitleAdj + hTitleAdj)) {
				processInputNormal(currentPress);
			} else if (inBounds(currentPress, xUndoCustomAdj, xUndoCustomAdj + wUndoCustomAdj, yUndoCustomAdj, PopActivity.height)) {
				// Undo bounces the grid only when there was no history to step back through.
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
							new Runnable() {
								public void run() {
									// Clearing resets history and solution, then records the empty
									// grid as the first history entry.
									customPlayHistory.clear();
									restoreGrid();
									customPlaySolution.clear();
									addHistory();
							}});
					}
			} else if (inBounds(currentPress, xHelpAdj, PopActivity.width, yHelpAdj, PopActivity.height)) {
				processInputNormal(currentPress);
			} else if (inBounds(currentPress, xSettingsAdj, PopActivity.width, 0, ySettingsAdj + hSettingsAdj)) {
				processInputNormal(currentPress);
			} else if (inBounds(currentPress, xLevelAdj, xLevelAdj + wLevelAdj, 0, yLevelAdj + hLevelAdj)) {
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
						// If the grid still equals the layout that was solved, the send dialog is
						// offered. Any change since solving clears the stored initial layout and
						// solution, so it must be solved again.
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
				startTheKilling();
				Vec2d gridLOC = gridLOCfromPOS(currentPress);
				Burstables b = getGrid(gridLOC);
				// Every press inside the grid counts as a change, except an eraser press on an
				// empty cell.
				customLevelChanged = true;

				//  Add a blox
				if (customEraser) {
					if (b != null) {
						addHistory();
						sendToTrash(b, true, true, false);
					} else {
						customLevelChanged = false;
					}
					// The eraser sprite is spawned on every eraser press, even when nothing is
					// removed, and is set to kill itself.
					createEraser(POSfromGridLOC(gridLOC)).startKillTimer();
				} else if (b != null) {
					addHistory();
					// A blox still animating to its destination is neither trashed nor replaced;
					// instead the history entry just added is dropped again.
					boolean removeHistory = b.isAnimDest();
					boolean trashOld = true;
					boolean needNew = false;
					if (b.getType() == customBlox) {
						if (b instanceof BurstGravity) {
							// Setting the counter to 5 stops checkNeedsRotateOverlay from showing
							// the rotate hint again, since that only shows while the counter is
							// below 5.
							if (PopActivity.settings.getInt("BUILDER_ROTATE_SHOWN", 0) < 5) {
								PopActivity.settings.edit().putInt("BUILDER_ROTATE_SHOWN", 5).commit();
							}
							// Gravity blox rotate 2→3→0 with a bounce. Tapping one at direction 0
							// yields 1, which is forced back to 0, and the blox falls through to
							// the trash, so the fourth tap removes it.
							b.updateDirection((b.direction + 1) % 4);
							if (b.direction == 1) {
								b.updateDirection(0);
							} else {
								b.startBounce();
								removeHistory = false;
								trashOld = false;
							}
						} else if (b instanceof BurstSplit) {
							if (PopActivity.settings.getInt("BUILDER_ROTATE_SHOWN", 0) < 5) {
								PopActivity.settings.edit().putInt("BUILDER_ROTATE_SHOWN", 5).commit();
							}
							// Split blox have two directions. 0→1 rotates with a bounce; 1→0 is
							// forced back to 1 and the blox is trashed, so the second tap removes
							// it.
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
					// Trash and replacement only happen when no history is being undone, so a tap
					// on an animating blox leaves the grid and history unchanged.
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
		int[] c1, c2;
		// Lists of different length, or entries of different length, are unequal. Two empty lists
		// are equal.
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
		// Editing means custom mode that is neither playing nor play-only.
		return custom && !customPlay && !customPlayOnly;
	}

	private static void showSelector() {
		displaySelector = true;
		customEraser = false;
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	private static synchronized void sendNewToGridLOC(Burstables.BurstType t, Vec2d gridLOC) {
		Burstables bNew = Burstables.createBurstables(gridLOC, t);
		sendToGridLOC(bNew, gridLOC, addedPOS, true);
		checkNeedsRotateOverlay(bNew);
	}
	/////////////////////////////////////////////////////////////////////////////////
	private static void checkNeedsRotateOverlay(Burstables b) {
		int rotateShown;
		if (custom && !customPlay && !customPlayOnly && (b.getType() == Burstables.BurstType.Gravity || b.getType() == Burstables.BurstType.Split)) {
			rotateShown = PopActivity.settings.getInt("BUILDER_ROTATE_SHOWN", 0);
			if (rotateShown < 5) {
				// Each Gravity or Split placed while editing counts toward the limit of 5 hint
				// displays.
				PopActivity.settings.edit().putInt("BUILDER_ROTATE_SHOWN", rotateShown + 1).commit();
				b.needsRotateOverlay = true;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	static synchronized void sendToTrash(Burstables b, boolean pop, boolean dropSound, boolean drop) {
		// Blox in the discard zone are killed outright. Other blox either fly to trashLOC (drop)
		// or are marked popped and handed to the KIA list.
		if (inDiscardZone(b)) {
			b.kill();
		} else {
			if (!isEraser(b)) {
				updateBurstGridLOC(b, dragLOC);
			}
			b.lilShadow = null;
			if (drop) {
				// The extra offset carries the gap between addedPOS and trashPOS into the trash
				// animation.
				b.setAnimDestLOC(trashLOC, false, addedPOS.x - trashPOS.x, addedPOS.y - trashPOS.y);
			} else {
				if (dropSound) { SoundManager2.playDeathCap(); }
				b.playedDeathCap = true;
				b.setDrawPopped(true);
				if (!pop) {
					// Without a pop, the death step starts far along the sequence. Half of
					// MAX_VALUE leaves room to keep incrementing without overflow.
					b.deathStep = Integer.MAX_VALUE / 2;
				}
				addKIA(b);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	private static Burstables createEraser(Vec2d startPOS) {
		Burstables b = createEphemeral(Burstables.BurstType.Normal);
		b.bitBurst = BitmapManager.returnBitmap(1100);
		b.bitPopped = b.bitBurst;
		b.lilShadow = null;
		b.setGridLOC(eraserLOC);
		b.POS.set(startPOS);
		return b;
	}

	///////////////////////////////////////////////////////////////////////////////////
	private static synchronized Burstables createEphemeral(Burstables.BurstType t) {
		// Ephemeral blox are created at dragLOC, an off-grid location, so they never occupy a grid
		// cell.
		Burstables b = Burstables.createBurstables(dragLOC, t);
		b.updatePOS();
		checkNeedsRotateOverlay(b);
		return b;
	}

	
	/////////////////////////////////////////////////////////////////////////////////////////
	public static boolean displaySpinner = false;
	private static boolean resetSpinnerTimer = false;
	private static long spinnerStartTime = 0;
	private static int spinnerRotationBase = 0;
	public static void enableSpinner() {
		// Calling this while the spinner is already showing only restarts its timer. The rotation
		// base resets only on first display.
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
}
