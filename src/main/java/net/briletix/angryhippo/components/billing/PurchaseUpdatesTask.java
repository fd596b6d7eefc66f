/*
 * Processes the list of past purchases returned for a purchase-updates request, off the main
 * thread. A response for a user other than the one stored on the activity is dropped and the
 * pending purchase is cleared. Otherwise any entitled receipt causes the purchase record to be
 * stored, and the response offset is saved so the next request resumes from there.
 */
package net.briletix.angryhippo.components.billing;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;

import java.util.LinkedList;
import java.util.List;

class PurchaseUpdatesTask extends
				AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

	final AmazonPurchaseObserver observer;

	PurchaseUpdatesTask(final AmazonPurchaseObserver obs) {
		super();

		this.observer = obs;
	}

	@Override
	protected Boolean doInBackground(
					final PurchaseUpdatesResponse... purchaseUpdatesResponses) {
		PurchaseUtils utils = new PurchaseUtils();
		PurchaseUpdatesResponse response = purchaseUpdatesResponses[0];
		SharedPreferences.Editor pmrFactory = utils.getPrefsEditor(observer.marketplaceActivity.getBaseContext());
		String userId = observer.marketplaceActivity.getAmazonUserId();
		
		if (!response.getUserId().equals(userId)) {
			utils.clearPendingPurchase();
			return false;
		}

		switch (response.getPurchaseUpdatesRequestStatus()) {
		case SUCCESSFUL:
			List<String> sullyEntitled = new LinkedList<String>();
			boolean entitled = false;
			// One ENTITLED receipt is enough; for example, receipts [CONSUMABLE, ENTITLED] set
			// entitled to true and the record is stored.
			for (Receipt receipt : response.getReceipts()) {
				String tagMatched = observer.matchInAppTag(receipt.getSku());
				switch (receipt.getItemType()) {
				case ENTITLED:
					entitled = true;
					break;
				default:
					break;
				}
				observer.logReceipt(receipt);
			}
			
			// Saved before the entitlement decision, under the key PurchaseTask reads, so later
			// updates start after these receipts.
			pmrFactory.putString("offset", response.getOffset().toString());
			pmrFactory.commit();
			if (entitled) {
				utils.storePurchaseRecord(observer.marketplaceActivity.getBaseContext());
			} else {
				utils.clearPendingPurchase();
			}
			return true;

		case FAILED:
			utils.clearPendingPurchase();
			return false;
		}
		// Statuses other than SUCCESSFUL and FAILED return false without touching the pending
		// purchase.
		return false;

	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		if (result) {
		}
	}

}
