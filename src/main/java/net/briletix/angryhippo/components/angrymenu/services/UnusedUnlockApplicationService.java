/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.briletix.angryhippo.components.angrymenu.services;

class UnusedUnlockApplicationService {
	
}
