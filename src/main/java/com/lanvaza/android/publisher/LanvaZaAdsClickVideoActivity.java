/*
 * Shows a full-screen HTML ad that can lead to a video or a store page, keeping one WebView and
 * close button per orientation and showing the one that matches the screen. onCreate reads the
 * parcelled ad, builds both WebViews with a URL interceptor, then lays them out. URLs containing
 * "ts_open_video" ping every impression URL and open the VAST activity. URLs containing
 * "ts_in_app_download" ping the click URL and open the store page if a handler exists. closeAd,
 * run from the close button or any pause, broadcasts a local dismiss message, destroys the
 * WebViews and finishes.
 */
package com.lanvaza.android.publisher;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.List;

public class LanvaZaAdsClickVideoActivity extends Activity {
  LanvaZaAdsClickVideoInstance  adInstance;
  WebView               landscapeView;
  WebView               portraitView;
  RelativeLayout        landscapeLayout;
  RelativeLayout        portraitLayout;
  Button                portraitButton;
  Button                landscapeButton;
  /**
   * Set by the first closeAd call. finish() later triggers onPause, which calls closeAd again, and
   * this flag makes that second call do nothing instead of destroying the WebViews twice.
   */
  boolean               adBeingClosed = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The no-title feature must be requested before any content is set, which happens later in
    // displayAd.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    LanvaZaAdsUtils.printDebugLog("New Frame Created");
    adInstance = getIntent().getParcelableExtra(LanvaZaAdsConstants.AD_INSTANCE_PARCEL_MARK);
    // loadAd must run first because setupFrame places the WebViews it creates.
    loadAd();
    displayAd();
  }

  @Override
  protected void onPause() {
      super.onPause();
      // Every pause closes the ad, including the one caused when this activity starts the VAST or
      // store activity.
      closeAd();
  }
  
  private void loadAd() {
    landscapeView = LanvaZaAdsUtils.createWebViewWithHtml(adInstance.horizontalHtml, this);
    portraitView = LanvaZaAdsUtils.createWebViewWithHtml(adInstance.verticalHtml, this);
    
    setClickIntercept(landscapeView, adInstance.horizontalHtml);
    setClickIntercept(portraitView, adInstance.verticalHtml);
  }

  private void setClickIntercept(WebView webView, String html) {
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) 
      {
        if(url.contains("ts_open_video")) {
            // Starting the vast Activity
            Intent adActivityIntent = new Intent (LanvaZaAdsClickVideoActivity.this, LanvaZaAdsVastActivity.class);
            adActivityIntent.putExtra(LanvaZaAdsConstants.AD_INSTANCE_PARCEL_MARK, adInstance.vastInstance);
            adActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            LanvaZaAdsPinger pinger = new LanvaZaAdsPinger();
            for(String impressionUrl : adInstance.vastInstance.impressionUrls){
              pinger.sendRequest(impressionUrl);
            }
            startActivity(adActivityIntent);
            // Returning false lets the WebView also load the URL after the VAST activity starts.
            // Returning true, as after opening the store page, keeps the WebView from loading it.
            return false;
        }
        else if(url.contains("ts_in_app_download")) {
          Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + adInstance.vastInstance.advertiserApp));
      
          // When no installed app can show the store page, nothing is pinged and the WebView loads
          // the URL itself.
          if(isCallable(intent)){
            LanvaZaAdsPinger pinger = new LanvaZaAdsPinger();
            pinger.sendRequest(adInstance.vastInstance.lanvaZaClickUrl);
            startActivity(intent);
          }
          else {
            return false;
          }
        }
        else{
          return false;
        }
        return true;
      }

    });
  }
  
  private void displayAd() {
    setupFrame();
    setViewConfig();
    setContentWithLayout();
  }
  
  private void setupFrame() {
    portraitLayout   = new RelativeLayout(this);
    landscapeLayout  = new RelativeLayout(this);
    portraitButton   = new Button(this);
    landscapeButton  = new Button(this);
    setCloseButton(portraitButton);
    setCloseButton(landscapeButton);
    
    
    RelativeLayout.LayoutParams portraitParams  = getRelativeLayoutParams();
    RelativeLayout.LayoutParams landscapeParams = getRelativeLayoutParams();
    
    portraitView.setBackgroundColor(Color.BLACK);
    landscapeView.setBackgroundColor(Color.BLACK);
    
    portraitView.setLayoutParams(portraitParams);
    portraitLayout.addView(portraitView);
    // The button is added after the WebView, so RelativeLayout draws it above the ad.
    portraitLayout.addView(portraitButton);
    
    landscapeView.setLayoutParams(landscapeParams);
    landscapeLayout.addView(landscapeView);
    landscapeLayout.addView(landscapeButton);
  }
  
  private void setViewConfig() {
    // Both layouts always exist; only visibility and the content view change with orientation.
    if(LanvaZaAdsUtils.isOrientationPortrait(this)) {
      portraitView.setVisibility(View.VISIBLE);
      landscapeView.setVisibility(View.INVISIBLE);
    } else {
      portraitView.setVisibility(View.INVISIBLE);
      landscapeView.setVisibility(View.VISIBLE);
    }
  }
  
  private void setContentWithLayout() {
    RelativeLayout layout;
    if(LanvaZaAdsUtils.isOrientationPortrait(this)) {
      layout = portraitLayout;
    } else {
      layout = landscapeLayout;
    }
    setContentView(layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
  }
  
  private void setCloseButton(Button closeButton) {
    // The stored size is in density-independent units and is scaled here: a width of 30 at density
    // 2.0 gives 60 px.
    RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams((int)(adInstance.vastInstance.closeButtonAttributes.width * LanvaZaAdsUtils.getDensity(this)), (int)(adInstance.vastInstance.closeButtonAttributes.height * LanvaZaAdsUtils.getDensity(this)));
    relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    closeButton.setLayoutParams(relParams);
    LanvaZaAdsUtils.setButtonBackground(this, closeButton, LanvaZaAdsConstants.CLOSE_BUTTON_MARKER);
    // Hidden at first, then shown by a Handler on the UI thread after waitTime seconds; a waitTime
    // of 5 posts a 5000 ms delay.
    closeButton.setVisibility(View.INVISIBLE);
    closeButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View arg0) {
        closeAd();
      }
    });
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {

      public void run() {
        closeButton.setVisibility(View.VISIBLE);
      }
    }, adInstance.vastInstance.closeButtonAttributes.waitTime * 1000);
  }

  void closeAd() {
    if(!adBeingClosed) {
        adBeingClosed = true;
        // Sending dismiss message to inform dismiss
        Intent dismissIntent = new Intent(LanvaZaAdsConstants.BROADCAST_MESSAGE_NAME);
        dismissIntent.putExtra("message", LanvaZaAdsConstants.AD_DISMISS_MESSAGE);
        // Sent through the local broadcast manager, so only receivers in this app registered for
        // BROADCAST_MESSAGE_NAME get the dismiss notice.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(dismissIntent);
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        landscapeLayout.removeAllViews();
        portraitLayout.removeAllViews();
        landscapeView.destroy();
        portraitView.destroy();
        finish();
    }
  }

  static RelativeLayout.LayoutParams getRelativeLayoutParams() {
    // Returns a new params object on each call, since each WebView needs its own; it fills the
    // parent and pins all four edges.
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
    // The comparison is on object identity, so when both orientations share one string object the
    // shown layout is kept.
    if(adInstance.verticalHtml != adInstance.horizontalHtml) {
      setViewConfig();
      setContentWithLayout();
    }
  }
  
  private boolean isCallable(Intent intent) {
    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    // True when at least one activity accepts the intent under the default category.
    return list.size() > 0;
  }
}
