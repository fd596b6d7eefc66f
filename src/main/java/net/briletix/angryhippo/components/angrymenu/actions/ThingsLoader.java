/*
 * Loads the action map into the shared AppState only when the given menu state has no manifest
 * things yet; a filled state skips the load.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import net.briletix.angryhippo.action.ActionMapLoader;
import net.briletix.angryhippo.components.angrymenu.dto.DTOMenuState;
import net.briletix.angryhippo.state.AppState;

public class ThingsLoader {

	public void load(Context context, DTOMenuState state) {
		if (state.manifestThings.isEmpty()) {
			AppState.getInstance().manifestThings = new ActionMapLoader().loadActionMap(context);
		}
	}
}
