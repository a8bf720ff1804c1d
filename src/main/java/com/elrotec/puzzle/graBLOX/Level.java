/*
 * Holds the built-in puzzle catalogue and the player's progress, and drives the loading of levels.
 * The catalogue is made of parallel arrays indexed by level number: definition strings,
 * opening-move solutions, move counts and author names. Levels 1 to 300 are grouped into worlds of
 * 25, and a whole world opens once the unbroken run of completed levels reaches the level before
 * it. A load goes through loadLevel's lock checks, then clearAndSetCurrentLevel, then load, which
 * may show an ad and parses the definition into Grid; won records the best move count in
 * SharedPreferences and reports whether a new world opened. Per-type tables map each burstable
 * type to the level that introduces it, its help picture, icon and sound, and sorted keys support
 * binary-search help lookups. All state is static and is built once by init from the static
 * initializer, which reads saved completion, so PopActivity.settings must exist before Level is
 * first touched.
 */
package com.elrotec.puzzle.graBLOX;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Every member is static, so the class is used without instances and its state is shared by the
 * whole process.
 */
public class Level 
{
	/**
	 * Author name that init writes into usernames for levels 1 to 300 before the per-level
	 * overrides; any built-in level that is never overridden keeps it.
	 */
	public static final String CYRENO_USERNAME = "StudioEngUser";
	
	/**
	 * Definitions of the levels.
	 * Index 1 to LEVEL_COUNT inclusive.
	 * Each burstable in a definition is written as "x,y,type|",
	 * with an extra parameter for some types, e.g. "2,0,gravity,1|".
	 */
	public static String[] levels = new String[Level.LEVEL_COUNT + 151];										//level definitions
	/**
	 * Parallel to levels, so solutions[n] belongs to level n. Each entry is a comma-separated list
	 * of two-character moves, a letter then a digit, which is the form solutionDefinitionIsCorrupt
	 * accepts.
	 */
	public static String[] solutions = new String[Level.levels.length];									//stores proper opening moves
	/**
	 * Filled once by init by counting the comma-separated moves in solutions;
	 * isCompleteWithMinimumMoves compares a stored best against it.
	 */
	public static int[] solutionLengths = new int[Level.solutions.length];								//stores amount of moves in proper solution
	/**
	 * Parallel to levels; init gives each built-in level an author and every slot past 300 an
	 * empty string.
	 */
	public static String[] usernames = new String[Level.levels.length];									//stores level author names
	/**
	 * Best result per level. init loads each slot from preferences, using -1 when nothing is
	 * saved, and won lowers it to the fewest winning moves. Any value above zero means complete;
	 * an empty definition is recorded as Integer.MAX_VALUE, which counts as complete but never as
	 * a minimum-move win.
	 */
	public static int[] completion = new int[Level.LEVEL_COUNT + 151];								//stores player completion
	
	/**
	 * Level being played, changed only through clearAndSetCurrentLevel. currentWorld reads it, so
	 * loadLevel must take currentWorld before changing it.
	 */
	private static int currentLevel = 0;
	/**
	 * True while a custom level is active; currentWorld then reports the 999999 sentinel instead
	 * of a world number.
	 */
	private static boolean currentLevelCustom = false;
	/**
	 * Last level of the unbroken run of completed levels starting at level 1, as computed by
	 * findHighestLevel and raised only by won. isLocked, worldIsComplete and allLevelsComplete are
	 * all derived from it.
	 */
	public static int highestLevel = 0;
	
	/**
	 * At 0, load's ad gate passes for any highestLevel of zero or more, which leaves displayAd and
	 * Grid.displayHelp to decide.
	 */
	private static int minimumHighestLevelForAds = 0;

	/**
	 * Two rows of cloud start positions indexed by world number; init sets worlds 1 to 4 and
	 * copies those positions into the later worlds.
	 */
	public static Vec2d[][] cloudInit;
	
	/**
	 * Last definition string passed to load; reset reloads it to restart the level in play.
	 */
	private static String originDef;
	
	/**
	 * Help image id per type, taken from BitmapManager constants. This and the other type-keyed
	 * tables below are filled once by initHelp.
	 */
	public static HashMap<Burstables.BurstType, Integer> typeHelps;
	public static HashMap<Burstables.BurstType, String> typePaths;
	private static HashMap<Burstables.BurstType, Integer> typeIcons;
	/**
	 * Icon bitmaps built on demand by typeIcon; clearHelpIcons empties the map, and a recycled
	 * entry is rebuilt on the next lookup.
	 */
	private static HashMap<Burstables.BurstType, Bitmap> typeIconsCache;
	/**
	 * Inverse of levelTypes, mapping each type to the level that introduces it; built from the
	 * sorted keys at the end of initHelp.
	 */
	public static HashMap<Burstables.BurstType, Integer> typeLevels;
	/**
	 * Sound per type; some types store -1 instead of a resource id, and the Burst entry is picked
	 * at random once when initHelp runs.
	 */
	public static HashMap<Burstables.BurstType, Integer> typeSounds;
	
	/**
	 * Maps the level that introduces a burstable type to that type. It has exactly ten entries,
	 * keyed 1, 4, 7, 10, 16, 23, 26, 76, 151 and 251.
	 */
	public static HashMap<Integer, Burstables.BurstType> levelTypes;
	/**
	 * Sorted copy of levelTypes' keys. previousHelpLevel, nextHelpLevel and helpExistsForLevel
	 * binary-search it, so it must stay in ascending order.
	 */
	public static Integer[] levelTypeKeys;
	
	/**
	 * Guards init so the tables are built only once; it is set before building starts.
	 */
	private static boolean inited = false;
	
	/**
	 * 300 built-in levels make 12 worlds of 25, since worldFromLevel(300) = 299/25 + 1 = 12. It is
	 * a compile-time constant, so the array sizes above can use it even though it is declared
	 * later.
	 */
	private static final int LEVEL_COUNT = 300;
	
	/**
	 * One-entry cache for fromInt: the last level formatted and its label. An empty string marks
	 * the cache as not yet filled.
	 */
	private static int lastFromIntLevel = -1;
	private static String lastFromIntString = "";
	
	static
	{
		// Runs when the class is first initialized, so every table exists before any static method
		// returns. An exception thrown here, such as from a null PopActivity.settings, makes class
		// initialization fail.
		init();
	}
	
	/**
	 * Formats a level as its world and its position within the world, joined by the
	 * worldLevelSeparator string resource. Example: level 27 gives 26/25 + 1 = 2 and 26%25 + 1 =
	 * 2, so "2", separator, "2"; level 25 gives world 1, position 25. A repeat call for the same
	 * level returns the cached string, and synchronized keeps the cached level and string paired
	 * when several threads call it. PopActivity.appInstance must be set before the first call.
	 */
	public static synchronized String fromInt(int level)
	{
		if (level == lastFromIntLevel && lastFromIntString.length() != 0)
			return lastFromIntString;

		// Subtracting 1 before dividing keeps a multiple of 25 in its own world: level 50 is world
		// 2, position 25, not world 3, position 0.
		lastFromIntString = ((level-1)/25+1) + 
				PopActivity.appInstance.getString(R.string.worldLevelSeparator) +
				((level-1)%25+1);
		lastFromIntLevel = level;
		return lastFromIntString;
	}
	
	/**
	 * True once the completed run reaches level 300; a gap anywhere keeps it false even if every
	 * later level is complete.
	 */
	public static boolean allLevelsComplete()
	{
		return highestLevel >= levelCount();
	}
	
	/**
	 * isLocked treats every level of a world alike, so the world's first level stands for the
	 * whole world.
	 */
	public static boolean worldIsLocked(int n)
	{
		return isLocked(fromPair(n, 1));
	}
	
	/**
	 * Accepts worlds 1 to 12 only.
	 */
	public static boolean worldExists(int n)
	{
		return n > 0 && n <= worldCount();
	}
	
	/**
	 * Accepts 1 to 300; array slots 301 to 450 hold empty entries but are not levels by this test.
	 */
	public static boolean exists(int n)
	{
		return n > 0 && n <= levelCount();
	}
	
	/**
	 * Fixed at LEVEL_COUNT; completion and the other arrays are longer than this.
	 */
	public static int levelCount()
	{
		return LEVEL_COUNT;
	}
	
	/**
	 * 12, from worldFromLevel(300).
	 */
	public static int worldCount()
	{
		return worldFromLevel(LEVEL_COUNT);
	}
	
	/**
	 * Compares against the world's last level, worldID * 25: world 2 is complete once highestLevel
	 * is at least 50. Because highestLevel counts only an unbroken run, a world whose levels are
	 * all done is not complete while an earlier level is still open.
	 */
	public static boolean worldIsComplete(int worldID)
	{
		return highestLevel >= fromPair(worldID, 25);
	}
	
	/**
	 * Reads the completion slot of whatever number clearAndSetCurrentLevel stored, custom or not.
	 */
	public static boolean currentLevelComplete()
	{
		return isComplete(currentLevel);
	}
	
	public static boolean currentLevelCompleteWithMinimumMoves()
	{
		return isCompleteWithMinimumMoves(currentLevel);
	}
	
	/**
	 * Values above zero are complete; the -1 default from init and 0 are not. There is no bounds
	 * check, so level must lie in 0 to 450.
	 */
	public static boolean isComplete(int level)
	{
		return completion[level] > 0;
	}
	
	/**
	 * Complete in no more moves than the stored solution. Example: level 2's solution "B1,F4" has
	 * length 2, so a best of 2 passes and 3 fails. An empty solution has length 0, which no
	 * positive best can meet.
	 */
	public static boolean isCompleteWithMinimumMoves(int level)
	{
		return isComplete(level) && 
				completion[level] <= solutionLengths[level];
	}
	
	/**
	 * The parameter named currentLevel shadows the field and is a position 1 to 25 inside world;
	 * fromPair turns the pair into a level number first.
	 */
	public static boolean isLocked(int world, int currentLevel)
	{
		return isLocked(fromPair(world, currentLevel));
	}
	
	/**
	 * Locks whole worlds. A level is open when its world exists and is no later than the world of
	 * level highestLevel + 1, the next level to play. Example: highestLevel 24 gives
	 * worldFromLevel(25) = 1, so all of world 2 is locked; highestLevel 25 gives
	 * worldFromLevel(26) = 2, opening levels 26 to 50 at once. Levels past 300 fall in world 13,
	 * which does not exist, so they are always locked.
	 */
	public static boolean isLocked(int n)
	{
		int worldID = worldFromLevel(n);
		return !worldExists(worldID) || worldID > worldFromLevel(highestLevel + 1);
	}
	
	/**
	 * Maps a 1-based level to a 1-based world: 1 to 25 give 1, 26 to 50 give 2. Java integer
	 * division truncates toward zero, so 0 also maps to world 1, while -24 and below give 0 or
	 * less.
	 */
	public static int worldFromLevel(int n)
	{
		return (n - 1) / 25 + 1;
	}
	
	/**
	 * 999999 is far above worldCount, so in a custom level it never equals a real world, and
	 * loadLevel treats the next built-in level as entering a new world.
	 */
	public static int currentWorld()
	{
		return currentLevelCustom ? 999999 : Level.worldFromLevel(currentLevel);
	}
	
	/**
	 * World of the last level in the completed run; with highestLevel 0 this is world 1, because
	 * worldFromLevel(0) is 1.
	 */
	public static int highestWorld()
	{
		return Level.worldFromLevel(highestLevel);
	}
	
	/**
	 * Inverse of the world and position split: world 3, level 1 gives 2*25 + 1 = 51. level is not
	 * range-checked, so position 26 of world 1 yields 26, the first level of world 2.
	 */
	public static int fromPair(int world, int level)
	{
		return ((world - 1) * 25) + level;
	}
	
	public static void loadLevel(int world, int level, boolean displayAd)
	{
		loadLevel(fromPair(world, level), displayAd);
	}
	
	/**
	 * Loads without requesting an ad.
	 */
	public static void loadLevel(int n)
	{
		loadLevel(n, false);
	}
	
	/**
	 * Restarts the current level from originDef. load clears Grid.userHelpShown, so its value is
	 * saved first and restored afterwards. The won-checkmark fade flag is set false only after
	 * load returns, which overrides whatever load's grid calls left in it.
	 */
	public static void reset(boolean displayAd)
	{
		boolean saveUserHelpShown = Grid.userHelpShown;
		Level.load(originDef, displayAd);
		Grid.wonCheckmarkStartFade = false;
		Grid.userHelpShown = saveUserHelpShown;
	}
	
	/**
	 * Has three outcomes. Past the last level with every level complete, the game-won screen shows
	 * and main is requested. A locked level requests either the main menu or the world screen.
	 * Otherwise the level is made current and loaded. The first branch needs both conditions:
	 * level 301 with highestLevel below 300 fails isLocked instead, since world 13 does not exist.
	 */
	public static void loadLevel(int n, boolean displayAd)
	{
		if (!Level.exists(n) && Level.allLevelsComplete())
		{	
			MenuSystem.youWon();
			Main.unlockNewWorld = false;
			Main.returnToMain = true;
		}
		else if (Level.isLocked(n))
		{
			// When the world last browsed is itself locked there is no world screen to go back to,
			// so only the main menu is requested.
			if (worldIsLocked(MenuSystem.returnW))
			{
				Main.returnToMain = true;
			}
			else
			{
				Main.returnToWorld = true;
			}
		}
		else
		{
			// In the custom world the menu's world selection is left alone; for a built-in level
			// the menu is pointed at the level's world, and prepLevelSelectAsync is started for
			// that world.
			if (!MenuSystem.isCustomWorld())
			{
				MenuSystem.returnW = worldFromLevel(n);
				MenuSystem.prepLevelSelectAsync(MenuSystem.returnW);
				MenuSystem.setSubW(MenuSystem.getSubWFromWorld(MenuSystem.returnW));
			}
			try 
			{
				// Computed before clearAndSetCurrentLevel because currentWorld reads currentLevel;
				// if it were computed afterwards it would always be false for a built-in level.
				boolean newWorld = worldFromLevel(n) !=
						currentWorld();
				
				// The two-argument form clears the grid and marks n as a built-in level.
				clearAndSetCurrentLevel(n, false);
				String nLevel = levels[n];
				
				// An empty definition records the level as won with Integer.MAX_VALUE moves, so it
				// counts as complete but never as minimum-move, and then backs out of the menu
				// without building a grid.
				if (nLevel.equals(""))
				{
					won(n, Integer.MAX_VALUE);
					MenuSystem.back();	
				}
				else
				{
					load(nLevel, displayAd);
					PopActivity.logFlurryEventForLevelStarted(
							String.valueOf(currentWorld()),
							String.valueOf(Level.currentLevel),
							Level.isComplete(Level.currentLevel));
					// System.gc is only a request to the runtime, made here only while
					// Button.startFading is set.
					if (Button.startFading)
					{
						System.gc();
					}
	
					// Entering a different world during play stops the music and clears
					// Main.startedMusic, so that flag no longer reports the music as started.
					if (newWorld)
					{
						if (Main.gameState == Main.GameState.PLAYING)
						{
							MusicManager.stop();
							Main.startedMusic = false;
						}
					}
				}
			} 
			catch (NullPointerException no) 
			{
				// A null definition, or any null reference met while loading, lands here and drops
				// the game to the title state; currentLevel has already been changed by then.
				Main.gameState = Main.GameState.TITLE;
			}
		}
	}
	
	/**
	 * Always clears the grid first.
	 */
	public static void clearAndSetCurrentLevel(int thisLevel, boolean isCustom)
	{
		clearAndSetCurrentLevel(thisLevel, isCustom, true);
	}
	
	/**
	 * With clearGrid false the current burstables stay, and only the level number and the custom
	 * flag change. thisLevel is stored as given, without a range check.
	 */
	public static void clearAndSetCurrentLevel(int thisLevel, boolean isCustom, boolean clearGrid)
	{
		if (clearGrid)
		{
			Grid.clear();
		}
		Level.currentLevel = thisLevel;
		Level.currentLevelCustom = isCustom;
	}
	
	public static int currentLevel()
	{
		return Level.currentLevel;
	}
	
	public static boolean currentLevelCustom()
	{
		return Level.currentLevelCustom;
	}
	
	/**
	 * Validates a compact definition made of four-character shards, one burstable each. A string
	 * passes only if every shard parses, is not a forbidden type, lies inside the grid and prints
	 * back identically, if no two shards share a location, and if re-serialising the sorted
	 * burstables reproduces the input exactly. The 384-character cap allows at most 96 shards.
	 * Example: a 10-character string fails the length % 4 test before any parsing.
	 */
	public static boolean levelDefinitionIsCorrupt(String levelDef)
	{
		/* checks if a level definition is corrupt,
		 * returns true if it is, false otherwise.
		 **/
		if (levelDef == null 
				|| levelDef.length() == 0
				|| levelDef.length() > 384
				|| levelDef.length() % 4 != 0)
			return true;
		try
		{
			ArrayList<Burstables> burstables = new ArrayList<Burstables>();
			// Steps four characters at a time; the bound length - 4 still includes the last full
			// shard, and the % 4 check above leaves no partial tail.
			for (int o = 0; o <= levelDef.length() - 4; o += 4)
			{
				String shard = levelDef.substring(o, o + 4);
				// Parsed with the second argument false; a null result means the shard is not a
				// recognised burstable.
				Burstables b = Burstables.createBurstables(shard, false);
				
				if (b == null)
				{
					return true;
				}
				
				// A type listed in Burstables.forbiddenTypes rejects the whole definition even
				// though the shard parses.
				if (Arrays.asList(Burstables.forbiddenTypes).contains(b.getType()))
				{
					return true;
				}
				
				// The round trip through toString(true) rejects shards that parse but are not in
				// their canonical spelling, so two spellings of the same burstable cannot both
				// pass.
				if (Grid.gridLOCinGrid(b.gridLOC) 
						&& b.toString(true).equals(shard))
				{
					burstables.add(b);
				}
				else
				{
					return true;
				}
			}
			// Sorting with Grid.compLoc lets the loop below find repeated locations by comparing
			// neighbours only, which works as long as compLoc places equal locations together.
			Collections.sort(burstables, Grid.compLoc);
			for (int i = 0; i < burstables.size()-1; i++)
			{
				//grid locations can't be the same:
				if (burstables.get(i).gridLOC.equals(
						burstables.get(i+1).gridLOC))
				{
					return true;
				}
			}
			// The sorted list must serialise back to exactly levelDef, so valid shards that are
			// not in the order and form burstablesToString produces still make the definition
			// count as corrupt. The list is never empty here, because an empty string was rejected
			// at the start.
			String refire = Grid.burstablesToString(burstables);
			return !refire.equals(levelDef);
		}
		catch (Throwable T)
		{
			// any failure while parsing counts as corrupt
		}
		// Reached only after a Throwable during parsing; every other path returns inside the try.
		return true;
	}
	
	/**
	 * Accepts a comma-separated list in which every move is exactly two characters, a letter A to
	 * L then a digit 1 to 8. Example: "B1,F4" passes; "M1" fails on the letter, "A9" on the digit
	 * and "A10" on length. A null solution throws inside the try and counts as corrupt, as does an
	 * empty string, which splits into one empty move.
	 */
	public static boolean solutionDefinitionIsCorrupt(String solution)
	{
		/* checks if a solution definition is corrupt, returns true if it is, 
			false otherwise. true means the solution has to be ignored. */
		try 
		{
			// String.split drops trailing empty strings, so a trailing comma, as in "J2,J5,F3,",
			// adds no move and still passes; an empty move between two commas fails the length
			// test.
			String[] split = solution.split(",");
			for (String move : split) 
			{
				if (move.length() != 2)
					return true;
				char m = move.charAt(0);
				// Integer.parseInt throws NumberFormatException on a non-digit, including a lone
				// '+' or '-', and the catch below turns that into corrupt.
				int n = Integer.parseInt(move.substring(1, 2));
				if (!(m >= 'A' && m <= 'L'))
					return true;
				if (!(n >= 1 && n <= 8))
					return true;
			}
		}
		catch (Exception e)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Default overload: no ad, and the custom-level flags are reset.
	 */
	public static void load(String level)
	{
		load(level, false, true);
	}
	
	public static void load(String level, boolean displayAd)
	{
		load(level, displayAd, true);
	}
	
	
	/**
	 * Loads a definition string into Grid. It clears overlays and help state, may show an ad, and
	 * parses the string, then either starts the level or backs out when a built-in level parsed to
	 * an empty grid. Passing resetCustomLevelFlags as false keeps Grid's custom flags; the other
	 * overloads pass true.
	 */
	public static void load(String level, boolean displayAd, boolean resetCustomLevelFlags)
	{
		Grid.clearOverlays();
		if (resetCustomLevelFlags)
		{
			Grid.resetCustomFlags();
		}
		// Cleared before the grid is rebuilt; reset restores the old value after this method
		// returns.
		Grid.userHelpShown = false;
		BitmapManager.clearHelp();
		// An ad is wanted only when no help screen is pending, the player has reached
		// minimumHighestLevelForAds and the caller asked for one.
		boolean needAd = !Grid.displayHelp && highestLevel >= Level.minimumHighestLevelForAds
				&& displayAd;
		if (needAd)
		{
			// During play the ad is requested at once; in any other state it is deferred by
			// setting Grid.needAdOnce.
			if (Main.gameState == Main.GameState.PLAYING)
			{
				
				if (PopActivity.displayAd())
				{
					try 
					{
						// The calling thread pauses 300 milliseconds when PopActivity.displayAd
						// returns true; an interrupt or any other Throwable during the sleep is
						// ignored, and loading goes on.
						Thread.sleep(300);
					}
					catch (Throwable t)
					{
						
					}
				}
			}
			else
			{
				Grid.needAdOnce = true;
			}
		}
		// Cleared after the ad step and before parsing, so the parse starts from an empty grid.
		Grid.clear();
		// Saved before parsing, so reset reloads exactly this string even if the grid it produces
		// is empty.
		originDef = level;
		Grid.burstablesFromString(level);

		/* outside the custom world an empty grid means there 
		 * is no level to play here, so back out of it. */
		if (!MenuSystem.isCustomWorld() && 
				Grid.ADDisEmpty()) {
			MenuSystem.back();
		} 
		else {
			Grid.loadLevel();
			// Runs after Grid.loadLevel; reset then sets the fade flag false once more after this
			// method returns.
			Grid.resetWonCheckmarkFade();
		}
	}
	
	/**
	 * Returns the last level of the unbroken completed run from level 1. Example: levels 1 to 5
	 * complete and 6 not gives 5, even if 7 is complete; an incomplete level 1 gives 0. Slot 0 is
	 * skipped. If every slot from 1 to 450 were complete, the loop would finish and return
	 * completion.length, 451.
	 */
	private static int findHighestLevel()
	{
		for (int i = 1; i < Level.completion.length; i++)
		{
			if (!Level.isComplete(i))
				return i - 1;
		}
		return Level.completion.length;
	}
	
	public static boolean won(int level, int moves)
	{
		boolean newWorld = false;
		// Stores moves on a first win or when it beats the stored best, and only for a positive
		// count. Example: with 4 stored, a win in 3 stores 3 and a win in 5 leaves 4; a count of 0
		// never changes the slot.
		if ((!isComplete(level) || 
				isComplete(level) && completion[level] > moves) && moves > 0)
		{
			completion[level] = moves;
		}
		// Recomputed from completion rather than incremented, so a win that fills a gap can extend
		// the run by several levels at once: with 1 to 5 and 7 to 9 complete, winning 6 moves
		// highestLevel from 5 to 9.
		int newHigh = findHighestLevel();
		if (newHigh > highestLevel)
		{
			// Compares the world of the old run's end with the world of the next level to play.
			// worldIsLocked still sees the old highestLevel here, which is why highestLevel is
			// assigned only afterwards. Example: with highestLevel 24, winning level 25 gives
			// newHigh 25, oldW 1 and newW worldFromLevel(26) = 2; world 2 was locked under 24, so
			// newWorld becomes true.
			int oldW = worldFromLevel(highestLevel);
			int newW = worldFromLevel(newHigh + 1);
			if (oldW != newW && Level.worldIsLocked(newW))
			{
				newWorld = true;
			}
			else
			{
				newWorld = false;
			}
			highestLevel = newHigh;
		}
		// The highest level and this level's completion are written on every call, improved or
		// not, and commit writes them synchronously on the calling thread.
		SharedPreferences.Editor editor = PopActivity.settings.edit();
		editor.putInt(PopActivity.PREFS_HIGHEST_LEVEL, highestLevel);
		editor.putInt(PopActivity.PREFS_LEVEL_COMPLETION_+level, completion[level]);
		editor.commit();
		// True only when this win opened a world that was locked before it.
		return newWorld;
	}
	
	/**
	 * Returns the type introduced at level or, for any other level, the type introduced at the
	 * nearest help level before it, and Normal if neither exists. Example: level 5 is not a key,
	 * previousHelpLevel(5) is 4, so the result is Ball. For a level that is itself a key the
	 * direct lookup wins.
	 */
	public static Burstables.BurstType typeForLevel(int level)
	{
		Burstables.BurstType t = Level.levelTypes.get(level);
		if (t == null)
		{
			// previousHelpLevel returns -1 when there is no earlier key; levelTypes has no -1
			// entry, so the lookup yields null and falls back to Normal.
			t = Level.levelTypes.get(previousHelpLevel(level));
			if (t == null)
			{
				t = Burstables.BurstType.Normal;
			}
		}
		return t;
	}
	
	public static boolean helpExistsForLevel(int level)
	{
		// True only for the ten keys set in initHelp.
		return Arrays.binarySearch(levelTypeKeys, level) >= 0;
	}
	
	/**
	 * Returns the nearest help level strictly before startingLevel. For an exact hit at index k it
	 * returns the key at k - 1, so previousHelpLevel(7) is 4, not 7. For a miss, ~index is the
	 * insertion point, and the key just before it is returned: 30 has insertion point 7, giving
	 * 26. binarySearch returns -1 for anything below the first key and 0 for the first key itself,
	 * and both mean there is no earlier help level.
	 */
	public static int previousHelpLevel(int startingLevel)
	{
		int index = Arrays.binarySearch(Level.levelTypeKeys, startingLevel);
		if (index == -1 || index == 0)
		{
			return -1;
		}
		if (index < 0)
		{
			index = ~index;
		}
		return Level.levelTypeKeys[index-1];
	}
	
	/**
	 * Returns the nearest help level strictly after startingLevel, or -1. An exact hit steps
	 * forward one key, so 4 gives 7. A binarySearch result of -1, meaning startingLevel is below
	 * the first key 1, returns -1 directly.
	 */
	public static int nextHelpLevel(int startingLevel)
	{
		int index = Arrays.binarySearch(Level.levelTypeKeys, startingLevel);
		if (index == -1)
		{
			return -1;
		}
		if (index < 0)
		{
			// For a miss, the key at the insertion point is the next one, so step back one. With
			// keys 1,4,7: level 5 gives insertion point 2, which returns 7.
			index = ~index - 1;
		}
		// From the last key, 251, or from any level past it, there is no later key. Example: 300
		// has insertion point 10, which steps back to 9, the last index.
		if (index == Level.levelTypeKeys.length-1)
		{
			return -1;
		}
		return Level.levelTypeKeys[index+1];
	}
	
	public static boolean inited()
	{
		return Level.inited;
	}

	/**
	 * Only empties the cache, and typeIcon rebuilds each bitmap on its next call; it does nothing
	 * while the map has not been created.
	 */
	public static void clearHelpIcons()
	{
		if (typeIconsCache != null)
		{
			typeIconsCache.clear();	
		}
	}
	
	/**
	 * Fills the per-type tables in one block per type, each block setting the introducing level,
	 * help picture path, grab icon, sound and help image together. Each type is the value of
	 * exactly one levelTypes entry, which keeps typeLevels a one-to-one inverse. Adding a type
	 * means adding a full block, since typeIcon reads typeIcons for every type except Gravity.
	 */
	private static void initHelp()
	{
		levelTypes = new HashMap<Integer, Burstables.BurstType>();
		typePaths = new HashMap<Burstables.BurstType, String>();
		typeIcons = new HashMap<Burstables.BurstType, Integer>();
		typeIconsCache = new HashMap<Burstables.BurstType, Bitmap>();
		typeSounds = new HashMap<Burstables.BurstType, Integer>();
		typeHelps = new HashMap<Burstables.BurstType, Integer>();
		
		// Level 1 introduces Normal, so typeForLevel finds a key for the very first level.
		Level.levelTypes.put(1, Burstables.BurstType.Normal);
		Level.typePaths.put(Burstables.BurstType.Normal, "help/help2-normal.png");
		Level.typeIcons.put(Burstables.BurstType.Normal, BitmapManager.GRAB_NORMAL);
		Level.typeSounds.put(Burstables.BurstType.Normal, R.raw.fx_woosh5);
		Level.typeHelps.put(Burstables.BurstType.Normal, BitmapManager.HELP_NORMAL);
		
		Level.levelTypes.put(4, Burstables.BurstType.Ball);
		Level.typePaths.put(Burstables.BurstType.Ball, "help/help2-ball.png");
		Level.typeIcons.put(Burstables.BurstType.Ball, BitmapManager.GRAB_BALL);
		// -1 is stored instead of a sound resource; the same happens for Split below.
		Level.typeSounds.put(Burstables.BurstType.Ball, -1);
		Level.typeHelps.put(Burstables.BurstType.Ball, BitmapManager.HELP_BALL);
		
		Level.levelTypes.put(7, Burstables.BurstType.Gravity);
		Level.typePaths.put(Burstables.BurstType.Gravity, "help/help2-gravity.png");
		Level.typeIcons.put(Burstables.BurstType.Gravity, BitmapManager.GRAB_GRAVITY);
		Level.typeSounds.put(Burstables.BurstType.Gravity, R.raw.fx_thud);
		Level.typeHelps.put(Burstables.BurstType.Gravity, BitmapManager.HELP_GRAVITY);
		
		Level.levelTypes.put(10, Burstables.BurstType.ChainReaction);
		Level.typePaths.put(Burstables.BurstType.ChainReaction, "help/help2-chain.png");
		Level.typeIcons.put(Burstables.BurstType.ChainReaction, BitmapManager.GRAB_CHAIN);
		Level.typeSounds.put(Burstables.BurstType.ChainReaction, R.raw.fx_reaction2);
		Level.typeHelps.put(Burstables.BurstType.ChainReaction, BitmapManager.HELP_CHAIN);
		
		Level.levelTypes.put(16, Burstables.BurstType.Bubble);
		Level.typePaths.put(Burstables.BurstType.Bubble, "help/help2-bubble.png");
		Level.typeIcons.put(Burstables.BurstType.Bubble, BitmapManager.GRAB_BUBBLE);
		Level.typeSounds.put(Burstables.BurstType.Bubble, R.raw.fx_pop);
		Level.typeHelps.put(Burstables.BurstType.Bubble, BitmapManager.HELP_BUBBLE);
		
		Level.levelTypes.put(23, Burstables.BurstType.Devour);
		Level.typePaths.put(Burstables.BurstType.Devour, "help/help2-devour.png");
		Level.typeIcons.put(Burstables.BurstType.Devour, BitmapManager.GRAB_DEVOUR);
		Level.typeSounds.put(Burstables.BurstType.Devour, R.raw.fx_devour);
		Level.typeHelps.put(Burstables.BurstType.Devour, BitmapManager.HELP_DEVOUR);
		
		Level.levelTypes.put(26, Burstables.BurstType.Cannon);
		Level.typePaths.put(Burstables.BurstType.Cannon, "help/help2-cannon.png");
		Level.typeIcons.put(Burstables.BurstType.Cannon, BitmapManager.GRAB_CANNON);
		Level.typeSounds.put(Burstables.BurstType.Cannon, R.raw.fx_thud);
		Level.typeHelps.put(Burstables.BurstType.Cannon, BitmapManager.HELP_CANNON);

		Level.levelTypes.put(76, Burstables.BurstType.Split);
		Level.typePaths.put(Burstables.BurstType.Split, "help/help2-split.png");
		Level.typeIcons.put(Burstables.BurstType.Split, BitmapManager.GRAB_SPLIT);
		Level.typeSounds.put(Burstables.BurstType.Split, -1);
		Level.typeHelps.put(Burstables.BurstType.Split, BitmapManager.HELP_SPLIT);
		
		Level.levelTypes.put(151, Burstables.BurstType.Burst);
		Level.typePaths.put(Burstables.BurstType.Burst, "help/help2-burst.png");
		Level.typeIcons.put(Burstables.BurstType.Burst, BitmapManager.GRAB_BURST);
		// The fireball sound is drawn once from SoundManager2.fireballs when initHelp runs and
		// then stays fixed. Math.random() is always below 1, so the index stays inside the array.
		Level.typeSounds.put(Burstables.BurstType.Burst, 
				SoundManager2.fireballs[(int) (Math.random() * SoundManager2.fireballs.length)]);
		Level.typeHelps.put(Burstables.BurstType.Burst, BitmapManager.HELP_BURST);

		Level.levelTypes.put(251, Burstables.BurstType.Push);
		Level.typePaths.put(Burstables.BurstType.Push, "help/help2-push.png");
		Level.typeIcons.put(Burstables.BurstType.Push, BitmapManager.GRAB_PUSH);
		Level.typeSounds.put(Burstables.BurstType.Push, R.raw.fx_push_block);
		Level.typeHelps.put(Burstables.BurstType.Push, BitmapManager.HELP_PUSH);
		
		// The keys come out of a HashMap, whose iteration order is unspecified, so they must be
		// sorted before any binarySearch.
		Level.levelTypeKeys = Level.levelTypes.keySet().toArray(new Integer[0]);
		Arrays.sort(Level.levelTypeKeys);
		
		Level.typeLevels = new HashMap<Burstables.BurstType, Integer>();
		// Built from the sorted keys; if two levels introduced the same type, the later key would
		// overwrite the earlier one here.
		for (int k : Level.levelTypeKeys)
		{
			Level.typeLevels.put(levelTypes.get(k), k);
		}
	}
	
	/**
	 * Returns the cached icon for t and rebuilds it when it is absent or recycled. Gravity is
	 * built from GRAB_GRAVITY rotated 90 degrees into a new bitmap with filtering on; every other
	 * type loads the bitmap id stored in typeIcons. The rebuilt bitmap replaces the cache entry.
	 */
	public static Bitmap typeIcon(Burstables.BurstType t)
	{
		Bitmap b = typeIconsCache.get(t);
		if (b == null || b.isRecycled())
		{
			switch (t)
			{
				case Gravity:
					// gravity icon is shown rotated a quarter turn
					b = BitmapManager.returnBitmap(BitmapManager.GRAB_GRAVITY);
					Matrix m = new Matrix();
					m.setRotate(90f);
					// setRotate(90f) turns about the origin, and createBitmap sizes the result to
					// the transformed bounds, so the icon's width and height are swapped.
					b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
					break;
				default:
					b = BitmapManager.returnBitmap(Level.typeIcons.get(t));
					break;
			}
			typeIconsCache.put(t, b);
		}
		return b;
	}
	
	/**
	 * Builds every static table once: help maps, cloud positions, the 300 level definitions,
	 * solutions, author names and solution lengths, and last of all each slot's saved completion.
	 * inited is set before any work, so a reentrant call during building returns at once. It reads
	 * PopActivity.settings, which therefore must exist before Level is first used.
	 */
	private static void init()
	{
		if (!inited)
		{
			inited = true;
			
			initHelp();
			
			Level.cloudInit = new Vec2d[2][];
			// Length worldCount() + 1 = 13, so world numbers 1 to 12 index directly; only 1 to 4
			// are given here.
			Level.cloudInit[0] = new Vec2d[Level.worldCount()+1];
			Level.cloudInit[0][1] = new Vec2d(320.01599999999996, 304.0);
			Level.cloudInit[0][2] = new Vec2d(264.0, 200.0);
			Level.cloudInit[0][3] = new Vec2d(159.98399999999998, 360.0);
			Level.cloudInit[0][4] = new Vec2d(240.0, 400.0);
			// Row 1 takes row 0's length, so both rows cover the same worlds.
			Level.cloudInit[1] = new Vec2d[Level.cloudInit[0].length];
			Level.cloudInit[1][1] = new Vec2d(153.6, 408.0);
			Level.cloudInit[1][2] = new Vec2d(336.0, 384.0);
			Level.cloudInit[1][3] = new Vec2d(360.0, 360.0);
			Level.cloudInit[1][4] = new Vec2d(312.0, 280.0);
			
			// fill the remaining worlds by repeating the defined cloud positions
			int lastC = -1;
			for (int i = 0; i < Level.cloudInit.length; i++)
			{
				for (int j = 0; j < Level.cloudInit[i].length; j++)
				{
					if (Level.cloudInit[i][j] == null)
					{
						// lastC holds the highest set index seen so far in the row. With positions
						// 1 to 4 set, slot 5 takes (4 % 4) + 1 = 1, slot 6 takes 2, and so on to
						// slot 12, which takes 4, so world w uses position ((w - 1) mod 4) + 1.
						// Slot 0 comes first with lastC at -1; (-1) % (-1) is 0 in Java, so it
						// copies slot 1. The copies are references to the same Vec2d objects, not
						// new ones.
						Level.cloudInit[i][j] =
								Level.cloudInit[i][(j-1)%lastC+1];
					}
					else if (lastC < j)
					{
						lastC = j;
					}
				}
				// Reset so that row 1 starts its own count.
				lastC = -1;
			}
			
			// Level n's string sits at index n, matching fromPair numbering, so levels 1 to 25
			// form world 1. Each type named in these strings must be one that
			// Grid.burstablesFromString understands.
			Level.levels[1] = "3,1,normal|0,5,normal|3,5,normal|6,5,normal|3,9,normal|";
			Level.levels[2] = "0,1,normal|3,1,normal|0,5,normal|3,5,normal|6,5,normal|3,9,normal|";
			Level.levels[3] = "5,3,normal|1,5,normal|2,5,normal|6,5,normal|5,7,normal|";
			Level.levels[4] = "1,2,normal|5,2,normal|1,5,normal|4,5,ball|5,5,ball|1,8,normal|";
			Level.levels[5] = "2,4,normal|4,4,ball|6,4,normal|2,6,ball|4,6,normal|6,6,ball|2,8,normal|4,8,ball|6,8,normal|";
			Level.levels[6] = "2,2,normal|2,3,ball|4,6,normal|2,7,normal|";
			// First definition to use the four-field form, in which gravity carries an extra
			// number after the type; split does the same from level 76.
			Level.levels[7] = "2,0,gravity,1|2,6,normal|4,6,normal|5,6,normal|2,10,normal|3,10,normal|";
			Level.levels[8] = "1,1,gravity,1|6,1,gravity,1|1,5,normal|6,5,normal|1,8,normal|3,8,normal|6,9,normal|";
			Level.levels[9] = "1,1,gravity,1|1,2,normal|4,2,normal|5,2,normal|3,7,normal|1,8,normal|3,8,normal|2,9,normal|";
			// Level 10 is the key initHelp maps to ChainReaction, which these definitions spell as
			// chain.
			Level.levels[10] = "3,4,normal|1,6,normal|3,6,chain|5,6,chain|3,8,normal|";
			Level.levels[11] = "2,2,normal|4,2,normal|3,4,normal|1,5,chain|5,5,chain|3,6,normal|2,8,normal|4,8,normal|";
			Level.levels[12] = "4,2,normal|3,4,chain|2,5,chain|1,6,chain|6,6,normal|3,7,normal|4,9,chain|";
			Level.levels[13] = "1,2,chain|5,3,normal|7,5,normal|0,6,normal|2,6,chain|3,6,chain|5,7,normal|1,10,chain|";
			Level.levels[14] = "3,3,chain|3,4,normal|6,5,normal|3,7,normal|0,8,chain|2,8,chain|4,9,chain|6,9,chain|4,11,chain|";
			Level.levels[15] = "2,1,normal|4,1,normal|6,1,normal|7,1,normal|3,5,gravity,1|1,6,chain|3,6,chain|1,8,normal|3,8,chain|3,10,chain|";
			Level.levels[16] = "4,2,normal|1,5,normal|2,5,bubble|4,5,normal|7,5,normal|4,8,normal|";
			Level.levels[17] = "3,3,normal|6,3,normal|3,5,bubble|1,6,normal|3,6,bubble|5,6,normal|7,6,normal|";
			Level.levels[18] = "3,1,normal|3,3,bubble|0,5,normal|1,5,bubble|3,5,normal|5,5,bubble|7,5,normal|3,7,bubble|3,9,normal|";
			Level.levels[19] = "0,2,normal|3,3,gravity,1|3,4,bubble|0,6,normal|3,6,gravity,1|3,7,bubble|1,8,normal|";
			Level.levels[20] = "3,2,gravity,1|3,3,bubble|2,5,normal|5,5,bubble|1,7,bubble|4,7,normal|3,9,bubble|3,10,gravity,3|";
			Level.levels[21] = "3,0,gravity,1|3,1,bubble|0,2,normal|3,3,gravity,1|3,4,bubble|0,6,normal|3,6,gravity,1|3,7,bubble|1,8,normal|3,9,gravity,1|3,10,bubble|4,11,normal|";
			Level.levels[22] = "5,2,normal|5,3,bubble|3,4,bubble|6,4,normal|0,5,bubble|2,5,chain|4,5,chain|5,5,chain|7,5,normal|3,6,normal|6,6,ball|5,8,ball|";
			Level.levels[23] = "3,1,normal|3,3,normal|1,5,normal|3,5,devour|5,5,normal|7,5,normal|3,7,normal|3,9,normal|";
			Level.levels[24] = "5,3,normal|1,5,normal|2,5,devour|6,5,normal|5,7,normal|";
			Level.levels[25] = "4,2,devour|6,2,devour|0,4,devour|2,4,devour|2,6,devour|4,6,devour|0,8,devour|6,8,devour|0,10,ball|2,10,ball|4,10,ball|6,10,ball|";
			// Level 26 opens world 2, since fromPair(2, 1) = 26, and is also the Cannon help key.
			Level.levels[26] = "2,3,normal|3,3,normal|5,5,normal|1,6,normal|3,6,cannon|5,6,normal|1,7,normal|3,9,normal|4,9,normal|";
			Level.levels[27] = "3,0,normal|2,2,normal|4,2,normal|3,3,normal|1,5,normal|5,5,normal|0,6,normal|3,6,cannon|6,6,normal|1,7,normal|5,7,normal|3,8,normal|2,9,normal|4,9,normal|";
			Level.levels[28] = "3,1,normal|4,1,normal|4,3,normal|5,3,normal|0,4,normal|7,4,normal|0,5,normal|2,5,normal|4,5,cannon|7,5,normal|2,6,normal|1,7,normal|5,7,cannon|7,7,normal|1,8,normal|6,8,normal|4,9,normal|5,9,normal|3,11,normal|4,11,normal|";
			Level.levels[29] = "3,0,normal|2,1,normal|4,1,normal|0,2,normal|1,2,normal|3,2,cannon|5,2,normal|6,2,normal|4,6,normal|5,6,normal|2,7,normal|3,7,normal|4,9,normal|1,10,ball|3,10,normal|";
			Level.levels[30] = "2,4,normal|5,5,normal|0,6,normal|2,6,devour|3,6,normal|7,6,normal|5,7,normal|2,8,normal|";
			Level.levels[31] = "3,3,normal|5,5,gravity,1|3,6,devour|5,6,bubble|1,8,normal|5,8,ball|3,9,normal|5,10,normal|";
			Level.levels[32] = "2,1,chain|3,2,normal|1,4,chain|5,4,normal|0,5,normal|3,5,normal|6,5,normal|7,5,chain|1,6,normal|4,6,normal|2,8,chain|3,9,normal|2,10,normal|";
			Level.levels[33] = "2,0,gravity,1|2,1,normal|4,1,normal|5,7,normal|0,8,gravity,0|1,8,normal|4,8,normal|5,9,normal|2,10,ball|1,11,normal|3,11,normal|";
			Level.levels[34] = "3,0,gravity,1|3,1,normal|5,1,normal|1,3,normal|2,3,normal|5,3,normal|5,5,normal|5,7,normal|3,8,ball|5,8,normal|4,9,normal|";
			Level.levels[35] = "3,2,normal|5,2,normal|4,4,normal|3,5,normal|2,6,normal|4,6,normal|1,7,normal|5,7,normal|5,8,normal|";
			Level.levels[36] = "4,3,normal|3,4,ball|2,5,normal|1,6,normal|3,6,cannon|6,6,ball|0,7,ball|7,7,ball|3,8,normal|1,9,normal|4,9,normal|";
			Level.levels[37] = "2,2,normal|4,2,normal|1,3,normal|5,3,normal|0,4,normal|4,4,cannon|6,4,normal|0,5,normal|2,5,normal|5,5,normal|5,7,normal|4,8,normal|";
			Level.levels[38] = "3,0,normal|3,1,normal|4,3,devour|2,4,normal|3,5,cannon|4,6,normal|2,7,devour|3,9,normal|3,10,normal|";
			Level.levels[39] = "4,0,normal|4,1,chain|6,1,normal|3,2,normal|5,2,normal|3,3,normal|5,3,normal|2,4,normal|4,5,normal|6,6,normal|3,7,normal|5,7,normal|3,8,normal|5,8,normal|2,9,normal|4,9,chain|4,11,normal|";
			Level.levels[40] = "1,1,normal|2,2,normal|3,2,ball|1,5,normal|3,5,gravity,1|5,5,normal|1,6,normal|3,6,gravity,3|5,6,normal|3,9,ball|4,9,normal|5,10,normal|";
			Level.levels[41] = "4,3,normal|2,4,normal|3,4,normal|0,6,normal|2,6,normal|4,6,chain|6,6,normal|2,8,normal|3,8,normal|1,9,normal|4,9,normal|6,9,normal|";
			Level.levels[42] = "2,2,normal|5,2,normal|1,3,normal|2,6,normal|4,6,normal|1,7,normal|3,7,normal|5,7,ball|0,8,normal|5,8,normal|7,8,normal|5,10,normal|";
			Level.levels[43] = "7,3,ball|4,4,cannon|3,5,cannon|2,6,cannon|4,6,normal|4,11,ball|";
			Level.levels[44] = "2,0,normal|5,0,normal|2,1,normal|4,1,normal|3,2,ball|6,2,normal|3,3,gravity,3|6,3,normal|2,5,ball|6,5,normal|2,6,gravity,3|6,6,normal|";
			Level.levels[45] = "3,3,normal|4,5,normal|1,6,normal|3,6,normal|5,6,normal|3,8,normal|4,8,normal|6,8,normal|4,10,normal|3,11,normal|";
			Level.levels[46] = "2,1,normal|1,2,normal|3,2,normal|6,2,normal|0,5,normal|2,5,devour|4,5,normal|2,7,normal|6,7,normal|3,8,normal|";
			Level.levels[47] = "2,3,normal|3,4,normal|5,4,normal|0,6,normal|2,6,normal|4,6,normal|0,7,normal|5,7,normal|7,7,normal|3,8,normal|5,8,normal|2,9,normal|3,11,normal|5,11,normal|";
			Level.levels[48] = "3,1,normal|0,2,normal|5,2,chain|2,4,chain|3,5,normal|5,5,gravity,1|3,6,normal|5,6,ball|2,8,chain|3,8,chain|5,8,chain|7,8,chain|2,10,chain|4,10,ball|2,11,ball|5,11,ball|";
			Level.levels[49] = "4,0,normal|3,1,normal|5,1,normal|2,2,normal|1,3,normal|3,3,normal|0,4,normal|2,4,cannon|4,4,normal|1,5,normal|3,5,normal|7,5,normal|0,6,normal|2,6,normal|4,6,cannon|6,6,normal|1,7,normal|3,7,normal|5,7,normal|7,7,normal|4,8,normal|1,11,normal|6,11,normal|";
			Level.levels[50] = "3,1,normal|3,3,normal|4,4,normal|2,6,normal|3,6,devour|6,6,normal|0,8,normal|3,8,cannon|7,8,normal|1,9,normal|4,9,normal|7,9,normal|3,10,normal|";
			Level.levels[51] = "0,4,normal|5,4,normal|2,6,normal|6,6,normal|3,7,normal|0,8,normal|2,8,normal|4,8,cannon|6,8,normal|0,11,normal|3,11,normal|4,11,normal|";
			Level.levels[52] = "2,0,chain|2,1,chain|2,3,chain|2,4,chain|3,5,normal|2,6,gravity,1|5,6,normal|0,7,normal|2,7,bubble|4,8,normal|2,9,chain|1,11,chain|3,11,chain|4,11,chain|7,11,chain|";
			Level.levels[53] = "2,0,normal|2,2,normal|2,3,normal|4,3,cannon|3,4,cannon|2,5,cannon|4,5,normal|7,5,normal|4,6,normal|";
			Level.levels[54] = "2,1,normal|3,2,normal|3,3,normal|1,4,normal|2,4,normal|0,5,normal|7,5,normal|5,6,normal|6,6,normal|4,7,normal|4,8,normal|5,9,normal|";
			Level.levels[55] = "4,0,normal|5,0,normal|3,1,ball|1,3,normal|7,3,normal|1,4,normal|5,4,cannon|7,4,ball|2,5,ball|4,5,ball|1,6,normal|3,6,normal|5,6,ball|3,8,ball|4,9,normal|5,9,normal|";
			Level.levels[56] = "2,3,normal|4,3,bubble|4,4,bubble|3,5,bubble|5,5,normal|4,6,bubble|2,7,chain|";
			Level.levels[57] = "3,0,normal|0,2,gravity,1|7,2,gravity,1|0,3,normal|5,3,devour|7,3,normal|4,4,cannon|2,6,cannon|3,11,normal|";
			Level.levels[58] = "3,1,gravity,1|3,2,bubble|3,4,gravity,1|3,5,bubble|2,6,gravity,1|4,6,gravity,1|2,7,bubble|4,7,bubble|2,9,bubble|4,9,bubble|3,10,bubble|3,11,bubble|";
			Level.levels[59] = "1,3,normal|3,3,normal|6,3,normal|4,6,normal|5,9,normal|7,9,normal|";
			Level.levels[60] = "2,1,normal|3,2,normal|0,4,normal|2,4,normal|5,4,normal|3,5,normal|6,5,normal|4,6,normal|7,6,normal|2,7,normal|3,8,normal|4,9,normal|";
			Level.levels[61] = "3,1,gravity,1|3,2,bubble|3,4,ball|2,5,gravity,1|2,6,bubble|4,6,gravity,1|4,7,ball|2,8,bubble|0,9,chain|3,9,normal|6,9,normal|4,10,ball|3,11,normal|";
			Level.levels[62] = "2,0,ball|7,4,ball|0,5,ball|2,5,cannon|4,5,cannon|3,6,cannon|2,7,cannon|4,7,cannon|4,11,ball|";
			Level.levels[63] = "5,0,chain|3,2,normal|7,2,chain|1,4,gravity,1|1,5,normal|0,6,chain|2,6,chain|5,6,ball|6,6,normal|4,8,normal|7,8,normal|0,9,ball|2,9,ball|0,10,ball|2,10,ball|1,11,ball|";
			Level.levels[64] = "3,2,normal|4,2,normal|6,4,gravity,1|2,5,normal|4,5,normal|6,5,normal|4,7,normal|7,9,ball|6,10,ball|";
			Level.levels[65] = "4,0,normal|1,1,gravity,1|3,1,normal|6,1,normal|1,2,normal|7,2,normal|4,4,normal|7,4,normal|2,5,normal|3,7,normal|4,8,ball|4,9,ball|3,10,ball|";
			Level.levels[66] = "3,2,normal|4,2,normal|6,3,normal|1,4,normal|4,5,chain|6,6,ball|2,7,normal|4,7,chain|4,8,chain|6,9,ball|4,10,chain|4,11,chain|";
			Level.levels[67] = "5,3,cannon|2,4,cannon|4,5,cannon|6,6,cannon|3,7,cannon|";
			Level.levels[68] = "2,2,normal|0,3,ball|6,3,ball|4,5,normal|1,6,normal|5,6,ball|4,7,normal|2,8,normal|3,9,ball|5,9,normal|";
			Level.levels[69] = "5,2,gravity,1|0,3,gravity,1|2,3,devour|5,3,ball|7,3,gravity,1|0,4,ball|3,4,devour|7,4,ball|0,7,ball|4,7,devour|7,7,ball|5,11,chain|";
			Level.levels[70] = "7,1,normal|7,3,bubble|0,4,bubble|1,5,normal|3,5,bubble|4,5,normal|6,5,bubble|7,5,normal|2,7,normal|";
			Level.levels[71] = "3,0,normal|1,1,normal|5,1,chain|3,2,chain|0,4,bubble|4,4,normal|2,6,normal|7,6,bubble|3,8,chain|1,9,chain|5,9,normal|3,10,normal|";
			Level.levels[72] = "2,0,ball|4,0,ball|1,1,ball|5,1,ball|4,2,ball|1,3,ball|3,3,ball|5,3,ball|0,4,ball|4,4,cannon|6,4,ball|1,5,ball|5,5,ball|0,6,ball|2,6,cannon|4,6,ball|7,6,ball|1,7,ball|6,7,ball|0,8,ball|4,8,cannon|7,8,ball|0,9,ball|3,9,ball|6,9,ball|2,10,ball|5,10,ball|4,11,ball|";
			Level.levels[73] = "1,0,gravity,1|1,1,bubble|2,2,gravity,1|6,2,normal|2,3,bubble|3,4,gravity,1|3,5,bubble|4,6,gravity,1|4,7,bubble|5,8,gravity,1|5,9,bubble|0,11,normal|2,11,normal|7,11,normal|";
			Level.levels[74] = "3,0,chain|3,1,chain|1,2,normal|4,2,normal|1,3,ball|3,3,chain|0,4,ball|3,4,chain|6,4,ball|1,5,ball|5,5,ball|1,6,ball|3,6,chain|5,6,ball|0,7,ball|3,7,chain|6,7,ball|0,8,ball|2,8,ball|7,8,normal|1,9,ball|3,9,chain|5,9,ball|1,10,ball|5,10,ball|0,11,normal|4,11,normal|7,11,normal|";
			Level.levels[75] = "0,0,normal|7,0,normal|1,1,normal|6,1,normal|0,2,normal|2,2,normal|5,2,normal|7,2,normal|1,3,normal|3,3,normal|4,3,normal|6,3,normal|0,4,normal|2,4,normal|5,4,normal|7,4,normal|1,5,normal|3,5,normal|4,5,normal|6,5,normal|0,6,normal|2,6,normal|5,6,normal|7,6,normal|1,7,normal|3,7,normal|4,7,normal|6,7,normal|0,8,normal|2,8,normal|5,8,normal|7,8,normal|1,9,normal|3,9,normal|4,9,normal|6,9,normal|2,10,normal|5,10,normal|3,11,normal|4,11,normal|";
			
			// Level 76 opens world 4, since fromPair(4, 1) = 76, and is the Split help key.
			Level.levels[76] = "1,6,normal|3,6,split,1|5,6,normal|";
			Level.levels[77] = "2,3,normal|2,5,split,1|4,5,normal|6,5,normal|2,7,normal|4,7,normal|";
			Level.levels[78] = "2,4,gravity,1|0,5,normal|2,5,split,0|5,5,normal|3,7,normal|2,8,normal|";
			Level.levels[79] = "3,2,normal|2,5,split,0|4,5,normal|2,6,normal|3,7,normal|";
			Level.levels[80] = "1,5,normal|3,5,split,1|6,5,normal|3,6,normal|4,7,normal|6,7,chain|3,8,normal|";
			Level.levels[81] = "2,4,normal|4,4,split,1|0,6,normal|2,6,split,1|4,6,split,0|7,6,normal|2,9,normal|4,9,normal|6,9,normal|";
			Level.levels[82] = "3,2,gravity,1|3,3,normal|5,3,normal|2,7,normal|3,7,split,1|5,7,normal|3,9,ball|";
			Level.levels[83] = "4,1,normal|5,2,normal|3,3,normal|2,4,normal|4,4,split,0|3,5,normal|2,6,normal|4,6,cannon|6,6,normal|3,7,normal|5,7,normal|4,8,normal|";
			Level.levels[84] = "3,3,normal|6,3,chain|3,5,ball|6,5,chain|1,6,normal|3,6,split,1|6,7,normal|3,8,normal|";
			Level.levels[85] = "5,4,ball|1,5,normal|6,5,ball|0,6,split,1|2,6,split,0|3,6,split,1|5,6,cannon|7,6,ball|1,7,normal|6,7,ball|5,8,ball|2,10,chain|4,10,normal|";
			Level.levels[86] = "4,3,normal|4,4,split,0|1,5,normal|3,5,normal|6,5,normal|0,6,normal|2,6,split,0|4,6,cannon|6,6,split,0|4,8,split,0|5,9,normal|4,10,normal|";
			Level.levels[87] = "5,1,chain|5,3,chain|4,4,normal|1,5,normal|3,5,normal|4,6,gravity,1|0,7,chain|2,7,split,1|4,7,chain|6,7,chain|5,8,normal|";
			Level.levels[88] = "0,1,normal|1,2,normal|4,2,normal|3,5,normal|5,5,normal|2,6,normal|4,6,cannon|6,6,normal|3,7,normal|5,7,normal|0,8,normal|4,8,normal|4,10,normal|7,10,normal|";
			Level.levels[89] = "2,1,gravity,1|4,1,gravity,1|6,1,gravity,1|2,2,bubble|4,2,bubble|6,2,bubble|2,6,split,1|6,6,split,1|1,7,normal|5,7,ball|7,7,ball|2,8,normal|4,8,split,1|6,8,ball|";
			Level.levels[90] = "1,0,gravity,1|6,0,gravity,1|1,1,bubble|6,1,bubble|2,2,gravity,1|5,2,gravity,1|2,3,bubble|5,3,bubble|6,5,split,1|5,6,split,1|5,7,split,0|2,8,split,0|1,9,split,1|";
			Level.levels[91] = "3,3,gravity,1|1,4,normal|3,4,split,0|5,4,normal|0,6,gravity,0|1,6,split,1|5,6,split,1|6,6,gravity,2|1,8,normal|3,8,split,0|5,8,normal|3,9,gravity,3|";
			Level.levels[92] = "2,0,gravity,1|2,1,bubble|6,3,normal|2,4,split,0|1,5,normal|3,5,normal|1,6,normal|3,6,normal|2,7,normal|2,8,normal|4,10,normal|3,11,normal|5,11,chain|7,11,chain|";
			Level.levels[93] = "3,2,chain|2,5,chain|2,7,split,0|0,8,normal|3,8,split,1|3,10,normal|0,11,chain|";
			Level.levels[94] = "3,0,ball|2,1,ball|4,1,ball|3,2,split,1|3,3,split,0|6,4,ball|1,5,split,0|3,5,cannon|5,5,split,1|7,5,ball|1,6,split,1|6,6,ball|3,7,split,1|3,8,split,0|1,9,ball|2,9,ball|4,9,ball|5,9,ball|3,10,ball|3,11,ball|";
			Level.levels[95] = "3,0,gravity,1|3,1,bubble|3,3,split,1|2,4,ball|4,4,ball|1,5,ball|3,5,cannon|5,5,ball|3,7,split,1|3,8,split,1|2,9,ball|3,10,split,1|2,11,ball|4,11,ball|";
			Level.levels[96] = "3,3,chain|3,5,chain|6,5,ball|5,6,split,1|3,7,normal|5,7,ball|3,9,normal|7,10,ball|5,11,normal|7,11,chain|";
			Level.levels[97] = "0,3,gravity,1|5,3,gravity,1|7,3,gravity,1|0,4,normal|3,4,devour|5,4,normal|7,4,normal|0,7,split,1|5,7,split,1|7,7,split,1|5,8,split,1|7,8,split,1|0,9,split,1|0,10,split,1|5,10,split,1|7,10,split,1|";
			Level.levels[98] = "4,0,gravity,1|4,1,bubble|2,3,normal|4,3,split,0|3,4,normal|2,5,split,0|4,5,normal|2,6,split,1|2,8,bubble|2,9,gravity,3|";
			Level.levels[99] = "2,1,normal|7,1,ball|0,2,normal|4,2,normal|2,5,split,0|4,5,split,0|6,5,normal|2,6,bubble|4,6,bubble|2,8,normal|4,8,normal|6,10,normal|";
			Level.levels[100] = "3,0,gravity,1|3,1,bubble|3,3,gravity,1|3,4,bubble|7,6,normal|3,7,split,1|5,7,ball|7,7,ball|2,8,ball|4,8,ball|6,8,ball|3,9,ball|";
			// Level 101 opens world 5.
			Level.levels[101] = "3,1,normal|0,5,normal|3,5,normal|6,5,normal|0,1,normal|6,11,normal|3,11,normal|3,0,gravity,1|6,8,normal|";
			Level.levels[102] = "1,4,gravity,1|5,4,gravity,1|0,1,normal|6,1,normal|3,5,normal|1,5,normal|5,5,normal|1,7,normal|5,7,normal|0,11,normal|6,11,normal|1,11,bubble|5,11,bubble|";
			Level.levels[103] = "0,11,normal|7,0,normal|7,11,normal|0,0,normal|2,11,normal|7,2,normal|0,10,ball|6,0,ball|1,1,cannon|2,2,normal|2,9,split,0|7,9,split,0|5,11,split,0|5,2,split,0|";
			Level.levels[104] = "3,1,normal|0,5,normal|6,5,normal|3,9,normal|5,2,devour|1,8,devour|3,8,split,0|3,2,split,0|0,9,normal|5,5,split,1|1,5,split,1|6,1,normal|3,5,chain|5,9,chain|1,2,chain|";
			Level.levels[105] = "0,11,normal|7,0,normal|0,0,normal|2,11,normal|0,10,ball|6,0,ball|1,1,cannon|2,9,split,0|7,9,split,0|5,11,split,0|7,11,normal|2,7,chain|7,7,chain|7,4,normal|2,4,normal|5,4,split,0|7,2,split,0|2,2,split,0|";
			Level.levels[106] = "1,9,normal|5,9,normal|1,1,normal|5,1,normal|0,5,chain|6,5,chain|3,5,normal|3,8,chain|3,2,chain|3,10,bubble|3,0,bubble|2,9,normal|4,9,normal|4,1,normal|2,1,normal|5,5,bubble|1,5,bubble|3,3,bubble|3,7,bubble|";
			Level.levels[107] = "3,3,bubble|3,2,gravity,1|7,7,devour|0,7,devour|7,6,devour|0,6,devour|0,0,devour|7,0,devour|7,1,devour|3,7,ball|7,3,devour|3,0,normal|5,0,devour|";
			Level.levels[108] = "4,11,ball|3,9,ball|4,9,ball|2,8,ball|5,8,ball|2,10,ball|5,10,ball|1,6,normal|6,6,normal|6,7,normal|1,7,normal|7,9,normal|0,9,normal|6,11,normal|7,11,normal|0,11,normal|1,11,normal|0,8,chain|7,8,chain|4,7,ball|3,11,ball|4,5,normal|3,7,ball|3,3,chain|3,1,bubble|3,0,gravity,1|3,5,split,0|";
			Level.levels[109] = "0,0,gravity,1|2,0,normal|1,11,normal|2,11,normal|3,10,normal|3,9,normal|4,11,normal|5,11,normal|6,10,normal|6,9,normal|5,8,normal|4,8,normal|2,8,normal|1,8,normal|0,1,bubble|7,11,cannon|4,0,ball|4,2,gravity,1|4,3,bubble|6,2,normal|1,5,chain|5,5,chain|7,1,normal|0,10,chain|0,9,normal|";
			Level.levels[110] = "3,5,split,1|3,7,bubble|3,3,split,0|3,0,normal|7,3,normal|1,3,bubble|7,0,normal|0,5,normal|0,0,normal|5,5,ball|";
			Level.levels[111] = "6,6,chain|6,3,bubble|6,2,gravity,1|0,3,normal|0,0,normal|6,11,chain|4,7,normal|2,6,split,0|4,0,bubble|1,6,normal|";
			Level.levels[112] = "3,4,normal|4,5,normal|5,6,normal|6,7,normal|2,5,normal|1,6,normal|0,7,normal|1,8,normal|3,8,normal|5,8,normal|3,6,cannon|0,9,normal|";
			Level.levels[113] = "3,0,split,0|3,6,chain|2,4,normal|6,4,normal|6,5,split,0|3,2,bubble|3,11,normal|0,5,ball|1,5,split,1|";
			Level.levels[114] = "3,1,normal|0,5,normal|6,5,normal|3,6,normal|3,4,bubble|3,3,devour|3,9,split,0|";
			Level.levels[115] = "3,4,normal|4,5,normal|5,6,normal|6,7,normal|2,5,normal|1,6,normal|0,7,normal|1,8,normal|3,8,normal|5,8,normal|3,6,cannon|0,9,normal|0,2,normal|2,2,normal|4,2,normal|6,2,normal|0,1,gravity,1|2,1,gravity,1|4,1,gravity,1|6,1,gravity,1|6,11,devour|0,11,normal|3,11,normal|";
			Level.levels[116] = "3,3,bubble|3,2,gravity,1|7,7,devour|0,7,devour|0,6,devour|7,0,devour|7,1,devour|3,7,ball|7,3,devour|3,0,normal|5,0,devour|5,3,bubble|5,11,normal|2,11,normal|0,2,normal|0,4,normal|5,4,normal|6,6,devour|";
			Level.levels[117] = "0,7,gravity,0|1,7,bubble|3,7,cannon|6,7,gravity,2|5,7,bubble|3,4,bubble|3,11,gravity,3|3,10,bubble|3,3,gravity,1|7,3,normal|7,2,normal|3,0,ball|3,1,ball|6,4,bubble|";
			Level.levels[118] = "7,0,gravity,1|0,0,gravity,1|7,1,bubble|0,1,bubble|7,10,bubble|0,10,bubble|7,5,normal|0,5,normal|3,0,normal|3,11,normal|3,5,chain|3,6,normal|3,3,bubble|3,1,normal|7,11,gravity,3|0,11,gravity,3|";
			Level.levels[119] = "3,11,chain|7,6,chain|0,6,chain|3,0,chain|0,11,gravity,0|1,11,bubble|7,11,gravity,2|6,11,bubble|7,0,devour|0,0,devour|3,4,normal|5,0,ball|7,3,cannon|0,3,cannon|3,2,bubble|3,5,split,0|3,7,chain|";
			Level.levels[120] = "3,6,cannon|5,6,split,1|1,6,split,1|3,8,split,0|3,4,split,0|0,6,normal|6,6,normal|3,3,normal|3,0,ball|3,10,bubble|3,11,gravity,3|6,0,normal|6,1,normal|0,0,normal|0,1,normal|1,8,normal|1,4,bubble|";
			Level.levels[121] = "1,4,gravity,1|1,5,normal|1,7,normal|0,11,normal|1,11,bubble|6,0,normal|0,0,normal|0,6,cannon|3,6,normal|7,6,cannon|6,7,normal|6,5,normal|6,4,gravity,1|7,11,normal|6,11,bubble|";
			Level.levels[122] = "5,5,split,0|1,5,split,0|3,7,split,1|3,5,chain|0,5,normal|3,8,normal|3,10,bubble|3,11,gravity,3|2,0,normal|7,1,bubble|7,0,gravity,1|7,5,normal|7,11,normal|0,1,normal|0,11,normal|2,2,split,1|3,1,split,1|";
			Level.levels[123] = "0,5,normal|6,5,normal|3,9,normal|3,8,split,0|3,2,split,0|0,9,normal|5,5,split,1|1,5,split,1|6,1,normal|3,5,chain|6,9,normal|0,1,normal|5,8,devour|1,2,devour|1,8,chain|5,2,chain|3,1,normal|";
			Level.levels[124] = "3,7,normal|6,5,split,0|7,8,normal|6,0,normal|0,0,normal|1,5,normal|0,5,bubble|3,10,split,0|3,11,gravity,3|0,8,normal|0,11,normal|3,3,bubble|";
			Level.levels[125] = "0,0,normal|7,0,normal|0,11,normal|4,11,devour|4,0,devour|7,11,normal|7,8,bubble|7,2,bubble|0,2,bubble|0,9,bubble|2,0,bubble|2,11,bubble|3,6,devour|3,4,normal|3,8,normal|5,6,normal|1,6,normal|";
			// Level 126 opens world 6.
			Level.levels[126] = "5,2,normal|7,2,normal|6,3,normal|0,2,normal|1,3,normal|2,2,normal|0,7,normal|1,8,normal|2,9,normal|3,10,normal|4,10,normal|5,9,normal|6,8,normal|7,7,normal|1,0,gravity,1|6,0,gravity,1|1,1,bubble|6,1,bubble|0,6,normal|7,6,normal|2,6,chain|5,6,chain|3,7,chain|4,7,chain|";
			Level.levels[127] = "2,2,bubble|2,4,bubble|2,6,bubble|2,8,bubble|2,10,bubble|1,10,gravity,0|1,8,gravity,0|1,6,gravity,0|1,4,gravity,0|1,2,gravity,0|4,9,bubble|4,7,bubble|4,5,bubble|4,3,bubble|5,9,gravity,2|5,7,gravity,2|5,5,gravity,2|5,3,gravity,2|7,4,normal|7,6,normal|7,8,normal|0,3,normal|0,9,normal|";
			Level.levels[128] = "1,3,normal|3,3,normal|5,3,normal|2,4,normal|4,4,normal|2,6,normal|4,6,normal|1,7,normal|3,7,normal|5,7,normal|7,6,gravity,2|7,4,gravity,2|1,8,gravity,3|3,8,gravity,3|5,8,gravity,3|6,4,normal|6,6,normal|1,2,gravity,1|3,2,gravity,1|5,2,gravity,1|";
			Level.levels[129] = "1,5,split,0|2,6,split,0|5,5,split,0|4,4,split,0|3,5,normal|3,1,chain|3,9,chain|3,7,split,0|2,4,split,1|4,6,split,1|0,4,ball|6,6,ball|0,6,ball|6,4,ball|6,3,gravity,1|0,3,gravity,1|3,3,split,0|";
			Level.levels[130] = "7,11,normal|0,11,normal|7,0,normal|0,0,normal|3,0,normal|4,11,normal|0,6,normal|7,6,normal|0,5,gravity,1|7,5,gravity,1|3,1,gravity,3|";
			Level.levels[131] = "0,2,normal|1,1,normal|2,0,normal|0,9,normal|1,10,normal|2,11,normal|5,11,normal|6,10,normal|7,9,normal|7,2,normal|6,1,normal|5,0,normal|";
			Level.levels[132] = "6,2,normal|5,1,normal|3,0,normal|0,1,normal|0,2,normal|0,4,normal|0,6,normal|0,8,normal|0,9,normal|3,10,normal|5,9,normal|6,8,normal|7,6,normal|7,4,normal|7,7,normal|7,3,normal|1,5,chain|1,10,chain|1,0,chain|4,10,chain|4,0,chain|";
			Level.levels[133] = "0,0,normal|0,2,normal|1,1,normal|2,0,normal|0,4,normal|1,3,normal|2,2,normal|3,1,normal|4,0,normal|0,6,normal|1,5,normal|2,4,normal|3,3,normal|4,2,normal|5,1,normal|6,0,normal|0,8,normal|1,7,normal|2,6,normal|3,5,normal|4,4,normal|5,3,normal|6,2,normal|7,1,normal|0,10,normal|1,9,normal|2,8,normal|3,7,normal|4,6,normal|5,5,normal|6,4,normal|7,3,normal|1,11,normal|2,10,normal|3,9,normal|4,8,normal|5,7,normal|6,6,normal|7,5,normal|3,11,normal|4,10,normal|5,9,normal|6,8,normal|7,7,normal|5,11,normal|6,10,normal|7,9,normal|7,11,normal|";
			Level.levels[134] = "1,10,ball|3,10,ball|4,9,ball|1,8,ball|3,8,ball|2,7,ball|5,8,ball|6,7,ball|5,6,ball|4,5,ball|3,6,ball|1,6,ball|1,4,ball|2,3,ball|3,4,ball|4,3,ball|5,2,ball|6,3,ball|6,5,ball|1,2,ball|2,1,ball|4,1,ball|5,10,ball|2,9,cannon|6,9,cannon|2,5,cannon|3,2,cannon|6,1,cannon|4,7,cannon|5,4,cannon|7,0,devour|2,11,devour|6,11,devour|4,11,devour|0,11,devour|7,10,devour|7,8,devour|7,6,devour|7,4,devour|7,2,devour|5,0,devour|3,0,devour|1,0,devour|0,1,devour|0,3,devour|0,5,devour|0,7,devour|0,9,devour|";
			Level.levels[135] = "1,11,normal|0,10,normal|1,9,normal|2,10,normal|5,10,normal|6,9,normal|7,10,normal|6,11,normal|0,1,normal|1,0,normal|1,2,normal|2,1,normal|6,0,normal|5,1,normal|6,2,normal|7,1,normal|0,4,normal|1,5,normal|0,7,normal|1,6,normal|7,7,normal|6,5,normal|6,6,normal|7,4,normal|";
			Level.levels[136] = "3,0,normal|4,0,normal|3,2,normal|4,2,normal|3,4,normal|4,4,normal|3,6,normal|4,6,normal|3,8,normal|4,8,normal|3,10,normal|4,10,normal|5,9,bubble|2,9,bubble|2,7,bubble|5,7,bubble|2,5,bubble|5,5,bubble|2,3,bubble|5,3,bubble|2,1,bubble|5,1,bubble|6,9,gravity,2|6,7,gravity,2|6,5,gravity,2|6,3,gravity,2|6,1,gravity,2|1,7,gravity,0|1,3,gravity,0|1,0,ball|0,11,ball|0,9,cannon|0,1,cannon|0,5,cannon|";
			
			Level.levels[137] = "3,6,cannon|7,5,normal|0,7,normal|4,11,normal|2,0,normal|4,7,cannon|2,5,cannon|4,8,cannon|2,4,cannon|";
			Level.levels[138] = "6,3,normal|5,2,normal|3,2,normal|2,3,normal|2,5,normal|5,6,normal|6,7,normal|6,9,normal|5,10,normal|3,10,normal|2,9,normal|3,6,normal|6,4,devour|2,8,devour|3,1,gravity,1|5,1,gravity,1|";
			Level.levels[139] = "7,11,gravity,3|7,10,normal|3,1,gravity,1|3,10,chain|0,5,bubble|0,9,normal|3,2,cannon|0,2,normal|1,0,normal|7,1,normal|";
			Level.levels[140] = "3,4,gravity,1|1,6,gravity,1|4,11,gravity,3|6,9,gravity,3|4,10,normal|6,8,normal|3,7,chain|3,5,normal|1,7,normal|7,2,normal|7,1,gravity,1|7,5,chain|1,10,chain|4,8,chain|3,1,normal|3,0,cannon|5,0,normal|2,2,normal|1,3,normal|0,0,normal|0,11,normal|6,11,ball";
			Level.levels[141] = "1,1,normal|2,3,normal|2,4,normal|2,6,normal|2,7,normal|2,9,normal|5,0,normal|5,2,ball|5,3,ball|5,5,ball|5,9,ball|5,8,devour|";
			Level.levels[142] = "1,0,gravity,0|2,0,normal|5,0,chain|7,0,gravity,1|4,1,normal|7,1,normal|0,2,gravity,1|0,3,normal|7,3,chain|4,4,split,1|7,5,gravity,1|0,6,chain|7,6,normal|1,7,ball|0,8,gravity,1|0,9,normal|7,9,chain|0,11,chain|3,11,chain|4,11,chain|";
			Level.levels[143] = "7,5,normal|1,6,normal|2,2,normal|5,3,normal|4,0,normal|0,1,normal|0,4,bubble|7,7,ball|7,0,split,0|7,3,split,0|7,10,ball|7,8,ball|7,11,chain|2,10,split,0|2,11,normal|";
			Level.levels[144] = "7,3,split,0|7,2,gravity,1|7,0,normal|4,7,split,0|1,6,normal|3,7,cannon|3,3,bubble|1,9,chain|2,11,devour|7,10,normal|0,10,ball|";
			Level.levels[145] = "6,7,chain|7,7,chain|0,7,normal|1,5,normal|2,3,normal|4,4,normal|3,6,normal|3,7,devour|";
			Level.levels[146] = "2,0,chain|4,0,chain|3,4,normal|5,4,gravity,3|5,3,bubble|5,6,chain|0,4,cannon|7,0,gravity,1|2,9,cannon|5,9,normal|7,5,bubble|7,4,gravity,1|2,3,devour|0,11,normal|7,1,bubble|";
			Level.levels[147] = "0,8,normal|1,9,normal|0,7,normal|7,7,normal|7,8,normal|6,9,normal|5,6,ball|5,7,ball|3,7,ball|2,7,ball|2,9,normal|5,9,normal|0,3,normal|7,3,normal|0,2,normal|1,1,normal|2,1,normal|5,1,normal|6,1,normal|7,2,normal|2,3,bubble|5,3,bubble|0,5,normal|7,5,normal|";
			Level.levels[148] = "0,11,normal|7,10,normal|6,0,normal|0,1,split,0|0,0,normal|5,0,normal|";
			Level.levels[149] = "3,2,split,0|6,2,normal|1,2,chain|5,6,normal|1,5,normal|2,9,normal|2,3,normal|";
			Level.levels[150] = "2,5,split,0|6,5,split,0|0,5,normal|2,2,normal|6,2,normal|0,8,chain|5,8,normal|2,7,normal|7,7,chain|4,5,split,0|";
			
			// Level 151 opens world 7 and is the Burst help key.
			Level.levels[151] = "3,3,ball|1,5,ball|3,5,burst|5,5,ball|3,7,ball|";
			Level.levels[152] = "3,2,ball|3,4,burst|0,6,ball|1,6,burst|3,6,burst|5,6,burst|7,6,ball|3,8,burst|3,10,ball|";
			Level.levels[153] = "2,2,ball|2,4,ball|2,6,burst|2,8,burst|";
			Level.levels[154] = "2,1,burst|4,1,ball|6,1,burst|2,4,burst|4,4,burst|6,4,burst|2,6,burst|6,6,burst|2,8,ball|6,8,ball|2,9,ball|6,9,ball|2,11,ball|6,11,ball|";
			Level.levels[155] = "1,10,ball|5,10,ball|3,9,ball|2,8,ball|3,7,ball|4,8,ball|5,6,ball|5,11,devour|7,10,devour|7,1,ball|7,0,devour|7,5,ball|6,3,ball|5,4,ball|5,2,ball|4,3,ball|3,5,ball|3,1,ball|3,0,devour|6,8,devour|1,6,ball|1,8,devour|7,3,devour|1,2,ball|2,3,ball|0,3,ball|1,4,ball|";
			Level.levels[156] = "4,6,cannon|4,3,normal|4,9,normal|1,6,normal|7,6,normal|0,8,devour|7,4,devour|6,8,normal|6,11,normal|2,4,normal|2,2,normal|0,6,normal|5,3,normal|6,6,normal|4,10,normal|1,3,ball|7,10,ball|2,9,ball|2,7,ball|7,9,normal|1,11,normal|1,0,normal|0,11,normal|";
			Level.levels[157] = "6,1,ball|7,2,ball|3,3,normal|1,4,normal|5,4,normal|6,4,cannon|0,5,ball|7,5,ball|0,6,ball|3,6,split,0|6,6,ball|3,8,burst|";
			Level.levels[158] = "3,0,ball|2,1,ball|3,2,ball|0,4,ball|1,5,burst|4,5,normal|0,6,normal|2,6,cannon|7,6,ball|1,7,burst|5,7,ball|6,7,ball|1,9,ball|3,9,ball|2,10,ball|3,11,ball|";
			Level.levels[159] = "1,3,burst|2,3,burst|4,3,normal|6,4,ball|0,5,ball|7,5,ball|1,6,burst|5,6,normal|6,6,cannon|3,7,normal|0,8,normal|6,9,ball|7,9,ball|";
			Level.levels[160] = "5,1,split,1|1,3,split,1|3,3,split,1|5,3,burst|7,3,split,1|1,7,split,1|3,7,burst|5,7,split,1|7,7,split,1|3,9,split,1|";
			Level.levels[161] = "2,0,bubble|4,1,bubble|6,2,bubble|3,0,gravity,2|3,3,normal|5,4,normal|7,5,normal|0,2,chain|0,6,chain|0,7,chain|0,9,chain|5,1,gravity,2|7,2,gravity,2|";
			Level.levels[162] = "2,1,normal|4,1,normal|2,6,burst|0,3,gravity,1|6,3,gravity,1|0,4,ball|3,4,burst|6,4,ball|0,6,normal|0,8,normal|2,8,burst|4,8,burst|6,8,normal|1,9,normal|5,9,normal|7,9,normal|6,10,normal|0,11,normal|";
			Level.levels[163] = "0,1,gravity,1|2,1,gravity,1|5,1,gravity,1|0,2,bubble|2,2,bubble|5,2,bubble|0,4,normal|3,4,normal|4,4,normal|6,4,normal|7,4,normal|0,5,normal|2,5,normal|5,5,normal|3,6,normal|6,6,normal|0,7,normal|2,7,normal|5,7,normal|0,8,normal|3,8,normal|4,8,normal|6,8,normal|7,8,normal|0,10,bubble|2,10,bubble|5,10,bubble|0,11,gravity,3|2,11,gravity,3|5,11,gravity,3|";
			Level.levels[164] = "1,0,gravity,0|2,0,ball|6,0,ball|5,1,ball|7,1,ball|0,2,burst|3,2,normal|6,3,ball|1,4,gravity,0|2,4,ball|6,4,ball|5,5,ball|1,6,gravity,0|2,6,ball|5,6,ball|2,8,burst|4,8,ball|7,8,normal|5,9,ball|1,10,gravity,0|2,10,ball|5,10,ball|4,11,ball|";
			Level.levels[165] = "5,1,ball|0,2,burst|6,2,ball|2,3,ball|5,3,ball|2,4,ball|2,7,burst|6,7,ball|2,8,burst|5,8,burst|0,9,burst|5,9,burst|7,9,ball|5,11,ball|";
			Level.levels[166] = "6,1,burst|7,1,burst|5,3,normal|1,4,normal|3,4,ball|4,4,ball|6,4,ball|5,5,normal|0,7,normal|2,7,burst|4,7,burst|7,7,burst|";
			Level.levels[167] = "1,3,bubble|5,3,bubble|3,3,bubble|3,1,bubble|4,5,bubble|2,5,bubble|2,7,bubble|4,7,bubble|1,9,normal|3,9,bubble|5,9,bubble|3,11,bubble|3,6,normal|6,5,normal|0,5,normal|4,2,normal|2,2,normal|2,10,normal|4,10,normal|6,7,normal|0,7,normal|";
			Level.levels[168] = "4,0,gravity,1|6,0,burst|4,1,bubble|0,2,chain|1,2,chain|3,2,normal|7,2,normal|3,5,ball|6,5,burst|4,6,ball|6,6,burst|3,7,ball|4,8,ball|6,9,ball|6,10,ball|";
			Level.levels[169] = "0,0,gravity,1|5,1,devour|7,2,normal|0,3,chain|2,8,chain|0,5,gravity,0|0,1,bubble|1,5,bubble|0,10,chain|2,1,bubble|2,0,gravity,1|2,7,devour|5,5,normal|5,10,chain|7,9,devour|7,10,gravity,3|4,9,normal|4,11,ball|";
			Level.levels[170] = "7,0,ball|2,1,ball|7,1,ball|7,3,ball|7,4,ball|2,6,split,0|7,6,burst|2,8,split,1|7,8,burst|2,9,split,0|7,9,burst|2,11,burst|7,11,burst|";
			Level.levels[171] = "3,8,split,0|3,3,split,0|3,5,normal|3,6,normal|3,0,normal|3,11,normal|6,1,normal|6,10,normal|6,8,ball|6,3,ball|0,10,chain|0,1,chain|0,9,gravity,1|0,2,gravity,3|";
			Level.levels[172] = "4,0,ball|2,1,normal|4,2,ball|7,2,ball|2,3,burst|4,3,burst|6,3,ball|0,5,burst|5,5,normal|2,7,burst|4,7,burst|6,7,ball|4,8,ball|7,8,ball|2,9,normal|4,11,ball|";
			Level.levels[173] = "1,0,split,0|1,2,split,0|3,2,burst|1,4,burst|3,4,split,0|1,7,burst|3,7,split,0|5,7,split,0|3,9,burst|5,9,split,0|3,11,burst|5,11,burst|";
			Level.levels[174] = "4,1,burst|3,4,normal|0,5,normal|2,5,ball|4,5,ball|7,5,normal|4,6,normal|3,9,burst|";
			Level.levels[175] = "3,0,burst|1,2,burst|4,2,normal|2,4,normal|5,4,burst|0,6,normal|3,6,ball|6,6,bubble|7,6,gravity,2|1,7,normal|0,8,normal|3,8,ball|6,8,bubble|7,8,gravity,2|1,9,normal|0,10,normal|3,10,ball|6,10,bubble|7,10,gravity,2|1,11,normal|";
			// Level 176 opens world 8.
			Level.levels[176] = "5,4,normal|5,3,gravity,1|7,7,gravity,1|0,7,gravity,1|0,8,normal|7,8,normal|0,10,normal|7,10,normal|3,9,normal|3,1,chain|2,10,normal|5,10,normal|5,11,gravity,3|2,11,gravity,3|6,9,chain|2,0,normal|4,0,normal|7,0,normal|";
			Level.levels[177] = "0,1,gravity,1|7,1,gravity,1|3,2,devour|0,2,normal|7,2,normal|0,11,chain|7,11,chain|4,11,normal|7,7,split,1|0,7,split,1|2,11,normal|3,7,normal|2,1,normal|4,1,normal|2,6,normal|4,6,normal|";
			Level.levels[178] = "1,10,chain|1,1,gravity,1|1,2,bubble|3,10,chain|2,5,chain|5,9,chain|3,2,bubble|5,2,bubble|3,1,gravity,1|5,1,gravity,1|7,1,devour|7,2,devour|";
			Level.levels[179] = "2,0,chain|4,0,bubble|6,0,ball|7,0,gravity,2|3,1,devour|5,3,bubble|0,8,cannon|1,8,bubble|3,6,split,0|3,9,normal|5,11,normal|6,8,normal|3,4,ball|";
			Level.levels[180] = "2,10,chain|0,1,gravity,1|0,8,chain|4,9,gravity,3|5,11,gravity,3|5,2,chain|6,0,devour|7,2,devour|7,5,normal|2,4,gravity,1|1,7,normal|4,8,bubble|5,10,bubble|2,5,bubble|0,2,bubble|7,9,devour|1,9,normal|1,11,normal|0,10,cannon|5,5,split,1|0,6,split,0|6,7,normal|6,1,normal|6,9,normal|";
			Level.levels[181] = "1,10,normal|5,9,normal|4,8,normal|4,4,normal|3,4,normal|5,10,gravity,3|2,3,chain|6,3,normal|6,2,gravity,1|6,8,chain|3,9,normal|1,4,normal|1,11,normal|0,3,normal|";
			Level.levels[182] = "3,7,normal|6,2,normal|2,3,normal|5,4,normal|6,6,normal|2,2,gravity,1|5,5,gravity,3|6,8,normal|3,5,chain|2,7,normal|2,11,normal|7,4,normal|";
			Level.levels[183] = "1,6,normal|1,4,chain|1,2,normal|3,2,chain|7,6,normal|3,10,chain|3,4,normal|5,6,normal|3,8,normal|3,0,chain|3,6,normal|";
			Level.levels[184] = "3,1,ball|2,2,ball|4,2,ball|0,3,burst|3,3,ball|5,3,ball|2,4,ball|6,4,ball|1,5,ball|3,5,cannon|5,5,ball|7,5,ball|2,6,ball|4,6,ball|6,6,ball|3,7,ball|5,8,burst|0,9,burst|5,9,burst|";
			Level.levels[185] = "6,0,ball|4,1,ball|6,1,ball|2,2,burst|0,3,burst|6,3,burst|4,5,burst|2,6,normal|6,7,burst|0,8,burst|4,8,burst|0,10,ball|6,11,ball|";
			Level.levels[186] = "0,1,normal|3,1,normal|0,5,normal|3,5,normal|6,5,normal|3,9,normal|0,0,chain|7,0,gravity,1|7,1,bubble|7,7,cannon|7,5,normal|7,9,chain|7,10,normal|3,7,normal|";
			Level.levels[187] = "2,5,bubble|6,5,bubble|2,8,normal|6,8,normal|4,8,split,0|2,3,bubble|6,3,bubble|2,2,gravity,1|6,2,gravity,1|";
			Level.levels[188] = "5,3,normal|5,7,normal|6,5,normal|5,8,normal|5,2,gravity,1|7,5,gravity,2|4,5,chain|2,4,gravity,1|2,5,split,0|2,7,normal|0,5,split,0|";
			Level.levels[189] = "7,2,bubble|0,2,bubble|3,11,chain|4,9,chain|4,7,chain|2,6,chain|4,5,chain|2,4,chain|4,3,chain|2,2,chain|7,1,gravity,1|0,1,gravity,1|3,7,split,0|3,0,normal|3,5,split,0|3,3,split,0|";
			Level.levels[190] = "2,2,normal|3,5,normal|4,8,normal|0,3,normal|6,3,normal|4,2,ball|5,5,ball|7,8,normal|2,9,normal|6,9,ball|4,11,ball|3,10,ball|6,6,ball|1,6,normal|2,6,ball|";
			Level.levels[191] = "5,0,normal|1,11,normal|1,9,normal|1,8,normal|1,6,normal|1,5,normal|1,3,normal|1,2,normal|6,10,normal|4,10,bubble|6,8,bubble|5,2,bubble|3,0,bubble|";
			Level.levels[192] = "2,6,normal|6,6,normal|6,10,chain|6,2,chain|4,10,bubble|4,2,bubble|0,9,normal|0,3,normal|7,4,normal|7,8,normal|0,6,cannon|4,6,bubble|2,9,chain|2,3,chain|";
			Level.levels[193] = "5,9,cannon|4,6,cannon|3,3,gravity,1|2,1,gravity,1|1,5,gravity,1|0,4,normal|7,7,normal|7,11,normal|5,0,normal|3,4,normal|3,11,normal|6,2,normal|0,11,normal|6,11,normal|7,8,normal|0,8,normal|6,6,normal|7,2,normal|2,2,normal|0,0,normal|1,6,split,0|0,7,normal|7,0,normal|1,0,normal|5,1,normal|5,7,split,1|3,9,split,0|";
			Level.levels[194] = "6,5,chain|2,5,bubble|1,5,gravity,0|4,9,normal|6,3,bubble|7,3,gravity,2|1,3,normal|4,3,chain|6,9,split,0|4,5,normal|1,9,split,0|";
			Level.levels[195] = "4,3,burst|2,4,ball|6,4,burst|7,4,burst|1,6,normal|4,6,burst|6,6,split,0|7,6,burst|4,7,normal|2,8,ball|7,9,ball|7,11,ball|";
			Level.levels[196] = "2,2,chain|1,3,burst|5,3,normal|3,4,chain|1,5,burst|4,5,ball|7,5,chain|3,6,normal|0,7,chain|2,7,chain|4,7,ball|4,8,chain|4,10,chain|";
			Level.levels[197] = "2,7,devour|6,4,devour|6,8,devour|2,2,devour|0,9,devour|6,2,devour|7,5,devour|4,10,devour|0,4,devour|1,0,devour|7,11,devour|3,10,normal|5,5,normal|6,7,normal|2,4,normal|6,1,normal|4,0,normal|0,1,normal|0,6,normal|4,3,chain|1,8,chain|4,7,chain|5,11,chain|7,0,chain|0,11,chain|";
			Level.levels[198] = "3,3,gravity,1|1,4,normal|3,4,split,0|5,4,normal|0,6,gravity,0|1,6,split,1|5,6,split,1|6,6,gravity,2|1,8,normal|3,8,split,0|5,8,normal|3,9,gravity,3|7,2,devour|7,5,bubble|7,4,gravity,1|5,2,bubble|5,1,gravity,1|6,8,chain|1,2,bubble|";
			Level.levels[199] = "0,2,normal|3,3,gravity,1|3,4,bubble|0,6,normal|3,6,gravity,1|3,7,bubble|1,8,normal|2,5,cannon|4,9,bubble|5,2,bubble|7,0,normal|5,5,chain|2,1,chain|3,10,chain|1,3,devour|4,5,devour|1,10,normal|2,0,devour|7,2,normal|7,6,devour|2,8,devour|0,4,devour|7,4,cannon|5,0,normal|0,11,normal|";
			Level.levels[200] = "1,0,normal|3,0,normal|5,0,normal|3,1,bubble|0,2,normal|2,2,bubble|4,2,bubble|6,2,normal|3,3,gravity,1|3,4,bubble|0,6,chain|1,6,chain|3,6,gravity,1|5,6,chain|6,6,chain|3,7,normal|3,9,bubble|0,11,gravity,0|1,11,bubble|3,11,normal|5,11,bubble|6,11,gravity,2|";
			// Level 201 opens world 9; from here on most levels get their own author in usernames.
			Level.levels[201] = "2,0,chain|7,0,gravity,1|2,2,chain|2,4,chain|5,4,chain|7,4,ball|3,5,chain|5,5,chain|3,6,normal|0,7,chain|2,7,chain|4,7,chain|6,8,normal|4,9,chain|6,9,normal|7,10,normal|7,11,normal|";
			Level.levels[202] = "1,0,devour|5,0,gravity,1|5,1,split,0|1,2,ball|1,3,ball|1,5,ball|5,5,bubble|0,7,cannon|5,7,burst|7,7,normal|1,9,normal|5,9,chain|1,10,bubble|3,11,ball|4,11,bubble|";
			Level.levels[203] = "3,0,gravity,1|3,1,ball|5,1,devour|2,2,normal|1,3,gravity,1|1,4,ball|5,5,normal|1,6,chain|3,6,chain|6,6,chain|7,6,chain|0,7,cannon|2,7,burst|5,7,normal|3,8,ball|3,9,gravity,3|2,10,ball|3,11,bubble|6,11,bubble|7,11,gravity,2|";
			Level.levels[204] = "0,0,normal|2,0,normal|3,1,gravity,1|3,2,normal|5,2,chain|7,2,normal|0,3,normal|0,4,normal|7,4,normal|1,5,cannon|1,6,bubble|3,6,chain|5,6,bubble|7,6,normal|7,7,normal|0,11,normal|2,11,normal|";
			Level.levels[205] = "0,0,normal|7,0,normal|3,1,gravity,1|3,2,normal|4,3,devour|1,4,normal|3,4,chain|5,4,normal|7,4,devour|0,5,normal|3,6,normal|0,9,normal|3,9,chain|0,11,normal|7,11,normal|";
			Level.levels[206] = "1,0,normal|2,0,ball|4,0,devour|7,0,normal|7,1,ball|4,2,split,0|4,5,gravity,1|0,6,burst|4,6,normal|6,6,cannon|7,6,normal|0,10,ball|4,10,gravity,1|7,10,ball|0,11,normal|2,11,normal|4,11,normal|7,11,normal|";
			Level.levels[207] = "1,0,normal|4,0,normal|6,0,burst|0,1,normal|3,1,chain|1,2,chain|5,2,chain|7,2,chain|3,3,burst|5,3,normal|0,4,burst|7,4,normal|1,5,chain|5,5,chain|3,6,chain|7,6,chain|1,7,chain|0,8,normal|3,8,normal|5,8,chain|7,8,normal|1,9,chain|7,9,chain|3,10,chain|5,10,burst|1,11,normal|7,11,normal|";
			Level.levels[208] = "7,0,gravity,1|1,1,cannon|4,1,chain|7,1,normal|0,3,devour|2,3,normal|7,4,normal|2,5,chain|4,5,burst|7,5,gravity,3|2,7,cannon|4,7,normal|6,7,bubble|7,7,ball|0,9,normal|2,9,split,1|6,9,normal|0,11,burst|2,11,ball|3,11,normal|5,11,normal|";
			Level.levels[209] = "3,3,cannon|5,3,cannon|2,4,cannon|4,4,cannon|6,4,cannon|3,5,cannon|5,5,cannon|2,6,cannon|4,6,cannon|6,6,cannon|3,7,cannon|5,7,cannon|2,8,cannon|4,8,cannon|6,8,cannon|0,11,devour|";
			Level.levels[210] = "0,0,burst|3,0,devour|5,0,devour|7,0,burst|1,1,burst|4,1,burst|6,1,burst|2,2,burst|5,2,burst|1,3,burst|3,3,burst|4,3,burst|6,3,devour|7,3,devour|1,4,devour|3,5,burst|5,5,burst|6,5,burst|1,6,burst|2,6,devour|4,6,devour|7,6,burst|0,7,burst|4,7,burst|7,7,devour|3,8,burst|5,8,burst|0,9,devour|2,9,burst|4,9,devour|6,9,burst|1,10,burst|3,10,devour|7,10,burst|0,11,burst|4,11,burst|6,11,burst|";
			
			Level.levels[211] = "1,0,normal|0,1,normal|3,1,normal|1,2,devour|7,2,normal|0,3,devour|5,3,normal|6,3,normal|1,4,normal|2,5,normal|5,5,devour|7,5,normal|0,6,normal|3,6,devour|7,6,normal|6,7,devour|6,9,normal|3,11,normal|";
			Level.levels[212] = "6,0,bubble|3,1,normal|0,3,normal|3,3,chain|5,3,normal|7,3,normal|0,5,normal|2,5,normal|4,5,devour|7,5,normal|0,6,normal|6,6,bubble|4,7,chain|3,8,normal|6,8,normal|5,9,chain|6,10,normal|4,11,normal|";
			Level.levels[213] = "0,0,normal|7,0,normal|3,1,chain|6,2,split,1|7,2,gravity,2|0,3,gravity,0|1,3,normal|4,4,cannon|6,4,normal|7,4,gravity,2|0,5,gravity,0|1,5,normal|6,6,normal|7,6,gravity,2|0,7,gravity,0|1,7,normal|3,7,cannon|6,8,normal|7,8,gravity,2|3,10,chain|0,11,normal|4,11,normal|6,11,chain|7,11,normal|";
			Level.levels[214] = "3,1,normal|3,3,normal|2,4,chain|5,4,chain|1,5,normal|3,5,devour|4,5,devour|6,5,normal|2,6,chain|5,6,chain|3,7,normal|";
			Level.levels[215] = "7,0,gravity,1|3,1,devour|5,1,gravity,1|7,1,ball|5,2,bubble|0,3,devour|1,3,cannon|7,3,gravity,1|5,4,gravity,1|7,4,cannon|5,5,bubble|7,6,gravity,1|0,7,devour|1,7,cannon|5,7,gravity,1|7,7,ball|5,8,bubble|3,9,devour|7,9,gravity,1|5,10,gravity,1|7,10,cannon|2,11,normal|5,11,bubble|";
			Level.levels[216] = "1,0,normal|7,0,devour|6,2,gravity,1|0,3,burst|6,3,normal|2,4,normal|6,5,bubble|3,7,normal|6,7,devour|0,11,burst|5,11,burst|";
			Level.levels[217] = "0,0,normal|2,0,burst|5,1,chain|4,3,normal|6,4,ball|4,5,normal|1,7,normal|3,7,chain|6,7,normal|0,9,ball|6,9,burst|2,10,normal|4,11,normal|";
			Level.levels[218] = "1,1,burst|3,1,ball|6,1,devour|5,2,normal|3,3,chain|1,4,chain|3,4,normal|5,4,chain|6,4,chain|3,6,split,0|6,7,normal|3,8,gravity,3|0,9,normal|1,10,cannon|6,10,split,0|0,11,normal|2,11,normal|4,11,normal|6,11,normal|";
			Level.levels[219] = "2,0,split,0|4,0,devour|1,1,gravity,3|4,1,gravity,1|6,1,split,0|2,3,burst|4,3,split,0|6,3,burst|1,4,devour|1,6,burst|4,6,burst|7,6,burst|1,8,normal|3,8,normal|5,8,normal|7,8,normal|0,10,normal|2,10,normal|4,10,normal|6,10,normal|";
			Level.levels[220] = "1,2,normal|2,2,normal|4,2,chain|6,2,devour|7,4,burst|4,5,normal|2,6,normal|4,6,ball|6,6,normal|2,8,split,0|4,8,ball|6,8,devour|";
			Level.levels[221] = "0,0,normal|7,0,normal|7,2,normal|1,8,normal|4,10,normal|7,11,normal|";
			Level.levels[222] = "0,0,chain|3,0,bubble|5,0,burst|7,0,bubble|3,1,ball|2,2,ball|4,2,ball|7,2,chain|0,3,burst|3,3,ball|5,3,ball|2,4,ball|6,4,ball|1,5,ball|3,5,cannon|5,5,ball|7,5,ball|2,6,ball|4,6,ball|6,6,ball|3,7,ball|5,8,burst|7,8,chain|0,9,burst|5,9,normal|7,10,split,0|0,11,chain|2,11,bubble|5,11,chain|7,11,devour|";
			Level.levels[223] = "1,0,cannon|4,0,gravity,1|6,0,cannon|4,1,bubble|2,2,cannon|0,4,burst|3,4,burst|7,4,burst|0,6,bubble|1,6,bubble|3,6,bubble|4,6,bubble|6,6,bubble|7,6,bubble|0,11,chain|1,11,normal|3,11,chain|4,11,normal|6,11,normal|7,11,chain|";
			Level.levels[224] = "2,0,split,0|0,2,split,0|2,2,normal|5,2,split,0|7,2,split,0|0,3,split,0|4,3,normal|7,3,split,0|1,4,normal|2,4,split,0|6,4,split,0|0,5,split,0|3,5,split,0|5,5,normal|7,5,split,0|2,6,split,0|6,6,normal|0,7,normal|2,7,split,0|4,7,split,0|5,8,split,0|7,8,normal|0,9,split,0|2,9,split,0|3,9,normal|6,9,split,0|1,10,split,0|4,10,split,0|0,11,split,0|2,11,split,0|3,11,split,0|5,11,split,0|7,11,split,0|";
			Level.levels[225] = "0,0,normal|5,1,normal|7,1,chain|3,3,normal|4,3,burst|0,5,normal|7,5,normal|2,6,cannon|5,6,chain|3,7,normal|4,8,normal|0,10,normal|2,10,burst|4,10,normal|7,10,chain|0,11,normal|7,11,normal|";
			// Level 226 opens world 10.
			Level.levels[226] = "0,2,burst|3,2,ball|4,2,gravity,2|7,2,burst|2,3,devour|5,3,ball|2,4,ball|5,4,devour|0,5,burst|3,5,gravity,0|4,5,ball|7,5,burst|0,7,burst|3,7,chain|4,7,split,0|7,7,burst|2,8,split,1|5,8,chain|2,9,chain|5,9,split,1|0,10,burst|3,10,split,0|4,10,chain|7,10,burst|";
			Level.levels[227] = "2,3,normal|3,3,normal|3,5,normal|4,5,normal|6,5,ball|2,7,ball|4,7,normal|5,7,normal|5,9,ball|";
			Level.levels[228] = "2,0,normal|4,0,gravity,1|6,0,bubble|0,3,split,0|4,3,normal|7,3,split,0|2,5,normal|4,5,cannon|5,6,devour|7,6,normal|4,7,bubble|6,7,ball|0,8,devour|0,10,normal|2,10,normal|6,10,bubble|";
			Level.levels[229] = "3,0,devour|4,0,cannon|0,1,burst|2,1,burst|5,1,burst|7,1,burst|3,2,chain|4,2,chain|5,3,burst|3,4,normal|4,4,normal|3,6,normal|4,6,normal|1,7,burst|6,7,burst|3,8,normal|4,8,normal|2,9,ball|5,9,ball|1,10,cannon|3,10,cannon|4,10,cannon|6,10,cannon|0,11,burst|2,11,ball|5,11,ball|7,11,burst|";
			Level.levels[230] = "0,0,gravity,1|3,0,normal|5,0,normal|7,0,gravity,1|0,1,normal|4,1,cannon|7,1,normal|1,2,normal|3,2,split,0|5,2,split,0|6,2,normal|4,3,normal|1,4,burst|4,4,normal|6,4,burst|3,6,split,0|5,6,split,0|7,6,devour|4,7,normal|4,8,normal|1,9,normal|6,9,normal|0,10,normal|4,10,cannon|7,10,normal|3,11,normal|5,11,normal|";
			Level.levels[231] = "1,0,devour|4,0,devour|4,2,ball|1,4,normal|3,4,gravity,1|6,4,normal|3,5,ball|5,5,devour|0,6,normal|7,6,devour|2,7,normal|4,7,devour|6,7,normal|4,9,chain|4,11,normal|";
			Level.levels[232] = "0,0,cannon|7,0,normal|4,1,normal|1,2,normal|4,2,normal|6,2,cannon|4,4,normal|0,5,normal|4,5,normal|3,7,cannon|0,8,cannon|4,8,normal|0,9,normal|4,9,normal|7,9,cannon|7,10,cannon|0,11,cannon|1,11,normal|4,11,cannon|";
			Level.levels[233] = "1,3,burst|3,3,normal|4,3,normal|6,3,burst|2,4,bubble|5,4,bubble|1,5,normal|4,5,cannon|6,5,normal|1,6,normal|3,6,cannon|6,6,normal|2,7,bubble|5,7,bubble|1,8,burst|3,8,normal|4,8,normal|6,8,burst|";
			Level.levels[234] = "0,0,devour|2,0,chain|7,0,ball|1,1,cannon|4,1,normal|5,1,bubble|2,2,devour|3,2,cannon|6,2,normal|0,3,gravity,1|0,4,normal|4,4,devour|6,4,split,1|7,4,ball|2,5,ball|0,6,bubble|4,6,chain|6,6,devour|0,7,normal|3,7,gravity,1|3,8,normal|7,8,devour|2,9,bubble|5,9,devour|0,10,ball|3,10,devour|7,10,bubble|1,11,devour|6,11,normal|";
			Level.levels[235] = "0,0,normal|2,0,devour|5,0,devour|7,0,normal|1,2,gravity,1|3,2,gravity,1|5,2,gravity,1|1,3,devour|3,3,normal|5,3,bubble|6,4,normal|7,4,devour|0,5,gravity,0|1,5,devour|3,5,normal|4,6,normal|6,6,bubble|7,6,gravity,2|0,7,gravity,0|1,7,bubble|2,8,normal|4,8,bubble|6,8,normal|2,9,gravity,3|6,9,gravity,3|0,11,normal|2,11,devour|5,11,devour|7,11,normal|";
			Level.levels[236] = "3,1,normal|1,2,normal|6,2,normal|1,5,chain|3,5,normal|6,5,chain|3,7,normal|1,9,normal|6,9,normal|3,11,normal|";
			Level.levels[237] = "0,0,gravity,1|7,0,gravity,1|0,1,bubble|2,1,bubble|5,1,bubble|7,1,bubble|1,2,normal|3,2,burst|4,2,burst|6,2,normal|2,3,burst|5,3,burst|0,4,normal|1,4,normal|3,4,chain|4,4,chain|6,4,normal|7,4,normal|2,5,burst|5,5,burst|0,6,normal|3,6,chain|4,6,chain|7,6,normal|2,7,burst|5,7,burst|0,8,normal|1,8,normal|3,8,chain|4,8,chain|6,8,normal|7,8,normal|2,9,burst|5,9,burst|2,10,chain|5,10,chain|0,11,ball|1,11,burst|6,11,burst|7,11,ball|";
			Level.levels[238] = "0,0,normal|7,0,normal|2,2,devour|6,2,chain|0,4,normal|5,4,devour|7,4,normal|2,6,devour|0,8,normal|5,8,devour|7,8,normal|2,10,devour|0,11,normal|4,11,chain|7,11,normal|";
			Level.levels[239] = "0,2,bubble|4,2,normal|0,4,normal|5,4,normal|6,4,bubble|1,5,bubble|4,6,normal|1,7,chain|6,7,chain|0,9,normal|1,9,normal|4,9,chain|4,11,bubble|";
			Level.levels[240] = "0,0,chain|2,0,gravity,1|4,0,gravity,1|6,0,gravity,1|2,1,bubble|4,1,bubble|6,1,bubble|0,2,gravity,0|1,2,bubble|5,2,chain|2,3,normal|4,3,cannon|6,3,bubble|7,3,gravity,2|0,4,gravity,0|1,4,bubble|3,5,ball|6,5,bubble|7,5,gravity,2|0,6,gravity,0|1,6,bubble|4,6,ball|6,7,bubble|7,7,gravity,2|0,8,gravity,0|1,8,bubble|3,8,cannon|5,8,normal|2,9,chain|6,9,bubble|7,9,gravity,2|0,10,bubble|3,10,bubble|5,10,bubble|0,11,gravity,3|3,11,gravity,3|5,11,gravity,3|";
			Level.levels[241] = "1,0,split,0|4,0,chain|7,0,ball|2,1,bubble|4,1,gravity,3|2,2,bubble|2,4,bubble|1,5,ball|4,5,normal|6,5,split,0|0,7,bubble|2,7,devour|4,7,bubble|6,7,bubble|2,9,bubble|2,10,bubble|4,10,gravity,1|0,11,ball|4,11,chain|6,11,split,0|";
			Level.levels[242] = "1,0,devour|4,0,burst|7,2,devour|1,3,normal|3,3,normal|6,3,normal|2,5,normal|6,5,normal|0,6,burst|4,6,cannon|7,6,burst|0,8,devour|4,8,normal|6,8,normal|2,10,burst|6,11,devour|";
			Level.levels[243] = "7,0,devour|5,1,normal|0,2,burst|2,2,devour|7,2,chain|0,3,burst|5,3,bubble|1,4,chain|4,4,burst|1,5,normal|3,5,chain|6,5,chain|7,6,devour|0,7,bubble|4,7,bubble|6,7,normal|2,8,devour|0,9,burst|4,9,burst|6,9,burst|0,10,chain|2,10,cannon|5,10,devour|7,11,split,0|";
			Level.levels[244] = "0,0,ball|7,0,ball|1,1,cannon|2,2,cannon|3,3,cannon|4,4,cannon|5,5,cannon|6,6,cannon|0,11,ball|7,11,ball|";
			Level.levels[245] = "0,0,cannon|2,0,cannon|5,0,cannon|7,0,cannon|0,11,cannon|2,11,cannon|5,11,cannon|7,11,cannon|";
			Level.levels[246] = "1,0,gravity,1|1,1,normal|5,1,normal|6,1,ball|4,2,chain|0,7,normal|4,8,normal|1,10,ball|3,10,normal|2,11,split,1|";
			Level.levels[247] = "2,0,chain|5,0,split,0|7,0,normal|2,2,bubble|1,3,gravity,1|7,3,split,1|1,4,bubble|1,6,normal|4,7,burst|6,7,chain|7,7,devour|1,11,chain|3,11,split,1|4,11,normal|6,11,chain|";
			Level.levels[248] = "0,0,devour|2,1,normal|6,1,normal|2,3,split,0|3,3,normal|7,4,gravity,1|0,5,chain|1,5,bubble|5,5,normal|7,5,bubble|3,6,normal|1,7,cannon|5,7,gravity,1|3,8,chain|5,8,bubble|7,9,normal|0,11,normal|3,11,devour|7,11,chain|";
			Level.levels[249] = "1,2,split,0|3,2,normal|4,2,normal|6,3,gravity,1|3,4,bubble|6,4,bubble|1,6,normal|4,6,chain|3,7,normal|3,9,chain|5,9,split,0|6,9,normal|1,11,chain|";
			Level.levels[250] = "7,0,normal|0,1,normal|2,1,cannon|6,1,normal|1,2,normal|5,2,split,0|7,2,normal|0,3,normal|3,3,normal|6,3,normal|1,4,normal|7,4,normal|0,5,normal|6,5,normal|1,6,normal|7,6,normal|0,7,normal|3,7,normal|6,7,normal|1,8,normal|7,8,normal|0,9,normal|4,9,cannon|6,9,normal|0,10,normal|2,10,split,0|7,10,normal|7,11,normal|";
			
			// Level 251 opens world 11 and is the Push help key.
			Level.levels[251] = "2,0,ball|4,0,ball|3,1,ball|0,4,ball|7,4,ball|1,5,ball|3,5,push|6,5,ball|0,6,ball|7,6,ball|3,7,devour|3,10,ball|";
			Level.levels[252] = "2,0,normal|2,4,push|2,5,push|4,7,push|4,8,push|4,11,normal|";
			Level.levels[253] = "2,0,normal|6,10,ball|2,11,push|3,11,cannon|";
			Level.levels[254] = "6,2,gravity,1|0,3,devour|1,3,push|6,3,ball|2,5,push|6,5,chain|3,7,push|6,7,chain|4,9,push|6,9,chain|0,11,chain|1,11,chain|3,11,chain|4,11,chain|6,11,chain|7,11,chain|";
			Level.levels[255] = "0,1,ball|4,1,gravity,1|4,2,bubble|7,2,push|0,3,ball|3,5,gravity,1|0,6,ball|1,6,ball|3,6,bubble|7,7,normal|7,8,bubble|3,10,ball|5,10,ball|4,11,ball|";
			Level.levels[256] = "6,0,ball|6,2,ball|6,3,split,0|0,6,push|1,6,ball|4,6,split,1|7,6,ball|0,11,burst|6,11,push|";
			Level.levels[257] = "0,0,chain|4,1,chain|6,1,chain|7,1,chain|2,2,bubble|3,2,gravity,2|0,3,chain|0,6,push|1,6,split,0|3,6,split,0|4,6,split,0|6,6,split,0|7,6,ball|3,11,push|";
			Level.levels[258] = "4,5,push|0,6,push|4,6,cannon|7,6,push|7,9,bubble|4,10,push|7,10,normal|";
			Level.levels[259] = "1,0,ball|2,0,ball|0,1,ball|5,1,devour|1,2,ball|5,3,push|5,4,cannon|0,9,cannon|7,9,push|0,10,push|5,10,split,0|";
			Level.levels[260] = "0,0,ball|7,0,split,1|2,1,bubble|3,1,gravity,2|5,3,bubble|6,3,gravity,2|1,6,push|4,6,normal|5,8,bubble|6,8,gravity,2|2,10,bubble|3,10,gravity,2|0,11,ball|7,11,split,1|";
			Level.levels[261] = "2,1,normal|4,1,split,0|6,2,normal|7,3,split,1|0,5,push|2,5,normal|0,7,split,1|4,9,bubble|6,9,bubble|1,10,normal|4,10,gravity,3|6,10,gravity,3|5,11,split,0|";
			Level.levels[262] = "4,0,chain|6,0,cannon|0,2,normal|0,5,push|4,5,gravity,1|4,6,gravity,3|7,6,push|0,9,burst|7,9,normal|1,11,cannon|4,11,chain|";
			Level.levels[263] = "4,0,devour|0,5,push|7,5,push|1,6,push|4,6,push|6,6,push|1,7,push|6,7,push|4,10,push|4,11,push|";
			Level.levels[264] = "0,0,devour|7,0,devour|1,3,push|3,3,push|5,3,push|1,6,push|3,6,push|5,6,push|1,9,push|3,9,push|5,9,push|0,11,devour|7,11,devour|";
			Level.levels[265] = "6,0,chain|7,0,push|3,1,chain|5,2,chain|2,3,chain|1,4,chain|5,4,push|1,5,chain|3,5,push|6,5,chain|2,6,push|4,6,chain|2,7,chain|4,7,push|0,10,bubble|7,10,bubble|0,11,gravity,3|7,11,gravity,3|";
			Level.levels[266] = "0,0,cannon|4,0,cannon|7,0,cannon|0,2,gravity,0|1,2,bubble|4,8,devour|5,10,bubble|0,11,push|5,11,gravity,3|7,11,normal|";
			Level.levels[267] = "3,0,ball|5,0,ball|4,3,gravity,1|4,5,split,0|7,9,normal|0,10,normal|3,10,split,0|4,10,push|6,10,bubble|";
			Level.levels[268] = "0,0,ball|3,0,gravity,1|7,0,bubble|3,1,ball|7,1,push|7,3,bubble|3,4,ball|7,4,push|0,5,bubble|0,6,push|3,6,ball|3,8,ball|7,8,push|0,11,push|5,11,devour|";
			Level.levels[269] = "4,0,devour|4,2,push|1,5,gravity,1|4,5,push|6,5,gravity,1|1,6,split,0|6,6,split,0|4,7,normal|0,8,split,1|4,8,bubble|7,8,split,1|";
			Level.levels[270] = "0,0,push|1,0,devour|3,0,push|4,1,bubble|2,2,ball|6,2,push|5,3,gravity,1|5,4,bubble|1,6,push|6,6,split,1|3,7,bubble|7,7,chain|0,8,push|1,8,chain|5,8,chain|2,9,chain|3,9,chain|6,9,chain|6,10,chain|4,11,push|";
			Level.levels[271] = "0,0,push|4,0,split,0|6,0,split,0|3,1,ball|5,1,ball|7,1,ball|3,2,ball|5,2,ball|7,2,ball|0,9,burst|1,9,ball|4,9,ball|7,9,push|1,11,push|7,11,devour|";
			Level.levels[272] = "3,2,gravity,1|7,2,gravity,1|1,3,devour|3,3,bubble|7,3,ball|3,7,chain|0,8,push|2,8,split,0|3,10,chain|4,11,ball|5,11,ball|7,11,burst|";
			Level.levels[273] = "3,0,normal|5,0,ball|7,0,ball|0,5,devour|0,8,push|1,8,cannon|3,8,split,1|7,8,push|3,11,normal|5,11,ball|7,11,ball|";
			Level.levels[274] = "0,0,push|6,0,ball|4,1,ball|5,1,ball|2,6,devour|4,6,push|5,6,cannon|6,7,ball|0,10,push|2,10,ball|5,10,ball|0,11,push|6,11,ball|";
			Level.levels[275] = "0,0,chain|1,0,chain|3,0,chain|5,2,gravity,0|6,2,gravity,2|4,3,chain|1,6,split,0|2,6,normal|4,6,push|7,6,normal|0,7,ball|4,8,ball|5,8,gravity,2|0,9,ball|5,10,gravity,0|6,10,gravity,2|2,11,ball|3,11,ball|";
			// Level 276 opens world 12, the last world.
			Level.levels[276] = "2,0,push|5,0,push|1,1,normal|3,1,push|4,1,push|6,1,normal|0,2,push|2,2,push|5,2,push|7,2,push|1,3,push|6,3,push|1,8,push|6,8,push|0,9,push|2,9,push|5,9,push|7,9,push|1,10,normal|3,10,push|4,10,push|6,10,normal|2,11,push|5,11,push|";
			Level.levels[277] = "0,0,normal|3,0,normal|7,0,normal|4,3,normal|3,5,normal|4,5,push|6,5,normal|7,5,normal|4,8,normal|0,11,normal|3,11,normal|7,11,normal|";
			Level.levels[278] = "0,0,push|3,0,burst|6,0,cannon|7,0,cannon|5,1,normal|3,4,burst|0,5,normal|1,6,normal|3,6,push|5,6,bubble|3,8,normal|7,11,normal|";
			Level.levels[279] = "2,0,ball|4,0,ball|6,1,normal|0,2,chain|7,2,normal|3,3,ball|1,4,ball|7,4,ball|1,5,normal|3,5,push|5,5,ball|7,6,ball|3,7,ball|6,8,devour|2,9,gravity,1|4,9,ball|2,10,ball|4,10,normal|";
			Level.levels[280] = "0,0,normal|4,0,push|5,0,push|1,1,push|3,2,normal|5,2,normal|6,2,normal|1,3,push|1,4,push|3,5,normal|5,5,normal|6,5,normal|1,6,push|1,7,push|1,9,normal|1,10,normal|3,10,normal|5,10,normal|6,10,normal|";
			Level.levels[281] = "0,0,devour|1,1,gravity,1|3,1,gravity,1|5,1,gravity,1|7,1,gravity,1|1,2,bubble|3,2,bubble|5,2,bubble|7,2,bubble|0,3,gravity,1|2,3,gravity,1|4,3,gravity,1|6,3,gravity,1|0,4,bubble|2,4,bubble|4,4,bubble|6,4,bubble|1,6,ball|3,6,ball|5,6,ball|7,6,ball|1,8,ball|3,8,ball|5,8,ball|7,8,ball|1,11,push|3,11,push|5,11,push|7,11,push|";
			Level.levels[282] = "1,0,split,0|3,0,ball|6,0,split,0|4,1,normal|0,2,cannon|3,2,split,0|7,2,devour|3,3,gravity,3|1,4,normal|7,4,ball|3,5,gravity,1|6,5,normal|1,6,normal|3,6,split,0|5,6,burst|7,6,gravity,1|0,7,devour|7,7,chain|1,9,gravity,1|5,9,ball|7,9,gravity,1|1,10,ball|3,10,cannon|5,10,split,0|7,10,chain|0,11,gravity,1|4,11,normal|";
			Level.levels[283] = "3,0,normal|1,1,normal|2,1,normal|5,1,burst|3,2,normal|3,3,normal|0,4,normal|6,4,normal|1,5,normal|3,5,push|5,5,normal|3,6,split,0|5,6,normal|0,9,devour|2,9,normal|3,9,normal|";
			Level.levels[284] = "1,1,normal|5,2,normal|3,4,normal|6,4,normal|1,6,normal|5,7,normal|1,9,normal|5,9,normal|";
			Level.levels[285] = "2,0,chain|4,0,chain|2,1,normal|4,1,normal|5,2,gravity,1|2,3,normal|3,3,chain|5,3,split,0|2,5,chain|3,5,normal|7,5,cannon|4,6,cannon|6,7,split,0|1,8,split,0|3,8,normal|5,8,split,0|6,9,normal|7,9,chain|3,10,split,0|";
			Level.levels[286] = "1,0,cannon|2,0,normal|4,0,cannon|5,0,cannon|7,0,normal|1,2,cannon|4,2,cannon|5,2,normal|2,3,cannon|5,4,cannon|1,5,normal|3,5,cannon|6,5,cannon|0,7,cannon|1,7,cannon|3,7,cannon|6,7,normal|5,8,cannon|1,9,normal|6,9,cannon|3,10,normal|4,10,cannon|7,10,ball|1,11,cannon|5,11,normal|";
			Level.levels[287] = "1,0,chain|3,0,normal|5,0,chain|0,1,chain|6,1,chain|7,1,chain|3,2,chain|2,3,normal|4,3,normal|5,4,normal|2,5,normal|4,5,gravity,1|4,6,bubble|3,7,normal|3,9,bubble|5,9,cannon|2,10,normal|6,10,split,0|0,11,chain|4,11,chain|5,11,split,1|7,11,chain|";
			Level.levels[288] = "0,0,devour|3,0,cannon|7,0,cannon|2,2,push|5,2,bubble|0,3,cannon|5,3,gravity,3|7,4,burst|2,5,burst|7,5,cannon|0,7,cannon|7,7,burst|2,8,chain|7,9,cannon|0,11,ball|4,11,normal|7,11,normal|";
			Level.levels[289] = "0,0,normal|2,0,chain|6,1,normal|1,2,devour|3,2,devour|6,3,chain|2,4,normal|4,5,chain|6,5,gravity,1|1,6,gravity,1|3,6,devour|0,8,normal|2,8,chain|6,8,devour|3,9,gravity,1|1,10,devour|4,11,normal|";
			Level.levels[290] = "0,0,gravity,1|3,0,normal|0,1,ball|4,1,split,0|6,1,ball|7,1,gravity,2|2,2,gravity,1|2,3,ball|6,3,ball|7,3,gravity,2|4,4,gravity,1|1,5,split,1|4,5,ball|6,5,ball|7,5,gravity,2|0,7,normal|3,7,split,0|6,7,ball|7,7,normal|1,8,normal|3,9,normal|7,9,normal|0,10,ball|2,10,ball|4,10,ball|6,10,devour|0,11,gravity,3|2,11,gravity,3|4,11,gravity,3|7,11,normal|";
			Level.levels[291] = "3,0,normal|1,1,normal|3,1,split,1|5,1,normal|1,3,normal|3,3,split,1|5,3,normal|0,4,normal|6,4,normal|1,5,chain|3,5,chain|5,5,chain|0,6,normal|6,6,normal|1,7,normal|3,7,split,1|5,7,normal|0,9,normal|3,9,split,1|6,9,normal|1,10,normal|5,10,normal|3,11,normal|";
			Level.levels[292] = "1,2,normal|3,2,split,1|5,2,ball|5,3,bubble|1,4,split,0|1,6,ball|3,6,ball|5,6,normal|5,8,split,0|1,9,ball|1,10,normal|3,10,ball|5,10,ball|";
			Level.levels[293] = "7,0,push|4,2,ball|6,2,bubble|7,2,gravity,2|0,3,gravity,0|1,3,bubble|3,3,ball|4,4,ball|6,4,bubble|7,4,gravity,2|0,5,gravity,0|1,5,bubble|3,5,ball|4,6,ball|6,6,bubble|7,6,gravity,2|0,7,gravity,0|1,7,bubble|3,7,ball|4,8,ball|6,8,bubble|7,8,gravity,2|0,9,gravity,0|1,9,bubble|3,9,ball|4,10,ball|6,10,bubble|7,10,gravity,2|0,11,push|2,11,bubble|3,11,normal|";
			Level.levels[294] = "0,0,push|7,0,normal|4,1,gravity,1|0,2,chain|4,2,bubble|2,5,ball|4,6,chain|0,7,bubble|2,8,chain|2,11,push|7,11,push|";
			Level.levels[295] = "3,0,normal|1,2,split,0|3,2,cannon|7,2,split,0|7,4,normal|1,5,normal|5,5,chain|3,6,push|5,7,burst|1,8,chain|7,8,normal|5,9,split,0|1,10,burst|";
			Level.levels[296] = "0,0,split,0|5,0,normal|7,0,split,0|1,1,normal|7,1,ball|1,2,chain|5,2,normal|0,6,split,0|0,7,split,0|0,9,normal|1,9,push|6,9,normal|1,11,split,0|2,11,ball|5,11,normal|7,11,burst|";
			Level.levels[297] = "7,0,normal|0,1,burst|2,1,ball|3,1,bubble|0,2,burst|4,2,ball|5,2,ball|7,2,chain|2,3,ball|3,3,bubble|0,4,ball|4,4,ball|5,4,ball|7,4,chain|2,5,ball|3,5,bubble|0,6,chain|7,6,chain|0,8,chain|7,8,chain|0,10,normal|7,10,chain|0,11,normal|2,11,ball|4,11,devour|5,11,push|7,11,normal|";
			Level.levels[298] = "0,0,devour|2,0,push|4,0,push|6,0,push|1,1,push|3,1,push|5,1,push|7,1,push|0,2,push|2,2,push|4,2,push|6,2,push|1,3,push|3,3,push|5,3,push|7,3,push|0,4,push|2,4,push|4,4,push|6,4,push|1,5,push|3,5,push|5,5,push|7,5,push|0,6,push|2,6,push|4,6,push|6,6,push|1,7,push|3,7,push|5,7,push|7,7,push|0,8,push|2,8,push|4,8,push|6,8,push|1,9,push|3,9,push|5,9,push|7,9,push|0,10,push|2,10,push|4,10,push|6,10,push|1,11,push|3,11,push|5,11,push|7,11,devour|";
			Level.levels[299] = "3,0,ball|6,0,split,1|7,0,normal|0,1,devour|3,2,cannon|1,3,gravity,1|5,3,gravity,1|7,3,gravity,1|1,4,bubble|3,4,push|5,4,bubble|7,4,bubble|0,6,ball|3,6,normal|0,8,ball|";
			
			// Level 300 equals LEVEL_COUNT and is the last playable level; winning it with every
			// earlier level done makes allLevelsComplete true.
			Level.levels[300] = "0,0,normal|2,0,normal|5,0,normal|7,0,normal|2,1,normal|5,1,ball|0,2,normal|7,2,normal|0,3,normal|2,3,normal|3,3,ball|5,3,normal|6,3,ball|0,5,cannon|2,5,gravity,1|4,5,push|5,5,cannon|7,5,cannon|2,6,cannon|7,6,cannon|5,7,cannon|1,8,chain|5,8,chain|7,8,devour|0,9,chain|3,9,chain|6,9,chain|1,10,chain|4,10,chain|5,10,chain|7,10,chain|0,11,chain|2,11,chain|3,11,chain|6,11,ball|";
			
			// Slots 301 to 450 get empty strings, so no slot past the built-in levels is null;
			// index 0 is not assigned by this method.
			for (int i = 301; i < Level.levels.length; i++)
			{
				Level.levels[i] = "";
			}
			
			// Solutions are indexed like levels; slot 0 holds an empty string, which gives it a
			// solution length of 0.
			Level.solutions[0] = "";
			// A one-move solution: solutionLengths[1] becomes 1, so only a one-move win of level 1
			// counts as minimum.
			Level.solutions[1] = "F4";
			Level.solutions[2] = "B1,F4";
			Level.solutions[3] = "F7,F6";
			Level.solutions[4] = "C6,F2";
			Level.solutions[5] = "E3,G5,I7";
			Level.solutions[6] = "H3,G5,H3";
			Level.solutions[7] = "G5";
			Level.solutions[8] = "F7,I2";
			Level.solutions[9] = "C5,H4";
			Level.solutions[10] = "G2";
			Level.solutions[11] = "G4,F4";
			Level.solutions[12] = "G7,C5,H4";
			Level.solutions[13] = "H6,G1";
			Level.solutions[14] = "F7,H4,G4";
			Level.solutions[15] = "B3,B4,B5";
			Level.solutions[16] = "F3,F5";
			Level.solutions[17] = "D4,G4,G6";
			Level.solutions[18] = "D4,F2,F6,H4,F4";
			Level.solutions[19] = "G1,E4,G1,H4";
			Level.solutions[20] = "F3,D4,H5,J4";
			Level.solutions[21] = "G1,E4,G1,H4,K4,B4";
			Level.solutions[22] = "D6,F8";
			Level.solutions[23] = "F4";
			Level.solutions[24] = "F7,F6";
			Level.solutions[25] = "E1,G3,C5,I7";
			Level.solutions[26] = "G4";
			Level.solutions[27] = "A4,G4,J5";
			Level.solutions[28] = "H6,F5";
			Level.solutions[29] = "G5,C4,K4";
			Level.solutions[30] = "G8,F6,G3";
			Level.solutions[31] = "J4,I4,K6";
			Level.solutions[32] = "F4,G2";
			Level.solutions[33] = "B3,L2,J6";
			Level.solutions[34] = "D3,B6,H6";
			Level.solutions[35] = "H2,E5,C6";
			Level.solutions[36] = "I4,H4,J5";
			Level.solutions[37] = "F3,E5";
			Level.solutions[38] = "F4,G5,H3,F5";
			Level.solutions[39] = "G7,E3,F5";
			Level.solutions[40] = "G2,K6,J6,F2";
			Level.solutions[41] = "G3,J5";
			Level.solutions[42] = "G3,H2,I6";
			Level.solutions[43] = "F4,G3,E5";
			Level.solutions[44] = "G7,C7,F7";
			Level.solutions[45] = "I5,G4";
			Level.solutions[46] = "H7,C4,F3";
			Level.solutions[47] = "G3,I4,H6";
			Level.solutions[48] = "C1,B4,C4";
			Level.solutions[49] = "L7,E3,G5";
			Level.solutions[50] = "G4,I8,J5";
			Level.solutions[51] = "E6,I5,I1,G7";
			Level.solutions[52] = "G6,H3,H1";
			Level.solutions[53] = "F5,C3";
			Level.solutions[54] = "J6,F8,E3";
			Level.solutions[55] = "G4,E6";
			Level.solutions[56] = "E5,F6,D3";
			Level.solutions[57] = "G3,D6,E5";
			Level.solutions[58] = "F4,C4,H3,H5";
			Level.solutions[59] = "D7,J8,J7,D6,D5";
			Level.solutions[60] = "F7,G5,C4,E3";
			Level.solutions[61] = "G3,C4,J4";
			Level.solutions[62] = "G4,F5,H3";
			Level.solutions[63] = "I5,C4,I6,G7";
			Level.solutions[64] = "F3,H5,F4";
			Level.solutions[65] = "B4,C2,E5,C3";
			Level.solutions[66] = "D7,E2,D7,H3,C5";
			Level.solutions[67] = "G7,H4,E3,D6,F5";
			Level.solutions[68] = "C3,J6,F5,G5,D3";
			Level.solutions[69] = "H5,E4,D3";
			Level.solutions[70] = "D8,F8,F4,F2,F3,E1";
			Level.solutions[71] = "E5,G3,A4,K4";
			Level.solutions[72] = "E5,G3,I5";
			Level.solutions[73] = "L8,C7,D7,L1,F4,L2";
			Level.solutions[74] = "I8,C2,L5,L4";
			Level.solutions[75] = "A1,B7,H2,H7,K6,E3";
			Level.solutions[76] = "G4,G2";
			Level.solutions[77] = "D3,F5";
			Level.solutions[78] = "F3,F3,F1";
			Level.solutions[79] = "F3,F5,H4";
			Level.solutions[80] = "G4,F7";
			Level.solutions[81] = "G3,G1,E3,J5";
			Level.solutions[82] = "D6";
			Level.solutions[83] = "D4,G5";
			Level.solutions[84] = "G4,H7,G4,I4";
			Level.solutions[85] = "G4,K5,G6";
			Level.solutions[86] = "I5,G5";
			Level.solutions[87] = "H3,E5";
			Level.solutions[88] = "I1,G5,C5,K5";
			Level.solutions[89] = "I5,C5,C7,C3";
			Level.solutions[90] = "D3,J2,B2,F7,B7,G6,D6";
			Level.solutions[91] = "E4,E6,E2";
			Level.solutions[92] = "B3,D7,H3";
			Level.solutions[93] = "I4,I1,H3,I4,K4";
			Level.solutions[94] = "D4,I4,F6,F4";
			Level.solutions[95] = "D4,K4,F4,B4";
			Level.solutions[96] = "L6,H4";
			Level.solutions[97] = "K8,K6,J1,E4";
			Level.solutions[98] = "F3,D3,D5,B5";
			Level.solutions[99] = "F3,B3,C5,F7,I5";
			Level.solutions[100] = "H4,E4,G8,H4,B4";
			Level.solutions[101] = "B1,F7,L4";
			Level.solutions[102] = "F4,H2,B1";
			Level.solutions[103] = "L8,B2,C6,C3";
			Level.solutions[104] = "C6,I2,F1,B4";
			Level.solutions[105] = "L8,E6,E8,E3,B2";
			Level.solutions[106] = "B2,B5,F6,J3,F4";
			Level.solutions[107] = "D8,G1,A4";
			Level.solutions[108] = "J1,J8,L2,L7,F5,B4";
			Level.solutions[109] = "C7,L8,A3,J1";
			Level.solutions[110] = "D8,A4,F1,F2,F1,H4";
			Level.solutions[111] = "H5,G2,D1";
			Level.solutions[112] = "G4,I4,H1";
			Level.solutions[113] = "F2,F7,C4,E3,E4";
			Level.solutions[114] = "J4,E4,G4,F4";
			Level.solutions[115] = "I4,C5,H1,L7";
			Level.solutions[116] = "D8,G1,L6,A4";
			Level.solutions[117] = "D8,E4,H4";
			Level.solutions[118] = "G4,B4";
			Level.solutions[119] = "C4,F4,E4,L2,A1";
			Level.solutions[120] = "A7,B1,G4,I2,K4";
			Level.solutions[121] = "G1,A1,L8,F7";
			Level.solutions[122] = "K4,C3,A3,L1,B8";
			Level.solutions[123] = "B1,I6,J4,F7";
			Level.solutions[124] = "K4,I8,F7,A7,F2,I1,K4,H4";
			Level.solutions[125] = "A1,A8,L1,L8,G4";
			Level.solutions[126] = "B2,D7,J3,H8";
			Level.solutions[127] = "G8,D5,J5";
			Level.solutions[128] = "E7,D4";
			Level.solutions[129] = "E3,G3,H4,D4,F4";
			Level.solutions[130] = "L1,A4,G8";
			Level.solutions[131] = "J1,B7,L3";
			Level.solutions[132] = "I7,E8,K4,G1,B1";
			Level.solutions[133] = "J6,H4,F8,B6,C3,E1,K1";
			Level.solutions[134] = "E8,C4,J1,H5,A2,L7";
			Level.solutions[135] = "H1,E8,K6,C2,L7";
			Level.solutions[136] = "F1,G5,C5,A4,I4,J1";
			Level.solutions[137] = "L5,H1,F8,A3,G4";
			Level.solutions[138] = "D3,G6,J3";
			Level.solutions[139] = "C4,J1,A2,C1";
			Level.solutions[140] = "A4,C3,D2,L1";
			Level.solutions[141] = "A6,B2,D3,A6,B2,A6,H3,B6";
			Level.solutions[142] = "E5,B5";
			// 24 moves long, so any win of level 143 in 24 moves or fewer counts as minimum.
			Level.solutions[143] = "D8,A8,F8,G2,C3,F8,G2,F8,D8,A8,D6,A5,B1,C3,D6,A8,A5,G2,C3,D8,D6,F8,K3,L3";
			Level.solutions[144] = "K8,D4,H4,A8,H5,G2,L3";
			Level.solutions[145] = "H1,F2,G4,D3,E5,E4,H1";
			Level.solutions[146] = "F8,L1,E4,B8,D3";
			Level.solutions[147] = "J6,D6,B6,H8,H1,B2,D8";
			Level.solutions[148] = "L1,K1,K8,L1,K7,K1,A7";
			Level.solutions[149] = "C4,C7,C6,G6,F6,C7,F2,D3";
			Level.solutions[150] = "F5,F1,F7,C7,I6,H6";
			
			Level.solutions[151] = "F4";
			Level.solutions[152] = "G4";
			Level.solutions[153] = "G3";
			Level.solutions[154] = "G3";
			Level.solutions[155] = "I2,A4,D8,L6";
			Level.solutions[156] = "G5,E3,I7,L2";
			Level.solutions[157] = "D4,E2,E7,I4";
			Level.solutions[158] = "F5,H2,G3,F4,G1";
			Level.solutions[159] = "D5,D4,I1,G7";
			Level.solutions[160] = "B6,H6,D4,D6,J4,H4";
			Level.solutions[161] = "A3,E6,C7,B5";
			Level.solutions[162] = "L1,I3,E4";
			Level.solutions[163] = "F1,I1,H3,F6,I7";
			Level.solutions[164] = "I8,I3,C4,C3";
			Level.solutions[165] = "H3";
			Level.solutions[166] = "D6,H1,H2";
			Level.solutions[167] = "C5,F1,H7,G4,K3,J2";
			Level.solutions[168] = "C8,G7,C8,B5";
			Level.solutions[169] = "F2,B6,J5,C8";
			Level.solutions[170] = "G3,J3,G8";
			Level.solutions[171] = "A4,B7,B4,A4,L4,K7,K4,L4";
			Level.solutions[172] = "F6,B3,J3,F5,C3";
			Level.solutions[173] = "E4,E2,J6,J4";
			Level.solutions[174] = "F8,G5,F5,E4,F4";
			Level.solutions[175] = "C5,E3,G7,I7,K7,E4";
			Level.solutions[176] = "A5,I1,K3";
			Level.solutions[177] = "H4,C8,B5";
			Level.solutions[178] = "C2,B8,C6";
			Level.solutions[179] = "I1,L6,I2,I7,B4,A5";
			Level.solutions[180] = "J7,F6,F8,G1";
			Level.solutions[181] = "D7,J4,K2";
			Level.solutions[182] = "E6,G7,H3";
			Level.solutions[183] = "I4,G6,E4";
			Level.solutions[184] = "I6,F4";
			Level.solutions[185] = "G3,F3";
			Level.solutions[186] = "B1,H4,F8";
			Level.solutions[187] = "F3,I5,I3,F7,I7";
			Level.solutions[188] = "H3,F1,F7";
			Level.solutions[189] = "A4,B4,F4,H4,A4,C1,C8";
			Level.solutions[190] = "F4,I5,J3,D7";
			Level.solutions[191] = "C2,I2,K7,A6,L2,K2";
			Level.solutions[192] = "E8,G7,G1,D1,J1,C5,K5";
			Level.solutions[193] = "J6,G7,E1,J4,A2";
			// The trailing comma adds no extra move when split, so this solution's length is 3.
			Level.solutions[194] = "J2,J5,F3,";
			Level.solutions[195] = "G2,H5,G3";
			Level.solutions[196] = "D6,F2,D5,G4";
			Level.solutions[197] = "A2,H7,L8,K5,C7,E1";
			Level.solutions[198] = "E6,I2,C8";
			Level.solutions[199] = "H4,E8,F3,C1,A8";
			Level.solutions[200] = "C7,C1,H4,L4,A2";
			
			Level.solutions[201] = "G4";
			Level.solutions[202] = "F6,H6,A2";
			Level.solutions[203] = "H3,F6,L7,E6,L4";
			Level.solutions[204] = "C8,F2";
			Level.solutions[205] = "G4,E8,J1";
			Level.solutions[206] = "A5,G1,G8,L3";
			Level.solutions[207] = "A2,I8,K6";
			Level.solutions[208] = "J7,L4,H5,B8,D3,L1";
			Level.solutions[209] = "E5,H6,I3,G7,L1";
			Level.solutions[210] = "D5";
			Level.solutions[211] = "D1,C2,G4,F6,H7";
			Level.solutions[212] = "D8,F5,B4,G1,I7";
			Level.solutions[213] = "L5,A8,A7,G7";
			Level.solutions[214] = "F7,F2,D4";
			Level.solutions[215] = "H2,L3,F6,C6,B4,H1";
			Level.solutions[216] = "A2,A3,H7,L1";
			Level.solutions[217] = "H7,L5,K5,A1";
			Level.solutions[218] = "L1,E4,B7";
			Level.solutions[219] = "I4,K3,D7,A5,G8";
			Level.solutions[220] = "G3,F5,C7";
			Level.solutions[221] = "A1,L8,A2,K8";
			Level.solutions[222] = "I6,J1,A6,F4,L8";
			Level.solutions[223] = "C3,A2,G7,L7,B5,E4";
			Level.solutions[224] = "H5,J1,I6,I8,E2,H1,D8,F6,D5,J4,C8,C1,C3";
			Level.solutions[225] = "B6,F8,K1,H4,I5";
			Level.solutions[226] = "H5,K4,H8,F1,E6,D3";
			Level.solutions[227] = "D4,F5,H6";
			Level.solutions[228] = "I1,F3,D5,G8,A7,K7";
			Level.solutions[229] = "A4,G5,K5,H7,L8";
			Level.solutions[230] = "B5,K5,G8,E2";
			Level.solutions[231] = "E2,G8,H5,F6,E2";
			Level.solutions[232] = "C5,I5,L2,J1,A8";
			Level.solutions[233] = "F7,G2,I5,D4";
			Level.solutions[234] = "G7,E1,I8,C3,B2,J6";
			Level.solutions[235] = "I7,D2,E8,L3,A6";
			Level.solutions[236] = "B4,C2,H4,J7";
			Level.solutions[237] = "D3,E1,I2,E8,L7";
			Level.solutions[238] = "C3,L8,E6,A1";
			Level.solutions[239] = "G5,J2,E1";
			Level.solutions[240] = "D5,D3,I4,I6,B7,G2,K1";
			Level.solutions[241] = "H3,F7,L7,A2,F5";
			Level.solutions[242] = "F3,I7,D2,A5,G1";
			Level.solutions[243] = "G8,K6,F2,D1";
			Level.solutions[244] = "C3,B2,G7,E5,D4,F6";
			Level.solutions[245] = "A3,L3,L8,A8";
			Level.solutions[246] = "I5,B6,K4";
			Level.solutions[247] = "L5,G2,D8,A8";
			Level.solutions[248] = "G4,F6,B3,J8,L1";
			Level.solutions[249] = "G2,J7,C4";
			Level.solutions[250] = "C2,D7,H1,J7,K1,G8";
			
			Level.solutions[251] = "F4,J4";
			Level.solutions[252] = "E3,I5,A3,L5";
			Level.solutions[253] = "L4,L3,A3";
			Level.solutions[254] = "J5,H4,F3,D2,D1";
			Level.solutions[255] = "C8,I8,H8,G8,L8";
			Level.solutions[256] = "D7,L7,D7,L7,G5,G1,G5,G1,L1";
			Level.solutions[257] = "G4,G7,G1,L4";
			Level.solutions[258] = "G5,K5,G8,J8,K8";
			Level.solutions[259] = "J1,K1,J8,D6,J6,A6";
			Level.solutions[260] = "G5,G4,G8,G7,L8,A8,G8,D6,I6";
			
			// 18 moves, the basis for level 261's minimum-move check.
			Level.solutions[261] = "F1,F8,F7,A7,B7,B1,B2,L2,J5,K2,D8,F8,B5,H1,B1,A7,L6,L2";
			Level.solutions[262] = "F1,G8,L8,L1";
			Level.solutions[263] = "G5,L5,H5,A5";
			Level.solutions[264] = "G4,J6,A6,G8,A2,A1,L8";
			Level.solutions[265] = "A8,E6,H5,G3,F4,K1,K8";
			Level.solutions[266] = "A5,A1,A8,K6,L8,I5";
			Level.solutions[267] = "K4,K1,F5,J8,F5,K5,K2,K1";
			Level.solutions[268] = "B8,G1,E8,L1,I8,L1,L8";
			
			Level.solutions[269] = "I1,I8,F5,I5,B5,G2,G7,G5,A5";
			Level.solutions[270] = "I1,L5,C7,A4,G2,E6,A1,A3,B5";
			Level.solutions[271] = "A5,A7,L2,J8,A1,L2,A1,L1,L8";
			Level.solutions[272] = "I3,I1,I8,D2,L8";
			Level.solutions[273] = "I4,I1,I7,I1,L4,K4,L4,A1";
			Level.solutions[274] = "K1,G5,G8,G5,L1,A1,G1";
			Level.solutions[275] = "G2,G5,G8,G2,G7,G1,G8";
			Level.solutions[276] = "B2,B7,K7,K2";
			
			Level.solutions[277] = "F5,F7,A1,A8,L4";
			Level.solutions[278] = "G4,A4,G1,L8";
			Level.solutions[279] = "F4,C8,K5,F1";
			Level.solutions[280] = "D2,A6,J2,K6,C4";
			
			Level.solutions[281] = "L4,L7,E5,L8,L2,E3,L6,E7,C8,C6,C4,C2,A1";
			Level.solutions[282] = "G4,K4,H1,F7,G6,C4,E2,C8";
			Level.solutions[283] = "J4,E1,F6,C4";
			Level.solutions[284] = "E4,G2,C6,D6";
			Level.solutions[285] = "I2,J7,I4,B5,D3";
			Level.solutions[286] = "C6,K4,L6,A8,J2,H7,F2,A3";
			Level.solutions[287] = "A4,L6,G5";
			Level.solutions[288] = "C3,H3,A1,L8,C8";
			Level.solutions[289] = "B7,E3,I1,L5,C2";
			Level.solutions[290] = "F2,I2,K7,A4,J8";
			Level.solutions[291] = "J7,H2,A4,E1,D6";
			Level.solutions[292] = "I6,D6,G6,K2,E2,C2";
			
			// Repeated moves count separately: this list has 15 entries, with A8 four times.
			Level.solutions[293] = "D2,F2,H2,A8,A8,A8,A8,J2,L3,L1,I7,G7,E7,C7,L8";
			Level.solutions[294] = "L3,A1,C5,H1,A8";
			Level.solutions[295] = "C2,C4,G4,E8,F2,H6";
			Level.solutions[296] = "C6,L8,J2,J8,A2,H1,J1";
			Level.solutions[297] = "L6,L4,A8,K1,B1";
			
			Level.solutions[298] = "H6,F2,I5,B6,L4,E1,I1,B1,L8,A1";
			Level.solutions[299] = "C4,E4,A8,L4,B1";
			Level.solutions[300] = "F5,D6,A8,D3,A1";
			
			// Slots past 300 are empty and get length 0; once these are filled, no slot is null
			// when solutionLengths is built.
			for (int i = 301; i < Level.solutions.length; i++)
			{
				Level.solutions[i] = "";
			}
			
			// Built-in levels default to CYRENO_USERNAME. Later assignments override
			// individual levels.
			Level.usernames[0] = "";
			for (int i = 1; i <= LEVEL_COUNT; i++)
			{
				Level.usernames[i] = Level.CYRENO_USERNAME;
			}
			
			// Levels 201 to 250 and 276 to 300 get individual authors, while 251 to 275 keep the
			// default from the loop above. One author may appear on several levels.
			Level.usernames[201] = "player01";
			Level.usernames[202] = "player02";
			Level.usernames[203] = "player03";
			Level.usernames[204] = "player04";
			Level.usernames[205] = "player05";
			Level.usernames[206] = "player06";
			Level.usernames[207] = "player07";
			Level.usernames[208] = "player08";
			Level.usernames[209] = "player09";
			Level.usernames[210] = "player10";
			Level.usernames[211] = "player11";
			Level.usernames[212] = "player12";
			Level.usernames[213] = "player13";
			Level.usernames[214] = "player14";
			Level.usernames[215] = "player15";
			Level.usernames[216] = "player16";
			Level.usernames[217] = "player17";
			Level.usernames[218] = "player18";
			Level.usernames[219] = "player19";
			Level.usernames[220] = "player20";
			Level.usernames[221] = "player21";
			Level.usernames[222] = "player09";
			Level.usernames[223] = "player22";
			Level.usernames[224] = "player23";
			Level.usernames[225] = "player07";
			Level.usernames[226] = "player03";
			Level.usernames[227] = "player24";
			Level.usernames[228] = "player25";
			Level.usernames[229] = "player26";
			Level.usernames[230] = "player06";
			Level.usernames[231] = "player27";
			Level.usernames[232] = "player02";
			Level.usernames[233] = "player28";
			Level.usernames[234] = "player29";
			Level.usernames[235] = "player30";
			Level.usernames[236] = "player31";
			Level.usernames[237] = "player32";
			Level.usernames[238] = "player33";
			Level.usernames[239] = "player34";
			Level.usernames[240] = "player08";
			Level.usernames[241] = "player35";
			Level.usernames[242] = "player36";
			Level.usernames[243] = "player37";
			Level.usernames[244] = "Anonymous";
			Level.usernames[245] = "Anonymous";
			Level.usernames[246] = "player38";
			Level.usernames[247] = "player39";
			Level.usernames[248] = "player40";
			Level.usernames[249] = "player41";
			Level.usernames[250] = "player42";
			
			Level.usernames[276] = "player43";
			Level.usernames[277] = "player44";
			Level.usernames[278] = "player45";
			Level.usernames[279] = "player46";
			Level.usernames[280] = "player47";
			Level.usernames[281] = "player48";
			Level.usernames[282] = "player49";
			Level.usernames[283] = "player50";
			Level.usernames[284] = "player51";
			Level.usernames[285] = "player52";
			Level.usernames[286] = "player53";
			Level.usernames[287] = "player54";
			Level.usernames[288] = "player55";
			Level.usernames[289] = "player56";
			Level.usernames[290] = "player57";
			Level.usernames[291] = "player58";
			Level.usernames[292] = "player59";
			Level.usernames[293] = "player48";
			Level.usernames[294] = "player60";
			Level.usernames[295] = "player61";
			Level.usernames[296] = "player53";
			Level.usernames[297] = "player62";
			Level.usernames[298] = "player23";
			Level.usernames[299] = "player63";
			Level.usernames[300] = "player44";
			
			// Names past the built-in range are empty strings.
			for (int i = 301; i < Level.usernames.length; i++)
			{
				Level.usernames[i] = "";
			}
			
			// Stops at the first null slot; every slot from 0 to 450 has been assigned above, so
			// all of them are processed.
			for (int i = 0; i < Level.solutions.length; i++)
			{
				if (Level.solutions[i] == null)
					break;
				// Counts moves as comma-separated pieces, so "E3,G5,I7" gives 3. An empty string
				// is handled apart because splitting "" returns one empty element, which would
				// count as 1.
				if (!Level.solutions[i].equals(""))
					Level.solutionLengths[i] = Level.solutions[i].split(",").length;
				else
					Level.solutionLengths[i] = 0;
			}
		
			// Runs last, after all tables exist. It reads every slot from 0 to 450 from
			// preferences under PREFS_LEVEL_COMPLETION_ plus the index, defaulting to -1, which
			// isComplete treats as not complete; slot 0 and the slots past 300 are read as well.
			for (int i = 0; i < Level.completion.length; i++)
			{
				Level.completion[i] = PopActivity.settings.getInt(PopActivity.PREFS_LEVEL_COMPLETION_+i, -1);
			}
		}
	}
}
