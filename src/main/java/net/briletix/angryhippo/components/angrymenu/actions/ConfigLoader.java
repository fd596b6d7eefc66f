/*
 * Loads the app's plist configuration by handing the context to LoadPlists; any exception it
 * throws reaches the caller.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import net.briletix.angryhippo.action.LoadPlists;
import net.briletix.angryhippo.components.angrymenu.dto.DTOMenuState;

public class ConfigLoader {

	public static String appInfoPlistName = "appinfo";
	public static String appInfoAndroidPlistName = "appinfo_android";

	public void load(Context context, DTOMenuState state) throws Exception {
		new LoadPlists().loadPlists(context);
	}
}
