/*
 * Populates the shared gameState with the app's property lists, read from raw resources, and then
 * with the action map. Loading happens once: once the tested lists are non-empty, later calls do
 * nothing.
 */
package net.briletix.angryhippo.action;

import android.content.Context;

import net.briletix.angryhippo.R;
import net.briletix.angryhippo.components.angrymenu.actions.ConfigLoader;

/**
 * LoadPlists is responsible for restoring the core lists required by AngryHippo.
 *
 */
public class LoadPlists extends TimedLogger {

	public LoadPlists(){
		this.enabled = false;
	}
	
	
	/**
	 * Loads the plists that makes up the entire angry hippo product, along with the app group list.
	 * 
	 * @param context
	 * @throws Exception
	 */
	public void loadPlists(Context context) throws Exception {
		
		// A null context is logged and rejected before any resource is read.
		if(context==null){
			log("STOP! You must provide a context before you can execute this action.");
			throw new Exception("This action requires a context.");
		}
		
		// Only these two lists serve as the loaded flag, so if either is empty every list below is
		// loaded again, including ones already filled.
		if(this.gameState.appInfoPlist.size()==0 || this.gameState.angryAppPlist.size()==0){	
			log("Loading the angryapp_plist into memory.");
			this.gameState.angryAppPlist.loadFromResource(context, AppConstants.basePackage, R.raw.class);
			this.gameState.angryAppAndroidPlist.loadFromResource(context, AppConstants.androidPackage, R.raw.class);

			log("Loading the appinfo_plist into menu memory.");
			this.gameState.appInfoPlist.loadFromResource(context, ConfigLoader.appInfoPlistName, R.raw.class);
			this.gameState.appInfoAndroidPlist.loadFromResource(context, ConfigLoader.appInfoAndroidPlistName, R.raw.class);

			log("Loading override_plist into memory.");
			this.gameState.overridePlist.loadFromResource(context, "override", R.raw.class);
			this.gameState.appleInfoPlist.loadFromResource(context, "apple_info", R.raw.class);

			log("Loading into memory the appGroups found in the appinfo object.");
			// The action map is built last, after the lists are in memory, and replaces whatever
			// manifestThings held.
			ActionMapLoader am = new ActionMapLoader();
			this.gameState.manifestThings =  am.loadActionMap(context);
		}
	}
}
