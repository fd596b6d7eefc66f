/*
 * Declares an empty class visible only within this package.
 */
package net.briletix.angryhippo.service;

class ServiceStub {
}
