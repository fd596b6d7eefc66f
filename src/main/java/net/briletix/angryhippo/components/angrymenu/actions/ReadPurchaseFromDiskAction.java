/*
 * Reads the saved purchase record from private storage into a fresh PurchaseTransactionDto and
 * logs its contents.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import java.io.File;

import net.briletix.angryhippo.components.angrymenu.dto.PurchaseTransactionDto;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.ads.AppActions;

public class ReadPurchaseFromDiskAction extends Action { 
	
	/**
	 * Shared file name: the save and purge actions build their paths from this static field, so
	 * changing it moves all three together.
	 */
	public static String purchaseFileName = "angry_purchase";
	
	public ReadPurchaseFromDiskAction() { debug = false; } 
	
	public PurchaseTransactionDto readPurchaseFromDisk(Context context) {
		if(context == null) { throw sneakyThrow(new Exception("ActionReadPurchaseFromDisk: You must set the context before you can execute this action.")); }
	    
		PurchaseTransactionDto dto = new PurchaseTransactionDto();
		String filepath = context.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + AppActions.miscCacheDir + File.separator + purchaseFileName;
		String raw = FileUtils.readFile(filepath);
		dto.loadFromString(raw);
		log("Purchase READ looks like this ...");
		log(dto.toString());
		log("----");
		return dto; 
	}
	
	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so the original Exception is thrown as is. The
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
