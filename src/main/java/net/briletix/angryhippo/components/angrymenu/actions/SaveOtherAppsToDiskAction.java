/*
 * Writes the other-app records held in MenuState to private storage, one file per record. Every
 * precondition is checked before any write: a positive quantity, a list size exactly equal to it,
 * and isValid on every record. One bad record therefore stops the whole save with nothing written.
 * Each record's serialize output goes to a file named other_app plus its list index, under the
 * misc cache directory.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import java.io.File;

import net.briletix.angryhippo.components.angrymenu.dto.OtherAppDto;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;

public class SaveOtherAppsToDiskAction extends Action { 

	public SaveOtherAppsToDiskAction() { debug = false; } 

	public void saveOtherAppsToDisk(Context context, int quantity) {
		if(context == null) { throw sneakyThrow(new Exception("ActionSaveOtherAppsToDisk: You must set the context before you can execute this action.")); }
		if(quantity < 1) { throw sneakyThrow(new Exception("ActionSaveOtherAppsToDisk: The quantity is too low.  There will be nothing to cache to disk.")); }
		// Example: a quantity of 2 with three records in the list throws here, before the validity
		// loop runs.
		if(MenuState.getInstance().otherApps.size() != quantity) { throw sneakyThrow(new Exception("ActionSaveOtherAppsToDisk: You must have exactly " + quantity + " item(s) in the listOfOtherApps collection to execute this action.")); }
		
		for(int i = 0; i < MenuState.getInstance().otherApps.size(); i++) {
			OtherAppDto app = (OtherAppDto)MenuState.getInstance().otherApps.get(i);
			if(!app.isValid()) { throw sneakyThrow(new Exception("ActionSaveOtherAppsToDisk: One of the other app objects in the listOfOtherApps is not valid.  Other apps not saved to disk.")); }
		}
		
		for(int i = 0; i < MenuState.getInstance().otherApps.size(); i++) {
			OtherAppDto app = (OtherAppDto)MenuState.getInstance().otherApps.get(i);
			// The list index becomes the file suffix, so the first record goes to other_app0 and
			// the second to other_app1.
			String filename = "other_app" + i;
			String filepath = context.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + AppActions.miscCacheDir + File.separator + filename;
			FileUtils.writeFile(filepath, app.serialize());
			
			// serialize is called again for each log line, so its output is computed three times
			// per record.
			log("Writing app to disks under this filename [" + app.serialize() + "]");
			log(app.toString());
			log(app.serialize());
		}
		return;
	}
	
	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
