package net.briletix.angryhippo.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

/**
 * Fetches the menu things' icons into the storage icon cache folder when needsDownload says so.
 * Logging is on in this class.
 */
public class ThingDownloadTask extends AsyncTask {
	private boolean debugEnabled = true;
	
	// -----------------------------------------------------------------
	private void logDebug(String debugText) {
		if (debugEnabled) {
			Log.i("BAH", debugText);
		}
	}

	// -----------------------------------------------------------------
	/**
	 * Checks whether the icons of the pending items have to be downloaded
	 *
	 * @return boolean - True for a new user or when a pending item without an icon resource has no cached icon, false otherwise
	 */
	private boolean needsDownload(Context ctx) {
	    // Things with iconRef above zero never trigger a download. The loop stops at the first
	    // missing cached icon. The cache file is named by the last segment of iconName, so
	    // "a/b/icon.png" is looked up as icon.png.
	    AppActions       actioner;
	    MenuState 		 menuState;
	    MenuThing		 thing;
	    boolean			 result;
	    
	    // by default we do NOT need the update
	    result = false;
	    
	    actioner = new AppActions();	
		
		// get the menu state
	    menuState = MenuState.getInstance();
	    
		// a new user always needs the download
		if (actioner.isNewUser(ctx)) 
		{
			// by default we need to sync
			result = true;
		
		} else {
		    // check the icon cache of all pending items
		    for(int i = 0; i < menuState.things.size(); i++)
		    {
		    	// get this thing
		    	thing = menuState.things.get(i);
		    	
		    	// check if this thing has an icon
		    	if (thing.iconRef <= 0 && !(FileUtils.loadDrawable(ctx.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + 
					AppActions.iconCacheDir + File.separator + 
					StringUtils.lastSegment(thing.iconName, File.separator)) != null)) {
							
					// I didn't see my icon file! (whoa!)
					result = true;
					break;
		    	}
		    }
		} 
		
		// return my final response
		return result;
	}
	
	// -----------------------------------------------------------------
	protected Context downloadThings(Context... ctx)
	{
		MenuThing		 thing;
		Context 		 ctxThing;
	    
		// local networkInfo variables
		NetworkInfo networkInfoWiFi;
		NetworkInfo networkInfoMobile;
		
		ctxThing = ctx[0];
		
        // Once a download is needed, every thing's icon is fetched, not only the missing ones. Any
        // exception is logged, and the context is still returned.
        try {
			// see if I have a network connection
			ConnectivityManager connectivityManager = (ConnectivityManager)ctxThing.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfoWiFi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
			// check if a network connection exists
			if (networkInfoWiFi.isAvailable() || networkInfoMobile.isAvailable()) {
				// get the menu state
				MenuState state = MenuState.getInstance();
				
				// determine if the cached icons match what we expect
				if (needsDownload(ctxThing))
				{
					// download each pending media item
					for(int i = 0; i < state.things.size(); i++)
					{
						// create a new thing
						thing = new MenuThing();
						thing.copyFrom(state.things.get(i));
						
						// download icon saving it to the icon cache folder
						FileUtils.downloadFile(thing.iconName, 
								ctxThing, 
								ctxThing.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + 
									AppActions.iconCacheDir);
					}
				}
			}
        } catch (Exception e) {
        	logDebug(e.toString());
        }
		
		// return the result to onPostExecute
		return ctxThing;		
	}

    /**
     * Clearing the field lets onManifestFetched start a new download task.
     */
    protected void onDownloadDone(Context ctx) {
    	// null out the download pointer 
    	AppState.getInstance().downloadTask = null;
    }
    
    protected void onDownloadProgress(String... values) {
    }
	
	@Override
	protected Object doInBackground(Object[] ctx) {
		return downloadThings((Context[])ctx);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) { 
		onDownloadProgress((String[])values); 
	}
	
	@Override
	protected void onPostExecute(Object result) { 
		onDownloadDone((Context) result); 
	}
}
