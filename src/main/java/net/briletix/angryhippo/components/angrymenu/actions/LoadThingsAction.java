/*
 * Loads the menu's things in a fixed order. ThingManifestReader returns the manifest as a DOM
 * Document, ParseThingManifestAction turns it into MenuState's things list, and ActionMapLoader
 * fills AppState's manifestThings. MenuState's things must be set before
 * ReadSelectedThingFromDiskAction runs, because that action drops any saved selection whose title
 * is not in the list.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import net.briletix.angryhippo.action.ActionMapLoader;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.state.AppState;

import org.w3c.dom.Document;

public class LoadThingsAction extends Action {
	
	public LoadThingsAction() { debug = false; }
	
	public void loadThings(Context context) {
		if(context == null) {
			log("STOP! You must provide a context before you can execute this action.");
			throw sneakyThrow(new Exception("This action requires a context."));
		}
		
		// Step 1: Load bundle manifest XML file
		ThingManifestReader r = new ThingManifestReader();
		Document doc = r.readThingManifest(context);
		
		// Step 2: Parse it
		ParseThingManifestAction action = new ParseThingManifestAction();
		// The parse result replaces any earlier things list rather than adding to it.
		MenuState.getInstance().things = action.parseThingManifest(context, doc);
		
		// Step 3: Load stored things
		AppState.getInstance().manifestThings = new ActionMapLoader().loadActionMap(context);
	}
	
	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
