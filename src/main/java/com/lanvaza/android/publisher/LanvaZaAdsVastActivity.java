/*
 * Plays a VAST video ad full screen and reports its playback events. onCreate reads the ad
 * instance from the launching intent and builds a RelativeLayout holding the video, a translucent
 * bottom toolbar and top buttons for close, mute and replay, then starts playback. The toolbar has
 * a progress bar, a countdown label and a call-to-action button, each in a portrait and a
 * landscape variant. startVideo runs a CountDownTimer for the labels and a VideoProgressTracker
 * task that polls the video position, fills the progress bars and fires quartile beacons through
 * sendRequestForEvent; listeners fire the complete, mute, unmute and click beacons. closeAd,
 * reached from the close button or onPause, sends the close beacon, broadcasts a dismiss message
 * and finishes. Flags on the activity are shared between the UI thread and the tracker and keep
 * the quartile, complete and close beacons from repeating.
 */
package com.lanvaza.android.publisher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.List;

public class LanvaZaAdsVastActivity extends Activity {

	VideoView videoView;
	/**
	 * Set only in onPrepared, so it stays null until the video is prepared; the mute button
	 * ignores clicks while it is null.
	 */
	MediaPlayer mediaPlayer;
	RelativeLayout videoLayout;
	Button muteButton;
	Button centerCtaButton;
	Button toolBarCtaButtonPortrait;
	Button toolBarCtaButtonLandscape;
	Button replayButton;
	Button closeButton;
	RelativeLayout toolBar;
	/**
	 * Starts true but is replaced in onCreate by the ad's shouldMute value before any view reads
	 * it.
	 */
	boolean muted = true;
	LanvaZaAdsVastInstance videoAdInstance;
	DisplayMetrics metrics;
	/**
	 * Screen density factor used to turn dp sizes into pixels, for example 50 dp at density 2.0
	 * gives 100 px.
	 */
	float logicalDensity;
	int adjustedCornerRadius;
	int adjustedStroke;
	boolean midPointSent = false;
	/**
	 * Set once by closeAd so the close beacon and broadcast go out a single time, and read by the
	 * tracker task to stop polling.
	 */
	boolean isClosingAd = false;
	LanvaZaAdsPinger pinger;
	SpannableString ctaSpanString;
	/**
	 * True from startVideo until the tracker task sees 100 percent or a close; while true,
	 * startVideo does nothing, so replay cannot start a second timer and tracker.
	 */
	boolean isPlayingVideo = false;
	/**
	 * These flags are reset by startVideo and set by the tracker, so each quartile beacon fires at
	 * most once per playback.
	 */
	boolean sentMidPoint = false;
	boolean sentFirstQuartile = false;
	boolean sentThirdQuartile = false;
	/**
	 * Keeps the complete beacon and end screen to one run per playback; startVideo clears it for a
	 * replay.
	 */
	boolean hasCompleted = false;

	TextView timeLabel;
	TextView timeLabelLandscape;
	ProgressBar progressBarPortrait;
	ProgressBar progressBarLandscape;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Any exception in the setup below, such as a missing parcel or a bad color string,
			// lands in the catch block.
			LanvaZaAdsUtils.printDebugLog("New Video Frame Created");

			// get stuff from intents
			videoAdInstance = (LanvaZaAdsVastInstance) getIntent()
					.getParcelableExtra(LanvaZaAdsConstants.AD_INSTANCE_PARCEL_MARK);

			// The bold span covers the whole call-to-action text and is shared by all three
			// call-to-action buttons.
			ctaSpanString = new SpannableString(
					videoAdInstance.callToActionButtonText);
			ctaSpanString.setSpan(new StyleSpan(Typeface.BOLD), 0,
					ctaSpanString.length(), 0);

			muted = videoAdInstance.shouldMute;

			pinger = new LanvaZaAdsPinger();

			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			logicalDensity = metrics.density;

			// Rounded up so a fractional pixel size never shrinks to zero, for example a stroke of
			// 1 dp at density 1.5 becomes 2 px.
			adjustedStroke = (int) Math.ceil(LanvaZaAdsConstants.CTA_BUTTON_STROKE * logicalDensity);
			adjustedCornerRadius = (int) Math.ceil(LanvaZaAdsConstants.CTA_BUTTON_CORNER_RADIUS * logicalDensity);

			videoLayout = new RelativeLayout(this);
			toolBar = new RelativeLayout(this);

			// Must run after toolBar is created, since it sets the toolbar's layout params.
			setupProgressViewLayout();

			RelativeLayout.LayoutParams videoLayoutParams = getRelativeLayoutParams();

			videoLayout.setLayoutParams(videoLayoutParams);
			videoLayout.setBackgroundColor(Color.BLACK);

			// Setup time labels
			timeLabel = new TextView(this);
			timeLabel.setTextColor(Color.WHITE);

			timeLabelLandscape = new TextView(this);
			timeLabelLandscape.setTextColor(Color.WHITE);

			setupTimeLabel();

			toolBar.addView(timeLabel);
			toolBar.addView(timeLabelLandscape);

			// Setup progressbars
			progressBarPortrait = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			progressBarLandscape = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			// Progress is later set by the tracker task as a percent, so the bars rely on the
			// default maximum of 100.
			progressBarPortrait.setProgress(1);
			progressBarLandscape.setProgress(1);
			setupProgressBar();
			progressBarPortrait.bringToFront();
			toolBar.addView(progressBarPortrait);
			toolBar.addView(progressBarLandscape);

			// Setup close button
			closeButton = new Button(this);
			setupCloseButton();
			closeButton.bringToFront();
			videoLayout.addView(closeButton);

			// Setup mute button
			muteButton = new Button(this);
			setupMuteButton();
			videoLayout.addView(muteButton);
			muteButton.bringToFront();

			// Setup center cta button
			centerCtaButton = new Button(this);
			setupCenterCtaButton();
			videoLayout.addView(centerCtaButton);

			// Setup toolbar cta buttons
			toolBarCtaButtonPortrait = new Button(this);
			toolBarCtaButtonLandscape = new Button(this);
			setupToolBarCtaButtons();
			toolBar.addView(toolBarCtaButtonPortrait);
			toolBar.addView(toolBarCtaButtonLandscape);

			// Setup replay button
			replayButton = new Button(this);
			setupReplayButton();
			videoLayout.addView(replayButton);

			// Setup toolBar
			toolBar.setBackgroundColor(Color.BLACK);
			// The alpha of 120 out of 255 keeps the black toolbar partly see-through over the
			// video.
			toolBar.getBackground().setAlpha(120);

			videoLayout.addView(toolBar);			
			
			// Only one variant of each toolbar control is visible at a time;
			// onConfigurationChanged swaps them again after a rotation.
			if (! LanvaZaAdsUtils.isOrientationPortrait(this)) {
				progressBarLandscape.setVisibility(View.VISIBLE);
				progressBarPortrait.setVisibility(View.INVISIBLE);
				toolBarCtaButtonLandscape.setVisibility(View.VISIBLE);
				toolBarCtaButtonPortrait.setVisibility(View.INVISIBLE);
				timeLabelLandscape.setVisibility(View.VISIBLE);
				timeLabel.setVisibility(View.INVISIBLE);				
		    }
			else {
				progressBarPortrait.setVisibility(View.VISIBLE);
				progressBarLandscape.setVisibility(View.INVISIBLE);
				toolBarCtaButtonPortrait.setVisibility(View.VISIBLE);
				toolBarCtaButtonLandscape.setVisibility(View.INVISIBLE);
				timeLabel.setVisibility(View.VISIBLE);
				timeLabelLandscape.setVisibility(View.INVISIBLE);
		    }

			if (videoAdInstance.showToolBar) {
				toolBar.setVisibility(View.VISIBLE);
			} else {
				toolBar.setVisibility(View.INVISIBLE);
			}

			// Setup video view
			videoView = new VideoView(this);
			setupVideoView();

			// Tapping the video or the surrounding layout toggles the toolbar between visible and
			// invisible.
			videoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (toolBar.isShown())
						toolBar.setVisibility(View.INVISIBLE);
					else
						toolBar.setVisibility(View.VISIBLE);
				}
			});
			
			videoLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (toolBar.isShown())
						toolBar.setVisibility(View.INVISIBLE);
					else
						toolBar.setVisibility(View.VISIBLE);
				}
			});

			videoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// The guard keeps the complete beacon and the end screen to one run,
							// even if the player reports completion more than once.
							if (!hasCompleted) {
								hasCompleted = true;
								// end tracking stuff
								LanvaZaAdsUtils.printDebugLog("completion reached.");
								sendRequestForEvent("complete");
								// Hiding the video uncovers the black layout so the center
								// call-to-action, replay and close buttons form the end screen.
								videoView.setVisibility(View.INVISIBLE);

								centerCtaButton.setVisibility(View.VISIBLE);
								centerCtaButton.bringToFront();

								replayButton.setVisibility(View.VISIBLE);
								replayButton.bringToFront();
								
								closeButton.setVisibility(View.VISIBLE);
								closeButton.bringToFront();
							}
						}
					});

			videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Keeps the player for the mute button and reapplies the current mute
							// state each time a source is prepared, including after a replay.
							mediaPlayer = mp;
							if (muted) {
								mp.setVolume(0f, 0f);
							} else {
								mp.setVolume(1f, 1f);
							}
						}
					});

			// The URL comes from the ad instance; playback begins only when startVideo calls start
			// on the view.
			videoView.setVideoURI(Uri.parse(videoAdInstance.mediaFileUrl));
			
			// Start video
			startVideo();
		} catch (Exception e) {
			LanvaZaAdsUtils.printDebugLog(e.toString());			
			// An ad that cannot be set up is closed; onPause sends the close as for any ad.
			finish();
			return;
		}
		
		// The video view is added last, so it sits above the controls. The calls that follow lift
		// the controls back over it. The center call-to-action button is left out because it is
		// only raised on completion.
		videoLayout.addView(videoView);
		videoLayout.bringChildToFront(closeButton);		
		videoLayout.bringChildToFront(replayButton);		
		videoLayout.bringChildToFront(muteButton);
		videoLayout.bringChildToFront(toolBar);
		
		setContentView(videoLayout);
	}
	
	@SuppressWarnings("deprecation")
	private void setupProgressViewLayout() {		
		// The helper's string is split on "x" into two numbers; the first is treated as width and
		// the second as height.
		String[] mediaResolution = LanvaZaAdsUtils.getScreenWidthAndHeight(this).split("x");
		int width = Integer.parseInt(mediaResolution[0]);
        int height = Integer.parseInt(mediaResolution[1]);
        RelativeLayout.LayoutParams rel_btn;
        
        // The toolbar height is a fixed fraction of one screen dimension scaled by density: the
        // second number in portrait, the first in landscape.
        if (LanvaZaAdsUtils.isOrientationPortrait(this))
        {
        	rel_btn = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							(int) ( LanvaZaAdsUtils.getDensity(this) * height / LanvaZaAdsConstants.TOOL_BAR_SIZE_RATIO ));
        }
        else
        {
        	rel_btn = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							(int) ( LanvaZaAdsUtils.getDensity(this) * width / LanvaZaAdsConstants.TOOL_BAR_SIZE_RATIO ));
        	
        }
		
		// Anchored to the bottom edge of the video layout.
		rel_btn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		toolBar.setLayoutParams(rel_btn);		
	}

	@SuppressWarnings("deprecation")
	private void setupVideoView() {
		// Fills the parent in both directions and is centered, so the video is letterboxed inside
		// the black layout.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relParams.addRule(RelativeLayout.CENTER_VERTICAL);
		videoView.setLayoutParams(relParams);
	}
	
	private void setupTimeLabel() {
		// Both labels are laid out once here; a rotation later only swaps their visibility, never
		// their margins.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams relParamsLandscape = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		String[] mediaResolution = LanvaZaAdsUtils.getScreenWidthAndHeight(this).split("x");
		int width = Integer.parseInt(mediaResolution[0]);
        int height = Integer.parseInt(mediaResolution[1]);
        
        relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		
		relParams.addRule(RelativeLayout.CENTER_VERTICAL);	
		
		relParamsLandscape.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		
		relParamsLandscape.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// The portrait label takes half of the first number in portrait and half of the second in
		// landscape, and the landscape label does the reverse, minus its own padding, so each
		// variant is sized for its own orientation.
		if (LanvaZaAdsUtils.isOrientationPortrait(this)) {
			relParams.setMargins((int) (LanvaZaAdsUtils.getDensity(this) * width / 2.0f) - LanvaZaAdsConstants.TIME_LABEL_PORTRAIT_PADDING, 0, 0, 0);
			relParamsLandscape.setMargins((int) (LanvaZaAdsUtils.getDensity(this) * height / 2.0f) - LanvaZaAdsConstants.TIME_LABEL_LANDSCAPE_PADDING, 0, 0, 0);
		}
		else {			
			relParams.setMargins((int) (LanvaZaAdsUtils.getDensity(this) * height / 2.0f) - LanvaZaAdsConstants.TIME_LABEL_PORTRAIT_PADDING, 0, 0, 0);
			relParamsLandscape.setMargins((int) (LanvaZaAdsUtils.getDensity(this) * width / 2.0f) - LanvaZaAdsConstants.TIME_LABEL_LANDSCAPE_PADDING, 0, 0, 0);
		}
		
		timeLabel.setLayoutParams(relParams);
		timeLabelLandscape.setLayoutParams(relParamsLandscape);		
	}
	
	private void setupProgressBar() {
		// The bar height is converted from dp to pixels and rounded up, like the button sizes.
		int buttonSwideDp = LanvaZaAdsConstants.PROGRESS_BAR_HEIGHT_DP;
		int buttonSwidePx = (int) Math.ceil(buttonSwideDp * logicalDensity);
		
		String[] mediaResolution = LanvaZaAdsUtils.getScreenWidthAndHeight(this).split("x");
		int width = Integer.parseInt(mediaResolution[0]);
        int height = Integer.parseInt(mediaResolution[1]);
        
        RelativeLayout.LayoutParams relParams;
        RelativeLayout.LayoutParams relParamsLandscape;
        
        // The same orientation swap as in setupTimeLabel picks which screen number each bar's
        // width is based on, so each bar is sized for the orientation in which it is shown.
        if (LanvaZaAdsUtils.isOrientationPortrait(this)) {
        	relParams = new RelativeLayout.LayoutParams(
        			(int)(LanvaZaAdsUtils.getDensity(this) * width / 2.0f) - LanvaZaAdsConstants.PROGRESS_BAR_PORTRAIT_PADDING,
        			buttonSwidePx);
        	relParamsLandscape = new RelativeLayout.LayoutParams(
        			(int)(LanvaZaAdsUtils.getDensity(this) * height / 2.0f) - LanvaZaAdsConstants.PROGRESS_BAR_LANDSCAPE_PADDING,
        			buttonSwidePx);
        }
        else {
        	relParams = new RelativeLayout.LayoutParams(
        			(int)(LanvaZaAdsUtils.getDensity(this) * height / 2.0f) - LanvaZaAdsConstants.PROGRESS_BAR_PORTRAIT_PADDING,
        			buttonSwidePx);
        	relParamsLandscape = new RelativeLayout.LayoutParams(
        			(int)(LanvaZaAdsUtils.getDensity(this) * width / 2.0f) - LanvaZaAdsConstants.PROGRESS_BAR_LANDSCAPE_PADDING,
        			buttonSwidePx);        	
        }		
		
		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		
		relParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relParams.setMargins(LanvaZaAdsConstants.TOOL_BAR_SIDE_MARGIN, 0, 0, 0);
		
		relParamsLandscape.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		
		relParamsLandscape.addRule(RelativeLayout.CENTER_VERTICAL);
		relParamsLandscape.setMargins(LanvaZaAdsConstants.TOOL_BAR_SIDE_MARGIN, 0, 0, 0);
		
		progressBarPortrait.setLayoutParams(relParams);
		progressBarLandscape.setLayoutParams(relParamsLandscape);
	}

	/**
	 * Looks up the beacon URLs stored under a VAST event name such as "start" or "midpoint"; an
	 * event with no entry sends nothing, and each URL in the list is pinged once.
	 */
	private void sendRequestForEvent(String event) {
		List<String> vastBeaconUrls = videoAdInstance.trackingEvents
				.get(event);

		if (vastBeaconUrls != null) {
			for (String vastBeacon : vastBeaconUrls) {
				pinger.sendRequest(vastBeacon);
			}
		}
	}
	
	/**
	 * Formats whole seconds as a zero-padded minutes and seconds string; for example 125 gives 2
	 * minutes and 5 seconds, shown as "02:05".
	 */
	String getRemainingTimeLabel(int seconds) {
		int mins = seconds / 60;
		seconds = seconds - mins * 60;
		String minsLabel = (mins >= 10) ? "" + mins : "0" + mins;
		String secsLabel = (seconds >= 10) ? "" + seconds : "0" + seconds;
		return minsLabel + ":" + secsLabel;		
	}	
	
	void startVideo() {
		// The guard stops a second timer and tracker from starting while a playback is still
		// tracked.
		if (!isPlayingVideo) {
			isPlayingVideo = true;			
			videoView.start();
			// Resetting the beacon flags lets the quartile and complete beacons fire again on a
			// replay.
			sentFirstQuartile = false;
			sentThirdQuartile = false;
			sentMidPoint = false;
			hasCompleted = false;

			centerCtaButton.setVisibility(View.INVISIBLE);
			replayButton.setVisibility(View.INVISIBLE);
			
			// The countdown uses the duration from the ad instance, not the player, and ticks
			// every 500 ms.
			new CountDownTimer((long)(videoAdInstance.durationInSeconds * 1000f), 500) {
			     public void onTick(long millisUntilFinished) {
			    	 // Rounds up so the label shows the started second, for example 29500 ms
			    	 // remaining shows "00:30".
			    	 int seconds = (int)Math.ceil(millisUntilFinished / 1000.0);
			         timeLabel.setText(getRemainingTimeLabel(seconds));
			         timeLabelLandscape.setText(getRemainingTimeLabel(seconds));
			     }

			     public void onFinish() {
			         timeLabel.setText("00:00");
			         timeLabelLandscape.setText("00:00");
			     }
			  }.start();			

			LanvaZaAdsUtils.printDebugLog("starting video and tracking");
			sendRequestForEvent("start");			
			// The tracker runs off the UI thread and clears isPlayingVideo when it stops.
			new VideoProgressTracker().execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause closes the ad, including the one caused when a call-to-action click opens the
		// browser.
		closeAd();
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	void setupCloseButton() {
		// The size comes from the ad's close button attributes in dp, scaled by density.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				(int) (videoAdInstance.closeButtonAttributes.width * LanvaZaAdsUtils
						.getDensity(this)),
				(int) (videoAdInstance.closeButtonAttributes.height * LanvaZaAdsUtils
						.getDensity(this)));
		relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButton.setLayoutParams(relParams);
		closeButton.setVisibility(View.INVISIBLE);
		
		// 1: close button image
		LanvaZaAdsUtils.setButtonBackground(this, closeButton, LanvaZaAdsConstants.CLOSE_BUTTON_MARKER);		

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAd();
			}
		});

		Handler handler = new Handler();
		// The close button stays hidden for waitTime seconds, for example a waitTime of 5 posts
		// the reveal after 5000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				closeButton.setVisibility(View.VISIBLE);
			}
		}, videoAdInstance.closeButtonAttributes.waitTime * 1000);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	void setupMuteButton() {
		// The mute button reuses the close button's size and sits at the top left, opposite the
		// close button.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				(int) (videoAdInstance.closeButtonAttributes.width * LanvaZaAdsUtils
						.getDensity(this)),
				(int) (videoAdInstance.closeButtonAttributes.height * LanvaZaAdsUtils
						.getDensity(this)));
		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		muteButton.setLayoutParams(relParams);		
		
		// 3: sound off image, 4: sound on image
		if (muted) {
			LanvaZaAdsUtils.setButtonBackground(this, muteButton, LanvaZaAdsConstants.MUTE_OFF_MARKER);
		} else {
			LanvaZaAdsUtils.setButtonBackground(this, muteButton, LanvaZaAdsConstants.MUTE_ON_MARKER);			
		}

		muteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Before onPrepared has stored the player, a click does nothing and the mute
					// state is unchanged.
					if (null != mediaPlayer) {
						if (muted) {
							// Each toggle sends its beacon before changing the icon and the
							// volume.
							sendRequestForEvent("unmute");
							muted = false;
							LanvaZaAdsUtils.setButtonBackground(LanvaZaAdsVastActivity.this, muteButton, LanvaZaAdsConstants.MUTE_ON_MARKER);
							mediaPlayer.setVolume(1f, 1f);
						} else {
							sendRequestForEvent("mute");
							muted = true;
							LanvaZaAdsUtils.setButtonBackground(LanvaZaAdsVastActivity.this, muteButton, LanvaZaAdsConstants.MUTE_OFF_MARKER);
							mediaPlayer.setVolume(0f, 0f);
						}
					}
				} catch (Exception e) {
					// setVolume can throw once playback has stopped; the exception is logged and
					// the click is dropped.
					LanvaZaAdsUtils
							.printDebugLog("volume control pressed after video play is off");
				}
			}
		});
	}

	void closeAd() {
		// Both the close button and onPause call this, so the guard sends the close beacon and
		// dismiss broadcast only once.
		if (!isClosingAd) {
			isClosingAd = true;

			sendRequestForEvent("close");

			// Broadcast the dismiss message locally
			Intent intent = new Intent(LanvaZaAdsConstants.BROADCAST_MESSAGE_NAME);
			intent.putExtra("message", LanvaZaAdsConstants.AD_DISMISS_MESSAGE);
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(intent);

			Intent data = new Intent();
			setResult(RESULT_OK, data);

			// Playback is stopped before finish so the video does not keep running while the
			// activity closes.
			if (videoView != null)
				videoView.stopPlayback();
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	void setupCenterCtaButton() {
		// 200 x 50
		int buttonSwideDp = LanvaZaAdsConstants.CTA_CENTER_BUTTON_WIDTH_DP;
		int buttonSheightDp = LanvaZaAdsConstants.CTA_CENTER_BUTTON_HEIGHT_DP;
		// Width and height are converted from dp to pixels and rounded up.
		int buttonSwidePx = (int) Math.ceil(buttonSwideDp * logicalDensity);
		int buttonSheightPx = (int) Math.ceil(buttonSheightDp * logicalDensity);

		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				buttonSwidePx, buttonSheightPx);
		relParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		centerCtaButton.setLayoutParams(relParams);

		// Visibility is not set here; startVideo hides this button and the completion listener
		// shows it.
		centerCtaButton.setText(ctaSpanString);

		centerCtaButton
				.setTextColor(Color.parseColor(videoAdInstance.ctaTextColorString));
		centerCtaButton.setTextSize(LanvaZaAdsConstants.CTA_BUTTON_TEXT_SIZE);
		centerCtaButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click pings the ad's own click URL, then each click tracking URL, then opens
				// the click-through URL in a viewer app.
				pinger.sendRequest(videoAdInstance.lanvaZaClickUrl);
				for (String clickTrackingUrl : videoAdInstance.clickTrackingUrls) {
					pinger.sendRequest(clickTrackingUrl);
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(videoAdInstance.clickThroughUrl));
				startActivity(browserIntent);
			}
		});

		// The border uses the same color as the text, with the density-scaled radius and stroke
		// from onCreate.
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setCornerRadius(adjustedCornerRadius);
		gdDefault.setStroke(adjustedStroke,
				Color.parseColor(videoAdInstance.ctaTextColorString));

		LanvaZaAdsUtils.setButtonBackground(centerCtaButton, gdDefault);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	void setupToolBarCtaButtons() {
		// Both toolbar buttons have a fixed height of 50 dp converted to pixels.
		int moreInfoHeightDp = 50;
		int moreInfoHeightPx = (int) Math.ceil(moreInfoHeightDp * logicalDensity);
		
		String[] mediaResolution = LanvaZaAdsUtils.getScreenWidthAndHeight(this).split("x");
		int width = Integer.parseInt(mediaResolution[0]);
        int height = Integer.parseInt(mediaResolution[1]);
        
        RelativeLayout.LayoutParams relParams; 
        RelativeLayout.LayoutParams relParamsLandscape;
        
        // Widths follow the same orientation swap as the progress bars, so each variant is sized
        // for its own orientation.
        if (LanvaZaAdsUtils.isOrientationPortrait(this)) {
        	relParams = new RelativeLayout.LayoutParams(
        			(int)(LanvaZaAdsUtils.getDensity(this) * width / 2.0f) - LanvaZaAdsConstants.TOOL_BAR_CTA_BUTTON_PORTRAIT_PADDING,
        			moreInfoHeightPx);
        	relParamsLandscape = new RelativeLayout.LayoutParams(
        			(int)(LanvaZaAdsUtils.getDensity(this) * height / 2.0f) - LanvaZaAdsConstants.TOOL_BAR_CTA_BUTTON_LANDSCAPE_PADDING,
        			moreInfoHeightPx);
        }
        else {
        	relParams = new RelativeLayout.LayoutParams(
        			(int)(LanvaZaAdsUtils.getDensity(this) * height / 2.0f) - LanvaZaAdsConstants.TOOL_BAR_CTA_BUTTON_PORTRAIT_PADDING,
        			moreInfoHeightPx);
        	relParamsLandscape = new RelativeLayout.LayoutParams(
        			(int)(LanvaZaAdsUtils.getDensity(this) * width / 2.0f) - LanvaZaAdsConstants.TOOL_BAR_CTA_BUTTON_LANDSCAPE_PADDING,
        			moreInfoHeightPx);        	
        }
		
		// Both variants sit at the right of the toolbar with the same side margin used by the
		// progress bars on the left.
		relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relParams.addRule(RelativeLayout.CENTER_VERTICAL);
		relParamsLandscape.addRule(RelativeLayout.CENTER_IN_PARENT);
		relParams.setMargins(0,0,LanvaZaAdsConstants.TOOL_BAR_SIDE_MARGIN,0);
		
		relParamsLandscape.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relParamsLandscape.addRule(RelativeLayout.CENTER_VERTICAL);
		relParamsLandscape.setMargins(0,0,LanvaZaAdsConstants.TOOL_BAR_SIDE_MARGIN,0);
		 
		toolBarCtaButtonPortrait.setLayoutParams(relParams);
		toolBarCtaButtonPortrait.setText(ctaSpanString);
		toolBarCtaButtonPortrait.setTextColor(Color.parseColor(videoAdInstance.ctaTextColorString));
		
		toolBarCtaButtonLandscape.setLayoutParams(relParamsLandscape);
		toolBarCtaButtonLandscape.setText(ctaSpanString);
		toolBarCtaButtonLandscape.setTextColor(Color.parseColor(videoAdInstance.ctaTextColorString));
		// Both toolbar buttons run the same click flow as the center call-to-action button.
		toolBarCtaButtonPortrait.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pinger.sendRequest(videoAdInstance.lanvaZaClickUrl);
				for (String clickTrackingUrl : videoAdInstance.clickTrackingUrls) {
					pinger.sendRequest(clickTrackingUrl);
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(videoAdInstance.clickThroughUrl));
				startActivity(browserIntent);
			}
		});
		
		toolBarCtaButtonLandscape.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pinger.sendRequest(videoAdInstance.lanvaZaClickUrl);
				for (String clickTrackingUrl : videoAdInstance.clickTrackingUrls) {
					pinger.sendRequest(clickTrackingUrl);
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(videoAdInstance.clickThroughUrl));
				startActivity(browserIntent);
			}
		});

		// One drawable instance is set as the background of both toolbar buttons.
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setCornerRadius(adjustedCornerRadius);
		gdDefault.setStroke(adjustedStroke,
				Color.parseColor(videoAdInstance.ctaTextColorString));

		LanvaZaAdsUtils.setButtonBackground(toolBarCtaButtonPortrait, gdDefault);
		LanvaZaAdsUtils.setButtonBackground(toolBarCtaButtonLandscape, gdDefault);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	void setupReplayButton() {
		// Same size as the close and mute buttons, taken from the close button attributes.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				(int) (videoAdInstance.closeButtonAttributes.width * LanvaZaAdsUtils
						.getDensity(this)),
				(int) (videoAdInstance.closeButtonAttributes.height * LanvaZaAdsUtils
						.getDensity(this)));
		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The left margin is the scaled close-button height plus 20 px, so the replay button sits
		// to the right of the mute button at the top.
		relParams.setMargins((int) (videoAdInstance.closeButtonAttributes.height * LanvaZaAdsUtils
						.getDensity(this) + 20f), 0, 0, 0);
		replayButton.setLayoutParams(relParams);		
		
		// 5: replay button image
		LanvaZaAdsUtils.setButtonBackground(this, replayButton, LanvaZaAdsConstants.REPLAY_BUTTON_MARKER);
		
		replayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the video again and the progress bar and label for the current orientation
				// before restarting; startVideo then hides the end-screen buttons.
				if (!LanvaZaAdsUtils.isOrientationPortrait(LanvaZaAdsVastActivity.this)) {
					videoView.setVisibility(View.VISIBLE);
					progressBarLandscape.setVisibility(View.VISIBLE);
					timeLabelLandscape.setVisibility(View.VISIBLE);
					progressBarPortrait.setVisibility(View.INVISIBLE);
					timeLabel.setVisibility(View.INVISIBLE);
			    }
				else {
					videoView.setVisibility(View.VISIBLE);
					progressBarPortrait.setVisibility(View.VISIBLE);
					timeLabel.setVisibility(View.VISIBLE);					
					progressBarLandscape.setVisibility(View.INVISIBLE);
					timeLabelLandscape.setVisibility(View.INVISIBLE);
			    }
				startVideo();
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private RelativeLayout.LayoutParams getRelativeLayoutParams() {
		// Fills the screen and is aligned to all four parent edges.
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      	relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      	relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      	relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		return relativeParams;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	    // Runs when the activity handles a rotation itself instead of being recreated; only
	    // visibility changes here, and sizes stay as computed in onCreate.
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	progressBarLandscape.setVisibility(View.VISIBLE);
			progressBarPortrait.setVisibility(View.INVISIBLE);
			toolBarCtaButtonLandscape.setVisibility(View.VISIBLE);
			toolBarCtaButtonPortrait.setVisibility(View.INVISIBLE);
			timeLabelLandscape.setVisibility(View.VISIBLE);
			timeLabel.setVisibility(View.INVISIBLE);
	    }
	    else {
	    	progressBarPortrait.setVisibility(View.VISIBLE);
			progressBarLandscape.setVisibility(View.INVISIBLE);
			toolBarCtaButtonLandscape.setVisibility(View.INVISIBLE);
			toolBarCtaButtonPortrait.setVisibility(View.VISIBLE);
			timeLabelLandscape.setVisibility(View.INVISIBLE);
			timeLabel.setVisibility(View.VISIBLE);
	    }
	}  

	/**
	 * Polls the video position in the background, publishes the percent played to the progress
	 * bars and fires the quartile beacons.
	 */
	private class VideoProgressTracker extends
			AsyncTask<Void, Integer, Void> {

		int duration = 0;
		int current = 0;

		@Override
		protected Void doInBackground(Void... arg0) {
			// The duration is cut to whole seconds, for example 30.7 becomes 30.
			duration = (int) (videoAdInstance.durationInSeconds);
			
			do {
				current = videoView.getCurrentPosition();

				try {
					// position in ms divided by (duration in s * 10) gives percent
					int percentPlayed = current / (duration * 10);
					
					// onProgressUpdate receives this value on the UI thread and sets both bars.
					publishProgress(percentPlayed);

					if (percentPlayed >= 25 && !sentFirstQuartile) {
						sentFirstQuartile = true;
						sendRequestForEvent("firstQuartile");
					}
					if (percentPlayed >= 50 && !sentMidPoint) {
						sentMidPoint = true;
						sendRequestForEvent("midpoint");
					}
					if (percentPlayed >= 75 && !sentThirdQuartile) {
						sentThirdQuartile = true;
						sendRequestForEvent("thirdQuartile");
					}
					// At 100 percent or on close the task clears isPlayingVideo so startVideo can
					// run again, and leaves the loop.
					if (percentPlayed >= 100) {
						isPlayingVideo = false;
						break;
					}
					if (isClosingAd) {
						isPlayingVideo = false;
						break;
					}
				} catch (Exception e) {
				}
			} while (progressBarPortrait.getProgress() <= 100);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Both bars get the same value, so the hidden variant stays in step for after a
			// rotation.
			progressBarPortrait.setProgress(progress[0]);
			progressBarLandscape.setProgress(progress[0]);
		}
	}
}
