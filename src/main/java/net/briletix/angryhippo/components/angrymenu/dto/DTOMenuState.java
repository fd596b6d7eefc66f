/*
 * Carries the setup values that MenuController.initMenu copies into MenuState: the upgrade and
 * pending flags, the stats text and the resource classes. Each defaults to false, empty or null.
 */
package net.briletix.angryhippo.components.angrymenu.dto;

import java.util.HashMap;

import net.briletix.angryhippo.components.angrymenu.catalog.MenuMedia;

public class DTOMenuState
{
	public boolean upgradeEnabled;
	public boolean pending;
	
	public MenuMedia menu;
	public HashMap manifestThings;
	public String statsText;
	public Class rawClass;
	public Class stringClass;
	public Class idClass;
	public Class drawableClass;
	
	public DTOMenuState()
	{
		this.upgradeEnabled = false;
		this.pending = false;
		this.menu = new MenuMedia();  // the plist
		this.manifestThings = new HashMap();
		this.statsText = "";
		this.rawClass = null;
		this.stringClass = null;
		this.idClass = null;
		this.drawableClass = null;
	}
}
