/*
 * Restores the saved thing selection from the default_thing file in the private storage cache
 * directory. It then checks that selection against the things currently loaded in MenuState. A
 * parsed record that passes isValid is kept only if some loaded thing has the same title;
 * otherwise an empty MenuThing is returned.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import java.io.File;

import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;

public class ReadSelectedThingFromDiskAction extends Action { 
	
	public ReadSelectedThingFromDiskAction() { debug = false; } 
	
	public MenuThing readSelectedThingFromDisk(Context context) {
		if(context == null) { throw sneakyThrow(new Exception("ActionReadSelectedThingFromDisk: You must set the context before you can execute this action.")); }
		
		MenuThing thing = new MenuThing();
		String filepath = context.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + AppActions.miscCacheDir + File.separator + "default_thing";

		String raw = FileUtils.readFile(filepath);
		thing.parseSerialized(raw);		
		
		if(thing.isValid()) {
			// Make sure the saved thing matches one of the loaded menu things.
			boolean isValid = false;
			MenuThing mt;
			for(int i = 0; i < MenuState.getInstance().things.size(); i++) {
				mt = MenuState.getInstance().things.get(i);
				// Matching is by title alone. With an empty things list no title can match, so
				// even a valid saved thing is discarded.
				if(thing.title.equals(mt.title)) { isValid=true; break; }
			}
			if(!isValid) {
				// No matching thing was found, so clear out the selection.
				return new MenuThing();
				
			} else { return thing; }
		}
		else { return thing; }
	}
	
	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
