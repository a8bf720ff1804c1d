/*
 * Shows a single-HTML ad full-screen, with a close button that appears after a delay; the ad comes
 * from a parcelled LanvaZaAdsPureHtmlInstance in the launching intent. onCreate builds the web
 * view before setupFrame, which adds it to the layout and sets the content. No WebViewClient is
 * set here, and one layout serves every orientation. Dismissal by the button or by a pause runs
 * closeAd once, which broadcasts the dismiss message, sets RESULT_OK and destroys the web view.
 */
package com.lanvaza.android.publisher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

public class LanvaZaAdsPureHtmlActivity extends Activity {

	public LanvaZaAdsPureHtmlInstance adInstance;
	/**
	 * finish inside closeAd leads to onPause, which calls closeAd again; this flag turns that
	 * second call into a no-op.
	 */
	boolean adBeingClosed = false;
	WebView webView;
	RelativeLayout layout;
	Button closeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LanvaZaAdsUtils.printDebugLog("New Native Html Frame Created");

		// Load Ad
		adInstance = getIntent().getParcelableExtra(LanvaZaAdsConstants.AD_INSTANCE_PARCEL_MARK);
		this.webView = LanvaZaAdsUtils.createWebViewWithHtml(
				adInstance.html, this);
		setupFrame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the activity for any reason dismisses the ad instead of keeping it for resume.
		closeAd();
	}

	private void setupFrame() {

		this.layout = new RelativeLayout(this);
		this.closeButton = new Button(this);

		setCloseButton(this.closeButton);

		// Uses the fill-parent params from LanvaZaAdsInterstitialActivity, so the web view covers
		// the layout on all sides.
		RelativeLayout.LayoutParams relParams = LanvaZaAdsInterstitialActivity.getRelativeLayoutParams();

		this.webView.setBackgroundColor(Color.BLACK);
		this.webView.setLayoutParams(relParams);
		this.layout.addView(this.webView);
		this.layout.addView(this.closeButton);

		setContentView(this.layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@SuppressLint("NewApi")
	private void setCloseButton(final Button closeButton) {

		// The size is scaled by density and truncated to whole pixels, so 40 x 40 at density 2.0
		// gives 80 x 80.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				(int) (this.adInstance.closeButtonAttributes.width * LanvaZaAdsUtils
						.getDensity(this)),
				(int) (this.adInstance.closeButtonAttributes.height * LanvaZaAdsUtils
						.getDensity(this)));

		relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		closeButton.setLayoutParams(relParams);

		LanvaZaAdsUtils.setButtonBackground(
				this, closeButton,
				LanvaZaAdsConstants.CLOSE_BUTTON_MARKER);
		closeButton.setVisibility(View.INVISIBLE);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAd();
			}
		});

		// The delay is waitTime seconds times 1000, and the runnable shows the button on this
		// thread's looper once it ends.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				closeButton.setVisibility(View.VISIBLE);
			}
		}, this.adInstance.closeButtonAttributes.waitTime * 1000);
	}

	void closeAd() {

		if (!this.adBeingClosed) {

			this.adBeingClosed = true;

			Intent intent = new Intent(LanvaZaAdsConstants.BROADCAST_MESSAGE_NAME);
			intent.putExtra("message", LanvaZaAdsConstants.AD_DISMISS_MESSAGE);
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(intent);

			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);

			// Only the web view is detached from the layout before it is destroyed.
			this.layout.removeView(this.webView);
			this.webView.destroy();

			finish();
		}
	}

}
