/*
 * Robolectric tests for the menu's Upgrade tab: purchases through the stub store libraries,
 * restore, refusals, saving a purchase to disk, sending it to the server, and the reset after a
 * refund or a changed account. Setup waits until MenuState.lastError is non-empty; the tests treat
 * that field as the store account id. openUpgrade builds ActivityAngryMenuUpgrade directly.
 * purchase clicks Upgrade and waits until a new dialog appears or the tab finishes. Paid purchases
 * are switched on with grantForTest and revoked in a finally block, so a failing test does not
 * leave the grant in place for later tests. Purchase state lives in files under the misc cache
 * dir.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.PlayStore;

import java.io.File;
import java.time.Duration;

import net.briletix.angryhippo.AppHost;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.activities.MainActivity;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.actions.InAppPurchaseChecker;
import net.briletix.angryhippo.components.angrymenu.actions.ReadPurchaseFromDiskAction;
import net.briletix.angryhippo.components.angrymenu.actions.SavePurchaseToDiskAction;
import net.briletix.angryhippo.components.angrymenu.dto.PurchaseTransactionDto;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@ClassRule
	public static final ExternalResource SERVER = AppHost.server();

	private AppHost host;
	private MainActivity main;
	private ActivityAngryMenuUpgrade upgrade;


	@Before
	public void openMainScreen() throws Exception {
		host = new AppHost();
		main = host.startToMain();
		// The account id arrives after startup, so every test starts only once it is set.
		assertTrue(host.runUntil(() -> !MenuState.getInstance().lastError.equals("")));
	}

	/** Opens the menu, then its Upgrade tab as the tab host would. */
	private void openUpgrade() throws Exception {
		main.findViewById(R.id.menuButton).performClick();
		host.runUntil(ActivityAngryMenu.class, 5000);
		upgrade = Robolectric.buildActivity(ActivityAngryMenuUpgrade.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) upgrade.findViewById(id)).getText().toString();
	}

	/** Taps Upgrade and waits for the dialog that answers it. */
	private AlertDialog purchase() throws Exception {
		// The dialog seen before the click is kept so the wait can tell a new dialog apart. When
		// the tab finishes without a dialog, the older dialog is returned.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		upgrade.findViewById(R.id.upgrade_button).performClick();
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before || upgrade.isFinishing()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/**
	 * Marker and purchase files all live in the misc cache dir of the private storage directory.
	 */
	private File storage(String name) {
		return new File(main.getDir("storage", Context.MODE_PRIVATE), AppActions.miscCacheDir + "/" + name);
	}

	@Test
	public void upgradeTabForFreeAndPlusUsers() throws Exception {
		openUpgrade();
		assertEquals("Upgrade Angry Hippo", text(R.id.upgrade_title));
		assertEquals("Upgrade to Angry Hippo Plus: no ads and every thing included.", text(R.id.upgrade_message));
		assertEquals(View.VISIBLE, upgrade.findViewById(R.id.upgrade_button_container).getVisibility());

		// A fresh tab is built after setting purchasesLoaded, and it shows the thank-you text with
		// both buttons hidden.
		MenuState.getInstance().purchasesLoaded = true;
		upgrade = Robolectric.buildActivity(ActivityAngryMenuUpgrade.class).setup().get();
		assertEquals("Thank you for upgrading to Angry Hippo Plus!", text(R.id.upgrade_message));
		assertEquals(View.INVISIBLE, upgrade.findViewById(R.id.upgrade_button_container).getVisibility());
		assertFalse(upgrade.findViewById(R.id.upgrade_button).isShown() || upgrade.findViewById(R.id.restore_button).isShown());
	}

	@Test
	public void unpaidAmazonPurchaseFailsAndUnlocksTheMenu() throws Exception {
		openUpgrade();
		AlertDialog failed = purchase();
		assertEquals("Purchase Failed", title(failed));
		// A failed purchase enables the Upgrade button again and saves no purchase file.
		assertTrue(upgrade.findViewById(R.id.upgrade_button).isEnabled());
		assertFalse(storage(ReadPurchaseFromDiskAction.purchaseFileName).exists());

		// The negative button opens a help link. Its query names the platform and device.
		failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String help = shadowOf(upgrade).getNextStartedActivity().getData().toString();
		assertTrue(help, help.startsWith("http://127.0.0.1:8099/help?PLATFORM=amazon_appstore&MANUFACTURER="));
		assertTrue(help, help.contains("&DEVICE="));

		// no purchase leaves no marker behind: the next Upgrade asks the store to purchase again, not to restore
		assertFalse(storage("IAP_DISK_NAME").exists());
		upgrade.findViewById(R.id.upgrade_button).performClick();
		// The IAP_DISK_NAME marker is written only when Upgrade is pressed, not when a purchase
		// fails.
		assertTrue(storage("IAP_DISK_NAME").exists());
	}

	@Test
	public void purchaseNeedsAnAccountANetworkAndTheStore() throws Exception {
		openUpgrade();
		MenuState menuState = MenuState.getInstance();
		// The account id is kept so it can be restored after the empty-account case.
		String userId = menuState.lastError;
		menuState.lastError = "";
		assertEquals("Amazon Store Account", title(purchase()));

		// isEnabled stays false below, yet a lost network gives the communication error, so the
		// network check runs before the enabled check.
		menuState.lastError = userId;
		menuState.isEnabled = false;
		assertEquals("Can't make purchases", title(purchase()));

		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("Communication Error", title(purchase()));
	}

	@Test
	public void googlePlayPurchaseFailsUnpaidAndCompletesPaid() throws Exception {
		AppState.getInstance().overridePlist.put("marketplace", "GOOGLE_PLAY");
		// Pausing, stopping and recreating the main screen makes it start again with the changed
		// marketplace override.
		host.current.pause().stop();
		host.current.recreate();
		openUpgrade();
		assertEquals("Purchase Failed", title(purchase()));
		assertFalse(storage(ReadPurchaseFromDiskAction.purchaseFileName).exists());

		PlayStore.grantForTest(main.getPackageName() + ".plus");
		try {
			purchase();
		} finally {
			PlayStore.revokeForTest(main.getPackageName() + ".plus");
		}
		// A paid purchase finishes the tab and saves a purchase whose platform is google_play.
		assertTrue(upgrade.isFinishing());
		assertEquals("google_play", new ReadPurchaseFromDiskAction().readPurchaseFromDisk(main).platform);
	}

	@Test
	public void restoreAsksFirstThenFindsNoPurchase() throws Exception {
		openUpgrade();
		upgrade.findViewById(R.id.restore_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Restore Angry Hippo Plus", title(ask));
		// Restore asks first. Only after the positive button does it query the store, which
		// reports a failed purchase here.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != ask));
		assertEquals("Purchase Failed", title(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void paidPurchaseMakesTheAppPlus() throws Exception {
		PurchasingManager.grantForTest(main.getPackageName() + ".plus");
		try {
			openUpgrade();
			purchase();
		} finally {
			PurchasingManager.revokeForTest(main.getPackageName() + ".plus");
		}
		assertTrue(upgrade.isFinishing());
		PurchaseTransactionDto saved = new ReadPurchaseFromDiskAction().readPurchaseFromDisk(main);
		assertTrue(saved.isValid());
		assertEquals("net.briletix.angryhippo.plus", saved.productId);

		host.current.get().finish();
		host.runUntil(MainActivity.class, 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// After a Plus purchase, the main screen's social dialog container has no children.
		assertEquals(0, ((android.view.ViewGroup) main.findViewById(R.id.socialDialog)).getChildCount());
		main.findViewById(R.id.menuButton).performClick();
		ActivityAngryMenu menu = host.runUntil(ActivityAngryMenu.class, 5000);
		assertTrue(((TextView) menu.findViewById(R.id.versionText)).getText().toString().contains("Plus"));
		menu.findViewById(R.id.actionButton).performClick();
		assertTrue(host.runUntil(() -> AppState.getInstance().manifestTask == null && MenuState.getInstance().things.size() == 3));
		ActivityAngryMenuThings things = Robolectric.buildActivity(ActivityAngryMenuThings.class).setup().get();
		ListView list = things.getListView();
		// Row 2, which is PLUS for free users, can now be downloaded after a refresh.
		assertEquals("DOWNLOAD", String.valueOf(list.getAdapter().getView(2, null, list).findViewById(R.id.imgThingsOverlay).getContentDescription()));
	}

	/** Saves a purchase not yet sent to the server, as a completed purchase does. */
	private void savePurchase() {
		PurchaseTransactionDto purchase = new PurchaseTransactionDto();
		purchase.productId = "net.briletix.angryhippo.plus";
		purchase.platform = "amazon_appstore";
		purchase.store = "amazon_appstore";
		purchase.transactionId = "not available";
		purchase.udid = "device";
		new SavePurchaseToDiskAction().savePurchaseToDisk(main, purchase);
	}

	@Test
	public void savedPurchaseIsRecordedWithTheServer() throws Exception {
		savePurchase();
		host.current.pause();
		host.current.resume();
		// The saved purchase file gets saved_to_cloud=true once the server has recorded it.
		assertTrue(host.runUntil(() -> FileUtils.readFile(storage(ReadPurchaseFromDiskAction.purchaseFileName).getPath()).contains("saved_to_cloud=true")));
	}

	@Test
	public void serverPurchaseCheckRefusesAndTheAppStaysFree() throws Exception {
		String url = new AppActions().getValue(main, "checkInAppPurchase");
		// The server check for the configured URL returns a result that is not valid.
		assertFalse(new InAppPurchaseChecker().check(main, url).isValid());
		host.current.pause();
		host.current.resume();
		// This condition never holds, so the host runs for its full wait and lets the resume's
		// work finish.
		host.runUntil(() -> false);
		// After the refused check the app stays free, and no purchase file remains.
		assertFalse(new AppActions().isPlusUser(main));
		assertFalse(storage(ReadPurchaseFromDiskAction.purchaseFileName).exists());
	}

	@Test
	public void refundOrCancelResetsTheAppAtTheNextStart() throws Exception {
		MenuState.getInstance().lastError = "first-account";
		savePurchase();
		// Changing to a different store account from the one on record writes the CANCELED marker.
		main.setAmazonUserId("another-account");
		assertTrue(storage("CANCELED").exists());

		// A new host starts the app again. At that start the marker and the purchase file are
		// removed, and a notice dialog is shown.
		host = new AppHost();
		main = host.startToMain();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(storage("CANCELED").exists());
		assertFalse(storage(ReadPurchaseFromDiskAction.purchaseFileName).exists());
		// The notice is searched for by title among all dialogs shown, because other dialogs may
		// have been created after it.
		AlertDialog notice = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> title((AlertDialog) dialog).equals("App Store Notification")).findFirst().get();
		assertTrue(shadowOf(notice).getMessage().toString().contains("registered to a new account"));
	}
}
