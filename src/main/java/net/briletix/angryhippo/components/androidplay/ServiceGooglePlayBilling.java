/*
 * Wraps the static PlayStore calls and passes itself as the listener on every purchase and restore
 * request, so each store answer arrives in onPurchaseStateChange.
 */
package net.briletix.angryhippo.components.androidplay;

import android.app.Activity;

import com.android.vending.billing.PlayStore;

/**
 * The connection to the Google Play store; the store's answers go to the registered observer.
 */
public class ServiceGooglePlayBilling implements PlayStore.Listener {

	Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public boolean connect() {
		return PlayStore.connect();
	}

	public void disconnect() {
		PlayStore.disconnect();
	}

	void requestPurchase(String productId) {
		PlayStore.requestPurchase(productId, this);
	}

	void restoreTransactions(String productId) {
		PlayStore.restoreTransactions(productId, this);
	}

	@Override
	public void onPurchaseStateChange(String productId, boolean purchased) {
		// Only the purchased flag is forwarded; the product id is dropped here.
		AndroidPlayRegistry.purchaseStateChanged(purchased);
	}
}
