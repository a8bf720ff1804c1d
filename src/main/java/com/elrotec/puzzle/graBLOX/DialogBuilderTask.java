/*
 * Builds and shows a dialog with up to two text and input pairs and an OK button with an optional
 * cancel button, stacking each view below the previous one in a RelativeLayout. Views get
 * consecutive ids in the order text1, input1, text2, input2, OK, cancel, skipping absent parts, so
 * each BELOW rule points at id - 1. Click, cancel and dismiss listeners share one-element flag
 * arrays so at most one callback fires per close. The optional creation handler runs after all
 * views are added and before the dialog is shown; the show listener then widens the view above the
 * two buttons.
 */
package com.elrotec.puzzle.graBLOX;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

class DialogBuilderTask implements java.lang.Runnable {
	private final String text1;
	private final String input1Text;
	private final String input1Hint;

	private final String text2;
	private final String input2Text;
	private final String input2Hint;

	private final String buttonText;
	private final String buttonCancelText;

	private final Grid.DialogUtility.DialogCreationHandler ds;

	private final View.OnClickListener onClick;
	private final View.OnClickListener onClickCancel;

	DialogBuilderTask(String text1, String input1Text, String input1Hint,
			String text2, String input2Text, String input2Hint,
			String buttonText, String buttonCancelText, Grid.DialogUtility.DialogCreationHandler ds,
			 View.OnClickListener onClick,
			 View.OnClickListener onClickCancel) {
		this.text1 = text1;
		this.input1Text = input1Text;
		this.input1Hint = input1Hint;

		this.text2 = text2;
		this.input2Text = input2Text;
		this.input2Hint = input2Hint;

		this.buttonText = buttonText;

		this.buttonCancelText = buttonCancelText;

		this.ds = ds;

		this.onClick = onClick;
		this.onClickCancel = onClickCancel;
	}

	public void run() {

		final Dialog d = Grid.DialogUtility.generateDialog();

		int textSize = Grid.DialogUtility.DIALOG_TEXT_SIZE;
		int horMargin = Grid.DialogUtility.DIALOG_MARGIN_X;

		// Ids are pre-incremented from 1000, so the first view added gets 1001; EulaDialogHandler
		// looks views up by these fixed numbers.
		int id = 1000;
		boolean showingInput = false;

		final RelativeLayout rl = new RelativeLayout(PopActivity.appInstance);
		// EulaDialogHandler finds this container by id 999 to add its own views.
		rl.setId(999);

		if (text1 != null) {
			id++;
			TextView tv = Grid.DialogUtility.generateTextView(id, textSize, text1,
					horMargin);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tv.setLayoutParams(lp);

			rl.addView(tv);
		}

		if (input1Text != null || input1Hint != null) {
			showingInput = true;
			id++;

			EditText et = Grid.DialogUtility.generateEditText(id, textSize,
					input1Text, input1Hint, horMargin * 2);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.BELOW, id - 1);

			et.setLayoutParams(lp);

			rl.addView(et);
		}

		if (text2 != null) {
			id++;
			TextView tv = Grid.DialogUtility.generateTextView(id, textSize, text2,
					horMargin);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.BELOW, id - 1);
			tv.setLayoutParams(lp);

			rl.addView(tv);
		}

		if (input2Text != null || input2Hint != null) {
			showingInput = true;
			id++;

			EditText et = Grid.DialogUtility.generateEditText(id, textSize,
					input2Text, input2Hint, horMargin * 2);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.BELOW, id - 1);

			et.setLayoutParams(lp);

			rl.addView(et);

		}


		// One flag is handed to both OK and cancel buttons through generateButton.
		AtomicBoolean clickedButton = new AtomicBoolean(false);		
		if (buttonText != null) {
			// One-element arrays let the anonymous listeners, which can only capture finals, set
			// and read the same flags; onDismiss uses them to run the fallback callback only when
			// neither OK nor cancel already did.
			final boolean[] clickedOK = new boolean[1];
			final boolean[] clickedCancel = new boolean[1];
			id++;
			Button b = Grid.DialogUtility.generateButton(id, textSize,
					buttonText, clickedButton);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickedOK[0] = true;
					if (DialogBuilderTask.this.onClick != null) {
						DialogBuilderTask.this.onClick.onClick(v);
					} // end perform on click
					d.dismiss();
				}
			});

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, id - 1);
			lp.leftMargin = horMargin;
			lp.rightMargin = horMargin;
			b.setLayoutParams(lp);

			rl.addView(b);

			// Row width is the button's width, its text width but at least
			// DIALOG_BUTTON_MIN_WIDTH, plus a margin on each side: margin 10, text 80 and minimum
			// 60 give 100.
			int rlMinWidth = 2 * horMargin + (int) Math.max(
					Grid.DialogUtility.DIALOG_BUTTON_MIN_WIDTH,
					b.getPaint().measureText(buttonText));

			// With a single button it is centered, and back key, outside touch or any other
			// dismissal reports to onClick with a null view.
			if (buttonCancelText == null) {
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// The view above the button gets this minimum width so the dialog is at least as
				// wide as the button row.
				rl.findViewById(id - 1).setMinimumWidth(rlMinWidth);

				d.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						clickedCancel[0] = true;
						if (DialogBuilderTask.this.onClick != null) {
							DialogBuilderTask.this.onClick.onClick(null);

						} // end perform on cancel
					} // end when cancelled
				});// end set on cancel listener

				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (!(clickedOK[0]) && !(clickedCancel[0])
								&& DialogBuilderTask.this.onClick != null) {
							DialogBuilderTask.this.onClick.onClick(null);
						}// end perform on cancel
					} // end when dismissed
				});// end on dismiss listener
			} else { // perform centering with cancel button and OK button on
						// same row
				id++; // id for the cancel button
				// An empty cancel text falls back to the localized cancel string.
				Button bCancel = Grid.DialogUtility.generateButton(id, textSize,
						(buttonCancelText == null || buttonCancelText.equals("")) ? PopActivity.appInstance
								.getString(R.string.cancel) : buttonCancelText, clickedButton);

				bCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Going through d.cancel() makes the cancel button fire the same cancel
						// listener as the back key.
						d.cancel();
					}

				});// end set on cancel button onclick listener

				d.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						clickedCancel[0] = true;
						if (onClickCancel != null) {
							onClickCancel.onClick(null);
						}
					}
				});

				d.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!(clickedOK[0]) && !(clickedCancel[0])
								&& onClickCancel != null) {
							onClickCancel.onClick(null);
						}
					}

				});

				RelativeLayout.LayoutParams lpCancel = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// id - 2 is the view above the OK button, so both buttons sit on one row below it.
				lpCancel.addRule(RelativeLayout.BELOW, id - 2);
				lpCancel.leftMargin = horMargin;
				lpCancel.rightMargin = horMargin;
				bCancel.setLayoutParams(lpCancel);

				rl.addView(bCancel);

				// Adds the cancel button's width and one more margin so both buttons fit: 100 from
				// above plus margin 10 plus cancel text 50 under minimum 60 gives 170.
				rlMinWidth += (horMargin + Math.max(
						Grid.DialogUtility.DIALOG_BUTTON_MIN_WIDTH,
						bCancel.getPaint().measureText(bCancel.getText().toString())));

				rl.findViewById(id - 2).setMinimumWidth(rlMinWidth);

				// The two buttons are pinned to opposite edges of the view above; which edge holds
				// OK depends on the platform version.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					lp.addRule(RelativeLayout.ALIGN_LEFT, id - 2);
					lpCancel.addRule(RelativeLayout.ALIGN_RIGHT, id - 2);
				} else { // API 14 and later put the cancel button on the left
					lpCancel.addRule(RelativeLayout.ALIGN_LEFT, id - 2);
					lp.addRule(RelativeLayout.ALIGN_RIGHT, id - 2);
				}
			}// end if cancel button text != null

		} // end if button text != null

		
		rl.setPadding(0, Grid.DialogUtility.DIALOG_MARGIN_Y, 0, Grid.DialogUtility.DIALOG_MARGIN_Y);
		
		d.setContentView(rl);
		
		
		// The handler can find the views by their ids and add more, as EulaDialogHandler does.
		if(ds != null) {
			ds.onCreateDialog(d);
		}
		
		final int finalId = id;
		d.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				
				// correct minimum widths in the case of ondraw issues (broken compatibility with minimum widths for rendered views)
				if ( !(rl.findViewById(finalId) instanceof android.widget.Button) || !(rl.findViewById(finalId-1) instanceof android.widget.Button)){
					return;
				}

				View alignView = rl.findViewById(finalId - 2);
				if(alignView == null) {
					return;
				}
				
				// Rendered widths exist only once the dialog is shown, so this runs in onShow; it
				// scans earlier ids down to 1001 and raises the minimum width to any wider view
				// found.
				for(int i = alignView.getId() - 1; i > 1000; i--) {
					View find = rl.findViewById(i);
					if(find != null && find.getWidth() > alignView.getWidth()){
						alignView.setMinimumWidth(find.getWidth());
					}
				}
				return;
				
			}//end method		
		});
		
		Grid.disableSpinner();
		
		d.show();

		// show the keyboard for input fields
		if (showingInput) {
			d.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
