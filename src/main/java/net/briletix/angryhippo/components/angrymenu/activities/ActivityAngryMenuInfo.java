/*
 * Shows the About tab as a list of menu items taken from MenuState.menuItems, which onCreate fills
 * through LoadInfoCollectionAction before attaching an InfoListAdapter. A tap sends an item to
 * handleItemClick, which opens a plain link, an app link or a social link and then finishes. A
 * long press, when support tickets are enabled in AppActions, builds a support email or simulates
 * a canceled or refunded purchase. The list refreshes on resume and whenever the
 * EVENT_REFRESH_ABOUT_TAB broadcast from the tab host arrives.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import net.briletix.angryhippo.ApplicationAngryApp;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.androidplay.AndroidPlayChecker;
import net.briletix.angryhippo.components.angrymenu.actions.LoadInfoCollectionAction;
import net.briletix.angryhippo.components.angrymenu.dto.MenuItemInfo;
import net.briletix.angryhippo.components.angrymenu.dto.SocialNetwork;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.sound.MusicPlayer;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

public class ActivityAngryMenuInfo extends ListActivity {
	private Listeners receiver = new Listeners(this);
	/**
	 * Wraps an ACTION_SEND plain-text intent in a chooser so the user picks the mail app.
	 */
	private void sendEmail(String emailAddress, String subjectText, String bodyText) { 
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectText); 
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText); 
		startActivity(Intent.createChooser(emailIntent, "Send your email in:")); 
	} 
	
	/**
	 * A position of -1 selects the plain touchUrl path. Any other position selects the app or
	 * social path, which opens whatever MenuState.currentApp or currentSocial holds; if that is
	 * null, nothing happens. After an app or social attempt, the current selection is cleared
	 * whether or not opening succeeded.
	 */
	private void handleItemClick(MenuItemInfo menuItem, int position) {
		if (!menuItem.touchUrl.equals("") && position == -1) {
		    new MusicPlayer().playSound("app_tock");
		    Uri uri = Uri.parse(menuItem.touchUrl);
		    AppState appSettings = AppState.getInstance();
		    if (appSettings.flurryEnabled) {
    			FlurryAgent.logEvent("URL View: " + menuItem.touchUrl);
    		}
		    startActivity(new Intent(Intent.ACTION_VIEW,uri));
		    finish();
		}
		else if (!menuItem.appTouchUrl1.equals("") && !menuItem.appTouchUrl2.equals("") && position > -1) {
			if (menuModel.currentApp != null) {
				String url = StringUtils.toSafeString(menuModel.currentApp.url);
				
                try {
                	openUrl(url);
                	menuModel.currentApp = null;
    			    finish();
                }
                catch (Exception ex) {
                	
                }
                menuModel.currentApp = null;
            }
		}
		else if (menuItem.socialItems.size() > 0) {
			if (menuModel.currentSocial != null) {
				new MusicPlayer().playSound("app_tock");
				String url = StringUtils.toSafeString(menuModel.currentSocial.url);
                String fallbackUrl = StringUtils.toSafeString(menuModel.currentSocial.fallbackUrl);
                
                // Unknown networks are never opened. For known networks the primary URL is tried
                // first and the fallback URL only if that throws, for example on an empty URL or
                // when no activity handles the intent.
                if (menuModel.currentSocial.network != SocialNetwork.UNKNOWN) {
                	try {
                		openUrl(url);
                		menuModel.currentSocial = null;
        			    finish();
                	}
                	catch (Exception firstException) {
                		try {
                    		//fall back to the second url
                			openUrl(fallbackUrl);
                			menuModel.currentSocial = null;
            			    finish();
            			}
                		catch (Exception secondException) {
                        	
                        }
                    }
                }
                menuModel.currentSocial = null;
			}
		}
	}
	
	/**
	 * Rejects null or empty URLs by throwing, so callers fall through to their fallback. On
	 * success it always returns true; failure is signalled only by exceptions, including any
	 * thrown by startActivity.
	 */
	private boolean openUrl(String url) throws Exception {
		if (url == null || url.equals("")) {
			throw new Exception("Ack, I don't like your url.");
		}

        Uri uri = Uri.parse(url);
        AppState appSettings = AppState.getInstance();
        if (appSettings.flurryEnabled) {
			FlurryAgent.logEvent("URL View: " + url);
		}
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
	}
	
	/**
	 * Posts the adapter refresh through runOnUiThread so it is safe to call from the receiver or
	 * from onResume.
	 */
	public void refreshList() {
		InfoListAdapter adapter = (InfoListAdapter)this.getListAdapter();
	    runOnUiThread(new InfoAdapterRefresher(this, adapter));
	}
	
	/**
	 * Returns true only when the long press was consumed: a support email was opened or a purchase
	 * simulation ran. With the supportTicketEnabled setting false, or with any other touchUrl, it
	 * returns false and normal handling continues.
	 */
	protected boolean handleItemLongClick(View v, int position, long id) {
		AppActions appActions = new AppActions();
		boolean useSupportTicketSystem = StringUtils.parseBoolean(appActions.lookupValue("supportTicketEnabled"));
		boolean result = false;
		
		if (!useSupportTicketSystem) {
			//just leave
		}
		else {
			MenuItemInfo menuItem = new MenuItemInfo(); 
			menuItem.copyFrom(menuModel.menuItems.get(position));
			if (menuItem.touchUrl.equals("SUPPORT_TICKET")) {
				String supportEmail = appActions.lookupValue("supportTicketEmailAddress");
				// An empty configured support address makes the long press do nothing.
				if (supportEmail.equals("")) {
					//no e-mail address, no route
				}
				else {
					//build the support ticket body and popup an email view
					HashMap<String,Object> envParams = appActions.buildParams(getBaseContext());
					// The product name is the part of APPID after the last dot, so "a.b.game"
					// becomes "game". The subject is fixed before " wPlus" is appended, so only
					// the body shows the Plus marker.
					String appName = StringUtils.substringAfterLast(StringUtils.toSafeString(envParams.get("APPID")), ".");
					String subject = "Support Ticket: [" + appName + "]";
					if (StringUtils.toSafeString(envParams.get("PLUS")).equals("Y")) {
						appName = appName + " wPlus";
					}
	
					String body = "Please describe your issue below.\n\n\n\n\n";
					body = body + "The following information will help us replicate your issue.\n";
					body = body + "---\n";
					body = body + "Product: " + appName + "\n";
					body = body + "Build Version: " + StringUtils.toSafeString(envParams.get("BUILDVERSION")) + "\n";
					body = body + "Build Name: " + StringUtils.toSafeString(envParams.get("APPVERSION")) + "\n";
					body = body + "Platform: " + StringUtils.toSafeString(envParams.get("PLATFORM")) + "\n";
					body = body + "UDID: " + StringUtils.toSafeString(envParams.get("UID")) + "\n";
					body = body + "Manufacturer: " + StringUtils.toSafeString(envParams.get("MANUFACTURER")) + "\n";
					body = body + "Device: " + StringUtils.toSafeString(envParams.get("DEVICE")) + "\n";
					body = body + "Screen Size: " + StringUtils.toSafeString(envParams.get("W")) + "x" + StringUtils.toSafeString(envParams.get("H")) + "\n";
					body = body + "Screen Density: " + StringUtils.toSafeString(envParams.get("DENSITY")) + "\n";
					body = body + "Device Heap Size: " + AppUtils.getMaxMemoryLabel() + "\n";
					body = body + "OS Version: " + AppUtils.getSdkVersion() + "\n";
					sendEmail(supportEmail, subject, body);
					result = true;
				}
			}
			else if (menuItem.touchUrl.equals("SIMULATE_IAP_CANCELED")) {
				AndroidPlayChecker purchaseChecker = new AndroidPlayChecker();
				purchaseChecker.simulatePurchaseCanceled(this.getBaseContext());
				result = true;
			}
			else if (menuItem.touchUrl.equals("SIMULATE_IAP_REFUNDED")) {
				AndroidPlayChecker purchaseChecker = new AndroidPlayChecker();
				purchaseChecker.simulatePurchaseRefunded(this.getBaseContext());
				result = true;
			}
			else {
				
			}
		}
		return result;
	}
	
	MenuState menuModel;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Same API 33 export-flag split as the menu host; this receiver only listens for the About
        // refresh event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, new IntentFilter("EVENT_REFRESH_ABOUT_TAB"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, new IntentFilter("EVENT_REFRESH_ABOUT_TAB"));
        }
        
        menuModel = MenuState.getInstance();
        
	    // A load failure is swallowed, and the adapter is still attached with whatever menuItems
	    // already holds.
	    try {
	    	LoadInfoCollectionAction action = new LoadInfoCollectionAction();
	    	action.loadInfoCollection(this.getBaseContext());
	    }
	    catch (Exception ex) {
	    	
	    }
	    
    	this.setListAdapter(new InfoListAdapter(this, this));
    	getListView().setCacheColorHint(Color.WHITE);
    	getListView().setOnItemLongClickListener(new InfoItemLongClick(this));
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	this.unregisterReceiver(receiver);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// The tapped item is copied out of the shared list before its fields are checked. The
		// branch order matters: SUPPORT_TICKET is ignored here because it is handled only by the
		// long press, then touchUrl, then app links, then social links.
		MenuItemInfo menuItem = new MenuItemInfo();
		menuItem.copyFrom(menuModel.menuItems.get(position));
        
		if (menuItem.touchUrl.equals("SUPPORT_TICKET")) {
			//support tickets are handled by the long click
		}
		else if (!menuItem.touchUrl.equals("")) {
			handleItemClick(menuItem, -1);
		}
		else if (!menuItem.appTouchUrl1.equals("") && !menuItem.appTouchUrl2.equals("")) {
			handleItemClick(menuItem, position);
		}
		else if (menuItem.socialItems.size() > 0) {
			handleItemClick(menuItem, position);
		}
    }

    @Override
    public void onPause() {
    	super.onPause();
    	ApplicationAngryApp.activityPaused();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	ApplicationAngryApp.activityResumed();
    	// Refreshing on every resume keeps the list current even when no broadcast arrived while
    	// paused.
    	refreshList();
    }

	protected static class Listeners extends BroadcastReceiver {
		final ActivityAngryMenuInfo activity;
	
		protected Listeners(ActivityAngryMenuInfo activity) {
			this.activity = activity;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same package check as the menu host's receiver; only EVENT_REFRESH_ABOUT_TAB
			// triggers a list refresh.
			if (intent != null && StringUtils.toSafeString(intent.getPackage()).equals(StringUtils.toSafeString(context.getPackageName()))) {
				if (intent.getAction().equals("EVENT_REFRESH_ABOUT_TAB")) {
					activity.refreshList();
				}
			}
		}
	}
}
