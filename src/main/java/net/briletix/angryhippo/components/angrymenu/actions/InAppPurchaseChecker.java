/*
 * Builds the app's request parameters with AppActions, posts them as a form to the given URL, and
 * fills a new PurchaseTransactionDto from the response text.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.dto.PurchaseTransactionDto;
import net.briletix.angryhippo.components.utils.HttpUtils;

public class InAppPurchaseChecker {

	public PurchaseTransactionDto check(Context context, String url) {
		PurchaseTransactionDto purchase = new PurchaseTransactionDto();
		purchase.loadFromString(HttpUtils.postForm(url, new AppActions().buildParams(context)));
		return purchase;
	}
}
