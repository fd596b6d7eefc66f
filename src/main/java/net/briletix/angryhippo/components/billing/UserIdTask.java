/*
 * Stores the user ID from a user ID response on the marketplace activity, where the purchase tasks
 * compare against it.
 */
package net.briletix.angryhippo.components.billing;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;

class UserIdTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

	final AmazonPurchaseObserver observer;

	UserIdTask(final AmazonPurchaseObserver observer) {
		super();

		this.observer = observer;
	}

	@Override
	protected Boolean doInBackground(
			final GetUserIdResponse... getUserIdResponses) {
		GetUserIdResponse response = getUserIdResponses[0];

		if (response.getUserIdRequestStatus() == GetUserIdRequestStatus.SUCCESSFUL) {
			String userId = response.getUserId();
			this.observer.marketplaceActivity.setAmazonUserId(userId);
			return true;
		} else {
			observer.log("onGetUserIdResponse: Unable to get user ID.");
			// On failure the ID becomes empty, so a later purchase response carrying a real user
			// ID differs from it and PurchaseTask requests purchase updates for that user.
			this.observer.marketplaceActivity.setAmazonUserId("");
			return false;
		}

	}

}
