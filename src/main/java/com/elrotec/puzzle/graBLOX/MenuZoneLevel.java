/*
 * Level-select screen for one world, shown as a 5×5 grid of 25 buttons whose ids come from
 * Level.fromPair(world, i). Static blocks compute the grid geometry from the screen size and build
 * shared paints. Each button refuses clicks on locked levels, loads its level on launch, and draws
 * a lock or completed overlay, a numbered corner triangle and a shade on the current level.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class MenuZoneLevel extends MenuZone {
	
	public static final int xSize;
	public static final int ySize;
	public static final int yOffset = Grid.scaleY(77f);
	public static final int xBuffer;
	public static final int yBuffer;
	public static final int xOffset;
	
	static{
		xSize = Button.X_SIZE;
		ySize = Button.Y_SIZE;
	    // The width left after five buttons is split into five gaps, and xOffset is half a gap so
	    // both side margins match. For example, width 1000 and xSize 180 give xBuffer 20 and
	    // xOffset 10.
	    xBuffer = (PopActivity.width-xSize*5)/(5);
	    yBuffer = (PopActivity.height-ySize*5-yOffset)/(5);
	    xOffset = xBuffer/2;
	}
	
	private static Paint paintBase = Grid.newPaintBase();

	protected static Paint previousLevelPaint = null;
	
	public static final int TRIANGLE_ALPHA = 238;
	/**
	 * One paint and one path shared by every drawCornerTriangle call; the method resets them on
	 * each call.
	 */
	private static Paint trianglePaint = null;
	private static Path trianglePath = null;
	static{ //initialize paints
		previousLevelPaint = new Paint(paintBase);
		previousLevelPaint.setColor(Color.argb(50, 0, 0, 192));
		
		trianglePaint = new Paint(paintBase);
		trianglePath = new Path();
	}
	
	
	private int world = 0;

	MenuZoneLevel(Bitmap background,int worldNum) {
		super(background);
		world = worldNum;
		createButtons();
		MenuSystem.returnW = world;
	}
	private void createButtons() {
		
		for (int i = 1; i <= 25; i++) {

			// i runs from 1; i = 7 gives column (6 % 5) = 1 and row 6 / 5 = 1.
			Button temp = new Button(new Vec2d(xOffset+((i-1)%5)*(xSize+xBuffer),yOffset+((i-1)/5)*(ySize+yBuffer)),Level.fromPair(world,i)) {
				@Override
				public Button onClick() {
					//check for locked
					Button result = this; //return this button if click was possible
					// Returning null for a locked level stops MenuZone from starting a zoom. An
					// unlocked level loads at once here, and MenuZone.update calls onLaunch again
					// when the zoom ends.
					if (Level.isLocked(id)) {
						result = null;
					} else {
						onLaunch();
					}
					return result;
				}
				@Override
				public void onLaunch() {
					if (!Level.isLocked(id)) {
						// The weather is renewed when no level is current yet (below 1) or the
						// level belongs to a different world.
						boolean newWeather = Level.currentLevel()<1||MenuZoneLevel.this.world!=Level.currentWorld();
						Level.loadLevel(id,true);
						Grid.resetClouds(newWeather);
						Grid.AuthorAttributionAnimations.initializePlaneAnimation();
					}else{
						//if locked, simply back out to menu and never display level
						MenuSystem.reset();
					}
				}
				@Override
				public void drawMe(Canvas c) {
					//Test lock
					boolean locked = Level.isLocked(id);
					if(locked){
						bitButton = BitmapManager.returnBitmap(BitmapManager.MENU_LEVEL_LOCKED);
					}else if(Level.isComplete(id)){
						bitButton = BitmapManager.returnBitmap(BitmapManager.MENU_LEVEL_COMPLETED);
					}else{
						bitButton = null;
					}
					
					// Maps id to 1..25: id 27 gives (26 % 25) + 1 = 2.
					drawCornerTriangle(c,area,((id-1)%25)+1, TRIANGLE_ALPHA);

					super.drawMe(c);
					
					// Shades the current built-in level; in copy mode, only once a source has been
					// chosen. Its alpha follows fade, capped at 50.
					if(!locked&&!Level.currentLevelCustom()&&id==Level.currentLevel()&&(!MenuSystem.displayCopy||MenuSystem.displayCopyDestination)){
						previousLevelPaint.setAlpha(Math.min(fade, 50));
						c.drawRect(area, previousLevelPaint);
					}
				}
			};
			addButton(temp);
		}
	}
	
	/**
	 * Draws a filled right triangle in r's top-left corner with legs of half a button width, a
	 * black stroke along its hypotenuse, and the level number in red.
	 */
	public static void drawCornerTriangle(Canvas c, Rect r, int levelNumber, int alpha){
		float wTriangle = Button.X_SIZE/2;
		
		//draw triangle
		trianglePath.reset();
		trianglePath.moveTo(r.left, r.top); //draw nw triangle
		trianglePath.lineTo(r.left+wTriangle, r.top);
		trianglePath.lineTo(r.left, r.top+wTriangle);
		trianglePath.lineTo(r.left, r.top);
		trianglePaint.setStyle(Paint.Style.FILL);
		trianglePaint.setColor(Color.WHITE);
		trianglePaint.setAlpha(alpha);
		c.drawPath(trianglePath, trianglePaint);
		
		//draw boundary
		trianglePaint.setStyle(Paint.Style.STROKE);
		trianglePaint.setStrokeWidth(Grid.scaleX(2));
		trianglePaint.setColor(Color.BLACK);
		trianglePaint.setAlpha(255);
		c.drawLine(r.left-.5f, r.top+wTriangle+.5f, r.left+wTriangle+.5f, r.top-.5f, trianglePaint);
		
		//draw level text
		trianglePaint.setStyle(Paint.Style.FILL);
		trianglePaint.setTextSize(Grid.scaleY(24));
		trianglePaint.setColor(Color.RED);
		trianglePaint.setAlpha(255);
		trianglePaint.setTextAlign(Paint.Align.CENTER);
		trianglePaint.setTypeface(Main.tf);
		// Reset to 1 first so measureText ignores the previous call's scale; the number is then
		// squeezed to fit half the leg, never stretched.
		trianglePaint.setTextScaleX(1);
		trianglePaint.setTextScaleX(Math.min(1, (.5f*wTriangle)/trianglePaint.measureText(String.valueOf(levelNumber))));
		// The text is centered a quarter of a leg from the left edge and half a leg down.
		c.drawText(String.valueOf(levelNumber), r.left+(int)(wTriangle*(1f/4f)), r.top+(int)(wTriangle*(1f/2f)), trianglePaint);
	}
}
