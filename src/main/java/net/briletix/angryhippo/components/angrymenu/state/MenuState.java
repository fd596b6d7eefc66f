/*
 * A single shared instance holds the menu component's mutable state: the catalog, purchase flags,
 * items and their download queue and progress, lookup maps, the selection, the Android context,
 * resource classes and status fields. Callers read and write the public fields directly.
 * getInstance creates the instance on first use and then runs reset. reset reassigns every field
 * on that same object, so anyone holding the instance sees the cleared state, while lists and maps
 * taken from it earlier are replaced rather than emptied.
 */
package net.briletix.angryhippo.components.angrymenu.state;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.briletix.angryhippo.components.angrymenu.catalog.MenuMedia;
import net.briletix.angryhippo.components.angrymenu.dto.MenuItemInfo;
import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.angrymenu.dto.OtherAppDto;
import net.briletix.angryhippo.components.angrymenu.dto.PurchaseTransactionDto;
import net.briletix.angryhippo.components.angrymenu.dto.SocialAccount;

public class MenuState
{

	// -------------------------------------------------------------------------------------------------------
	// Private Static Properties
	// -------------------------------------------------------------------------------------------------------

	private static MenuState instance = null;
	
	// -------------------------------------------------------------------------------------------------------
	// Public Properties
	// -------------------------------------------------------------------------------------------------------
	
	public MenuMedia catalog = new MenuMedia();
	public boolean purchasesLoaded = false;
	public boolean upgradeEnabled = false;
	public ArrayList<MenuThing> things = new ArrayList<MenuThing>();
	public ArrayList<MenuThing> downloadQueue = new ArrayList<MenuThing>();
	public MenuThing processingThing = new MenuThing();
	/**
	 * These maps are untyped, so the key and value types come only from the code that fills them.
	 */
	public HashMap downloadProgress = new HashMap();
	public HashMap appsByUrl = new HashMap();
	public HashMap thingsByGroup = new HashMap();
	public ArrayList<MenuItemInfo> menuItems = new ArrayList<MenuItemInfo>();
	public MenuThing selected = null;
	public String statsText = "";
	public ArrayList otherApps = new ArrayList();
	public OtherAppDto currentApp = null;
	public SocialAccount currentSocial = null;
	public Context context = null;
	

	/**
	 * These class references start null after reset and stay null until a caller assigns them.
	 */
	public Class activityClass = null;
	public Class rawClass = null;
	public Class stringClass = null;
	public Class idClass = null;
	public Class drawableClass = null;
	public PurchaseTransactionDto currentPurchase = null;
	
	
	public boolean isRunning = false;
	public boolean isReady = false;
	public boolean isEnabled = false;
	public Date lastSync = null;
	public Date lastUpdate = null;
	/**
	 * The null initialiser is overwritten with an empty string by reset, which getInstance runs
	 * right after construction. Read through getInstance, this starts as empty rather than null.
	 */
	public String lastError = null;
	public String lastMessage = "";

	
	// -------------------------------------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------------------------------------

	protected MenuState()
	{
	}

	/**
	 * Empty collections are created anew here rather than cleared. A list obtained earlier, for
	 * example from things, keeps its old entries and no longer belongs to the state.
	 */
	public static void reset()
	{
		MenuState s = MenuState.getInstance();
		
		s.catalog = new MenuMedia();
		s.purchasesLoaded = false;
		s.upgradeEnabled = false;
		s.things = new ArrayList();
		s.downloadQueue = new ArrayList();
		// This becomes an empty MenuThing, not null, while selected is set to null.
		s.processingThing = new MenuThing();
		s.downloadProgress = new HashMap();
		s.appsByUrl = new HashMap();
		s.thingsByGroup = new HashMap();
		s.menuItems = new ArrayList();
		s.selected = null;
		s.statsText = "";
		s.otherApps = new ArrayList();
		s.currentApp = null;
		s.currentSocial = null;
		s.context = null;
		s.activityClass = null;
		s.rawClass = null;
		s.stringClass = null;
		s.idClass = null;
		s.drawableClass = null;
		
		s.currentPurchase = null;
		
		s.isRunning = false;
		s.isReady = false;
		s.isEnabled = false;
		s.lastSync = null;
		s.lastUpdate = null;
		s.lastError = "";
		s.lastMessage = "";	
	}
	
	// -------------------------------------------------------------------------------------------------------
	// statics
	// -------------------------------------------------------------------------------------------------------
	
	public static MenuState getInstance()
	{
		if (instance==null)
		{
			// The instance is assigned before reset runs, so the getInstance call inside reset
			// returns it instead of creating another one or recursing.
			instance = new MenuState();
			MenuState.reset();
		}
		
		return instance;
	}
	
}
