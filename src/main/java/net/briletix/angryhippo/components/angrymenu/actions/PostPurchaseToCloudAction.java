/*
 * Sends a valid purchase to a cloud endpoint as a form post and reports whether the server
 * confirmed it. Bad urls and null or invalid purchases return false before any request is made,
 * and only an exact INSERTED reply counts as success.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import net.briletix.angryhippo.components.angrymenu.dto.PurchaseTransactionDto;
import net.briletix.angryhippo.components.utils.HttpUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

public class PostPurchaseToCloudAction extends Action { 
	
	public PostPurchaseToCloudAction() { debug = false; } 
	
	public boolean postPurchaseToCloud(String url, PurchaseTransactionDto purchase, Context c) {
		boolean success = false;
		url = StringUtils.toSafeString(url);
		if(url.equals("")) { return success; }
		if(url.indexOf("http") != 0) { return success; } 
		if(purchase == null) { return success; }
		if(!purchase.isValid()) { return success; }
		
		HashMap hash = new HashMap();
		// The action field names the server operation, and the other five keys copy fields from
		// the purchase.
		hash.put("action", "addtransaction");
		hash.put("productid", purchase.productId);
		hash.put("platform", purchase.platform);
		hash.put("store", purchase.store);
		hash.put("transactionid", purchase.transactionId);
		hash.put("udid", purchase.udid);
		
		if(debug) {
			log("Calling cloud services:");
			log("  url: [" + url + "]");
			Iterator i = hash.keySet().iterator();
			while(i.hasNext()) {
				Object o = i.next();
				log("  key[" + o + "], value[" + hash.get(o) + "]");
			}
			log("...");
		}
		
		String response = HttpUtils.postForm(url, hash);
		// Line breaks are stripped so that a reply of INSERTED followed by \r\n still matches the
		// exact, case-sensitive compare below.
		response = StringUtils.replace(StringUtils.replace(response, "\n", ""), "\r", "");
		log("  response[" + response + "]");
		if(!response.equals("INSERTED")) { log("FAILURE: response[" + response + "] did not indicate SUCCESS."); } 
		else { log("SUCCESS: Server reports purchase recorded successfully."); success = true; }
		
		return success;
	}
}
