/*
 * Describes one menu item and moves it between three forms. fromMap fills it from a plist-style
 * map, serialize and parseSerialized convert it to and from a newline-separated key=value string,
 * and copyFrom copies fields. fromMap also turns the icon name into a resource id through the
 * MenuState singleton, so that state needs its context and activity class set first for iconRef to
 * be filled. isValid and equals then judge the result.
 */
package net.briletix.angryhippo.components.angrymenu.dto;

import java.util.HashMap;

import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

public class MenuThing
{
	// these are keys that will be serialized
	public String key;
	public String title;
	public String description;
	public String iconName;
	public boolean includedFree;
	public int iconRef;
	/**
	 * -1 marks an unset version, and isValid rejects any negative value.
	 */
	public int version;
	public String promotionStart;
	public String promotionEnd;
	public String download;
	public String groupHeading;
	
	public MenuThing()
	{
		this.key = "";
		this.title = "";
		this.description = "";
		this.iconName = "";
		this.includedFree = false;
		this.iconRef = 0;
		this.version = -1;
		this.promotionStart = "";
		this.promotionEnd = "";
		this.download = "";
		this.groupHeading = "";
	}
	
	/**
	 * Does nothing unless all eleven markers appear somewhere in the text, so a partial string
	 * leaves every field as it was. Each value is taken between its marker and a newline, except
	 * iconRef. serialize writes iconRef last, with END_OF_SERIALIZATION directly after it instead
	 * of a newline; for example '...thingIconRef=42END_OF_SERIALIZATION' yields 42.
	 */
	public void parseSerialized( String serializedStr )
	{
		if( serializedStr != null && !serializedStr.equals("") && serializedStr.indexOf("thingKey=") != -1 && serializedStr.indexOf("thingTitle=") != -1 && serializedStr.indexOf("thingDesc=") != -1 && serializedStr.indexOf("thingIconName=") != -1 && serializedStr.indexOf("thingIncludedFree=") != -1 && serializedStr.indexOf("thingIconRef=") != -1 && serializedStr.indexOf("thingVersion=") != -1 && serializedStr.indexOf("promotionStart=") != -1 && serializedStr.indexOf("promotionEnd=") != -1 && serializedStr.indexOf("thingDownload=") != -1 && serializedStr.indexOf("thingGroupHeading=") != -1 )
		{
			this.key = StringUtils.between(serializedStr, "thingKey=","\n");
			this.title = StringUtils.between(serializedStr, "thingTitle=","\n");
			this.description = StringUtils.between(serializedStr, "thingDesc=","\n");
			this.iconName = StringUtils.between(serializedStr, "thingIconName=","\n");
			this.includedFree = StringUtils.parseBoolean( StringUtils.between(serializedStr,"thingIncludedFree=","\n"));
			this.version = StringUtils.parseIntOrMinusOne( StringUtils.between(serializedStr,"thingVersion=","\n"));
			this.promotionStart = StringUtils.between(serializedStr, "promotionStart=","\n");
			this.promotionEnd = StringUtils.between(serializedStr, "promotionEnd=","\n");
			this.download = StringUtils.between(serializedStr, "thingDownload=","\n");
			this.groupHeading = StringUtils.between(serializedStr, "thingGroupHeading=","\n");
			this.iconRef = StringUtils.parseIntOrMinusOne( StringUtils.between(serializedStr,"thingIconRef=","END_OF_SERIALIZATION"));
		}
	}
	
	/**
	 * Reads the map keys name, description, appGroupIcon, includedFree and version, and keyName
	 * becomes the key. The promotion dates and download are cleared, but groupHeading keeps
	 * whatever value this object already had.
	 */
	public void fromMap( HashMap map, String keyName )
	{
		MenuState state = MenuState.getInstance();
		this.key = StringUtils.toSafeString( keyName );
		this.title = StringUtils.toSafeString( map.get("name") );
		this.description = StringUtils.toSafeString( map.get("description") );
		this.iconName = AppUtils.toResourceName(StringUtils.toSafeString(map.get("appGroupIcon")));
		this.includedFree = StringUtils.isTruthy( map.get("includedFree") );
		this.version = StringUtils.parseIntOrMinusOne(StringUtils.toSafeString( map.get("version") ));
		this.promotionStart = "";
		this.promotionEnd = "";
		this.download = "";
		// iconRef stays -1 unless the MenuState singleton has both a context and an activity
		// class. The lookup must come after the iconName assignment above, since it resolves that
		// name.
		this.iconRef = -1;
		if( state != null && state.context != null && state.activityClass != null )
		{
			this.iconRef = AppUtils.getResourceId( this.iconName, state.context, state.activityClass );
		}
	}
	
	/**
	 * A null source leaves this object unchanged. Every field is a primitive or a String, so the
	 * copy shares no mutable state with the source.
	 */
	public void copyFrom( MenuThing thing )
	{
		if( thing != null )
		{
			this.key = thing.key;
			this.title = thing.title;
			this.description = thing.description;
			this.iconName = thing.iconName;
			this.includedFree = thing.includedFree;
			this.iconRef = thing.iconRef;
			this.version = thing.version;
			this.promotionStart = thing.promotionStart;
			this.promotionEnd = thing.promotionEnd;
			this.download = thing.download;
			this.groupHeading = thing.groupHeading;
		}
	}
	
	public boolean isValid()
	{
		// key may be empty but not null. title, description and iconName must be non-empty and
		// version at least 0, so an object still holding the default version -1 fails.
		return ( key != null && title != null && description != null && iconName != null && !title.equals("") && !description.equals("") && !iconName.equals("") && version >= 0 );
	}
	
	/**
	 * The output keys must match the markers parseSerialized checks for. iconRef comes last
	 * because its end is found by END_OF_SERIALIZATION rather than a newline.
	 */
	public String serialize()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "thingKey=").append(this.key).append("\n");
		sb.append( "thingTitle=").append(this.title).append("\n");
		sb.append( "thingDesc=").append(this.description).append("\n");
		sb.append( "thingIconName=").append(this.iconName).append("\n");
		sb.append( "thingIncludedFree=").append(this.includedFree).append("\n");
		sb.append( "thingVersion=").append(this.version).append("\n");
		sb.append( "promotionStart=").append(this.promotionStart).append("\n");
		sb.append( "promotionEnd=").append(this.promotionEnd).append("\n");
		sb.append( "thingDownload=").append(this.download).append("\n");
		sb.append( "thingGroupHeading=").append(this.groupHeading).append("\n");
		sb.append( "thingIconRef=").append(this.iconRef);
		sb.append( "END_OF_SERIALIZATION" );
		return sb.toString();
	}
	
	@Override
	public boolean equals( Object o )
	{
		if( this == o ) return true;
		if( !( o instanceof MenuThing ) ) return false;
		MenuThing t = (MenuThing) o;
		
		// key, title, description and iconName are compared by calling equals on this object's
		// values, so they must be non-null here. The last four fields go through sameText and
		// allow null on either side.
		if( !this.key.equals(t.key) ) return false;
		else if( !this.title.equals(t.title) ) return false;
		else if( !this.description.equals(t.description) ) return false;
		else if( !this.iconName.equals(t.iconName) ) return false;
		else if( this.includedFree != t.includedFree ) return false;
		else if( this.iconRef != t.iconRef ) return false;
		else if( this.version != t.version ) return false;
		else if( !sameText( this.promotionStart, t.promotionStart ) ) return false;
		else if( !sameText( this.promotionEnd, t.promotionEnd ) ) return false;
		else if( !sameText( this.download, t.download ) ) return false;
		else if( !sameText( this.groupHeading, t.groupHeading ) ) return false;
		return true;
	}
	
	// null-safe string comparison
	private static boolean sameText( String first, String second )
	{
		return first == null ? second == null : first.equals( second );
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n-------------------------------------[DTOAngryMenuThings]\n");
		sb.append("  thingKey\t\t\t\t\t[" + this.key +"]\n");
		sb.append("  thingTitle  \t\t\t\t[" + this.title + "]\n");
		sb.append("  thingDesc  \t\t\t[" + this.description + "]\n");
		sb.append("  thingIconName  \t\t[" + this.iconName + "]\n");
		if(this.includedFree) {
			sb.append("  thingIncludedFree  \t\t\t\t[TRUE]\n");
		} else {
			sb.append("  thingIncludedFree  \t\t\t\t[FALSE]\n");
		}
		sb.append("  thingIconRef  \t[" + this.iconRef + "]\n");
		sb.append( "  thingVersion  \t[" + this.version + "]\n");
		sb.append( "  promotionStart  \t[" + this.promotionStart + "]\n");
		sb.append( "  promotionEnd  \t[" + this.promotionEnd + "]\n");
		sb.append( "  thingDownload     [" + this.download + "]\n");
		sb.append( "  thingGroupHeading [" + this.groupHeading + "]\n");
		sb.append( "\n" );
		return sb.toString();
	}
}
