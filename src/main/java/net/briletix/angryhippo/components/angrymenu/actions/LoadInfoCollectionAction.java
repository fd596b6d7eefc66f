/*
 * Builds the info menu's list of cells once and keeps it in the shared MenuState singleton. It
 * fills the cells from AppActions values, the two cached other-app records and a drawable
 * resource. Each candidate MenuItemInfo is appended only if its own isValid check passes, in the
 * order Description, Stats, Disclaimer, Other Apps, Developer, Social, Support, then the optional
 * tester cells. A later call finds the list already filled and only looks for the Stats cell to
 * refresh, so every other cell keeps what the first call read.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import java.util.ArrayList;

import net.briletix.angryhippo.R;
import net.briletix.angryhippo.components.angrymenu.dto.MenuItemInfo;
import net.briletix.angryhippo.components.angrymenu.dto.OtherAppDto;
import net.briletix.angryhippo.components.angrymenu.dto.SocialAccount;
import net.briletix.angryhippo.components.angrymenu.dto.SocialNetwork;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;

public class LoadInfoCollectionAction extends Action { 
	
	public LoadInfoCollectionAction() { debug = false; }
	
	public void loadInfoCollection(Context context) {
		
		if(context == null) {
			log("ActionLoadInfoCollection: You must provide a context before you can execute this action.");
			throw sneakyThrow(new Exception("ActionLoadInfoCollection: This action requires a context."));
		}
		// Counts the social networks that have a link configured; this count alone decides whether
		// the Social cell is shown.
		int cellCount = 0;
		
		// LOAD INFOS INTO MENU ITEMS
		AppActions actions = new AppActions();
		// A non-empty list means an earlier call built it, so nothing is rebuilt. The method
		// returns as soon as it has updated a Stats cell, or after the loop if none is found.
		if(MenuState.getInstance().menuItems.size() != 0){
			log("Collection of infos has already been collected. Just update the stats cell. ");
			for(int i = 0; i < MenuState.getInstance().menuItems.size(); i++) {
				MenuItemInfo item = MenuState.getInstance().menuItems.get(i);
				if(item.title == "Stats") { item.description = MenuState.getInstance().statsText; return; }
			}
			return;
		}
		
		// A new list is created only on the first build, and each cell below is appended in
		// display order.
		MenuState.getInstance().menuItems = new ArrayList();
		MenuItemInfo item = null;
		
		item = new MenuItemInfo();
		item.title = "Description";
		item.description = actions.getValue(context, "appSubName");
		// The blank-line separator is added only when a sub-name exists. For example, sub-name
		// "Free" and description "Fun" give "Free\n\nFun", while an empty sub-name gives just
		// "Fun".
		if(!item.description.equals("")) { item.description+= "\n\n"; }
		item.description += actions.getValue(context, "appDesc"); 
		if(item.isValid()) { MenuState.getInstance().menuItems.add(item); }
		
		item = new MenuItemInfo();
		item.title = "Stats";
		item.description = MenuState.getInstance().statsText;
		if(item.isValid()) { MenuState.getInstance().menuItems.add(item); }
		
		item = new MenuItemInfo();
		item.title = "Disclaimer";
		item.description = actions.getValue(context, "appDisclaimer");
		if(item.isValid()) { MenuState.getInstance().menuItems.add(item); }
		
		ReadOtherAppFromDiskAction action = new ReadOtherAppFromDiskAction();
		OtherAppDto other1, other2;
		other1 = action.readOtherAppFromDisk(context, 0);
		other2 = action.readOtherAppFromDisk(context, 1);
		// This cell shows two apps, so it is built only when both cached slots 0 and 1 read back
		// valid; a single valid record adds nothing.
		if(other1.isValid() && other2.isValid()) {
			item = new MenuItemInfo();
			item.title = "Other Apps";
			item.appName1 =  other1.name;
			item.appImageName1 = other1.imageData;
			item.appTouchUrl1 = other1.url;
			// The first app's icon goes into the generic icon field, while the second app's icon
			// uses appIcon2.
			item.icon = other1.icon;
			
			item.appName2 =  other2.name;
			item.appImageName2 = other2.imageData;
			item.appTouchUrl2 = other2.url;
			item.appIcon2 = other2.icon;
			if(item.isValid()) { MenuState.getInstance().menuItems.add(item); }
		}
		
		item = new MenuItemInfo();
		item.title = "Developer";
		item.imageName = "app_nolasoft_logo";
		item.imageRef = AppUtils.getResourceId(item.imageName, context, R.drawable.class);
		item.touchUrl = actions.getValue(context, "appDeveloperLink");
		if(item.isValid()) { MenuState.getInstance().menuItems.add(item); }
		
		
		item = new MenuItemInfo();
		item.title = "Social";
		SocialAccount account = null;
		String val;
		account = new SocialAccount();
		val = actions.getValue(context, "socialFacebookLink");
		if(!val.equals("")) {
			account.url = val;
			account.fallbackUrl = actions.getValue(context, "socialFacebookLinkAlt");
			account.network = SocialNetwork.FACEBOOK;
			cellCount ++;
		}
		// Each account is added even when its link is empty, so socialItems holds three entries in
		// Facebook, Twitter, Web order. An unset account simply has no url or network.
		item.socialItems.add(account);
		
		account = new SocialAccount();
		val = actions.getValue(context, "socialTwitterLink");
		if(!val.equals("")) {
			account.url = val;
			account.fallbackUrl = actions.getValue(context, "socialTwitterLinkAlt");
			account.network = SocialNetwork.TWITTER;
			cellCount ++;
		}
		item.socialItems.add(account);
		
		account = new SocialAccount();	
		val = actions.getValue(context, "socialWebLink");
		if(!val.equals("")) {
			account.url = val;
			account.fallbackUrl = actions.getValue(context, "socialWebLinkAlt");
			account.network = SocialNetwork.WEB;
			cellCount ++;
		}
		item.socialItems.add(account);
		
		// Example: if only a Twitter link is set, cellCount is 1 and the cell is shown with one
		// filled account and two blank ones. If no links are set, the cell is dropped.
		if(cellCount > 0) { MenuState.getInstance().menuItems.add(item); } // don't show social cell if there are no social accounts to show...
		
		item = new MenuItemInfo();
		item.title = "Support";
		item.description = actions.getValue(context, "appSupport");
		// Here touchUrl holds a fixed action marker instead of a link.
		item.touchUrl = "SUPPORT_TICKET";
		if(item.isValid()) { MenuState.getInstance().menuItems.add(item); }
		
		// Each tester cell appears only when its lookup returns exactly "YES"; any other value
		// leaves it out.
		if(actions.lookupValue("simulateCanceledEvent").equals("YES")) {
			item = new MenuItemInfo();
			item.title = "Canceled Tester";
			item.description = "Long click this cell to simulate receiving an in-app purchase CANCELED event from Google Play.";
			item.touchUrl = "SIMULATE_IAP_CANCELED";
			if(item.isValid()) { MenuState.getInstance().menuItems.add(item); }
		}
		if(actions.lookupValue("simulateRefundEvent").equals("YES")) {
			item = new MenuItemInfo();
			item.title = "Refunded Tester";
			item.description = "Long click this cell to simulate receiving an in-app purchase REFUNDED event from Google Play.";
			item.touchUrl = "SIMULATE_IAP_REFUNDED";
			if(item.isValid()) { MenuState.getInstance().menuItems.add(item); }
		}
	}
	
	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at run time, so the original exception propagates
		// unchanged. The RuntimeException return type only lets callers write throw
		// sneakyThrow(...).
		throw (T) thrown;
	}
}
