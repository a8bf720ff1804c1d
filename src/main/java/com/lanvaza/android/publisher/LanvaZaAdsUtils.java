/*
 * Utility methods for an ad SDK. They gather device, network, locale and screen facts, hash and
 * encode request data, build WebViews and button backgrounds, and assemble request URLs through
 * the nested RequestUrlConstructor. Most helpers are static and stateless, reading system services
 * from a Context passed in. The exceptions are the advertising ID and its availability flag:
 * AdvertisingIdTask fills them in the background and getBase64UserString reads them later.
 * updateAdvertisingId must therefore run, and finish, before those values appear in the user
 * payload.
 */
package com.lanvaza.android.publisher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LanvaZaAdsUtils {

	/**
	 * JSON keys used by getBase64UserString for each identifier it includes in the user payload.
	 */
	static final String imeiTag = "imei";
	static final String androidIdTag = "android_id";
	static final String odinTag = "odin";
	static final String macTag = "mac";
	static final String advertisingIdTag = "id_for_advertiser";
	static final String aidAvailableTag = "aid_available";

	/**
	 * Both start as null and are only set by AdvertisingIdTask; they stay null if that task never
	 * runs or its reflective lookup throws.
	 */
	static String advertisingId = null;
	static String isAidAvailable = null;

	/**
	 * Gates every printDebugLog call; when false, debug messages are silently dropped.
	 */
	static boolean showDebugLog = false;
		
	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes of s, or "" if hashing throws. A null s
	 * also lands in the catch and returns "".
	 */
	static String getMD5(String s) {

		String result = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.reset();
            m.update(s.getBytes("utf8"));
            byte[] digest = m.digest();
            // Signum 1 makes the digest a non-negative number, so toString(16) has no minus sign,
            // but it drops leading zero digits.
            BigInteger bigInt = new BigInteger(1,digest);
            String hashtext = new String(bigInt.toString(16));
            // zero pad to the full 32 chars
            result = String.format("%32s", hashtext).replace(' ', '0');;
        }
        catch(Exception e) {
        	
        	Log.e("getMD5", e.toString());
        }
        
        return result;
	}
	
	/**
	 * Builds "WxH" from the tablet or phone size constants. In landscape the same two constants
	 * are emitted in swapped order, so the larger side follows the screen's long axis.
	 */
	static String getRequestAdSize(Context context){
		
		boolean isPortrait = LanvaZaAdsUtils.isOrientationPortrait(context);
		
		if(LanvaZaAdsUtils.isTablet(context)){
			
			return isPortrait ? LanvaZaAdsConstants.AD_TABLET_WIDTH + "x" + LanvaZaAdsConstants.AD_TABLET_HEIGHT
							: LanvaZaAdsConstants.AD_TABLET_HEIGHT + "x" + LanvaZaAdsConstants.AD_TABLET_WIDTH;
		}
		else{
			
			return isPortrait ? LanvaZaAdsConstants.AD_PHONE_WIDTH + "x" + LanvaZaAdsConstants.AD_PHONE_HEIGHT
							: LanvaZaAdsConstants.AD_PHONE_HEIGHT + "x" + LanvaZaAdsConstants.AD_PHONE_WIDTH;
		}
	}
	
	/**
	 * Returns the Wi-Fi MAC string, or null when the service, connection info or address is
	 * unavailable or any call throws.
	 */
	static String getMacAddress(Context context){
		
		String mac = null;
		
		try{
		
			WifiManager wimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			
			String macAddress = wimanager.getConnectionInfo().getMacAddress();
			
			if(macAddress != null){
			
				mac = macAddress;
			}
		}
		catch (Exception ex){}
		
		return mac;
	}
	
	/**
	 * Returns the telephony device ID, or null when it is absent or the call throws, for example
	 * without the phone-state permission.
	 */
	static String getIMEI(Context context){
		
		String imei = null;
		
		try{
		
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			String deviceId = mTelephonyMgr.getDeviceId();
			
			if(deviceId != null){
			
				imei = deviceId;
			}
		}
		catch(Exception ex){}
		
		return imei;
	}
	
	static String getAndroidID(Context context){
		
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Returns the first non-loopback address found, in interface enumeration order, which may be
	 * IPv4 or IPv6. Returns null when none exists or enumeration fails.
	 */
	static String getLocalIpAddress(){
		
		try {
			
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					
					if (!inetAddress.isLoopbackAddress())
						return inetAddress.getHostAddress().toString();
				}
			}
		}
		catch (SocketException ex)
		{
			printDebugLog(ex.toString());
		}
		
		return null;
	}

	static String getLanguage(){
		
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Maps the active network to one of four constants. No active network gives disabled, a
	 * connected Wi-Fi or mobile network gives that type, and any other type or an unconnected
	 * network also gives disabled. Any exception gives the not-available constant.
	 */
	static String getInternetConnectionType(Context context){
		
		String con = null;
		
		try{
			
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo ni = cm.getActiveNetworkInfo();
			
			if (ni == null) {
		      
		    	con = LanvaZaAdsConstants.INTERNET_DISABLED;
		    } 
			else {
		    	
		      int i = ni.getType();
		      
		      if(i == ConnectivityManager.TYPE_WIFI && ni.isConnected()){
		    	  
		    	  con = LanvaZaAdsConstants.WIFI_ENABLED;
		      }
		      else if(i == ConnectivityManager.TYPE_MOBILE && ni.isConnected()){
		    	  
		    	  con = LanvaZaAdsConstants.CELLULAR_ENABLED;
		      }
		      else {
		    	  con = LanvaZaAdsConstants.INTERNET_DISABLED;
		      }
		    }
		}
		catch(Exception ex){
			
			printDebugLog(ex.toString());
			
			con = LanvaZaAdsConstants.INTERNET_INFO_NOT_AVAILABLE;
		}
		
		return con;
	}
	
	static String getCountry(Context context){
	
		return Locale.getDefault().getCountry();
	}
	
	static String getAndroidVersion(){
		
		return Build.VERSION.RELEASE;
	}
	
	static int getAndroidVersionInt(){
		
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Multi-line human-readable summary, each entry starting with a newline; the API level comes
	 * from the string field Build.VERSION.SDK.
	 */
	static String getDeviceInformation(){
		
		StringBuffer deviceInformationString = new StringBuffer();
		deviceInformationString.append("\n OS Version: ").append(System.getProperty("os.version")).append("(").append(Build.VERSION.INCREMENTAL).append(")");
		deviceInformationString.append("\n OS API Level: ").append(Build.VERSION.SDK);
		deviceInformationString.append("\n Device: ").append(Build.DEVICE);
		deviceInformationString.append("\n Model (and Product): ").append(Build.MODEL).append(" (").append(Build.PRODUCT).append(")");
		deviceInformationString.append("\n LASTONEIS ").append(Build.VERSION.RELEASE);
		return deviceInformationString.toString();
	}
	
	static String getDeviceType(){
		
		// Spaces become underscores so the model fits in one token, e.g. "Model A1" becomes
		// "Model_A1".
		return Build.MODEL.replace(" ", "_");
	}
	
	/**
	 * Returns the app's versionName, or "" when the package lookup fails.
	 */
	static String getAppVersion(Context context){
		
	    String versionName = "";
	
	    try 
	    {
	        versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;            
	    }
	    catch (PackageManager.NameNotFoundException e) {
	    
	    	Log.e("getVersionNumber", e.toString());
	    }
	    
	    return versionName;
	}

	static boolean isOrientationPortrait(Context context){
		
	   return Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration().orientation;
	}
	
    static boolean isTablet(Context context) {
    	
    	// The masked size bucket is compared numerically, so both LARGE and XLARGE layouts count
    	// as tablets.
    	return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
	
	/**
	 * Returns null, not the input, if encoding throws.
	 */
	public static String encodeURLParameter(String parameterString){
		
		String encoded = null;
		
		try{
		
			encoded = URLEncoder.encode(parameterString, LanvaZaAdsConstants.URL_ENCODING);
		}
		catch(Exception ex){
			
			printDebugLog("URL Encoding Exception: "+ex.toString());
			ex.printStackTrace();
		}
		
		return encoded;
	}
	
	/**
	 * Writes each byte as two lowercase hex digits, high nibble first. The do-while runs exactly
	 * twice per byte because two_halfs is 0 then 1, so 0x3A gives "3a" and 0x05 gives "05".
	 */
	private static String convertToHex(byte[] data) { 
	    StringBuilder buf = new StringBuilder();
	    
	    for (byte b : data) { 
	        int halfbyte = (b >>> 4) & 0x0F;
	        int two_halfs = 0;
	        
	        do { 
	            buf.append((0 <= halfbyte) && (halfbyte <= 9) 
	            		? (char) ('0' + halfbyte) 
	                    	: (char) ('a' + (halfbyte - 10))); 
	            halfbyte = b & 0x0F;
	        } while(two_halfs++ < 1); 
	    } 
	    return buf.toString(); 
	    
	}
	
	public static String getSha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  { 
	    
		MessageDigest md;
	    
		md = MessageDigest.getInstance("SHA-1");
	    
		byte[] sha1hash;
	    
		// The text is encoded as ISO-8859-1 and the byte count passed is text.length(); for
		// Latin-1 text those are equal, one byte per char.
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
	    
		sha1hash = md.digest();
	    
		return convertToHex(sha1hash);
	}
	
	/**
	 * Signs a request by hashing the concatenation adSpotId + publisherId + sessionId +
	 * interactionId + secret, in that order. The server must concatenate in the same order to
	 * match. Returns "" if SHA-1 or the charset is unavailable.
	 */
	static String getHashedData(String publisherId, String adSpotId, String sessionId, long interactionId, String secret ){
		
		String returnValue = "";
		
		// The debug line omits the secret.
		printDebugLog(adSpotId + publisherId + sessionId + interactionId);

		try {
		
			returnValue = LanvaZaAdsUtils.getSha1(adSpotId + publisherId + sessionId + interactionId + secret);
		}
		catch (NoSuchAlgorithmException e) {}
		catch (UnsupportedEncodingException e) {}
		
		return returnValue;
	}
	
	/**
	 * Builds a JSON object of device identifiers and returns it Base64-encoded on one line, or ""
	 * on a JSONException. IMEI, MAC, advertising ID and the availability flag are added only when
	 * non-null, so until AdvertisingIdTask has finished the last two keys are absent.
	 */
	static String getBase64UserString(Context context){
		
		String userString = "";
		
		try {
		
			JSONObject userObj = new JSONObject();
			
			if(LanvaZaAdsUtils.getIMEI(context)!=null){
				userObj.put(imeiTag, LanvaZaAdsUtils.getIMEI(context));
			}
			
			userObj.put(androidIdTag, LanvaZaAdsUtils.getAndroidID(context));
			userObj.put(odinTag, LanvaZaAdsODIN.getODIN1(context));
			
			String macAddress = LanvaZaAdsUtils.getMacAddress(context);
			if(macAddress != null){
				userObj.put(macTag, macAddress);
			}
			
			if(advertisingId != null){
				userObj.put(advertisingIdTag, advertisingId);
			}
		
			if(isAidAvailable != null){
				userObj.put(aidAvailableTag, isAidAvailable);
			}
		
			// Base64.DEFAULT wraps output with newlines, which are stripped so the string can
			// travel as a single parameter.
			userString = Base64.encodeToString(userObj.toString().getBytes(), Base64.DEFAULT).replace("\n","");
		}
		catch(JSONException e) {}
		
		return userString;
	}
	
	

	/**
	 * Returns a WebView with JavaScript on, scrollbars off and the given HTML loaded against an
	 * empty base URL. Move events are consumed, while taps and other actions return false and
	 * reach the view's normal handling.
	 */
	@SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("deprecation")
	static WebView createWebViewWithHtml(String html, Context context){			
		
		WebView wv = new WebView(context);
		wv.setWebChromeClient(new WebChromeClient());
		
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		
		// swallow move events so the content cannot be scrolled
		wv.setOnTouchListener(new View.OnTouchListener() {
		     public boolean onTouch(View v, MotionEvent event) {
		          if (event.getAction() == MotionEvent.ACTION_MOVE) {

					return true;
				}
				
				return false;
		     }
		});
		
		return wv;
	}
	
	/**
	 * Returns the display size in density-independent units as "WxH". On SDK 16 and up it uses
	 * getRealMetrics; otherwise it uses getMetrics.
	 */
	@SuppressLint("NewApi")
	static String getScreenWidthAndHeight(Context mcontext){
		
		DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
		
	    if(Build.VERSION.SDK_INT >= 16){
		 
	    	display.getRealMetrics( metrics );
	    }
	    else {
	    	windowManager.getDefaultDisplay().getMetrics( metrics );
	    }
		
	    // Pixels are divided by the density and then truncated. For example, 1080x1920 at density
	    // 3.0 gives "360x640".
	    int screenWidth = (int) ( metrics.widthPixels / metrics.density );
	    int screenHeight = (int) ( metrics.heightPixels / metrics.density );
		
		return (screenWidth+"x"+screenHeight);
	}
	
	/**
	 * Treats a device as having on-screen keys when it reports no hardware menu key; below SDK 14
	 * it always answers false.
	 */
	@SuppressLint("NewApi")
	static boolean hasSoftKeys(Context context){
		
		
		if(Build.VERSION.SDK_INT >= 14){
			
			return !ViewConfiguration.get(context).hasPermanentMenuKey();
		}
		else{
			
			return false;
		}
	}
	
	/**
	 * Returns the first src attribute value ending in one of the listed media extensions, or null
	 * when none matches. Both .* parts are greedy and . stops at line breaks, so a match such as
	 * src="a/b.png" yields "a/b.png", but it can extend to the last listed extension on that line.
	 */
	static String getImageURLFromHtml(String initialHtml) {
	    Pattern pattern = Pattern.compile(".*src\\s*=\\s*\"(.*(png|jpg|gif|jpeg|mp4|3gp|ts))");
	    Matcher matcher = pattern.matcher(initialHtml);
	    String href = null;
	    if (matcher.find()){
	         href = matcher.group(1); // get the hyperlink from the captured group
	    }
	    return href;
	}

	/**
	 * Replaces every occurrence of the URL found by getImageURLFromHtml with filePath; a null
	 * filePath returns the HTML unchanged.
	 */
	static String replaceImageURLWithFilePath(String initialHtml, String filePath){
		
		String returnValue = initialHtml;
		
		if(filePath!=null){
		
			String imageURL = getImageURLFromHtml(initialHtml);
			
			returnValue = initialHtml.replace(imageURL, filePath);
		}
		
		return returnValue;
	}

	static String getLocale(Context c) {
		
		// Joins the default locale's language and country, e.g. "en_US".
		return getLanguage() + "_" + getCountry(c);
	}
	
    static float getDensity(Context context) {
        
    	return context.getResources().getDisplayMetrics().density;
    }

	/**
	 * Returns the text after the last '/', e.g. "a/b/c.png" gives "c.png". String.split drops
	 * trailing empty pieces, so "a/b/" gives "b", and a string without '/' is returned whole.
	 */
	public static String getFileNameFromUrl(String urlString) {
		
		if(urlString==null){
			
			return null;
		}
		
		String[] elements = urlString.split("/");
		
		return elements[elements.length-1];
	}
	
    /**
     * Uses only the last known GPS fix. When the service lookup, a missing fix (null) or a
     * permission check throws, the pair (0.0, 0.0) is returned instead.
     */
    public static Pair<Double,Double> getLatLongPair(Context context){
        
        Pair<Double,Double> returnValue = null;
        
        try{
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            
            returnValue = Pair.create(location.getLatitude(), location.getLongitude());
        }
        catch(Exception ex){
            
            returnValue = Pair.create(0.0,0.0);
        }
        
        return returnValue;
    }
    
    /**
     * "unknown_carrier" is returned only when the lookup throws; otherwise the operator name is
     * returned as given.
     */
    public static String getCarrierName(Context context) {
    	
        String carrierName = "unknown_carrier";
    	
    	try{
    		
	        TelephonyManager comes_from = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        carrierName = comes_from.getNetworkOperatorName();
    	}
    	catch(Exception ex){}
        
        return carrierName;
    }
    
    
    
    
    /**
     * Starts the lookup asynchronously and returns at once; getAdvertisingId and getAidAvailable
     * keep their previous values until the task completes.
     */
    public static void updateAdvertisingId(Context c){
    	
    	AdvertisingIdTask task = new AdvertisingIdTask();
		task.execute(c);
    }
    
    public static String getAdvertisingId(){
    	
    	return advertisingId;
    }
    
    public static String getAidAvailable(){
    	
    	return isAidAvailable;
    }
    
    
    /**
     * Looks up the advertising ID client through reflection, so the SDK compiles and runs without
     * that library. If the class is missing or any step throws, the static fields are left as they
     * were.
     */
    private static class AdvertisingIdTask extends AsyncTask<Context, Void, Void> {

		@Override
		protected Void doInBackground(Context... contexts) {
			
			// Runs off the main thread because the advertising info call blocks; only the first
			// Context passed to execute is used.
			try{
				// reflection check if Google Play Services are available
				
				Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
	
				Method getAdvertisingIdInfo = advertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", new Class[]{Context.class});
	
				Object adInfo = getAdvertisingIdInfo.invoke(null, new Object[]{contexts[0]});
	
				Class<?> infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
	
				Method getId = infoClass.getDeclaredMethod("getId");
	
				Method isLimitAdTrackingEnabled = infoClass.getDeclaredMethod("isLimitAdTrackingEnabled");
	
				advertisingId = (String)getId.invoke(adInfo);
	
				boolean isLAT = (Boolean) isLimitAdTrackingEnabled.invoke(adInfo);
	
				// "n" when limit ad tracking is on, "y" otherwise.
				isAidAvailable = (isLAT == true) ? "n" : "y";
			}
			catch(Exception ex){}

			return null;
		}
    }

    
    
    
  	/**
  	 * Decodes the Base64 image constant for the given marker; an unrecognised marker leaves the
  	 * result null.
  	 */
  	static byte[] getButtonByteArray(Context context, int buttonMarker){
  		
  		byte[] decodedString = null;
          
  		switch (buttonMarker) {
  		case LanvaZaAdsConstants.CLOSE_BUTTON_MARKER:
  			
  			decodedString = Base64.decode(LanvaZaAdsConstants.CLOSE_BUTTON_BASE_64.getBytes(),Base64.DEFAULT);
              
  			break;

  		case LanvaZaAdsConstants.MUTE_OFF_MARKER:
  			decodedString = Base64.decode(LanvaZaAdsConstants.MUTE_OFF_BASE_64.getBytes(), Base64.DEFAULT);
  			break;

  		case LanvaZaAdsConstants.MUTE_ON_MARKER:
  			decodedString = Base64.decode(LanvaZaAdsConstants.MUTE_ON_BASE_64.getBytes(),Base64.DEFAULT);
  			break;

  		case LanvaZaAdsConstants.REPLAY_BUTTON_MARKER:
  			decodedString = Base64.decode(LanvaZaAdsConstants.REPLAY_BUTTON_BASE_64.getBytes(),Base64.DEFAULT);

  			break;
  		}	
  		return decodedString;
  		
  	}
  	
  	
  	
  	/**
  	 * setBackground exists only from API 16, so older versions use the deprecated
  	 * setBackgroundDrawable.
  	 */
  	@SuppressLint("NewApi")
	static void setButtonBackground(Button closeButton, Drawable d){
  		
  		if(LanvaZaAdsUtils.getAndroidVersionInt()<16){
          	
  			closeButton.setBackgroundDrawable(d);
          }
          else{
  	   		 
  			closeButton.setBackground(d);
          }
  	}
  	
  	/**
  	 * Decodes the marker's image bytes to a Bitmap and wraps it with the context's resources so
  	 * the drawable uses the display density.
  	 */
  	@SuppressLint("NewApi")
	static void setButtonBackground(Context context, Button closeButton, int buttonMarker){
  		
  		byte[] decodedString = getButtonByteArray(context, buttonMarker); 

          Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
          
          Drawable d = new BitmapDrawable(context.getResources(),decodedByte);
          
          setButtonBackground(closeButton, d);
  	}
  	
  	static void printDebugLog(String string){
  		
  		if(showDebugLog){
  			
  			Log.d(LanvaZaAdsConstants.TS_DEBUG_TAG, string);
  		}
  	}
  	
  	

	/*************************************************************************************************
	 **************************************************************************************************
	    Class: RequestUrlConstructor
	 **************************************************************************************************
	 **************************************************************************************************/
	public static class RequestUrlConstructor
	{
		/**
		 * Builds a URL by appending name=value pairs to a fixed prefix, joined by '&'. No '?' is
		 * inserted, so the prefix must end where the first parameter should start. For example,
		 * prefix "ad?" with ("a","1 2"), ("b",null) and ("c","x") gives "ad?a=1+2&c=x".
		 */
		private final StringBuffer sb;
		/**
		 * Stays true until a parameter is actually appended, so skipped or failed parameters never
		 * leave a stray leading '&'.
		 */
		private boolean firstParameter = true;
		
		public RequestUrlConstructor( String urlPrefix ) { 
			sb = new StringBuffer( urlPrefix ); 
		}
		public RequestUrlConstructor addParameter( String name, String value ) {
			
			// Pairs with a null name or value are skipped silently; only the value is URL-encoded,
			// and the name is appended as given.
			if ((name != null) && (value != null)) {
				StringBuffer newStringBuffer = new StringBuffer();
				
				try {
					
					if (firstParameter == false)
						newStringBuffer.append( "&" );

					newStringBuffer.append( name );
					newStringBuffer.append( "=" );
					newStringBuffer.append( URLEncoder.encode(value, LanvaZaAdsConstants.URL_ENCODING) );
					
				} 
				catch (Exception ex)
				{
					// On an encoding failure the partial text is discarded, so nothing from this
					// parameter reaches the URL.
					newStringBuffer = new StringBuffer();
					printDebugLog( "error: " + ex.getMessage() );
				}
				
				if (newStringBuffer.length() > 0) {
					sb.append( newStringBuffer );
					firstParameter = false;
				}
			}
			
			return( this );
		}
		public String toString() { return( sb.toString() ); }
	}
}
