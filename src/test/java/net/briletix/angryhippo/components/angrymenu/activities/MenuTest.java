/*
 * Robolectric tests for the menu screen and its Things tab, run against a local test server
 * started for the class. A refresh (the action button) fetches the manifest and icons, and
 * runUntil waits for the manifest and download tasks in AppState to clear. Things tabs are built
 * directly with Robolectric rather than through the menu's TabHost. Each row's state is read from
 * the content description of its overlay image (INSTALLED, DOWNLOAD, PLUS, DELETE), and rows are
 * clicked by calling the tab's list handlers directly. Downloading, selecting and deleting the
 * Croc thing all go through row 1, so those tests depend on the order of the server's manifest.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import net.briletix.angryhippo.AppHost;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.action.SaveNewIndicator;
import net.briletix.angryhippo.activities.MainActivity;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.controller.MenuController;
import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.state.AppState;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@ClassRule
	public static final ExternalResource SERVER = AppHost.server();

	private AppHost host;
	private MainActivity main;
	private ActivityAngryMenuThings things;
	private ListView list;


	@Before
	public void openMainScreen() throws Exception {
		host = new AppHost();
		main = host.startToMain();
	}

	private ActivityAngryMenu openMenu() throws Exception {
		main.findViewById(R.id.menuButton).performClick();
		return host.runUntil(ActivityAngryMenu.class, 5000);
	}

	/**
	 * The refresh counts as done only once both manifestTask and downloadTask in AppState are
	 * null.
	 */
	private void refresh(ActivityAngryMenu menu) throws Exception {
		menu.findViewById(R.id.actionButton).performClick();
		assertTrue(host.runUntil(() -> AppState.getInstance().manifestTask == null && AppState.getInstance().downloadTask == null));
	}

	/** Refreshes the things from the server, then opens the Things tab (started as the tab host would). */
	private void openThingsAfterRefresh() throws Exception {
		ActivityAngryMenu menu = openMenu();
		refresh(menu);
		menu.findViewById(R.id.secondaryButton).performClick();
		host.runUntil(MainActivity.class, 5000);
		openMenu();
		things = Robolectric.buildActivity(ActivityAngryMenuThings.class).setup().get();
		list = things.getListView();
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * A row's state is read from the content description of its overlay image, not from its
	 * drawable.
	 */
	private String action(int position) {
		return String.valueOf(row(position).findViewById(R.id.imgThingsOverlay).getContentDescription());
	}

	private void tap(int position) {
		things.onListItemClick(list, row(position), position, position);
	}

	/**
	 * Row 1 is Croc after a refresh. Waiting for both a null thingDownloadTask and an INSTALLED
	 * overlay makes sure the download finished and the row shows it.
	 */
	private void downloadCroc() throws Exception {
		tap(1);
		assertTrue(host.runUntil(() -> AppState.getInstance().thingDownloadTask == null && "INSTALLED".equals(action(1))));
	}

	@Test
	public void menuScreenShowsTabsVersionAndBadges() throws Exception {
		// Saving the new indicator first makes isNewUser false. This menu then opens on the
		// upgrade tab.
		new SaveNewIndicator().saveNewIndicator(main);
		ActivityAngryMenu menu = openMenu();
		assertFalse(new AppActions().isNewUser(main));
		assertEquals("upgrade", menu.tabHost.getCurrentTabTag());
		assertEquals("Angry Hippo Free 1.0", ((TextView) menu.findViewById(R.id.versionText)).getText().toString());

		// Two queued things, after 3 s of looper time, show the cloud icon with the app_cloud2
		// drawable.
		MenuState.getInstance().downloadQueue.add(new MenuThing());
		MenuState.getInstance().downloadQueue.add(new MenuThing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ImageView cloud = menu.findViewById(R.id.cloudIcon);
		assertEquals(View.VISIBLE, cloud.getVisibility());
		assertEquals(R.drawable.app_cloud2, shadowOf(cloud.getDrawable()).getCreatedFromResId());

		// The action button shows the loading bar at once, and the secondary button finishes the
		// menu.
		menu.findViewById(R.id.actionButton).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.loadingBar).getVisibility());
		menu.findViewById(R.id.secondaryButton).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void refreshFetchesTheThingsAndMarksThemNew() throws Exception {
		ActivityAngryMenu menu = openMenu();
		refresh(menu);
		// The server offers three things, so row 0 is the installed hippo, row 1 is Croc and row 2
		// is a Plus-only thing.
		assertEquals(3, MenuState.getInstance().things.size());
		String storage = main.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath();
		assertTrue(FileUtils.readFile(storage + "/manifest.xml").contains("<name>Croc</name>"));
		assertTrue(new File(storage + "/" + AppActions.iconCacheDir + "/croc_icon.png").exists());

		menu.findViewById(R.id.secondaryButton).performClick();
		host.runUntil(MainActivity.class, 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Button menuButton = main.findViewById(R.id.menuButton);
		// After a refresh, the main screen's menu button switches to the badge drawable for new
		// things.
		assertEquals(R.drawable.app_bt_menu_new_badge, shadowOf(menuButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void thingRowsShowTheirStateAndHeading() throws Exception {
		openThingsAfterRefresh();
		assertEquals("INSTALLED", action(0));
		assertEquals("DOWNLOAD", action(1));
		assertEquals("PLUS", action(2));
		assertEquals("Croc", ((TextView) row(1).findViewById(R.id.lblThingTitle)).getText().toString());
		assertEquals("More Things", ((TextView) row(1).findViewById(R.id.lblThingsGroupHeading)).getText().toString());
		assertEquals("things", ((ActivityAngryMenu) host.current.get()).tabHost.getCurrentTabTag());
		// Only the first row of a group shows a heading: Croc's row carries "More Things", and row
		// 2 right after it hides its heading.
		assertEquals(View.GONE, row(2).findViewById(R.id.lblThingsGroupHeading).getVisibility());

		ActivityAngryMenu menu = (ActivityAngryMenu) host.current.get();
		// Tapping a PLUS row switches the menu to the upgrade tab.
		tap(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("upgrade", menu.tabHost.getCurrentTabTag());
	}

	@Test
	public void downloadInstallsTheThing() throws Exception {
		openThingsAfterRefresh();
		downloadCroc();
		assertEquals("INSTALLED", action(1));
		assertTrue(AppState.getInstance().manifestThings.containsKey("Croc"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.notificationBanner).getVisibility());
		assertEquals("Croc", ((TextView) main.findViewById(R.id.bannerText)).getText().toString());
		// A created-from resource id of 0 means the banner icon was not loaded from an app
		// resource.
		assertEquals(0, shadowOf(((ImageView) main.findViewById(R.id.bannerIcon)).getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.notificationBanner).performClick();
		assertEquals("Croc", MenuState.getInstance().selected.title);
	}

	@Test
	public void selectingAnInstalledThingLoadsIt() throws Exception {
		openThingsAfterRefresh();
		downloadCroc();
		tap(1);
		// Tapping an installed row selects the thing and finishes the tab. The choice is written
		// to default_thing, and Croc's selection count becomes 1.
		assertTrue(host.runUntil(things::isFinishing));
		assertEquals("Croc", MenuState.getInstance().selected.title);
		String storage = main.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath();
		assertTrue(FileUtils.readFile(storage + "/" + AppActions.miscCacheDir + "/default_thing").contains("Croc"));
		assertEquals(1, AppState.getInstance().sessionInfo.thingSelection.get("Croc"));
		assertTrue(things.isFinishing());
		// the menu's tab host closes with its finishing tab
		host.current.get().finishFromChild(things);
		host.runUntil(MainActivity.class, 5000);
		assertTrue(host.runUntil(() -> "croc_l1_base-sm.png".equals(AppState.getInstance().mainLayer.imageName)));
		assertEquals("croc_l1_base-sm.png", AppState.getInstance().mainLayer.imageName);
	}

	@Test
	public void longPressThenTapDeletesTheThing() throws Exception {
		openThingsAfterRefresh();
		downloadCroc();
		// Croc is the current thing and comes first in the stored manifest
		new MenuController().loadThing(main, MenuState.getInstance().things.get(1));
		String manifest = main.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + "/manifest.xml";
		FileUtils.writeFile(manifest, FileUtils.readFile(manifest).replaceFirst("(?s)(<group>\\s*<name>Hippo</name>.*?</group>)(.*)(</collection>)", "$2$1$3"));
		// A long press switches the row to DELETE, and a later tap on that row deletes the thing.
		things.onThingLongClick(row(1), 1, 1);
		assertEquals("DELETE", action(1));
		tap(1);
		assertTrue(host.runUntil(() -> AppState.getInstance().deleteTask == null));
		// Once deleteTask is null, Croc is offered for download again, its manifest entry and
		// downloads folder are gone, and the selection falls back to Hippo.
		assertEquals("DOWNLOAD", action(1));
		assertFalse(AppState.getInstance().manifestThings.containsKey("Croc"));
		assertFalse(new File(main.getFilesDir(), AppActions.downloadsDir + "/Croc").exists());
		assertEquals("Hippo", MenuState.getInstance().selected.title);

		host.current.get().findViewById(R.id.secondaryButton).performClick();
		host.runUntil(MainActivity.class, 5000);
		// The main layer shows a hippo image again after the menu closes.
		assertTrue(host.runUntil(() -> AppState.getInstance().mainLayer.imageName.startsWith("hippo_l1_base")));
	}

	@Test
	public void refreshWithTheThingsTabOpenListsEveryThing() throws Exception {
		ActivityAngryMenu menu = openMenu();
		// The controller is kept so that the tab can be taken through pause, stop and destroy
		// later.
		ActivityController<ActivityAngryMenuThings> tab = Robolectric.buildActivity(ActivityAngryMenuThings.class).setup();
		things = tab.get();
		list = things.getListView();
		// Before a refresh, only the installed hippo is listed.
		assertEquals(1, list.getCount());
		refresh(menu);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// An open tab updates itself when the refresh ends: after 300 ms of looper time it lists
		// all three things.
		assertEquals(3, list.getCount());
		assertEquals("Croc", ((TextView) row(1).findViewById(R.id.lblThingTitle)).getText().toString());
		assertEquals("More Things", ((TextView) row(1).findViewById(R.id.lblThingsGroupHeading)).getText().toString());
		assertEquals("Rhino", ((TextView) row(2).findViewById(R.id.lblThingTitle)).getText().toString());

		// a closed Things tab no longer listens
		tab.pause().stop().destroy();
		// The refresh broadcast is scoped to the app's package, and the check confirms no receiver
		// is still registered for it.
		Intent refreshed = new Intent("EVENT_REFRESH_THINGS").setPackage(main.getPackageName());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refreshed).isEmpty());
	}
}
