/*
 * Customizes a dialog built by DialogBuilderTask, relying on the ids it assigns: 1001 and 1002 for
 * two text views, 1003 for the send button and 999 for the container. While the shared accepted
 * flag is false it greys the send button and adds a custom-drawn checkbox with a tappable caption
 * above the second text; checking the box writes the flag and recolors the button. The second text
 * is always made an underlined link that opens the privacy URL in a browser.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

    //requires an array to illustrate "by reference" versus "by value"
	class EulaDialogHandler implements Grid.DialogUtility.DialogCreationHandler {
        /**
         * Shared one-element array written by the checkbox, so any holder of the same array sees
         * the current choice.
         */
        private final boolean[] eulaAccepted;
        /**
         * When true, an unchecked box is drawn over a translucent red circle.
         */
        private final boolean redCheckbox;
		
		EulaDialogHandler(boolean[] eulaAccepted, boolean redCheckbox) {
			this.eulaAccepted = eulaAccepted;
			this.redCheckbox = redCheckbox;
		}

		public void onCreateDialog(Dialog d) {
			final TextView tv1 = (TextView) d.findViewById(1001);
			TextView tv2 = (TextView) d.findViewById(1002);
			if (!(eulaAccepted[0])) {
				final Button bSend = (Button) d.findViewById(1003);
				bSend.setTextColor(Color.GRAY);
				final Paint checkPaint = Grid.newPaintBase();
				checkPaint.setTypeface(Main.tf);
				checkPaint.setTextSize(Grid.DialogUtility.DIALOG_TEXT_SIZE);
				// Caption id 1100 lies well above the ids the builder assigns.
				final TextView tv3 = Grid.DialogUtility.generateTextView(1100, checkPaint.getTextSize(), PopActivity.appInstance.getString(R.string.eulaCheck2), Grid.DialogUtility.DIALOG_MARGIN_X); 
				final CheckBox checkBox = new CheckBox(PopActivity.appInstance) {
					@Override
					public void draw(Canvas canvas) {
						if (redCheckbox && !this.isChecked()) {
							Paint p = Grid.newPaintBase();
							p.setColor(Color.RED);
							p.setAlpha(160);
							int radius = 25; //units for scaling
							canvas.drawCircle(Grid.scaleX(radius), this.getHeight() - Grid.scaleY(radius), Grid.scaleMin(radius), p);
						}
						MenuSystem.drawCheckbox(canvas, this.getText().toString(), this.isChecked(), Grid.scaleX(1.0F), this.getHeight() - Grid.scaleY(9.0F), checkPaint);
					}
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						// Width is a scaled 75 for the box plus the label text; height is text
						// size plus a scaled 20. The same height plus the caption's height becomes
						// tv1's bottom margin, leaving room for both under the first text.
						int width = Grid.scaleX(75.0F) + (int) checkPaint.measureText(this.getText().toString());
						int height = (int) checkPaint.getTextSize() + Grid.scaleY(20.0F);
						setMeasuredDimension(width, height);
						((RelativeLayout.LayoutParams)tv1.getLayoutParams()).bottomMargin = height + tv3.getMeasuredHeight();
					}
				};
				
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {						
							bSend.setTextColor(Color.BLACK);
						} else {
							bSend.setTextColor(Color.GRAY);
						}
						
						// Writes through the shared array, then invalidates so draw() repaints the
						// box and drops the red circle once checked.
						eulaAccepted[0] = isChecked;
						checkBox.invalidate();
					}
				});

				
				tv3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Toggling fires the checked-change listener above, so the caption behaves
						// like the box.
						checkBox.toggle();	
					}
				});
				
				RelativeLayout.LayoutParams lpCheck = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpCheck.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Stacked upward from tv2: caption above tv2, checkbox above caption.
				lpCheck.addRule(RelativeLayout.ABOVE, tv3.getId());

				lpCheck.bottomMargin = Grid.scaleY(2.0F);
				
				checkBox.setLayoutParams(lpCheck);
				checkBox.setText(PopActivity.appInstance.getString(R.string.eulaCheck1));				
				((RelativeLayout)d.findViewById(999)).addView(checkBox);

				RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpText.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lpText.addRule(RelativeLayout.ABOVE, tv2.getId());
				
				tv3.setLayoutParams(lpText);
				((RelativeLayout)d.findViewById(999)).addView(tv3);				
				}
			
			tv2.setClickable(true);
			tv2.setText(Html.fromHtml("<u><font color=\"blue\">" + tv2.getText() + "</font></u>"));
			tv2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Flagged before the browser activity takes the app to the background.
					MenuSystem.exitByIntent = true;
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PopActivity.appInstance.getString(R.string.privacyLink)));
					PopActivity.appInstance.startActivity(intent);
				}
			});
			
			// Extra bottom padding separates the link from the next view.
			tv2.setPadding(tv2.getPaddingLeft(), tv2.getPaddingTop(), tv2.getPaddingRight(), tv2.getPaddingBottom() + Grid.scaleY(10.0F));
		}
	    
	}
