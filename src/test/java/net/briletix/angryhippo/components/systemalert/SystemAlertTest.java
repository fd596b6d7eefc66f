/*
 * Drives the app's system alerts under Robolectric against the local server that AppHost.server()
 * runs for the whole class. Alerts shown after start-up appear one after another, and their
 * buttons either lead to the next alert or open a link. A later refresh must show no new dialog.
 * Stored alerts whose expunge date has passed are deleted, while later ones stay.
 */
package net.briletix.angryhippo.components.systemalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.briletix.angryhippo.AppHost;
import net.briletix.angryhippo.activities.MainActivity;
import net.briletix.angryhippo.components.utils.DateUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemAlertTest {

	/**
	 * As a class rule, the server's before and after steps run once around all tests of this
	 * class, not around each test.
	 */
	@ClassRule
	public static final ExternalResource SERVER = AppHost.server();

	/**
	 * Assigned at the start of each test; nextAlert uses it, so it must be set before the first
	 * call.
	 */
	private AppHost host;


	/**
	 * Waits through host.runUntil until Robolectric's latest alert dialog is a different object
	 * from previous, then returns it; null as previous means any dialog at all. The comparison is
	 * by reference, so a new dialog is found even if it has the same title.
	 */
	private AlertDialog nextAlert(AlertDialog previous) throws Exception {
		host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void serverAlertsShowOnceEach() throws Exception {
		host = new AppHost();
		MainActivity main = host.startToMain();
		AlertDialog first = nextAlert(null);
		assertEquals("Hello from the hippo", title(first));
		assertEquals("New things are waiting in the menu.", shadowOf(first).getMessage().toString());
		assertTrue(new AlertManager().containsAlert(main, "Hello from the hippo", "New things are waiting in the menu."));
		// AlertState's date must lie more than 59 minutes (3,540,000 ms) after now, so it is set
		// roughly an hour ahead.
		assertTrue(AlertState.getInstance().date.after(new Date(System.currentTimeMillis() + 59 * 60000L)));

		Thread.sleep(1100); // stored alerts are named by the second they arrive
		// Clicking the neutral button is what lets the next alert appear, and nextAlert then waits
		// for it.
		first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AlertDialog second = nextAlert(first);
		assertEquals("Meet the croc", title(second));
		assertEquals("Later", second.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs pending main-thread work before the started activity's
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1:8099/croc", shadowOf(main).getNextStartedActivity().getData().toString());

		// After the refresh, the wait ends once AlertState's task is cleared. A further 500 ms of
		// main-looper time must pass with the second dialog still the latest, so no alert is shown
		// again.
		new AlertManager().refresh(main, true);
		assertTrue(host.runUntil(() -> AlertState.getInstance().task == null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(second, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void expungedAlertsAreDeleted() throws Exception {
		host = new AppHost();
		MainActivity main = host.startToMain();
		// One alert is saved with an expunge date (month-day-year) already past, and one with a
		// date far ahead.
		AlertData old = new AlertData();
		old.title = "Old";
		old.message = "Gone soon";
		old.expungeCacheOnOrAfter = "01-01-2021";
		old.save(main, "system_alert/old");
		AlertData kept = new AlertData();
		kept.title = "Kept";
		kept.message = "Stays";
		kept.expungeCacheOnOrAfter = "12-31-2099";
		kept.save(main, "system_alert/kept");

		new AlertManager().deleteExpired(main);
		// The names old and kept, saved under system_alert, are checked as files in the app's
		// private system_alert directory.
		File alerts = main.getDir("system_alert", Context.MODE_PRIVATE);
		assertFalse(new File(alerts, "old").exists());
		assertTrue(new File(alerts, "kept").exists());
		// alert days start at midnight, also for a time after noon
		Date afternoon = new GregorianCalendar(2026, Calendar.DECEMBER, 11, 15, 30).getTime();
		// 15:30 on a given day must map to 00:00 of that same day in the default time zone.
		assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 11).getTime(), DateUtils.startOfDay(afternoon));
	}
}
