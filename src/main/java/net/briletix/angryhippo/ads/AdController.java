/*
 * Base controller for ads that holds request state and timing shared by network-specific
 * subclasses. A request, as in the Amazon rectangle subclass, calls stopAdTimers, loads an ad,
 * then calls startAdTimers. The success and failure callbacks call stopAdTimers again, which
 * clears adStartTime and sets nextRefreshTime. isItTimeToRefresh and isItTimeToTimeOut compare the
 * current time with these dates. isTablet chooses between the phone and tablet ad unit ids from
 * screen width and density.
 */
package net.briletix.angryhippo.ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Date;

import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

public class AdController {
    public boolean loggingEnabled = true;
    public boolean requestPending = false;
    public String phoneAdUnitId = "";
    public String tabletAdUnitId = "";
    public ViewGroup bannerView = null;
    public Date adStartTime = null;
    public Date adStopTime = null;
    public Date nextRefreshTime = null;
    /**
     * Zero or negative turns off both isItTimeToRefresh and isItTimeToTimeOut. A positive value is
     * passed to DateUtils.addSeconds when nextRefreshTime is set.
     */
    public int refreshMinutes = -1;
    public Object adHandle = null;
    public Object adSdkHandle = null;
    /**
     * screenWidth and density start at -1 and must be set before isTablet or getAdUnitId give a
     * meaningful answer.
     */
    public int screenWidth = -1;
    public float density = -1.0F;
    public String adNetworkName = "";

    public AdController() {
    }

    // Each ad network subclass supplies its own setup
    public void initAds(Activity a) throws Exception {
        this.logMessage("CONTROL ADS: initAds");
        throw new Exception("You must override the initAds function. I will contain ad specific material.");
    }

    /**
     * The base version always throws, so only subclasses that override it can load an ad.
     */
    public void requestAd(Activity a, ViewGroup v) throws Exception {
        this.logMessage("CONTROL ADS: requestAd");
        throw new Exception("You must override the initAds function. I will contain ad specific material.");
    }

    public void destroyAds(ViewGroup v) {
        this.logMessage("CONTROL ADS: destroyAds");

        // Removal runs inside a catch-all, so stopAdTimers below still runs if removeView throws.
        // bannerView is cleared only when removal succeeds.
        try {
            if (this.bannerView != null) {
                v.removeView(this.bannerView);
                Log.i("BAH", "Setting banner view to null in DESTROY ADS.");
                this.bannerView = null;
            }
        } catch (Exception ex) {
        }

        this.stopAdTimers();
    }

    public void logMessage(String message) {
        if (this.loggingEnabled) {
            Log.i("BAH", message);
        }

    }

    public void onAdRequestFailed(String error, String message) {
        this.logMessage("CONTROL ADS: adRequestDidFail");

        if (this.loggingEnabled) {
            Log.i("AD ERROR", "Error Code [" + error + "]: " + message);
        }

        this.stopAdTimers();
    }

    protected boolean validateController() {
        this.logMessage("CONTROL ADS: validateController");
        this.logMessage("phoneAdUnitId [" + StringUtils.toSafeString(this.phoneAdUnitId) + "]");
        this.logMessage("tabletAdUnitId [" + StringUtils.toSafeString(this.tabletAdUnitId) + "]");
        // Both ids must be non-null and non-empty. A false result makes the subclass requestAd
        // skip the request entirely.
        return this.phoneAdUnitId != null && !this.phoneAdUnitId.equals("") && this.tabletAdUnitId != null && !this.tabletAdUnitId.equals("");
    }

    protected void stopAdTimers() {
        this.logMessage("CONTROL ADS: stopAdTimers");
        // Clearing adStartTime ends the timeout window and lets the next request pass the
        // subclass's adStartTime == null guard.
        this.adStartTime = null;
        this.adStopTime = DateUtils.now();
        this.nextRefreshTime = DateUtils.addSeconds(this.adStopTime, this.refreshMinutes);
    }

    protected void startAdTimers() {
        this.logMessage("CONTROL ADS: startAdTimers");
        // While adStartTime is set, isItTimeToTimeOut can fire and new requests are blocked.
        // nextRefreshTime is cleared so no refresh is due during the request.
        this.adStartTime = DateUtils.now();
        this.adStopTime = null;
        this.nextRefreshTime = null;
    }

    protected boolean isTablet() {
        this.logMessage("CONTROL ADS: isTablet");
        // The cutoff is 728 dp converted to pixels. For example, density 2.0 gives 1456, so a
        // 1536-pixel-wide screen counts as a tablet and a 1080-pixel one does not.
        float threshold = 728.0F * this.density;

        return (float) this.screenWidth > threshold;
    }

    protected String getAdUnitId() {
        this.logMessage("CONTROL ADS: getAdUnitId");
        String unitId = this.phoneAdUnitId;
        if (this.isTablet()) {
            unitId = this.tabletAdUnitId;
        }

        if (this.loggingEnabled) {
            this.logMessage("The ad unit is [" + unitId + "], isTablet[" + this.isTablet() + "]");
        }

        return unitId;
    }

    public void hideAds() {
        this.logMessage("CONTROL ADS: hideAds");
        if (this.bannerView != null) {
            // 8 is View.GONE, which hides the banner and frees its layout space.
            this.bannerView.setVisibility(8);
        }

    }

    public void showAds() {
        this.logMessage("CONTROL ADS: showAds");
        if (this.bannerView != null) {
            // 0 is View.VISIBLE.
            this.bannerView.setVisibility(0);
        }

    }

    public void onAdRequestSucceeded() {
        this.logMessage("CONTROL ADS: adRequestDidSucceed");
        this.stopAdTimers();
    }

    public boolean isItTimeToRefresh() {
        boolean refresh = false;

        try {
            // Nothing is due until a request has ended and stopAdTimers has set nextRefreshTime.
            if (this.refreshMinutes > 0 && this.nextRefreshTime != null) {
                Date now = DateUtils.now();

                if (DateUtils.isLaterThan(now, this.nextRefreshTime)) {
                    this.logMessage("CONTROL ADS: isItTimeToRefresh");
                    this.logMessage("now[" + now + "] is after go time of [" + this.nextRefreshTime + "]");
                    // Moving nextRefreshTime forward from now means repeated polls return true
                    // once per interval, not on every call after the deadline.
                    this.nextRefreshTime = DateUtils.addSeconds(now, this.refreshMinutes);
                    refresh = true;
                }
            }
        } catch (Exception ex) {
        }

        return refresh;
    }

    public boolean isItTimeToTimeOut() {
        boolean timedOut = false;

        try {
            if (this.refreshMinutes > 0 && this.adStartTime != null) {
                Date now = DateUtils.now();
                // A request counts as timed out 15 seconds after startAdTimers. The check still
                // requires a positive refreshMinutes.
                int timeoutSeconds = 15;
                Date timeoutDate = DateUtils.addSeconds(this.adStartTime, timeoutSeconds);

                if (DateUtils.isLaterThan(now, timeoutDate)) {
                    this.logMessage("CONTROL ADS: isItTimeToTimeOut");
                    this.logMessage("now[" + now + "] is after go time of [" + timeoutDate + "]");
                    timedOut = true;
                }
            }
        } catch (Exception ex) {
        }

        return timedOut;
    }

    public boolean hasRefreshInterval() {
        return this.refreshMinutes > 0;
    }
}
