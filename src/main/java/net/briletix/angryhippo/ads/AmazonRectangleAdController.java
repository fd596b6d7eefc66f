/*
 * Amazon ad controller that shows a 300x250 rectangle, reusing the parent's adLayout field.
 * requestAd creates the AdLayout only once, registering the app key chosen by isTablet and adding
 * the layout to the given container. It then loads a new ad on every accepted call, wrapping the
 * load in the base timer methods.
 */
package net.briletix.angryhippo.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdLayout.AdSize;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

import net.briletix.angryhippo.activities.ActivityAdScreen;

public class AmazonRectangleAdController extends AmazonBannerAdController {
    public AmazonRectangleAdController() {
        // With logging off, requestAd also skips enabling the Amazon SDK's logging and test mode.
        this.loggingEnabled = false;
        this.requestPending = false;
        this.adNetworkName = "AMAZON";
    }

    @Override
    public void requestAd(Activity a, ViewGroup v) {
        this.logMessage("AMAZON RECTANGLE ADS: requestAd");
        // A request is skipped while adStartTime is set, so a load in progress blocks another
        // until stopAdTimers clears it.
        if (this.validateController() && a != null && v != null && this.adStartTime == null) {
            this.stopAdTimers();
            String amazonAppKey;
            if (this.adLayout == null) {
                if (this.loggingEnabled) {
                    AdRegistration.enableLogging(a, true);
                    AdRegistration.enableTesting(a, true);
                }

                amazonAppKey = this.phoneAdUnitId;
                if (this.isTablet()) {
                    amazonAppKey = this.tabletAdUnitId;
                }

                AdRegistration.setAppKey(a.getApplicationContext(), amazonAppKey);
                this.adLayout = new AdLayout(a, this.getAdSize());
                this.adLayout.setBackgroundColor(0);
                this.adLayout.setLayoutParams(this.getLayoutParams());
                // The activity is cast to ActivityAdScreen to serve as the ad listener, so any
                // other activity type throws ClassCastException here.
                this.adLayout.setListener((ActivityAdScreen) a);
                v.addView(this.adLayout);
            }

            AdTargetingOptions options = new AdTargetingOptions();
            this.adLayout.loadAd(options);
            this.startAdTimers();
        }
    }

    @Override
    public LayoutParams getLayoutParams() {
        // The pixel size scales the 300x250 dp box by density. For example, density 2.0 gives
        // 600x500 pixels.
        return new LayoutParams((int) (300.0F * this.density), (int) (250.0F * this.density));
    }

    @Override
    public AdSize getAdSize() {
        this.logMessage("AMAZON RECTANGLE ADS: getAdSize");
        AdSize adSize;
        if (this.isTablet()) {
            adSize = AdSize.AD_SIZE_300x250;
        } else {
            adSize = AdSize.AD_SIZE_300x250;
        }

        return adSize;
    }
}
