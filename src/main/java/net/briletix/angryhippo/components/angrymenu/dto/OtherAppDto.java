/*
 * Holds one promoted app entry: a touch URL, an image reference, a display name and the icon
 * drawable loaded from that reference. It can be filled from a serialized string, from slot 1 or 2
 * of a MenuItemInfo, from an XML application node, or copied from another instance. Each loader
 * that reads an image passes it to AppUtils.loadDrawable with a cache directory under the app's
 * private storage. serialize writes the key layout that loadFromString reads, and isValid tells
 * callers whether loading produced a usable entry.
 */
package net.briletix.angryhippo.components.angrymenu.dto;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

import org.w3c.dom.Node;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.components.utils.XmlUtils;

public class OtherAppDto
{
	
	// -------------------------------------------------------------------------------------------------------
	// Properties
	// -------------------------------------------------------------------------------------------------------

	public String url = "";
	public String imageData = "";
	public String name = "";
	/**
	 * Stays null until a loader succeeds, and isValid rejects the entry while it is null.
	 */
	public Drawable icon = null;
		
	// -------------------------------------------------------------------------------------------------------
	// Loading
	// -------------------------------------------------------------------------------------------------------

	public void loadFromString(String s, Context c)
	{
		// All three keys must appear, otherwise every field keeps its previous value; a partial
		// string is ignored rather than half-loaded.
		if (s!=null && !s.equals("") && s.indexOf("url=")!=-1 && s.indexOf("img=")!=-1 && s.indexOf("name=")!=-1)
		{
			// Any failure in this block, including the drawable load, clears every field so no
			// half-filled entry remains.
			try
			{
				// url and name run to the next line break, as serialize writes them, while the
				// image part runs to the end marker, so for
				// "url=u\nname=n\nimg=iEND_OF_SERIALIZATION" the fields become u, n and i.
				url = StringUtils.between(s, "url=", "\n");
				name = StringUtils.between(s, "name=", "\n");
				imageData = StringUtils.between(s, "img=", "END_OF_SERIALIZATION");
				
				String baseCachePath = c.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + AppActions.drawableCacheDir;
				
				icon = AppUtils.loadDrawable(imageData, c, baseCachePath);
				
			} 
			catch (Exception e) { url = ""; imageData = ""; name = ""; icon = null;}
		}
	}
	
	public void loadFromTransactionInfo(MenuItemInfo i, int slot, Context c)
	{
		String baseCachePath = c.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + AppActions.drawableCacheDir;
		
		try
		{
			// The slot selects which of the MenuItemInfo's two app field groups is copied; any
			// slot other than 1 or 2 clears the entry.
			if (slot==1)
			{
				url = i.appTouchUrl1;
				imageData = i.appImageName1;
				name = i.appName1;
				icon = AppUtils.loadDrawable(imageData, c, baseCachePath);
			}
			else if (slot==2)
			{
				url = i.appTouchUrl2;
				imageData = i.appImageName2;
				name = i.appName2;
				icon = AppUtils.loadDrawable(imageData, c, baseCachePath);
			}
			else
			{
				url = ""; imageData = ""; name = ""; icon = null;
			}
		} 
		catch (Exception e) { url = ""; imageData = ""; name = ""; icon = null;}
	}
	
	public void copyFrom(OtherAppDto o)
	{
		if (o!=null)
		{
			url = o.url;
			imageData = o.imageData;
			name = o.name;
			// The drawable reference is shared with the source, not reloaded.
			icon = o.icon;
		}
	}
	
	public void loadFromNode(Node n, Context c)
	{
		// Only an element named application, in any letter case, is read; the URL and image come
		// from attributes and the name from the node's text.
		if (n!=null && n.getNodeName().equalsIgnoreCase("application"))
		{
			try
			{
				url = XmlUtils.getAttribute(n, "url");
				imageData = XmlUtils.getAttribute(n, "img");
				name = XmlUtils.getText(n);
				
				String baseCachePath = c.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + AppActions.drawableCacheDir;
				
				icon = AppUtils.loadDrawable(imageData, c, baseCachePath);
				
			} 
			catch (Exception e) { url = ""; imageData = ""; name = ""; icon = null;}
		}
	}
	
	/**
	 * Requires all four fields to be non-null and url and name to be non-empty, so a failed icon
	 * load alone makes the entry invalid.
	 */
	public boolean isValid()
	{
		return (
				(
					url != null &&
					imageData != null &&
					name != null &&
					icon != null &&
					!url.equals("") &&
					!url.equals("") &&
					!name.equals("")
				)
		      );
	}
	
	public String serialize()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("url=").append(url).append("\n");
		sb.append("name=").append(name).append("\n");
		sb.append("img=").append(imageData).append("END_OF_SERIALIZATION");// has to be last: it is read up to END_OF_SERIALIZATION
		
		return sb.toString();
	}
	
	// -------------------------------------------------------------------------------------------------------
	// Core Overrides
	// -------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean equals(Object o)
	{
		boolean retVal = true;
		
		if (this == o)
			retVal = true;
		else if (!(o instanceof OtherAppDto))
			retVal = false;
		else
		{
			OtherAppDto oSecond = (OtherAppDto)o;
			
			// The icon is not compared, so two entries with the same strings are equal whatever
			// their drawables.
			if (!this.url.equals(oSecond.url))
				retVal = false;
			else if (!this.imageData.equals(oSecond.imageData))
				retVal = false;
			else if (!this.name.equals(oSecond.name))
				retVal = false;
		}
			
		return retVal;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n-------------------------------------[DTOOtherAppDTO]\n");
		sb.append("  url  \t\t\t[" + url + "]\n");
		sb.append("  name \t\t\t[" + name + "]\n");
		sb.append("  img  \t\t\t[" + imageData + "]\n");
		// This second img line reports only whether the drawable is loaded.
		if (icon==null)sb.append("  img  \t\t\t[null]\n");
		else sb.append("  img  \t\t\t[not null]\n");
		sb.append("\n");
		return sb.toString();
	}

}
