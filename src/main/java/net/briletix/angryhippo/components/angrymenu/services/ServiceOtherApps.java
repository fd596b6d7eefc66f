/*
 * A started service that checks for a network and an "otherAppsURL" value beginning with "http".
 * If both pass, it broadcasts EVENT_START_OTHER_APPS_SERVICE and runs an OtherAppsTask; otherwise
 * it broadcasts EVENT_START_OTHER_APPS_IGNORED and stops. The otherAppsTask field marks a run in
 * progress, and stopService clears it, broadcasts EVENT_STOP_OTHER_APPS_SERVICE and stops the
 * service. Every broadcast is limited to the app's own package.
 */
package net.briletix.angryhippo.components.angrymenu.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.utils.AppUtils;

public class ServiceOtherApps extends Service {
	
	/**
	 * Non-null from launch until stopService runs; while set, new start requests are ignored.
	 */
	private OtherAppsTask otherAppsTask = null;
	/**
	 * While false, logDebug writes nothing.
	 */
	boolean debug = false;
	public String pendingUrl = "";

	@Override
	public void onCreate() {
		super.onCreate();
		return;
	}

	private void startService() {
		logDebug("_startService");
		String cloudUrl = null;

		// A repeat start only broadcasts the ignored event; the running task and the service are
		// left as they are.
		if (otherAppsTask != null) {
			//ignore, we are already running one of these
			Intent intentForResult = new Intent("EVENT_START_OTHER_APPS_IGNORED");
			intentForResult.setPackage(getBaseContext().getPackageName());
			sendBroadcast(intentForResult);
			return;
		}

		try {

			if (!AppUtils.isNetworkAvailable(ServiceOtherApps.this)) {
		    	throw new Exception("There is no network connectivity right now, can not get 'otherApps' data.");
		    }

			cloudUrl = (new AppActions()).getValue(getBaseContext(), "otherAppsURL");
			if (cloudUrl == null) {
				throw new Exception("The 'otherAppsURL' could not be found in the appInfo.");
			}
			if (cloudUrl == "") {
				throw new Exception("The 'otherAppsURL' could not be found in the appInfo.");
			}
			// indexOf must be exactly 0, so "httpx" passes while "xhttp" gives 1 and is rejected.
			if (cloudUrl.indexOf("http") != 0) {
				throw new Exception("The 'otherAppsURL' could not be found in the appInfo.");
			}

		} catch (Exception ex) {
		    // Every failed check lands here: the ignored event is sent and the service stops
		    // without launching a task.
		    Intent intentForResult = new Intent("EVENT_START_OTHER_APPS_IGNORED");
		    intentForResult.setPackage(getBaseContext().getPackageName());
		    sendBroadcast(intentForResult);
		    stopService();
		    return;
		}

		Intent intentForResult;		
		intentForResult = new Intent("EVENT_START_OTHER_APPS_SERVICE");
		intentForResult.setPackage(getBaseContext().getPackageName());
		sendBroadcast(intentForResult);
		// The service is passed both as owner and as the Context argument.
		this.otherAppsTask = new OtherAppsTask(this);
		this.otherAppsTask.execute(new Context[]{this});

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Both start entry points funnel into startService.
		logDebug("onStart pre 2.0");
		startService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logDebug("onStart");
		startService();
		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return Service.START_NOT_STICKY;
	}

	final void logDebug(String value) {
		if (debug) {
			Log.i("BAH", value);
		}
	}
	

	final void stopService() {
		logDebug("_stopService");
		// Clearing the field lets a later start request launch a new task.
		otherAppsTask = null;
		Intent intentForResult;
		intentForResult = new Intent("EVENT_STOP_OTHER_APPS_SERVICE");
	    intentForResult.setPackage(getBaseContext().getPackageName());
	    sendBroadcast(intentForResult);
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is driven only by start requests.
		return null;
	}

}
