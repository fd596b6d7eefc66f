/*
 * Reads the stored purchase record from disk on a background thread, asks MenuController to record
 * it, and if that returns true marks the record savedToCloud and writes it back to disk. When the
 * background work ends, the owning ServiceRecordPurchase is told to stop. The untyped AsyncTask
 * overrides cast their arguments and forward to typed methods.
 */
package net.briletix.angryhippo.components.angrymenu.services;

import android.content.Context;
import android.os.AsyncTask;

import net.briletix.angryhippo.components.angrymenu.actions.ReadPurchaseFromDiskAction;
import net.briletix.angryhippo.components.angrymenu.actions.SavePurchaseToDiskAction;
import net.briletix.angryhippo.components.angrymenu.controller.MenuController;
import net.briletix.angryhippo.components.angrymenu.dto.PurchaseTransactionDto;

class RecordPurchaseTask extends AsyncTask {
	
	final ServiceRecordPurchase service;
	
	RecordPurchaseTask(ServiceRecordPurchase service) {
		super();
		this.service = service;
	}
	
	/**
	 * params[0] must be the Context given to execute; it is returned unchanged so onPostExecute
	 * can hand it on.
	 */
	protected Context runInBackground(Context... params) {
		Context c = params[0];
		MenuController mc = new MenuController();
		try {
			
			PurchaseTransactionDto purchaseRecord = null;
			ReadPurchaseFromDiskAction readAction = new ReadPurchaseFromDiskAction();
			purchaseRecord = readAction.readPurchaseFromDisk(c);

			Boolean result = mc.recordPurchase(c, purchaseRecord);
			this.service.logDebug("recordInAppPurchase returned [" + result + "]");
			
			// Only a true result rewrites the record, so the disk copy changes just when recording
			// succeeded.
			if (result) {
				purchaseRecord.savedToCloud = true;
				(new SavePurchaseToDiskAction()).savePurchaseToDisk(c, purchaseRecord);
			}	

		} catch (Exception ex) {
		}

		return c;
	}
	
	/**
	 * Runs on the main thread after runInBackground returns.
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
