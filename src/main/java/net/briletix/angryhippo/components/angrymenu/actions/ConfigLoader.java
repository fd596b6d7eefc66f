package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import net.briletix.angryhippo.action.LoadPlists;
import net.briletix.angryhippo.components.angrymenu.dto.DTOMenuState;

public class ConfigLoader {

	public static String featuredPlistName = "appinfo";
	public static String recentPlistName = "appinfo_android";

	public void load(Context context, DTOMenuState state) throws Exception {
		new LoadPlists().loadPlists(context);
	}
}
