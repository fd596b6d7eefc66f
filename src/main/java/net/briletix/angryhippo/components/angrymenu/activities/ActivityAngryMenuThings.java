/*
 * Shows the list of downloadable content items ("things") held in the shared MenuState singleton
 * and acts on taps, long presses and app broadcasts. A tap is routed by the content description of
 * the row's overlay icon: it launches an installed item, queues a download, or broadcasts a switch
 * to the upgrade tab. A long press selects an item that has a plist file, and a second tap on that
 * same item starts a delete. One Listeners receiver is registered in onCreate and unregistered in
 * onDestroy, and it refreshes the list, clears selections or closes the screen. Download and
 * delete progress lives in MenuState.downloadQueue, downloadProgress and processingThing, and in
 * the single download and delete tasks kept on AppState.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;

import net.briletix.angryhippo.ApplicationAngryApp;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.activities.ActivityAdScreen;
import net.briletix.angryhippo.components.angrymenu.actions.LoadThingsAction;
import net.briletix.angryhippo.components.angrymenu.controller.MenuController;
import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.sound.MusicPlayer;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.plist.PlistMap;
import net.briletix.angryhippo.state.AppState;
import net.briletix.angryhippo.download.DeleteThingsTask;
import net.briletix.angryhippo.download.DownloadTask;

public class ActivityAngryMenuThings extends ListActivity {

	/**
	 * Created by launchThing and dismissed through dismissProgress; stays null until the first
	 * launch, so dismissProgress must check for null.
	 */
	private ProgressDialog progress;
	
    /**
     * From API 33 (TIRAMISU), a receiver registered at runtime must say whether it is exported;
     * RECEIVER_NOT_EXPORTED accepts only broadcasts from this app, and older releases have no such
     * flag.
     */
    private void registerEventReceiver(BroadcastReceiver eventReceiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(eventReceiver, filter);
        }
    }

	@Override
    public void onCreate(Bundle icicle) {
       super.onCreate(icicle);
       
       // Must be assigned before any row is drawn or clicked, because every isX helper and the
       // click handlers dereference menuState.
       this.menuState = MenuState.getInstance();
       Listeners newListener = this.listeners;
       IntentFilter newIntentFilter = new IntentFilter("EVENT_UPDATE_SERVICE_MAIN_IMAGE_LOADED");
       // All four actions go to the same Listeners instance, which branches on the action, so the
       // single unregisterReceiver call in onDestroy removes all four registrations.
       registerEventReceiver(newListener, newIntentFilter);
       registerEventReceiver(this.listeners,  new IntentFilter("EVENT_UPDATE_SERVICE_ALL_IMAGES_LOADED"));
       registerEventReceiver(this.listeners,  new IntentFilter("EVENT_REFRESH_THINGS"));
       registerEventReceiver(this.listeners,  new IntentFilter("EVENT_TASK_THING_DELETE_COMPLETE"));
       // Any exception from the initial load is swallowed, so the screen can open with an empty
       // list.
       try {
         if(menuState.things.size() == 0) { // load all menu items if none are loaded yet
           (new LoadThingsAction()).loadThings(this);
         }
       } catch (Exception e) {
       }
       ListView lv = getListView();

       final ThingsListAdapter itemAdapter = new ThingsListAdapter(this);
       setListAdapter( itemAdapter );
       lv.setCacheColorHint(Color.WHITE);
       lv.setOnItemLongClickListener(new ThingsItemLongClick(this));
	}

	
	/**
	 * The dialog is dismissed before finish so it does not outlive the activity's window.
	 */
	final void closeMenu() {
	  dismissProgress();
	  this.finish();
	}
	
  final void dismissProgress() {
    if(progress != null) {
      progress.dismiss();
    }
 }
	
  private Handler selectHandler = new Handler();
  private Runnable selectTimeoutTask = new ThingsPreLoadRunnable(this); 
	/**
	 * Removing before posting keeps at most one timeout pending, so a repeated call restarts the
	 * 3000 ms window: a launch at t=0 and another at t=1000 makes the task run once, at t=4000.
	 */
	final void scheduleSelectTimeout() {
	  selectHandler.removeCallbacks(selectTimeoutTask);
	  selectHandler.postDelayed(selectTimeoutTask, this.selectDelayMs);
	}

	/**
	 * Resets both the long-press selection and menuState.processingThing, which isDeleting
	 * compares against; runs when the delete-complete broadcast arrives.
	 */
	final void clearSelections() {
	  this.selectedThing = new MenuThing();
	  this.menuState.processingThing = new MenuThing();
	  refreshList();
    }

	
  private Handler refreshHandler = new Handler();
  private Runnable refreshTask = new ThingsRefreshRunnable(this);
	/**
	 * Posts nothing while the queue is empty; otherwise it keeps exactly one refresh pending 500
	 * ms ahead, with the same remove-then-post pattern as scheduleSelectTimeout.
	 */
	final void scheduleRefresh() {
	  if(menuState.downloadQueue.size() > 0) {
	    refreshHandler.removeCallbacks(refreshTask);
	    refreshHandler.postDelayed(refreshTask, 500);
	  }
	}

  @Override
  public void onDestroy() {
      super.onDestroy();
      unregisterReceiver(listeners);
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
    // Paired with cancelRefresh in onStop, so no refresh is posted while the screen is not
    // visible.
    scheduleRefresh();
  }

  @Override
  public void onStop() {
    super.onStop();
    cancelRefresh();
  }
	
  final void cancelRefresh() {
    refreshHandler.removeCallbacks(refreshTask);
  }
  
  final boolean isDeleting(MenuThing thing) {
    // The empty-title guard means a blank processingThing (no delete running) never matches a row
    // whose title is also empty.
    return(!menuState.processingThing.title.equals("") && menuState.processingThing.title.equals(thing.title));
  }
  
  final boolean isQueued(MenuThing thing) {
    // downloadProgress maps a title to a percentage string; startDownload writes "0" when the item
    // enters the queue, so "0" means queued and not yet started.
    return(StringUtils.toSafeString(menuState.downloadProgress.get(thing.title)).equals("0"));
  }
  
  final boolean isPartiallyDownloaded(MenuThing thing) {
    // True only strictly between 0 and 100: "45" gives true, while "0" (queued) and "100"
    // (complete) give false.
    int mediaProgress = StringUtils.parseIntOrMinusOne(StringUtils.toSafeString(menuState.downloadProgress.get(thing.title)));
    return(mediaProgress > 0 && mediaProgress < 100);
  }
  
  final boolean isFullyDownloaded(MenuThing thing) {
    return(StringUtils.toSafeString(menuState.downloadProgress.get(thing.title)).equals("100"));
  }
  
  final boolean isInstallable(MenuThing thing) {
    // All three conditions must hold: no manifest entry for the title, not included free, and
    // purchases not loaded.
    return(AppState.getInstance().manifestThings.get(thing.title) == null && !thing.includedFree && !this.menuState.purchasesLoaded);
  }

  final boolean isSelected(MenuThing thing) {
    return(!selectedThing.title.equals("") && selectedThing.title.equals(thing.title));
  }
  
  final boolean isFirstOfGroup(MenuThing thing) {
    // thingsByGroup maps a group heading to the title of the first item under it; only that item,
    // with a non-empty title, returns true.
    String firstOfGroup = StringUtils.toSafeString(this.menuState.thingsByGroup.get(thing.groupHeading));
    return(!thing.title.equals("") && !firstOfGroup.equals("") && thing.title.equals(firstOfGroup));
  }
	/**
	 * Returns false when neither Wi-Fi nor mobile is available, when the config value is empty, or
	 * when purchases are loaded. The value is not parsed here, and callers parse it as a boolean
	 * separately.
	 */
	private boolean shouldShowAd(Context context, String adType) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        if (!((wifi != null && wifi.isAvailable()) || (mobile != null && mobile.isAvailable()))) {
                return false;
        }
        if(StringUtils.toSafeString(adType).equals("")) return false;
        if(this.menuState.purchasesLoaded) return false; // Never show ads to upgraded users
        
        return true;
	}
	
  boolean isUpdateNeeded(MenuThing thing, int installedVersion) {
    int thingVersion = thing.version;
    // A missing or empty manifest entry gives -1, so it compares below any version of 0 or more;
    // an installed "3" against thing.version 4 gives true.
    return getInstalledVersion(this.getBaseContext(), thing.title) < thingVersion;
  }
      
  private void broadcastUpgradeTab() {
   Intent i = new Intent("EVENT_CHANGE_TAB_TO_UPGRADED");
   i.setPackage(this.getBaseContext().getPackageName());
   this.sendBroadcast(i);
  }
  
	
	int getInstalledVersion(Context context, String thingTitle) {
      PlistMap manifestItem = (PlistMap)AppState.getInstance().manifestThings.get(thingTitle);
      if( null == manifestItem || manifestItem.size() == 0) {
        return -1;
      } else {
        // Reads the "version" key of the manifest entry for this title and parses it as an
        // integer.
        return StringUtils.parseIntOrMinusOne(StringUtils.toSafeString(manifestItem.get("version")));
      }		
	}

	
	protected void showAdScreen() {
	  AppActions appActions = new AppActions();
	  // Both branches dismiss the progress dialog, and the ad activity starts only when
	  // showInterstitialAds parses as true.
	  String interstitialAdsDelay = appActions.lookupValue("showInterstitialAds");
      boolean showInterstitial = StringUtils.parseBoolean(interstitialAdsDelay);
      
      if (showInterstitial) {
        
        dismissProgress();
        Intent i = new Intent(this, ActivityAdScreen.class);
        i.setPackage(this.getBaseContext().getPackageName());
        startActivity(i);
        
      } else {
        
        dismissProgress();
        
      }
	}
	
  public void refreshList () {
    ThingsListAdapter listAdapter = (ThingsListAdapter)getListAdapter();
    // The adapter refresh is posted to the UI thread, so refreshList can be called from any
    // thread.
    this.runOnUiThread(new ThingsAdapterRefresher(this, listAdapter));
  }

	private void startDownload(MenuThing thingToStart, View thingView) {
    MenuState menuState = MenuState.getInstance();
    AppState stateManager = AppState.getInstance();
		  
    // A thing already at "100" is ignored, so a finished download is never queued twice.
    if(!isFullyDownloaded(thingToStart)) { //not previously downloaded a completed file

      menuState.downloadQueue.add(thingToStart);
      menuState.downloadProgress.put(thingToStart.title,"0"); // initially entered queue with 0% progress
      
      // The row views are changed directly for immediate feedback, before the adapter next redraws
      // the row.
      TextView actionLabel = (TextView)thingView.findViewById(R.id.lblThingTitle);
      TextView progressLabel = (TextView)thingView.findViewById(R.id.lblThingsDescription);
      TextView versionLabel = (TextView)thingView.findViewById(R.id.lblThingsVersion);
      ImageView actionIcon = (ImageView)thingView.findViewById(R.id.imgThingsOverlay);
      ProgressBar progressBar = (ProgressBar)thingView.findViewById(R.id.prgThingProgress);

      // The label reflects the queue position: with one other item already queued the size is 2,
      // so the row shows "Pending" instead of "Downloading".
      if(menuState.downloadQueue.size() > 1) {
        actionLabel.setText("Pending");  
      }
      else {
        actionLabel.setText("Downloading");
      }
      progressLabel.setText("");
      versionLabel.setText("");
      actionIcon.setVisibility(View.GONE);
      progressLabel.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
      
      // if our download task is null, start it up
      if( null == stateManager.thingDownloadTask ) {
        // Only one DownloadTask is kept on AppState; while it is set, later calls here only append
        // to downloadQueue.
        stateManager.thingDownloadTask = new DownloadTask();
        stateManager.thingDownloadTask.execute(new Context[]{getBaseContext()});
      }
      
      // schedule a refresh of the list
      scheduleRefresh();
      
      AppActions appActions = new AppActions();
      String showAdOnThingDownload = appActions.getValue(this.getBaseContext(), "showAdOnThingDownload");
      boolean showAd = shouldShowAd(this.getBaseContext(), showAdOnThingDownload);
      // An interstitial is started only if shouldShowAd passes and the same config value also
      // parses as true.
      if( showAd ) {
        boolean showInterstitialOnDownload = StringUtils.parseBoolean(showAdOnThingDownload); 
        if( showInterstitialOnDownload ) {
          Intent i = new Intent(this, ActivityAdScreen.class);
          i.setPackage(this.getBaseContext().getPackageName());
          startActivity(i);
        }
      }
    }
	}
	
	
	void loadThingImage(ImageView imageView, MenuThing thing) {
	  // A positive iconRef is a bundled resource. Otherwise an http icon name is read from the
	  // app-private "storage" directory, under the icon cache folder, by the last path segment of
	  // the URL ("…/icons/a.png" becomes …/a.png). A missing file or a non-http name falls back to
	  // the default image.
	  if(thing.iconRef > 0) {
	    imageView.setImageResource(thing.iconRef);
	  } else {
	    if(thing.iconName.indexOf("http") > -1) {
	      Drawable image = FileUtils.loadDrawable(this.getBaseContext().getDir("storage", MODE_PRIVATE).getAbsolutePath() + File.separator + AppActions.iconCacheDir + File.separator + StringUtils.lastSegment(thing.iconName, File.separator));
	      if(image != null) {
	        imageView.setImageDrawable(image);
	      } else {
	        imageView.setImageResource(R.drawable.main_launch_default_2);
	      }
	    } else {
	      imageView.setImageResource(R.drawable.main_launch_default_2);
	    }
	  }
	}
	
	private void startDelete(MenuThing thingToDelete) {
    AppState stateManager = AppState.getInstance();
    
    // Only one delete runs at a time; while AppState.deleteTask is set, the call does nothing.
    if( null == stateManager.deleteTask ) {
      menuState.processingThing = new MenuThing();
      // Copied from selectedThing, not from thingToDelete; onListItemClick calls this only when
      // the two titles match.
      menuState.processingThing.copyFrom(selectedThing);
      
      // If this is the current thing, deselect it first
      if (menuState.selected.title.equals(thingToDelete.title)) {
        // When the item being deleted is the currently loaded one, its manifest entry is dropped
        // and the controller is told to load null before the files go.
        stateManager.manifestThings.remove(thingToDelete.title);
        MenuController menuController = new MenuController();
        menuController.loadThing(this.getBaseContext(), null);
      }
      
      stateManager.deleteTask = new DeleteThingsTask();
      stateManager.deleteTask.execute(getBaseContext());
      
      // now that we've started a delete, refresh the list
      refreshList();
    }
	}
	
	private void resetSelection () {
	  this.selectedThing = new MenuThing();
      refreshList();  
	}
		
	
	/**
	 * A thing has been selected, get ready to load this content.
	 */
	private void launchThing(MenuThing thing) {
	  MusicPlayer musicPlayer = new MusicPlayer();
	  musicPlayer.playSound("app_tock");
	  MenuController menuController = new MenuController();
	  menuController.loadThing(this, thing);
	  
      if(AppState.getInstance().flurryEnabled) {
	    String paramValue = "Load: " + thing.title;
	    FlurryAgent.logEvent(paramValue);
	  }
	  
      if(AppState.getInstance().flurryEnabled) {
        String paramValue = "Select: " + thing.title;
        FlurryAgent.logEvent(paramValue);
      }
      
	  // display a progress indicator while the thing loads
      progress = ProgressDialog.show(this, "", "Loading. Please wait...", true);

      // The dialog shown above is dismissed by closeMenu when the main-image-loaded broadcast
      // arrives, or by showAdScreen.
      scheduleSelectTimeout();
      
      // show an ad if configured
      AppActions appActions = new AppActions();
      String showAdOnThingSelect = appActions.getValue(this.getBaseContext(), "showAdOnThingSelect");
      boolean showAd = shouldShowAd(this.getBaseContext(), showAdOnThingSelect);
      if( showAd ) {
        boolean showInterstitialOnDownload = StringUtils.parseBoolean(showAdOnThingSelect); 
        if( showInterstitialOnDownload ) {
          // showAdScreen dismisses the progress dialog itself before starting the ad activity.
          showAdScreen();
        }
      }
	}
	
  /**
   * An empty title means nothing is selected; set by a long press and cleared by resetSelection
   * and clearSelections.
   */
  private MenuThing selectedThing = new MenuThing();
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
    MenuThing menuThing = new MenuThing();
    menuThing.copyFrom(menuState.things.get(position));
    
	  ImageView thingActionIcon = (ImageView) v.findViewById(R.id.imgThingsOverlay);
		// The row's state is read from the overlay icon's content description; an empty
		// description becomes "UNKNOWN", which matches no branch below.
		String ACTION = StringUtils.toSafeString(thingActionIcon.getContentDescription());
		if(ACTION.equals("")) ACTION = "UNKNOWN";
		
		// While an item is selected, taps only manage that selection: tapping the same item
		// deletes it, and tapping any other item only clears the selection.
		if(!selectedThing.title.equals("")) {
		  if(selectedThing.title.equals(menuThing.title)) {
		    startDelete(menuThing);
		  } else {
  		  resetSelection();
		  }
        } else {
  		if(ACTION.equals("PENDING") || ACTION.equals("DOWNLOADING")) {
          // do nothing, downloading is requested
  		  
  		} else if(ACTION.indexOf("INSTALLED") == 0) {
  		  launchThing(menuThing);
  		  
  		} else if(ACTION.equals("DOWNLOAD")) {
		  startDownload(menuThing, v);

		} else if(ACTION.equals("PLUS")) {
		  broadcastUpgradeTab();
		  
	    }
		}
	}
	
	/**
	 * Any existing selection is cleared first, and a new one is set only if the item has a plist
	 * file. Returning true consumes the long press, so no click follows it.
	 */
	protected boolean onThingLongClick(View v, int position, long id) {
	  AppActions appActions = new AppActions();
	  MenuThing menuThing = new MenuThing();
	  menuThing.copyFrom(menuState.things.get(position));

	  if(!selectedThing.title.equals("")) {
	    selectedThing = new MenuThing();
	    refreshList();
	  }
	  
	  if(appActions.hasPlistFile(this.getBaseContext(), menuThing)) {
	    selectedThing = new MenuThing();
	    selectedThing.copyFrom(menuThing);
        refreshList();
	  }
        return true;
	}
	  
	private Listeners listeners = new Listeners(this);
	public class Listeners extends BroadcastReceiver {
      protected ActivityAngryMenuThings menu;

	  protected Listeners(ActivityAngryMenuThings parentMenu) {
        super();
        this.menu = parentMenu;
      }
      
      @Override
      public void onReceive(Context context, Intent intent) {
		// Intents whose package differs from this app's are ignored; broadcasts sent with
		// setPackage by this app pass the check.
		if(intent != null && StringUtils.toSafeString(intent.getPackage()).equals(StringUtils.toSafeString(context.getPackageName()))) {
		  if(intent.getAction().equals("EVENT_UPDATE_SERVICE_ALL_IMAGES_LOADED")) {
  		    // ignored
		  } else
 		  if(intent.getAction().equals("EVENT_UPDATE_SERVICE_MAIN_IMAGE_LOADED")) {
		    // Closing also dismisses the loading dialog that launchThing opened.
		    menu.closeMenu();
		    
		  } else if(intent.getAction().equals("EVENT_REFRESH_THINGS")) {
		    menu.refreshList();
		    
		  } else if(intent.getAction().equals("EVENT_TASK_THING_DELETE_COMPLETE")) {
		    // Clear selections after deleting files
		    menu.clearSelections();
		  }
		}
	  }
	}

  MenuState menuState;

  /**
   * Delay before selectTimeoutTask runs after a launch.
   */
  private long selectDelayMs = 3000;
}
