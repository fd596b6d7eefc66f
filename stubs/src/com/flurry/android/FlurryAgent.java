// Stand-in for the Flurry analytics SDK (not the real SDK): logs what would be sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end");
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.i(TAG, "capture uncaught exceptions " + capture);
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
