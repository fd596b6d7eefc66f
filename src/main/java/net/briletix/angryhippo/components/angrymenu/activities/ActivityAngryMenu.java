/*
 * Hosts the main tabbed menu: onCreate wires the action, close and status views, then adds a
 * Things tab (only when there is more than one thing), an Upgrade tab (only when upgrades are
 * enabled) and an always-present About tab, each backed by its own activity. The shared MenuState
 * and AppState singletons decide which tabs exist and which one opens first. A nested
 * BroadcastReceiver turns package-scoped in-app events into tab switches, tab locking and log
 * calls. onResume and onStop start and cancel a delayed update task, and tab changes toggle the
 * things layout and ask the About tab to refresh.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import net.briletix.angryhippo.ApplicationAngryApp;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

public class ActivityAngryMenu extends TabActivity implements TabHost.OnTabChangeListener {
	private static final String THINGS_TAB = "things";
	private static final String TAG = ActivityAngryMenu.class.getSimpleName();
	/**
	 * Registered under several filters in onCreate; the single unregisterReceiver call in
	 * onDestroy removes all of them.
	 */
	private Listeners receiver = new Listeners(this);

    private Button actionButton;
    private ProgressBar loadingBar;
    private LinearLayout thingsLayout;
    private ImageView cloudIcon;
    private TextView versionText;
    private Button secondaryButton;

    private Handler handler = new Handler();
    private Runnable loadingTimeoutTask = new MenuUpdateTask(this);
    TabHost tabHost;

    /**
     * True when either the manifest task or the thing download task held by AppState is present.
     */
    final boolean hasCachedData() {
        return this.appSettings.manifestTask != null || this.appSettings.thingDownloadTask != null;
    }

    /**
     * The progress bar's visibility doubles as the loading flag, so showLoading and hideLoading
     * are the only state this reads.
     */
    final boolean isLoading() {
        return loadingBar.getVisibility() == View.VISIBLE;
    }

    /**
     * The action button and progress bar swap places, so exactly one of them is visible after
     * either call.
     */
    final void showLoading() {
        actionButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    final void hideLoading() {
        actionButton.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Removing any pending post first keeps at most one loadingTimeoutTask queued, so repeated
     * resumes push the deadline back to 2000 ms from now instead of stacking runs.
     */
    final void scheduleLoadingTimeout() {
        handler.removeCallbacks(loadingTimeoutTask);
        handler.postDelayed(loadingTimeoutTask, 2000);
    }

    final void cancelLoadingTimeout() {
        handler.removeCallbacks(loadingTimeoutTask);
    }

    /**
     * The icon's content description caches the last drawn count, so the drawable is only looked
     * up when the download queue size differs from it. For a queue of 3 this loads "app_cloud3"
     * and stores "3". Any count above 9 loads "app_cloudplus" and stores "10". A count of 0 hides
     * the icon and shows the version text instead.
     */
    final void updateCloudBadge() {
        int badgeNumber = StringUtils.parseIntOrMinusOne(StringUtils.toSafeString(cloudIcon.getContentDescription()));
        int currentBadgeNumber = menuState.downloadQueue.size();
        if (badgeNumber != currentBadgeNumber) {
            String resourceImageName = "";
            if (currentBadgeNumber > 9) {
                resourceImageName = "app_" + "cloud" + "plus";
                cloudIcon.setContentDescription("10");
            }
            else if (currentBadgeNumber == 0) {
                cloudIcon.setContentDescription("0");
                cloudIcon.setVisibility(View.GONE);
                versionText.setVisibility(View.VISIBLE);
                return;
            }
            else {
                resourceImageName = "app_" + "cloud" + StringUtils.intToString(currentBadgeNumber);
                cloudIcon.setContentDescription(StringUtils.intToString(currentBadgeNumber));
            }
            // A result of -1 is treated as "no such drawable"; the icon is then left unchanged and
            // only a log line is written.
            int imageId = AppUtils.getResourceId(resourceImageName, this.getBaseContext(), R.drawable.class);
            if (imageId != -1) {
            	cloudIcon.setImageResource(imageId);
            	cloudIcon.setVisibility(View.VISIBLE);
            	versionText.setVisibility(View.GONE);
            }
            else {
        		Log.i("BAH", "Could not find [" + resourceImageName + "]");
            }
        }
    }

    /**
     * Builds "name edition version", where the edition is "Plus" once purchases are loaded and
     * "Free" otherwise. The edition is shown only when upgrades are enabled. Any exception leaves
     * the text as it was.
     */
    private void updateVersionText() {
        try {
            String appName = StringUtils.toSafeString(new net.briletix.angryhippo.ads.AppActions().getValue(this.getBaseContext(), "appName"));
            String appEdition = "Free";
            if (menuModel.purchasesLoaded) {
                appEdition = "Plus";
            }
            String appVersion = StringUtils.toSafeString(AppUtils.getAppVersion(this.getBaseContext()));

        	if (versionText != null) {
	        	if (menuModel.upgradeEnabled) {
	        		versionText.setText(appName + " " + appEdition + " " + appVersion);
	        	}
	        	else {
	        		versionText.setText(appName + " " + appVersion);
	        	}
        	}
        }
        catch (Exception ex) {		
        }
    }

    /**
     * Shows the loadingView overlay and disables the first three tab views. Each index has its own
     * try block because fewer than three tabs may exist; a missing tab throws and is skipped
     * without stopping the others.
     */
    final void disableTabs() {
    	MenuState state = MenuState.getInstance();
    	RelativeLayout loadingView = (RelativeLayout)this.findViewById(AppUtils.getResourceId("loadingView", this.getBaseContext(), state.idClass));
    	if (loadingView != null) {
    		loadingView.setVisibility(View.VISIBLE);
    	}
    	
        try {
        	this.tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false); 
        }
        catch (Exception ex) {		
        }
        try {
        	this.tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false); 
        }
        catch (Exception ex) {		
        }        
        try {
        	this.tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false); 
        }
        catch (Exception ex) {		
        }
    }
    
    /**
     * Mirror of disableTabs: hides the overlay and re-enables up to three tab views, tolerating
     * missing indexes the same way.
     */
    final void enableTabs() {
    	MenuState state = MenuState.getInstance();
    	RelativeLayout loadingView = (RelativeLayout)this.findViewById(AppUtils.getResourceId("loadingView", this.getBaseContext(), state.idClass));
    	if (loadingView != null) {
    		loadingView.setVisibility(View.GONE);
    	}

        try {
        	this.tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true); 
        }
        catch (Exception ex) {		
        }
        try {
        	this.tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true); 
        }
        catch (Exception ex) {		
        }        
        try {
        	this.tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true); 
        }
        catch (Exception ex) {		
        }
    }
    
	private AppState appModel = AppState.getInstance();
	private MenuState menuModel = MenuState.getInstance();
	private AppState appSettings = AppState.getInstance();
    private MenuState menuState = MenuState.getInstance();
    
    public void onOtherAppsChanged() {
    	Log.i(TAG, "Other apps changed.");
    }
    
    public void onOtherAppsStarted() {
    	Log.i(TAG, "Other apps started.");
    }
    
    public void onOtherAppsStopped() {
    	Log.i(TAG, "Other apps stopped.");
    }

    public void onOtherAppsIgnored() {
    	Log.i(TAG, "Other apps ignored.");
    }

    private Button.OnClickListener actionClickListener;
    private Button.OnClickListener secondaryClickListener;
    
	
    /**
     * From API 33 (TIRAMISU) a dynamically registered receiver must declare whether it is
     * exported; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Older versions use
     * the two-argument call.
     */
    private void registerEventReceiver(BroadcastReceiver eventReceiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(eventReceiver, filter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered before the layout is inflated; it touches tabHost only when
        // an event arrives.
        registerEventReceiver(receiver, new IntentFilter("EVENT_CHANGE_TAB_TO_UPGRADED"));
        registerEventReceiver(receiver, new IntentFilter("EVENT_OTHER_APPS_HAVE_CHANGED"));
        registerEventReceiver(receiver, new IntentFilter("EVENT_START_OTHER_APPS_IGNORED"));
        registerEventReceiver(receiver, new IntentFilter("EVENT_START_OTHER_APPS_SERVICE"));
        registerEventReceiver(receiver, new IntentFilter("EVENT_STOP_OTHER_APPS_SERVICE"));
        registerEventReceiver(receiver, new IntentFilter("EVENT_LOCK_MENU"));
        registerEventReceiver(receiver, new IntentFilter("EVENT_UNLOCK_MENU"));

        setContentView(R.layout.angry_menu);
        
        actionClickListener = new AngryMenuRefreshClick(this);
        actionButton = (Button) findViewById(R.id.actionButton);
        actionButton.setOnClickListener(actionClickListener);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        thingsLayout = (LinearLayout) findViewById(R.id.thingsLayout);
        cloudIcon = (ImageView) findViewById(R.id.cloudIcon);
        versionText = (TextView) findViewById(R.id.versionText);
        secondaryButton = (Button) findViewById(R.id.secondaryButton);
        
        secondaryClickListener = new AngryMenuCloseClick(this);
        secondaryButton.setOnClickListener(secondaryClickListener);
        
        updateVersionText();

        Resources res = getResources();
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(this);
        
        // Tabs are added in a fixed order: Things, then Upgrade, then About. Tab index 0 is
        // therefore whichever of these exists first, which is what setCurrentTab(0) and the
        // index-based tab locking rely on.
        if (menuModel.things.size() > 1) {
        	String appGroupTabName = new net.briletix.angryhippo.ads.AppActions().getValue(this.getBaseContext(), "appGroupTabName");
        	String tabTitle = "Things";
        	// An empty configured name keeps the default title "Things".
        	if (!appGroupTabName.equals("")) {
        		tabTitle = appGroupTabName;
        	}
            
        	Intent thingsIntent = new Intent().setClass(this, ActivityAngryMenuThings.class);
        	// Setting the package makes each tab intent explicit to this app.
        	thingsIntent.setPackage(this.getBaseContext().getPackageName());
            TabHost.TabSpec thingsTab = tabHost
                    .newTabSpec(THINGS_TAB)
                    .setIndicator(tabTitle, res.getDrawable(R.drawable.tab_selector_things))
                    .setContent(thingsIntent);
            tabHost.addTab(thingsTab);
        }
        
        if (menuModel.upgradeEnabled) {
        	Intent upgradeIntent = new Intent().setClass(this, ActivityAngryMenuUpgrade.class);
        	upgradeIntent.setPackage(this.getBaseContext().getPackageName());
            TabHost.TabSpec upgradeTab = tabHost
                    .newTabSpec("upgrade")
                    .setIndicator("Upgrade", res.getDrawable(R.drawable.tab_selector_upgrade))
                    .setContent(upgradeIntent);
            tabHost.addTab(upgradeTab);	
        }
        
        Intent infoIntent = new Intent().setClass(this, ActivityAngryMenuInfo.class);
        infoIntent.setPackage(this.getBaseContext().getPackageName());
        TabHost.TabSpec infoTab = tabHost
                .newTabSpec("about")
                .setIndicator("About", res.getDrawable(R.drawable.tab_selector_about))
                .setContent(infoIntent);
        tabHost.addTab(infoTab);
        
        // isReady is a one-shot request to open on the Upgrade tab; clearing it means the next
        // creation falls back to the first tab.
        if (menuModel.isReady) {
        	tabHost.setCurrentTabByTag("upgrade");
        	menuModel.isReady = false;
        }
        else {
        	tabHost.setCurrentTab(0);
        }
        
        TabWidget widget = (TabWidget) findViewById(android.R.id.tabs);
        // The tab strip is hidden when only the About tab exists, because a single tab needs no
        // switcher.
        if (menuModel.things.size() > 1 || menuModel.upgradeEnabled) {
        	widget.setVisibility(View.VISIBLE);
        }
        else {
        	widget.setVisibility(View.GONE);
        }
        
        try {
        	// Failures here are swallowed so they cannot abort menu creation.
        	new net.briletix.angryhippo.action.PurgeNewIndicator().purgeNewIndicator(this.getBaseContext());
        }
        catch (Exception ex) {
        }
    }  
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
        unregisterReceiver(receiver);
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
    	
    	// Each resume re-arms the delayed task; onStop cancels it so it does not fire while the
    	// activity is not visible.
    	scheduleLoadingTimeout();
    }
	
	@Override
	public void onStop() {
		super.onStop();
		cancelLoadingTimeout();
	}
    
    @Override
    public void onTabChanged(String selectedTab) {
    	// Plays a click sound on every tab change, including the initial selection made in
    	// onCreate.
    	new net.briletix.angryhippo.components.sound.MusicPlayer().playSound("app_tock");
    	if (tabHost.getCurrentTabTag().equals("about")) {
    		// The package is set because the About activity's receiver drops intents whose package
    		// does not match its own.
    		Intent pushIntent = new Intent("EVENT_REFRESH_ABOUT_TAB");
	    	pushIntent.setPackage(this.getBaseContext().getPackageName());
	    	this.sendBroadcast(pushIntent);
    	}
    	if (tabHost.getCurrentTabTag().equals(THINGS_TAB)) {
    		this.thingsLayout.setVisibility(View.VISIBLE);
    	}
    	else {
    		this.thingsLayout.setVisibility(View.GONE);
    	}
    }

	/**
	 * Static nested class holding an explicit activity reference, so it reaches the activity only
	 * through the fields and methods it calls.
	 */
	protected static class Listeners extends BroadcastReceiver {
		final ActivityAngryMenu activity;
	
		protected Listeners(ActivityAngryMenu activity) {
			this.activity = activity;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without this app's package are ignored; every sender in these files sets it.
			// Each action is then tested separately, and lock and unlock map to disableTabs and
			// enableTabs.
			if (intent != null && StringUtils.toSafeString(intent.getPackage()).equals(StringUtils.toSafeString(context.getPackageName()))) {
				if (intent.getAction().equals("EVENT_CHANGE_TAB_TO_UPGRADED")) {
					activity.tabHost.setCurrentTabByTag("upgrade");
				}
			
	            if (intent.getAction().equals("EVENT_OTHER_APPS_HAVE_CHANGED")) {
	            	activity.onOtherAppsChanged();
	            }
	            if (intent.getAction().equals("EVENT_START_OTHER_APPS_SERVICE")) {
	            	activity.onOtherAppsStarted();
	            }
	            if (intent.getAction().equals("EVENT_STOP_OTHER_APPS_SERVICE")) {
	            	activity.onOtherAppsStopped();
	            }
	            if (intent.getAction().equals("EVENT_START_OTHER_APPS_IGNORED")) {
	            	activity.onOtherAppsIgnored();
	            }
	            if (intent.getAction().equals("EVENT_LOCK_MENU")) {
	            	activity.disableTabs();
	            }
	            if (intent.getAction().equals("EVENT_UNLOCK_MENU")) {
	            	activity.enableTabs();
	            }
			}
		}
	}
}
