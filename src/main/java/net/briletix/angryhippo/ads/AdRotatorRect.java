package net.briletix.angryhippo.ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;

import net.briletix.angryhippo.components.billing.PurchaseUtils;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

public class AdRotatorRect {
	public ArrayList adNetworks = new ArrayList();
	public Date lastRefresh = null;
	public int currentIndex = 0;
	public int retryCount = 0;
	
	
	public void showAd(Activity act, ViewGroup bannerContainer) {
		try {
			
			// -- Initialize the networks if needed
			if ((adNetworks == null) || (adNetworks.size() == 0)) {
				initNetworks(act);
			}
			
			// -- Show the current ad, hide the rest
			for (int i = 0; i < adNetworks.size(); i++) {
				AdController controller = (AdController)adNetworks.get(i);
				if (i == currentIndex) {
					if (controller != null) {
						// -- Unhide this network
						controller.showAds();
						
						// -- Request refresh
						controller.requestAd(act, bannerContainer);
					}
				}
				else {
					controller.hideAds();
					controller.destroyAds(bannerContainer);
				}
			}
		}
		catch(Exception ex) {
			Log.i("BAH", "showAdNetwork: EXCEPTION: " + ex.toString());
		}
	}
	public void destroyAds(ViewGroup bannerContainer) {
		// -- Hide all ads then stop refresh and destroy
		for (int i = 0; i < adNetworks.size(); i++) {
			AdController controller = (AdController)adNetworks.get(i);
			if (isAmazon(controller)) {
				((AmazonRectangleAdController)controller).destroyAds(bannerContainer);
			}
			if (isGoogle(controller)) {
				((GoogleRectAds)controller).destroyAds(bannerContainer);
			}
		}
		// -- Reset our rotation tracker
		lastRefresh = null;
		currentIndex = 0;	
		retryCount = 0;
	}
	public void hideAllAds() {
		// -- Hide all ads
		for (int i = 0; i < adNetworks.size(); i++) {
			AdController controller = (AdController)adNetworks.get(i);
			if (isAmazon(controller)) {
				((AmazonRectangleAdController)controller).hideAds();
			}
			if (isGoogle(controller)) {
				((GoogleRectAds)controller).hideAds();
			}
		}
	}
	public void clearAdViews() {
		// -- Let all ads refresh no matter what
		for (int i = 0; i < adNetworks.size(); i++) {
			AdController controller = (AdController)adNetworks.get(i);
			controller.nextRefreshTime = null;
		}
	}
	public void rotate(Activity act, ViewGroup bannerContainer) {
		int nextIndex = 0;
		if (retryCount >= (adNetworks.size())) {
			// -- Everything failed, stop the refreshing, and reset the rotator to 60 seconds from now
			retryCount = adNetworks.size() + 1;
			
			// -- Hide everything and stop refresh
			hideAllAds();
			clearAdViews();
			destroyAds(bannerContainer);

			// --  Set the rotator to the first network and let the refresh timer hit first
			lastRefresh = DateUtils.addSeconds(DateUtils.now(), 60);
			currentIndex = 0;	
		}
		else {
			// -- Get the next network
			nextIndex = currentIndex + 1;
			if (nextIndex >= adNetworks.size()) {
				nextIndex = 0;
			}
			if (nextIndex != currentIndex) {
				// -- Set the current index
				currentIndex = nextIndex;

				// -- Reset the refresh timer
				lastRefresh = DateUtils.addSeconds(DateUtils.now(), 60);

				// -- Do the refresh
				showAd(act, bannerContainer);

				// -- bump the retry count
				retryCount++;
			}
		}
	}
	protected AdController findNetwork(String networkName) {
		// -- Find the network by name
		AdController search = null;
		if (adNetworks == null) { 
			search = null;
		}
		else if (adNetworks.size() == 0) {
			search = null;
		}
		else if (!StringUtils.toSafeString(networkName).equals("")) {

			for (int i = 0; i < adNetworks.size(); i++) {
				search = (AdController)adNetworks.get(i);
				if (search != null) {
					if (search.adNetworkName.equals(networkName)) {
						return search;
					}
				}
			}
		}
		
		// -- Nothing found
		return null;
	}
	protected boolean isAmazon(AdController controller) {
		return controller.adNetworkName.equals("AMAZON");
	}
	protected boolean isGoogle(AdController controller) {
		return controller.adNetworkName.equals("GOOGLE");
	}
	public void resetCount() {
		retryCount = 0;
	}
	public boolean isRefreshDue() {
		if (lastRefresh == null) {
			return false;
		}
		return DateUtils.isLaterThan(DateUtils.now(), lastRefresh);
	}
	
	
	public AdController currentAd() {
		if (adNetworks == null) {
			return null;
		}
		if (adNetworks.size() == 0) {
			return null;
		}
		return (AdController)adNetworks.get(currentIndex);
	}
	
	
	public void initNetworks(Activity act) {
		// -- Add the networks
		PurchaseUtils utils = new PurchaseUtils();
		if (utils.isAmazonMarketplace()) {
			adNetworks.add(new AmazonRectangleAdController());
			adNetworks.add(new GoogleRectAds());
		}
		else {
			adNetworks.add(new GoogleRectAds());
		}
		
		// -- Initialize the ad networks
		AdController check = null;
		check = (AdController)(AmazonRectangleAdController)findNetwork("AMAZON");
		if (check != null) {
			((AmazonRectangleAdController)check).initAds(act);
		}
		check = (AdController)(GoogleRectAds)findNetwork("GOOGLE");
		if (check != null) {
			((GoogleRectAds)check).initAds(act);
		}
		
	}
	
	
}
