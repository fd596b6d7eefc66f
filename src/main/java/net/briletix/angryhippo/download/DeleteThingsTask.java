/*
 * Deletes the files of the thing held in MenuState.processingThing off the UI thread, then tells
 * the UI. doInBackground passes the first context to deleteThings, which returns it so
 * onPostExecute can broadcast completion and clear AppState.deleteTask.
 */
package net.briletix.angryhippo.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.state.AppState;

public class DeleteThingsTask extends AsyncTask {
	private boolean debugEnabled = false;
	
	private void logDebug(String debugText) {
		if (debugEnabled) {
			Log.i("BAH", debugText);
		}
	}

	protected Context deleteThings(Context... ctx) {
	    MenuState 		 menuState;
		Context			 ctxParent;

		// get a handle on the state
		menuState     = MenuState.getInstance();
		
		ctxParent = ctx[0];
				
			try {
				// remove the cart's files
				new AppActions().removeFiles(ctxParent, menuState.processingThing);
			} catch (Exception e) {
				// A failed removal is only logged, so the completion broadcast still goes out.
				logDebug(e.toString());
			}
		
		// return the result to onPostExecute
		return ctxParent;
	}

    protected void onThingsDeleted(Context ctx) {
        // get the app state
    	AppState appState =AppState.getInstance();
    	
    	// notify
    	logDebug("Thing delete complete.");
    	
    	// send intent to UI
		Intent intDownloadBroadcast = new Intent("EVENT_TASK_THING_DELETE_COMPLETE");
		// Limits delivery to receivers inside this app's own package.
		intDownloadBroadcast.setPackage(ctx.getPackageName());
		ctx.sendBroadcast(intDownloadBroadcast);

		// clear the task from the app state
		appState.deleteTask = null;
    }
    
    protected void onDeleteProgress(String... values) {
    }
	
	@Override
	protected Object doInBackground(Object[] ctx) {
		// Only the first parameter is used, passed on as a one-element varargs array.
		return deleteThings((Context) ctx[0]);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) { 
		onDeleteProgress((String[])values); 
	}
	
	@Override
	protected void onPostExecute(Object result) { 
		onThingsDeleted((Context) result); 
	}
}
