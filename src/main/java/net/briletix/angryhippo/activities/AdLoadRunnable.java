package net.briletix.angryhippo.activities;

import android.view.ViewGroup;

import net.briletix.angryhippo.R;
import net.briletix.angryhippo.ads.AdController;
import net.briletix.angryhippo.ads.AppActions;

class AdLoadRunnable implements Runnable {

	final ActivityAdScreen screen;
	AppActions helper;
	AdLoadRunnable(ActivityAdScreen screen) {
		this.screen = screen;
		this.helper = new AppActions();
	}

	@Override
	public void run() {
	    // Pause the refresh timer while the ads are checked
		screen.cancelRefresh();
	    
		if (screen.adController.isRefreshDue()){
			screen.adController.rotate(screen.activity, (ViewGroup)screen.findViewById( R.id.advertising_banner_view));
		}else{

		//Look for banner refresh
			AdController adController = screen.adController.currentAd();
		//if the current ad has its own refresh, handle it manually
		if (adController.hasRefreshInterval() && adController.isItTimeToRefresh()){

			try{
				adController.requestAd(screen.activity, (ViewGroup)screen.findViewById( R.id.advertising_banner_view));
			} catch (Exception e) {
			}
		}
		}
		//Reset timer ///
		screen.scheduleRefresh();
	}
}
