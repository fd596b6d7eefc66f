package net.briletix.angryhippo.components.androidplay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import net.briletix.angryhippo.components.billing.PurchaseUtils;

/**
 * Receives the Google Play store's answer and records it as the Amazon path does.
 */
public class AndroidPlayObserver {

	public Context context;
	private final Handler handler;

	public AndroidPlayObserver(Activity activity, Handler handler) {
		this.context = activity;
		this.handler = handler;
	}

	void onPurchaseStateChange(boolean purchased) {
		handler.post(() -> {
			if (purchased) {
				new PurchaseUtils().storePurchaseRecord(context);
			} else {
				new PurchaseUtils().clearPendingPurchase();
			}
		});
	}
}
