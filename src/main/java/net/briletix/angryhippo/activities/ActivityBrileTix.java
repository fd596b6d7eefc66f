/*
 * Startup screen that waits until several conditions hold before it opens MainActivity. onResume
 * registers a receiver for the "all images loaded" broadcast and starts a BrileTixStartupTask, and
 * onPause undoes both. checkReady counts three conditions and, until all hold, reschedules itself
 * a second later through BrileTixRefreshTask. The conditions are that timerLimit seconds have
 * passed since startDate, that OpenUUID is ready and that the image broadcast has arrived.
 * processRefunds turns REFUND or CANCELED marker files into a full purge of purchase, menu,
 * wallpaper, manifest and stats data. Other helpers cache display metrics in AppState, build the
 * menu configuration, load sounds and enable the plus menu.
 */
package net.briletix.angryhippo.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import net.briletix.angryhippo.ApplicationAngryApp;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.ads.SoundPlayer;
import net.briletix.angryhippo.components.angrymenu.actions.ParseThingManifestAction;
import net.briletix.angryhippo.components.angrymenu.actions.PurgePurchaseFromDiskAction;
import net.briletix.angryhippo.components.angrymenu.actions.ThingManifestReader;
import net.briletix.angryhippo.components.angrymenu.controller.MenuController;
import net.briletix.angryhippo.components.angrymenu.dto.DTOMenuState;
import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.openuuid.OpenUuidChecker;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;
import net.briletix.angryhippo.action.StatsSummary;

import org.w3c.dom.Document;

public class ActivityBrileTix extends Activity {

	// Application preferences
	private boolean debugLogging;
	/**
	 * Start of the minimum splash time. It is null from the constructor, so it must be set before
	 * checkReady runs, because checkReady adds timerLimit seconds to it.
	 */
	Date startDate;
	/**
	 * Minimum splash time in seconds.
	 */
	private int timerLimit;

	/**
	 * Flipped only by markImageReady, which the broadcast receiver calls.
	 */
	private boolean initialImageReady;
	/**
	 * Built once in the constructor, so the instance unregistered in onPause is the same one
	 * registered in onResume.
	 */
	private Listeners receiver;

	// Application fields
	private AppState appState;
	AppActions dataManager;

	private BrileTixStartupTask loadTask;

	private MenuController menuLoader;

	public ActivityBrileTix() {
		// General properties
		debugLogging = false;
		timerLimit = 2;
		startDate = null;
		initialImageReady = false;
		receiver = new Listeners(this);
	}

	private void logDebug(String s) {
		if (debugLogging)
			Log.i("BAH", s);
	}

	/**
	 * If both markers exist, both are deleted and the message ends as "cancelled", because the
	 * cancel check runs second. Deleting each marker before purging means the purge runs once per
	 * marker, not on every launch.
	 */
	final void processRefunds() {
		String refundPath = "";
		String cancelPath = "";

		String message = "";
		boolean showNotice = false;

		// Refund
		refundPath = getBaseContext().getDir("storage", Context.MODE_PRIVATE)
				.getAbsolutePath()
				+ File.separator
				+ AppActions.miscCacheDir
				+ File.separator + "REFUND";
		if (FileUtils.fileExists(refundPath)) {
			FileUtils.deleteFile(refundPath);
			message = "refunded";
			showNotice = true;
		}

		// Cancelled
		cancelPath = getBaseContext().getDir("storage", Context.MODE_PRIVATE)
				.getAbsolutePath()
				+ File.separator
				+ AppActions.miscCacheDir
				+ File.separator + "CANCELED";
		if (FileUtils.fileExists(cancelPath)) {
			FileUtils.deleteFile(cancelPath);
			message = "cancelled";
			showNotice = true;
		}

		if (showNotice) {
			try {
				new PurgePurchaseFromDiskAction().purgePurchaseFromDisk(getBaseContext());

				AppActions dataStore = new AppActions();
				dataStore.disableMenu(getBaseContext());

				ThingManifestReader cfgLoader = new ThingManifestReader();
				Document doc = cfgLoader.readThingManifest(getBaseContext());

				ParseThingManifestAction loader = new ParseThingManifestAction();
				ArrayList<MenuThing> things = loader.parseThingManifest(getBaseContext(), doc);

				// Each parsed entry is copied into a new MenuThing, and removeFiles gets the copy
				// rather than the parsed object.
				for (int ix = 0; ix < things.size(); ix++) {
					MenuThing src = things.get(ix);
					MenuThing item = new MenuThing();
					item.copyFrom(src);

					// purge the menu info in the xml directory
					dataStore.removeFiles(getBaseContext(), item);
				}

				// delete wallpaper
				String thingArt = getBaseContext().getDir("storage",
						Context.MODE_PRIVATE).getAbsolutePath()
						+ File.separator
						+ AppActions.miscCacheDir
						+ File.separator
						+ "default_thing";

				// Wallpaper, manifest and stats are deleted by fixed paths under the private
				// "storage" directory.
				FileUtils.deleteFile(thingArt);

				// delete cache files
				FileUtils.deleteFile(getBaseContext()
						.getDir("storage", Context.MODE_PRIVATE)
						.getAbsolutePath() + "/manifest.xml");

				String statsInfo = getBaseContext()
						.getDir("storage", Context.MODE_PRIVATE)
						.getAbsolutePath()
						+ File.separator
						+ AppActions.statsDir;
				FileUtils.deleteFile(statsInfo);

				// reset the app state
				MenuState.reset();
				// Any exception above skips the remaining purge steps, but the notice message
				// below is still stored.
				AppState.reset();
			} catch (Exception e) {
				// IGNORE
			}

			// Setup message in state cache.
			MenuState config = MenuState.getInstance();
			// The message is left in the MenuState instance that is current after the reset, so
			// later screens can show it.
			config.lastMessage = message;
		}
	}

	/**
	 * Marks the initial image as loaded.
	 *
	 */
	protected void markImageReady() {
		initialImageReady = true;
	}

	protected void openMainActivity() {
		Intent main = new Intent(this, MainActivity.class);
		main.setPackage(getBaseContext().getPackageName());
		startActivity(main);
	}

	protected void readDisplayMetrics() {
		// Pre-Cache the device metric information.
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Width and height are passed through StringUtils.longToInt, while densityDpi is stored as
		// is.
		appState.screenWidth = StringUtils.longToInt(metrics.widthPixels);

		appState.screenHeight = StringUtils.longToInt(metrics.heightPixels);

	    appState.screenDensity = metrics.densityDpi;
	}

	protected void checkReady() {
		// Opens the main activity once the timer, OpenUUID and the initial
		// image are all ready; otherwise checks again a second later.
		int readyCount = 0;
		// The timer check assigns 1 instead of adding, which only works because it is checked
		// first. For example, with the timer past and the image ready but OpenUUID not, the count
		// is 2 and another check is scheduled.
		if (DateUtils.isAfter(DateUtils.now(),
				DateUtils.addSeconds(startDate, timerLimit))) {
			logDebug("Timer ready!");
			readyCount = 1;
		}
		if (OpenUuidChecker.isReady()) {
			logDebug("OpenUUID Ready!");
			readyCount++;
		}
		if (initialImageReady) {
			logDebug("Initial Image Ready!");
			readyCount++;
		}
		if (readyCount == 3) {
			logDebug("Now I am ready!");
			openMainActivity();
		} else {
			// Each retry uses a new Timer, so the check runs on a timer thread rather than the UI
			// thread.
			new Timer().schedule(new BrileTixRefreshTask(this), 1000L);
		}
	}

	@Override
	public void onBackPressed() {
		// do nothing
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_angry_apps);

		appState = AppState.getInstance();

		// Create the data manager and menu loader objects
		dataManager = new AppActions();

		menuLoader = new MenuController();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		ApplicationAngryApp.activityPaused();

		// turn off listeners
		unregisterReceiver(receiver);

		if (loadTask != null) {
			// cancel(true) lets the startup task's thread be interrupted if it is still running.
			loadTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ApplicationAngryApp.activityResumed();

		// Listen for interesting app messages
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, new IntentFilter(
					"EVENT_UPDATE_SERVICE_ALL_IMAGES_LOADED"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter(
					"EVENT_UPDATE_SERVICE_ALL_IMAGES_LOADED"));
		}

		// A new task is built on each resume, because the one cancelled in onPause cannot be
		// executed again.
		loadTask = new BrileTixStartupTask(this);
		loadTask.execute(getBaseContext());

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected void enablePlusMenu() {
		// Will load only if user is pro version.
		if (dataManager.isPlusUser(getBaseContext())) {
			dataManager.enableMenu(getBaseContext());
		}
	}

	protected void configureMenu() {
		// Build the calling summary
		try {
			StatsSummary summary = new StatsSummary();
			String statsSummary = summary.buildStatsText();

			DTOMenuState menuConfig = new DTOMenuState();
			menuConfig.upgradeEnabled = true;
			// The plus-user check fills the pending flag, while upgradeEnabled is always true.
			menuConfig.pending = dataManager.isPlusUser(getBaseContext());
			menuConfig.manifestThings = appState.manifestThings;
			menuConfig.statsText = statsSummary;

			menuConfig.rawClass = R.raw.class;
			menuConfig.stringClass = R.string.class;
			menuConfig.idClass = R.id.class;
			menuConfig.drawableClass = R.drawable.class;
			menuLoader.initMenu(getBaseContext(), menuConfig);
		} catch (Exception e) {
			// On failure the trace is printed and the menu is left without initMenu having run.
			e.printStackTrace();
		}
	}

	protected void initAudio() {
		// Initialize the audio system. Loads the sounds.
		new SoundPlayer().init(getBaseContext(), R.raw.class);
		// Hardware volume keys adjust the music stream while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	protected static class Listeners extends BroadcastReceiver {

		final ActivityBrileTix activity;

		protected Listeners(ActivityBrileTix owner) {
			activity = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// React to this app's own "all images loaded" broadcast
			if (intent != null) {
				String intentPkg = StringUtils.toSafeString(intent
						.getPackage());
				String appPkg = StringUtils.toSafeString(context
						.getPackageName());
				// Only intents whose package matches this app's package name are acted on.
				if (intentPkg.equals(appPkg)) {
					String event = intent.getAction();
					if (event.equals("EVENT_UPDATE_SERVICE_ALL_IMAGES_LOADED")) {
						// Initial image loading is complete
						activity.markImageReady();
					}
				}
			}
		}
	}
}
