/*
 * Writes a validated purchase record as serialized text to the purchase file in private storage,
 * the file the read and purge actions also use. Checks run first: a null context, a null purchase
 * or an invalid one throws before anything is written.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import java.io.File;

import net.briletix.angryhippo.components.angrymenu.dto.PurchaseTransactionDto;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.billing.PurchaseUtils;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.ads.AppActions;

public class SavePurchaseToDiskAction extends Action { 
	
	public SavePurchaseToDiskAction() { debug = false; }
	
	public void savePurchaseToDisk(Context context, PurchaseTransactionDto purchase) {

		if(context == null) { throw sneakyThrow(new Exception("ActionSavePurchaseToDisk: You must set the context before you can execute this action.")); }
		if(purchase == null) { throw sneakyThrow(new Exception("ActionSavePurchaseToDisk: You must set the purchase dto object before you can execute this action.")); }
		if(!purchase.isValid()) { throw sneakyThrow(new Exception("ActionSavePurchaseToDisk: The purhcase object must be valid before you can execute this action.")); }
		
		PurchaseUtils utils = new PurchaseUtils();
		
		// When PurchaseUtils reports the Amazon marketplace, the purchase's username field is
		// overwritten with MenuState's lastError before serializing, so the file carries that
		// value instead.
		if(utils.isAmazonMarketplace()) { 
			purchase.username = MenuState.getInstance().lastError;
		}
		
		String filepath = context.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + AppActions.miscCacheDir + File.separator + ReadPurchaseFromDiskAction.purchaseFileName;
		// The file holds purchase.serialize(), which ReadPurchaseFromDiskAction later feeds back
		// through loadFromString.
		FileUtils.writeFile(filepath, purchase.serialize());
		
		// Logging runs after the write, so these lines describe what was already saved.
		log("Writing purchase to disk under this filename [" + filepath + "]");
		log(purchase.toString());
		log(purchase.serialize());
		
		return;
	}
	
	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
