/*
 * Fires a POST to a tracking URL with the async HTTP client and passes the outcome to an optional
 * callback. Each pinger is its own response handler, so the results of its requests come back to
 * the same instance.
 */
package com.lanvaza.android.publisher;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class LanvaZaAdsPinger extends AsyncHttpResponseHandler {

	
	AsyncHttpClient httpClient;
	LanvaZaAdsPingerCallback callback;
	
	public LanvaZaAdsPinger() {
		super();
		this.httpClient = new AsyncHttpClient();
		
	}
	
	/**
	 * Returns the given URL at once without waiting; the response arrives later through onSuccess
	 * or onFailure.
	 */
	String sendRequest(String requestUrl) {
		
		LanvaZaAdsUtils.printDebugLog((Thread.currentThread().getId()+ ": ") +"Sending request: "+requestUrl);
		this.httpClient.post(requestUrl, this);
		return requestUrl;
	}
	
	// AsyncHttpResponseHandler override
	@Override
	public void onSuccess(String response) {
		
		// Response came back
		if (response != null && this.callback != null) {
			// A null response body or a missing callback drops the success silently.
			this.callback.onPingerSuccess(response);
		}
	}
	
	// AsyncHttpResponseHandler override
	@Override
	public void onFailure(Throwable error) {
		if (this.callback != null)
			this.callback.onPingerFailure();
	}

	interface LanvaZaAdsPingerCallback {
		void onPingerSuccess(String response);
		
		void onPingerFailure();
	}
}
