package net.briletix.angryhippo.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import net.briletix.angryhippo.activities.MainActivity;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

/**
 * Banner controller that reuses a single AdView. requestAd creates it and adds it to the
 * container, and destroyAds removes it and clears the reference.
 */
public class GoogleAds extends AdController {
	
	public AdView adView;

	public GoogleAds() {
		loggingEnabled = false;
		requestPending = false;
		adNetworkName = "GOOGLE";
	}
	
	/**
	 * Each value is filled only while unset (empty id or -1), so repeated calls keep the first
	 * values.
	 */
	@Override
	public void initAds(Activity act) {
		logMessage("GOOGLE ADS: initAds");	

		// -- Build the ad unit ids
		if (StringUtils.toSafeString(this.phoneAdUnitId).equals("")) {
			this.phoneAdUnitId = new AppActions().buildAdUnitId(act.getBaseContext(), "adMobPhoneBannerID");
	    }
		if (StringUtils.toSafeString(this.tabletAdUnitId).equals("")) {
			this.tabletAdUnitId = new AppActions().buildAdUnitId(act.getBaseContext(), "adMobTabletBannerID");
	    }
		if (this.screenWidth == -1) {
			this.screenWidth = AppState.getInstance().screenWidth;
		}
		if (this.density == -1) {
			this.density = act.getBaseContext().getResources().getDisplayMetrics().density;
		}
	}
	
	/**
	 * When the view is first created, act is cast to MainActivity to serve as the ad listener, so
	 * any other activity type throws here.
	 */
	@Override
	public void requestAd(Activity act, ViewGroup bannerContainer) {
		logMessage("GOOGLE ADS: requestAd");	
		if (!validateController()) {
			return;
		}
		if (act == null) {
			return;
		}
		if (bannerContainer == null) {
			return;
		}
		
		// -- Check for a pending request
		if (this.adStartTime != null) {
			return;
		}
		
		// -- Stop any timers
		stopAdTimers();
		
		// -- Setup the ad
        if (this.adView == null) {
    		// -- Create the ad
            this.adView = new AdView(act, getAdSize(), getAdUnitId());
            // Set the ad listener to the activity
            this.adView.setAdListener((MainActivity) act);
            
            // -- Add the view to the group
        	bannerContainer.addView(this.adView);
        }
    	
        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest();
		// A later request reloads the existing view without adding it to the container again.
		this.adView.loadAd(request);
		
		// -- Start a new request timer
		startAdTimers();
	}
	
	@Override
	public void destroyAds(ViewGroup bannerContainer) {
		// Removal errors are ignored so the timers are always stopped. Nulling adView makes the
		// next requestAd build and attach a fresh view.
		logMessage("CONTROL ADS: destroyAds");	
		
		// -- Destroy the ad view if it exists
		try {
			if (this.adView != null) {
				bannerContainer.removeView(this.adView);
				this.adView = null;
			}
		}
		catch(Exception ex) {
		}
		
		// -- Stop the refresh
		stopAdTimers();
	}
	@Override
	public void hideAds() {
		logMessage("GOOGLE ADS: hideAds");	
		
		// -- Hide the ad
		if (this.adView != null) {
			this.adView.setVisibility(View.GONE);
		}
	}
	@Override
	public void showAds() {
		logMessage("GOOGLE ADS: showAds");	
		
		// -- Show the ad
		if (this.adView != null) {
			this.adView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Phones get BANNER and tablets get IAB_LEADERBOARD.
	 */
	public AdSize getAdSize() {
		logMessage("GOOGLE ADS: getGoogleAdSize");

		// -- Calculate the ad size
		AdSize size = AdSize.BANNER;
		if (isTablet()) {
			size = AdSize.IAB_LEADERBOARD;
		}
		return size;
	}
}
