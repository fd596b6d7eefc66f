/*
 * Runs the paid-upgrade screen, which buys or restores the unlock through Google Play billing or,
 * failing that, the Amazon marketplace. beginUpgrade locks the UI, disabling the button and Back
 * and broadcasting EVENT_LOCK_MENU, then checks Amazon registration, the device id and the
 * network. startPurchase then restores or purchases on the available store and posts a check
 * runnable. Each failed check shows a numbered dialog from onCreateDialog and unlocks again.
 * completePurchase saves the purchase, clears the in-progress marker, unlocks, broadcasts success
 * and finishes. The Play billing service exists only between onStart and onStop.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.briletix.angryhippo.ApplicationAngryApp;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.components.billing.PurchaseUtils;
import net.briletix.angryhippo.components.androidplay.AndroidPlayChecker;
import net.briletix.angryhippo.components.androidplay.ServiceGooglePlayBilling;
import net.briletix.angryhippo.components.angrymenu.actions.SavePurchaseToDiskAction;
import net.briletix.angryhippo.components.angrymenu.controller.MenuController;
import net.briletix.angryhippo.components.angrymenu.dto.TransactionInProgressDto;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.sound.MusicPlayer;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.ads.AppActions;

public class ActivityAngryMenuUpgrade extends Activity {
	
    MenuState menuState = MenuState.getInstance();
    ServiceGooglePlayBilling billingService = null;
	
    private View.OnClickListener restoreClickListener;
    private Button restoreButton;
    private LinearLayout buttonContainer;
    private View.OnClickListener upgradeClickListener;
    private Button upgradeButton;
    private boolean purchasing = false;
    private TextView messageView;
    private TextView titleView;
    private PurchaseUtils amazonBilling;
	private AndroidPlayChecker googlePlayBilling;
	
	/**
	 * scheduleTimeout posts nothing when this is zero or less; at 1000 the check runs one second
	 * after the latest call.
	 */
	private long timeoutMs = 1000;	
	private Runnable timeoutTask = new UpgradeCheckRunnable(this);
	private Handler timeoutHandler = new Handler();
	
	final void scheduleTimeout() {
	  if(timeoutMs > 0) {
	    timeoutHandler.removeCallbacks(timeoutTask);
	    timeoutHandler.postDelayed(timeoutTask, timeoutMs);
	  }
	}
	
	final void cancelTimeout() {
	  timeoutHandler.removeCallbacks(timeoutTask);		
	}
	
	/**
	 * Google Play is checked before Amazon here and in canRestore, runPurchaseFallback and
	 * restorePurchase; with neither store, startPurchase shows dialog 2.
	 */
	private boolean isStoreReady(boolean isRestoreRequest) {
		if (googlePlayBilling.isAvailable()) {
			return googlePlayBilling.isReady();
		} else if (amazonBilling.isAmazonMarketplace()) {
			return amazonBilling.isReady();
		}
		return false;
	}    
	
	private boolean canRestore(Context baseContext) {
		if (googlePlayBilling.isAvailable()) {
			return googlePlayBilling.canRestore(baseContext);
		} else if (amazonBilling.isAmazonMarketplace()) {
			return amazonBilling.isPurchaseEnabled(baseContext);
		}
		return false;
	}
	
	private int runPurchaseFallback() {
		// The in-progress marker is written before the store takes over and is deleted at once
		// when no provider exists. The returned 0 goes to showDialog, and onCreateDialog has no
		// case 0, so no dialog is built.
		TransactionInProgressDto transaction = new TransactionInProgressDto();
		transaction.sentToMarket = true;
		transaction.saveToDisk(this.getBaseContext());
		
		if (googlePlayBilling.isAvailable()) {
			googlePlayBilling.purchase(this.getBaseContext(), this.billingService);
		} else if (amazonBilling.isAmazonMarketplace()) {
			amazonBilling.startPurchase(this.getBaseContext());
		} else {
			// no billing provider available
			transaction.delete(this.getBaseContext());
		}
		return 0;
	}	
	
	/**
	 * Also returns 0, so the showDialog call in startPurchase builds nothing after a restore
	 * starts.
	 */
	private int restorePurchase() {
		if (googlePlayBilling.isAvailable()) {
			googlePlayBilling.restore(this.billingService);
		} else if (amazonBilling.isAmazonMarketplace()) {
			amazonBilling.restorePurchases(this.getApplicationContext());
		}
		return 0;		
	}	

	final void beginUpgrade(boolean isRestoreRequest) {
        MusicPlayer musicPlayer = new MusicPlayer();
        musicPlayer.playSound("app_tock");
		
		// Every early exit below calls unlockMenu, so a failed check never leaves the button
		// disabled or Back blocked.
		lockMenu();
		
		MenuController menuController = new MenuController();
		
	    boolean isAmazonAvailable = new PurchaseUtils().isAmazonMarketplace();
	    // Checks run in this order: Amazon with an empty lastError gives dialog 7, an empty device
	    // id gives 4, no network gives 6, and only after these does the purchase start.
	    if(isAmazonAvailable && this.menuState.lastError.equals("")) {
	      this.showDialog(7);
	      this.unlockMenu();
	      
	    } else if (menuController.getDeviceUuid(this.getBaseContext()).equals("")) {
	      this.showDialog(4);
	      this.unlockMenu();
		  
	    } else if(AppUtils.isNetworkAvailable(this)) {
	      startPurchase(isRestoreRequest);
	    } else {
	      this.showDialog(6);
	      this.unlockMenu();
	    }
	}
	
	private void startPurchase(boolean isRestoreRequest) {
		//determine if service is available
		if (!this.isStoreReady(isRestoreRequest)) {
		  // billing service is not available
		  this.showDialog(2);
		  this.unlockMenu();
		  
		} else {

			// The check runnable is posted before the store call starts, so it runs 1000 ms later
			// whichever path is taken.
			scheduleTimeout();
			
			// A restore runs when the user asked for one or when the store reports a restorable
			// purchase; only otherwise is a new purchase started.
			if (isRestoreRequest || this.canRestore(this.getBaseContext())) {			
				this.showDialog(restorePurchase());
				
			} else {
				this.showDialog(runPurchaseFallback());
				
			}
		}
	}
	
	final void restartUpgrade () {
	  this.beginUpgrade(false);
	}
	

	final void showRestoreDialog() {
		// The char '\5' widens to int 5, the restore-dialog case in onCreateDialog.
		showDialog('\5');
	}
    
    final void unlockMenu () {
      // purchasing is the flag that onKeyDown and onBackPressed check; lockMenu sets the same
      // state in reverse.
      this.purchasing = false;
      this.upgradeButton.setEnabled(true);

      Intent i = new Intent("EVENT_UNLOCK_MENU");
      i.setPackage(this.getBaseContext().getPackageName());
      this.sendBroadcast(i);
    }
	
	private void lockMenu () {
	    this.purchasing = true;
	    this.upgradeButton.setEnabled(false);

	    Intent i = new Intent("EVENT_LOCK_MENU");
	    i.setPackage(this.getBaseContext().getPackageName());
	    this.sendBroadcast(i);
	}
    
    void completePurchase(String purchaseState) {
      MenuController menuController = new MenuController();

      try {
        menuState.currentPurchase.udid = menuController.getDeviceUuid(this.getBaseContext());
        // An empty device id throws into the catch below, so the purchase is not saved to disk.
        if(menuState.currentPurchase.udid.equals("")) throw new Exception("Invalid Device ID!  They may not purchase the app.");

        SavePurchaseToDiskAction savePurchaseAction = new SavePurchaseToDiskAction();
        savePurchaseAction.savePurchaseToDisk(this, this.menuState.currentPurchase);
      } catch(Exception e) {
        // Failures are only printed; the marker delete, unlock, success broadcast and finish below
        // run either way.
        e.printStackTrace();
      }
    
      TransactionInProgressDto transaction = new TransactionInProgressDto();
      transaction.delete(getBaseContext());
      
      unlockMenu();
      
      Intent i = new Intent("EVENT_IN_APP_PURCHASE_SUCCESSFUL");
      i.setPackage(this.getBaseContext().getPackageName());
      this.sendBroadcast(i);
        
      this.finish();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.angry_menu_upgrade);

		googlePlayBilling = new AndroidPlayChecker();
		amazonBilling = new PurchaseUtils();
		
		// Views are found by resource name through AppUtils.getResourceId with menuState.idClass,
		// not by R.id constants.
		titleView = (TextView)this.findViewById(AppUtils.getResourceId("upgrade_title", this, menuState.idClass));
		messageView = (TextView)this.findViewById(AppUtils.getResourceId("upgrade_message", this, menuState.idClass));
		upgradeButton = (Button)this.findViewById(AppUtils.getResourceId("upgrade_button", this, menuState.idClass));
		buttonContainer = (LinearLayout)this.findViewById(AppUtils.getResourceId("upgrade_button_container", this, menuState.idClass));
		restoreButton = (Button)this.findViewById(AppUtils.getResourceId("restore_button", this, menuState.idClass));
		
		upgradeClickListener = new UpgradeActionClick(this);
		upgradeButton.setOnClickListener(upgradeClickListener);		
		restoreClickListener = new UpgradeSecondaryClick(this);
		restoreButton.setOnClickListener(restoreClickListener);
		
        AppActions appActions = new AppActions();
        // The message and button visibility both depend on purchasesLoaded; INVISIBLE hides the
        // buttons but keeps their layout space.
        String appUpgradeText = this.menuState.purchasesLoaded ? appActions.lookupValue("appUpgradedDesc") : appActions.lookupValue("appUpgradeDesc");
		messageView.setText(appUpgradeText);	
        String title = "Upgrade " + appActions.lookupValue("appName");
        titleView.setText(title);

		if(menuState.purchasesLoaded) {
		  buttonContainer.setVisibility(android.view.View.INVISIBLE);
		} else {
		  buttonContainer.setVisibility(android.view.View.VISIBLE);		  
		}
	}
	
	  @Override
	  public void onDestroy() {
	    super.onDestroy();
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Consumes only Back while purchasing; every other key returns false without reaching the
	    // superclass handler.
	    return (this.purchasing) && (keyCode == KeyEvent.KEYCODE_BACK);
	  }
      
	  @Override
	  public void onBackPressed() {
	    if(!this.purchasing) {
	      super.onBackPressed();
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
	  }
	  
      @Override
      public void onStart() {
          super.onStart();
          // The Play path needs this service, since purchase and restore pass it on. It is set
          // only here and cleared in onStop, so outside that span it is null.
          if (this.googlePlayBilling.isAvailable()) {
              this.billingService = new ServiceGooglePlayBilling();
    	      this.billingService.setActivity(this);
              this.billingService.connect();
          }
      }
      
      @Override
      public void onStop() {
          super.onStop();
          if (this.billingService != null) {
            this.billingService.disconnect();
            this.billingService = null;
          }          
      }
	
	private Dialog buildRestoreDialog () {
	    AppActions appActions = new AppActions();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String restoreDesc = appActions.lookupValue("appRestoreDesc");
        String title = "Restore " + appActions.lookupValue("appName") + " Plus";
        builder.setMessage(restoreDesc);
        builder.setTitle(title);
		builder.setNegativeButton("No Thanks", new UpgradeDismissDialogClick(this));
		builder.setPositiveButton("Restore", new UpgradeConfirmDialogClick(this));
		return builder.create();	
	}
	
	private Dialog buildErrorDialog (String msgTitle, String msgBody) {
	    AppActions appActions = new AppActions();
	    String googlePlayHelpURL = appActions.getValue(this.getBaseContext(),"googlePlayHelpURL");
        HashMap device = appActions.buildParams(getBaseContext());
        // The help link adds the device's PLATFORM, MANUFACTURER and DEVICE values from
        // buildParams as query parameters to the configured help URL.
        String host = googlePlayHelpURL + "?PLATFORM=" + StringUtils.toSafeString(device.get("PLATFORM"));
        host += "&MANUFACTURER=" + StringUtils.toSafeString(device.get("MANUFACTURER"));
        host += "&DEVICE=" + StringUtils.toSafeString(device.get("DEVICE"));
        final Uri googlePlayHelp = Uri.parse(host);        
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled: OK only dismisses it, and "Learn More" hands the help
        // Uri to UpgradeHelpDialogClick.
        builder.setTitle(msgTitle)
        .setIcon(android.R.drawable.stat_sys_warning)
        .setMessage(msgBody)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, null)
        .setNegativeButton("Learn More", new UpgradeHelpDialogClick(this, googlePlayHelp));
        return builder.create();	    
	}
	
   @Override
    protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	      
        // Ids 1–7 map to fixed dialogs; any other id, including the 0 returned by the purchase and
        // restore helpers, yields null, and the platform then shows nothing.
        switch (id) {
        case 1: // no market
            dialog = this.buildErrorDialog("Can't connect to Market", "This app cannot connect to Market. Your version of Market may be out of date. You can continue to use this app but you won't be able to make purchases.");
            break;
            
        case 2: // market available, but product not
            dialog = this.buildErrorDialog("Can't make purchases", "The Market billing service is not available at this time.  You can continue to use this app but you won't be able to make purchases.");
            break;
            
        case 3: // transaction failed
            dialog = this.buildErrorDialog("Purchase Failed", "We were unable to complete the transaction at this time.  Please try again later.");
            break;
            
        case 4: // device id unavailable
            dialog = this.buildErrorDialog("Purchase Not Allowed", "This device can not be uniquly identified and for your protection, we can not allow in-app purchases.");
            break;
            
        case 5: // restore request
            dialog = this.buildRestoreDialog();
            break;
            
        case 6: // all data connections down
            dialog = this.buildErrorDialog("Communication Error", "You appear to be offline, please check back again later.");
            break;
            
        case 7: // amazon reg required
            dialog = this.buildErrorDialog("Amazon Store Account", "We were unable to identify your Amazon account.  You must register your device with your Amazon credentials before you can continue.");
            break;
            
        default:
            break;
        }
        return dialog;
    }

}
