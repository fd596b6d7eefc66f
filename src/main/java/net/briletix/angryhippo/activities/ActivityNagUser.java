/*
 * Prompts the user through dialogs and notifications using Android's managed dialog calls. A
 * caller sets pendingDialogId and calls showPendingDialog, which hands the id to showDialog.
 * onCreateDialog then builds a rating dialog for 1, schedules a NagUserRefreshTask a second later
 * for 2, a message dialog from pendingTitle and pendingMessage for 3, and a social dialog for 4.
 * Each builder stores its result in currentDialog, which onCreateDialog returns. Separate helpers
 * open URLs with optional Flurry logging, build a review redirect URL and post device-info
 * notifications when the showDebugNotifications setting is true.
 */
package net.briletix.angryhippo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.flurry.android.FlurryAgent;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Timer;

import net.briletix.angryhippo.ApplicationAngryApp;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.HttpUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

/**
 * 
 * NagUser class
 * 
 * Class to encapsulate control of user nagging.  This includes launching 
 * review requests, social media requests, etc.
 *
 */

public class ActivityNagUser extends ActivityAmazonMarketPlace {

	/**
	 * Holds the dialog from the latest onCreateDialog; for id 2 or an unknown id it is whatever
	 * the superclass returned.
	 */
	public Dialog currentDialog;
	/**
	 * -1 means no dialog is pending; it is reset after each show.
	 */
	public int pendingDialogId;
	private String pendingTitle;
	private String pendingMessage;

	public ActivityNagUser() {
		currentDialog = null;
		pendingDialogId = -1;
		pendingTitle = "";
		pendingMessage = "";
	}

	private void showMessageDialog(String pendingTitle, String pendingMessage) {
		String title = StringUtils.toSafeString(pendingTitle);
		String message = StringUtils.toSafeString(pendingMessage);

		// With an empty title or message nothing is built, and currentDialog keeps the superclass
		// result.
		if (title.equals("") || message.equals("")) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton("Ok", new NagUserLogClickListener(this));
		currentDialog = builder.create();
	}

	/**
	 * Returns true only when startActivity returned without throwing; a null or empty destination
	 * returns false at once.
	 */
	boolean openNagUrl(String aDestination) {
		boolean rc = false;

		// Don't process empty strings
		if (aDestination == null || aDestination.equals("")) {
			return rc;
		}

		try {
			// attempt to launch the browser by parsing the incoming url
			Uri uri = Uri.parse(aDestination);

			// record this launch when the session flag is set
			AppState session = AppState.getInstance();
			// The event is logged before the launch, so it is recorded even if startActivity then
			// throws.
			if (session.flurryEnabled == true) {
				FlurryAgent.logEvent("URL View: " + aDestination);
			}

			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			rc = true;

		} catch (Exception e) {
			// IGNORE
		}

		return rc;
	}

	final String buildReviewUrl(String aDeviceId) {

		if (StringUtils.toSafeString(aDeviceId).equals("")) {

		}

		AppActions appData = new AppActions();
		String redirectUri = appData.getValue(getBaseContext(), "reviewURL");

		// Any existing query is dropped, so a stored value such as "base?x=1" becomes
		// "base?platform=…&redirecttype=appreview&appID=…". The key order is left to the HashMap
		// and HttpUtils.
		String baseUri = redirectUri;
		if (redirectUri.indexOf("?") > -1) {
			baseUri = StringUtils.substringBefore(redirectUri, "?");
		}

		// Missing PLATFORM or APPID values go through StringUtils.toSafeString before they are
		// added to the query.
		HashMap props = appData.buildParams(getBaseContext());

		HashMap<String, String> queryStringProperties = new HashMap<String, String>();
		queryStringProperties.put("platform",
				StringUtils.toSafeString(props.get("PLATFORM")));
		queryStringProperties.put("redirecttype", "appreview");
		queryStringProperties.put("appID",
				StringUtils.toSafeString(props.get("APPID")));

		return baseUri + "?"
				+ HttpUtils.buildQueryString(queryStringProperties);
	}

	private void showSocialDialog() {

		// Create the AppActions object for data lookups
		AppActions appData = new AppActions();

		// pull the following dialog definition from the file.

		String message = appData.lookupValue("socialDesc");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("Follow Us Online");
		builder.setPositiveButton(appData.lookupValue("socialFacebookDesc"),
				new NagUserFacebookClickListener(this));
		builder.setNeutralButton(appData.lookupValue("socialTwitterDesc"),
				new NagUserTwitterClickListener(this));
		builder.setNegativeButton("No Thanks",
				new NagUserDismissClickListener(this));
		currentDialog = builder.create();

	}

	private void showRateDialog() {
		// Pull the AppState object to load data with
		AppState session = AppState.getInstance();

		// Pull the App Actions object to access setup and configuration
		AppActions dataStore = new AppActions();

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		String message = null;
		String title = null;

		// A nonzero last-reviewed version switches the title and message to the "update your
		// review" wording.
		float fltReview = session.sessionInfo.versionLastReviewed;

		// message definition template for 1st time
		message = "Like "
				+ dataStore.getValue(getBaseContext(), "appName")
				+ "?  Please review in the App Store. "
				+ dataStore.getValue(getBaseContext(), "appReview");
		title = "Like this app?";

		if (fltReview != 0) {
			title = "Update Your Review";
			message = "Like "
					+ dataStore.getValue(getBaseContext(), "appName")
					+ "?  Please update your review in the App Store. "
					+ dataStore.getValue(getBaseContext(), "appReview");
		}

		alert.setMessage(message);
		alert.setTitle(title);

		// Each button has its own listener class: "Maybe Later", "App Store" and "No Thanks".
		alert.setNegativeButton("Maybe Later",
				new NagUserTrackClickListener(this));

		alert.setPositiveButton("App Store",
				new NagUserReviewClickListener(this));

		alert.setNeutralButton("No Thanks",
				new NagUserRatingClickListener(this));

		currentDialog = alert.create();
	}

	// Show Message
	public void showMessage(String aTitle, String aMessage) {
		pendingTitle = aTitle;
		pendingMessage = aMessage;
		pendingDialogId = 3;
		// Removing dialog 3 first forces onCreateDialog to run again, so the new title and message
		// are used instead of a cached dialog.
		removeDialog(3);
		showPendingDialog();
		pendingDialogId = -1;
	}

	// Post Android Notification Bar Message
	public void postNotification(String aTitle, String aBody, int aNotificationId) {
		// Posting again with the same id replaces the earlier notification rather than adding
		// another.
		NotificationManager notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		long now = System.currentTimeMillis();
		int iconid = R.drawable.notificon;

		String statusLabel = "Acme Studio";
		// FLAG_IMMUTABLE is given because recent Android versions require a mutability flag on
		// every PendingIntent.
		Notification item = new Notification.Builder(getApplicationContext())
				.setSmallIcon(iconid).setTicker(statusLabel).setWhen(now)
				.setContentTitle(StringUtils.toSafeString(aTitle))
				.setContentText(StringUtils.toSafeString(aBody)).setContentIntent(PendingIntent.getActivity(this, 0,
						new Intent(this, ApplicationAngryApp.class), PendingIntent.FLAG_IMMUTABLE)).build();
		notifier.notify(aNotificationId, item);
	}

	public void showPendingDialog() {
		// showDialog reuses a dialog already created for the same id unless it was removed, as
		// showMessage does for id 3.
		showDialog(pendingDialogId);
		pendingDialogId = -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Store the current dialog object in the global
		// for external access.
		currentDialog = super.onCreateDialog(id);

		switch (id) {

		case 1:
			// Configure the rating dialog
			this.showRateDialog();
			break;

		// Id 2 builds no dialog of its own; it only starts the delayed refresh task.
		case 2:
			// one second from now run the refresh task
			Timer timer = new Timer();
			timer.schedule(new NagUserRefreshTask(
					this), 1000L);
			break;

		case 3:
			this.showMessageDialog(pendingTitle, pendingMessage);
			break;

		case 4:
			this.showSocialDialog();
			break;

		default:
			break;
		}

		return currentDialog;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void logDeviceInfo() {

		// Create the App Actions object to pull state and properties from

		AppActions dataStore = new AppActions();
		String showDevice = dataStore.getValue(
				getBaseContext(), "showDebugNotifications");
		if (StringUtils.parseBoolean(showDevice)) {

			// Report the device heap size.
			String memory = AppUtils.getMaxMemoryLabel();
			// Ids 1 to 5 are distinct, so each device detail stays as its own notification.
			postNotification("Device HeapSize", memory, 1);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Generate notifications for the hardware configurations detected
			postNotification("Screen Density",
					AppUtils.getDensityName(dm.densityDpi), 2);
			// For example, a 1080 by 1920 screen gives "1080x1920".
			String res = StringUtils.intToString(dm.widthPixels)
					+ "x"
					+ StringUtils.intToString(dm.heightPixels);
			postNotification("Screen Dimensions", res, 3);
			postNotification("Android OS", AppUtils.getAndroidVersionName(), 4);

			// Determine default system wide encoding
			Charset defenc = Charset.defaultCharset();
			postNotification("Default Charset",
					StringUtils.toSafeString(defenc), 5);
		}
	}

	protected void onExtraSetup() {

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

	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
