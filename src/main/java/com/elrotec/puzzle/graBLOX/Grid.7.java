package com.elrotec.puzzle.graBLOX;

import android.graphics.Rect;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds the play grid as static state: the pieces on it, undo history, the drag in progress and
 * the overlay flags. Mutating entry points are synchronized on the class, so touch handling and
 * restore run one at a time.
 */
public class Grid {
  private static boolean custom;
  private static boolean customPlay;
  static boolean customPlayOnly;
  private static Burstables drag;

  /**
   * Won-screen hit boxes are placed from the screen centre, so they follow PopActivity.width and
   * height as read when this class initialises.
   */
  public static float wWonTitle = 60 * Grid.stretchXWon;
  public static float hWonTitle = 60 * Grid.stretchYWon;
  public static float xWonTitle = PopActivity.width / 2 - 115 * Grid.stretchXWon;
  public static float yWonTitle = PopActivity.height / 2 + 60 * Grid.stretchYWon;

  public static float wWonReset = 60 * Grid.stretchXWon;
  public static float hWonReset = 60 * Grid.stretchYWon;
  public static float xWonReset = PopActivity.width / 2 - 15 * Grid.stretchXWon;
  public static float yWonReset = PopActivity.height / 2 + 50 * Grid.stretchYWon;

  public static float wWonNext = 60 * Grid.stretchXWon;
  public static float hWonNext = 60 * Grid.stretchYWon;
  public static float xWonNext = PopActivity.width / 2 + 70 * Grid.stretchXWon;
  public static float yWonNext = PopActivity.height / 2 + 20 * Grid.stretchYWon;

  public static float wTitleAdj = Grid.stdW;
  public static float hTitleAdj = Grid.stdH;
  public static float xTitleAdj = Grid.stdMarginXAdj;
  public static float yTitleAdj = Grid.stdMarginYAdj;

  public static float wUndoAdj = scaleX(180.0F);
  public static float xUndoAdj = PopActivity.width / 2 - Grid.wUndoAdj / 2.0F;
  /**
   * Centres the undo button vertically inside a standard-height bottom row: it sits above the
   * bottom margin, then rises by half the gap between stdH and its own height.
   */
  public static float yUndoAdj = PopActivity.height - Grid.stdMarginYBottomAdj - Grid.hUndoAdj
      - (Grid.stdH - Grid.hUndoAdj) / 2.0F;

  public static float wResetAdj = Grid.stdW;
  public static float xResetAdj = Grid.stdMarginXAdj;
  public static float yResetAdj = PopActivity.height - Grid.stdMarginYBottomAdj - Grid.hResetAdj;

  public static float xHelpAdj = PopActivity.width - Grid.stdMarginXAdj - Grid.wHelpAdj;
  public static float yHelpAdj = PopActivity.height - Grid.stdMarginYBottomAdj - Grid.hHelpAdj;

  public static float hSettingsAdj = Grid.stdH;
  public static float xSettingsAdj = PopActivity.width - Grid.stdMarginXAdj - Grid.wSettingsAdj;
  public static float ySettingsAdj = Grid.stdMarginYAdj;

  private static ArrayList<ArrayList<int[]>> burstHistory;

  private static ArrayList<Vec2d> customPlaySolution;
  private static ArrayList<int[]> customPlayInitial;

  public static ArrayList<Burstables> burstables;
  private static ArrayList<Burstables> ADD;

  private static boolean won;

  private static boolean animating;
  public static boolean canPress;
  public static boolean displaySettings;
  public static boolean displayHelp;
  public static boolean userHelpShown;

  public static int helpLevel;

  private static ArrayList<BurstChainReaction> chainQueue;
  private static ArrayList<Burstables> chainGrabbedQueue;

  private static int navButtonTouchOffsetX;
  private static int navButtonTouchOffsetY;

  public static float wEraserAdj;
  public static float xEraserAdj;
  public static float yEraserAdj;

  public static float wSelectAdj;
  private static float xSelectAdj, ySelectAdj;
  private static final float SELECTOR_GAP_W, SELECTOR_GAP_H;
  private static Burstables.BurstType customBlox;
  public static boolean displaySelector;
  private static int displaySelectorCountdownHide;

  static boolean customLevelChanged;

  private static int touchDragOffset;

  private static final Rect GRID_RECT;

  private static Vec2d trashLOC;
  static Vec2d dragLOC;
  private static Vec2d eraserLOC;

  public static boolean displaySpinner;

  public static void loadStoredCustomSolution(int level) {
    // A stored solution is loaded only in the editor, outside custom play, and only for a level
    // marked solved.
    if (custom && !customPlay && MenuZoneCustom.getCustomLevelSolved(level)) {
      String solution = MenuZoneCustom.getCustomLevelSolution(level);
      String levelDef = MenuZoneCustom.getCustomLevelDefinition(level);
      ArrayList<int[]> levelDefCompact = stringToCompact(levelDef);
      // The stored solution is used only if the grid on screen matches the saved level definition,
      // so moves never replay against a different layout.
      if (compactIsEqualToCompact(burstablesToCompact(), levelDefCompact)) {
        customPlayInitial = levelDefCompact;
        customPlaySolution = decodeSolution(solution);
        // An empty decoded solution also empties the initial layout, so customIsSolved reports
        // false rather than pairing a layout with no moves.
        if (customPlaySolution.size() == 0) {
          customPlayInitial.clear();
        }
      }
    }
  }

  /**
   * Two solved states are recognised: custom play with the grid emptied, and the editor with both
   * a recorded solution and an initial layout present. customPlayOnly excludes both.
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
   * True when every remaining piece is dying, already heading to the trash, or an ephemeral drag
   * piece; an empty list also returns true.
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
   * Pops one undo step and rebuilds the grid from it. In the editor with animate set, it tries to
   * animate only the pieces that actually changed.
   */
  private static synchronized void restoreGrid(boolean animate) {
    if (!getHistory().isEmpty()) {
      // Stops any running chain, highlight and sound first, so nothing acts on pieces that are
      // about to be replaced.
      abortPlay();

      ArrayList<Burstables> cur = new ArrayList<>(burstables);
      ArrayList<int[]> old = removeHistory();
      ArrayList<Burstables> res = burstablesFromCompact(old, false, true);

      ArrayList<Burstables> animIn = new ArrayList<>();
      ArrayList<Burstables> animOut = new ArrayList<>();
      // Both lists are sorted with compRestore because binarySearch with that comparator below
      // needs sorted input.
      Collections.sort(res, compRestore);
      Collections.sort(cur, compRestore);

      // animIn starts as every restored piece; any that still matches a live piece on screen is
      // removed, leaving the pieces that appear or change.
      animIn.addAll(res);
      for (int i = 0; i < cur.size(); i++) {
        if (!cur.get(i).dying) {
          int index = Collections.binarySearch(animIn, cur.get(i), compRestore);
          if (index >= 0) {
            animIn.remove(index);
          }
        }
      }

      if (custom) {
        // animOut collects saveable pieces on screen that are missing from the restored state,
        // i.e. the ones undo removes.
        for (Burstables b : cur) {
          if (canSave(b) && Collections.binarySearch(res, b, compRestore) < 0)
            animOut.add(b);
        }
        if (animate) {
          // Exactly one new piece and nothing removed: if a matching piece left from that spot,
          // the restored one glides back from its current position and only it bounces.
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
      // Grid is cleared only after all comparisons against cur, which is a copy, so the old pieces
      // are still readable above.
      clear(false);
      for (Burstables r : res) {
        // A restored piece sharing a cell with an animated piece is added to animIn as well. The
        // break runs right after the add, so the list is never iterated after it changes.
        for (Burstables _in : animIn) {
          if (_in != r
              && _in.gridLOC.equals(r.gridLOC)) {
            animIn.add(r);
            break;
          }
        }
        addBurstable(r);
      }

      // Pieces are queued through addBurstable and moved onto the grid in one step here.
      addBurstables();
      setKillFlag();
      if (custom) {
        Grid.customLevelChanged = true;
        // Removed pieces are put back at the drag location and sent to the trash, so the undo
        // shows them leaving instead of vanishing.
        if (animate)
          for (Burstables _out : animOut) {
            _out.setGridLOC(dragLOC);
            addBurstable(_out);
            sendToTrash(_out, false, false, true);
          }
      }
      for (Burstables _in : animIn)
        _in.startBounce();
    }
  }

  private static Comparator<Burstables> compRestore;



  /**
   * Pieces are staged in ADD and not put into burstables here, so callers iterating burstables are
   * not changed during the loop.
   */
  public static synchronized void addBurstable(Burstables b) {
    updateBurstGridLOC(b);
    ADD.add(b);

  }

  public static boolean processInputHelp(Vec2d currentPress) {
    boolean next = false;
    // Editor with no selector open, or custom play outside play-only mode, uses the custom help
    // pages instead of level help.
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

      // Prev and next hit areas reach to the screen edges and are widened by the touch offsets,
      // making the arrows easier to hit.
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
      // Locked help levels stay hidden unless the selector is open in the editor or the game is in
      // play-only custom mode.
      if (i_helpLevelNext != -1
          && (!Level.isLocked(i_helpLevelNext)
          || (custom && displaySelector)
          || (customPlay && customPlayOnly))) {
        helpLevel = i_helpLevelNext;
        Burstables.BurstType t = Level.typeForLevel(helpLevel);
        for (Burstables b : burstables) {
          if (b.getType() == t) {
            // Marks a type's help as seen only when that type is present on the grid.
            String pref = "HELP_SHOWN_TYPE_" + Burstables.typeNamesShort[t.ordinal()];
            if (!PopActivity.settings.getBoolean(pref, false))
              PopActivity.settings.edit().putBoolean(pref, true).commit();
            break;
          }
        }
      }
      // A false return closes help; it stays open after navigation or any tap below 190 scaled
      // units.
      if (navigated
          || currentPress.y > scaleY(190))
        next = true;
    }
    return next;
  }

  public static synchronized void processInput(Vec2d currentPress) {
    Button.startFading = true;
    // All input is ignored while the spinner or a dialog is showing.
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

  public static void abortPlay() {
    StrandController.clear();
    clearGridHighlight();
    clearDoNotTouch();
    Grid.canPress = true;
    SoundManager2.killPlaying();
  }

  public static boolean canDisplaySettings() {
    return custom
        || (!customPlay
            || customPlayOnly
            || !burstablesEmptyOrMoribund()
    );
  }

  /**
   * Hit areas are checked in order, so where boxes overlap the earlier control wins.
   */
  private static synchronized void processInputNormal(Vec2d currentPress) {
    // While the author banner plays, the first tap in the grid band speeds it up instead of
    // touching a piece.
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
        // Undo with no history resets the level instead.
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
            helpLevel = customPlayOnly ? Level.levelCount() : Level.currentLevel();
            boolean b = false;
            // Walks back from the current level to the newest help level whose type is on the
            // grid, stopping at level 1.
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
        // Taps count only when no animation, chain reaction or grabbed chain is pending, so
        // history is never recorded over a half-finished move.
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
              // History is saved before the tap is tried and dropped if the piece refuses it, so a
              // failed tap leaves no undo step.
              addHistory();
              startTheKilling();
              if (b.touched()) {
                if (customPlay) {
                  // Successful taps in custom play are recorded as the solution.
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
        findLowestUnhelpedType(burstablesToCompact(), true);
        won = false;
        ToastUtil.cancel();
        AuthorAttributionAnimations.initializePlaneAnimation();
      }
    }
  }

  public static synchronized boolean processInputMoving(Vec2d[] moves) {
    // In the editor, move input is handled only as a triple; other lengths pass through as
    // accepted.
    if (custom && moves.length != 3)
      return true;
    boolean validator = true;
    if (custom) {
      if (displaySelector) {
        if (!displayHelp) {
          if (drag == null) {
            // A void third entry means the gesture is still in progress; a non-void one is the
            // release.
            if (moves[2].isVoid()) {
              validator = false;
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
                // Once a drag from the selector moves beyond a quarter of the selector gap, the
                // selector is closed and hidden after a countdown of 1.
                if (displaySelector
                    && (Math.abs(moves[1].x - moves[0].x) > SELECTOR_GAP_W / 4
                    || Math.abs(moves[1].y - moves[0].y) > SELECTOR_GAP_H / 4)) {
                  clearOverlays();
                  displaySelectorCountdownHide = 1;
                }
              }
            } else {
              clearDrag();
              clearOverlays();
              displaySelectorCountdownHide = 3;
            }
          }
        }
      } else if (!showingOverlay()) {
        if (drag == null) {
          if (moves[2].isVoid()) {
            // Always true here, so drags started in the grid begin at offset 10 and rise in steps.
            boolean animateDragOffset = true;
            if (inBounds(moves[0],
                xSelectAdj, xSelectAdj + wSelectAdj,
                ySelectAdj, PopActivity.height)) {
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
            // Dropping an ephemeral piece in the discard zone changes nothing, so no history is
            // saved and the change flag is cleared.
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
              if (isEraser(drag)) {
                if (b != null) {
                  addHistory();
                  sendToTrash(b, true, true, false);
                } else {
                  Grid.customLevelChanged = false;
                }
                // The eraser itself always dies after the drop, whether or not it hit a piece.
                drag.startKillTimer();
              } else {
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
    return drag != null
        && !isEraser(drag)
        && b != null
        && isEphemeral(drag)
        && b.isExactFungible(drag);
  }

  private static Vec2d offsetTouchLOC(Vec2d POS) {
    return new Vec2d(POS.x, POS.y - scaleY(10));
  }

  private static Vec2d offsetTouchDrag(Vec2d POS) {
    // Each call raises the lift by 5, capped at 30, so the piece rises gradually above the finger:
    // 10, 15, 20, 25, 30.
    if (touchDragOffset < 30)
      touchDragOffset = Math.min(30, touchDragOffset + 5);
    return new Vec2d(POS.x, POS.y - scaleY(touchDragOffset));
  }

  private static void sendToGridLOC(Burstables b, Vec2d scrXFormLOC,
      Vec2d fromPOS, boolean bounce) {
    // The grid cell is set first, then the piece is placed at fromPOS and animated toward the
    // cell.
    updateBurstGridLOC(b, scrXFormLOC, false);
    b.POS.set(fromPOS);
    b.setAnimDestLOC(scrXFormLOC, bounce, 0, 0);
  }

  private static boolean isEraser(Burstables b) {
    return b != null && b.gridLOC.equals(eraserLOC);
  }

  public static boolean isEphemeral(final Burstables b) {
    return b != null && isEphemeral(b.gridLOC);
  }
}
