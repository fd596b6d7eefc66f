/*
 * Wraps a plist dictionary of menu media and exposes per-level image and sound name lists. Each
 * list getter passes its key and its cached field to loadLevelLists. That method reads the
 * 'levels' array, uses hasOnlyDictionaries to check that every entry is a dictionary, and builds
 * one inner list of strings per level. The getter stores the result back in its field so later
 * calls reuse it. Direct string lookups through get come back with 'iOS' replaced by 'Android'.
 */
package net.briletix.angryhippo.components.angrymenu.catalog;

import java.util.ArrayList;
import java.util.HashMap;

import net.briletix.angryhippo.components.plist.PlistMap;
import net.briletix.angryhippo.components.utils.StringUtils;

public class MenuMedia extends PlistMap
{
	/**
	 * Cached per-level lists, one per media key. Null means either not yet built or the last build
	 * found bad 'levels' data, so the next getter call tries again.
	 */
	private ArrayList mainImages;
	private ArrayList tapImages;
	private ArrayList rubImages;
	private ArrayList shakeImages;
	private ArrayList shakeEndImages;
	private ArrayList backImages;
	private ArrayList frontImages;
	private ArrayList tapSounds;
	private ArrayList rubSounds;
	private ArrayList shakeSounds;
	private ArrayList shakeEndSounds;
	
	public MenuMedia()
	{
		this.mainImages = null;
		this.tapImages = null;
		this.rubImages = null;
		this.shakeImages = null;
		this.shakeEndImages = null;
		this.backImages = null;
		this.frontImages = null;
		this.tapSounds = null;
		this.rubSounds = null;
		this.shakeSounds = null;
		this.shakeEndSounds = null;
	}
	
	/**
	 * Returns list as it is when already built. Otherwise, for levels [{tapImages:[a,b]}, {}] and
	 * key 'tapImages' the result is [[a,b], []]. A level that lacks the key, or has an empty list,
	 * still gets an empty inner list, so indexes follow level order. The 'levels' value and each
	 * per-level value must be ArrayLists or the casts throw.
	 */
	private ArrayList loadLevelLists( String key, ArrayList list )
	{
		if( list == null )
		{
			list = new ArrayList();
			ArrayList levels = (ArrayList) this.get( "levels" );
			if( !hasOnlyDictionaries( levels ) )
			{
				new Exception("There is a problem with your 'levels' attribute.  Make sure they exist and or it only contains dictionaries.");
				// Returning null leaves the caller's field null, so the load is tried again on the
				// next call.
				list = null;
			}
			else
			{
				for( int i = 0; i < levels.size(); i++ )
				{
					// Per-level strings are read straight from the level map, so they do not pass
					// through the overridden get and keep any 'iOS' text.
					ArrayList levelItems = (ArrayList) ((HashMap)levels.get(i)).get( key );
					ArrayList items = new ArrayList();
					if( levelItems != null && levelItems.size() > 0 )
					{
						for( int j = 0; j < levelItems.size(); j++ )
						{
							items.add( StringUtils.toSafeString( levelItems.get(j) ) );
						}
					}
					list.add( items );
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns false for a null or empty list, and as soon as any entry is null or not a HashMap;
	 * for example [map, null] gives false.
	 */
	private boolean hasOnlyDictionaries( ArrayList list )
	{
		boolean result = false;
		if( list != null && list.size() != 0 )
		{
			Object x;
			for( int i = 0; i < list.size(); i++ )
			{
				x = list.get(i);
				if( x == null || !(x instanceof HashMap ) )
				{
					return result;
				}
			}
			result = true;
		}
		return result;
	}
	
	public ArrayList getMainImages()
	{
		this.mainImages = this.loadLevelLists( "mainImages", this.mainImages );
		return this.mainImages;
	}
	
	public ArrayList getTapImages()
	{
		this.tapImages = this.loadLevelLists( "tapImages", this.tapImages );
		return this.tapImages;
	}
	
	public ArrayList getRubImages()
	{
		this.rubImages = this.loadLevelLists( "rubImages", this.rubImages );
		return this.rubImages;
	}
	
	public ArrayList getShakeImages()
	{
		this.shakeImages = this.loadLevelLists( "shakeImages", this.shakeImages );
		return this.shakeImages;
	}
	
	public ArrayList getShakeEndImages()
	{
		this.shakeEndImages = this.loadLevelLists( "shakeEndImages", this.shakeEndImages );
		return this.shakeEndImages;
	}
	
	public ArrayList getBackImages()
	{
		this.backImages = this.loadLevelLists( "backImages", this.backImages );
		return this.backImages;
	}
	
	public ArrayList getFrontImages()
	{
		this.frontImages = this.loadLevelLists( "frontImages", this.frontImages );
		return this.frontImages;
	}
	
	@Override
	public Object get( Object key )
	{
		// string values are returned with "iOS" replaced by "Android"
		Object sourceValue = super.get(key);
		// Takes the simple class name from text like 'class java.lang.String', so only values
		// whose class is named String get the replacement. A null value yields an empty type and
		// falls through to the else branch.
		String valueType = (sourceValue != null ? StringUtils.substringAfterLast( sourceValue.getClass().toString(), "." ) : "");
		if( valueType.equals("String") )
		{
			sourceValue = StringUtils.replace( StringUtils.toSafeString( sourceValue ), "iOS", "Android" );
			return sourceValue;
		}
		else
		{
			return super.get(key);
		}
	}
	
	public ArrayList getTapSounds()
	{
		this.tapSounds = this.loadLevelLists( "tapSounds", this.tapSounds );
		return this.tapSounds;
	}
	
	public ArrayList getRubSounds()
	{
		this.rubSounds = this.loadLevelLists( "rubSounds", this.rubSounds );
		return this.rubSounds;
	}
	
	public ArrayList getShakeSounds()
	{
		this.shakeSounds = this.loadLevelLists( "shakeSounds", this.shakeSounds );
		return this.shakeSounds;
	}
	
	public ArrayList getShakeEndSounds()
	{
		this.shakeEndSounds = this.loadLevelLists( "shakeEndSounds", this.shakeEndSounds );
		return this.shakeEndSounds;
	}
}
