/*
 * Drives the menu. initMenu copies the caller's DTOMenuState into the shared MenuState singleton
 * and runs the loaders in turn. It then restores the selected thing through loadThing and
 * broadcasts that it is ready. loadThing matches a thing against the catalogs in AppState, falls
 * back to the first manifest entry that has a catalog, and saves the result to disk. The purchase
 * and other-apps methods first require Wi-Fi or mobile to be available and read their URL from
 * AppActions. They report failure through their return value instead of throwing, and the service
 * starters ignore any start error.
 */
package net.briletix.angryhippo.components.angrymenu.controller;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.actions.ActionSaveSelectedThingToDisk;
import net.briletix.angryhippo.components.angrymenu.actions.ConfigLoader;
import net.briletix.angryhippo.components.angrymenu.actions.InAppPurchaseChecker;
import net.briletix.angryhippo.components.angrymenu.actions.LoadInfoCollectionAction;
import net.briletix.angryhippo.components.angrymenu.actions.LoadThingsAction;
import net.briletix.angryhippo.components.angrymenu.actions.OtherAppsParser;
import net.briletix.angryhippo.components.angrymenu.actions.ParseThingManifestAction;
import net.briletix.angryhippo.components.angrymenu.actions.PostPurchaseToCloudAction;
import net.briletix.angryhippo.components.angrymenu.actions.ReadSelectedThingFromDiskAction;
import net.briletix.angryhippo.components.angrymenu.actions.SaveOtherAppsToDiskAction;
import net.briletix.angryhippo.components.angrymenu.actions.ThingManifestReader;
import net.briletix.angryhippo.components.angrymenu.actions.ThingsLoader;
import net.briletix.angryhippo.components.angrymenu.actions.XmlDownloader;
import net.briletix.angryhippo.components.angrymenu.catalog.MenuMedia;
import net.briletix.angryhippo.components.angrymenu.dto.DTOMenuState;
import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.angrymenu.dto.PurchaseTransactionDto;
import net.briletix.angryhippo.components.angrymenu.services.ServiceOtherApps;
import net.briletix.angryhippo.components.angrymenu.services.ServiceRecordPurchase;
import net.briletix.angryhippo.components.angrymenu.services.ServiceUnlockApplication;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.sound.MusicPlayer;
import net.briletix.angryhippo.components.openuuid.OpenUuidChecker;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;
import net.briletix.angryhippo.action.LaunchCounter;

import org.w3c.dom.Document;

public class MenuController
{
	/**
	 * Shared MenuState singleton, so every MenuController instance reads and writes the same menu
	 * state.
	 */
	private MenuState menuState;
	
	public MenuController()
	{
		this.menuState = MenuState.getInstance();
	}
	
	/**
	 * Used by loadThing to build the key passed to fromMap; for example "Angry Hippo" becomes
	 * "AngryHippo" before toSafeString is applied.
	 */
	public String normalizeKey( String key )
	{
		// Remove spaces from the thing key.
		return StringUtils.toSafeString( StringUtils.replace( key, " ", "" ) );
	}
	
	public void pruneOtherApps()
	{
		// keep two randomly chosen entries, or none if there are fewer than two
		if( this.menuState.otherApps.size() > 2 )
		{
			// Each pass seeds a new Random from the current time and removes one entry at a random
			// index below the current size, so the loop ends when exactly two remain; a list of
			// exactly two is left as it is.
			while( this.menuState.otherApps.size() != 2 )
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(DateUtils.now());
				long seed = cal.getTime().getTime();
				int maxLength = this.menuState.otherApps.size();
				int randomIndex = new Random(seed).nextInt(maxLength);
				this.menuState.otherApps.remove(randomIndex);
			}
		}
		else if( this.menuState.otherApps.size() < 2 )
		{
			this.menuState.otherApps = new ArrayList();
		}
	}

	public void startRecordPurchaseService(Context context)
	{
		// The intent is limited to this app's package, and any exception from startService is
		// swallowed, so callers cannot tell whether the service started.
		Intent i = new Intent(context, ServiceRecordPurchase.class);
		i.setPackage(context.getPackageName());
		try
		{
			context.startService(i);
		}
		catch (Exception exception) {}
	}
	
	public void startUnlockService(Context context)
	{
		Intent i = new Intent(context, ServiceUnlockApplication.class);
		i.setPackage(context.getPackageName());
		try
		{
			context.startService(i);
		}
		catch (Exception exception) {}
	}
	
	// ################################################
	// ##  INITIALIZE THE MENU ########################
	// ################################################
	public void initMenu( Context context, DTOMenuState state )
	{
		MenuState angryMenuState = this.menuState;
		try
		{
			// These checked exceptions reach the outer catch and are rethrown unchanged to the
			// caller, unlike the loader failures below, which are absorbed.
			if( state == null ) throw new Exception("ERROR: you must supply a DTOAngryMeny object to execute this method.");
			if( context == null ) throw new Exception("ERROR: you must supply a Context object to execute this method.");
			
			angryMenuState.upgradeEnabled = state.upgradeEnabled;
			// The DTO's pending flag is stored as purchasesLoaded.
			angryMenuState.purchasesLoaded = state.pending;
			angryMenuState.statsText = state.statsText;
			angryMenuState.rawClass = state.rawClass;
			angryMenuState.stringClass = state.stringClass;
			angryMenuState.idClass = state.idClass;
			angryMenuState.drawableClass = state.drawableClass;
			
			// load app properties
			try
			{
				// Each loader has its own try block, so a failure in one does not stop the ones
				// after it.
				ConfigLoader configLoader = new ConfigLoader();
				configLoader.load(context, state);
			}
			catch(Exception exception) { }
			
			try {
				ThingsLoader thingsLoader = new ThingsLoader();
				thingsLoader.load(context, state);
			}
			catch( Exception ex)
			{
			}
			
			try
			{
				// LoadThingsAction runs only as a fallback when ThingsLoader left the things list
				// empty.
				if (angryMenuState.things.size() == 0)
				{
					LoadThingsAction loadThingsAction = new LoadThingsAction();
					loadThingsAction.loadThings(context);
				}
			}
			catch (Exception exception) { }
			
			try
			{
				LoadInfoCollectionAction actionLoadInfo = new LoadInfoCollectionAction();
				actionLoadInfo.loadInfoCollection(context);
			}
			catch (Exception exception ){}
			
			// load important data
			try
			{
				ReadSelectedThingFromDiskAction actReadThing = new ReadSelectedThingFromDiskAction();
				MenuThing selectedThing = actReadThing.readSelectedThingFromDisk(context);
				// set selected thing on controller
				selectedThing = !selectedThing.isValid() ? null : selectedThing;
				this.loadThing(context, selectedThing);
				
				// announce it
				Intent i = new Intent("EVENT_SELECTED_THING_HAS_INITILIZED");
				i.setPackage(context.getPackageName());
				context.sendBroadcast(i);
				
				// init the music player and load the tock sound
				MusicPlayer musicPlayer = new MusicPlayer();
			    musicPlayer.init(context, state.rawClass);
			    musicPlayer.loadSound("app_tock");
			}
			catch (Exception exception) { Log.i("BAH", exception.toString()); }
		}
		catch (Throwable throwable)
		{
			// the argument checks above propagate to the caller
			throw rethrow(throwable);
		}
	}
	
	// ################################################
	// ##  SELECT A THING ############################
	// ################################################
	// to change to a different thing use this method.
	public void loadThing( Context context, MenuThing thing )
	{
		// A thing counts as valid only when it is non-null, has a non-empty title, and that title
		// is a key in AppState's manifestThings.
		boolean thingIsValid = false;
		MenuMedia thingCatalog = null;
		
		// initialize selected thing for plist catalog
		if( thing != null )
		{
			if( !thing.title.equals("") )
			{
				thingCatalog = (MenuMedia) AppState.getInstance().manifestThings.get(thing.title);
				if( thingCatalog != null ) {
					this.menuState.catalog = thingCatalog;
					this.menuState.selected = new MenuThing();
					// The selection is a fresh copy, so later changes to the caller's object do
					// not reach menuState.
					this.menuState.selected.copyFrom( thing );
					thingIsValid = true;
				}
			}
		}
		
		if( thingIsValid == false )
		{
			try
			{
				// Fallback: read and parse the thing manifest, then take the first entry whose
				// title has a catalog in AppState.
				ThingManifestReader thingManifest = new ThingManifestReader();
				Document xmlThingManifest = thingManifest.readThingManifest(context);	
				ParseThingManifestAction actParseThingManifest = new ParseThingManifestAction();
				ArrayList things = actParseThingManifest.parseThingManifest(context, xmlThingManifest);
				for( int i = 0; i < things.size(); i++ )
				{
					MenuThing menuThing = new MenuThing();
					menuThing.copyFrom((MenuThing)things.get(i));
					// get the thing catalog that matches this name
					thingCatalog = (MenuMedia) AppState.getInstance().manifestThings.get(menuThing.title);
					if( thingCatalog != null )
					{
						// The selection is built from the catalog map rather than from the parsed
						// entry, keyed by the catalog's "name" with spaces removed.
						String thingKey = this.normalizeKey(StringUtils.toSafeString(thingCatalog.get("name")));
						this.menuState.selected = new MenuThing();
						this.menuState.selected.fromMap( thingCatalog, thingKey );
						this.menuState.catalog = thingCatalog;
						// If no entry matches, or reading fails, the previous selected and catalog
						// values in menuState stay as they were.
						break;
					}
				}
			}
			catch( Exception ex )
			{
				Log.i("BAH", ex.toString());
			}
		}
		else
		{
			// The launch count is incremented only when the requested thing was accepted directly,
			// not on the fallback path.
			new LaunchCounter().incrementLaunchCount();
		}
		
		// write selected thng to disk
		try
		{
			// The selection is saved on both paths, including when the fallback found nothing.
			ActionSaveSelectedThingToDisk actSaveThing = new ActionSaveSelectedThingToDisk();
			actSaveThing.execute(context);
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		
		// flurry
		AppState appState = AppState.getInstance();
		if( appState.flurryEnabled )
		{
			// The title comes from menuState.selected, so it reflects the fallback choice when the
			// requested thing was rejected.
			FlurryAgent.logEvent( "Load: " + menuState.selected.title );
		}
	}
		
	// ############################################
	// ## Post a purchase to your cloud ##
	// ############################################
	public boolean recordPurchase(Context context, PurchaseTransactionDto trans)
	{
		boolean cloudSuccess = false;
		String url = "";
	
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
	        // At least one of the Wi-Fi and mobile networks must report available; otherwise
	        // nothing is posted and the result stays false.
	        if (networkInfo.isAvailable() || mobileInfo.isAvailable())
	        {
				AppActions appActions = new AppActions();
				url = appActions.getValue(context, "recordInAppPurchase");
				// A URL that is null or does not start with "http" throws into the outer catch, so
				// the method returns false.
				if( url == null || url == "" || !url.startsWith("http") )
				{
					throw new Exception("Record in app purchase has an invalid url.");
				}
				else
				{
					try
					{
						PostPurchaseToCloudAction action = new PostPurchaseToCloudAction();
						// The result is true only when the post action itself returns true; every
						// exception leaves it false.
						cloudSuccess = action.postPurchaseToCloud(url, trans, context);
					} 
					catch (Exception exception) { }
				}	
	        }
		}
		catch(Exception ex) { }
		return cloudSuccess;
	}
	
	public void onStart(Context context) { }
	
	public void startOtherAppsService(Context context)
	{
		// start the other apps service
		Intent i = new Intent(context, ServiceOtherApps.class);
		// As with the other service starters, the intent is package-scoped and start errors are
		// ignored.
		i.setPackage(context.getPackageName());
		try
		{
			context.startService(i);
		}
		catch (Exception exception) {}
	}
	public boolean saveOtherApps(Context context)
	{
		// returns true if no errors
		boolean success = true;
		try
		{
			SaveOtherAppsToDiskAction actOtherApps = new SaveOtherAppsToDiskAction();
			// The result is false only when this action throws.
			actOtherApps.saveOtherAppsToDisk(context, 2);
		}
		catch( Exception ex )
		{
			success = false;
		}
		return success;
	}
	
	public PurchaseTransactionDto fetchCheckInPurchase(Context context)
	{
	    // This default DTO is returned when the device is offline, no check URL is configured, or
	    // the check throws; otherwise the checker's result is returned.
	    PurchaseTransactionDto trans = new PurchaseTransactionDto();
		// get url
		String url = ""; 
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        if (networkInfo.isAvailable() || mobileInfo.isAvailable())
	        {
				AppActions appActions = new AppActions();
				url = appActions.getValue(context, "checkInAppPurchase");
				if( url == null || url == "" || !url.startsWith("http") )
				{
					// no check url configured, so there is nothing to check
				}
				else
				{
					try
					{
						InAppPurchaseChecker iapChecker = new InAppPurchaseChecker();
						trans = iapChecker.check(context, url);
					} 
					catch (Exception exception) { }
				}
			}
		}
		catch(Exception ex){}
		return trans;
	}
	
	// ##################################
	// ## LOAD OTHER APP ICONS ##
	// ##################################
	public boolean loadOtherApps(Context context)
	{
		// The result becomes true only after the parser returns without throwing, and a missing or
		// invalid URL throws into the outer catch and yields false.
		boolean success = false;
		try
		{	
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        
	        if (networkInfo.isAvailable() || mobileInfo.isAvailable())
	        {
				String url = "";
				AppActions appActions = new AppActions();
				url = appActions.getValue(context, "otherAppsURL");
				if( url.equals("") ) url = appActions.getValue(context, "otherAppsURL");
	
				// check the url
				if( url == null || url == "" || !url.startsWith("http") )
				{
					throw new Exception("OTHER APPS: Invalid url.");
				}
				else
				{
					// download the remote file
					Document otherApps = null;
					try
					{
						XmlDownloader downloadURIAction = new XmlDownloader();
						// If the download throws, otherApps stays null and the parser is still
						// called with it.
						otherApps = downloadURIAction.download(context, url);
					}
					catch (Exception exception) { }	
					
					try
					{
						// parse the xml information stored in the variable otherApps
						OtherAppsParser parser = new OtherAppsParser();
						// The parsed list replaces menuState.otherApps outright, and
						// pruneOtherApps trims it to two entries.
						menuState.otherApps = parser.parse(otherApps, context);
						success = true;
					}
					catch( Exception ex)
					{
					}
				}
	        } // end if-connected
		}
		catch(Exception ex)
		{
			success = false;
		}
		return success;
	}
	
	public String getDeviceUuid( Context context )
	{
		 // Delegates to OpenUuidChecker.
		 return OpenUuidChecker.getUuid();
	}
	
	/**
	 * T is inferred as RuntimeException at the call site, so the compiler treats the throw as
	 * unchecked, while the erased cast throws the original throwable unchanged. The return type
	 * lets callers write "throw rethrow(...)" so the compiler knows control ends there.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
	{
		throw (T) thrown;
	}
}
