/*
 * Shows a full-screen interstitial ad built from two HTML payloads, one for portrait and one for
 * landscape, which come from a parcelled ad instance in the launching intent. onCreate builds both
 * web views and wires their link handling in loadAd before displayAd lays them out, because
 * setupFrame adds those views to layouts and cannot run without them. Only the layout for the
 * current orientation is set as content, and onConfigurationChanged swaps layouts on rotation.
 * Closing through the button or by leaving the activity goes through closeAd, and the
 * adBeingClosed flag limits its work to one run.
 */
package com.lanvaza.android.publisher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.List;

public class LanvaZaAdsInterstitialActivity extends Activity {

	LanvaZaAdsInterstitialInstance adInstance;
	/**
	 * closeAd calls finish, which leads to onPause and a second closeAd call; this flag turns that
	 * second call into a no-op, so the broadcast, result and WebView teardown happen once.
	 */
	boolean adBeingClosed = false;
	WebView portraitView;
	WebView landscapeView;
	RelativeLayout portraitLayout;
	RelativeLayout landscapeLayout;
	Button portraitButton;
	Button landscapeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestFeature has to come before any content is set, and setContentView only happens
		// later in displayAd.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LanvaZaAdsUtils.printDebugLog("New Frame Created");

		// Load Ad
		adInstance = getIntent().getParcelableExtra(LanvaZaAdsConstants.AD_INSTANCE_PARCEL_MARK);
		loadAd();
		displayAd();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, such as switching apps or the screen turning off, dismisses the ad; it is not
		// kept for resume.
		closeAd();
	}

	/**
	 * Both orientations' web views are created up front, so a later rotation only has to swap
	 * layouts and visibility.
	 */
	private void loadAd() {
		this.landscapeView = LanvaZaAdsUtils.createWebViewWithHtml(
				this.adInstance.horizontalHtml, this);
		this.portraitView = LanvaZaAdsUtils.createWebViewWithHtml(
				this.adInstance.verticalHtml, this);

		// Set click intercept
		setClickIntercept(this.landscapeView,
				this.adInstance.horizontalHtml);
		setClickIntercept(this.portraitView,
				this.adInstance.verticalHtml);
	}

	/**
	 * Chooses the intent launched on a tap. With a finalUrl and a non-empty intent name, it builds
	 * the action advApp + ".action." + intent on that URL and returns it only if some activity
	 * resolves it; for example, "com.example" and "OPEN" give "com.example.action.OPEN". With a
	 * finalUrl and no intent name it returns a plain VIEW intent. Every other case, including a
	 * null finalUrl or an unresolved custom action, falls back to a market details link for
	 * advApp.
	 */
	protected Intent getIntentForClick(String finalUrl, String intent, String advApp) {
		if (finalUrl != null) {
			if (intent != null && intent.length() != 0) {
				Intent intentForClick = new Intent(
						advApp + ".action." + intent,
						Uri.parse(finalUrl));
				List<ResolveInfo> list = getPackageManager()
						.queryIntentActivities(intentForClick, 0);
				if (list.size() > 0) {
					return intentForClick;
				}
			} else {
				return new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
			}
		}

		// Fall back to the advertiser's store page
		return (new Intent(Intent.ACTION_VIEW).setData(Uri
				.parse("market://details?id=" + advApp)));
	}

	private void setClickIntercept(WebView webView, String html) {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean shouldOverrideURL = false;
				Intent intentForClick = getIntentForClick(
						adInstance.finalUrl, adInstance.intent, adInstance.advertiserApp);

				// isCallable queries with MATCH_DEFAULT_ONLY, while getIntentForClick queried with
				// flags 0, so a custom action accepted there can still be rejected here.
				if (isCallable(intentForClick)) {
					LanvaZaAdsPinger lanvaZaAdsPinger = new LanvaZaAdsPinger();
					// The ping runs asynchronously, and its outcome does not affect whether the
					// intent starts.
					lanvaZaAdsPinger.sendRequest(adInstance.clickUrl);
					startActivity(intentForClick);
					shouldOverrideURL = true;
				}
				return shouldOverrideURL;
			}

		});
	}

	private void displayAd() {

		// Order matters: setupFrame creates the layouts and buttons that setViewConfig and
		// setContentWithLayout then use.
		setupFrame();
		setViewConfig();
		setContentWithLayout();
	}

	private void setupFrame() {

		this.portraitLayout = new RelativeLayout(this);

		this.landscapeLayout = new RelativeLayout(this);

		// Each orientation gets its own button because a View can have only one parent layout.
		this.portraitButton = new Button(this);
		this.landscapeButton = new Button(this);

		setCloseButton(this.portraitButton);
		setCloseButton(this.landscapeButton);

		RelativeLayout.LayoutParams portraitRelParams = getRelativeLayoutParams();
		RelativeLayout.LayoutParams landscapeRelParams = getRelativeLayoutParams();

		this.portraitView.setBackgroundColor(Color.BLACK);
		this.landscapeView.setBackgroundColor(Color.BLACK);

		this.portraitView.setLayoutParams(portraitRelParams);
		this.portraitLayout.addView(this.portraitView);
		this.portraitLayout.addView(this.portraitButton);

		this.landscapeView.setLayoutParams(landscapeRelParams);
		this.landscapeLayout.addView(this.landscapeView);
		this.landscapeLayout.addView(this.landscapeButton);
	}

	private void setViewConfig() {

		// The web view for the other orientation stays in its layout as INVISIBLE, keeping its
		// loaded page for a later rotation.
		if (LanvaZaAdsUtils
				.isOrientationPortrait(LanvaZaAdsInterstitialActivity.this)) {
			this.portraitView.setVisibility(View.VISIBLE);
			this.landscapeView.setVisibility(View.INVISIBLE);
		} else {
			this.portraitView.setVisibility(View.INVISIBLE);
			this.landscapeView.setVisibility(View.VISIBLE);
		}
	}

	private void setContentWithLayout() {

		// Setting the other layout as content detaches the previous one from the window, but its
		// views stay in the fields for the next rotation.
		RelativeLayout layoutForContentView = LanvaZaAdsUtils
				.isOrientationPortrait(this) ? this.portraitLayout : this.landscapeLayout;
		setContentView(layoutForContentView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@SuppressLint("NewApi")
	private void setCloseButton(final Button closeButton) {

		// The attribute width and height are scaled by screen density and truncated to whole
		// pixels; for example, 30 x 30 at density 1.5 becomes 45 x 45.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				(int) (this.adInstance.closeButtonAttributes.width * LanvaZaAdsUtils
						.getDensity(LanvaZaAdsInterstitialActivity.this)),
				(int) (this.adInstance.closeButtonAttributes.height * LanvaZaAdsUtils
						.getDensity(LanvaZaAdsInterstitialActivity.this)));

		relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		closeButton.setLayoutParams(relParams);

		LanvaZaAdsUtils.setButtonBackground(
				LanvaZaAdsInterstitialActivity.this, closeButton,
				LanvaZaAdsConstants.CLOSE_BUTTON_MARKER);
		// The button stays hidden until the wait time elapses, so the button cannot dismiss the ad
		// before then; a pause still can.
		closeButton.setVisibility(View.INVISIBLE);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAd();
			}
		});

		Handler handler = new Handler();
		// waitTime is in seconds and is multiplied into milliseconds, so 5 gives 5000 ms. The
		// Handler posts to the looper of the thread that calls onCreate.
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

			// LocalBroadcastManager delivers the dismiss message only to receivers registered in
			// this app's process.
			Intent intent = new Intent(LanvaZaAdsConstants.BROADCAST_MESSAGE_NAME);
			intent.putExtra("message", LanvaZaAdsConstants.AD_DISMISS_MESSAGE);
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(intent);

			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);

			// The views are removed from their layouts before the WebViews are destroyed, so no
			// destroyed WebView stays attached.
			this.landscapeLayout.removeAllViews();
			this.portraitLayout.removeAllViews();
			this.landscapeView.destroy();
			this.portraitView.destroy();

			finish();
		}
	}

	/**
	 * Also used by LanvaZaAdsPureHtmlActivity. It pins the view to all four parent edges, and each
	 * call returns a new object so no two views share params.
	 */
	static RelativeLayout.LayoutParams getRelativeLayoutParams() {

		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		return relParams;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// The strings are compared by reference, not content: the layouts swap whenever the two
		// fields are different String objects, even if their text is equal.
		if (this.adInstance.verticalHtml != this.adInstance.horizontalHtml) {
			setViewConfig();
			setContentWithLayout();
		}
	}

	private boolean isCallable(Intent intent) {

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
}
