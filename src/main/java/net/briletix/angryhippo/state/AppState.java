package net.briletix.angryhippo.state;

import java.util.Date;
import java.util.HashMap;

import net.briletix.angryhippo.components.angrymenu.catalog.MenuMedia;
import net.briletix.angryhippo.download.DeleteThingsTask;
import net.briletix.angryhippo.download.DownloadTask;
import net.briletix.angryhippo.download.ManifestFetchTask;
import net.briletix.angryhippo.download.ThingDownloadTask;
import net.briletix.angryhippo.dto.AngryMenuInfo;
import net.briletix.angryhippo.dto.AppInfo;
import net.briletix.angryhippo.dto.ImageLayer;

/**
 * Process-wide singleton. Tasks and UI read and write its public fields directly.
 */
public class AppState {

	// -------------------------------------------------------------------------
	// Variables
	private static AppState mInstance = null;

	// The config plists, read by AppActions.lookupValue
	public MenuMedia appInfoPlist = new MenuMedia();
	public MenuMedia appInfoAndroidPlist = new MenuMedia();
	public MenuMedia angryAppPlist = new MenuMedia();
	public MenuMedia angryAppAndroidPlist = new MenuMedia();
	public MenuMedia overridePlist = new MenuMedia();
	public MenuMedia appleInfoPlist = new MenuMedia();
	
	// The <appInfo> of the things manifest
	public AppInfo manifestAppInfo = new AppInfo();
	
	// Things loaded from the manifest's action map
	public HashMap manifestThings = new HashMap();
	
	// Captures information about the current application session
	public AngryMenuInfo sessionInfo = new AngryMenuInfo();
	
	// Has the main screen opened the menu
	public boolean menuOpen = false;

	// Is a manifest download in progress
	public boolean downloadInProgress = false;
	
	// When the hippo became idle
	public long idleStartMillis = 0l;

	// Has the idle event been sent
	public boolean idleNotified = false;
	
	// Is the search interface visible
	public boolean searchActive = false;
	
	// The scene's image layers
	public ImageLayer backLayer = new ImageLayer();
	public ImageLayer mainLayer = new ImageLayer();
	public ImageLayer actionLayer = new ImageLayer();
	public ImageLayer searchScreen = new ImageLayer(); // Search UI screen
	public ImageLayer frontLayer = new ImageLayer();
	
	// Angriness points per level (-1 until read from the catalog)
	public int angrinessInterval = -1;
	
	public int angriness = 0;
	public int levelIndex = 0;
	public int angrinessPercent = 0;
	
	// Is the hippo at its last level
	public boolean maxLevelReached = false;
	
	public int maxLevelIndex = 0;

	public HashMap imageCache = new HashMap();
	
	// How many images the cache may hold
	public int imageCacheSize = 0;
	
	// The screen's size and density
	public int screenWidth = 0;
	public int screenHeight = 0;
	/**
	 * 160 is the baseline density until a real value is stored; reset leaves this field alone.
	 */
	public int screenDensity = 160;
	
	public boolean landscape = false;
	
	public String lastSoundType = "";

	// How often each cached image was used
	public HashMap imageUseCounts = new HashMap();
	
	// The app's resource classes
	public Class featuredActivity = null;
	public Class stringClass = null; 
	public Class idClass = null;
	public Class drawableClass = null;
	public Class attrClass = null;
	public Class layoutClass = null;

	// When the user was last nagged
	public Date lastNagDate = null;
	
	// Has a Flurry session started
	public boolean flurryEnabled = false;
	
	// Tasks
	public ManifestFetchTask manifestTask = null;
	public Date lastManifestDate = null;
	
	/**
	 * Non-null while a ThingDownloadTask runs; onManifestFetched starts one only when this is
	 * null.
	 */
	public ThingDownloadTask downloadTask = null;
	
	// Keep track of background tasks
	public DownloadTask thingDownloadTask = null;
	public DeleteThingsTask deleteTask = null;
	
	// The "new" indicator: "unknown" until read, "new" or ""
	public String newIndicator = "unknown";
	
	// When the notification banner hides
	public Date bannerHideDate = null;

	public int errorCount = 0;
	
	// Protected constructor
	protected AppState() {
		
	}
	
	/**
	 * Puts the listed fields back to their start values; screenDensity and idleStartMillis are not
	 * touched. Maps and layers are replaced with new objects, so references held elsewhere keep
	 * the old ones. Nulling task fields does not stop running tasks; the shown tasks clear their
	 * own field when they finish.
	 */
	public static void reset() {
		AppState state = AppState.getInstance();
		state.manifestAppInfo = new AppInfo();
		state.appInfoPlist = new MenuMedia();
		state.appInfoAndroidPlist = new MenuMedia();
		state.angryAppPlist = new MenuMedia();
		state.angryAppAndroidPlist = new MenuMedia();
		state.overridePlist = new MenuMedia();
		state.appleInfoPlist = new MenuMedia();
		state.manifestThings = new HashMap();
		state.sessionInfo = new AngryMenuInfo();
		state.menuOpen = false;
		state.downloadInProgress = false;
		state.idleNotified = false;
		state.searchActive = false;
		state.angriness = 0;
		state.angrinessPercent = 0;
		state.maxLevelIndex = 0;
		state.maxLevelReached = false;
		state.backLayer = new ImageLayer();
		state.actionLayer = new ImageLayer();
		state.mainLayer = new ImageLayer();
		state.searchScreen = new ImageLayer();
		state.frontLayer = new ImageLayer();
		state.angrinessInterval = -1;
		state.levelIndex = 0;
		state.imageCache = new HashMap();
		state.imageCacheSize = 0;
		state.imageUseCounts = new HashMap();
		state.featuredActivity = null;
		state.stringClass = null; 
		state.idClass = null;
		state.drawableClass = null;
		state.attrClass = null;
		state.layoutClass = null;
		state.screenHeight = 0;
		state.screenWidth = 0;
		state.landscape = false;
		state.lastSoundType = "";
		state.lastNagDate = null;
		state.flurryEnabled = false;
		state.manifestTask = null;
		state.lastManifestDate = null;
		state.downloadTask = null;
		state.thingDownloadTask = null;
		state.deleteTask = null;
		state.newIndicator = "unknown";
		state.bannerHideDate = null;
		state.errorCount = 0;
	}
	
	/**
	 * mInstance is assigned before reset runs, so the getInstance call inside reset returns this
	 * object instead of recursing.
	 */
	public static AppState getInstance() {
		if (mInstance == null) {
			mInstance = new AppState();
			mInstance.reset();
		}
		
		return mInstance;
	}

}
