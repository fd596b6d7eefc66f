// Stand-in for the Amazon Mobile Ads SDK's registration (not the real SDK): remembers the app key.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AdRegistration {
    private static String appKey;

    public static void setAppKey(Context context, String key) {
        appKey = key;
    }

    public static void enableLogging(Context context, boolean enabled) {
        Log.i("AdRegistration", "logging " + enabled + " for app key " + appKey);
    }

    public static void enableTesting(Context context, boolean enabled) {
        Log.i("AdRegistration", "testing " + enabled);
    }
}
