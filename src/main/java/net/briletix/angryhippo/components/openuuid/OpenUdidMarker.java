/*
 * Empty package-private class with no fields or methods.
 */
package net.briletix.angryhippo.components.openuuid;

class OpenUdidMarker {
}
