/*
 * Decides whether the Google Play path applies by checking the configured marketplace value, and
 * sends purchase and restore requests through a ServiceGooglePlayBilling connection. Before each
 * request it stamps the shared MenuState with the current time as lastSync and clears lastUpdate.
 * It then asks the store for a product id built from the package name and a configured tag. The
 * simulate methods write small marker files into the app's private storage instead of calling the
 * store.
 */
package net.briletix.angryhippo.components.androidplay;

import android.content.Context;

import java.io.File;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.dto.TransactionInProgressDto;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.FileUtils;

import com.android.vending.billing.PlayStore;

/**
 * The Google Play counterpart of PurchaseUtils: chosen when the config's marketplace is GOOGLE.
 */
public class AndroidPlayChecker {

	public boolean isAvailable() {
		// Case-insensitive substring match: "google_play" gives true, and any value without GOOGLE
		// gives false.
		return new AppActions().lookupValue("marketplace").toUpperCase().indexOf("GOOGLE") > -1;
	}

	public boolean isAndroidPlay() {
		return isAvailable();
	}

	public boolean isReady() {
		return PlayStore.isConnected();
	}

	public boolean canRestore(Context context) {
		return new TransactionInProgressDto().exists2(context);
	}

	public void purchase(Context context, ServiceGooglePlayBilling billing) {
		startRequest();
		billing.requestPurchase(productId(context));
	}

	public void restore(ServiceGooglePlayBilling billing) {
		startRequest();
		// The product id comes from the billing object's activity, so setActivity must have run
		// before a restore.
		billing.restoreTransactions(productId(billing.activity));
	}

	public void simulatePurchaseCanceled(Context context) {
		writeMarker(context, "CANCELED", "cancel purchase event has been captured.");
	}

	public void simulatePurchaseRefunded(Context context) {
		writeMarker(context, "REFUND", "refund purchase event has been captured.");
	}

	private void startRequest() {
		MenuState menuState = MenuState.getInstance();
		menuState.lastSync = DateUtils.now();
		menuState.lastUpdate = null;
	}

	private String productId(Context context) {
		// For example, package "a.b" with tag "x" gives the product id "a.b.x".
		return context.getPackageName() + "." + new AppActions().lookupValue("amazonInAppTag");
	}

	private void writeMarker(Context context, String name, String text) {
		// The path is <private "storage" dir>/<miscCacheDir>/<name>, and getDir creates the
		// storage directory if needed.
		FileUtils.writeFile(context.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath()
				+ File.separator + AppActions.miscCacheDir + File.separator + name, text);
	}
}
