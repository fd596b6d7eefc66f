package net.briletix.angryhippo.components.angrymenu.dto;

import java.util.HashMap;

import net.briletix.angryhippo.components.angrymenu.catalog.MenuMedia;

public class DTOMenuState
{
	public boolean active;
	public boolean pending;
	
	public MenuMedia menu;
	public HashMap thingsByKey;
	public String selectedKey;
	public Class mainClass;
	public Class detailClass;
	public Class serviceClass;
	public Class receiverClass;
	
	public DTOMenuState()
	{
		this.active = false;
		this.pending = false;
		this.menu = new MenuMedia();  // the plist
		this.thingsByKey = new HashMap();
		this.selectedKey = "";
		this.mainClass = null;
		this.detailClass = null;
		this.serviceClass = null;
		this.receiverClass = null;
	}
}
