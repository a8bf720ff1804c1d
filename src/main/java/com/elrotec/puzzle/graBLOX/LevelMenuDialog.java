/*
 * Builds and shows the popup for one custom-level menu button, with the level index drawn in a
 * corner, the level name and an optional author line, then a column of action buttons. run()
 * stacks every child in one RelativeLayout: each view gets the next id from a counter that starts
 * at 1000 and is placed BELOW the id before it. One AtomicBoolean is handed to every generated
 * button and guards the name click, so the views share one click flag. A shared Paint and Path on
 * Grid are created on the first run only and reused by later dialogs.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runnable so the whole dialog can be built and shown in one run() call from whatever thread runs
 * it; the popup is rebuilt from scratch on every run.
 */
class LevelMenuDialog implements Runnable {
	/**
	 * Source of the level index (id) that every query and action in the dialog uses, and the
	 * object whose onLaunch() the Build and Play actions call.
	 */
	private final Button menuButton;
	
    LevelMenuDialog(Button newMenuButton) {
		menuButton = newMenuButton;
	}

	public void run() {
        final Dialog d = Grid.DialogUtility.generateDialog();
        
        // Shared across the name click and every generateButton call, so one flag covers the whole
        // dialog.
        final AtomicBoolean clickedButton = new AtomicBoolean(false);
        
        final int textSize = Grid.DialogUtility.DIALOG_TEXT_SIZE;
        final int horMargin = Grid.DialogUtility.DIALOG_MARGIN_X;
        final int vertMargin = Grid.DialogUtility.DIALOG_MARGIN_Y / 2;
        // Wide enough for two half-width buttons plus a horMargin gap, so Move and Erase can sit
        // side by side under a full-width button.
        final int buttonFullWidth = 2 * Grid.DialogUtility.DIALOG_BUTTON_MIN_WIDTH + horMargin;
        final int buttonHalfWidth = Grid.DialogUtility.DIALOG_BUTTON_MIN_WIDTH;
        // Build gets horMargin on both sides, so it is centred in this width, and the later
        // buttons align to Build's edges.
        final int dialogFullWidth = buttonFullWidth + 2 * horMargin;
        
        int id = 1000;
        
        final RelativeLayout rl = new RelativeLayout(PopActivity.appInstance);
        rl.setId(999);
        
        final int indexTriangleWidth = Grid.scaleX(85);
        final int indexTriangleHeight = indexTriangleWidth;
        
        // Shifting the triangle's rectangle up and left by this amount pushes its corner past the
        // dialog's top-left edge.
        final float triangleOffset = Grid.scaleX(5);
        final RectF triangleRect = new RectF(0, 0, indexTriangleWidth, indexTriangleHeight);
        triangleRect.offset(-triangleOffset, -triangleOffset);
        
        // Grid's paint is shared by every dialog instance, so it is configured only once; its
        // colour is still set before each use in draw().
        if(Grid.paintPopUpCustomIndex == null){
        	Grid.paintPopUpCustomIndex = new Paint(Grid.paintBase);
        	Grid.paintPopUpCustomIndex.setColor(Color.BLACK);
            Grid.paintPopUpCustomIndex.setStyle(Style.FILL);
        	Grid.paintPopUpCustomIndex.setTextSize(Grid.scaleY(37));
        	Grid.paintPopUpCustomIndex.setTextScaleX(PopActivity.stretchXYRatio);
        	Grid.paintPopUpCustomIndex.setStrokeWidth(Grid.scaleXf(2.6f));
        	Grid.paintPopUpCustomIndex.setTypeface(Main.tf);
        	Grid.paintPopUpCustomIndex.setTextAlign(Align.CENTER);
        	Grid.paintPopUpCustomIndex.setSubpixelText(true);        	        
        }
        
        // The diagonal is recorded from the triangleRect of the first run only; later runs reuse
        // that path even if scaling has changed since.
        if(Grid.playEditDialogLevelIndexPath == null){
    		Grid.playEditDialogLevelIndexPath = new Path();
    		Grid.playEditDialogLevelIndexPath.reset();
    		Grid.playEditDialogLevelIndexPath.moveTo(triangleRect.left, triangleRect.bottom);
    		Grid.playEditDialogLevelIndexPath.lineTo(triangleRect.right, triangleRect.top);
        }
        
        // Set dialog background
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT) {
        	@Override
			public void draw(Canvas canvas) {
    	        super.draw(canvas);
        	    // Draws the panel over the transparent base first, so the index line and digits
        	    // land on top of it.
        	    Grid.drawRoundRect(canvas, 0, 0, getBounds().width(), getBounds().height(), 0xE1, false);
        	
                Grid.paintPopUpCustomIndex.setColor(Color.BLACK);
                canvas.drawLine(triangleRect.left, triangleRect.bottom, triangleRect.right, triangleRect.top, Grid.paintPopUpCustomIndex);

                    // The colour is set again on every draw because the same paint was just used
                    // in black for the line.
                    Grid.paintPopUpCustomIndex.setColor(Color.RED);
                    
                    // Single-digit indexes are drawn straight, longer ones along the diagonal
                    if(menuButton.id < 10){
                    	canvas.drawText(String.valueOf(menuButton.id), Grid.scaleX(25), indexTriangleHeight * 0.45f, Grid.paintPopUpCustomIndex);
                	}
                	else{
                		// A negative vertical offset lifts the digits slightly above the diagonal
                		// instead of centring them on it.
                		canvas.drawTextOnPath(String.valueOf(menuButton.id), Grid.playEditDialogLevelIndexPath, 0, -Grid.scaleY(3), Grid.paintPopUpCustomIndex);
                	}
                
			}
        });
        
        // Rename button (drawable - will be set as a compoundDrawable)
        final Bitmap renameBitmap = BitmapManager.returnBitmap(BitmapManager.BUTTON_RENAME);
        final BitmapDrawable renameButton = new BitmapDrawable(PopActivity.appInstance.getResources(), renameBitmap);
        // Centres the icon against the text height: for textSize 40 and a 30 px bitmap, yOffset is
        // -(40-30)/2 = -5, so the bounds run from -5 to 25.
        final int yOffset = -(textSize - renameBitmap.getHeight()) / 2;
        renameButton.setBounds(0, yOffset, renameBitmap.getWidth(), renameBitmap.getHeight() + yOffset);
        
        // Level name button (shares the line with the rename button, therefore the extra calculations)
        final float nameWidth = (((dialogFullWidth/2) - indexTriangleWidth + Grid.scaleX(10)) * 2);
        TextView tv = Grid.DialogUtility.generateTextView(++id, textSize, "", horMargin);
        tv.setTextScaleX(PopActivity.stretchXYRatio);
    	Paint p = tv.getPaint();
    	
    	// The paint and width budget are passed so the name lookup can size the string; the check
    	// below still narrows it if it comes back wider.
    	String name = MenuZoneCustom.getCustomLevelName(menuButton.id, true, p, nameWidth);
    	if(p.measureText(name) > nameWidth){
    		// The paint is measured at its current scale, so multiplying by the ratio lands on the
    		// budget: scale 0.9 and a 420 px name against 350 give 0.9*350/420 = 0.75.
    		tv.setTextScaleX(tv.getTextScaleX()*nameWidth / p.measureText(name));
    	}
        
        tv.setText(name);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Only the first click to flip the shared flag opens the rename dialog; any
		    	// further clicks fall through.
		    	if(clickedButton.compareAndSet(false, true)){
		    		final Runnable r = new Runnable(){
		    			public void run() {
		    				Grid.showPlayEditDialog(menuButton);
		    			}
		    		};
		    		// The same runnable is passed for both callbacks, so either outcome of the
		    		// rename dialog runs Grid.showPlayEditDialog for this button. This dialog is
		    		// dismissed at once rather than waiting for the rename.
		    		MenuZoneCustom.showRenameLevelDialog(menuButton.id, r, r);
			    	d.dismiss();
		    	}
		    }
        });
        tv.setSingleLine(); // This line ensures the rename button will fit on the first line
        tv.setCompoundDrawables(null, null, renameButton, null);
        
        // Offset dialog titles to fit the rename button
        tv.setPadding(
        	MenuZoneCustom.getCustomLevelUsername(menuButton.id, false, null, 0).equals("") ?
        		renameButton.getMinimumWidth() / 2 + Grid.scaleX(4) : renameButton.getMinimumWidth(), 
        	tv.getPaddingTop(), 
        	0, 
        	tv.getPaddingBottom()
        );
        
        RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(dialogFullWidth, LayoutParams.WRAP_CONTENT);
        lpName.addRule(RelativeLayout.BELOW, 1000);
        lpName.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setLayoutParams(lpName);
        
        rl.addView(tv);
        
        // The author line is added only for a non-empty username. Otherwise no view takes id 1002,
        // and the Build button ends up under the name.
        String username = MenuZoneCustom.getCustomLevelUsername(menuButton.id, false, null, 0);
        if(!username.equals("")){
            // Level author
	        tv = Grid.DialogUtility.generateTextView(++id, Grid.scaleMin(35), "", horMargin);
	        tv.setTextScaleX(PopActivity.stretchXYRatio);
	    	p = tv.getPaint();
	    	
	    	String usernamePrefix = PopActivity.appInstance.getString(R.string.by) + " ";
	    	// Budget for the name part alone, because the "by " prefix shares the full button
	    	// width.
	    	final float allowedUsernameWidth = buttonFullWidth - p.measureText(usernamePrefix);
	    	
	    	username = usernamePrefix + MenuZoneCustom.getCustomLevelUsername(menuButton.id, true, p, allowedUsernameWidth);
	    	
	    	if(p.measureText(username) > buttonFullWidth){
	    		tv.setTextScaleX(tv.getTextScaleX()*buttonFullWidth / p.measureText(username));
	    	}
	    	
	        tv.setText(username);
	        tv.setSingleLine();
	        
	        lpName = new RelativeLayout.LayoutParams(dialogFullWidth, LayoutParams.WRAP_CONTENT);
	        // The author text is placed under the level name, which got id 1001 from the first
	        // increment.
	        lpName.addRule(RelativeLayout.BELOW, 1001);
	        lpName.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        tv.setLayoutParams(lpName);
	        
	        rl.addView(tv);
        }
        
        // Build button
        android.widget.Button b = Grid.DialogUtility.generateButton(++id, textSize, PopActivity.appInstance.getString(R.string.buildPopup), true, clickedButton);
        // Every later button copies Build's left and right edges through this id, so changing
        // Build's width or margins moves the whole column.
        final int alignId = b.getId();
        b.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Build and Play load different assets, but both zoom in to this level and launch
		    	// the button before dismissing.
		    	BitmapManager.clearMainMenuAndLoadGameCustomAsync();
		    	MenuSystem.zoomIn(menuButton.id);
		        menuButton.onLaunch();
		    	d.dismiss();
		    }
        });
        RelativeLayout.LayoutParams lpBuild = new RelativeLayout.LayoutParams(buttonFullWidth, LayoutParams.WRAP_CONTENT);
        lpBuild.addRule(RelativeLayout.BELOW, id-1);
        lpBuild.setMargins(horMargin, Grid.scaleY(2), horMargin, 0);
        b.setLayoutParams(lpBuild);
        rl.addView(b);
        
        // Play button
        b = Grid.DialogUtility.generateButton(++id, textSize, PopActivity.appInstance.getString(R.string.playPopup), clickedButton);
        b.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	BitmapManager.clearMainMenuAndLoadGameAsync();
		    	MenuSystem.zoomIn(menuButton.id);
		        menuButton.onLaunch();
		        // Only Play sets the play-only flag and turns custom play on after launching.
		        Grid.customPlayOnly = true;
		        Grid.toggleCustomPlay(true);
		    	d.dismiss();
		    	
		        // The event is logged only when Flurry was initialised.
		        if(PopActivity.flurryInit){
		        	FlurryAgent.logEvent(PopActivity.appInstance.getString(R.string.flurryPlayClick));
		        }	        
		    }
        });
        RelativeLayout.LayoutParams lpPlay = new RelativeLayout.LayoutParams(buttonFullWidth, LayoutParams.WRAP_CONTENT);
        lpPlay.addRule(RelativeLayout.BELOW, id-1);
        lpPlay.addRule(RelativeLayout.ALIGN_LEFT, alignId);
        lpPlay.addRule(RelativeLayout.ALIGN_RIGHT, alignId);
        lpPlay.setMargins(0, vertMargin, 0, 0);
        b.setLayoutParams(lpPlay);
        rl.addView(b);
        
        // Line
        View lineView = new View(PopActivity.appInstance);
        lineView.setId(++id);
        lineView.setBackgroundColor(Color.BLACK);
        
        RelativeLayout.LayoutParams lpLine = new RelativeLayout.LayoutParams(dialogFullWidth, Grid.scaleX(3));
        lpLine.addRule(RelativeLayout.BELOW, id-1);
        lpLine.setMargins(0, vertMargin, 0, 0);
        lineView.setLayoutParams(lpLine);
        rl.addView(lineView);
        
        // Send to friend button
        b = Grid.DialogUtility.generateButton(++id, textSize, PopActivity.appInstance.getString(R.string.emailToFriend), clickedButton);
        b.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	try{
		            String subject = PopActivity.appInstance.getString(R.string.sendToFriendEmailSubject);
		            
	        	    // The level definition is always sent as the l parameter. Name and alias are
	        	    // added only when non-empty, because an empty string contributes nothing to
	        	    // the concatenation.
	        	    String level = ServerUtil.encode(MenuZoneCustom.getCustomLevelDefinition(menuButton.id));
	        	    
	        	    String solution = MenuZoneCustom.getCustomLevelSolution(menuButton.id);
	        	    if(MenuZoneCustom.getCustomLevelSolved(menuButton.id)){
	            	    // For a solved level the solution is encoded and sent as the s parameter.
	            	    solution = "&s="+ ServerUtil.encode(solution);
	        	    }
	        	    
	        	    String levelName = MenuZoneCustom.getCustomLevelNameRaw(menuButton.id);
	        	    if(!levelName.equals("")){
	        	    	levelName = "&n=" + ServerUtil.encode(levelName);
	        	    }
	        	    
	        	    String username = ServerUtil.getAlias();
	        	    if(!username.equals("")){
	        	    	username = "&f=" + ServerUtil.encode(username);
	        	    }
	        	    
		            String body = PopActivity.appInstance.getString(R.string.sendToFriendEmailText1) + 
		            	" http://" + PopActivity.appInstance.getString(R.string.hostServer) + 
		            	PopActivity.appInstance.getString(R.string.sendToFriendPathPrefix2) + "/?l=" + level + solution + levelName + username + "\n\n" +
		            	PopActivity.appInstance.getString(R.string.sendToFriendEmailText2) + 
	            		" " + PopActivity.appInstance.getString(R.string.friendWebAddress);

		            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		            email.putExtra(Intent.EXTRA_SUBJECT, subject);
		            email.putExtra(Intent.EXTRA_TEXT, body);
		
		            email = Intent.createChooser(email, PopActivity.appInstance.getString(R.string.sendEmail));
		            
		            // Set before startActivity so the menu can tell a chooser-triggered exit
		            // apart; the catch resets it if building or starting the intent throws.
		            MenuSystem.exitByIntent = true;
		            PopActivity.appInstance.startActivity(email);
		    	}
		    	catch(Throwable t){
		    		MenuSystem.exitByIntent = false;
		    	}
		    	
		    	// The dialog is dismissed and the event logged whether or not the email intent
		    	// started.
		    	d.dismiss();
		    	
		        if(PopActivity.flurryInit){
		        	FlurryAgent.logEvent(PopActivity.appInstance.getString(R.string.flurrySendToFriend));
		        }
		    }
        });
        RelativeLayout.LayoutParams lpSend = new RelativeLayout.LayoutParams(buttonFullWidth, LayoutParams.WRAP_CONTENT);
        lpSend.addRule(RelativeLayout.BELOW, id-1);
        lpSend.addRule(RelativeLayout.ALIGN_LEFT, alignId);
        lpSend.addRule(RelativeLayout.ALIGN_RIGHT, alignId);
        lpSend.setMargins(0, vertMargin, 0, 0);
        b.setLayoutParams(lpSend);
        rl.addView(b);
        
        // Copy button
        b = Grid.DialogUtility.generateButton(++id, textSize, PopActivity.appInstance.getString(R.string.copy), clickedButton);
        b.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Any earlier pending copy is cleared before the new source is recorded. Copy and
		    	// Move differ only in copyClearOrigin, which is false here and true for Move.
		    	MenuSystem.clearCopy();
		        MenuSystem.displayCopy = true;
		        MenuSystem.copyDef = MenuZoneCustom.getCustomLevelDefinition(menuButton.id);
		        MenuSystem.copyOrigin = menuButton.id;
		        MenuSystem.copyClearOrigin = false;
		        
	    		// The source level is reset as current, and then the copy-destination display is
	    		// turned on.
	    		Level.clearAndSetCurrentLevel(menuButton.id, true);
	    		MenuSystem.displayCopyDestination = true;
	    		
	    		d.dismiss();
		    }
        });
        RelativeLayout.LayoutParams lpCopy = new RelativeLayout.LayoutParams(buttonFullWidth, LayoutParams.WRAP_CONTENT);
        lpCopy.addRule(RelativeLayout.BELOW, id-1);
        lpCopy.addRule(RelativeLayout.ALIGN_LEFT, alignId);
        lpCopy.addRule(RelativeLayout.ALIGN_RIGHT, alignId);
        lpCopy.setMargins(0, vertMargin, 0, 0);
        b.setLayoutParams(lpCopy);
        rl.addView(b);
        
        // Move button
        b = Grid.DialogUtility.generateButton(++id, textSize, PopActivity.appInstance.getString(R.string.move), clickedButton);
        b.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	MenuSystem.clearCopy();
		        MenuSystem.displayCopy = true;
		        MenuSystem.copyDef = MenuZoneCustom.getCustomLevelDefinition(menuButton.id);
		        MenuSystem.copyOrigin = menuButton.id;
		        MenuSystem.copyClearOrigin = true;
		        
				Level.clearAndSetCurrentLevel(menuButton.id, true);
				MenuSystem.displayCopyDestination = true;
				
				d.dismiss();
		    }
        });
        // Half width, aligned to Build's left edge; Erase takes the matching right half on the
        // same row.
        RelativeLayout.LayoutParams lpMove = new RelativeLayout.LayoutParams(buttonHalfWidth, LayoutParams.WRAP_CONTENT);
        lpMove.addRule(RelativeLayout.BELOW, id-1);
        lpMove.addRule(RelativeLayout.ALIGN_LEFT, alignId);
        lpMove.setMargins(0, vertMargin, 0, 0);
        b.setLayoutParams(lpMove);
        rl.addView(b);
        
        // Erase button
        b = Grid.DialogUtility.generateButton(++id, textSize, PopActivity.appInstance.getString(R.string.erase), clickedButton);
        b.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Looked up fresh at click time, so the confirmation shows the author line only
		    	// when one is stored.
		    	String username = MenuZoneCustom.getCustomLevelUsername(menuButton.id, false, null, 0);
		    	if(!username.equals("")){
		    		username = "\n" + PopActivity.appInstance.getString(R.string.by) + " " + username;
		    	}
		    	
		    	// Erasing is confirmed in a second dialog. Only its OK listener clears the stored
		    	// definition and resets the level, while this menu closes immediately.
		    	Grid.DialogUtility.showDialog(
		    		PopActivity.appInstance.getString(
		        		R.string.eraseLevel, 
		        		menuButton.id, 
		        		MenuZoneCustom.getCustomLevelName(menuButton.id, false, null, 0)
		    		) + username,
		    		PopActivity.appInstance.getString(R.string.cancel),
		    		PopActivity.appInstance.getString(R.string.ok), 
		    		new View.OnClickListener() {
		    		    public void onClick(View view) {
		                	MenuZoneCustom.clearCustomLevelDefinition(menuButton.id);
		                	Level.clearAndSetCurrentLevel(menuButton.id, true);
		    		    }
		    		}
		    	);
				
				d.dismiss();
		    }
        });
        RelativeLayout.LayoutParams lpErase = new RelativeLayout.LayoutParams(buttonHalfWidth, LayoutParams.WRAP_CONTENT);
        // BELOW id-2 skips Move and anchors to Copy, putting Erase on the same row as Move rather
        // than under it.
        lpErase.addRule(RelativeLayout.BELOW, id-2);
        lpErase.addRule(RelativeLayout.ALIGN_RIGHT, alignId);
        lpErase.setMargins(0, vertMargin, 0, 0);
        b.setLayoutParams(lpErase);
        rl.addView(b);
        
        // Line
        lineView = new View(PopActivity.appInstance);
        lineView.setId(++id);
        lineView.setBackgroundColor(Color.BLACK);
        
        lpLine = new RelativeLayout.LayoutParams(dialogFullWidth, Grid.scaleX(3));
        // Anchors to Erase, whose top matches Move's, so the line falls under the Move/Erase row.
        lpLine.addRule(RelativeLayout.BELOW, id-1);
        lpLine.setMargins(0, vertMargin, 0, 0);
        lineView.setLayoutParams(lpLine);
        rl.addView(lineView);
        
        // Cancel button
        b = Grid.DialogUtility.generateButton(++id, textSize, PopActivity.appInstance.getString(R.string.cancel), clickedButton);
        b.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	d.dismiss();
		    }
        });
        RelativeLayout.LayoutParams lpCancel = new RelativeLayout.LayoutParams(buttonFullWidth, LayoutParams.WRAP_CONTENT);
        lpCancel.addRule(RelativeLayout.BELOW, id-1);
        lpCancel.addRule(RelativeLayout.ALIGN_LEFT, alignId);
        lpCancel.addRule(RelativeLayout.ALIGN_RIGHT, alignId);
        lpCancel.setMargins(0, vertMargin, 0, 0);
        b.setLayoutParams(lpCancel);
        rl.addView(b);
        
        // Dialog top and bottom padding
		rl.setPadding(0, (int)(Grid.DialogUtility.DIALOG_MARGIN_Y * 0.95f), 0, Grid.DialogUtility.DIALOG_MARGIN_Y);
		
        // Content is attached only after all children and their layout rules exist, then the
        // dialog is shown.
        d.setContentView(rl);
        d.show();
	}
}
