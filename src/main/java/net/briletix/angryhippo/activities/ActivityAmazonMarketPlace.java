/*
 * Adds Amazon in-app purchasing to the Google Play marketplace activity. When PurchaseUtils
 * reports the Amazon marketplace, onStart registers an AmazonPurchaseObserver with
 * PurchasingManager and onResume requests the user id. The id is kept in the shared MenuState
 * singleton that onCreate fetches.
 */
package net.briletix.angryhippo.activities;

import android.os.Bundle;

import com.amazon.inapp.purchasing.PurchasingManager;

import net.briletix.angryhippo.ApplicationAngryApp;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.billing.AmazonPurchaseObserver;
import net.briletix.angryhippo.components.billing.PurchaseUtils;

public class ActivityAmazonMarketPlace extends ActivityGooglePlayMarketPlace {

	private AppActions dataStore;
	private MenuState menuConfig;
	private PurchaseUtils purchaseHelper;

	public ActivityAmazonMarketPlace() {
	}

	/**
	 * The user id is read and written through MenuState's lastError field, so both accessors need
	 * onCreate to have run first.
	 */
	public String getAmazonUserId() {
		return menuConfig.lastError;
	}

	public void setAmazonUserId(String userId) {
		menuConfig.lastError = userId;
		// Storing an id also records a cancel through a fresh PurchaseUtils with the base context.
		new PurchaseUtils().recordCancel(getBaseContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create the data store
		dataStore = new AppActions();

		// Obtain state data
		menuConfig = MenuState.getInstance();
		purchaseHelper = new PurchaseUtils();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onPause() {

		super.onPause();

		ApplicationAngryApp.activityPaused();
	}

	@Override
	public void onResume() {

		super.onResume();

		ApplicationAngryApp.activityResumed();

		if (purchaseHelper.isAmazonMarketplace()) {
			PurchasingManager.initiateGetUserIdRequest();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// onStart runs before onResume, so the observer is registered before the user id request
		// is sent.
		if (purchaseHelper.isAmazonMarketplace()) {
			PurchasingManager.registerObserver(new AmazonPurchaseObserver(this));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
