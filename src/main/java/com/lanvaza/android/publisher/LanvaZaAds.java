/*
 * Runs a single shared interstitial ad client. start() builds the one instance, clears the media
 * cache and, if allowed, requests the first ad. requestAd() sends a signed query through a pinger;
 * its success callback parses the JSON into one of four ad kinds, preload() downloads each media
 * file on background tasks, and the public callback hears loaded or failed. showAd() checks
 * connectivity, the pending-request flag and the cache, points the ad's HTML or media URL at
 * cached files, launches the matching activity, sends impression beacons, drops the shown ad and
 * may fetch the next. The pending-request time flag and the four current-instance fields are state
 * that every step reads and resets.
 */
package com.lanvaza.android.publisher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LanvaZaAds implements LanvaZaAdsPinger.LanvaZaAdsPingerCallback {
	
	final private Context context;
	
	final String publisherId;
	final String applicationId;
	final String secretKey;

	/**
	 * pinger's responses come back to this object and get parsed as ads. beaconPinger is given no
	 * callback here, so impression pings are sent without their replies being handled.
	 */
	private LanvaZaAdsPinger pinger;
	private LanvaZaAdsPinger beaconPinger;
	/**
	 * Valid means no ad request is outstanding. ALWAYS_VALID is the idle state, and a timed flag
	 * stops being valid at its deadline, so a lost response cannot block requests forever.
	 */
	private LanvaZaAdsTimeFlag hasNoPendingRequest;
	
	private static final String SDK_VERSION = "1.12";
	private static final String	GIT_HASH = "7bced3db";
	/**
	 * Static and read again on every showAd() call. Calling disableGetNextAd() before start() also
	 * stops start() from making its first request.
	 */
	static boolean shouldGetNextAd = true;
	private static LanvaZaAds tsAds = null;
	/**
	 * getRequestURL() reads this on every request, so setting it after start() still changes later
	 * requests.
	 */
	static boolean testMode = false;
	
	
	public static void setTestMode(){
		testMode = true;
	}
	
	public static void disableGetNextAd(){
		shouldGetNextAd =false;
	}
	
	public static void enableDebugLog(){
		LanvaZaAdsUtils.showDebugLog = true;
	}
	
	//
	// Starts everything
	//
	public static void start(Context context, String pubId,
			String appId, String secretKey) {

		
		// Only the first call does anything. Later calls return at once, even with different
		// arguments, and no new instance or request is made.
		if (tsAds == null) {
			if (context == null || pubId == null || appId == null || secretKey == null) {
				throw new IllegalArgumentException(
						"context, pubId, appId or secretKey can't be null");
			}
			
			tsAds = new LanvaZaAds(context, pubId, appId, secretKey, testMode, shouldGetNextAd);
			// clearCache() reaches the context through getInstance(), so it can only run after
			// tsAds is assigned on the line above; called earlier it would throw.
			tsAds.clearCache();
			
			if (shouldGetNextAd) {
				tsAds.requestAd();
			}
		}
				
	}	
	
	//
	// Getter for the singleton object of LanvaZaAds
	//
	public static LanvaZaAds getInstance() {
		
		//throws an exception if LanvaZaAds is not initialized
		if (tsAds == null) {
			throw new IllegalArgumentException("LanvaZaAds has not been initialized properly. Please first call start()");
		}
		
		return tsAds;
	}
	
	//
	// to clear the cache
	//
	public void clearCache() {
		
		Context tsaContext = LanvaZaAds.getInstance().context;
		
		if (tsaContext != null) {
			LanvaZaAdsCacheManager.clearCache(tsaContext);
		}
		
	}

	//
	// Returns the current SDK's version
	//
	public static String getSDKVersion() {
		return SDK_VERSION;
	}
	
	/**
	 * Forwards an in-app dismissal broadcast to the callback as lanvaZaAdDidDisappear. The
	 * constructor registers it with the local broadcast manager.
	 */
	private BroadcastReceiver LanvaZaAdMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			if (message == LanvaZaAdsConstants.AD_DISMISS_MESSAGE) {
				if (callback != null) {
					callback.lanvaZaAdDidDisappear();
				}
			}
		}
	};
	
	
	//
	// constructor
	//
	private LanvaZaAds(Context context, String publisherId, String applicationId, 
			       String secretKey, boolean testMode, boolean shouldGetNextAd) {
		
		this.context 		= context;
		this.publisherId 	= publisherId;
		this.applicationId 	= applicationId;
		this.secretKey 		= secretKey;
		this.pinger 		= new LanvaZaAdsPinger();
		this.pinger.callback 	= this; //self is the callback when connection finishes
		LanvaZaAds.shouldGetNextAd	= shouldGetNextAd;
		
		this.beaconPinger 	= new LanvaZaAdsPinger();
		// A new client starts idle, so the first requestAd() is not blocked.
		this.hasNoPendingRequest = LanvaZaAdsTimeFlag.ALWAYS_VALID;
		
		//cleans up 
		resetAllAttributes();
		//refreshes the advertising id
		LanvaZaAdsUtils.updateAdvertisingId(context);
		
		
		// Only broadcasts sent through LocalBroadcastManager with this action name reach the
		// receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(LanvaZaAdMessageReceiver, new IntentFilter(LanvaZaAdsConstants.BROADCAST_MESSAGE_NAME));
		
		
		
	}
	
	/**
	 * Set by the host app and may stay null; every call site checks for null before invoking it.
	 */
	public LanvaZaAdsCallback callback;
	
	//checks whether the resources of the current ad are cached
	private boolean downloadedFileExists() {
			
		// A pure-HTML ad needs no downloaded files, so it always counts as present. With no
		// current ad the URL list is empty and the loop also returns true, so isReady() depends on
		// its second clause to reject that case.
		if ((currentPureHtmlInstance == null)){
			for (String urlString : getResourceUrls()){
				String fileName = LanvaZaAdsUtils.getFileNameFromUrl(urlString);
				if (!LanvaZaAdsCacheManager.checkFileExist(context, fileName))
					return false;
			}
		} 
		
		return true;
		
	}
	
	//
	// Client application can use ready to decide whether showAd() will succeed 
	//
	public boolean isReady() {

		// Both the cache check and a valid current ad are required. For example, an interstitial
		// whose image file was deleted from the cache is valid but not ready.
		return   (downloadedFileExists() && 
				  ((((currentAdInstance != null) && currentAdInstance.isValid()) ||
				    ((currentVastAdInstance != null) && currentVastAdInstance.isValid()) ||
				    ((currentPureHtmlInstance != null) && currentPureHtmlInstance.isValid()) ||
				    ((currentClickVideoInstance != null) && currentClickVideoInstance.isValid())
				  )));
	}
	
	//
	// Pulls an interstitial ad from the ad-server
	//
	public boolean requestAd() {
		
		boolean result = true;
		
		//it has already got ad response
		if (isReady() && hasNoPendingRequest.isValidAtTime(System.currentTimeMillis())) {

			// Reached only with a cached valid ad and no request outstanding. The load callback
			// fires synchronously inside this call and nothing is sent to the server.
			LanvaZaAdsUtils.printDebugLog("Already has an ad. Retunring preloaded ad.");
			
			if (callback != null) {
				callback.lanvaZaDidLoadAd();
			}
		}
		
		//first requires internet connection
		else if (!internetIsActive()) {
			
			if (callback != null) {
				callback.lanvaZaDidFailToLoadAd(LanvaZaAdsErrorCode.NO_INTERNET);
			}
			
			result = false;
		}
		
		else if (!hasNoPendingRequest.isValidAtTime(System.currentTimeMillis())) {
			
			// A request is already in flight. This returns false quietly, with no callback, and
			// the eventual response will report instead.
			result = false;
		}
		
		else if (pinger != null) {
		
			//send request using connection
			pinger.sendRequest(getRequestURL());
			// Dropping the previous ad makes isReady() false until the new response is parsed and
			// preloaded.
			currentAdInstance 		  = null;
			currentVastAdInstance	  = null;
			currentPureHtmlInstance   = null;
			currentClickVideoInstance = null;
			// Marks a request as pending for 90 seconds. Until that time passes, or
			// a success or failure resets the flag, requestAd() and showAd() return false without
			// sending again.
			this.hasNoPendingRequest  = new LanvaZaAdsTimeFlag(System.currentTimeMillis() + LanvaZaAdsConstants.PENDING_REQUEST_REFRESH_TIME_MS);
				
		} else {
			
			if (callback != null) {
				callback.lanvaZaDidFailToLoadAd(LanvaZaAdsErrorCode.INTERNAL_ERROR);
			}
			
			result = false;
		}
				
		return result;
	} 
	
	//
	// resets all attributes to null
	//
	void resetAllAttributes() {
		
		// Clearing every ad and making the flag valid again lets the next requestAd() send at
		// once; each failure path relies on this.
		currentAdInstance 		  = null;
		currentVastAdInstance	  = null;
		currentPureHtmlInstance   = null;
		this.currentClickVideoInstance = null;
		this.hasNoPendingRequest = LanvaZaAdsTimeFlag.ALWAYS_VALID;
		
	}
	
	//
	// Presents the both interstitial and reward video ad.
	//
	public boolean showAd() {
		
		// Any exception while building or launching the ad is logged, clears all state and returns
		// false, with no callback.
		try {
			
			//it has no internet
			if (!internetIsActive()) {				
				if (callback != null) {
					callback.lanvaZaDidFailToLoadAd(LanvaZaAdsErrorCode.NO_INTERNET);
				}				
				return false;
			} 
			
			//
			// returns failure when there is pending request, waits for callbacks
			//
			else if ((!hasNoPendingRequest.isValidAtTime(System.currentTimeMillis()))) {
				
				return false;
			
			}
			
			//isReady() being false means it doesn't have an ad ready
			else if (!isReady()) {
				
				LanvaZaAdsUtils.printDebugLog("No Valid ad ready!");
				
				if (!downloadedFileExists()) {
					LanvaZaAdsUtils.printDebugLog("Preloaded ad deleted. Requesting another ad.");
					// Clearing state here also clears the pending flag, so shouldSendAdRequest()
					// below can pass and fetch a replacement.
					resetAllAttributes();//send new request
				}
				
				//continue pending request
				if (shouldSendAdRequest()) {
					// The failure is swallowed: the caller gets false and must call showAd() again
					// after the load callback.
					requestAd();	
				}
				
				//else swallow the request
				return false;
			} 
				
			
			else {
			
				Intent activityIntent = null;
				
				if (currentPureHtmlInstance != null) {
					
					activityIntent = new Intent(context, LanvaZaAdsPureHtmlActivity.class);
					activityIntent.putExtra(LanvaZaAdsConstants.AD_INSTANCE_PARCEL_MARK, currentPureHtmlInstance);
					
				} else {
				
					// Relies on the order getResourceUrls() builds. Index 0 is the video file for
					// VAST, the image for an interstitial, and the vertical image for
					// click-to-video.
					List<String> imageUrlsArray = getResourceUrls();
					
					String mediaFileName = LanvaZaAdsUtils.getFileNameFromUrl(imageUrlsArray.get(0));
					// The cached file is found by the name derived from its URL, the same name
					// AsyncPreloadingTask stored it under.
					File file = LanvaZaAdsCacheManager.retrieveData(context, mediaFileName);
					Uri mediaFileUri = Uri.fromFile(file);
					
					LanvaZaAdsUtils.printDebugLog(mediaFileUri.toString());
					
					if (currentAdInstance != null) {
						
						// Both orientations' HTML get the same local image URI, because
						// getResourceUrls() only takes the image from the vertical HTML.
						currentAdInstance.verticalHtml = LanvaZaAdsUtils.replaceImageURLWithFilePath(
							currentAdInstance.verticalHtml, mediaFileUri.toString());
						
						currentAdInstance.horizontalHtml = LanvaZaAdsUtils.replaceImageURLWithFilePath(
							currentAdInstance.horizontalHtml, mediaFileUri.toString());
						
						activityIntent = new Intent(context, LanvaZaAdsInterstitialActivity.class);
						activityIntent.putExtra(LanvaZaAdsConstants.AD_INSTANCE_PARCEL_MARK, currentAdInstance);
						
					} else if (currentVastAdInstance != null){
						
						
						
						// The VAST activity plays the cached local file in place of the remote
						// media URL.
						currentVastAdInstance.mediaFileUrl = mediaFileUri.toString();
						
						activityIntent = new Intent(context, LanvaZaAdsVastActivity.class);
						activityIntent.putExtra(LanvaZaAdsConstants.AD_INSTANCE_PARCEL_MARK, currentVastAdInstance);
						
					} else if (currentClickVideoInstance != null){
						
						// Indices 0, 1 and 2 match getResourceUrls(): vertical image, horizontal
						// image, then video. A shorter list makes get() throw, which the catch
						// below turns into a reset and false.
						String verticalMediaFileName = 
								LanvaZaAdsUtils.getFileNameFromUrl(imageUrlsArray.get(0));
						
						String horizontalMediaFileName = 
								LanvaZaAdsUtils.getFileNameFromUrl(imageUrlsArray.get(1));
						
						String videoMediaFileName = 
								LanvaZaAdsUtils.getFileNameFromUrl(imageUrlsArray.get(2));
						
						currentClickVideoInstance.verticalHtml = 
								LanvaZaAdsUtils.replaceImageURLWithFilePath(
										currentClickVideoInstance.verticalHtml, 
										Uri.fromFile(LanvaZaAdsCacheManager.
													retrieveData(context, verticalMediaFileName)).toString());

						currentClickVideoInstance.horizontalHtml = 
								LanvaZaAdsUtils.replaceImageURLWithFilePath(
										currentClickVideoInstance.horizontalHtml, 
										Uri.fromFile(LanvaZaAdsCacheManager.
													 	retrieveData(context, horizontalMediaFileName)).toString());
						
						currentClickVideoInstance.vastInstance.mediaFileUrl = 
								Uri.fromFile(LanvaZaAdsCacheManager
										     .retrieveData(context, videoMediaFileName)).toString();
						
						activityIntent = new Intent(context, LanvaZaAdsClickVideoActivity.class);
						activityIntent.putExtra(LanvaZaAdsConstants.AD_INSTANCE_PARCEL_MARK, currentClickVideoInstance);
						
						
					} else {
						LanvaZaAdsUtils.printDebugLog("Ad Not ready!");
						return false;
					}
				
				}
				//
				// Finally shows the ad
				//
				
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				
				if (callback != null) {
					callback.lanvaZaAdWillAppear();
				}
				
				// The callback hears "will appear" before the activity is started.
				context.startActivity(activityIntent);
				
				//send the beacon
				sendBeacon();
				
				//after showing should clean the local variables
				currentAdInstance 		  = null;
				currentVastAdInstance	  = null;
				currentPureHtmlInstance   = null;
				currentClickVideoInstance = null;
				
				// Both checks are needed: the client must be online and idle, and automatic
				// refetching must not have been disabled.
				if ((shouldSendAdRequest()) && (shouldGetNextAd)) {
					requestAd();
				}
				
				return true;
			
			}
					
		} catch (Exception exp) {
			
			LanvaZaAdsUtils.printDebugLog(exp.getMessage());
			
			resetAllAttributes();
			return false;
			
		}
		
	}//end-function
	
	//
	// Composes the ad-request URL/
	//
	private String getRequestURL() {
		
		// Offline, the request URL is empty.
		if(!internetIsActive()){
    		return "";
    	}
		
		long currentTimestamp = System.currentTimeMillis();
		
		Pair<Double, Double> latLongPair = LanvaZaAdsUtils.getLatLongPair(context);

		// One timestamp read feeds both the timestamp parameter and the hash of ids, user string
		// and secret key, so the two values agree. The secret key goes only into the hash and is
		// not sent as a parameter.
		return new LanvaZaAdsUtils.RequestUrlConstructor("https://ads03.lanvaza.com/ads/tapsensead?")
		.addParameter("pub", publisherId)
		.addParameter("app", applicationId)
		.addParameter("size", LanvaZaAdsUtils.getRequestAdSize(context))
		.addParameter("os", "android")
		.addParameter("user", LanvaZaAdsUtils.getBase64UserString(context))
		.addParameter("timestamp", "" + currentTimestamp)
		.addParameter("locale", LanvaZaAdsUtils.getLocale(context))
		.addParameter("osv", LanvaZaAdsUtils.getAndroidVersion())
		.addParameter("device", LanvaZaAdsUtils.getDeviceType())
		.addParameter("ua", new WebView(context).getSettings().getUserAgentString())
		.addParameter("ip", LanvaZaAdsUtils.getLocalIpAddress())
		.addParameter("conn", LanvaZaAdsUtils.getInternetConnectionType(context))
		.addParameter("hash", LanvaZaAdsUtils.getHashedData(publisherId, applicationId, 
										  					LanvaZaAdsUtils.getBase64UserString(context), 
										  					currentTimestamp, 
										  					secretKey))
		.addParameter("test", testMode ? "1" : "0")
		.addParameter("app_version", LanvaZaAdsUtils.getAppVersion(context))
		.addParameter("sdk_version", SDK_VERSION)
		.addParameter("git", GIT_HASH)
		.addParameter("screen_size", LanvaZaAdsUtils.getScreenWidthAndHeight(context))
		.addParameter("api_level", "" + Build.VERSION.SDK_INT)
		.addParameter("carrier", LanvaZaAdsUtils.getCarrierName(context))
		.addParameter("long", latLongPair.second + "")
		.addParameter("lat", latLongPair.first + "")
		.addParameter("has_soft_keys", LanvaZaAdsUtils.hasSoftKeys(context) ? "1" : "0")
		.toString();
	}
	
	//
	// This is for checking internet connection
	//
	boolean internetIsActive(){
    	// Any connection type other than the disabled constant counts as online.
    	return LanvaZaAdsUtils.getInternetConnectionType(context) != LanvaZaAdsConstants.INTERNET_DISABLED;
    }
	
	//
	// This function decides whether we should continue to
	// retrieve ads from ad-server to keep inventory full.
	//
	private boolean shouldSendAdRequest() {
		
		// True only when online and no request is pending, the same conditions under which
		// requestAd() would actually send.
		return internetIsActive() && hasNoPendingRequest.isValidAtTime(System.currentTimeMillis()); 
				
	}
	
	//
	// JSON parser
	//
	static String getStringWithDefault(Gson gson,
									   JsonObject mainJsonObject, 
									   String topMarker, 
									   String marker,
									   String defaultValue) {
		
		// With a topMarker the key is looked up one level down, for example marker inside the
		// topMarker object. A missing object, a failed conversion or a null value all give
		// defaultValue.
		JsonObject topLevelJsonObject = mainJsonObject;
		
		try {

			if (topMarker != null) {
				topLevelJsonObject = mainJsonObject.getAsJsonObject(topMarker);
			}
			
			String resultValue = 
					gson.fromJson(topLevelJsonObject.getAsJsonPrimitive(marker), String.class);
			
			if (resultValue == null) {
				return defaultValue;
			} else {
				return resultValue;
			}
			
		} catch (Exception exp) {
			
			return defaultValue;
				
		}
		
		
	}
	
	/**
	 * Any exception during lookup or conversion returns defaultValue, including a missing
	 * topMarker object or a non-numeric value.
	 */
	static int getIntegerWithDefault(Gson gson,
									 JsonObject mainJsonObject, 
									 String topMarker, 
									 String marker,
									 int defaultValue) {
		
		JsonObject topLevelJsonObject = mainJsonObject;
		
		try {

			if (topMarker != null) {
				topLevelJsonObject = mainJsonObject.getAsJsonObject(topMarker);
			}
			
			return gson.fromJson(topLevelJsonObject.getAsJsonPrimitive(marker), int.class);
			
		} catch (Exception exp) {
			
			return defaultValue;
				
		}
		
		
	}
	
	
	/**
	 * Same lookup rules as the integer version; any exception during lookup or conversion gives
	 * defaultValue.
	 */
	static boolean getBooleanWithDefault(Gson gson,
									 JsonObject mainJsonObject, 
									 String topMarker, 
									 String marker,
									 boolean defaultValue) {
		
		JsonObject topLevelJsonObject = mainJsonObject;
		
		try {

			if (topMarker != null) {
				topLevelJsonObject = mainJsonObject.getAsJsonObject(topMarker);
			}
			
			return gson.fromJson(topLevelJsonObject.getAsJsonPrimitive(marker), Boolean.class);
			
		} catch (Exception exp) {
			
			return defaultValue;
				
		}
		
		
	}
	
	//
	// if nullable, callers must have exception handler
	//
	static Object parseNonNullResponse(String httpResponse) {

		Gson gson = new Gson();
		JsonParser parser = new JsonParser();

		// Text that is not a JSON object throws here. The exception reaches parseReceivedResponse,
		// which reports PARSING_ERROR.
		JsonObject deserializedData = parser.parse(httpResponse).getAsJsonObject();
		
		// The status sits inside a nested object. A missing status gives null, which is never
		// equal to the OK constant, so such responses count as no fill.
		String status = getStringWithDefault(gson, deserializedData, LanvaZaAdsConstants.STATUS_MARKER, LanvaZaAdsConstants.VALUE_MARKER, null);
		
		if (!LanvaZaAdsConstants.SERVER_RESPONSE_OK.equals(status)) {
			return null;
		}
		
		//common parameters
		
		String ts_ad_type = 
				gson.fromJson(deserializedData.getAsJsonPrimitive(LanvaZaAdsConstants.AD_TYPE_MARKER), String.class);
		
		String advName = 
				gson.fromJson(deserializedData.getAsJsonPrimitive(LanvaZaAdsConstants.ADV_APP_MARKER), String.class);
		
		String finalUrl = 		
				gson.fromJson(deserializedData.getAsJsonPrimitive(LanvaZaAdsConstants.FINAL_URL_MARKER), String.class);
		
		String intent = 
				gson.fromJson(deserializedData.getAsJsonPrimitive(LanvaZaAdsConstants.INTENT_MARKER), String.class);
		
		int width = 
				gson.fromJson(deserializedData.getAsJsonPrimitive(LanvaZaAdsConstants.WIDTH_MARKER), int.class);
		
		int height =
				gson.fromJson(deserializedData.getAsJsonPrimitive(LanvaZaAdsConstants.HEIGHT_MARKER), int.class);
		
		// Only the first ad unit is used. A missing or empty array throws, so the response is
		// treated as unparsable rather than as no fill.
		JsonArray adUnitsJsonArray = deserializedData.getAsJsonArray(LanvaZaAdsConstants.AD_UNTS_MARKER);
		
		JsonObject adUnit = (JsonObject) adUnitsJsonArray.get(0);
		
		String impUrl = 
				gson.fromJson(adUnit.getAsJsonPrimitive(LanvaZaAdsConstants.IMPRESSION_URL_MARKER), String.class);
		
		String clickUrl =
				gson.fromJson(adUnit.getAsJsonPrimitive(LanvaZaAdsConstants.CLICK_URL_MARKER), String.class);
		
		String vast = 
				gson.fromJson(deserializedData.getAsJsonPrimitive(LanvaZaAdsConstants.VAST_MARKER), String.class);
		
		//close button height
		int closeButtonHeight = 
				getIntegerWithDefault(gson,
								      deserializedData, 
								      LanvaZaAdsConstants.CLOSE_BUTTON, 
								      LanvaZaAdsConstants.CLOSE_BUTTON_HEIGHT,
								      LanvaZaAdsConstants.DEFAULT_CLOSE_BUTTON_HEIGHT);
		
		//close button width
		int closeButtonWidth = 
				getIntegerWithDefault(gson, 
						              deserializedData, 
						              LanvaZaAdsConstants.CLOSE_BUTTON, 
						              LanvaZaAdsConstants.CLOSE_BUTTON_WIDTH,
						              LanvaZaAdsConstants.DEFAULT_CLOSE_BUTTON_WIDTH);
		
		//close button wait time
		int closeButtonWaitTime = 
				getIntegerWithDefault(gson, 
						              deserializedData, 
						              LanvaZaAdsConstants.CLOSE_BUTTON, 
						              LanvaZaAdsConstants.WAIT_TIME,
						              LanvaZaAdsVastInstance.DEFAULT_CLOSE_BUTTON_WAIT_TIME_SEC);
		
		//composes close button attributes
		LanvaZaAdsCloseButtonAttributes closeButtonAttributes = 
				new LanvaZaAdsCloseButtonAttributes(closeButtonWidth, 
												     closeButtonHeight, 
												     closeButtonWaitTime);
		
		String verticalHtml = 
				gson.fromJson(adUnit.getAsJsonPrimitive(LanvaZaAdsConstants.HTML_VERTICAL_MARKER), String.class);
		String horizontalHtml = 
				gson.fromJson(adUnit.getAsJsonPrimitive(LanvaZaAdsConstants.HTML_HORIZONTAL_MARKER), String.class);
		
		//
		// vast ad type is responsible to decide which type of the ad
		// is currently being returned from the ad-server
		//
		if (vast != null) {
			
			// Video ads default to muted and to no toolbar when the server leaves these keys out.
			boolean mute = getBooleanWithDefault(gson, deserializedData, null, LanvaZaAdsConstants.MUTE_MARKER, true);
			boolean showToolBar = getBooleanWithDefault(gson, deserializedData, null, LanvaZaAdsConstants.TOOL_BAR_MARKER, false);
			
			//call to action button text
			String callToActionButtonText = 
					getStringWithDefault(gson, deserializedData, null, LanvaZaAdsConstants.CALL_TO_ACTION_MARKER, LanvaZaAdsVastInstance.DEFAULT_CALL_TO_ACTION_BUTTON_TEXT);
			
			String ctaTextColor = getStringWithDefault(gson, deserializedData, null, LanvaZaAdsConstants.CTA_TEXT_COLOR_MARKER, LanvaZaAdsVastInstance.DEFAULT_CTA_TEXT_COLOR_STRING);
			
			LanvaZaAdsVastInstance vastAdInstance = new LanvaZaAdsVastInstance(
					vast, callToActionButtonText, advName, 
					clickUrl,
					impUrl, mute, closeButtonAttributes, ctaTextColor, showToolBar);
			
			// The type is chosen from the vast field and the type string. A vast value with
			// "vast_ad" gives a VAST ad, and with "click_to_video" it wraps this VAST ad. A vast
			// value with any other type falls through to the checks below.
			if ("vast_ad".equals(ts_ad_type)) {
				
				return vastAdInstance;
				
			} else if ("click_to_video".equals(ts_ad_type)) {
				
				return new LanvaZaAdsClickVideoInstance(verticalHtml, horizontalHtml, vastAdInstance);
				
			}
			
		}
		
		// "native_html" is honoured whether or not a vast value was present.
		if ("native_html".equals(ts_ad_type)) {
			return new LanvaZaAdsPureHtmlInstance(impUrl, verticalHtml, closeButtonAttributes);
		}
		
		// Every other type, including a missing one, becomes a plain interstitial.
		return new LanvaZaAdsInterstitialInstance(impUrl, verticalHtml, horizontalHtml, clickUrl, advName, 
												    finalUrl, intent, height, width, closeButtonAttributes);
		
	}
	
	/**
	 * Runs from the pinger's success callback and ends with exactly one outcome: an ad handed to
	 * preload(), a NO_FILL failure, or a PARSING_ERROR failure.
	 */
	void parseReceivedResponse(String httpResponse) {
		
		//only a non-null response is parsed
		if (null != httpResponse) {
	
			try {
				
				Object resultObj = parseNonNullResponse(httpResponse); 
				
				if (resultObj == null) {
					
					// A well-formed response without OK status clears state and reports NO_FILL,
					// not a parsing error.
					resetAllAttributes();
					if (callback != null) {
						callback.lanvaZaDidFailToLoadAd(LanvaZaAdsErrorCode.NO_FILL);
					}
					return;
				}
				
				//assigns the ad instance to instances when it's valid 
				if (resultObj instanceof LanvaZaAdsInterstitialInstance) {
					currentAdInstance = (LanvaZaAdsInterstitialInstance) resultObj;
				} else if (resultObj instanceof LanvaZaAdsPureHtmlInstance) {
					currentPureHtmlInstance = (LanvaZaAdsPureHtmlInstance) resultObj;
				} else if (resultObj instanceof LanvaZaAdsClickVideoInstance) {
					currentClickVideoInstance = (LanvaZaAdsClickVideoInstance) resultObj;
				} else {
					// parseNonNullResponse() returns only these four kinds, so the remaining case
					// is cast as a VAST ad.
					currentVastAdInstance = (LanvaZaAdsVastInstance) resultObj;
				} 
				
				//starts downloading files
				preload();
				return;
				
			} catch (Exception exp) {	

				LanvaZaAdsUtils.printDebugLog(new StringBuilder("Exception : ").append(exp.toString()).toString());
					
			}
				
		}
		
		// Reached for a null response or any exception while parsing or preloading; state is
		// cleared so a new request can be made.
		resetAllAttributes();

		if (callback != null) {
			callback.lanvaZaDidFailToLoadAd(LanvaZaAdsErrorCode.PARSING_ERROR);
		}
	}
	
	//
	// Starts downloading the resources of the current ad
	//
	void preload() {
		
		// A valid pure-HTML ad has nothing to download and is reported ready at once.
		if (currentPureHtmlInstance != null && currentPureHtmlInstance.isValid()) {
			
			onPreloadSuccess();
			
		} else {
			
			List<String> resourceUrls = getResourceUrls();
			
			if (resourceUrls.isEmpty()) {
				
				// An ad with no resource URLs, or one that is not valid, fails preloading right
				// away.
				onPreloadFailure();
				
			} else {
				
				for (String resourceUrl : resourceUrls) {
					// Each URL gets its own task, and each task reports success or failure on its
					// own. A click-to-video ad therefore gets three reports. If one failure has
					// already reset state, a later success finds no current ad and reports
					// nothing.
					new AsyncPreloadingTask().execute(new String[]{resourceUrl});
				}
				
			}
		}
		
	}
	
	//
	// Background asynchronous task for preloading media resources
	//
	private class AsyncPreloadingTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Returns true if the file is already cached, or once it has been fully read into memory
		 * and written to the cache.
		 */
		@Override
		protected Boolean doInBackground(String... urlStrings) {
						
			Boolean result = false;
			
			String mediaFileName = LanvaZaAdsUtils.getFileNameFromUrl(urlStrings[0]);
			
			// Files are named by their URL, so a URL seen before is not downloaded again. start()
			// empties the cache, so this only helps within one run.
			if (LanvaZaAdsCacheManager.checkFileExist(context, mediaFileName)){
				LanvaZaAdsUtils.printDebugLog("File already exists. skip caching.");
				result = true;
			} else {
			
				InputStream media = null;
				
				try {
					
					LanvaZaAdsUtils.printDebugLog("Starting to preload resource.");
					
					URL mediaUrl = new URL(urlStrings[0]);
					
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		
					media = mediaUrl.openStream();
					
					byte[] byteChunk = new byte[4096];
					
					int n;
					
					// read() returns -1 at end of stream, which ends the loop.
					while ( (n = media.read(byteChunk)) > 0 ) {
					    byteArrayOutputStream.write(byteChunk, 0, n);
					}
					
					byte[] mediaResource = byteArrayOutputStream.toByteArray();
					
					//save media file to cache folder
					LanvaZaAdsCacheManager.cacheData(context, mediaResource, mediaFileName);
					
					LanvaZaAdsUtils.printDebugLog("Succesfully saved resource to cache folder.");
					
					result = true;
					
				} catch (MalformedURLException exp) {
					//nothing to handle here
				} catch (IOException exp) {
					// Both a malformed URL and an I/O failure leave result false, so onPostExecute
					// reports preloading failure.
					result = false;
				} finally {
					
					if (media != null) {
						try {
							media.close();
						} catch (IOException exp) {
							//nothing to handle here
						}
					}
				}
			}
			
			return result;
				
		}

		/**
		 * AsyncTask runs this on the main thread, so the success and failure handlers and the app
		 * callback run there too.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			
			if (result) {
				
				onPreloadSuccess();
				
			} else {
				
				onPreloadFailure();
				
			}
			
		}

		
	}
	
	//
	// returns a list containing urls of resources needed for
	// rendering the current ad
	//
	List<String> getResourceUrls() {
		
		// The order here is a contract with showAd(), which picks files by index. For
		// click-to-video that is vertical image, horizontal image, video.
		List<String> urlStrings = new ArrayList<String>();
		
		// Only a valid instance contributes URLs. An invalid one gives an empty list, and
		// preload() turns that into a failure.
		if (currentVastAdInstance != null && currentVastAdInstance.isValid()) {
			
			urlStrings.add(currentVastAdInstance.mediaFileUrl);
			
		} else if (currentAdInstance != null && currentAdInstance.isValid()) {
			
			//get image url
			urlStrings.add(LanvaZaAdsUtils.getImageURLFromHtml(currentAdInstance.verticalHtml));
			
		} else if (currentClickVideoInstance != null && currentClickVideoInstance.isValid()){
			
			//get image url
			urlStrings.add(LanvaZaAdsUtils.getImageURLFromHtml(currentClickVideoInstance.verticalHtml));
			urlStrings.add(LanvaZaAdsUtils.getImageURLFromHtml(currentClickVideoInstance.horizontalHtml));
			// The video URL comes from the VAST instance wrapped inside the click-to-video ad.
			urlStrings.add(currentClickVideoInstance.vastInstance.mediaFileUrl);
			
		}
		
		return urlStrings;
		
	}
	
	//
	// sends a beacon for different ad types
	//
	void sendBeacon() {
		//response are regarded as consumed immediately
		if (currentAdInstance != null) { 
			
			// One impression URL per ad kind, except VAST, which pings its whole list and then the
			// separate LanvaZa URL.
			LanvaZaAdsUtils.printDebugLog("Sending beacon");		
			this.beaconPinger.sendRequest(this.currentAdInstance.impressionUrl);
		
		} else if (currentPureHtmlInstance != null) {
			
			LanvaZaAdsUtils.printDebugLog("Sending native html beacon");
			this.beaconPinger.sendRequest(this.currentPureHtmlInstance.impressionUrl);
		
		} else if (currentVastAdInstance != null) {
			
			LanvaZaAdsUtils.printDebugLog("sending video beacon");
			
			// A VAST ad pings every impression URL it carries, plus the separate LanvaZa URL.
			for (String impressionUrl : currentVastAdInstance.impressionUrls) {
				this.beaconPinger.sendRequest(impressionUrl);
			}
			
			//a lanvaza's beacon
			this.beaconPinger.sendRequest(currentVastAdInstance.lanvaZaImpressionUrl);
			
		} else if (currentClickVideoInstance != null) {
			
			// A click-to-video ad pings only its video's LanvaZa impression URL, not the wrapped
			// VAST list.
			LanvaZaAdsUtils.printDebugLog("sending click to video beacon");
			
			//only sends the beacon for video
			this.beaconPinger.sendRequest(currentClickVideoInstance.vastInstance.lanvaZaImpressionUrl);
			
		} else {
		
			LanvaZaAdsUtils.printDebugLog("Can't send beacon, currentAdInstance, "
					+ "currentVideoAdInstance, and currentNativeHtmlInstance are null");
		
		}
	}

	//
	// Call back for preloading success
	//
	public void onPreloadSuccess() {
		
		// The first finished resource clears the pending flag, even before a click-to-video ad has
		// all its files.
		hasNoPendingRequest = LanvaZaAdsTimeFlag.ALWAYS_VALID;
		
		if (currentClickVideoInstance != null){
			
			// Counts each finished resource; the load callback waits until isLoaded() reports
			// true, for example after all three files.
			this.currentClickVideoInstance.resourcesLoadedCount++;
			
			// reports the ad as loaded once all its resources are loaded
			if (currentClickVideoInstance.isLoaded() && callback != null) {
				callback.lanvaZaDidLoadAd();
			}
			
		} else if (currentAdInstance != null || currentVastAdInstance != null || currentPureHtmlInstance != null) {
			//the ad is regarded as ready
			if (callback != null) {
				callback.lanvaZaDidLoadAd();
			}
		}
		
	}

	//
	// Call back for preloading failure
	//
	public void onPreloadFailure() {
				
		// Clearing state drops the ad and the pending flag, so the next requestAd() can send at
		// once.
		resetAllAttributes();
		
		if (callback != null) {
			callback.lanvaZaDidFailToLoadAd(LanvaZaAdsErrorCode.PRELOADING_FAILURE);
		}
		
	}
	
	//
	// Called when a connection succeeds
	//
	@Override
	public void onPingerSuccess(String response) {
				
		//print out the log of connectionReceived
		String logMessage =
				new StringBuilder()
				.append("connectionReceivedData:")
				.append(Thread.currentThread().getId())
				.append(": ")
				.append(response)
				.toString();
		
		LanvaZaAdsUtils.printDebugLog(logMessage);
		// The raw response is logged before parsing, only when debug logging is on.
		parseReceivedResponse(response);
		
	}
	
	//
	// Called when a connection fails
	//
	@Override
	public void onPingerFailure() {
		
		String logMessage =
				new StringBuilder()
				.append(Thread.currentThread().getId())
				.append(": ")
				.append("Connection failed! Clearing pending request")
				.toString();
		// After the log, the reset below clears the pending flag so a new request can be sent
		// straight away instead of waiting for the timeout.
		LanvaZaAdsUtils.printDebugLog(logMessage);
		
		//this line makes it queuable for request
		resetAllAttributes();
		
		//action required
		if (callback != null) {
			callback.lanvaZaDidFailToLoadAd(LanvaZaAdsErrorCode.CONNECTION_FAILURE);
		}
	}	
	
	//
	// Gettor for testing
	//
	LanvaZaAdsInterstitialInstance getTsAdsInstance() {
		return currentAdInstance;
	}
	
	//
	// Gettor for testing
	//
	LanvaZaAdsVastInstance getTsAdsVastInstance() {
		return currentVastAdInstance;
	}
	
	//
	// Gettor for testing
	//
	LanvaZaAdsPureHtmlInstance getTsPureHtmlInstance() {
		return currentPureHtmlInstance;
	}
	
	//
	// Gettor for testing
	//
	LanvaZaAdsClickVideoInstance getTsClickVideoInstance() {
		return currentClickVideoInstance;
	}
	
	/**
	 * parseReceivedResponse() sets one of these per response. requestAd(), resetAllAttributes()
	 * and showAd() clear all four, and every readiness, display and beacon check branches on which
	 * one is non-null.
	 */
	private LanvaZaAdsInterstitialInstance 		currentAdInstance;
	private LanvaZaAdsVastInstance 				currentVastAdInstance;
	private LanvaZaAdsPureHtmlInstance 			currentPureHtmlInstance;
	private LanvaZaAdsClickVideoInstance			currentClickVideoInstance;
}
