/*
 * Writes the menu's selected thing as a serialized string to a fixed file in the app's private
 * storage. Before anything is written, it checks that a context was given and that the selection
 * exists and is valid, and throws on the first check that fails.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import java.io.File;

import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;

public class ActionSaveSelectedThingToDisk extends Action {
	public ActionSaveSelectedThingToDisk() {
		runsInBackground = false;
	}

	public void execute(Context context) throws Exception { 
		if (context == null) {
			throw new Exception("ActionSaveSelectedThingToDisk: You must set the context before you can execute this action.");
		}
		
		// Null must be ruled out here, before isValid is called on the selection below.
		if (MenuState.getInstance().selected == null) {
			throw new Exception("ActionSaveSelectedThingToDisk: The selected thing must be set on the model before you can execute this action.");
		}
		
		if (!MenuState.getInstance().selected.isValid()) {
			throw new Exception("ActionSaveSelectedThingToDisk: The selected thing on the model is not valid.  Thing not saved to disk.");
		}
		
		String basePath = context.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath();
		// The path is the same on every call: the storage directory, then the misc cache
		// subdirectory, then default_thing.
		String miscFilePath = basePath + File.separator + net.briletix.angryhippo.ads.AppActions.miscCacheDir + File.separator + "default_thing";
		String data = MenuState.getInstance().selected.serialize();
		FileUtils.writeFile(miscFilePath, data);
	}
}
