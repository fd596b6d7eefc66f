/*
 * Fetches a check-in purchase through MenuController on a background thread and, if the record's
 * isValid returns true, saves it to disk and broadcasts EVENT_APPLICATION_IS_UNLOCKED_SERVICE to
 * the app's own package. When the background work ends, the owning ServiceUnlockApplication is
 * told to stop. The untyped AsyncTask overrides cast and forward to typed methods.
 */
package net.briletix.angryhippo.components.angrymenu.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import net.briletix.angryhippo.components.angrymenu.actions.SavePurchaseToDiskAction;
import net.briletix.angryhippo.components.angrymenu.controller.MenuController;
import net.briletix.angryhippo.components.angrymenu.dto.PurchaseTransactionDto;

class UnlockApplicationTask extends AsyncTask {
	
	final ServiceUnlockApplication service;
	
	UnlockApplicationTask(ServiceUnlockApplication service) {
		super();
		this.service = service;
	}
	
	protected Context runInBackground(Context... params) {
		
		Context c = params[0];
		
		MenuController controller = new MenuController();
		PurchaseTransactionDto purchaseRecord = controller.fetchCheckInPurchase(c);

		// saveToDisk becomes true only when isValid returns true.
		Boolean saveToDisk = false;
		if (purchaseRecord.isValid() == true) {
			saveToDisk = true;
		}

		if (saveToDisk) {
			// Saving and broadcasting share one try, so if the save throws, the unlocked broadcast
			// is skipped and c is still returned.
			try {
				SavePurchaseToDiskAction a = new SavePurchaseToDiskAction();
				a.savePurchaseToDisk(c, purchaseRecord);
				Intent intentForResult;
				intentForResult = new Intent("EVENT_APPLICATION_IS_UNLOCKED_SERVICE");
				// The package comes from the service's base context while the broadcast is sent
				// through c.
				intentForResult.setPackage(this.service.getBaseContext().getPackageName());
				c.sendBroadcast(intentForResult);
			} catch (Exception ex) {
				// ignore error
			}
		}

		return c;
	}
	
	/**
	 * Runs on the main thread once runInBackground returns, whether or not anything was saved.
	 */
	protected void onTaskComplete(Context context) {
		service.stopService();
	}
	
	protected void onProgress(String... values) {
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return runInBackground((Context[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onTaskComplete((Context)result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		onProgress((String[])values);
	}
	
}
