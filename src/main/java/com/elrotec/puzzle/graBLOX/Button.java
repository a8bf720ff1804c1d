package com.elrotec.puzzle.graBLOX;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Button {
	//drawing paint object, used while fading
	private final Paint butPaint = Grid.newPaintBase();
	public static boolean startFading = false;
	
	  public Vec2d pos = new Vec2d();         // top left corner
	  int left = 0, right = 0, top = 0, bottom = 0;  //filled in in reset() using pos,xSize,ySize
	  /**
	   * Drag this spot's rectangle while it shakes, so that touches follow the shaking outline.
	   */
	  Rect area = new Rect();  //separate from left/right/top/bottom, widened by the shake offsets
	  public static final int X_SIZE = Grid.scaleX(80);
	  public static final int Y_SIZE = Grid.scaleY(130);
	  int centerX, centerY;
	  int id = 9999;
	  boolean shake = false, fading = true, ignoreStartFading = false, clearBitBitAfterFading, revertToFadeInAfterFading;  
	  
	  Bitmap bitButton = null, bitBitButton = null;
	  private int xSize = X_SIZE; //default
	  private int ySize = Y_SIZE;

	  public int rector = 2, cycle = 1, stepMax = 4, step = 0;
	  public int offBot = 0, offRight = 0, offTop = 0,  offLeft = 0;
	  public int shiftX = 0, shiftY = 0;
	  
	  boolean firstTime = true;
	  int fade = 0, fadeStep = 20, fadeEnd = 255;
	  
	  Button(Rect r, int i){
		  pos.set(r.left, r.top);
		  xSize = r.width();
		  ySize = r.height();
		  reset();
		  id = i;
	  }	  
	  Button(Vec2d p, int i)
	  {
		  pos.set(p);
		  reset();
		  id = i;
	  }
	  
	  
	  public boolean testTouch(Vec2d touch){
		  return area.contains((int)touch.x, (int)touch.y);
	  }
  
  	  /**
  	   * The constructor with a Rect sets the size before calling reset(), so the edges use that
  	   * size.
  	   */
  	  public void reset(){
  		// Set the button intvalues from POS and the XY, and restart the fade-in
		  left = (int)pos.x;
		  right = left + xSize;
		  top = (int)pos.y;
		  bottom = top + ySize;
		  area.left = left;
		  area.right = right;
		  area.top = top;
		  area.bottom = bottom;
		  
		  setFadeIn();
		  firstTime = true;
		  
	  }
	  public Button onClick(){
		  onLaunch();
		  return null;
	  }
	  public void onLaunch(){};
	  
	  public void update(){
		  /*for each of our 4 shake points, 
		   * update when step >= stepMax, copy in the shift, reset step to 0, increment cycle
		   * 4 possibilities for cycle; which value is for which coordinate justified by hand
		   */
		  if(shake){
			  shake();
			  // The area grows by up to rector pixels on each side; it goes back to the base edges
			  // once all offsets are 0.
			  area.left = left - offLeft;
			  area.right = right + offRight;
			  area.top = top - offTop;
			  area.bottom = bottom + offBot;
		  }
	  }
	  public void shake(){
		  // Each of the four cycles lasts stepMax calls: two cycles raise pairs of edges, two
		  // clear them, then it wraps back to 1.
		  if (cycle == 1){
			  offTop = rector;
			  offRight = rector;
		  }
		  else if (cycle == 2){
			  offLeft = rector;
			  offBot = rector;
		  }
		  else if (cycle == 3){
			  offTop = 0;
			  offRight = 0;
		  }
		  else{
			  offLeft = 0;
			  offBot = 0;
		  }
		  
		  step++;
		  if (step >= stepMax){
			  cycle++;
			  step = 0;
		  }
		  if (cycle > 4)
			  cycle = 1;
	  } // end shake()
	  
	  //The menu screens are made in a way where I'm not using a button queue, and have all buttons always drawn
	  //when their menu comes up - this means I need to start them at zero alpha at first and then slowly fade them in.
	  
	  public void setFadeOut() {fade = 255; fadeStep = -5; fadeEnd = 0; fading = true;}
	  public void setFadeIn() {fade = 0; fadeStep = 20; fadeEnd= 255; fading = true;}
	  public void setNoFade() {fading = false;}
	  private boolean fadeDone(){
		  // Fading out steps down to fadeEnd, fading in steps up to it; overshoot is clamped, e.g.
		  // 0 + 20*13 = 260, which is clamped to 255.
		  boolean ret = (fadeStep < 0? (fade <= fadeEnd):(fade >= fadeEnd));
		  if (ret)
			  fade = fadeEnd;
		  return ret;
	  }
	  
	  public void drawMe(Canvas c){
		  Paint p = null;
		  // A fade only advances once, after the static startFading flag is set, unless this
		  // button ignores it; any other draw jumps straight to full fade.
		  if (firstTime == true && fading == true && (startFading || ignoreStartFading)){
			  fade += fadeStep;
			  if (fadeDone()) {
				  firstTime = false;
				  if (revertToFadeInAfterFading){
					  setFadeIn();
					  revertToFadeInAfterFading = false;
				  }
				  if (clearBitBitAfterFading){
					  bitBitButton = null;
					  clearBitBitAfterFading = false;
				  }
			  }
			  else{
				  butPaint.setAlpha(fade);
				  p = butPaint;
			  }
		  }
		  else{
			  firstTime = false;
			  fade = fadeEnd;
		  }				  
		  // A finished fade-out leaves the button invisible.
		  if (p == null && fadeEnd < 255){
			  butPaint.setAlpha(fadeEnd);
			  p = butPaint;
		  }
		  if (bitButton != null)
			  c.drawBitmap(bitButton,area.centerX()-bitButton.getWidth()/2, area.centerY()-bitButton.getHeight()/2, (bitBitButton == null? p: null));
		  if (bitBitButton != null)
			  c.drawBitmap(bitBitButton,area.centerX()-bitBitButton.getWidth()/2, area.centerY()-bitBitButton.getHeight()/2, p);
	  }
	  
  	
	  
	  
}
