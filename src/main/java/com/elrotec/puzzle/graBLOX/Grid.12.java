package com.elrotec.puzzle.graBLOX;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static holder for dialog helpers and shared paints; every member is static, so all dialogs share
 * the same paints, flags and per-state dialog lists.
 */
public class Grid {
    static Paint paintBase;
    private static Paint paintEditText;
    private static int yEditClearOffset;

    public static InputFilter characterFilter;

    /**
     * Builds, tracks and dismisses the game's modal dialogs. Dialogs are grouped by the game state
     * that was current when they were created, so a state change can dismiss only its own dialogs.
     */
    public static class DialogUtility {
        public static boolean showingDialog = false, showingDialogShadow = false;
        private static long dialogWaitStartTime = 0;
        private static HashMap<Main.GameState, ArrayList<Dialog>> gameStateDialogs = new HashMap<>();

        public static synchronized void showDialog(String message) {
            showDialog(null, message, null, null, null, null, null, null, null, PopActivity.appInstance.getString(R.string.ok), null);
        }

        public static synchronized void showDialog(String message, String buttonLabel) {
            showDialog(null, message, null, null, null, null, null, null, null, buttonLabel, null);
        }

        public static synchronized void showDialog(String message, String buttonLabel, OnClickListener buttonListener) {
            showDialog(null, message, null, null, null, null, null, null, null, buttonLabel, buttonListener);
        }

        public static synchronized void showDialog(String message, String buttonLabel2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(null, message, null, null, null, null, null, buttonLabel2, null, buttonLabel1, buttonListener1);
        }

        public static synchronized void showDialog(String message, String buttonLabel2, OnClickListener buttonListener2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(null, message, null, null, null, null, null, buttonLabel2, buttonListener2, buttonLabel1, buttonListener1);
        }

        public static synchronized void showDialog(String message, String inputText, String inputHint, String buttonLabel2, OnClickListener buttonListener2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(null, message, inputText, inputHint, null, null, null, buttonLabel2, buttonListener2, buttonLabel1, buttonListener1);
        }

        public static synchronized void showDialog(String message1, String input1Text, String input1Hint, String message2, String input2Text, String input2Hint, String buttonLabel2, OnClickListener buttonListener2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(null, message1, input1Text, input1Hint, message2, input2Text, input2Hint, buttonLabel2, buttonListener2, buttonLabel1, buttonListener1);
        }

        public static synchronized void showDialog(DialogCreationHandler dialogSplitter, String message) {
            showDialog(dialogSplitter, message, null, null, null, null, null, null, null, PopActivity.appInstance.getString(R.string.ok), null);
        }

        public static synchronized void showDialog(DialogCreationHandler dialogSplitter, String message, String buttonLabel) {
            showDialog(dialogSplitter, message, null, null, null, null, null, null, null, buttonLabel, null);
        }

        public static synchronized void showDialog(DialogCreationHandler dialogSplitter, String message, String buttonLabel, OnClickListener buttonListener) {
            showDialog(dialogSplitter, message, null, null, null, null, null, null, null, buttonLabel, buttonListener);
        }

        public static synchronized void showDialog(DialogCreationHandler dialogSplitter, String message, String buttonLabel2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(dialogSplitter, message, null, null, null, null, null, buttonLabel2, null, buttonLabel1, buttonListener1);
        }

        public static synchronized void showDialog(DialogCreationHandler dialogSplitter, String message, String buttonLabel2, OnClickListener buttonListener2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(dialogSplitter, message, null, null, null, null, null, buttonLabel2, buttonListener2, buttonLabel1, buttonListener1);
        }

        public static synchronized void showDialog(DialogCreationHandler dialogSplitter, String message, String inputText, String inputHint, String buttonLabel2, OnClickListener buttonListener2, String buttonLabel1, OnClickListener buttonListener1) {
            showDialog(dialogSplitter, message, inputText, inputHint, null, null, null, buttonLabel2, buttonListener2, buttonLabel1, buttonListener1);
        }

        /**
         * Full form that every shorter overload funnels into; any null text, hint or label simply
         * leaves that element out. All view work is posted to the UI thread, so this returns
         * before the dialog exists and may be called from any thread.
         */
        public static synchronized void showDialog(final DialogCreationHandler dialogSplitter, final String message1, final String input1Text, final String input1Hint, final String message2, final String input2Text, final String input2Hint, final String buttonLabel2, final OnClickListener buttonListener2, final String buttonLabel1, final OnClickListener buttonListener1) {
            PopActivity.appInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each button guards its own clicks; clickedButton lets only the first button act
                    final AtomicBoolean
                            clickedYesButton = new AtomicBoolean(false),
                            clickedNoButton = new AtomicBoolean(false),
                            clickedButton = new AtomicBoolean(false);

                    // Created before the content is built so the creation handler can adjust the
                    // dialog first; generateDialog also registers it under the current game state
                    // and stamps the wait timer.
                    final Dialog d = DialogUtility.generateDialog();

                    if (dialogSplitter != null) {
                        dialogSplitter.onCreateDialog(d);
                    }

                    LinearLayout lContentHolder = new LinearLayout(PopActivity.appInstance);
                    lContentHolder.setOrientation(LinearLayout.VERTICAL);
                    lContentHolder.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    lContentHolder.setBackgroundColor(Color.TRANSPARENT);

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    param.setMargins(DialogUtility.DIALOG_MARGIN_X, DialogUtility.DIALOG_MARGIN_Y, DialogUtility.DIALOG_MARGIN_X, DialogUtility.DIALOG_MARGIN_Y);

                    LinearLayout lButtonHolder = null;
                    // Both ids are generated even when no input field is shown, so each field
                    // keeps a fresh id a handler can look up later.
                    int edit1Id = View.generateViewId(), edit2Id = View.generateViewId();

                    if (message1 != null) {
                        // The -1 id leaves the text view without a usable id; nothing needs to
                        // find it again.
                        TextView tv = generateTextView(-1, DIALOG_TEXT_SIZE, message1, Grid.scaleX(32));
                        lContentHolder.addView(tv, param);
                    }

                    // A field is shown when either its text or its hint is given; a hint alone
                    // gives an empty field with placeholder text.
                    if (input1Text != null || input1Hint != null) {
                        final EditText et = generateEditText(edit1Id, DIALOG_TEXT_SIZE, input1Text, input1Hint, Grid.scaleX(32));

                        lContentHolder.addView(et, param);
                    }

                    if (message2 != null) {
                        TextView tv = generateTextView(-1, DIALOG_TEXT_SIZE, message2, Grid.scaleX(32));
                        lContentHolder.addView(tv, param);
                    }

                    if (input2Text != null || input2Hint != null) {
                        final EditText et = generateEditText(edit2Id, DIALOG_TEXT_SIZE, input2Text, input2Hint, Grid.scaleX(32));
                        lContentHolder.addView(et, param);
                    }

                    // Zero width plus weight 1 in param2 makes two buttons split the row evenly,
                    // whatever their label lengths.
                    if (buttonLabel2 != null || buttonLabel1 != null) {
                        lButtonHolder = new LinearLayout(PopActivity.appInstance) ;
                        lButtonHolder.setOrientation(LinearLayout.HORIZONTAL);
                        lButtonHolder.setGravity(Gravity.CENTER_VERTICAL);
                        lButtonHolder.setBackgroundColor(Color.TRANSPARENT);

                        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                        param2.setMargins(DIALOG_MARGIN_X, DIALOG_MARGIN_Y, DIALOG_MARGIN_X, DIALOG_MARGIN_Y);

                        if (buttonLabel2 != null) {
                            // The per-button flag stops performClick from firing twice on the same
                            // button; clickedButton below is shared, so once either button acts
                            // the other is ignored as well.
                            final android.widget.Button b = generateButton(View.generateViewId(), DIALOG_TEXT_SIZE, buttonLabel2, clickedYesButton);
                            b.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    // Guard runs before the listener so a listener that is slow or
                                    // shows another dialog can't be re-entered by a second tap.
                                    if (!clickedButton.compareAndSet(false, true)) {
                                        return;
                                    }
                                    // The listener runs before dismiss, so it can still read the
                                    // dialog's fields, such as the edit texts by id.
                                    if (buttonListener2 != null) {
                                        buttonListener2.onClick(v);
                                    }
                                    if (d != null) {
                                        d.dismiss();
                                    }
                                }
                            });
                            lButtonHolder.addView(b, param2);
                        }

                        if (buttonLabel1 != null) {
                            final android.widget.Button b = generateButton(View.generateViewId(), DIALOG_TEXT_SIZE, buttonLabel1, clickedNoButton);
                            b.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    if (!clickedButton.compareAndSet(false, true)) {
                                        return;
                                    }
                                    if (buttonListener1 != null) {
                                        buttonListener1.onClick(v);
                                    }
                                    if (d != null) {
                                        d.dismiss();
                                    }
                                }
                            });
                            lButtonHolder.addView(b, param2);
                        }

                        lContentHolder.addView(lButtonHolder, param);
                    }

                    // Wrapping the column in a scroll view keeps long messages and buttons
                    // reachable on small screens.
                    ScrollView sContentHolder = new ScrollView(PopActivity.appInstance);
                    sContentHolder.setBackgroundColor(Color.TRANSPARENT);
                    sContentHolder.addView(lContentHolder, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    d.setContentView(sContentHolder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    d.show();
                }
            });
        }

        /**
         * Single-line text field with a rectangle outline, a tap-to-clear icon on the right, and a
         * hint that hides while focused. The visible-password input type together with
         * no-suggestions keeps the keyboard from offering predictions.
         */
        static EditText generateEditText(int editId, float fontSize, final String message, String hint, int PAD_X) {
            EditText et = new EditText(PopActivity.appInstance);
            et.setId(editId);
            et.setTypeface(Main.tf);
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            et.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            et.setEllipsize(TextUtils.TruncateAt.END);
            et.setSingleLine();
            et.setTextColor(Color.BLACK);
            et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            if (message != null) {
                et.setText(message);
                // Puts the cursor after the preset text instead of at the start.
                et.setSelection(et.length());
            }
            if (hint != null) {
                et.setHint(hint);
            }
            et.setBackgroundColor(Color.TRANSPARENT);
            et.setPadding(PAD_X, Grid.scaleY(8), PAD_X, Grid.scaleY(14));

            // Draws a plain rectangle outline around the text area instead of the default background
            et.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT) {
                @Override
                public void draw(Canvas canvas) {
                    super.draw(canvas);
                    // Paint is built lazily on first draw and then shared by every edit field.
                    if (paintEditText == null) {
                        paintEditText = new Paint(paintBase);
                        paintEditText.setStyle(Paint.Style.STROKE);
                        paintEditText.setStrokeWidth(Grid.scaleX(3));
                    }
                    Rect r = new Rect(0, 0, et.getWidth(), et.getHeight());
                    // Edges move 5 scaled units outward past the side padding, 2 down from the
                    // top, and 12 up from the bottom to leave room for the larger bottom padding.
                    r.left += et.getPaddingLeft() - Grid.scaleX(5);
                    r.top += Grid.scaleY(2);
                    r.right -= et.getPaddingRight() - Grid.scaleX(5);
                    r.bottom -= Grid.scaleY(12);
                    canvas.drawRect(r, paintEditText);
                }
            });
            // Shared clear icon; yEditClearOffset moves it vertically within the field.
            Bitmap b = BitmapManager.returnBitmap(1117);
            final BitmapDrawable clearText = new BitmapDrawable(PopActivity.appInstance.getResources(), b);
            clearText.setBounds(0, yEditClearOffset, b.getWidth(), b.getHeight() + yEditClearOffset);
            // The clear icon is shown only when there is non-empty preset text; the text watcher
            // keeps it in step afterwards.
            et.setCompoundDrawables(null, null, message != null && !message.equals("") ? clearText : null, null);
            et.setCompoundDrawablePadding(DIALOG_MARGIN_X);

            // Takes over touches on the clear icon's strip so they don't move the cursor; a clear
            // needs both down and up inside the strip.
            et.setOnTouchListener(new View.OnTouchListener() {
                private boolean clearTouchStart = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean withinTouchRegion;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            withinTouchRegion = withinBounds(event);
                            if (withinTouchRegion) {
                                clearTouchStart = true;
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (withinBounds(event)) {
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (withinBounds(event)) {
                                if (clearTouchStart) {
                                    clearTouchStart = false;
                                    et.setText("");
                                    et.setCompoundDrawables(null, null, null, null);
                                    et.requestFocus();
                                }
                                return true;
                            }
                            break;
                    }
                    // Any touch outside the strip, or an up without a matching down inside it,
                    // resets the pending clear and lets the field handle the event normally.
                    clearTouchStart = false;
                    return false;
                }

                // Only the x position is tested: the strip is the icon width plus the right
                // padding at the field's right edge, over the full height.
                private boolean withinBounds(MotionEvent event) {
                    return event.getX() > et.getWidth() - et.getPaddingRight() - clearText.getIntrinsicWidth()
                            && event.getX() < et.getWidth();
                }
            });

            et.addTextChangedListener(new TextWatcher() {
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    et.setCompoundDrawables(null, null, et.getText().toString().equals("") ? null : clearText, null);
                }
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void afterTextChanged(Editable s) { }
            });

            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The hint is hidden while typing and restored on focus loss; the restored
                        // hint may be null, which shows no hint.
                        et.setHint("");
                    }
                    else {
                        et.setHint(hint);
                    }
                }
            });
            // This replaces any default filters, including any length limit; a null
            // characterFilter would fail once input arrives.
            et.setFilters(new InputFilter[] { characterFilter });
            return et;
        }

        static TextView generateTextView(int textViewId, float fontSize, final String message, int PAD_X) {
            // Multi-line text would otherwise take the full width offered; this shrinks the
            // measured width to the widest wrapped line plus padding, and never widens it.
            TextView tv = new TextView(PopActivity.appInstance) {
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    Layout layout = getLayout();
                    if(layout != null){
                        int width = (int) Math.ceil( getSuggestedMinimumWidth());
                        for (int i = 0; i < layout.getLineCount(); i++) {
                            if (layout.getLineWidth(i) > width) {
                                width = (int) Math.ceil( layout.getLineWidth(i));
                            }
                        }
                        width += getCompoundPaddingLeft() + getCompoundPaddingRight();
                        if (width < getMeasuredWidth()) {
                            setMeasuredDimension(width, getMeasuredHeight());
                        }
                    }
                }
            };
            tv.setId(textViewId);
            tv.setText(message);
            tv.setTypeface(Main.tf);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(PAD_X, Grid.scaleY(4), PAD_X, Grid.scaleY(2));
            return tv;
        }

        static android.widget.Button generateButton(int buttonId, float fontSize, final String message, final AtomicBoolean clickedButton) {
            return generateButton(buttonId, fontSize, message, false, clickedButton);
        }

        /**
         * Button whose text is squeezed horizontally to fit its width, with a rounded outline.
         * boldLine picks a 5 rather than 3 unit stroke.
         */
        static android.widget.Button generateButton(int buttonId, float fontSize, final String message, final boolean boldLine, final AtomicBoolean clickedButton) {
            android.widget.Button b = new android.widget.Button(PopActivity.appInstance) {
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    // Example: text measuring 200px in 160px of room gives scale 0.8; if the text
                    // fits, the scale goes back to 1.
                    float textWidth = getPaint().measureText(getText().toString());
                    float allowedWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
                    if (textWidth > allowedWidth) {
                        setTextScaleX(allowedWidth / textWidth);
                    }
                    else {
                        setTextScaleX(1);
                    }
                }

                @Override
                public boolean performClick() {
                    // Only the first click on this button goes through; later clicks return false
                    // and do nothing.
                    if (clickedButton.compareAndSet(false, true)) {
                        return super.performClick();
                    }
                    return false;
                }
            };
            b.setId(buttonId);
            b.setTypeface(Main.tf);
            b.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            b.setText(message);
            b.setMinWidth(DIALOG_BUTTON_MIN_WIDTH);
            b.setSingleLine();

            final Paint paint = newPaintBase();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Grid.scaleX(boldLine ? 5 : 3));

            // Draws a rounded outline instead of the default button background
            b.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT) {
                @Override
                public void draw(Canvas canvas) {
                    super.draw(canvas);
                    RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
                    r.inset(Grid.scaleX(3), Grid.scaleY(3));
                    canvas.drawRoundRect(r, Grid.scaleX(30),  Grid.scaleX(30), paint);
                }
            });
            // Top padding is larger than bottom padding, which lowers the text visually within the
            // outline.
            b.setPadding(b.getPaddingLeft(), Grid.scaleY(13), b.getPaddingRight(), Grid.scaleY(5));
            return b;
        }

        /**
         * Always dismisses the first entry, since each dismiss removes that dialog from the list
         * through the override in generateDialog. The 100 cap ends the loop if a dismiss throws or
         * fails to remove its entry, and the list is cleared at the end either way.
         */
        public synchronized static void dismissGameStateDialogs(Main.GameState gs) {
            ArrayList<Dialog> dialogs = gameStateDialogs.get(gs);
            if (dialogs != null) {
                try {
                    for (int i = 0; !dialogs.isEmpty() && i < 100; i++) {
                        try {
                            dialogs.get(0).dismiss();
                        }
                        catch (Throwable t) { }
                    }
                }
                catch (Throwable t) { }
                dialogs.clear();
            }
        }

        /**
         * Closes the dialog holding v by sending a back key press and release to its root view, as
         * if the user pressed back.
         */
        public static void dismissDialog(View v) {
            if (v != null) {
                final View vRoot = v.getRootView();
                if (vRoot != null) {
                    PopActivity.appInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            vRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                    });
                }
            }
        }


        /**
         * Each call takes this class lock again, which is allowed because Java locks are
         * reentrant.
         */
        public synchronized static void dismissAllDialogs() {
            for (Iterator gameState = gameStateDialogs.keySet().iterator(); gameState.hasNext(); ) {
                Main.GameState gs = (Main.GameState)gameState.next();
                dismissGameStateDialogs(gs);
            }
        }

        /**
         * Relies on the getCurrentFocus override below, which treats a window that has focus but
         * no focused child as focused.
         */
        public synchronized static boolean dialogIsFocused() {
            for (ArrayList<Dialog> dialogs : gameStateDialogs.values()) {
                for (Dialog d : dialogs) {
                    if (d.getCurrentFocus() != null) {
                        return true;
                    }
                }
            }
            return false;
        }

        private synchronized static void addGameStateDialog(Dialog d) {
            if (!gameStateDialogs.containsKey(Main.gameState)) {
                gameStateDialogs.put(Main.gameState, new ArrayList<Dialog>());
            }
            gameStateDialogs.get(Main.gameState).add(d);
        }

        /**
         * Searches every state's list, since the state may have changed since the dialog was
         * added.
         */
        private static synchronized void removeGameStateDialog(Dialog d) {
            Iterator iterator = gameStateDialogs.values().iterator();

            while(iterator.hasNext()) {
                ArrayList<Dialog> dialogs = (ArrayList)iterator.next();
                dialogs.remove(d);
            }
        }

        /**
         * Creates a borderless, fullscreen dialog with a translucent rounded background and no
         * system dim, then registers it under the current game state. Touches outside do not close
         * it.
         */
        static synchronized Dialog generateDialog() {
            dialogWaitStartTime = System.currentTimeMillis();

            Dialog d = new Dialog(PopActivity.appInstance) {
                boolean focused = false;

                @Override
                public void dismiss() {
                    super.dismiss();
                    removeGameStateDialog(this);
                    MenuSystem.disableZoom = false;
                }

                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    super.onWindowFocusChanged(hasFocus);
                    if (hasFocus) {
                        // showingDialogShadow is only ever set to true in this class; onStop
                        // clears only showingDialog.
                        showingDialog = true;
                        showingDialogShadow = true;
                    }
                    this.focused = hasFocus;
                }

                @Override
                public View getCurrentFocus() {
                    View focus = super.getCurrentFocus();
                    if (focused && focus == null) {
                        focus = getWindow().getDecorView();
                    }
                    return focus;
                }

                @Override
                public void onStop() {
                    super.onStop();
                    showingDialog = false;
                }

                @Override
                public void show() {
                    // Flags are set before super.show so they are already up when the window
                    // appears.
                    showingDialog = true;
                    showingDialogShadow = true;
                    super.show();
                }
            };
            d.setCanceledOnTouchOutside(false);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT) {
                @Override
                public void draw(Canvas canvas) {
                    super.draw(canvas);
                    drawRoundRect(canvas, 0, 0, getBounds().width(), getBounds().height(), DIALOG_BOX_ALPHA, false);
                }
            });
            // The window dim is cleared; drawDialogBackgroundOverlay supplies the darkening
            // instead.
            d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            addGameStateDialog(d);
            return d;
        }

         /**
          * True for 500 ms after the last generateDialog call, letting callers hold off input
          * while a dialog is being shown.
          */
         public synchronized static boolean isWaitingForDialog() {
             return System.currentTimeMillis() - dialogWaitStartTime < 500;
        }

        /**
         * Sizes are scaled once when the class loads, so the Grid scale factors must already be
         * set by then.
         */
        static final int DIALOG_MARGIN_X = Grid.scaleX(16);
        static final int DIALOG_MARGIN_Y = Grid.scaleY(16);
        static final int DIALOG_TEXT_SIZE = Grid.scaleMin(46);
        static final int DIALOG_BUTTON_MIN_WIDTH = Grid.scaleX(150);
        public final static int DIALOG_BACKGROUND_WINDOW_ALPHA = 145, DIALOG_BOX_ALPHA = 225;
        private static Paint paintDialogShadow = null;

        /**
         * Draws a translucent layer over the whole screen with alpha 145 of 255, about 57%
         * opacity.
         */
        public static void drawDialogBackgroundOverlay(Canvas c) {
            if (paintDialogShadow == null) {
                paintDialogShadow = newPaintBase();
                paintDialogShadow.setAlpha(DIALOG_BACKGROUND_WINDOW_ALPHA);
            }
            c.drawRect(0, 0, PopActivity.width, PopActivity.height, paintDialogShadow);
        }

        public static interface DialogCreationHandler {
            public void onCreateDialog(Dialog d);
        }
    }

    /**
     * The declaration order is the draw order from first to last; _LENGTH_MUST_BE_LAST must stay
     * the final constant so its ordinal equals the number of real levels.
     */
    private enum DrawPrecedence {
        DyingBehind,
        Dying,
        DyingTopmost,
        Behind,
        Normal,
        AboveAverage,
        Topmost,
        _LENGTH_MUST_BE_LAST,
    }
}
