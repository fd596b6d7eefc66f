package net.briletix.angryhippo.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import net.briletix.angryhippo.action.ActionMapLoader;
import net.briletix.angryhippo.action.SaveNewIndicator;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.actions.LoadThingsAction;
import net.briletix.angryhippo.components.angrymenu.actions.ParseThingManifestAction;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.components.utils.HttpUtils;
import net.briletix.angryhippo.components.utils.XmlUtils;
import net.briletix.angryhippo.state.AppState;

import org.w3c.dom.Document;

public class ManifestFetchTask extends AsyncTask {
	private boolean debugEnabled = false;
	
	private void logDebug(String debugText) {
		if (debugEnabled) {
			Log.i("BAH", debugText);
		}
	}

	/**
	 * Downloads the manifest. When it yields at least one thing, the method saves it as
	 * storage/manifest.xml and reloads the things and the action map. Every failure is logged, and
	 * the context is still returned so onPostExecute runs.
	 */
	protected Context fetchManifest(Context... ctx) {
		Context			 ctxManifest;
		String 			 strManifestXml;
		Document	 	 xmlManifest;
		String			 strFileName;
	    
		logDebug("DOWNLOADING MANIFEST! now in background.");
		
		// download the update app manifest
		ctxManifest = ctx[0];
		
        try {		
        	// network connection
			NetworkInfo networkInfoWiFi;
			NetworkInfo networkInfoMobile;
			
			// see if I have a network connection
			ConnectivityManager connectivityManager = (ConnectivityManager)ctxManifest.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfoWiFi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
			// check if a network connection exists
			if (networkInfoWiFi.isAvailable() || networkInfoMobile.isAvailable()) {
				// url of the manifest
				String manifestUrl = new AppActions().getValue(ctxManifest, "manifestURL");

		        // is it safe to call?
				if (manifestUrl.indexOf("http") == 0) {
					 strManifestXml = HttpUtils.postForm(manifestUrl, new AppActions().buildParams(ctxManifest));
					 xmlManifest = XmlUtils.parseDocument(strManifestXml);
					 
					 // do something with the XML
					 if (xmlManifest != null)
					 {
						 ArrayList things = null;
						 
						 // A parse exception leaves things null, which skips saving and loading
						 // below.
						 try {
							 things = new ParseThingManifestAction().parseThingManifest(ctxManifest, xmlManifest);
						 } catch (Exception e) {
							 logDebug("EXCEPTION: " + e.toString());
						 }
						 
						 if (things != null && things.size() >= 1) 
						 {
							// A failed write is always logged, not only in debug, and loading
							// still goes ahead.
							try {
								// save the manifest to storage
								strFileName = ctxManifest.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + "/manifest.xml"; 
								
								File file = new File(strFileName);  
				    			file.getParentFile().mkdirs();  
				    			
				    			FileUtils.writeFile(strFileName, strManifestXml);
							} catch (Exception e) {
								Log.i("BAH", e.toString());
							}
												
									// NOTE: SUCCESS ... load the menu
						     		int startCount = MenuState.getInstance().things.size();
									// startCount is taken before the load so growth can be
									// measured. Example: 3 things before and 5 after saves the new
									// indicator; an equal or smaller count does not.
									new LoadThingsAction().loadThings(ctxManifest);
	
			        				// NOTE: new things were loaded
				        			if (MenuState.getInstance().things.size() > startCount)  { 
										// NOTE: save the new indicator
				            			new SaveNewIndicator().saveNewIndicator(ctxManifest);
				        			}
				        			
				        			// NOTE: load the action map as well
				        			ActionMapLoader actionLoader = new ActionMapLoader();
				        			AppState.getInstance().manifestThings = actionLoader.loadActionMap(ctxManifest);
				        	} 
				     }
				} 
			}
        } catch (Exception e) {
        	logDebug(e.toString());
        }
		
		// return the result to onPostExecute
		return ctxManifest;		
	}

    /**
     * Runs on the UI thread after every fetch, successful or not. It sets lastManifestDate to now
     * plus five minutes, starts a ThingDownloadTask unless one is already set, asks the UI to
     * refresh, and clears manifestTask last.
     */
    protected void onManifestFetched(Context ctx) {
    	AppState         appState;
    	
    	appState = AppState.getInstance();
    	
    	// NOTE: store the manifest date five minutes ahead
	    appState.lastManifestDate = DateUtils.addMinutes(DateUtils.now(), 5);
    	
    	try {
    		// check if a network download is in progress
    		if (appState.downloadTask == null) {
				// NOTE: try to download the thing in the background
		    	appState.downloadTask = new ThingDownloadTask();
		    	// Passed as Context[] because ThingDownloadTask casts its whole parameter array.
		    	appState.downloadTask.execute(new Context[]{ctx});	    			
    		}
    		
    		// NOTE: tell the UI to refresh its things
    		Intent intDownloadBroadcast = new Intent("EVENT_REFRESH_THINGS");
    		// Limits the broadcast to this app's receivers.
    		intDownloadBroadcast.setPackage(ctx.getPackageName());
    		ctx.sendBroadcast(intDownloadBroadcast);
		} catch (Exception e) { ; }
    	
    	// clear the task
    	appState.manifestTask = null;
    }
    
    protected void onManifestProgress(String... values) {
    }
	
	@Override
	protected Object doInBackground(Object[] ctx) {
		return fetchManifest((Context[])ctx);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) { 
		onManifestProgress((String[])values); 
	}
	
	@Override
	protected void onPostExecute(Object result) { 
		onManifestFetched((Context) result); 
	}
}
