/*
 * Started service that records an in-app purchase. It checks that the network is available, that
 * the configured "recordInAppPurchase" URL begins with "http", and that the purchase read from
 * disk is valid and not yet saved to the cloud. If so, it runs a RecordPurchaseTask with itself as
 * the Context. All outcomes are broadcast to this package: START_RECORD_PURCHASE_IGNORED on
 * rejection, START_RECORD_PURCHASE_SERVICE on launch and STOP_RECORD_PURCHASE_SERVICE from
 * stopService. recordTask acts as a single-run guard: it is set when a task launches and cleared
 * in stopService.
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

public class ServiceRecordPurchase extends Service {
	
	private RecordPurchaseTask recordTask = null;
	private boolean debug = false;
	private MenuState appModel = null;
	private Context context = null;
	public PurchaseTransactionDto purchaseRecord = null;
	public String pendingUrl = "";

	@Override
	public void onCreate() {
		super.onCreate();
		return;
	}

	private void startService() {
		logDebug("_startService");
		// A start request while a task is set is only answered with IGNORED; the service is not
		// stopped, so the running task is left alone.
		if (this.recordTask != null) {
			logDebug("ignoring start request.");
			//ignore, we are already running one of these
			Intent intentForResult = new Intent("EVENT_START_RECORD_PURCHASE_IGNORED");
			intentForResult.setPackage(getBaseContext().getPackageName());
			sendBroadcast(intentForResult);
			return;
		}

		// Every failed check throws and lands in the single catch below, so all rejections share
		// one exit path.
		try {

			if (!AppUtils.isNetworkAvailable(this)) {
		    	throw new Exception("No network connectivity. Skipping Record Purchase attempt.");
		    }

			String cloudUrl = (new AppActions()).getValue(getBaseContext(), "recordInAppPurchase");
			PurchaseTransactionDto purchase = (new ReadPurchaseFromDiskAction()).readPurchaseFromDisk(this);

			if (cloudUrl == null) {
				throw new Exception("The cloud push URL is null.  Exiting.");
			}
			// Requires "http" at position 0, so a URL with a leading space or another scheme is
			// rejected.
			if (StringUtils.toSafeString(cloudUrl).indexOf("http") != 0) {
				throw new Exception("The cloud push URL is invalid.  Exiting.");
			}
			if (purchase == null) {
				throw new Exception("The purchase record is null. Exiting cloud push.");
			}
			if (purchase.isValid() != true) {
				throw new Exception("The purchase record is not valid.  Exiting cloud push.");
			}
			// Because of the check above, purchase is always valid here, so only savedToCloud
			// decides this branch.
			if (purchase.isValid() == true) {
				if (purchase.savedToCloud == true) {
					throw new Exception("The purchase record indicates we have already saved.  Exiting cloud push.");
				}
			}

		} catch (Exception ex) {
			// Rejection sends IGNORED and then stopService, which also sends STOP, so listeners
			// receive both events.
			logDebug("ignoring start request because [" + ex.toString() + "]");
		    Intent intentForResult = new Intent("EVENT_START_RECORD_PURCHASE_IGNORED");
		    intentForResult.setPackage(getBaseContext().getPackageName());
		    sendBroadcast(intentForResult);
		    stopService();
		    return;
		}

		appModel = MenuState.getInstance();
		context = getBaseContext();
		Intent intentForResult;		
		intentForResult = new Intent("EVENT_START_RECORD_PURCHASE_SERVICE");
		intentForResult.setPackage(getBaseContext().getPackageName());
		sendBroadcast(intentForResult);
		this.recordTask = new RecordPurchaseTask(this);
		// The service is passed as the task's only Context parameter.
		this.recordTask.execute(new Context[]{this});

		logDebug("thread started.");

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
		// START_NOT_STICKY: a killed service is not recreated until someone starts it again.
		return Service.START_NOT_STICKY;
	}

	/**
	 * The tag is the class name after its last "."; nothing is logged unless debug is true.
	 */
	final void logDebug(String value) {
		if (debug) {
	        String tag = this.getClass().getName();
	        if (tag == null) { tag = "Unknown Class"; }        	
	        tag = (tag.equals("") == true ? "Unknown Class" : tag);
	        tag = StringUtils.lastSegment(tag, ".");
	        Log.i(tag, value);
		}
	}
	
	/**
	 * Clearing recordTask lets a later start request launch a new task; package-private so classes
	 * in this package can call it.
	 */
	final void stopService() {
		logDebug("_stopService");
		recordTask = null;
		Intent intentForResult;		
		intentForResult = new Intent("EVENT_STOP_RECORD_PURCHASE_SERVICE");
	    intentForResult.setPackage(getBaseContext().getPackageName());
	    sendBroadcast(intentForResult);
	    stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
