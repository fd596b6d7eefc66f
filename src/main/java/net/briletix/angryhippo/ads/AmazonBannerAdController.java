/*
 * Amazon banner version of AdController. initAds fills in blank ad unit ids, screen width and
 * density. requestAd then builds a single AdLayout, registers the app key, attaches the layout to
 * the given container and loads an ad, guarded by the base class's ad timers. The ad size comes
 * from the manufacturer name and the tablet check, and getLayoutParams turns that size into pixels
 * using density. destroyAds detaches and destroys the layout so the next request builds a new one,
 * while hideAds and showAds only toggle an existing layout.
 */
package net.briletix.angryhippo.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdLayout.AdSize;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

import net.briletix.angryhippo.activities.MainActivity;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

public class AmazonBannerAdController extends AdController {
    public AdLayout adLayout;

    public AmazonBannerAdController() {
        this.loggingEnabled = false;
        this.requestPending = false;
        this.adNetworkName = "AMAZON";
    }

    @Override
    public void initAds(Activity a) {
        this.logMessage("AMAZON BANNER ADS: initAds");
        String defaultAppKey;

        if (StringUtils.toSafeString(this.phoneAdUnitId).equals("")) {
            defaultAppKey = new AppActions().getValue(a.getBaseContext(), "amazonAppKey");
            this.phoneAdUnitId = defaultAppKey;
        }

        if (StringUtils.toSafeString(this.tabletAdUnitId).equals("")) {
            defaultAppKey = new AppActions().getValue(a.getBaseContext(), "amazonAppKey");
            this.tabletAdUnitId = defaultAppKey;
        }

        if (this.screenWidth == -1) {
            this.screenWidth = AppState.getInstance().screenWidth;
        }

        if (this.density == -1.0F) {
            this.density = a.getBaseContext().getResources().getDisplayMetrics().density;
        }

        this.refreshMinutes = 30;
    }

    @Override
    public void requestAd(Activity a, ViewGroup v) {
        this.logMessage("AMAZON BANNER ADS: requestAd");
        // Does nothing unless the controller validates and both the activity and the container are
        // non-null.
        if (this.validateController() && a != null && v != null) {
            // A set adStartTime marks a load in progress; a load past its timeout is reported
            // through onAdRequestFailed before the check below.
            if (this.adStartTime != null && this.isItTimeToTimeOut()) {
                this.onAdRequestFailed("TIMEOUT", "I am forcing a reset because it's been too long.");
            }

            // A new load starts only when no load is in progress; otherwise the call has no
            // effect.
            if (this.adStartTime == null) {
                this.stopAdTimers();
                String amazonAppKey;
                // The layout is created and attached once, then reused by later requests until
                // destroyAds sets it to null.
                if (this.adLayout == null) {
                    if (this.loggingEnabled) {
                        AdRegistration.enableLogging(a, true);
                        AdRegistration.enableTesting(a, true);
                    }

                    amazonAppKey = this.phoneAdUnitId;
                    // The tablet id replaces the phone id only on tablets, and is read when the
                    // layout is first built.
                    if (this.isTablet()) {
                        amazonAppKey = this.tabletAdUnitId;
                    }

                    AdRegistration.setAppKey(a.getApplicationContext(), amazonAppKey);
                    this.adLayout = new AdLayout(a, this.getAdSize());
                    this.adLayout.setBackgroundColor(0);
                    this.adLayout.setLayoutParams(this.getLayoutParams());
                    // The activity is cast to MainActivity to act as the ad listener, so any other
                    // Activity here throws ClassCastException.
                    this.adLayout.setListener((MainActivity) a);
                    v.addView(this.adLayout);
                }

                this.adLayout.loadAd(new AdTargetingOptions());
                // Timers start after loadAd, so the timeout check above measures this load.
                this.startAdTimers();
            }

        }
    }

    @Override
    public void destroyAds(ViewGroup v) {
        try {
            if (this.adLayout != null) {
                v.removeView(this.adLayout);
                this.adLayout.destroy();
                this.adLayout = null;
            }
        } catch (Exception ex) {
        }

        this.stopAdTimers();
    }

    @Override
    public void hideAds() {
        this.logMessage("AMAZON BANNER ADS: hideAds");
        if (this.adLayout != null) {
            // 8 is View.GONE, so the hidden banner takes up no space; the 0 in showAds is
            // View.VISIBLE.
            this.adLayout.setVisibility(8);
        }

    }

    @Override
    public void showAds() {
        this.logMessage("AMAZON BANNER ADS: showAds");
        if (this.adLayout != null) {
            this.adLayout.setVisibility(0);
        }

    }

    /**
     * Converts the banner size to pixels, for example 320x50 at density 2.0 gives 640x100. Any
     * size other than 728x90 or 600x90 gets 320x50.
     */
    public LayoutParams getLayoutParams() {
        if (this.getAdSize() == AdSize.AD_SIZE_728x90) {
            return new LayoutParams((int) (728.0F * this.density), (int) (90.0F * this.density));
        } else {
            return this.getAdSize() == AdSize.AD_SIZE_600x90 ? new LayoutParams((int) (600.0F * this.density), (int) (90.0F * this.density)) : new LayoutParams((int) (320.0F * this.density), (int) (50.0F * this.density));
        }
    }

    /**
     * Tablets get 728x90 from any manufacturer. Other devices get 600x90 when the uppercased
     * manufacturer name contains AMAZON, and 320x50 otherwise.
     */
    protected AdSize getAdSize() {
        this.logMessage("AMAZON BANNER ADS: getAmazonAdSize");
        String deviceString = AppUtils.getManufacturer().toUpperCase();
        AdSize adSize;
        if (deviceString.indexOf("AMAZON") > -1) {
            if (this.isTablet()) {
                this.logMessage("Amazon Device (Tablet) ... 728x90");
                adSize = AdSize.AD_SIZE_728x90;
            } else {
                this.logMessage("Amazon Device (phone) ... 600x90");
                adSize = AdSize.AD_SIZE_600x90;
            }
        } else if (this.isTablet()) {
            this.logMessage("Android Device (Tablet) ... 728x90");
            adSize = AdSize.AD_SIZE_728x90;
        } else {
            this.logMessage("Android Device (phone) ... 320x50");
            adSize = AdSize.AD_SIZE_320x50;
        }

        return adSize;
    }
}
