package net.briletix.angryhippo.components.angrymenu.dto;

public class SocialAccount
{

	// -------------------------------------------------------------------------------------------------------
	// Properties
	// -------------------------------------------------------------------------------------------------------
	
	public String id = "";
	public String name = "";
	public SocialNetwork network = SocialNetwork.UNKNOWN;
	
	// -------------------------------------------------------------------------------------------------------
	// Helpers
	// -------------------------------------------------------------------------------------------------------
	
	public void copyFrom(SocialAccount o)
	{
		if (o != null)
		{
			id = o.id;
			name = o.name;
			network = o.network;
		}
	}
	
}
