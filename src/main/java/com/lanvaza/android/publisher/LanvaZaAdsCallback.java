package com.lanvaza.android.publisher;

/**
 * LanvaZaAdsCallback is an interface that contains callbacks that an object can 
 * implement to receive updates from LanvaZaAdsView regarding the status of the ad request.
 * 
 */
public interface LanvaZaAdsCallback {
    /**
     * This method is called when an advertisement has successfully been retrieved
     * from the LanvaZa Ads servers and will be animated onscreen.
     */
    public void lanvaZaDidLoadAd();
    
    /**
     * This method is called when an advertisement could not be successfully retrieved
     * from the LanvaZa Ads server.
     */
    public void lanvaZaDidFailToLoadAd(LanvaZaAdsErrorCode code);
    
    /**
     * This method is called right before an advertisement gets animated into the screen.
     */
    public void lanvaZaAdWillAppear();
    
    /**
     * This method is called after an advertisement has been animated offscreen.
     */
    public void lanvaZaAdDidDisappear();
}
