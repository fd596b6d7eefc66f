/*
 * Holds one menu entry's display data plus up to two app links, with isValid deciding whether the
 * filled fields form one of the accepted entry shapes.
 */
package net.briletix.angryhippo.components.angrymenu.dto;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import net.briletix.angryhippo.components.utils.StringUtils;

public class MenuItemInfo
{
	public String title;
	public String description;
	public String imageName;
	public String touchUrl;
	public String appName1;
	public String appImageName1;
	public String appTouchUrl1;
	public String appName2;
	public String appImageName2;
	public String appTouchUrl2;
	public int imageRef;
	public Drawable icon;
	public Drawable appIcon2;
	public ArrayList<SocialAccount> socialItems;
	
	/**
	 * Strings start empty rather than null, so the equals calls in isValid and the formatting in
	 * toString work on a fresh instance.
	 */
	public MenuItemInfo()
	{
		this.title = "";
		this.description = "";
		this.imageName = "";
		this.touchUrl = "";
		this.appName1 = "";
		this.appImageName1 = "";
		this.appTouchUrl1 = "";
		this.appName2 = "";
		this.appImageName2 = "";
		this.appTouchUrl2 = "";
		this.imageRef = 0;
		this.icon = null;
		this.appIcon2 = null;
		this.socialItems = new ArrayList();
	}
	
	/**
	 * Copies field by field. The drawables and the socialItems list are shared with the source
	 * rather than duplicated, so later changes to that list show in both objects. A null source
	 * leaves this object unchanged.
	 */
	public void copyFrom( MenuItemInfo info )
	{
		if( info != null )
		{	
			this.title = info.title;
			this.description = info.description;
			this.imageName = info.imageName;
			this.touchUrl = info.touchUrl;
			this.appName1 = info.appName1;
			this.appImageName1 = info.appImageName1;
			this.appTouchUrl1 = info.appTouchUrl1;
			this.icon = info.icon;
			this.appName2 = info.appName2;
			this.appImageName2 = info.appImageName2;
			this.appTouchUrl2 = info.appTouchUrl2;
			this.appIcon2 = info.appIcon2;
			this.imageRef = info.imageRef;
			this.socialItems = info.socialItems;
		}
	}
	
	/**
	 * Requires no null strings and a non-empty title, then accepts exactly one of three shapes.
	 * The first is a text entry, with description set and imageName and all app fields empty. The
	 * second is an image entry, with imageName set, imageRef above 0, and description and app
	 * fields empty. The third is an app pair, with both app names and both app image names set and
	 * description and imageName empty; the app touch URLs are optional. For example, imageName 'a'
	 * with imageRef 0 fails.
	 */
	public boolean isValid()
	{
		return ( title != null &&
		description != null &&
		imageName != null &&
		touchUrl != null &&
		appName1 != null &&
		appImageName1 != null &&
		appTouchUrl1 != null &&
		appName2 != null &&
		appImageName2 != null &&
		appTouchUrl2 != null &&
		!title.equals("") &&
		(StringUtils.toSafeString( description ).equals("") || (imageName.equals("") && appName1.equals("") && appImageName1.equals("") && appTouchUrl1.equals("") && appName2.equals("") && appImageName2.equals("") && appTouchUrl2.equals(""))) &&
		(StringUtils.toSafeString( imageName ).equals("") || (description.equals("") && appName1.equals("") && appImageName1.equals("") && appTouchUrl1.equals("") && appName2.equals("") && appImageName2.equals("") && appTouchUrl2.equals("") && imageRef > 0)) &&
		(!StringUtils.toSafeString( imageName ).equals("") || (!StringUtils.toSafeString( description ).equals("") || (!appName1.equals("") && !appImageName1.equals("") && !appName2.equals("") && !appImageName2.equals("")))));
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append( "\n-------------------------------------[DTOAngryMenuInfo]\n" );
		sb.append( "  infoTitle  \t\t\t\t[" + this.title + "]\n" );
		sb.append( "  infoDescription  \t\t\t[" + this.description + "]\n" );
		sb.append( "  infoImageName  \t\t\t[" + this.imageName + "]\n" );
		sb.append( "  infoTouchURL  \t\t\t[" + this.touchUrl + "]\n" );
		sb.append( "  infoAppName1  \t\t\t[" + this.appName1+ "]\n" );
		sb.append( "  infoAppImageName1  \t\t[" + this.appImageName1 + "]\n" );
		sb.append( "  infoAppTouchURL1  \t\t[" + this.appTouchUrl1 + "]\n" );
		sb.append( "  infoAppName2  \t\t\t[" + this.appName2+ "]\n" );
		sb.append( "  infoAppImageName2  \t\t[" + this.appImageName2 + "]\n" );
		sb.append( "  infoAppTouchURL2  \t\t[" + this.appTouchUrl2 + "]\n" );
		sb.append( "  infoImageRef \t\t \t\t[" + this.imageRef + "]\n" );
		// socialItems must be non-null here; the constructor ensures this, but copyFrom from an
		// instance holding a null list does not.
		sb.append( "  socialItems (count)       [" + this.socialItems.size() + "]\n" );
		sb.append("\n");
		
		return sb.toString();
	}
}
