/*
 * A mutable record for one social-network account: a link, a second fallback link, and the network
 * it belongs to. The links default to empty strings and the network to UNKNOWN, so a new object
 * holds no nulls.
 */
package net.briletix.angryhippo.components.angrymenu.dto;

public class SocialAccount
{

	// -------------------------------------------------------------------------------------------------------
	// Properties
	// -------------------------------------------------------------------------------------------------------
	
	public String url = "";
	public String fallbackUrl = "";
	public SocialNetwork network = SocialNetwork.UNKNOWN;
	
	// -------------------------------------------------------------------------------------------------------
	// Helpers
	// -------------------------------------------------------------------------------------------------------
	
	public void copyFrom(SocialAccount o)
	{
		// A null source is ignored, so this account keeps its current values.
		if (o != null)
		{
			url = o.url;
			fallbackUrl = o.fallbackUrl;
			network = o.network;
		}
	}
	
}
