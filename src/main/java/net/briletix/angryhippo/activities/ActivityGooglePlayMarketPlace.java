package net.briletix.angryhippo.activities;

import android.os.Bundle;
import android.os.Handler;

import net.briletix.angryhippo.ApplicationAngryApp;
import net.briletix.angryhippo.components.androidplay.AndroidPlayChecker;
import net.briletix.angryhippo.components.androidplay.AndroidPlayObserver;
import net.briletix.angryhippo.components.androidplay.AndroidPlayRegistry;
import net.briletix.angryhippo.components.systemalert.ActivitySystemAlert;

/**
 * Base activity that registers an AndroidPlayObserver while Android Play is available. It is
 * unregistered in onDestroy.
 */
public class ActivityGooglePlayMarketPlace extends ActivitySystemAlert {

	private AndroidPlayObserver androidPlayHelper;

	private Handler handler; // handler passed to the Android Play observer

	public ActivityGooglePlayMarketPlace() {
		androidPlayHelper = null;
		handler = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// if we are Android PLay enabled, set it up
		AndroidPlayChecker androidPlay = new AndroidPlayChecker();
		// The handler and the helper are created once per instance. The handler is bound to the UI
		// thread that runs onCreate. The context is refreshed on every create.
		if (androidPlay.isAvailable()) {

			if (handler == null) {
				handler = new Handler();
			}

			if (androidPlayHelper == null) {
				androidPlayHelper = new AndroidPlayObserver(this, handler);
			}

			androidPlayHelper.context = getBaseContext();
			AndroidPlayRegistry.register(androidPlayHelper);
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Unregisters only when a helper was registered in onCreate.
		if (androidPlayHelper != null) {
			AndroidPlayRegistry.unregister(androidPlayHelper);
		}

	}

	@Override
	public void onPause() {

		super.onPause();

		ApplicationAngryApp.activityPaused();

	}

	@Override
	public void onResume() {

		super.onResume();

		ApplicationAngryApp.activityResumed();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
