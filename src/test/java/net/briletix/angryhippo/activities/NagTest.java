/*
 * Robolectric tests for the dialogs the main screen shows when it resumes, for its message dialogs
 * and for its debug notifications. Each test starts the app to the main screen through AppHost,
 * then triggers a nag with resumeWith, which sets the session's resume count in the shared
 * AppState singleton before resuming. Tests also write that singleton directly (review versions,
 * viewedSocialNag, overridePlist), so the order of these writes and the resumes inside a test
 * decides which dialog appears. ShadowAlertDialog.getLatestAlertDialog keeps returning the last
 * dialog created, so comparing it before and after a resume is how the tests detect that no new
 * dialog was shown.
 */
package net.briletix.angryhippo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import java.time.Duration;

import net.briletix.angryhippo.AppHost;
import net.briletix.angryhippo.components.angrymenu.activities.ActivityAngryMenu;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.state.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NagTest {

	private AppHost host;
	private MainActivity main;
	private AppState state;

	@Before
	public void openMainScreen() throws Exception {
		host = new AppHost();
		main = host.startToMain();
		state = AppState.getInstance();
	}

	/** Leaves and comes back to the main screen with this resume count, and runs a frame. */
	private AlertDialog resumeWith(int resumeCounter) {
		// Pausing first lets the resume below run the main screen's resume path again. The counter
		// and the nag date are set while the screen is paused so that this resume sees them.
		host.current.pause();
		state.sessionInfo.resumeCounter = resumeCounter;
		state.lastNagDate = null;
		host.current.resume();
		// Running 300 ms of main-looper time lets posted and delayed main-thread work finish
		// before the latest dialog is read. If no new dialog was shown, this returns an older
		// dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/**
	 * Clicks one dialog button, drains the main looper, then returns the next activity intent the
	 * main screen started, or null when the button started none.
	 */
	private Intent click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void resumeCountPicksTheNag() throws Exception {
		// A resume count of 3 shows the social nag, and a count of 5 shows the rating nag.
		assertEquals("Follow Us Online", title(resumeWith(3)));
		assertEquals("Like this app?", title(resumeWith(5)));

		// At a count of 7 no new dialog is created, so the latest dialog stays the one from count
		// 5. The menu then opens on its own.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		resumeWith(7);
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MenuState.getInstance().isReady);
		// only the hippo is known: no Things tab, and the nag opens the Upgrade tab
		ActivityAngryMenu menu = host.runUntil(ActivityAngryMenu.class, 5000);
		assertEquals("upgrade", ((TabHost) menu.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void rateDialogButtons() {
		float version = state.sessionInfo.versionLastLaunched;
		// The rating dialog's positive button copies versionLastLaunched into versionLastReviewed
		// and opens a review link whose query carries the review type, platform and app id.
		Intent review = click(resumeWith(5), DialogInterface.BUTTON_POSITIVE);
		assertEquals(version, state.sessionInfo.versionLastReviewed, 0f);
		String url = review.getData().toString();
		assertTrue(url, url.startsWith("http://127.0.0.1:8099/review?"));
		assertTrue(url, url.contains("redirecttype=appreview") && url.contains("platform=amazon_appstore")
				&& url.contains("appID=net.briletix.angryhippo"));

		AlertDialog reviewed = ShadowAlertDialog.getLatestAlertDialog();
		// With the current version already reviewed, a count of 13 shows no new dialog.
		assertEquals(reviewed, resumeWith(13));
		// Clearing the reviewed version lets a count of 21 show the rating nag again. Its neutral
		// button records the launched version as declined.
		state.sessionInfo.versionLastReviewed = 0;
		click(resumeWith(21), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(version, state.sessionInfo.versionLastReviewDeclined, 0f);

		// A review of an older version (0.5) with no decline on record makes a count of 29 show
		// the update nag. Its negative button starts no activity and closes the dialog.
		state.sessionInfo.versionLastReviewed = 0.5f;
		state.sessionInfo.versionLastReviewDeclined = 0;
		AlertDialog update = resumeWith(29);
		assertEquals("Update Your Review", title(update));
		assertEquals(null, click(update, DialogInterface.BUTTON_NEGATIVE));
		assertTrue(!update.isShowing());
	}

	@Test
	public void socialDialogOpensTheLinkOnce() {
		// The positive button opens one social link and sets viewedSocialNag. The flag is cleared
		// afterwards so that a count of 11 can show the nag again and test the neutral button's
		// link.
		Intent facebook = click(resumeWith(3), DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://127.0.0.1:8099/facebook", facebook.getData().toString());
		assertTrue(state.sessionInfo.viewedSocialNag);

		state.sessionInfo.viewedSocialNag = false;
		Intent twitter = click(resumeWith(11), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("http://127.0.0.1:8099/twitter", twitter.getData().toString());
		assertTrue(state.sessionInfo.viewedSocialNag);

		// With viewedSocialNag set, a count of 19 creates no new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		resumeWith(19);
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eachMessageShowsItsOwnText() {
		// Each showMessage call makes a new dialog carrying its own message, whether or not the
		// previous dialog was clicked first.
		main.showMessage("App Store Notification", "first notice");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("first notice", shadowOf(first).getMessage().toString());
		click(first, DialogInterface.BUTTON_POSITIVE);

		main.showMessage("App Store Notification", "second notice");
		assertEquals("second notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// also when the last one was not answered
		main.showMessage("App Store Notification", "third notice");
		assertEquals("third notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void debugNotificationsDescribeTheDevice() {
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		resumeWith(1);
		// Without the override, a resume posts no notification. With showDebugNotifications set to
		// YES, one resume posts five, and the one at index 1 uses the notificon drawable.
		assertEquals(0, shadowOf(notifications).size());

		state.overridePlist.put("showDebugNotifications", "YES");
		resumeWith(1);
		assertEquals(5, shadowOf(notifications).size());
		assertEquals(net.briletix.angryhippo.R.drawable.notificon, shadowOf(notifications).getNotification(1).icon);
	}
}
