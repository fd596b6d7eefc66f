/*
 * Deletes the purchase record on disk, at the same path that SavePurchaseToDiskAction writes and
 * ReadPurchaseFromDiskAction reads.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import java.io.File;

import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.ads.AppActions;

public class PurgePurchaseFromDiskAction extends Action { 

	public PurgePurchaseFromDiskAction() { debug = false; } 

	public void purgePurchaseFromDisk(Context context) {
		if(context == null) { throw sneakyThrow(new Exception("ActionPurgePurchaseFromDisk: You must set the context before you can execute this action.")); }
		
		// The path is the private storage dir, then AppActions.miscCacheDir, then the shared
		// purchase file name. Changing any part here breaks the match with the save and read
		// actions.
		String filename = context.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + AppActions.miscCacheDir + File.separator + ReadPurchaseFromDiskAction.purchaseFileName;

		FileUtils.deleteFile(filename);
		
		return;
	}
	
	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
