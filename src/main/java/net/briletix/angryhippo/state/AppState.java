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

public class AppState {

	// -------------------------------------------------------------------------
	// Variables
	private static AppState mInstance = null;

	// Media collections
	public MenuMedia featuredList = new MenuMedia();
	public MenuMedia recentList = new MenuMedia();
	public MenuMedia favoriteList = new MenuMedia();
	public MenuMedia installedList = new MenuMedia();
	public MenuMedia updateList = new MenuMedia();
	public MenuMedia pendingList = new MenuMedia();
	
	// The details of the displayed item
	public AppInfo displayInfo = new AppInfo();
	
	// Things loaded from the manifest's action map
	public HashMap manifestThings = new HashMap();
	
	// Captures information about the current application session
	public AngryMenuInfo sessionInfo = new AngryMenuInfo();
	
	// Have the menu items been initialized
	public boolean thingsLoaded = false;

	// Is a manifest download in progress
	public boolean downloadInProgress = false;
	
	// Track when data was last changed
	public long lastUpdateMillis = 0l;

	// Is the menu visible
	public boolean menuVisible = false;
	
	// Is the search interface visible
	public boolean searchActive = false;
	
	// Basic screen layers
	public ImageLayer homeScreen = new ImageLayer(); // Home screen
	public ImageLayer listScreen = new ImageLayer(); // List view screen
	public ImageLayer detailScreen = new ImageLayer(); // Detail view screen
	public ImageLayer searchScreen = new ImageLayer(); // Search UI screen
	public ImageLayer settingsScreen = new ImageLayer(); // Settings UI screen
	
	// Tracks the current item being controlled
	public int selectedIndex = -1;
	
	public int featuredIndex = 0;
	public int recentIndex = 0;
	public int favoriteIndex = 0;
	
	// Has the data changed (need to refresh)
	public boolean refreshPending = false;
	
	public int scrollPosition = 0;

	public HashMap thingsByKey = new HashMap();
	
	// The last page count
	public int pageCount = 0;
	
	// The grid resolution
	public int columnCount = 0;
	public int rowCount = 0;
	public int baseDensity = 160;
	
	public boolean offlineMode = false;
	
	public String searchQuery = "";

	// A cache of loaded bitmaps
	public HashMap cachedBitmaps = new HashMap();
	
	// Default activity classes
	public Class featuredActivity = null;
	public Class listActivity = null; 
	public Class detailActivity = null;
	public Class searchActivity = null;
	public Class settingsActivity = null;
	public Class mainActivity = null;

	// Track the date when a download task last occurred
	public Date lastDownloadDate = null;
	
	// Track if this library is currently syncing with the server.
	public boolean syncing = false;
	
	// Tasks
	public ManifestFetchTask manifestTask = null;
	public Date lastManifestDate = null;
	
	public ThingDownloadTask downloadTask = null;
	
	// Keep track of background tasks
	public DownloadTask thingStore = null;
	public DeleteThingsTask deleteTask = null;
	
	// name of the device
	public String deviceName = "unknown";
	
	// Date of the last sync
	public Date lastSyncDate = null;

	public int errorCount = 0;
	
	// Protected constructor
	protected AppState() {
		
	}
	
	public static void reset() {
		AppState state = AppState.getInstance();
		state.displayInfo = new AppInfo();
		state.featuredList = new MenuMedia();
		state.recentList = new MenuMedia();
		state.favoriteList = new MenuMedia();
		state.installedList = new MenuMedia();
		state.updateList = new MenuMedia();
		state.pendingList = new MenuMedia();
		state.manifestThings = new HashMap();
		state.sessionInfo = new AngryMenuInfo();
		state.thingsLoaded = false;
		state.downloadInProgress = false;
		state.menuVisible = false;
		state.searchActive = false;
		state.featuredIndex = 0;
		state.favoriteIndex = 0;
		state.scrollPosition = 0;
		state.refreshPending = false;
		state.homeScreen = new ImageLayer();
		state.detailScreen = new ImageLayer();
		state.listScreen = new ImageLayer();
		state.searchScreen = new ImageLayer();
		state.settingsScreen = new ImageLayer();
		state.selectedIndex = -1;
		state.recentIndex = 0;
		state.thingsByKey = new HashMap();
		state.pageCount = 0;
		state.cachedBitmaps = new HashMap();
		state.featuredActivity = null;
		state.listActivity = null; 
		state.detailActivity = null;
		state.searchActivity = null;
		state.settingsActivity = null;
		state.mainActivity = null;
		state.rowCount = 0;
		state.columnCount = 0;
		state.offlineMode = false;
		state.searchQuery = "";
		state.lastDownloadDate = null;
		state.syncing = false;
		state.manifestTask = null;
		state.lastManifestDate = null;
		state.downloadTask = null;
		state.thingStore = null;
		state.deleteTask = null;
		state.deviceName = "unknown";
		state.lastSyncDate = null;
		state.errorCount = 0;
	}
	
	public static AppState getInstance() {
		if (mInstance == null) {
			mInstance = new AppState();
			mInstance.reset();
		}
		
		return mInstance;
	}

}
