/*
 * Loads the list of other apps in the background and persists it. runInBackground asks a
 * MenuController to load the list into the shared MenuState singleton. When the load reports true,
 * it prunes and saves the list. When the save reports a change, it broadcasts
 * EVENT_OTHER_APPS_HAVE_CHANGED to this app's package only. onPostExecute then tells the owning
 * service to stop, whatever the outcome. The raw AsyncTask overrides at the bottom cast their
 * arguments and delegate to the typed methods.
 */
package net.briletix.angryhippo.components.angrymenu.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import net.briletix.angryhippo.components.angrymenu.actions.ReadOtherAppFromDiskAction;
import net.briletix.angryhippo.components.angrymenu.controller.MenuController;
import net.briletix.angryhippo.components.angrymenu.dto.OtherAppDto;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;

class OtherAppsTask extends AsyncTask {
	
	final ServiceOtherApps service;
	
	OtherAppsTask(ServiceOtherApps service) {
		super();
		this.service = service;
	}
	
	/**
	 * Returns the same Context it was given so onTaskComplete receives it; an empty params array
	 * throws on params[0].
	 */
	protected Context runInBackground(Context... params) {
		
		MenuController c = new MenuController();
		Context context = params[0];
		
		Boolean collectOtherApps = c.loadOtherApps(context);
		service.logDebug("collectOtherApps returned [" + String.valueOf(collectOtherApps) + "]");
		service.logDebug("the model now has [" + String.valueOf(MenuState.getInstance().otherApps.size()) + "] items in it.");
		// Pruning and saving happen only after a successful load; a false result leaves the loaded
		// state unsaved and sends no broadcast.
		if (collectOtherApps) {
			service.logDebug("listOfOtherApps limiting happening");
			c.pruneOtherApps();
			service.logDebug("the model now has [" + String.valueOf(MenuState.getInstance().otherApps.size()) + "] items in it.");
			Boolean hasChanged = c.saveOtherApps(context);
			// Debug-only dump of the stored records at indexes 0 and 1; any exception, such as a
			// missing record, is swallowed so logging never aborts the task.
			if (this.service.debug) {
				try {
					OtherAppDto otherApp = null;
					ReadOtherAppFromDiskAction rac = new ReadOtherAppFromDiskAction();
					service.logDebug("########################################");
					service.logDebug("############### ON DISK ################");
					service.logDebug("########################################");
					otherApp = rac.readOtherAppFromDisk(context, 0);
					service.logDebug(otherApp.toString());
					otherApp = rac.readOtherAppFromDisk(context, 1);
					service.logDebug(otherApp.toString());
					service.logDebug("########################################");
					service.logDebug("############### ON DISK ################");
					service.logDebug("########################################");
				} catch (Exception ex) {
					//do nothing
				}
			}
			if (hasChanged) {
				// setPackage restricts delivery to receivers inside this application.
				Intent intentForResult = new Intent("EVENT_OTHER_APPS_HAVE_CHANGED");
				intentForResult.setPackage(service.getBaseContext().getPackageName());
				service.sendBroadcast(intentForResult);
			}
		}
		
		return context;
	}
	
	/**
	 * Runs on the main thread after runInBackground returns, so the service is stopped only once
	 * the work is done.
	 */
	protected void onTaskComplete(Context context) {
		service.stopService();
	}
	
	protected void onProgress(String... values) {
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// The cast succeeds only if execute was given an array created as Context[]; any other
		// array type throws ClassCastException.
		return runInBackground((Context[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onTaskComplete((Context)result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// Same cast rule: publishProgress must pass a String[] or this throws.
		onProgress((String[])values);
	}
	
}
