// Stand-in for the Amazon Mobile Ads SDK's banner view (not the real SDK): an empty view
// whose loadAd answers the listener on the main thread with a loaded, empty ad.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View {

    public enum AdSize { AD_SIZE_320x50, AD_SIZE_300x250, AD_SIZE_600x90, AD_SIZE_728x90 }

    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdLoaded(this, new AdProperties());
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
