/*
 * Models every piece on the puzzle grid through a base class whose per-type subclasses are built
 * by reflection from a BurstType and then registered with Grid, unless they are given a void
 * location. Pieces round-trip through a seven-int compact array and through short four-character
 * or long comma-separated strings, and static name tables map names back to type ordinals. update
 * runs updateBase for kill countdowns, bounce expiry and the rotate-overlay fade, while
 * animateDest slides POS toward the target stored by setAnimDestLOC. drawShadow and drawMe both
 * reposition the one shared recBurst before painting. Scaled shadows are cached per exact type in
 * the static lilShadows array and shared by all instances.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Random;

/**
 * Class representing each object in play, whether player-controlled or level generated.
 * Holds all necessary methods for interfacing with Grid to animate and draw themselves.
 */
public class Burstables {
	/** Enum representing each unique Burstables type */
    public enum BurstType {ChainReaction, Ball, Bubble, Burst, Flame,
        /**
         * The numbered variants sit right after their base, so base ordinal plus direction gives
         * the variant: Gravity (10) plus direction 2 is Gravity2 (12). getExactTypeIndex depends
         * on this order.
         */
        Flame1, Flame2, Flame3, Cannon, Devour, Gravity, Gravity1, Gravity2, Gravity3,
        Normal, Push, Split, Split1};

    /** Array of all BurstType enum values */
    public static final BurstType[] burstTypes = BurstType.values();
    public static final BurstType[] forbiddenTypes = new BurstType[] {BurstType.Flame, BurstType.Flame1, BurstType.Flame2, BurstType.Flame3};

    /** Maps string name of type to BurstType index */
    private static final HashMap<String, Integer> typeNamesBurstTypeIndex = new HashMap<String, Integer>();
    /** Maps short name of type to BurstType index */
    private static final HashMap<String, Integer> typeNamesShortBurstTypeIndex = new HashMap<String, Integer>();
    /** Shadow Bitmaps for each BurstType */
    public static final Bitmap[] lilShadows = new Bitmap[burstTypes.length];

    // string name of all types
    public static final String[] typeNames;
    // short name version for the savestring
    public static final String[] typeNamesShort;
    
    /** Set when a burstable's gridLOC changes to a location that is not ephemeral */
    public static boolean gridLOCChanged = false;
    
    /**
     * One generator shared by all pieces; it only picks shake amplitudes and signs.
     */
    protected static final Random rand = new Random();
    
    /**
     * Number of animateDest steps a move takes, and also the default length of startKillTimer.
     */
    public static final int ANIM_DURATION = 10;
    
    private final Paint burstPaint = Grid.newPaintBase();
    
    private static final float ROTATE_OVERLAY_DURATION = 1400;
    
    public static final int SHADOW_ALPHA = 145;
    
    private static final float BOUNCE_DURATION = 380;
    private static final int BOUNCE_MAX = 10;
    
    /**
     * Sentinel for "no direction". Short strings write it as 'N' and long strings leave the fourth
     * field out.
     */
    public static final int DIRECTION_NONE = Integer.MAX_VALUE; 
    public static final char DIRECTION_NONE_CHAR = 'N';
        
    public final Vec2d POS = new Vec2d();
    public final Vec2d gridLOC = new Vec2d();
    /**
     * Holds the location before the most recent setGridLOC change; compact writes it into slots 4
     * and 5.
     */
    public final Vec2d backupGridLOC = new Vec2d();

    /**
     * Pool of seven-int arrays that compact and stringToCompact hand out from the top index
     * downward; a fresh pool replaces it once every slot has been taken.
     */
    private static int[][] compactPool;
    private static int compactPoolIndex = 0;

    /**
     * Pixel inset subtracted from the draw rectangle's size in updateRec; half of it is added back
     * when placing the bitmap and shadow.
     */
    public float OFFSET = 1;
    public int deathStep = 1;
    public boolean dying = false;
    public boolean invis = false;
    public boolean topmost = false;
    public boolean animating = false;
    public Burstables parent = null;
    public boolean isNeededForWin = true;
    public boolean isTouchable = true;
    public boolean isIndestructable = false;
    public boolean playedDeathCap = false;
    public int direction = DIRECTION_NONE;
    /** Reference to Bitmap representing this Burstables normal state */
    public Bitmap bitBurst = null;
    /** Reference to Bitmap representing this Burstables pressed state */
    public Bitmap bitPopped = null;
    public Rect recBurst = new Rect();
    public boolean shake = false;
    public boolean drawShadow = true;
    
    private boolean drawPopped = false;
    
    /**
     * Caches the base type ordinal; -1 means it is not computed yet.
     */
    private int typeIndex = -1;

    public boolean touched = false;
    public boolean grabbed = false;
    public Burstables grabber;
    
    public int touchingId;
    public long burstBurstTime = -1;
    public boolean canSave = true;
    
    public int bitBurstAlpha = 255;
    public boolean drawBehind = false;
    
    /** Time in ms the burst began to bounce */
    private long bounceStartTime = -1;
    /** Update steps left until the burst is killed, or Integer.MAX_VALUE when not counting down */
    private int killCountdown = Integer.MAX_VALUE;
    
    public int rotateOverlayAlpha = 255;
    public float rotateOverlayScale = 1.0f;
    public boolean needsRotateOverlay = false;
    /** Time in ms the rotate overlay starts */
    public long rotateOverlayStartTime = -1;
    
    /** LOC the burst is currently animating towards */
    public final Vec2d animDestLOC = Vec2d.Void();
    /** POS the burst is currently animating towards */
    public final Vec2d animDestPOS = Vec2d.Void();
    /** Whether or not the animated burst will bounce once it finishes moving */
    public boolean animDestBounce = false;
    
    public int offBot = 0;
    public int offRight = 0;
    public int offTop = 0;
    public int offLeft = 0;
    public int shiftX = 0;
    public int shiftY = 0;
    public int sizeX = 0;
    public int sizeY = 0;
    /**
     * Signed shake offset in pixels, which shake writes into the off* fields. The constructor
     * gives it -2, -1, 1 or 2, and startShake gives it ±3 to ±7.
     */
    public int rector = 1;
    /**
     * shake moves through four phases of stepMax updates each, tracked by cycle (1 to 4) and step.
     */
    public int cycle = 1;
    public int stepMax = 4;
    public int step = 0;
    public Bitmap lilShadow;
    /**
     * This instance's scaled shadow, rebuilt only when recBurst's size drifts more than 2 px from
     * it.
     */
    private Bitmap myLilShadow;
    /**
     * animX and animY track the unrounded in-flight position, while animSpeedX and animSpeedY hold
     * the per-step delta computed by setAnimDestLOC.
     */
    private float animSpeedX, animSpeedY, animX, animY;
    
    /**
     * Indexed by BurstType ordinal. All variants of one family point to the same class, so their
     * subclass tells them apart only through direction.
     */
    private static final Class<?>[] typeClasses = new Class<?>[burstTypes.length];
    private static final Constructor<?>[] typeConstructors;
    
    static {
    	typeClasses[BurstType.Ball.ordinal()] = BurstBall.class;
    	typeClasses[BurstType.Bubble.ordinal()] = BurstBubble.class;
    	typeClasses[BurstType.Burst.ordinal()] = BurstBurst.class;
    	typeClasses[BurstType.Cannon.ordinal()] = BurstCannon.class;
    	typeClasses[BurstType.ChainReaction.ordinal()] = BurstChainReaction.class;
    	typeClasses[BurstType.Devour.ordinal()] = BurstDevour.class;
    	typeClasses[BurstType.Flame.ordinal()] = BurstFlame.class;
    	typeClasses[BurstType.Flame1.ordinal()] = BurstFlame.class;
    	typeClasses[BurstType.Flame2.ordinal()] = BurstFlame.class;
    	typeClasses[BurstType.Flame3.ordinal()] = BurstFlame.class;
    	typeClasses[BurstType.Gravity.ordinal()] = BurstGravity.class;
    	typeClasses[BurstType.Gravity1.ordinal()] = BurstGravity.class;
    	typeClasses[BurstType.Gravity2.ordinal()] = BurstGravity.class;
    	typeClasses[BurstType.Gravity3.ordinal()] = BurstGravity.class;
    	typeClasses[BurstType.Normal.ordinal()] = BurstNormal.class;
    	typeClasses[BurstType.Push.ordinal()] = BurstPush.class;
    	typeClasses[BurstType.Split.ordinal()] = BurstSplit.class;
    	typeClasses[BurstType.Split1.ordinal()] = BurstSplit.class;
    	
    	// Each class must declare a (Vec2d, int) constructor; createBurstables calls exactly that
    	// one.
    	typeConstructors = new Constructor<?>[burstTypes.length];
    	for(int i = 0; i < typeClasses.length; i++) {
    		try {
				typeConstructors[i] = typeClasses[i].getDeclaredConstructor(Vec2d.class, int.class);
			} catch (Throwable e) {
				// If a constructor is missing, class initialisation fails with this exception, so
				// no Burstables can be loaded at all.
				throw new ClassCastException("unable to find constructor(Vec2d, int) for class " + typeClasses[i].getName());
			}
    	}
    	
        typeNames = new String[burstTypes.length];
        typeNames[BurstType.Ball.ordinal()] = "ball";
        typeNames[BurstType.Bubble.ordinal()] = "bubble";
        typeNames[BurstType.Burst.ordinal()] = "burst";
        typeNames[BurstType.Cannon.ordinal()] = "cannon";
        typeNames[BurstType.ChainReaction.ordinal()] = "chain";
        typeNames[BurstType.Devour.ordinal()] = "devour";
        typeNames[BurstType.Flame.ordinal()] = "flame";
        typeNames[BurstType.Flame1.ordinal()] = typeNames[BurstType.Flame.ordinal()];
        typeNames[BurstType.Flame2.ordinal()] = typeNames[BurstType.Flame.ordinal()];
        typeNames[BurstType.Flame3.ordinal()] = typeNames[BurstType.Flame.ordinal()];
        typeNames[BurstType.Gravity.ordinal()] = "gravity";
        typeNames[BurstType.Gravity1.ordinal()] = typeNames[BurstType.Gravity.ordinal()];
        typeNames[BurstType.Gravity2.ordinal()] = typeNames[BurstType.Gravity.ordinal()];
        typeNames[BurstType.Gravity3.ordinal()] = typeNames[BurstType.Gravity.ordinal()];
        typeNames[BurstType.Normal.ordinal()] = "normal";
        typeNames[BurstType.Push.ordinal()] = "push";
        typeNames[BurstType.Split.ordinal()] = "split";
        typeNames[BurstType.Split1.ordinal()] = typeNames[BurstType.Split.ordinal()];
        
        typeNamesShort = new String[burstTypes.length];
        typeNamesShort[BurstType.Ball.ordinal()] = "b";
        typeNamesShort[BurstType.Bubble.ordinal()] = "u";
        typeNamesShort[BurstType.Burst.ordinal()] = "r";
        typeNamesShort[BurstType.Cannon.ordinal()] = "c";
        typeNamesShort[BurstType.ChainReaction.ordinal()] = "h";
        typeNamesShort[BurstType.Devour.ordinal()] = "d";
        typeNamesShort[BurstType.Flame.ordinal()] = "f";
        typeNamesShort[BurstType.Flame1.ordinal()] = typeNamesShort[BurstType.Flame.ordinal()];
        typeNamesShort[BurstType.Flame2.ordinal()] = typeNamesShort[BurstType.Flame.ordinal()];
        typeNamesShort[BurstType.Flame3.ordinal()] = typeNamesShort[BurstType.Flame.ordinal()];
        typeNamesShort[BurstType.Gravity.ordinal()] = "g";
        typeNamesShort[BurstType.Gravity1.ordinal()] = typeNamesShort[BurstType.Gravity.ordinal()];
        typeNamesShort[BurstType.Gravity2.ordinal()] = typeNamesShort[BurstType.Gravity.ordinal()];
        typeNamesShort[BurstType.Gravity3.ordinal()] = typeNamesShort[BurstType.Gravity.ordinal()];
        typeNamesShort[BurstType.Normal.ordinal()] = "n";
        typeNamesShort[BurstType.Push.ordinal()] = "p";
        typeNamesShort[BurstType.Split.ordinal()] = "s";
        typeNamesShort[BurstType.Split1.ordinal()] = typeNamesShort[BurstType.Split.ordinal()];
        
        // Only the first ordinal per name is stored, so "gravity" and "g" both map to Gravity (10)
        // and never to a numbered variant.
        for(int i = 0; i < typeNames.length; i++) {
        	if(!typeNamesBurstTypeIndex.containsKey(typeNames[i])) {
        		typeNamesBurstTypeIndex.put(typeNames[i], i);
        		typeNamesShortBurstTypeIndex.put(typeNamesShort[i], i);
        	}
        }
    };
    
    /**
     * Skips all setup: no bitmaps, no location copy, no grid registration. Every field keeps its
     * declared default.
     */
    private Burstables() {
    	// dummy Burstables used for data storage ONLY!
    }
    
	/**
	 * Copies the location into both gridLOC and backupGridLOC, loads the default bitmaps, and
	 * sizes recBurst from them. The subclass then chooses its direction and runs
	 * finishConstruction. Only after all of that is the piece added to Grid, and only when the
	 * location is not void.
	 */
	Burstables(Vec2d gridLOC, int direction)
	{
		this.backupGridLOC.set(gridLOC);
		this.gridLOC.set(gridLOC);
		
        bitPopped = BitmapManager.returnBitmap(BitmapManager.GRAB_NORMAL_POPPED);
        bitBurst = BitmapManager.returnBitmap(BitmapManager.GRAB_NORMAL);
        
        updateRec();
        
        // nextInt(4) gives 0 to 3, and +1-2 shifts that to -1 to 2; values of zero or less then
        // drop by one more, giving -2, -1, 1 or 2 and never 0.
        int i = rand.nextInt(4) + 1 - 2;
        if (i <= 0) i--;
        rector = i;
        
        lilShadow = BitmapManager.returnBitmap(BitmapManager.GRAB_NORMAL_SHADOW);
        
        updateDirection(direction);

        // Runs after the subclass bitmaps are set and direction is bounded, but before Grid can
        // see the piece.
        finishConstruction();
        
        // don't add this Burstble to the grid if its destination is void (we're just using it for
        // data entry/storage)
        if(!gridLOC.isVoid()) {
        	Grid.addBurstable(this);
        }
	}
	
	/**
	 * Empty hook that subclasses can override for setup which needs the base fields already filled
	 * in.
	 */
	protected void finishConstruction() {}
	
	public static Burstables Dummy() {
		return new Burstables();
	}
	
    /**
     * Clears the transient play flags only; position, animation target, kill countdown and bounce
     * timer stay as they are.
     */
    public void restore() {
		dying = false;
		invis = false;
		shake = false;
		topmost = false;
		burstBurstTime = -1;
		touchingId = 0;
		animating = false;
		parent = null;
		isTouchable = true;
		isIndestructable = false;
    }
	
	/**
	 * Slots hold x, y, base type ordinal, direction, backup x, backup y and subclass extra data.
	 * The returned array comes from the shared pool.
	 */
	public synchronized int[] compact() {
		int[] compactBurst = getCompactArray();
		compactBurst[0] = (int)gridLOC.x;
		compactBurst[1] = (int)gridLOC.y;
		compactBurst[2] = getTypeIndex();
		compactBurst[3] = this.direction;
		compactBurst[4] = (int)backupGridLOC.x;
		compactBurst[5] = (int)backupGridLOC.y;
		compactBurst[6] = getCompactExtraData();
		return compactBurst;
	}
	
	/**
	 * Synchronized because the pool index is static; a null, negative or past-end index triggers a
	 * new pool of 10000 arrays.
	 */
	private synchronized static int[] getCompactArray() {
		if(compactPool == null || compactPoolIndex < 0 || compactPoolIndex >= compactPool.length) {
			compactPool = new int[10000][7];
			compactPoolIndex = compactPool.length - 1;
		}
		return compactPool[compactPoolIndex--];
	}
	
	public static Burstables createBurstables(String serialized) {
		return createBurstables(serialized, true);
	}
	
	/**
	 * Any parse or construction failure is swallowed, so the caller sees null.
	 */
	public static Burstables createBurstables(String serialized, boolean allowAddToGrid) {
		Burstables theBurst = null;
		try {
			int[] b = Burstables.stringToCompact(serialized);
			if(b != null) {
				theBurst = createBurstables(b, allowAddToGrid);
			}
		} catch (Throwable e) {}
		return theBurst;
	}
	
	/**
	 * Reads only slots 0 to 3. The backup location and extra data in slots 4 to 6 are not applied
	 * to the new piece.
	 */
	public static Burstables createBurstables(int[] b, boolean allowAddToGrid) {
		return createBurstables(new Vec2d(b[0], b[1]), burstTypes[b[2]], b[3], allowAddToGrid);
	}
	
	public static Burstables createBurstables(Vec2d gridLOC, BurstType type) {
		return createBurstables(gridLOC, type, DIRECTION_NONE, true);
	}

	public static Burstables createBurstables(Vec2d gridLOC, BurstType type, boolean allowAddToGrid) {
		return createBurstables(gridLOC, type, DIRECTION_NONE, allowAddToGrid);
	}

	public static Burstables createBurstables(Vec2d gridLOC, BurstType type, int direction) {
		return createBurstables(gridLOC, type, direction, true);
	}
	
	/**
	 * Builds the subclass by ordinal through the cached constructor; any reflection or constructor
	 * failure returns null.
	 */
	public static Burstables createBurstables(Vec2d gridLOC, BurstType type, int direction, boolean allowAddToGrid) {
		Burstables theBurst = null;
		try {
			if(allowAddToGrid) {
				theBurst = (Burstables)typeConstructors[type.ordinal()].newInstance(gridLOC, direction);
			} else {
				// A void location keeps the constructor from adding the piece to Grid. setGridLOC
				// then moves the void value into backupGridLOC and puts the real location in
				// gridLOC.
				theBurst = (Burstables)typeConstructors[type.ordinal()].newInstance(Vec2d.Void(), direction);
				theBurst.setGridLOC(gridLOC);
			}
		} catch (Throwable e) {
			theBurst = null;
		}
		return theBurst;
	}
	
    /**
     * Does nothing when the location is unchanged. gridLOCChanged is raised only for non-ephemeral
     * targets and is never cleared here.
     */
    public synchronized void setGridLOC(Vec2d gridLOC) {
    	// update the backup gridLOC if the current one is different
    	if(!this.gridLOC.equals(gridLOC)) {
    		this.backupGridLOC.set(this.gridLOC);
    		this.gridLOC.set(gridLOC);
    		
    		// now update the check flag for the end game if the gridLOC is actually on the grid
    		if(!Grid.isEphemeral(gridLOC)) {
    			gridLOCChanged = true;
    		}
    	}
    }

	/**
	 * Splits the distance into ANIM_DURATION equal steps. For example, POS.x 100 with a target of
	 * 160 gives a speed of 6 per animateDest call.
	 */
	public synchronized void setAnimDestLOC(Vec2d destLOC, boolean bounce, float xDestPOSoffset, float yDestPOSoffset) {
		this.animDestLOC.set(destLOC);
		this.animDestPOS.set(Grid.POSfromGridLOC(animDestLOC).add(xDestPOSoffset, yDestPOSoffset));
		this.animDestBounce = bounce;
		
		this.animX = POS.x;
		this.animY = POS.y;
		this.animSpeedX = (this.animDestPOS.x - POS.x) / ANIM_DURATION;
		this.animSpeedY = (this.animDestPOS.y - POS.y) / ANIM_DURATION;
		
		// An axis that would move less than 0.01 per step snaps straight to the target and gets
		// zero speed.
		if(Math.abs(animSpeedX) < 0.01) {
			animSpeedX = 0;
			POS.x = this.animDestPOS.x;
		}
		if(Math.abs(animSpeedY) < 0.01) {
			animSpeedY = 0;
			POS.y = this.animDestPOS.y;
		}
	}
	
	public synchronized void clearAnimDestLOC() {
		animDestLOC.setVoid();
		animDestPOS.setVoid();
		animDestBounce = false;
		updatePOS();
	}
	
	public synchronized boolean isAnimDest() {
		return !animDestLOC.isVoid() && !animDestPOS.isVoid();
	}
	
	public synchronized boolean isAnimDestOffGrid() {
		return isAnimDest() && !Grid.gridLOCinGrid(animDestLOC);
	}

	/**
	 * Call once per update. POS moves one step, snaps once it would reach or pass the target, and
	 * only on the following call is the new gridLOC committed, the bounce started and the target
	 * cleared.
	 */
	public synchronized void animateDest() {
		if(isAnimDest()) {
			// Equality here works only because the overshoot check set POS exactly to animDestPOS
			// on an earlier call.
			if(POS.equals(animDestPOS)) {
				Grid.updateBurstGridLOC(this, animDestLOC);
				if(animDestBounce) startBounce();
				clearAnimDestLOC();
			} else {
				if(animX != animDestPOS.x) animX += animSpeedX;
				if(animY != animDestPOS.y) animY += animSpeedY;
				
				// For each axis, a remaining distance on the wrong side or shorter than one step
				// ends the move. With speed 6, animX 160 leaves diff 0, which is less than 6, so
				// POS snaps.
				boolean setToDest = false;
				float diffX = animDestPOS.x - animX;
				if(animSpeedX < 0) {
					if(diffX > 0 || diffX > animSpeedX) {
						setToDest = true;
					}
				} else {
					if(diffX < 0 || diffX < animSpeedX) {
						setToDest = true;
					}
				}
				
				float diffY = animDestPOS.y - animY;
				if(animSpeedY < 0) {
					if(diffY > 0 || diffY > animSpeedY) {
						setToDest = true;
					}
				} else {
					if(diffY < 0 || diffY < animSpeedY) {
						setToDest = true;
					}
				}
				
				if(setToDest) {
					POS.set(animDestPOS);
				} else {
					POS.set(animX, animY);
				}
			}
		}
	}

    /**
     * Size comes from the current bitmap, or from the grid cell size when there is none. The
     * rectangle is anchored at 0,0, and drawMe and drawShadow move it into place later.
     */
    public void updateRec() {
        Bitmap bitMap = getBitmap();
        if (bitMap == null) {
            sizeX = Grid.gridSizeX;
            sizeY = Grid.gridSizeY;
        } else {
            sizeX = bitMap.getWidth();
            sizeY = bitMap.getHeight();
        }

        recBurst.left = 0;
        recBurst.top = 0;
        recBurst.right = recBurst.left + sizeX + offRight - (int)OFFSET;
        recBurst.bottom = recBurst.top + sizeY + offBot - (int)OFFSET;
    }

    /**
     * nextInt(5)+3 gives 3 to 7, and a coin flip negates it, so the amplitude is ±3 to ±7.
     */
    public void startShake() {
        int i = rand.nextInt(5) + 3;
        int j = rand.nextInt(2) + 1;
        if (j == 1) i = -i;
        rector = i;
        shake = true;
    }

    /**
     * The base type ignores the grab and returns itself.
     */
    public Burstables grabbed(Burstables grabee, int arm, int side) {
        return this;
    }

    /**
     * Marks the piece touched and hands it to StrandController; the base version always reports
     * success.
     */
    public boolean touched()
    {
        touched = true;
        StrandController.addSC(this, true, true);
        return true;
    }

    /**
     * Maps a one-letter code to its full name through the base ordinal. An unknown code gives a
     * null index, whose unboxing throws.
     */
    public String decodeNameShort(String str) {
        return typeNames[typeNamesShortBurstTypeIndex.get(str)];
    }

	public String getNameShort() {
		return typeNamesShort[getTypeIndex()];
	}
	
	public String getName() {
		return typeNames[getTypeIndex()];
	}
	
	public void updateDirection(int direction) {
		this.direction = getBoundedDirection(direction);
	}
	
	/**
	 * The base type ignores the requested direction, so every piece keeps DIRECTION_NONE unless
	 * its subclass overrides this.
	 */
	public int getBoundedDirection(int direction) {
		return DIRECTION_NONE;
	};
	
	/**
	 * Produces the same four-character form as toString(true), for example x 2, y 3, Gravity, no
	 * direction becomes "D3gN".
	 */
	public static String compactToString(int[] compactBurst) {
		return encodeGridLOC(compactBurst[0], compactBurst[1]) +
				typeNamesShort[compactBurst[2]] +
				(compactBurst[3] == DIRECTION_NONE ? String.valueOf(DIRECTION_NONE_CHAR) : String.valueOf(compactBurst[3]));
	}
	
	/**
	 * Returns null on any malformed input. A long format whose type name is not found yields a
	 * null index, and unboxing it throws into the catch.
	 */
	public static int[] stringToCompact(String burstString) {
		int[] compactBurst = null;
		try {
			compactBurst = getCompactArray();
			// str is a long format "x,y,TYPE" or "x,y,TYPE,direction"
			if(burstString.contains(",")) {
				String[] tmp = burstString.split(",");
				if(tmp.length == 3 || tmp.length == 4) {
					// In the long format, slot 6 is not written and keeps the value from the pool
					// array.
					compactBurst[0] = Integer.parseInt(tmp[0]);
					compactBurst[1] = Integer.parseInt(tmp[1]);
					
					// if we have the short name, use the short lookup table, otherwise use the name lookup table
					compactBurst[2] = tmp[2].length() == 1 ? typeNamesShortBurstTypeIndex.get(tmp[2]) : typeNamesBurstTypeIndex.get(tmp[2]);
					
					// 4th parameter or none
					compactBurst[3] = tmp.length == 4 ? Integer.parseInt(tmp[3]) : DIRECTION_NONE;
					
					// make backup gridLOC same as gridLOC
					compactBurst[4] = compactBurst[0];
					compactBurst[5] = compactBurst[1];
					
				} else {
					compactBurst = null;
				}
				
			// str is a short format: row letter counted from 'A', column digit counted from '1',
			// the one letter short type name, and the direction digit (or N for none)
			} else if(burstString.length() == 4) {
				// The row letter comes first and the column digit second, so "D3gN" decodes to x
				// 2, y 3.
				Vec2d gridLOC = decodeGridLOC(burstString.charAt(1), burstString.charAt(0));
				compactBurst[0] = (int)gridLOC.x;
				compactBurst[1] = (int)gridLOC.y;
				compactBurst[2] = -1;
				compactBurst[3] = DIRECTION_NONE;
				compactBurst[4] = compactBurst[0];
				compactBurst[5] = compactBurst[1];
				compactBurst[6] = 0;
				// The short table holds base ordinals only, so 'g' gives Gravity (10); any variant
				// comes from the direction digit.
				Integer index = typeNamesShortBurstTypeIndex.get(burstString.substring(2, 3));
				if(index == null) {
					compactBurst = null;
				} else {
					compactBurst[2] = index;
				}
				
				if(compactBurst != null && burstString.charAt(3) != DIRECTION_NONE_CHAR) {
					// Only a single digit is read, so directions 0 to 9 survive this form.
					compactBurst[3] = burstString.charAt(3) - '0';
				}
			} else {
				compactBurst = null;
			}
		} catch (Throwable e) {
			compactBurst = null;
		}
		return compactBurst;
	}
	
	public String toString() {
		return toString(false);
	}
	
    /**
     * The long form uses Vec2d's own string for the location, then the full name, and adds a
     * direction only when one is set.
     */
    public String toString(boolean useShort)
    {
    	return useShort ?
           encodeGridLOC(gridLOC) +
           getNameShort() +
           (direction == DIRECTION_NONE ? String.valueOf(DIRECTION_NONE_CHAR) : String.valueOf(direction))
          :
           gridLOC + "," + getName() + (direction != DIRECTION_NONE ? ("," + direction) : "");
    }
	
    public static String encodeGridLOC(Vec2d uv) {
    	return encodeGridLOC(uv.x, uv.y);
    }
    
    /**
     * v becomes a letter from 'A' and u a digit from '1'; v 3, u 2 gives "D3".
     */
    public static String encodeGridLOC(long u, long v) {
    	char[] encoded = new char[2];
		encoded[0] = (char)(v + 65);	//v
		encoded[1] = (char)(u + 49);	//u
    	return String.valueOf(encoded);
    }
    
    public static Vec2d decodeGridLOC(String str) {
    	return decodeGridLOC(str.charAt(1), str.charAt(0));
    }
    
    /**
     * Reverses encodeGridLOC: '3' and 'D' give x 2, y 3.
     */
    public static Vec2d decodeGridLOC(char u, char v) {
    	return new Vec2d(u - 49, v - 65);
    }
    
    /**
     * Hides the piece right away and drops any pending move; Grid performs the actual removal
     * through addKILL.
     */
    public void kill() {
        dying = true;
        invis = true;
        clearAnimDestLOC();
        Grid.addKILL(this);
    }

    /**
     * Per-update housekeeping that subclasses' update overrides can call. Time-based effects use
     * wall-clock milliseconds, while the kill countdown counts calls.
     */
    public void updateBase() {
    	if(animating) updateRec();
        if (shake) shake();
        
        // With startKillTimer() the count starts at 10. That first call starts the bounce, the
        // value runs down to 0, and kill fires on the eleventh call.
        if(killCountdown != Integer.MAX_VALUE) {
        	if(killCountdown == 10) {
        		startBounce();
        	}
        	if(killCountdown-- <= 0) {
        		kill();
        		killCountdown = Integer.MAX_VALUE;
        	}
        }
        
		// Ends the bounce after BOUNCE_DURATION, so drawMe returns to the normal draw.
		if(bounceStartTime != -1 && System.currentTimeMillis() - bounceStartTime > BOUNCE_DURATION) {
			bounceStartTime = -1;
		}
        
        // The fade starts only once the piece is at rest on a real cell, then runs for
        // ROTATE_OVERLAY_DURATION and leaves alpha 0 and scale 1.
        if (needsRotateOverlay) {
        	if(rotateOverlayStartTime == -1) {
        		// wait until we're not destined for a move to do the rotate fade
        		if(!isAnimDest() && !Grid.isEphemeral(this)) {
            		rotateOverlayStartTime = System.currentTimeMillis();
        		}
        	} else {
        		long timeDiff = System.currentTimeMillis() - rotateOverlayStartTime;
        		if(timeDiff > ROTATE_OVERLAY_DURATION) {
        			needsRotateOverlay = false;
        			rotateOverlayAlpha = 0;
        			rotateOverlayScale = 1f;
        		} else {
        			// At 700 ms the progress is 0.5, which gives alpha 255-127 = 128 and scale
        			// 1.5.
        			final float animProgress = timeDiff / ROTATE_OVERLAY_DURATION;
                	rotateOverlayAlpha = Math.max(0, 255 - (int)(255 * animProgress));
                	rotateOverlayScale = 1f + (1f * animProgress);
        		}
        	}
        }
    }
    
    public void update() {
    	updateBase();
    }

    /**
     * Phase 1 pushes top and right out by rector, phase 2 does the same to left and bottom, and
     * phases 3 and 4 reset them, so the piece wobbles with a period of 4 x stepMax calls.
     */
    public void shake() {
        if (cycle == 1) {
            offTop = rector;
            offRight = rector;
        } else if (cycle == 2) {
            offLeft = rector;
            offBot = rector;
        } else if (cycle == 3) {
            offTop = 0;
            offRight = 0;
        } else {
            offLeft = 0;
            offBot = 0;
        }
        step++;
        if (step >= stepMax) {
            cycle++;
            step = 0;
        }
        if (cycle > 4) cycle = 1;
    }

    /**
     * Draws the shadow from the same top-left as drawMe, then shifts it away from Grid.sun by one
     * 35th of the distance from the piece's centre.
     */
    public void drawShadow(Canvas canvas)
    {
        if(invis || !drawShadow) return;

        //calc offset to shadow as it gets stretched
        int ex = (int)POS.x - sizeX/2 - offLeft + (int)(OFFSET/2.0f);
        int ey = (int)POS.y - sizeY/2 - offTop + (int)(OFFSET/2.0f);
        // For example, a sun 350 px right of the centre gives tx 10, so the shadow moves 10 px
        // left.
        int tx = (int)((Grid.sun.x - (ex + sizeX/2))/35L);
        int ty = (int)((Grid.sun.y - (ey + sizeY/2))/35L);

        //place shadow away from the sun
        recBurst.offsetTo((ex + (int)(shiftX * OFFSET)), (ey + (int)(shiftY * OFFSET)));
        recBurst.offsetTo(recBurst.left - tx, recBurst.top - ty);

        if(lilShadow != null) {
        	 if(dying) {
        		 // don't bother matching scaling for dying burstables; just draw the scaled from source shadow
        		 canvas.drawBitmap(lilShadow, null, recBurst, null);
        	 } else {
        		 // here we instead opt to draw a similarly scaled dest shadow instead of redrawing for every burstable;
        		 // and if we don't have a similarly scaled shadow we make one!
                 if(myLilShadow == null || !withinRange(myLilShadow, recBurst, 2)) {
                	 // The cache slot is per exact type, so every piece of one variant reuses one
                	 // scaled bitmap while sizes stay within 2 px.
                	 Bitmap typeShadow = lilShadows[getExactTypeIndex()];
                	 
                	 // if there is already an existing type shadow scaled to work with this burstable, use that one over ours
                	 if(typeShadow == null || !withinRange(typeShadow, recBurst, 2)) {
                		 updateMyLilShadow();
                	 } else {
                		 myLilShadow = typeShadow;
                	 }
                 }
     			canvas.drawBitmap(myLilShadow, recBurst.left, recBurst.top, null);
        	 }
        }
    }
    
    /**
     * True when both width and height differ by at most tol. A 50 px bitmap against a 52 px rect
     * passes, and against 53 px it fails.
     */
    private boolean withinRange(Bitmap b, Rect r, int tol) {
    	int bW = b.getWidth();
    	int bH = b.getHeight();
    	int rW = r.right - r.left;
    	int rH = r.bottom - r.top;
    	int diffW = bW - rW;
    	int diffH = bH - rH;
    	if(diffW < 0) {
        	if(diffW < -tol) return false;
    	} else {
    		if(diffW > tol) return false;
    	}
    	if(diffH < 0) {
    		if(diffH < -tol) return false;
    	} else {
    		if(diffH > tol) return false;
    	}
    	return true;
    }
    
    /**
     * Rescales the source shadow to recBurst and publishes it in the shared per-type cache,
     * replacing whatever size was there.
     */
    private void updateMyLilShadow() {
    	if(lilShadow == null) return;

		myLilShadow = Bitmap.createScaledBitmap(lilShadow, recBurst.width(), recBurst.height(), true);
		lilShadows[getExactTypeIndex()] = myLilShadow;
    }
    
    /**
     * Adds direction to the base ordinal to reach the variant, for example Flame (4) with
     * direction 3 gives Flame3 (7).
     */
    public int getExactTypeIndex() {
    	int typeIndex = getTypeIndex();
    	return typeIndex + (direction == DIRECTION_NONE ? 0 : direction);
    }
	
	/**
	 * Flame1 to Flame3 are built as BurstFlame, so this always returns the base ordinal of a
	 * family.
	 */
	public int getTypeIndex() {
    	if(typeIndex == -1) {
    		// subclass names are "Burst" + BurstType name
    		typeIndex = BurstType.valueOf(getClass().getSimpleName().substring(5)).ordinal();
    	}
    	return typeIndex;
	}
	
	public BurstType getType() {
		return burstTypes[getTypeIndex()];
	}
	
	public BurstType getExactType() {
		return burstTypes[getExactTypeIndex()];
	}
	
	/**
	 * Compares variants, so two gravity pieces with different directions are not exact matches.
	 */
	public boolean isExactFungible(Burstables b) {
		return b != null && getExactTypeIndex() == b.getExactTypeIndex();
	}
	
	/**
	 * Compares families only, ignoring direction.
	 */
	public boolean isTypeFungible(Burstables b) {
		return b != null && getTypeIndex() == b.getTypeIndex();
	}
	
    public Bitmap getBitmap() {
        return drawPopped ? bitPopped : bitBurst;
    }
    
    /**
     * Ignored while a bounce is already running, so repeated calls do not restart it.
     */
    public void startBounce() {
    	if(bounceStartTime == -1) {
    		bounceStartTime = System.currentTimeMillis();
    	}
    }
    
    public void startKillTimer() {
    	startKillTimer(ANIM_DURATION);
    }
    
    /**
     * Any value below Integer.MAX_VALUE starts the countdown, and the next updateBase calls tick
     * it down.
     */
    public void startKillTimer(int steps) {
    	killCountdown = steps;
    }

    @SuppressWarnings("unused")
	public Bitmap scaleVectorFromDisk(int width, int height) {
    	Bitmap bmp = BitmapManager.loadPictureAssetNoInterrupt(
    			"vector/images/" + Burstables.typeNames[this.getTypeIndex()] + ".svg",
    			width, height, false, false, PopActivity.appInstance);
    	return bmp;
    }

    /**
     * Moves recBurst to the draw position first and uses the shared paint only when alpha is below
     * full.
     */
    public void drawMe(Canvas c)
    {
        if(invis) return;
        
        //calc offset to main bitmap
        final int ex = (int) POS.x - sizeX / 2 - offLeft + (int) (OFFSET / 2.0f);
        final int ey = (int) POS.y - sizeY / 2 - offTop + (int) (OFFSET / 2.0f);
        recBurst.offsetTo(ex + (int) (shiftX * OFFSET), ey + (int) (shiftY * OFFSET));
        
        Paint paint = null;
        if(bitBurstAlpha != 255) {
        	burstPaint.setAlpha(bitBurstAlpha);
        	paint = burstPaint;
        }

        if(dying) {
        	// dying burst is just stretched into recBurst
        	c.drawBitmap(getBitmap(), null, recBurst, paint);
        } else if(bounceStartTime != -1) {
        	// the burst grows out by up to BOUNCE_MAX / 2 scaled units and shrinks back
        	// over BOUNCE_DURATION ms
        	final float normPoint = Math.min(1f, (System.currentTimeMillis() - bounceStartTime) / BOUNCE_DURATION);
        	// The rect grows outward until normVal reaches 5, then shrinks back. At 190 ms normVal
        	// is 5 and the inset uses 10-5 = 5, and from 380 ms on the inset is 0.
        	float normVal = Math.max(0, normPoint * BOUNCE_MAX);
        	Rect burstBrect = new Rect(recBurst);
        	if(normVal < BOUNCE_MAX / 2) {
        		burstBrect.inset(-Grid.scaleX(normVal), -Grid.scaleY(normVal));
        	} else {
        		burstBrect.inset(-Grid.scaleX(BOUNCE_MAX - normVal), -Grid.scaleY(BOUNCE_MAX - normVal));
        	}
        	c.drawBitmap(getBitmap(), null, burstBrect, paint);
        } else {
        	// otherwise, just draw it normally
        	c.drawBitmap(getBitmap(), recBurst.left, recBurst.top, paint);
        }
    }

    /**
     * Claims the piece for parent only when it is free and alive; the grab lasts until onUpdate
     * clears it.
     */
    public synchronized boolean grabble(Burstables parent, int id) {
        if (grabbed || dying || invis) return false;
        
        this.grabber = parent;
        this.grabbed = true;
        return true;
    }

    
    /**
     * Native update step, to be overriden by subclasses
     */
    public void animate() {}
    
    public void updatePOS() {
    	POS.set(Grid.POSfromGridLOC(gridLOC));
    }
    
    /**
     * Resets the touch and grab state that touched and grabble set during the last step.
     */
    public void onUpdate() {
		touched = false;
		grabbed = false;
		grabber = null;
    }
	
	/**
	 * Reports animation while any strand controller exists, or otherwise while any grid piece has
	 * animating set.
	 */
	public static boolean checkAnimate() {
		if(StrandController.controllers.isEmpty()) {
	        for (Burstables burstable : Grid.burstables) {
	            if (burstable.animating) {
	                return true;
	            }
	        }
		} else {
			return true;
		}
		return false;
	}
	
	public void setDrawPopped(boolean drawPopped) {
		if(this.drawPopped != drawPopped) {
			this.drawPopped = drawPopped;
			// updateRec() also happens to check if getBitmap returns null
			// and if so updates the drawrecs with gridSize
			updateRec();
		}
	}
	
	public boolean getDrawPopped() {
		return drawPopped;
	}
	
	/**
	 * Fills compact slot 6; the base type has nothing extra and writes 0.
	 */
	public int getCompactExtraData() {
		return 0;
	}

	/**
	 * The base type keeps no extra data, so the value is dropped.
	 */
	public void setCompactExtraData(int val) {
	}
}
