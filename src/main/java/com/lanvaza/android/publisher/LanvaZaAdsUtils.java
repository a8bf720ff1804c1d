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

	static final String imeiTag = "imei";
	static final String androidIdTag = "android_id";
	static final String odinTag = "odin";
	static final String macTag = "mac";
	static final String advertisingIdTag = "id_for_advertiser";
	static final String aidAvailableTag = "aid_available";

	static String advertisingId = null;
	static String isAidAvailable = null;

	static boolean showDebugLog = false;
		
	static String getMD5(String s) {

		String result = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.reset();
            m.update(s.getBytes("utf8"));
            byte[] digest = m.digest();
            // Signum 1 makes the digest read as a positive number, so the hex text never starts
            // with a minus sign. BigInteger drops leading zero bytes, so a digest starting 0x0F
            // gives 31 hex digits before the padding below.
            BigInteger bigInt = new BigInteger(1,digest);
            String hashtext = new String(bigInt.toString(16));
            // zero pad to the full 32 chars
            result = String.format("%32s", hashtext).replace(' ', '0');;
        }
        catch(Exception e) {
        	
        	// Any failure leaves the result as the empty string, never null.
        	Log.e("getMD5", e.toString());
        }
        
        return result;
	}
	
	static String getRequestAdSize(Context context){
		
		boolean isPortrait = LanvaZaAdsUtils.isOrientationPortrait(context);
		
		if(LanvaZaAdsUtils.isTablet(context)){
			
			// The size is chosen from screen class and orientation only, never from actual pixel
			// dimensions.
			return isPortrait ? "768x1024" : "1024x768";
		}
		else{
			
			return isPortrait ? "320x480" : "480x320";
		}
	}
	
	static String getMacAddress(Context context){
		
		// Any failure, including a missing Wi-Fi service, returns null.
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
	
	static String getIMEI(Context context){
		
		// Any failure, such as a missing permission or no telephony, returns null.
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
	
	static String getLocalIpAddress(){
		
		try {
			
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					
					// This returns the first non-loopback address in interface enumeration order,
					// which may be IPv6. It returns null when none exists or on SocketException.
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
	
	static String getInternetConnectionType(Context context){
		
		String con = null;
		
		try{
			
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo ni = cm.getActiveNetworkInfo();
			
			if (ni == null) {
		      
		    	con = "NONE";
		    } 
			else {
		    	
		      int i = ni.getType();
		      
		      // Types other than Wi-Fi and mobile, and any network that is not yet connected,
		      // report "NONE".
		      if(i == ConnectivityManager.TYPE_WIFI && ni.isConnected()){
		    	  
		    	  con = "WIFI";
		      }
		      else if(i == ConnectivityManager.TYPE_MOBILE && ni.isConnected()){
		    	  
		    	  con = "CELLULAR";
		      }
		      else {
		    	  con = "NONE";
		      }
		    }
		}
		catch(Exception ex){
			
			printDebugLog(ex.toString());
			
			// Any failure, such as a missing permission, yields "NOT_AVAILABLE" rather than null.
			con = "NOT_AVAILABLE";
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
		
		// Spaces become underscores, so "A B C" becomes "A_B_C".
		return Build.MODEL.replace(" ", "_");
	}
	
	static String getAppVersion(Context context){
		
	    String versionName = "";
	
	    try 
	    {
	        // This stays "" when the package lookup fails.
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
    	
    	// Both the large and xlarge size buckets count as tablets.
    	return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
	
	public static String encodeURLParameter(String parameterString){
		
		String encoded = null;
		
		try{
		
			// Returns null on failure. A space is encoded as "+".
			encoded = URLEncoder.encode(parameterString, "UTF-8");
		}
		catch(Exception ex){
			
			printDebugLog("URL Encoding Exception: "+ex.toString());
			ex.printStackTrace();
		}
		
		return encoded;
	}
	
	private static String convertToHex(byte[] data) { 
	    StringBuilder buf = new StringBuilder();
	    
	    for (byte b : data) { 
	        // Each byte becomes two lowercase hex digits, high nibble first. For example, byte
	        // 0xA5 (-91) gives "a5". The mask keeps only four bits, even though b is sign-extended
	        // when promoted to int.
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
	    
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
	    
		sha1hash = md.digest();
	    
		return convertToHex(sha1hash);
	}
	
	static String getHashedData(String publisherId, String adSpotId, String sessionId, long interactionId, String secret ){
		
		String returnValue = "";
		
		// The debug line leaves out the secret. Both checked exceptions are swallowed and the
		// result stays "".
		printDebugLog(adSpotId + publisherId + sessionId + interactionId);

		try {
		
			// The hash input is adSpotId, publisherId, sessionId, interactionId and then secret,
			// joined with no separator. For example, interactionId 7 is appended as "7".
			// Reordering the parts changes every hash.
			returnValue = LanvaZaAdsUtils.getSha1(adSpotId + publisherId + sessionId + interactionId + secret);
		}
		catch (NoSuchAlgorithmException e) {}
		catch (UnsupportedEncodingException e) {}
		
		return returnValue;
	}
	
	static String getBase64UserString(Context context){
		
		String userString = "";
		
		try {
		
			JSONObject userObj = new JSONObject();
			
			if(LanvaZaAdsUtils.getIMEI(context)!=null){
				userObj.put("imei", LanvaZaAdsUtils.getIMEI(context));
			}
			
			// JSONObject.put with a null value removes the key, so a null android_id or odin is
			// simply absent from the object.
			userObj.put("android_id", LanvaZaAdsUtils.getAndroidID(context));
			userObj.put("odin", LanvaZaAdsODIN.getODIN1(context));
			
			String macAddress = LanvaZaAdsUtils.getMacAddress(context);
			if(macAddress != null){
				userObj.put("mac", macAddress);
			}
			
			// These two fields stay null until AdvertisingIdTask has finished, so requests built
			// earlier carry neither key.
			if(advertisingId != null){
				userObj.put(advertisingIdTag, advertisingId);
			}
		
			if(isAidAvailable != null){
				userObj.put(aidAvailableTag, isAidAvailable);
			}
		
			// Base64.DEFAULT wraps output every 76 characters. The line breaks are stripped so the
			// value is one line.
			userString = Base64.encodeToString(userObj.toString().getBytes(), Base64.DEFAULT).replace("\n","");
		}
		catch(JSONException e) {}
		
		return userString;
	}
	
	

	@SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("deprecation")
	static WebView createWebViewWithHtml(String html, Context context){			
		
		WebView wv = new WebView(context);
		wv.setWebChromeClient(new WebChromeClient());
		
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		// The empty base URL gives the HTML no origin to resolve relative links against.
		wv.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		
		// swallow move events so the content cannot be scrolled
		wv.setOnTouchListener(new View.OnTouchListener() {
		     // Only ACTION_MOVE is consumed. Down and up events still reach the WebView, so taps
		     // keep working.
		     public boolean onTouch(View v, MotionEvent event) {
		          if (event.getAction() == MotionEvent.ACTION_MOVE) {

					return true;
				}
				
				return false;
		     }
		});
		
		return wv;
	}
	
	@SuppressLint("NewApi")
	static String getScreenWidthAndHeight(Context mcontext){
		
		DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
		
	    if(Build.VERSION.SDK_INT >= 16){
		 
	    	// getRealMetrics includes system bars, while getMetrics below excludes them, so sizes
	    	// differ across API 16.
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
	
	@SuppressLint("NewApi")
	static boolean hasSoftKeys(Context context){
		
		
		if(Build.VERSION.SDK_INT >= 14){
			
			// Before API 14 there is no way to ask, so soft keys are reported as absent.
			return !ViewConfiguration.get(context).hasPermanentMenuKey();
		}
		else{
			
			return false;
		}
	}
	
	static String getImageURLFromHtml(String initialHtml) {
	    // Both .* are greedy. On the first matching line this takes the last src=" and captures up
	    // to the last listed extension after it, with no closing quote required. For example, <img
	    // src="a/b.png"> gives "a/b.png". The match is case-sensitive, and . does not cross
	    // newlines.
	    Pattern pattern = Pattern.compile(".*src\\s*=\\s*\"(.*(png|jpg|gif|jpeg|mp4|3gp|ts))");
	    Matcher matcher = pattern.matcher(initialHtml);
	    String href = null;
	    if (matcher.find()){
	         href = matcher.group(1); // get the hyperlink from the captured group
	    }
	    return href;
	}

	static String replaceImageURLWithFilePath(String initialHtml, String filePath){
		
		String returnValue = initialHtml;
		
		if(filePath!=null){
		
			String imageURL = getImageURLFromHtml(initialHtml);
			
			// String.replace swaps every occurrence of the URL, not only the one inside src.
			returnValue = initialHtml.replace(imageURL, filePath);
		}
		
		return returnValue;
	}

	static String getLocale(Context c) {
		
		// The result looks like "en_US". When the country is empty, it ends with "_".
		return getLanguage() + "_" + getCountry(c);
	}
	
    static float getDensity(Context context) {
        
    	return context.getResources().getDisplayMetrics().density;
    }

	public static String getFileNameFromUrl(String urlString) {
		
		if(urlString==null){
			
			return null;
		}
		
		// String.split drops trailing empty strings, so "a/b/" gives "b". A query string stays
		// attached, so "h/x.png?v=1" gives "x.png?v=1".
		String[] elements = urlString.split("/");
		
		return elements[elements.length-1];
	}
	
    public static Pair<Double,Double> getLatLongPair(Context context){
        
        Pair<Double,Double> returnValue = null;
        
        try{
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // When there is no last known GPS fix, location is null. The resulting exception, like
            // any other failure, yields (0.0, 0.0).
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            
            returnValue = Pair.create(location.getLatitude(), location.getLongitude());
        }
        catch(Exception ex){
            
            returnValue = Pair.create(0.0,0.0);
        }
        
        return returnValue;
    }
    
    public static String getCarrierName(Context context) {
    	
        String carrierName = "unknown_carrier";
    	
    	try{
    		
	        TelephonyManager comes_from = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        // This returns "unknown_carrier" only when the call throws. Without an operator it may
	        // return an empty string.
	        carrierName = comes_from.getNetworkOperatorName();
    	}
    	catch(Exception ex){}
        
        return carrierName;
    }
    
    
    
    
    public static void updateAdvertisingId(Context c){
    	
    	// This runs asynchronously and returns at once. getAdvertisingId and getAidAvailable
    	// return null until the task completes and sets them.
    	AdvertisingIdTask task = new AdvertisingIdTask();
		task.execute(c);
    }
    
    public static String getAdvertisingId(){
    	
    	return advertisingId;
    }
    
    public static String getAidAvailable(){
    	
    	return isAidAvailable;
    }
    
    
    private static class AdvertisingIdTask extends AsyncTask<Context, Void, Void> {

		@Override
		protected Void doInBackground(Context... contexts) {
			
			try{
				// reflection check if Google Play Services are available
				
				Class AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
	
				Method getAdvertisingIdInfo = AdvertisingIdClient.getDeclaredMethod("getAdvertisingIdInfo", new Class[]{Context.class});
	
				// getAdvertisingIdInfo may not be called on the main thread, which is why this
				// runs in doInBackground.
				Object adInfo = getAdvertisingIdInfo.invoke(null, new Object[]{contexts[0]});
	
				Class Info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
	
				Method getId = Info.getDeclaredMethod("getId");
	
				Method isLimitAdTrackingEnabled = Info.getDeclaredMethod("isLimitAdTrackingEnabled");
	
				advertisingId = (String)getId.invoke(adInfo);
	
				boolean isLAT = (Boolean) isLimitAdTrackingEnabled.invoke(adInfo);
	
				// "n" means the user enabled limit ad tracking, and "y" means the id may be used.
				isAidAvailable = (isLAT == true) ? "n" : "y";
			}
			catch(Exception ex){}

			return null;
		}
    }

    
    
    
  	static byte[] getButtonByteArray(Context context, int buttonMarker){
  		
  		byte[] decodedString = null;
          
  		// Only markers 1, 3, 4 and 5 have images. Any other value returns null.
  		switch (buttonMarker) {
  		case 1:
  			
  			decodedString = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABeZJREFUeNrsnY9x4jgUxuWtwB3EW0FIBedUsJRAB0sH4SrwUQHbAXcVmK0AUgGkAuiA1UfsjNFJRlhP/4y+mTcwGUeW/UNP8nuSzFhSUlJSUlJSUlJSUlJSUlJSUlIcymKp6Pl8zvnHpDF8f+JWKA4/cPvgduK2g2VZdkpAzAGU3H50QJho19h/3DaxAAoBxIzb+mxfOMcstRA5BLge3JyfjTvS0mazkf69LMt7To+WsuT2i7eaw0MDadxS1cBQ+5rd7nLz39/f2eFwUIKQgSmKgj0/P1++TyY3vd4/3P5+SHfGYSy4HZX+ZL0+z2azM7+hZxxOYSgLZaLsHqFOi0cCMeG2ld6J4/G8WCxIIfTBwblwToVQx8kjtAoliDzPrYMQDee8AWYxRhC5auTkC4QKTM+ILB+1i9put2feyXoHIRrqhLqN0oU1MP7nC6qqCg6EaKijosOfjAYG/PR0Og0eRmuoq6RviQ+KCkaILkrHhUUNpenA92OAcQPKPoqOXuzAcSEunis8QdmGDqMaU8vQhFKFCqMUa1qW5WhgtIZrkqgMvt+Yz+ejg9Eari3o/kR0VXVdjxZGa7jGIF1XM8QdXSeuE5yU9CeTEIDUj+KqNFxXHVRHvt/vjTrL1Wp1cQUIW9hsZSgb58C5cE6TwQeuOZgOXozgDr0whChkQjKJGgbKlGloSEcy6lr7glGI0VvCX5kVKCoYpq1bEh0uvI+sTG7cLVFA6YPRirDsygeQPcWvC9aTrSOBogMDdTC5BqGV77125qb5DXSsOhoCRQcGhDoQ509Kb+7KNF6F9GlfPzIUii4MnNs0jYx74M1tdSO6pu7qRuBuMBRdGJQBUOFHtXUFI7eVjqWC4gOGwm3lLoBMKcbvtqD4gqF4npq6AHI1V8bGE/VQKD5htBEA53O6uk/npkNFSii+YSiG8GsXQGpXYfZ7oIQAQxKWvzvY+G0Ak68Q8+lkd5I4Zr2/vr6SnAdloCyUaVNCXScugHyNHLA8wLYooLiCIbknuQsgzmUCxSUMCkUBZCiU2GBEBaSFslwutY/HsTHBiA4IH9qyt7c37eNxLP4nAbEEY7Va3f1/+J+YoHwbM4xYodz7YLh3Of9K9wncVj7F8MFw7wJITZFHp4SBJ3DK0L2JCfn12gWQiiIPTZ3PoM6nMJr5AZULIHPKbCFlPsM3FEnWcO4CSGlzpqJp1NYnFMlMxtJVx36140IoMHxDEXeIcDnSqqlzItT5DB9QhPPVLoHMKdO4ikUwxvmMe6CYLi6SpG/nLoEUlG5LsVCfJLmkC8V0CC/Z0KZw/YC4pcqt28706UJhdLl094tBm53frvYssQGEKu2qA2Vo2ZI9UmY+gOTdzQFwsUNn/6n2r6LOgfdBGep2cc1CmUdv6w3FKUFDWwkuSuxHEBOyMcUIZYrrA3HuoT8mSetYmNzTzLSV8A8E0PI2Q/fy8nLZhm+I2r0SUY7txBK2++MQLt91twwUhe0DOcyvctjn/o3fvW4RKLYSygfF0E3iahfMt8S+xMb00hBN8tzhr++QQJmKnXEIu8TZMklH7mYe751Q1o+yeYBk04A1C00y12W6KilEk6z2CsdV3QrNu0qbujJFALRkIUu2FewYoChgLFgMgrcaExQFjBWLSTIoJvEuX6bYyzcuGH1Q8DAVw5AYdVTE2OKE0QcFq1VD3voPdVMs044bRgdKFfI240xvu/GKjUlN/uQoay0hdPiog6JVHEN8Ew9l6ner2k3BB5geEO1+7wUbu/pe5oKbY/sdIu27Q3pAPNZLXTqtZXVr4gEmn1GlcFGWxoSKlc9WkQUABqEHvAysN1raJq1gHx8fVwmsNsHUfRkYElBPT0+Xz24yqkf/cltmWbZhSVcthm5husZUL98tIrgWohqR8Y+/mlZDHUk9Na3hN28Nv0K79iyClgM/BHtmnwvx7/01H9jnGz6xgHwTukuK5l24AqRJp+UUHUiHxi4tgd/8HUtKSkpKSkpKSkpKSkpKSkpKGov+CDAAdae/IuPsQZgAAAAASUVORK5CYII=".getBytes(),Base64.DEFAULT);
              
  			break;

  		case 3:
  			decodedString = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABQNJREFUeNrsnYtx4jAQhu3MFeAOzh3gDiAVhA7O6cDpwB0wV4GvA0owHQQqgKsAOtBpOTtjFEl+6bEy+8/sZMIQIvxpd/VYy1FEIpFIJBKJRCKRSCQSiUQihaE4hEYyxhL+I+O24bbi1v6eaP7s0rETt2McxwdCPh1Cxm3H7ZOZVc2t4JbSVe6HkHIruZ2ZGwHsvPFAClkdEBCKfnHLh7z/cDhEt9stOp1Oyves1+soSZIoy7IhH3nj9ofbbx7WLs/uEXtdFz6fz6yqKpbnOUvTlMGfjTUOhRVFwfb7Pbter31eU2LyGGdJuvniUsFF2+129ws5BUCfbbfbO2SNgFrxLDA2qhwB3gCeYAOCzHhIY2VZ6rymXnTyV3mFaxAjwcCL2yWGqFoWmuBC+AIhA6MJZbslwfg2l6jrenKStm2bzebutRJVQSf8ZnL3LQ5g8gqdt8CoTDF3SRYBA0IUjHCww+gadJ7goTRh6izCsDWMtW0w4JCNwILNGSHD6IFShQCkWhqMHig5ZhiF2NqlwOiBkmGEkYpJ3Odkb47BcBzWvlTtl8xV8CV5ceIHjQ4RBqyhifMl2ZD48/Pb1KrEBCMXl0Kg0aHBUM3SZWEXXkMZuppR1UOogpnuUmCAVCsKkjlKjQFIiT1U9XmrDoYsZHVNssSyQeMdMMTFFKqgLXBBdW3TwYA80fd9IBqg8RJxmItpjQpivNh7xWWbuTBaa6F795Lu8ggm7wAYsr2NbocxBUPhJZUPGFuMuUMxcXsAYhKGJpckroFU2GbkipXZh5BlA4aiI+SugVy7XwTzsLVdNbAFox1ACNq7LlT4EiwzYBhJ+YLRmmRDK3EFZIchXMGETbKE4QWGImxtXQGpu8skmEZSvmC0HWTu+taPiUy+xtlQ1mlCQ8s+4X1vb28Rv9ja972/v9/LSVXvOx6P0evr670k1ZQul8vdOJj2pbWrvXKj+QN66YASz8Fy7RmaPHIde31fpnRmsafNFXgG9HwT8uEZXQkF4MnYxP4yJ1y1bopFvmEoOmhmG0iEEQgGGKC5nz8FyE9T/9wljI+Pj26ydQnEuoekJvOHKxg82RrLUyNDlvUcElTOcAnDhF4IBgEhGDaX3SND5f8mJ33webKJpoviC0k1SmHbQ/6SZ+iXdsRmOQ1ZLoaSIYWpuf97CpCDayAh5QzJAql1D7n1NOCpE/hqtXq4VnEc2589my5uUK32zkngMrlI6kKxg5saLRsbVLC5AxesNRitmIThAoiJDaqpQKxv4Q7Zz1DcKesNiM8tXKtFDkM3l6Aj9O2pu6ys9Fbk0ECxUgY0dqdPca+GcyBey4BkM3YTYWvOtmtfXZZtIBgK5YyWkprYA++rXLQJxHspaQPFSLG1yYKEIbW9pg1FsXUDZPbtCDaqQ1TDYVtAMN2OMOuGHZulOrJCOhvHeqC6YaeBMumWNhd1U90RGMCxcfoQqlvaZF4yZAIGPdVlEZut2mOUN302UEbdFq2qVrdZUehgI4qhOg5wzMEBMiAhwUB/cEADZPDRGuJpCSHBiEI5WkM2DNbN4GH9C2Iw/AwJBrQ3iMNnVEsqdDyTfyB0gBlSKEs/4m8fhSQ6BDMQKHRMLMKcQgcp44BCR40jBEOH8SOEQo+rQBrC6IEuCMHQI48E0UPB/oseCqbxmKd+bB72SeXTPViSHr1KIpFIJBKJRCKRSCQSiUQikSbpnwADALNUyg6akJHkAAAAAElFTkSuQmCC".getBytes(), Base64.DEFAULT);
  			break;

  		case 4:
  			decodedString = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABdFJREFUeNrsXe1x6joQNZn7P5RAOiAVhFQQSvCtIEkFj1cBSQV5HYRUAK4gpALoAFKBnw7jZMSiD9uy5TXsmdkhBLDlPdoPySs5SQQCgUAgEAgEAoFAIBAIBIJ+YNCHRuZ5PlYvkJGSOyXD4r0LayV7JZmSLd4PBoO1EFKPACh8Wih/WhDQBEDQoiBpoQjai026iZgoecvjAeeaiIWcEpGql38Kl+TEdrs9yHq9Tr6/v43fub6+TsbjcTIajQ5SAnBp/yqL+e/SLSJVsnF14c/Pz3w2m+WTySQfDoc5flZF8Bv8FsfAsTzYFJ3j4ogYK1m6SHh6espV765MgE9wTBzbQ86ySCQugoyZ1aG/veXK1TROgk1wLpzTgdk5EzFC5zdd9fv7eyvWUMVq0AabwaLt5+iidibXBP/eFRFU0BaLK9udjQsrAvepL1BBlgsRVNA2C9KzI2O327GyCpe1oK1nQ4qJDLiDOqlrV4K2WlxY2nsyEDT7RIZOiiXgp30hY2xKZ/tGBBVLejzmTsaIZlPnQMaPGCxlxzolpuOMvsWMmjHlsxcjcGQo50SGTooh+5qxjxt9SG1DUmLW8YROFHIe9LU4eFyyTHHhY8+djB8xxJOUAyGbLl0VZmyrnBPfXy6XBwmdWTa4rg0r60Ba2NXYoOy59dS1icTDkAqnbKwj1hQ6lIgeTrO6OgrEcUKn7llYSVGQEH0ACAXY7vaVdVk0bU3TtOlR/KQLQo5aEeNOn0mZNkJgRbhVa1I2/t/kmAntorNFsckYxs6soFgXGZQQ3aWZ0nDq8kJTdYPVDjsL5uhxbZJBe3QZQih51IKp7w+1EkMb087cVZvB3FOEYCVkPp97gzc9dkjHMgT3t5iE7Np2V6ZMqgohpjknGk+oEjebTZNua9fJvFUb0yRwLyWK2rxZFgjwxTqaBockJ4bplMrzW4M68UO9/Jrj/f19slqtnL9BOed0Ok1Ur/UeH2WgSpGlvntyMYPTy1G9/qic9Pb29lCG+gO0S5Hy+/75+Tl5eXmp1VnVyD1RVq3/62/r5al0mt0XCC3T1a3Alp3pQGyh32lqoIhrjT4tr8/slvG5lqnqaIRQJZnarMeqsiN+m+D4ITPAVyHkoAqdC2xuc7/fJ4vF4sh9UneYZdnv3/isjru06GQYg5DfaQHdF3OGrnAASxV00Ougn1cBOdY4qoXY1mdwA1U4gi+1oqYICdXJVXIB8GWB9PMQlxWKiyDElFpzxUUSEuKShJAWQGOGENIxvr6+2MSMRgnh7ItdWZXPhYWMr0J1UoeQVR98sUvhvqwqhBByrlVUCym5Brxz3N3dVRoIhgx4Q3VSh5DMNQ3BDWgfZnR1ZdOgrhMG66gb9HEuQkgWg5BtlRSy6/kuTOX73JUeY3yDyIrpdOWL/1NnJoIGTNdFgBDcM/EF1h88PDw0GpseHx+P3r++vh69163n0KWzrPa5DNcYZ7Kv7Vu4SkmV76GY7mPQwgPTd+ht4pBCh05u4RaEtF7k4KvB8hFiujFGa4BpPVVIKWxTRQ51s6zMZfZNAMH35uamdsYzn8+PEg64VepaqTv7+Pio3V6DDrKYFhKtUM6xCtZpIfQuILVieiez4YqTuIVyJrfVdimprz6LEqLXZZnKSakCQ+p7Oy8lLQiJXmztqmA0BWwoyhTfaLlOqHWwKLYuSIm+HIFWkVStFjH05qBFRmyWIxSEdLJgx5SBlSWE9ubQNrNasGOyklhL2kCKXnJTVrE6Ifh9yLiD3ZI2k5XEXPQJZSIeQMoqFt9DwIeEuliWiz4LUmRZNJdl0QUhsnEAt41oZGsNhpDNZ/gRcrI9U+y1621K77ZnssUT2cCMWSosW/wxJUU2wWRIimwTy5AU2UiZR6CXrcYZpsSyGT9DYuRxFUxdmDzQhWnAl0ceaZCHghWHTeShYEZi5LF5TIm52AdL9vXRq4CvZ/fy0asCgUAgEAgEAoFAIBAIBAJBX/C/AAMAb12pobFcUzYAAAAASUVORK5CYII=".getBytes(),Base64.DEFAULT);
  			break;

  		case 5:
  			decodedString = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABXpJREFUeNrsXYF14jAMTbpAGYERchMcnaAZgW7ABpcNuE5Ab4J0g5QJ4CYAJgidIGdxThuM7YREsh3Qf0+P93iFknzrS5ZlJ4oYDAaDwWAwGAwGg8FgMBiMcSAeyw+tqmoqXhJpP+Xbs5aPbYUd5etfeI3jeMu09ychFbYStqvwUArLhc2FTfgut5OQSBLKyg1O5LBkXRIB8vOrgwxFx+Mx2m630X6/jw6Hg/ZvHh8foyRJoslkcnrtgL2wP8J+C1k73rNHzIQVtiG82Wyq5XJZpWlaiRtcwceutdlsVmVZVhVF0UXSFvdIxFTKhRa73a5aLBbVdDrtRYDNgNT5fN5Gzk567V2QsTDFCLhJMJqxSTAZEL5arWzELG82+MOFmbzCNRFXErOBZOMWs6eNTpogNvgiQkeMQcrKkLIxDDIuJApGZN8gTW0Qv8pSq6rZ2MmYXww1caEheYXJRLp8yvA0WN0MGSBRcKGhk9HMyPI8Hz8pOpmC0RaqRLWZIeBnTEZ4pMxDJ2OiZlPUZMB3N28WzOodk5KETMhKjRnUnqFLU+HGOSRlF+TkUZbLz7Ip6gAO328ClEeoPFKTfeUhSlXp4oaoRUNjlZBwQMAEUjNPSYOVKkgVXc2s2yrFVJIJAy5I6ZIl9LOR6TKjgiBuA2U80cxRshAIKVxLVTOGwKzfUOb41hKiyoBGukqvXqJ6B0gEtUR1XGhyFk/g9wTjJWo5naqEDt97LQm6eEKVdQXhJXLVj/SCLbWkXqCSLo2XzH0QklHGDvCKtthwLeDGUXmJ6pA+CNk1NZo4pUQBrHM4nMEnLsk4myJj1o+uIQPiSlcvok7HQQ69BXdVrrAyGNvMu0lCLY8tDQpn8Y2ig0U1ZXBsXBJSYMuVJlu5WNxqZnFdyKOMGx1la+KKEPQyiW20g1eocqPJbC4kynUni0ZuUxdkzLADpa0mZSLcRogriepwHZkLQhbYk0GTd9jWUwwVV+/dLMpvKpwHdIIcvjPZkNkAabVXhNDNolQUNk4DOtwMqjQXLmyMa+9q9fmae/swlBzYEjAUz8/P2vdfX19H2f70+fnZ+7N9CUFN5YQsXbwHe0De399HSYg6SK/pou9LyFdJADbODIEIzKdNNSqGfm9IhDiVrCHuWROiw3q9ju4RDxHjtgiBvXwM/4R8CXzHDZV3RbRJhikJQdulCtmUNmtIkpshJI7jD2eSNWQ02LIpSIV12dcYMMS7+xKyxiIE8PGhH0Bpmo6SEMW76fN37OIiVItNhcUxlk6GFBcHB3UMvX97ezPKoSCLZAQXRQEDK8rzHDVeaSa6biZU2AtUpvI7doObrmSP6YleFqgkIahLuLYFKqyGacM2AtQGP59LuOhNDm0rgEP+h40MTEJ8NjmQtAHZbhpcbJ/l4rZmbKyOS69tQJIU9EY58IK2PivQfNDqNhnrcMAMaozCaJSLh8pW9P+MqxNeXl6MGVOfLKjLxBAmlmD1uVn1OVm6NRZdleDp6Qml1A+/VZB79tPEDP2Haw8ha7bu4imDzvlDzt6CaLaWpJBtR4AbVjcwYGJoghCFuh1BEkK6YQcutm3Lmu/u96A27KhzEqotbR0OGrPKE3yWonEuuC1tOi+h7DKvj+eDG2yTM/BU+BvqPq0gN31KUrxsi65HKcQuMJcdi8Fui5aEeDk4wJcFf3CAJMX50Ro+bBRHa5iky8XhM65tNIfPNKTL6fFMnskI+3imRuGRDzBjUviIvzZS+BDMQEkp1exrDCnxzR0Ta5MvPkg5DFL4qPEAU2I+jD9AYvhxFQGSwg90CZQYfuRRA/xQsG/sI34omDEbu9vH5oVOzt09WJIfvcpgMBgMBoPBYDAYDAaDwWAweuGfAAMA0KYUVvZCDi0AAAAASUVORK5CYII=".getBytes(),Base64.DEFAULT);

  			break;
  		}	
  		return decodedString;
  		
  	}
  	
  	
  	
  	@SuppressLint("NewApi")
	static void setButtonBackground(Button closeButton, Drawable d){
  		
  		// setBackground exists only from API 16, so older versions use the deprecated
  		// setBackgroundDrawable.
  		if(LanvaZaAdsUtils.getAndroidVersionInt()<16){
          	
  			closeButton.setBackgroundDrawable(d);
          }
          else{
  	   		 
  			closeButton.setBackground(d);
          }
  	}
  	
  	@SuppressLint("NewApi")
	static void setButtonBackground(Context context, Button closeButton, int buttonMarker){
  		
  		byte[] decodedString = getButtonByteArray(context, buttonMarker); 

          Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
          
          // Passing Resources lets the drawable scale for the screen density.
          Drawable d = new BitmapDrawable(context.getResources(),decodedByte);
          
          setButtonBackground(closeButton, d);
  	}
  	
  	static void printDebugLog(String string){
  		
  		// Logging happens only when showDebugLog is set.
  		if(showDebugLog){
  			
  			Log.d("tsads", string);
  		}
  	}
  	
  	

	/*************************************************************************************************
	 **************************************************************************************************
	    Class: RequestUrlConstructor
	 **************************************************************************************************
	 **************************************************************************************************/
	public static class RequestUrlConstructor
	{
		private final StringBuffer sb;
		private boolean firstParameter = true;
		
		public RequestUrlConstructor( String urlPrefix ) { 
			sb = new StringBuffer( urlPrefix ); 
		}
		public RequestUrlConstructor addParameter( String name, String value ) {
			
			// A parameter with a null name or a null value is skipped entirely. Only the value is
			// URL-encoded, not the name.
			if ((name != null) && (value != null)) {
				StringBuffer newStringBuffer = new StringBuffer();
				
				try {
					
					// "&" goes only between parameters, so the prefix must supply any "?" itself.
					// For example, prefix "p?" with ("a","1 2"), ("b",null) and ("c","x") gives
					// "p?a=1+2&c=x".
					if (firstParameter == false)
						newStringBuffer.append( "&" );

					newStringBuffer.append( name );
					newStringBuffer.append( "=" );
					newStringBuffer.append( URLEncoder.encode(value, "UTF-8") );
					
				} 
				catch (Exception ex)
				{
					// On an encoding failure the buffer is reset, so nothing partial is appended
					// and firstParameter stays unchanged.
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
