/*
 * Started service that checks an in-app purchase against the cloud. It requires network access and
 * a configured "checkInAppPurchase" URL that starts with "http". It then reads the purchase from
 * disk, where any read error counts as a null purchase and is rejected. It stops early only when
 * the purchase is valid and already saved to the cloud; an invalid purchase still proceeds. On
 * success it broadcasts START_UNLOCK_APP_SERVICE and runs an UnlockApplicationTask; unlockTask
 * guards against concurrent runs until stopService clears it.
 */
package net.briletix.angryhippo.components.angrymenu.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.actions.ReadPurchaseFromDiskAction;
import net.briletix.angryhippo.components.angrymenu.dto.PurchaseTransactionDto;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

public class ServiceUnlockApplication extends Service {
	
	private UnlockApplicationTask unlockTask = null;
	private boolean debug = false;
	private MenuState appModel = null;
	private Context context = null;
	private String logTag = "";
	public String pendingUrl = "";

	@Override
	public void onCreate() {
		super.onCreate();
		return;
	}

	private void startService() {
		logDebug("_startService");
		// A duplicate start only broadcasts IGNORED, leaving the current task running.
		if (this.unlockTask != null) {
			//ignore, we are already running one of these
			Intent intentForResult = new Intent("EVENT_START_UNLOCK_APP_IGNORED");
			intentForResult.setPackage(getBaseContext().getPackageName());
			sendBroadcast(intentForResult);
			return;
		}

		try {

			if (!AppUtils.isNetworkAvailable(this)) {
				throw new Exception("No network connectivity.  Skipping unlock application service.");
		    }

			String cloudUrl = (new AppActions()).getValue(getBaseContext(), "checkInAppPurchase");

			if (cloudUrl == null) {
				throw new Exception("The cloud pull URL is null.  Exiting.");
			}
			if (StringUtils.toSafeString(cloudUrl).indexOf("http") != 0) {
				throw new Exception("The cloud pull URL is invalid.  Exiting.");
			}

			PurchaseTransactionDto purchase = null;
			// Read failures are swallowed here so they fall into the null check below.
			try {
				purchase = (new ReadPurchaseFromDiskAction()).readPurchaseFromDisk(this);
			} catch (Exception ex) {
				//ignore error
			}

			if (purchase == null) {
				throw new Exception("The purchase record is null. Exiting cloud pull.");
			}
			// Unlike a failed read, an invalid purchase is not rejected; only a valid one already
			// saved to the cloud stops the check.
			if (purchase.isValid() == true) {
				if (purchase.savedToCloud == true) {
					throw new Exception("The purchase record indicates we have already saved.  Exiting cloud pull.");
				}
			}

		} catch (Exception ex) {
		    // Rejection sends IGNORED followed by the STOP broadcast from stopService.
		    Intent intentForResult = new Intent("EVENT_START_UNLOCK_APP_IGNORED");
		    intentForResult.setPackage(getBaseContext().getPackageName());
		    sendBroadcast(intentForResult);
		    stopService();
		    return;
		}

		appModel = MenuState.getInstance();
		context = getBaseContext();
		Intent intentForResult;		
		intentForResult = new Intent("EVENT_START_UNLOCK_APP_SERVICE");
		intentForResult.setPackage(getBaseContext().getPackageName());
		sendBroadcast(intentForResult);
		this.unlockTask = new UnlockApplicationTask(this);
		this.unlockTask.execute(new Context[]{this});

	}

	@Override
	public void onStart(Intent intent, int startId) {
		logDebug("onStart pre 2.0");
		startService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logDebug("onStart");
		startService();
		return Service.START_NOT_STICKY;
	}

	/**
	 * logTag is computed once, on the first debug log, then reused for later calls.
	 */
	private void logDebug(String value) {
		if (debug) {
			if (logTag.equals("")) {
				logTag = this.getClass().getName();
		        if (logTag == null) { logTag = "Unknown Class"; }        	
		        logTag = (logTag.equals("") == true ? "Unknown Class" : logTag);
		        logTag = StringUtils.lastSegment(logTag, ".");
			}
			Log.i(logTag, value);
		}
	}
	
	final void stopService() {
		logDebug("_stopService");
		// Clearing unlockTask allows the next start request to run.
		unlockTask = null;
		Intent intentForResult;
		intentForResult = new Intent("EVENT_STOP_UNLOCK_APP_SERVICE");
	    intentForResult.setPackage(getBaseContext().getPackageName());
	    sendBroadcast(intentForResult);
	    stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
