/*
 * Handles an Amazon item-data response off the UI thread. It logs each unavailable SKU and each
 * returned item through the observer, then, depending on the request status, either stores a
 * purchase record in the shared MenuState or clears the pending purchase.
 */
package net.briletix.angryhippo.components.billing;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;

import java.util.Map;

class ItemDataTask extends AsyncTask<ItemDataResponse, Void, Void> {

	final AmazonPurchaseObserver observer;

	ItemDataTask(final AmazonPurchaseObserver obs) {
		super();

		this.observer = obs;
	}

	@Override
	protected Void doInBackground(final ItemDataResponse... itemDataResponses) {
		// Only the first response is read, so the task must be executed with at least one
		// argument.
		ItemDataResponse response = itemDataResponses[0];
		PurchaseUtils utils = new PurchaseUtils();

		switch (response.getItemDataRequestStatus()) {
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			// Skus that you can not purchased will be here.
			for (String s : response.getUnavailableSkus()) {
				observer.log("Unavailable SKU:" + s);
			}
			utils.clearPendingPurchase();
			// falls through to log the available items
		case SUCCESSFUL:
			Map<String, Item> items = response.getItemData();
			// Get all the item data and print to the log.
			for (String key : items.keySet()) {
				Item i = items.get(key);
				observer.log(String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(),
						i.getDescription()));
			}
			// Both successful cases reach this line, so a response with unavailable SKUs first
			// clears and then stores the current purchase.
			utils.storePurchaseRecord(this.observer.marketplaceActivity.getBaseContext());
			break;
		case FAILED:
			utils.clearPendingPurchase();
			break;
		}
		return null;
	}

}
