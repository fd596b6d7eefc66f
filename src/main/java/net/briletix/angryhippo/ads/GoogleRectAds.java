package net.briletix.angryhippo.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import net.briletix.angryhippo.activities.ActivityAdScreen;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

/**
 * Medium rectangle variant with its own ad unit resource keys. It keeps the name "GOOGLE", so
 * findNetwork and isGoogle treat it as a GoogleAds.
 */
public class GoogleRectAds extends GoogleAds {

	public GoogleRectAds() {
		loggingEnabled = false;
		requestPending = false;
		adNetworkName = "GOOGLE";
	}
	
	@Override
	public void initAds(Activity act) {
		logMessage("GOOGLE ADS: initAds");			
		
		// -- Build the ad unit ids
		if (StringUtils.toSafeString(this.phoneAdUnitId).equals("")) {
			this.phoneAdUnitId = new AppActions().buildAdUnitId(act.getBaseContext(), "adMobPhoneRectangleBannerID");
	    }
		if (StringUtils.toSafeString(this.tabletAdUnitId).equals("")) {
			this.tabletAdUnitId = new AppActions().buildAdUnitId(act.getBaseContext(), "adMobTabletRectangleBannerID");
	    }
		if (this.screenWidth == -1) {
			this.screenWidth = AppState.getInstance().screenWidth;
		}
		if (this.density == -1) {
			this.density = act.getBaseContext().getResources().getDisplayMetrics().density;
		}
	}
	
	/**
	 * Same flow as GoogleAds.requestAd, except act must be an ActivityAdScreen, because it becomes
	 * the listener of a newly created view.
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
            this.adView.setAdListener((ActivityAdScreen) act);
            
            // -- Add the view to the group
        	bannerContainer.addView(this.adView);
        }
    	
        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest();
		this.adView.loadAd(request);
		
		// -- Start a new request timer
		startAdTimers();
	}
	/**
	 * IAB_MRECT is used on both phones and tablets.
	 */
	@Override
	public AdSize getAdSize() {
		logMessage("GOOGLE RECT ADS: initAds");             

		// -- Calculate the ad size
		AdSize size = AdSize.IAB_MRECT;
		if (isTablet()) {
			size = AdSize.IAB_MRECT;
		}
		return size;
	}
}
