/*
 * Hosts the main scene screen. It wires buttons and a notification banner, registers one broadcast
 * receiver for device gestures and service events, and passes Amazon and AdMob listener callbacks
 * to an ad rotator. The shared singletons AppState and MenuState carry selection, menu and banner
 * state between this activity, its helper objects and the menu activity. scheduleRefresh posts
 * refreshTask after the smallest configured frame interval, and onPause cancels it. The menuOpen
 * flag tells onPause and onResume whether the menu activity is covering the scene, so the order in
 * which it is set and cleared matters.
 */
package net.briletix.angryhippo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdRequest.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;

import net.briletix.angryhippo.ApplicationAngryApp;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.action.LaunchCounter;
import net.briletix.angryhippo.action.NagUser;
import net.briletix.angryhippo.action.ResetMemory;
import net.briletix.angryhippo.ads.AdController;
import net.briletix.angryhippo.ads.AdRotator;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.ads.SoundPlayer;
import net.briletix.angryhippo.components.billing.PurchaseUtils;
import net.briletix.angryhippo.components.angrymenu.activities.ActivityAngryMenu;
import net.briletix.angryhippo.components.angrymenu.controller.MenuController;
import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;
import net.briletix.angryhippo.views.AngryTouchAndShakeView;

/**
 * Implements both ad SDK listener interfaces, so this one activity gets load, failure and
 * dismissal callbacks from either network and hands them to the current AdController in adManager.
 */
public class MainActivity extends ActivityNagUser implements 
	AdListener,
	com.google.ads.AdListener {

	public AppActions homeHelper;
	public SoundPlayer soundPlayer;
	public MenuController menuLoader;

	MainActivity activity;
	private Button menuButton, closeButton;	
	private LinearLayout notificationBanner;
	private View.OnClickListener menuButtonListener, closeButtonListener, bannerListener;
	private ImageView bannerImage;
	private TextView bannerText;
	private Listeners eventListeners;
	/**
	 * A negative value means the interval is not yet computed; scheduleRefresh calls
	 * updateFrameInterval for as long as it stays negative.
	 */
	private long refreshIntervalMs = -1;
	/**
	 * Built with the field, so it posts to the looper of the thread that constructs the activity,
	 * which is the main thread for an activity.
	 */
	private Handler refreshHandler = new Handler();
	private RelativeLayout menuContainer;
    AppState appState = AppState.getInstance();
	private MenuState menuData = MenuState.getInstance();
	private AngryTouchAndShakeView touchShakeView;
	private Runnable refreshTask;
	
	View topBannerPanel;
	RelativeLayout leftBannerPanel, rightBannerPanel, 
	bottomBannerPanel, centerBannerPanel;
	
	
	/**
	 * The task is built once, so removeCallbacks and postDelayed in scheduleRefresh always refer
	 * to the same Runnable.
	 */
	public MainActivity() {
		this.refreshTask = new MainActivityUpdateTask(this);
	}
	
	/**
	 * Retry flags and counters for the two ad networks. initViews sets both flags false, both
	 * counts to zero and the limit to 1; onAdLoaded and onReceiveAd read them.
	 */
	private boolean amazonAdRetry;
	private int amazonRetryCount;
	private boolean admobAdRetry;
	private int admobRetryCount;
	private int maxAdRetries;
	AdRotator adManager;
	
	/** Shows the notification banner for a menu thing **/
	private void showBanner(MenuThing selected){
		// A null or invalid thing is ignored and leaves the banner as it was.
		if (!(selected != null && selected.isValid())) return;

		AppActions appActions = new AppActions();
		
    	// Opening the banner hides the close button, and hideBanner shows it again, so the two
    	// swap places.
    	if (notificationBanner.getVisibility() == View.GONE){
			notificationBanner.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
    	}
    	
		appActions.showMenuImage(getBaseContext(), bannerImage, selected, 2130837660);
		bannerText.setText(selected.title);
		
    	// Records a hide deadline five seconds from now; hideBanner sets it back to null.
    	appState.bannerHideDate = DateUtils.addSeconds(DateUtils.now(), 5);
	}
	
	private void resetScene(boolean updated){
		// There is nothing to rebuild until a thing is selected.
		if (menuData.selected == null) return;
		
		// A false flag means a fresh user selection: the launch count goes up and memory is saved
		// before the scene is rebuilt. Receiver-driven refreshes pass true and skip both steps.
		if (!updated)
		{
			LaunchCounter launchCounter = new LaunchCounter();
			launchCounter.incrementLaunchCount();
			homeHelper.saveMemory(this);
		}
		
		homeHelper.applyOrientation(this);
		homeHelper.resetScene(this, topBannerPanel, bottomBannerPanel, 
				leftBannerPanel, 
				rightBannerPanel, 
				centerBannerPanel);
	}
	
	/** Loads a thing into view **/
	private void loadThing(String title){
		
		// Scans every thing instead of stopping at the first hit, so each valid thing whose title
		// equals the argument is loaded and the scene is reset once per match. When nothing
		// matches, nothing changes.
		for(int idx = 0; idx < menuData.things.size(); idx++){
			MenuThing selected = menuData.things.get(idx);
			
	    	if (!(selected != null && selected.isValid())) continue;
		
	    	if (!selected.title.equals(title)) continue;
	    	
			MenuController menuLoader = new MenuController();
			menuLoader.loadThing(getBaseContext(), selected);
	    	
	    	// Both analytics events are sent only while onStart has turned the session on.
	    	if (AppState.getInstance().flurryEnabled)
	    		FlurryAgent.logEvent("Load: " + selected.title);
			
	    	if (AppState.getInstance().flurryEnabled)
	    		FlurryAgent.logEvent("Select: " + selected.title);
			
	    	// Passing false counts this as a new launch in resetScene; the banner is then
	    	// dismissed because its thing is now showing.
	    	resetScene(false);
	    	hideBanner();
		}

	}

	final void openMenu(){
		
		// The menu is not opened while the menu container is hidden.
		if (menuContainer.getVisibility() == View.GONE) return;
		
		// Set before leaving, so onPause skips the memory reset and scene animations, and onResume
		// only clears the flag instead of nagging.
		appState.menuOpen = true;
		
		homeHelper.loadMenuState(this);
		
		this.runOnUiThread((new MainActivityAdsRunnable(this)));
		
		Intent intent = new Intent(this, ActivityAngryMenu.class);
		intent.setPackage(getBaseContext().getPackageName());
		startActivity(intent);
	}	
	final void loadCurrentItem(){
		// Loads whatever thing the banner is showing, looked up by its title.
		loadThing(StringUtils.toSafeString(bannerText.getText()));
	}
    
	final void hideBanner(){
    	if (notificationBanner.getVisibility() == View.VISIBLE){
    		notificationBanner.setVisibility(View.GONE);
    		closeButton.setVisibility(View.VISIBLE);
    	}
		// Cleared even when the banner was already hidden.
		appState.bannerHideDate = null;
	}	
	
	final void resetMenuItems(){
		// Drops the cached menu items so loadMenuState fills the list again from empty.
		menuData.menuItems = new ArrayList<>();
		homeHelper.loadMenuState(this);
	}
	
	final void clearScene(){
		// With no selection there is no scene to clear, and the build service is not started.
		if (menuData.selected == null) return;
		
		// topBannerPanel is a plain View, so it is only hidden; the four RelativeLayout panels
		// below also lose their children.
		topBannerPanel.setVisibility(View.GONE);
		bottomBannerPanel.setVisibility(View.GONE);
		leftBannerPanel.setVisibility(View.GONE);
		rightBannerPanel.setVisibility(View.GONE);
		centerBannerPanel.setVisibility(View.GONE);

		leftBannerPanel.removeAllViews(); 
		centerBannerPanel.removeAllViews();
		bottomBannerPanel.removeAllViews();
		rightBannerPanel.removeAllViews();

		// New maps start the image cache and use counts empty before startBuildService rebuilds
		// the scene.
		appState.imageCache = 	new HashMap<>();
		appState.imageUseCounts = 	new HashMap<>();
		
		homeHelper.startBuildService(this);
	}
	
	private void updateFrameInterval() {
		// Returns while any of the four plists is still unloaded. refreshIntervalMs stays
		// negative, so the next scheduleRefresh tries again.
		if (appState == null || appState.appInfoPlist == null
			|| appState.appInfoAndroidPlist == null
			|| appState.angryAppPlist == null
			|| appState.angryAppAndroidPlist == null) {
			return;
		}
		
		// Each catalog value is scaled by 1000 into milliseconds. For example, calmDownSpeed 0.5
		// and frame rates 0.1, 0.2, 0.25 and 0.1 give 500, 100, 200, 250 and 100.
		float interval0 = 1000.0f * StringUtils.parseFloatOrMinusOne(StringUtils.toSafeString(menuData.catalog.get("calmDownSpeed")));
		float interval1 = 1000.0f * StringUtils.parseFloatOrMinusOne(StringUtils.toSafeString(menuData.catalog.get("actionImageFrameRate")));
		float interval2 = 1000.0f * StringUtils.parseFloatOrMinusOne(StringUtils.toSafeString(menuData.catalog.get("backImageFrameRate")));
		float interval3 = 1000.0f * StringUtils.parseFloatOrMinusOne(StringUtils.toSafeString(menuData.catalog.get("frontImageFrameRate")));
		float interval4 = 1000.0f * StringUtils.parseFloatOrMinusOne(StringUtils.toSafeString(menuData.catalog.get("mainImageFrameRate")));
		
		// The refresh runs at the fastest of the five rates, so the example above yields 100 ms. A
		// key that parses to a negative value pulls the minimum below zero; nothing is then
		// scheduled, and the computation repeats on the next call.
		float interval5 = Math.min(Math.min(Math.min(Math.min(interval0, interval1), interval2), interval3), interval4);

		// The cast truncates, so 33.3 becomes 33.
		refreshIntervalMs = (int) interval5;
	}

	final void scheduleRefresh(){

		// A zero interval is not recomputed, and it also posts nothing.
		if (refreshIntervalMs < 0) updateFrameInterval();

		if (refreshIntervalMs > 0){
			// Removing the task first keeps at most one refreshTask pending, so repeated calls
			// restart the delay instead of stacking tasks.
			refreshHandler.removeCallbacks(refreshTask);
			refreshHandler.postDelayed(refreshTask, refreshIntervalMs);
		}
	}
	
	final void cancelRefresh(){
		refreshHandler.removeCallbacks(refreshTask);
	}

	final void reloadScene(){
		resetScene(true);
	}
	
	private void registerEventReceiver(IntentFilter filter){
		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(eventListeners, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(eventListeners, filter);
		}
	}
	
	private void registerEventReceivers(){
		IntentFilter filter = null;

		// The same eventListeners instance is registered once per action, so the single
		// unregisterReceiver in onDestroy removes all of these. A new action needs both a filter
		// here and a branch in Listeners.onReceive.
		filter = new IntentFilter("EVENT_OTHER_APPS_HAVE_CHANGED");
		registerEventReceiver(filter);
		
		filter = new IntentFilter("EVENT_DEVICE_TAP");
		registerEventReceiver(filter);
		filter = new IntentFilter("EVENT_DEVICE_RUB");
		registerEventReceiver(filter);
		filter = new IntentFilter("EVENT_DEVICE_RUB_END");
		registerEventReceiver(filter);
		
		filter = new IntentFilter("EVENT_DEVICE_SHAKE");
		registerEventReceiver(filter);
		filter = new IntentFilter("EVENT_DEVICE_SHAKE_END");
		registerEventReceiver(filter);
		
		filter = new IntentFilter("EVENT_DEVICE_IDLE");
		registerEventReceiver(filter);

		filter = new IntentFilter("EVENT_DEVICE_SCALE_CHANGED");
		registerEventReceiver(filter);
		
		filter = new IntentFilter("EVENT_APPLICATION_IS_UNLOCKED_SERVICE");
        registerEventReceiver(filter);
        
		filter = new IntentFilter("EVENT_UPDATE_SERVICE_MAIN_IMAGE_LOADED");
        registerEventReceiver(filter);

		filter = new IntentFilter("EVENT_SELECTED_THING_PRE_LOAD_READY");
        registerEventReceiver(filter);
        
		filter = new IntentFilter("EVENT_SHOW_UPGRADED_TAB");
        registerEventReceiver(filter);
        
		filter = new IntentFilter("EVENT_IN_APP_PURCHASE_SUCCESSFUL");
        registerEventReceiver(filter);

		filter = new IntentFilter("EVENT_UPDATE_SERVICE_ALL_IMAGES_LOADED");
        registerEventReceiver(filter);

    	filter = new IntentFilter("EVENT_SHOW_NOTIFICATION_BANNER");
        registerEventReceiver(filter);

		filter = new IntentFilter("EVENT_SELECTED_THING_HAS_INITILIZED");
		registerEventReceiver(filter);
	}
	
	private void initViews(){
		
		this.menuButtonListener = new MainActivityMenuClickListener(this);
		this.closeButtonListener = new MainActivityRefreshClickListener(this);
		this.bannerListener = new MainActivityBannerClickListener(this);
		
		menuButton = ((Button) findViewById(R.id.menuButton));
		menuButton.setOnClickListener(menuButtonListener);  
		closeButton = ((Button) findViewById(R.id.closeButton));
		closeButton.setOnClickListener(closeButtonListener);
		notificationBanner =(LinearLayout)findViewById(R.id.notificationBanner);
		notificationBanner.setOnClickListener(bannerListener);
		bannerText = (TextView)findViewById(R.id.bannerText);
		bannerImage =(ImageView)findViewById(R.id.bannerIcon);
		
		touchShakeView = (AngryTouchAndShakeView) findViewById(R.id.angryTouchAndShackView);
		
        // Turns off the gesture view's logging and clears its status text.
        touchShakeView.logEnabled = false;
        touchShakeView.showStatus("");

        menuContainer = ((RelativeLayout) findViewById(R.id.menuContainer));
        
	    this.topBannerPanel =  (View) findViewById(R.id.topBannerPanel);
	    this.leftBannerPanel = (RelativeLayout) findViewById(R.id.leftBannerPanel);
	    this.rightBannerPanel =  (RelativeLayout) findViewById(R.id.rightBannerPanel);
	    this.bottomBannerPanel = (RelativeLayout) findViewById(R.id.bottomBannerPanel);
	    this.centerBannerPanel =  (RelativeLayout) findViewById(R.id.centerBannerPanel);
		
	    // Listeners and the ad code read this field as the target they pass to homeHelper.
	    activity = this;
	    
	    // Publishes the generated resource classes into AppState so other code can look up
	    // resources by name.
	    appState.attrClass = R.attr.class;
	    appState.drawableClass = R.drawable.class;
	    appState.idClass = R.id.class;
	    appState.layoutClass = R.layout.class;
	    appState.stringClass = R.string.class;

		//Init master ad settings
		this.adManager = null;
		this.amazonAdRetry = false;
		this.amazonRetryCount = 0;
		this.admobAdRetry = false;
		this.admobRetryCount = 0;
		// Allows one retry per network. While both flags are false, the retry path in onAdLoaded
		// and onReceiveAd is skipped.
		this.maxAdRetries = 1;
		
		// Plus users get any ads removed. Everyone else gets the rotator created and an ad shown
		// in the socialDialog container.
		if (homeHelper.isPlusUser(activity)){
	        removeAds((ViewGroup)findViewById(R.id.socialDialog));
	    }else {
	    	showAd();
	    }
	    
	}
	
	final void updateMenuBadge(){

		// Remembers the current badge so the background changes only when the badge does.
		String oldVal = StringUtils.toSafeString(menuButton.getContentDescription());
		
		// The badge text comes from the download queue. For example, 3 queued gives "3", 12 gives
		// "plus", and an empty queue gives "new" or "no" depending on whether the user is new.
		int menuAlerts = menuData.downloadQueue.size();
		if (menuAlerts > 0) {
			if (menuAlerts > 9) {
				menuButton.setContentDescription("plus");
			} else {
				menuButton.setContentDescription(StringUtils.intToString(menuAlerts));
			}
		} else {
			if (new AppActions().isNewUser(getBaseContext())) menuButton
					.setContentDescription("new");
			else
				menuButton.setContentDescription("no");
		}
		
		
		String newVal = StringUtils.toSafeString(menuButton.getContentDescription());
		
		// newVal holds the same value as the re-read description, so this compares the old badge
		// with the new one.
		if (!oldVal.equals(StringUtils.toSafeString(menuButton.getContentDescription())))
		{

			// Builds the drawable name from the badge, so "3" gives app_bt_menu_3_badge. When no
			// drawable is found (-1), the old background stays and the miss is only logged.
			String resName = StringUtils.replace("app_bt_menu_REPLACE_badge",
					"REPLACE", newVal);
			int iconResId = AppUtils.getResourceId(resName, getBaseContext(),
					R.drawable.class);
			if (iconResId != -1)
				menuButton.setBackgroundResource(iconResId);
			else
				Log.i("BAH","Could not find [" + resName + "]");
		}

	}

	
	private void initHelpers(){

		// Runs from onCreate before setContentView, so these calls use only the context and no
		// views.
		homeHelper.refreshMenu(getBaseContext());
		homeHelper.startBuildService(getBaseContext());
		
		menuLoader.startUnlockService(getBaseContext());
		
	}
	
	/** Hides, clears and destroys the ads **/
	public void removeAds(ViewGroup adContainer){

		// Hides, clears and destroys the rotator's ads in that order. Any exception, including one
		// raised before a rotator exists, is swallowed so callers such as onDestroy still finish.
		try {
			adManager.hideAllAds();
			adManager.clearAdViews();
			adManager.destroyAds(adContainer);
		} catch (Exception e) {

		}	
	}
	
	
	@Override
	protected void onExtraSetup(){
		// Does nothing while the menu is already open; otherwise it marks the menu data ready and
		// opens the menu.
		if (appState.menuOpen) return;
		
		menuData.isReady = true;
		openMenu();
	}

	/** Shows an ad, creating the ad rotator if needed **/
	public void showAd(){
		
		// Creates the rotator on first use and reuses it afterwards, so its rotation state lasts
		// across resumes.
		if (adManager == null) this.adManager = new AdRotator();
		
		adManager.showAd(this, (ViewGroup)findViewById(R.id.socialDialog));
	}	
	
		
	
////////////////////////
// AmazonAds //		
////////////////////////	
	@Override
	public void onAdCollapsed(AdLayout layout) {

		
	}

	@Override
	public void onAdExpanded(AdLayout layout) {

		
	}

	@Override
	public void onAdFailedToLoad(AdLayout layout, AdError error) {
		// Failure callbacks go to the controller the rotator is currently on. With no controller
		// there is nothing to report or rotate.
		AdController adController = adManager.currentAd();
		
		if (adController == null) return;
			
		// The failure sound plays only when this controller still has a request pending.
		if (adController.requestPending){
			soundPlayer.playMusicResource(getBaseContext(),"app_ad_amazon_failure");
		}
		
		try {	
			String code = "";
			String msg = "";
			// error is null when onAdLoaded gives up on a retry; code and msg then stay empty.
			if (error != null){
				code = StringUtils.toSafeString(error.getCode());
				msg = StringUtils.toSafeString((Object) error.getMessage());
				
				Log.i("BAH", "code["+code+"], msg["+msg+"], "+error.toString());
				
				// Notification id 99 marks Amazon errors; the AdMob path uses 98.
				if (adController.requestPending)
					postNotification("AMAZON ERROR",
						"[" + code + "] [" + msg + "]", 99);
			}
			adController.onAdRequestFailed(code, msg);
		} catch (Exception e2) {
		}
	
		// Rotates to the next ad after every failure, even when the report above threw.
		adManager.rotate(this, (ViewGroup)findViewById(R.id.socialDialog));
		
	}


	@Override
	public void onAdLoaded(AdLayout layout, AdProperties properties) {
		
		// While retrying is on, each load raises the count until it reaches maxAdRetries; the next
		// load is then turned into a failure and the count is reset. With the limit at 1, the
		// first load moves the count from 0 to 1 and succeeds, and the second sees 1 and fails.
		if (amazonAdRetry){
			if (amazonRetryCount >= maxAdRetries){
				amazonRetryCount = 0;
				onAdFailedToLoad(layout, null);
				return;
			}else amazonRetryCount++;
		}
		
		AdController adController = adManager.currentAd();
		
		if (adController == null) return;
	
		if (adController.requestPending){
			soundPlayer.playMusicResource(getBaseContext(),"app_ad_success");
		}
		
		try {
			adController.onAdRequestSucceeded();
		} catch (Exception e1) {
		}

		// Calls resetCount on the rotator only after a successful load.
		adManager.resetCount();		
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Any orientation other than landscape, including square or undefined, counts as not
	    // landscape.
	    boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
	    boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
	    if (isPortrait) isLandscape = false;
	    // Scene animations replay only when the landscape flag actually changes.
	    if (isLandscape != appState.landscape){
	    	appState.landscape = isLandscape;
			homeHelper.playSceneAnimations(activity, topBannerPanel, bottomBannerPanel, 
					leftBannerPanel, 
					rightBannerPanel, 
					centerBannerPanel);
	    }
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		// Reads the singletons again at creation, so this instance uses whatever AppState and
		// MenuState hold now.
		appState = AppState.getInstance();
		menuData = MenuState.getInstance();

		soundPlayer = new SoundPlayer();
		// homeHelper and menuLoader must exist before initHelpers, which calls both.
		homeHelper = new AppActions();
		menuLoader = new MenuController();
		
		initHelpers();

		// This one receiver serves every action registered in registerEventReceivers.
		this.eventListeners = new Listeners(this);
		
		registerEventReceivers();

	    setContentView(2130903049);

	    initViews();

	}

	public void onDestroy() {
		
		// One call undoes every registration made in registerEventReceivers.
		unregisterReceiver(eventListeners);

		removeAds((ViewGroup)findViewById(R.id.socialDialog));

		super.onDestroy();
	}
	
	@Override
	public void onDismissScreen(Ad ad) {
		
		// A dismissal hides and destroys the ads but does not clear the rotator's views, unlike
		// onLeaveApplication and removeAds.
		try {
			adManager.hideAllAds();
			adManager.destroyAds((ViewGroup)findViewById(R.id.socialDialog));
		} catch (Exception e) {

		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {

		AdController adController = adManager.currentAd();
		
		if (adController == null) return;
			
		if (adController.requestPending){
			soundPlayer.playMusicResource(getBaseContext(),"app_ad_google_failure");
		}

		try {
			// code stays "000" in every case and only the message varies. A null or unmatched
			// error code keeps "AdMob: Unknown Error".
			String code = "000";
			String errMsg = "AdMob: Unknown Error";
			if (errorCode != null) {
				code = StringUtils.toSafeString((Object) "000");
				if (errorCode == ErrorCode.INTERNAL_ERROR)
					errMsg = "AdMob: INTERNAL_ERROR";
				if (errorCode == ErrorCode.INVALID_REQUEST)
					errMsg = "AdMob: INVALID_REQUEST";
				if (errorCode == ErrorCode.NETWORK_ERROR)
					errMsg = "AdMob: NETWORK_ERROR";
				if (errorCode == ErrorCode.NO_FILL)
					errMsg = "AdMob: NO_FILL";
			}
			adController.onAdRequestFailed(code, errMsg);
			if (adController.requestPending)
				postNotification("AdMob Error", "[" + code + "] [" + errMsg
					+ "]", 98);
		} catch (Exception e3) {
		}
		// As with Amazon failures, every failure is followed by a rotation.
		adManager.rotate(this, (ViewGroup)findViewById(R.id.socialDialog));

	}
	
	@Override
	public boolean onKeyDown(int keyCode,
			android.view.KeyEvent event) {
		// The hardware menu key opens the menu and consumes the event; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	
	@Override
	public void onLeaveApplication(Ad ad) {
		
		try {
			adManager.hideAllAds();
			adManager.clearAdViews();
			adManager.destroyAds((ViewGroup)findViewById(R.id.socialDialog));
		} catch (Exception e) {

		}
	}	
	
	@Override
	public void onNewIntent (Intent intent) {
		super.onNewIntent(intent);
	

	}	
	
	@Override
	public void onPause(){

		// Saves memory first, then stops the refresh timer, gesture polling and music so nothing
		// fires while paused.
		ApplicationAngryApp.activityPaused();
        
		homeHelper.saveMemory(this);
        
		cancelRefresh();
		touchShakeView.stopPolling();
		soundPlayer.stopMusic();
		
		try {
			// Ads are destroyed on pause; onResume shows them again for non-plus users.
			adManager.destroyAds((ViewGroup)findViewById(R.id.socialDialog));
		} catch (Exception e) {

		}
		
	     
	    // When the menu activity caused the pause, memory and the scene are left alone.
	    if (!appState.menuOpen){
	    	new ResetMemory().resetMemory();
			homeHelper.playSceneAnimations(activity, topBannerPanel, bottomBannerPanel, 
					leftBannerPanel, 
					rightBannerPanel, 
					centerBannerPanel);
	    }
	    
	    super.onPause();
	}
	
	
	@Override
	public void onPresentScreen(Ad ad) {
		
	}
	
	@Override
	public void onReceiveAd(Ad ad) {
		// Same retry rule as onAdLoaded, using the AdMob counter. Giving up calls
		// onFailedToReceiveAd with a null error code.
		if (admobAdRetry){
			if (admobRetryCount >= maxAdRetries){
				admobRetryCount = 0;
				onFailedToReceiveAd(ad, null);
				return;
			}else admobRetryCount++;
		}

		AdController adController = adManager.currentAd();
		
		if (adController == null) return;
	
		if (adController.requestPending){
			soundPlayer.playMusicResource(getBaseContext(),"app_ad_success");
		}

		try {
			adController.onAdRequestSucceeded();
		} catch (Exception e1) {
		}

		adManager.resetCount();
	}
	
	@Override
	public void onResume() {
		
		ApplicationAngryApp.activityResumed();

		logDeviceInfo();
	
		// Returning from the menu only clears the flag. Otherwise a stored store message is shown
		// once, because it is cleared before the dialog; with no message, the nag check sets
		// pendingDialogId.
		if (appState.menuOpen){
			appState.menuOpen = false;
		}else if (!menuData.lastMessage.equals("")){
			String currentTransaction =  menuData.lastMessage;
			menuData.lastMessage = "";
			
			PurchaseUtils receiptUtils = new PurchaseUtils();
			// The wording depends on the marketplace; the other text puts the stored message into
			// the sentence.
			if (receiptUtils.isAmazonMarketplace()){
				showMessage("App Store Notification", "We have received a notice from the app store indicating this device has been registered to a new account.  Your app has been reset to the free version.  Your upgrade can be restored at any time by logging back into your original account and clicking the Restore button on the upgrade menu.");
			}else {
				showMessage("App Store Notification", "We have received a notice from the app store that your in app purchase upgrade has been " + currentTransaction + ".  Your app has been reset to the free version.");
			}
		}else 	pendingDialogId =  (new NagUser().nagUser(getBaseContext(), AppUtils.getAppVersion(getBaseContext())));
				
		if (!homeHelper.isPlusUser(this)) showAd();
			 
		menuLoader.startOtherAppsService(this);
		menuLoader.startRecordPurchaseService(this);
		
		menuLoader.startUnlockService(this);
        
		// Restarts the refresh timer and gesture polling that onPause stopped.
		scheduleRefresh();
		touchShakeView.resumePolling();
		
	    super.onResume();
	    
	    new ResetMemory().resetMemory();
				
	    homeHelper.playSceneAnimations(this, topBannerPanel, bottomBannerPanel, 
	    		leftBannerPanel, 
				rightBannerPanel, 
				centerBannerPanel);
	    		
	   // A serialized thing passed in the intent is loaded by its title. The extra is removed
	   // before loading, so later resumes with the same intent do not reload it; empty or invalid
	   // data is ignored and the extra is kept.
	   if (getIntent() != null){
		   String serializedMenuItem = StringUtils.toSafeString((Object) getIntent().getStringExtra("DTOAngryMenuThings"));

		   if (!serializedMenuItem.equals("")){
			   MenuThing selectedItem = new MenuThing();
			   selectedItem.parseSerialized(serializedMenuItem);
	    		   
			   if (selectedItem.isValid()) {
				   getIntent().removeExtra("DTOAngryMenuThings");
					  loadThing(selectedItem.title);
	    		   
			   }
		   }
	   }
	}
	

	@Override
	public void onStart() {
	    super.onStart();
	    AppActions appActions = new AppActions();
	    String apiId = appActions.getValue(getBaseContext(), "flurryAPIKey");
	    // Exception capture is turned on only for YES or TRUE, in any letter case.
	    String exceptions = appActions.lookupValue("flurryCatchExceptions").toUpperCase();
	    boolean isCatchExceptions = false;
	    if (exceptions.equals("YES") || exceptions.equals("TRUE")) isCatchExceptions = true;
	    
	    // An empty key leaves analytics off, and loadThing then logs nothing.
	    if (!apiId.equals("")){
	    	appState.flurryEnabled = true;
	    	FlurryAgent.onStartSession(this, apiId);
	    	FlurryAgent.setCaptureUncaughtExceptions(isCatchExceptions);
	    }
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the session and turns logging off until the next onStart.
		if (appState.flurryEnabled){
			FlurryAgent.onEndSession(this);
			appState.flurryEnabled = false;
		}
	}

	/**
	 * Dispatches each registered action to the outer activity through the activity field.
	 */
	protected class Listeners extends BroadcastReceiver {
		
		final MainActivity activity;
		
		protected Listeners(MainActivity mainActivity) {
			super();
			this.activity = mainActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
        

			if (intent == null) return;

			/** Filter out events that are coming from external sources **/
			if (!StringUtils.toSafeString((Object) (intent.getPackage())).equals(StringUtils.toSafeString((Object) (context.getPackageName())))) return;
			
			// Matches on the action name; an action not listed in this chain is ignored.
			if (intent.getAction().equals("EVENT_SELECTED_THING_HAS_INITILIZED")){
				// Initialization passes true, so the launch count does not go up.
				activity.resetScene(true);
	        }else if (intent.getAction().equals("EVENT_SELECTED_THING_PRE_LOAD_READY")){
	        	activity.clearScene();
	        }else if (intent.getAction().equals("EVENT_OTHER_APPS_HAVE_CHANGED")){
        		activity.resetMenuItems();
	        }else if (intent.getAction().equals("EVENT_DEVICE_TAP")){
				activity.homeHelper.handleTap(activity.activity, activity.getBaseContext());
	        }else if (intent.getAction().equals("EVENT_DEVICE_RUB")) {
	        	activity.homeHelper.handleRub(activity.activity, activity.getBaseContext());
	        }else if (intent.getAction().equals("EVENT_DEVICE_RUB_END")) {
	        	activity.homeHelper.handleTouchHold(activity.activity, activity.getBaseContext());
	        }else if (intent.getAction().equals("EVENT_DEVICE_SHAKE")) {
	        	activity.homeHelper.handleShake(activity.activity, activity.getBaseContext());
	        }else if (intent.getAction().equals("EVENT_DEVICE_SHAKE_END")) {
	        	activity.homeHelper.handleShakeEnd(activity.activity, activity.getBaseContext());
	        }else if (intent.getAction().equals("EVENT_DEVICE_IDLE")) {
	        	activity.homeHelper.handleIdle(activity.activity, activity.getBaseContext());
	        }else if (intent.getAction().equals("EVENT_APPLICATION_IS_UNLOCKED_SERVICE"))
	        {
				// Unlocking and a successful purchase both enable the menu and remove the ads.
				activity.homeHelper.enableMenu(activity.activity);
				activity.removeAds((ViewGroup)activity.findViewById(R.id.socialDialog));
	        	
	        }else if (intent.getAction().equals("EVENT_UPDATE_SERVICE_MAIN_IMAGE_LOADED"))
	        {
					activity.reloadScene();
	        }else if (intent.getAction().equals("EVENT_SHOW_UPGRADED_TAB"))
	        {
				activity.onExtraSetup();
	        }else if (intent.getAction().equals("EVENT_DEVICE_SCALE_CHANGED"))
	        {
				// Scale changes use a new AppActions instead of homeHelper.
				new AppActions().restartScene(activity.activity, activity.topBannerPanel, activity.bottomBannerPanel, 
						activity.leftBannerPanel, 
						activity.rightBannerPanel, 
						activity.centerBannerPanel);
	        }else if (intent.getAction().equals("EVENT_IN_APP_PURCHASE_SUCCESSFUL")){
				activity.homeHelper.enableMenu(activity.activity);
				activity.removeAds((ViewGroup)activity.findViewById(R.id.socialDialog));
	        }else if (intent.getAction().equals("EVENT_SHOW_NOTIFICATION_BANNER")){
	        	// The banner's thing arrives serialized under the same extra key that onResume
	        	// reads; empty or invalid data shows nothing.
	        	String notification = StringUtils.toSafeString(intent.getExtras().get("DTOAngryMenuThings"));
				
	        	if (!notification.equals("")){
		        	MenuThing selected = new MenuThing();
		        	selected.parseSerialized(notification);
		        	
		        	if (selected.isValid()) activity.showBanner(selected);
	        	}
	        }
		}
	}

}
