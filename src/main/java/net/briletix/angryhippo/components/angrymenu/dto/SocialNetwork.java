/*
 * Fixed set of social network kinds, including an UNKNOWN value.
 */
package net.briletix.angryhippo.components.angrymenu.dto;

public enum SocialNetwork
{
	UNKNOWN,
	FACEBOOK,
	TWITTER,
	WEB
}
