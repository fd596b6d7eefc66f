/*
 * Receives the Amazon in-app purchasing SDK callbacks and hands each response to its own
 * AsyncTask, so the processing runs off the main thread. The chain starts with onSdkAvailable,
 * which enables the menu state and asks for the user ID. The user ID task stores that ID on the
 * marketplace activity, and the purchase and purchase-updates tasks later compare incoming
 * responses against it. The tasks reach the activity, the logger and the SKU matcher through this
 * observer, so those members are package-visible.
 */
package net.briletix.angryhippo.components.billing;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import net.briletix.angryhippo.activities.ActivityAmazonMarketPlace;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.StringUtils;

public class AmazonPurchaseObserver extends BasePurchasingObserver {

	/**
	 * Shared menu state singleton; its isEnabled flag is switched on once the SDK reports it is
	 * available.
	 */
	private MenuState appState = MenuState.getInstance();
	/**
	 * Public so callers can turn logging on; while it is false, log() discards every message.
	 */
	public boolean debugLogging = false;
	/**
	 * Holds the signed-in Amazon user ID and supplies the Context that the tasks use for the
	 * purchase preferences.
	 */
	final ActivityAmazonMarketPlace marketplaceActivity;

	/**
	 * Constructor for AmazonPurchaseObserver object.
	 *
	 * @param activity
	 *            MarketplaceActivity
	 */
	public AmazonPurchaseObserver(
			final ActivityAmazonMarketPlace activity) {
		super(activity);
		marketplaceActivity = activity;
	}

	/**
	 * Logs a description of a Receipt.
	 *
	 * @param receipt
	 *            Receipt to log.
	 */
	void logReceipt(final Receipt receipt) {
		log(String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod()));
	}

	/**
	 * Every message goes through StringUtils.toSafeString before it reaches Logcat under the BAH
	 * tag.
	 */
	void log(final String message) {
		if (debugLogging) {
			Log.i("BAH", StringUtils.toSafeString(message));
		}
	}

	/**
	 * Returns the in-app tag if the SKU matches it, otherwise an empty string.
	 *
	 * @param sku
	 *            SKU to match.
	 */

	final String matchInAppTag(final String sku) {
		// The result is only used for logging: callers decide entitlement from the receipt's item
		// type, not from this match.
		AppActions action = new AppActions();
		if (sku.equals(action.lookupValue("amazonInAppTag"))) {
			return action.lookupValue("amazonInAppTag");
		}
		return "";
	}

	@Override
	public void onGetUserIdResponse(final GetUserIdResponse userIdResponse) {
		log("onGetUserIdResponse recieved: Response -" + userIdResponse);
		log("RequestId:" + userIdResponse.getRequestId());
		log("IdRequestStatus:" + userIdResponse.getUserIdRequestStatus());
		// A new task is built for each response, because an AsyncTask instance can run only once.
		UserIdTask getUserIdTask = new UserIdTask(this);
		getUserIdTask.execute(userIdResponse);
	}

	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		log("onItemDataResponse recieved");
		log("ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		log("ItemDataRequestId" + itemDataResponse.getRequestId());
		ItemDataTask getItemDataTask = new ItemDataTask(this);
		getItemDataTask.execute(itemDataResponse);
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		log("onPurchaseResponse recieved");
		log("PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		PurchaseTask purchaseTask = new PurchaseTask(this);
		purchaseTask.execute(purchaseResponse);
	}

	@Override
	public void onPurchaseUpdatesResponse(
			final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		log("onPurchaseUpdatesRecived recieved: Response -"
				+ purchaseUpdatesResponse);
		log("PurchaseUpdatesRequestStatus:"
				+ purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
		log("RequestID:" + purchaseUpdatesResponse.getRequestId());
		PurchaseUpdatesTask purchaseUpdatesTask = new PurchaseUpdatesTask(this);
		purchaseUpdatesTask
				.execute(purchaseUpdatesResponse);
	}

	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		log("onSdkAvailable recieved: Response -" + isSandboxMode);
		// Marks purchasing as enabled in the shared menu state, then starts the chain; the answer
		// to the user ID request arrives in onGetUserIdResponse.
		appState.isEnabled = true;
		PurchasingManager.initiateGetUserIdRequest();
	}

}
