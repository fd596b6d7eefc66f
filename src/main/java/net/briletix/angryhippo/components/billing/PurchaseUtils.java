/*
 * Amazon in-app billing helpers that read and write the MenuState singleton and the purchase
 * preferences. startPurchase and restorePurchases stamp lastSync, null lastUpdate and send a
 * request to PurchasingManager. storePurchaseRecord and clearPendingPurchase set or null
 * currentPurchase and stamp lastUpdate. Configuration values such as the marketplace and the
 * in-app tag come from AppActions.lookupValue, and the class keeps no fields of its own.
 */
package net.briletix.angryhippo.components.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.flurry.android.FlurryAgent;

import java.io.File;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.dto.PurchaseTransactionDto;
import net.briletix.angryhippo.components.angrymenu.dto.TransactionInProgressDto;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.angrymenu.actions.ReadPurchaseFromDiskAction;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

public class PurchaseUtils {
	public SharedPreferences getPurchasePrefs(Context ctx) {
		// The preferences file is named by MenuState.lastError, so that value has to be set before
		// these prefs are read or written.
		return ctx.getSharedPreferences(
				MenuState.getInstance().lastError,
				Context.MODE_PRIVATE);
	}

	/**
	 * returns true if user is on amazon marketplace
	 * 
	 * @return boolean
	 */
	public boolean isAmazonMarketplace() {
		// A case-insensitive substring test, so a marketplace value such as "amazon-us" counts as
		// Amazon.
		if (new AppActions()
				.lookupValue("marketplace").toUpperCase()
				.indexOf("AMAZON") > -1) {
			return true;
		}
		return false;
	}

	public SharedPreferences.Editor getPrefsEditor(Context context) {
		return (new PurchaseUtils()).getPurchasePrefs(context).edit();
	}

	public boolean isReady() {
		MenuState appState = MenuState.getInstance();
		// Ready only when billing is enabled and lastError, which also names the preferences file,
		// is non-empty.
		return appState.isEnabled
				&& !appState.lastError.equals("");
	}

	public void clearPendingPurchase() {
		MenuState appState = MenuState.getInstance();
		appState.currentPurchase = null;
		appState.lastUpdate = DateUtils.now();

	}

	public boolean isPurchaseEnabled(Context context) {
		return (new TransactionInProgressDto()).exists2(context);
	}

	public void restorePurchases(Context ctx) {
		PurchaseUtils utils = new PurchaseUtils();
		MenuState appState = MenuState.getInstance();
		appState.lastSync = DateUtils.now();
		appState.lastUpdate = null;
		// Resumes from the offset saved under "offset" in the purchase prefs, or from the
		// beginning when none is stored.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset
				.fromString(utils.getPurchasePrefs(ctx)
						.getString("offset",
								Offset.BEGINNING.toString())));

	}

	public void startPurchase(Context mainContext) {
		MenuState appState = MenuState.getInstance();
		if (AppState.getInstance().flurryEnabled) {
			FlurryAgent.logEvent("Upgrade Initiated");
		}
		appState.lastSync = DateUtils.now();
		appState.lastUpdate = null;
		AppActions action = new AppActions();
		PurchasingManager
		.initiatePurchaseRequest(StringUtils.toSafeString(mainContext.getPackageName())+"."+ action
						.lookupValue("amazonInAppTag"));
	}

	/**
	 * capture cancelled purchases.
	 * 
	 * @param ctx
	 */
	public void recordCancel(Context ctx) {
		try {
			if (new AppActions().isPlusUser(ctx)) {
				ReadPurchaseFromDiskAction manager = new ReadPurchaseFromDiskAction();
				PurchaseTransactionDto purchase = manager.readPurchaseFromDisk(ctx);
				// The marker file is written only for plus users whose stored username is
				// non-empty and differs from lastError; any exception, including one from a null
				// purchase, is swallowed.
				if (!purchase.username.equals("") && !purchase.username.equals(MenuState.getInstance().lastError)) {
					FileUtils.writeFile(ctx.getDir("storage",
							Context.MODE_PRIVATE).getAbsolutePath()
							+ File.separator + AppActions.miscCacheDir + File.separator + "CANCELED", "cancel purchase event has been captured.");
				}
			}
		} catch(Exception PLUS_USER_CHECK_FAILURE) {
			
		}
	}

	public void storePurchaseRecord(Context ctx) {
		MenuState appState = MenuState.getInstance();
		AppActions action = new AppActions();
		// The product key is CFBundleIdentifier, a dot and amazonInAppTag, built from lookup
		// values rather than the package name that startPurchase uses.
		String fullPackage = action.lookupValue("CFBundleIdentifier")+".";
		String productKey = fullPackage+action.lookupValue("amazonInAppTag");
		PurchaseTransactionDto transaction = new PurchaseTransactionDto();
		transaction.productId =  productKey;
		transaction.platform = StringUtils.toSafeString(action.lookupValue("marketplace").toLowerCase());
		transaction.transactionId = "not available";
		transaction.store = StringUtils.toSafeString(action.lookupValue("marketplace").toLowerCase());
		transaction.savedToCloud = false;

		// A new DTO receives the transaction's values through copyFrom, and lastUpdate is stamped
		// as in clearPendingPurchase.
		appState.currentPurchase = new PurchaseTransactionDto();
		appState.currentPurchase
				.copyFrom(transaction);
		appState.lastUpdate = DateUtils.now();

	}
}
