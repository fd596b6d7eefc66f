/*
 * Robolectric tests for the menu's About tab: the order of its rows, the row text, the links
 * opened from rows, the other-apps list and the tester rows. Each test starts the main screen and
 * first waits until other_app1 exists in the misc cache, so data fetched from the test server is
 * on disk before the tab is built. openAbout clicks the menu button, waits for the menu screen,
 * then builds ActivityAngryMenuInfo directly, as its tab host would. Rows are found by title in
 * the shared MenuState.menuItems list, rendered through the list adapter, and clicked by calling
 * the activity's list handlers directly.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.briletix.angryhippo.AppHost;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.activities.MainActivity;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.controller.MenuController;
import net.briletix.angryhippo.components.angrymenu.dto.MenuItemInfo;
import net.briletix.angryhippo.components.angrymenu.dto.OtherAppDto;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.state.AppState;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * JUnit's ExternalResource runs the server's setup before the first test of the class and its
	 * teardown after the last one.
	 */
	@ClassRule
	public static final ExternalResource SERVER = AppHost.server();

	private AppHost host;
	private MainActivity main;
	private ActivityAngryMenuInfo about;
	private ListView list;


	@Before
	public void openMainScreen() throws Exception {
		host = new AppHost();
		main = host.startToMain();
		File otherApp = new File(main.getDir("storage", Context.MODE_PRIVATE), AppActions.miscCacheDir + "/other_app1");
		// runUntil gets a condition here. The test fails in setup if the file never appears within
		// the host's wait.
		assertTrue(host.runUntil(otherApp::exists));
	}

	/** Opens the menu, then its About tab as the tab host would. */
	private void openAbout() throws Exception {
		main.findViewById(R.id.menuButton).performClick();
		host.runUntil(ActivityAngryMenu.class, 5000);
		// The tab activity is built by itself, outside the menu's TabHost. The idle call then lets
		// its posted main-thread work finish before the list is read.
		about = Robolectric.buildActivity(ActivityAngryMenuInfo.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		list = about.getListView();
	}

	/**
	 * Looks up a row index by title in MenuState.menuItems and returns -1 when no item has that
	 * title, so a title must be exact.
	 */
	private int position(String title) {
		List<MenuItemInfo> items = MenuState.getInstance().menuItems;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).title.equals(title)) {
				return i;
			}
		}
		return -1;
	}

	private View row(String title) {
		return list.getAdapter().getView(position(title), null, list);
	}

	/**
	 * A non-zero touchedViewId first gets an ACTION_DOWN at (5, 5) on that child view, before the
	 * row click. For example, touching imgSocial2 on the Social row makes the click open the
	 * second social link. Returns the next activity the tab started.
	 */
	private Intent click(String title, int touchedViewId) {
		View row = row(title);
		if (touchedViewId != 0) {
			long now = SystemClock.uptimeMillis();
			row.findViewById(touchedViewId).onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		}
		about.onListItemClick(list, row, position(title), position(title));
		return shadowOf(about).getNextStartedActivity();
	}

	@Test
	public void aboutListsTheAppAndOpensItsLinks() throws Exception {
		// Angriness is set before the tab opens so that the Stats row text starts with the value
		// 42.
		AppState.getInstance().angriness = 42;
		openAbout();
		List<String> titles = new ArrayList<>();
		for (MenuItemInfo item : MenuState.getInstance().menuItems) {
			titles.add(item.title);
		}
		// The row order is part of what is tested, so any new or moved menu item must be reflected
		// in this list.
		assertEquals("[Description, Stats, Disclaimer, Other Apps, Developer, Social, Support]", titles.toString());
		assertTrue(((TextView) row("Description").findViewById(R.id.lblInfoItemContent)).getText().toString()
				.endsWith("Tap, rub and shake the hippo and watch it get angrier."));
		assertTrue(((TextView) row("Stats").findViewById(R.id.lblInfoItemContent)).getText().toString()
				.startsWith("Current Angriness: 42"));

		assertEquals("http://127.0.0.1:8099/developer", click("Developer", 0).getData().toString());
		assertEquals("http://127.0.0.1:8099/twitter", click("Social", R.id.imgSocial2).getData().toString());
		assertEquals(View.VISIBLE, row("Social").findViewById(R.id.imgSocial3).getVisibility());
	}

	@Test
	public void otherAppsFromTheServerShowAndOpen() throws Exception {
		openAbout();
		View apps = row("Other Apps");
		String first = ((TextView) apps.findViewById(R.id.lblInfoAppName1)).getText().toString();
		// Either server app may come first, so the expected link follows whichever name appears in
		// the first slot.
		assertTrue(first.equals("Angry One") || first.equals("Angry Two"));
		String url = click("Other Apps", R.id.imgOtherAppIcon1).getData().toString();
		assertEquals(first.equals("Angry One") ? "http://127.0.0.1:8099/apps/angry-one" : "http://127.0.0.1:8099/apps/angry-two", url);

		// only as many other apps as asked for are saved
		MenuState.getInstance().otherApps.add(MenuState.getInstance().otherApps.get(0));
		// Duplicating the first entry makes the list longer than the number asked for, and
		// saveOtherApps then returns false.
		assertFalse(new MenuController().saveOtherApps(main));

		MenuState.getInstance().otherApps = new ArrayList();
		MenuState.getInstance().otherApps.add(new OtherAppDto());
		// An OtherAppDto with no fields set is removed by pruneOtherApps, which leaves the list
		// empty.
		new MenuController().pruneOtherApps();
		assertTrue(MenuState.getInstance().otherApps.isEmpty());
	}

	@Test
	public void supportLongPressWritesAnEmail() throws Exception {
		openAbout();
		// A long press on Support starts a chooser whose EXTRA_INTENT is the email. That email
		// carries the address, the subject and the platform line.
		assertTrue(about.handleItemLongClick(row("Support"), position("Support"), 0));
		Intent email = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@briletix.net", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Support Ticket: [angryhippo]", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Platform: amazon_appstore"));
	}

	@Test
	public void testRowsWriteTheCancelAndRefundMarkers() throws Exception {
		AppState.getInstance().overridePlist.put("simulateCanceledEvent", "YES");
		AppState.getInstance().overridePlist.put("simulateRefundEvent", "YES");
		// With both override flags set, the item list starts empty before the tab opens, and the
		// opened list then has the two tester rows.
		MenuState.getInstance().menuItems.clear();
		openAbout();
		File misc = new File(main.getDir("storage", Context.MODE_PRIVATE), AppActions.miscCacheDir);
		// Each tester row writes only its own marker: a long press on Canceled Tester leaves
		// REFUND absent until Refunded Tester is long-pressed.
		assertTrue(about.handleItemLongClick(row("Canceled Tester"), position("Canceled Tester"), 0));
		assertTrue(new File(misc, "CANCELED").exists());
		assertFalse(new File(misc, "REFUND").exists());
		assertTrue(about.handleItemLongClick(row("Refunded Tester"), position("Refunded Tester"), 0));
		assertTrue(new File(misc, "REFUND").exists());
	}
}
