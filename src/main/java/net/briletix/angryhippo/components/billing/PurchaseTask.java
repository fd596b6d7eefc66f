/*
 * Handles the outcome of a single purchase request on a background thread. It first checks the
 * response's user against the ID stored on the activity and, when the user has changed, asks for
 * purchase updates. It then records the purchase through PurchaseUtils when the item is entitled,
 * or clears the pending purchase when the request failed or the SKU was invalid. The task returns
 * whether the purchase stands.
 */
package net.briletix.angryhippo.components.billing;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

class PurchaseTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

	final AmazonPurchaseObserver observer;

	PurchaseTask(final AmazonPurchaseObserver obs) {
		super();
		this.observer = obs;
	}

	@Override
	protected Boolean doInBackground(final PurchaseResponse... purchaseResponses) {
		PurchaseResponse response = purchaseResponses[0];
		String userId = observer.marketplaceActivity.getAmazonUserId();
		PurchaseUtils purchaseUtils = new PurchaseUtils();
		SharedPreferences pmrFactory = purchaseUtils.getPurchasePrefs(observer.marketplaceActivity.getBaseContext());
		// A different user is signed in: remember the new ID and request their purchases.
		if (!response.getUserId().equals(userId)) {
			observer.marketplaceActivity.setAmazonUserId(response.getUserId());
			// Starts from the offset saved by PurchaseUpdatesTask; with nothing saved, the default
			// BEGINNING replays the user's full purchase history.
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(pmrFactory.getString("offset", Offset.BEGINNING.toString())));
		}

		switch (response.getPurchaseRequestStatus()) {

		case SUCCESSFUL:
			Receipt receipt = response.getReceipt();

			switch (receipt.getItemType()) {
			// Only entitlement receipts are recorded here; other item types fall through and are
			// only logged, yet the task still returns true.
			case ENTITLED:
				String tagPurchased = observer.matchInAppTag(receipt.getSku());
				observer.log("You just purchased [" + tagPurchased + "]");
				purchaseUtils.storePurchaseRecord(observer.marketplaceActivity.getBaseContext());
				break;
			default:
				break;
			}
			observer.logReceipt(response.getReceipt());
			return true;
		case ALREADY_ENTITLED:
			observer.log("You are already entitled for this inapp purchase.");
			// Handled like a successful entitlement, so the purchase record is written again.
			purchaseUtils.storePurchaseRecord(observer.marketplaceActivity.getBaseContext());
			return true;
		case FAILED:
			observer.log("Failed purchase for request.");
			purchaseUtils.clearPendingPurchase();
			return false;
		case INVALID_SKU:
			observer.log("Invalid Sku for request.");
			purchaseUtils.clearPendingPurchase();
			return false;
		// Any other status leaves the pending purchase untouched.
		default:
			return false;
		}

	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		if (result) {
		}
	}



}
