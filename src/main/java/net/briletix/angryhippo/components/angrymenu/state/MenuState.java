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
	public boolean syncing = false;
	public ArrayList<MenuThing> pendingTransactions = new ArrayList<MenuThing>();
	public ArrayList<MenuThing> completedTransactions = new ArrayList<MenuThing>();
	public MenuThing cart = new MenuThing();
	public HashMap productsById = new HashMap();
	public HashMap appsByUrl = new HashMap();
	public HashMap cacheById = new HashMap();
	public ArrayList<MenuItemInfo> listeners = new ArrayList<MenuItemInfo>();
	public MenuThing selected = null;
	public String userName = "";
	public ArrayList history = new ArrayList();
	public OtherAppDto currentApp = null;
	public SocialAccount currentSocial = null;
	public Context context = null;
	

	public Class activityClass = null;
	public Class serviceClass = null;
	public Class receiverClass = null;
	public Class providerClass = null;
	public Class dialogClass = null;
	public PurchaseTransactionDto currentPurchase = null;
	
	
	public boolean isRunning = false;
	public boolean isReady = false;
	public boolean isEnabled = false;
	public Date lastSync = null;
	public Date lastUpdate = null;
	public String lastError = null;
	public String lastMessage = "";

	
	// -------------------------------------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------------------------------------

	protected MenuState()
	{
	}

	public static void reset()
	{
		MenuState s = MenuState.getInstance();
		
		s.catalog = new MenuMedia();
		s.purchasesLoaded = false;
		s.syncing = false;
		s.pendingTransactions = new ArrayList();
		s.completedTransactions = new ArrayList();
		s.cart = new MenuThing();
		s.productsById = new HashMap();
		s.appsByUrl = new HashMap();
		s.cacheById = new HashMap();
		s.listeners = new ArrayList();
		s.selected = null;
		s.userName = "";
		s.history = new ArrayList();
		s.currentApp = null;
		s.currentSocial = null;
		s.context = null;
		s.activityClass = null;
		s.serviceClass = null;
		s.receiverClass = null;
		s.providerClass = null;
		s.dialogClass = null;
		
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
			instance = new MenuState();
			MenuState.reset();
		}
		
		return instance;
	}
	
}
